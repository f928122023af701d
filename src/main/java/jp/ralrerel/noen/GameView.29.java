package jp.ralrerel.noen;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.util.Random;

class GameView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    public static Renderer renderer;
    private int totalScore;
    private int totalTurns;
    private int headCount;
    private int totalWins;
    private int recentIndex;
    private byte settingFirst;
    private int recentValue;
    private int pendingCount;
    private byte settingSecond;
    private byte settingThird;
    private int savedTurn;
    private Picture mainPicture;
    private byte settingFourth;
    private int gameState;
    private int mTimersSize;
    private boolean nowLoaded;
    private Picture subPicture;
    private int reserveCount;
    private boolean isLoadable;
    private int cellX;
    private int cellY;
    private boolean debugFlag;
    private boolean flagStarted;
    private boolean flagOpened;
    private boolean flagCleared;
    private boolean menuOpen;
    private boolean redrawNeeded;
    private boolean paused;
    private int frameCount;
    private int tickCount;
    private int cursorIndex;
    private boolean touchActive;
    private int scrollOffset;
    private boolean flagVisited;
    private boolean flagUnlocked;
    private int mapResource;
    private boolean flagChecked;
    private int levelId;
    private int cellInArea;
    private int savedMark;
    private boolean flagReported;
    private int mapResource2;
    private int selectedItem;
    private int yIndex3;
    private boolean flagFinished;
    private int xIndex;
    private int waitTime;
    private int gridRows;
    private boolean dialogVisible;
    private int messageIndex;
    private boolean flagSkipped;
    private int sceneState_1_2;
    private int cellIndex0;
    private int mapResource3;
    private int entryCount;
    private int stageIndex;
    private int animFrame;
    private int reservedValue;
    private String currentMessage;
    private int totalCount;
    private int[] menuItems;
    final int[][] dialog_tiles;
    private int[][] rankTable;
    private int[] headValues;
    private int[] slotValues;
    private int[] playerScores;
    private int[] playerCounts;
    private int[] playerLevels;
    private int[][] playerTable;
    private int[] playerMoney;
    private int[] playerItems;
    private int[] playerRanks;
    private long[] playerTimes;
    private int[] recordType;
    private int[] recordOwner;
    private int[] recordCol;
    private int[] recordRow;
    private int[] recordValue;
    private int[] recordLimit;
    private int[] recordState;
    private int[] recordTime;
    private boolean[] playerActive;
    private boolean[] tableFlags;
    private String titleText;
    private int titleIndex;
    private int[] mX;
    private int[] mY;
    private int[] itemPrices;
    private boolean[] itemFlags;
    private int[] oList;
    private int[] yList;
    private int[] yLitArea;
    private int[] wAreaList;
    private int[] mList;
    private int[] yAreaList;
    private String[] diagHalfScreen;
    private String[] count0List;
    private String[] savedTexts;

    /** Builds a random code: checksum digit, "DY", the digits, "XU", checksum tens. */
    private String makeCode(int paramInt) {
        Random random = new Random();
        // Java's % keeps the sign of the dividend, so these values can be negative until the sign
        // flips below. Dividing by 10 first drops the lowest digit of the random int.
        int i = random.nextInt() / 10 % 9;
        int j = random.nextInt() / 10 % 90;
        int k = random.nextInt() / 10 % 10;
        int m = random.nextInt() / 10 % 10;
        if (i < 0) {
            i *= -1;
        }
        if (j < 0) {
            j *= -1;
        }
        int last = m < 0 ? m * -1 : m;
        // After this i is 1..9 and j is 10..99, so j always contributes two digits; n and last are
        // single digits 0..9.
        i += 1;
        j += 10;
        int product = (paramInt * 2 + j) * i;
        int n = k < 0 ? k * -1 : k;
        // Example: paramInt 5, i 3, j 20, n 4, last 7 gives product (10 + 20) * 3 = 90 and str
        // "4390207".
        String str = "" + n + i + product + j + last;
        int sum = 0;
        for (int idx = 0; idx < str.length(); idx++) {
            sum += str.charAt(idx) - '0';
        }
        // For "4390207" the digit sum is 25, so the result is "5DY4390207XU2".
        return sum % 10 + "DY" + str + "XU" + sum / 10;
    }


    private int getTileMapIntFromDialog(int dialogId, int index) {
        // Rows need at least four entries. The first row whose columns 0 and 1 match wins, and 0
        // is returned when none match.
        for (int i = 0; i < this.dialog_tiles.length; i++) {
            int[] arrayOfInt = this.dialog_tiles[i];
            if (arrayOfInt[0] == dialogId && arrayOfInt[1] == index) {
                return arrayOfInt[3];
            }
        }
        return 0;
    }

    /** Value in 1..12 derived from mapResource. */
    private int getCycleIndex() {
        // Multiples of 12, including 0, map to 12: 24 gives 12 and 13 gives 1.
        int mod = this.mapResource % 12;
        return mod != 0 ? mod : 12;
    }

    private int getHudOffset() {
        int x = 100;
        if (isEmulatorLandscape()) {
            x = 83;
        }
        return x;
    }

    /** True unless the item's type is 1 or 2. */
    private boolean canUse(int Index) {
        boolean access = false;
        Index = isSpecialItem(Index);
        if (Index != 1) {
            access = true;
        }
        if (Index == 2) {
            access = false;
        }
        return access;
    }

    /**
     * Fields are read strictly in order, so this sequence and its counts (4 players with 32 table
     * ints each, 32 flags, 40 records, 8 slots, 20 texts) must match the writer exactly.
     */
    private void loadGame() {
        DataInputStream stream = null;
        // Any read failure stops loading, and fields read before the failure keep their new
        // values. If openStream throws, stream is still null; the failed close is swallowed.
        try {
            int i = 0;
            stream = SaveStore.openStream("0", 0);
            settingFirst = stream.readByte();
            settingSecond = stream.readByte();
            settingThird = stream.readByte();
            settingFourth = stream.readByte();
            headValues[0] = stream.readInt();
            headCount = stream.readInt();
            for (int j = 0; j < 10; j++) {
                rankTable[0][j] = stream.readInt();
            }
            savedMark = stream.readInt();
            savedTurn = stream.readInt();
            for (int j = 0; j < 4; j++) {
                playerScores[j] = stream.readInt();
                playerCounts[j] = stream.readInt();
                playerLevels[j] = stream.readInt();
                playerTimes[j] = stream.readLong();
                playerMoney[j] = stream.readInt();
                playerItems[j] = stream.readInt();
                playerRanks[j] = stream.readInt();
                for (int k = 0; k < 32; k++) {
                    playerTable[j][k] = stream.readInt();
                }
                playerActive[j] = stream.readBoolean();
            }
            for (int j = 0; j < 32; j++) {
                tableFlags[j] = stream.readBoolean();
            }
            for (int j = 0; j < 40; j++) {
                recordType[j] = stream.readInt();
                recordOwner[j] = stream.readInt();
                recordCol[j] = stream.readInt();
                recordRow[j] = stream.readInt();
                recordValue[j] = stream.readInt();
                recordLimit[j] = stream.readInt();
                recordState[j] = stream.readInt();
                recordTime[j] = stream.readInt();
            }
            for (int j = 0; j < 8; j++) {
                slotValues[j] = stream.readInt();
            }
            totalCount = stream.readInt();
            totalScore = stream.readInt();
            totalTurns = stream.readInt();
            totalWins = stream.readInt();
            // Later values overwrite earlier ones; the extra reads skip fields in the save data.
            reservedValue = stream.readInt();
            reservedValue = stream.readInt();
            reservedValue = stream.readInt();
            mTimersSize = stream.readInt();
            flagOpened = stream.readBoolean();
            flagCleared = stream.readBoolean();
            flagStarted = stream.readBoolean();
            flagVisited = stream.readBoolean();
            flagUnlocked = stream.readBoolean();
            flagReported = stream.readBoolean();
            flagChecked = stream.readBoolean();
            flagSkipped = stream.readBoolean();
            flagFinished = stream.readBoolean();
            // As with reservedValue, flagSkipped and reserveCount keep only their last read. The
            // earlier reads only advance the stream.
            flagSkipped = stream.readBoolean();
            flagSkipped = stream.readBoolean();
            flagSkipped = stream.readBoolean();
            reserveCount = stream.readInt();
            reserveCount = stream.readInt();
            recentIndex = stream.readInt();
            recentValue = stream.readInt();
            for (; i < 20; i++) {
                savedTexts[i] = stream.readUTF();
            }
            stream.close();
        } catch (Exception e1) {
            try {
                stream.close();
            } catch (Exception e2) {}
        }
    }

    private void initLayout2() {
        // The debug layout uses fixed positions. Only the normal layout takes cellIndex0 and
        // mapResource3 from cellX and cellY.
        if (this.debugFlag) {
            this.xIndex = 25;
            this.yIndex3 = 22;
            this.sceneState_1_2 = 9;
            this.gridRows = 8;
            this.cellIndex0 = 0;
            this.mapResource3 = 0;
        } else {
            this.xIndex = 35;
            this.yIndex3 = 35;
            this.sceneState_1_2 = 6;
            this.gridRows = 5;
            this.cellIndex0 = this.cellX;
            this.mapResource3 = this.cellY;
        }
    }

    private void updateStage(boolean needConfirm) {
        updateText(1, "");
        updateText(2, "");
        flushTopIcons();
        // In confirm mode the rent dialog appears only while the area's timer is active. Nothing
        // else changes.
        if (needConfirm) {
            if (this.cellInArea == 5) {
                if (isTimerActive(1)) {
                    showRentDialog(1);
                }
            } else if (this.cellInArea == 6 && isTimerActive(2)) {
                showRentDialog(2);
            }
            return;
        }
        // Only areas 5 and 6 start a mode, and only when their timer is active. Otherwise the rent
        // dialog is shown and the method returns early. Any other area just clears texts and
        // icons.
        if (this.cellInArea != 5) {
            if (this.cellInArea == 6) {
                if (!isTimerActive(2)) {
                    showRentDialog(2);
                    return;
                }
                // gameState and mTimersSize are kept equal to the area's mode number (2 here, 1
                // for area 5).
                this.gameState = 2;
                this.mTimersSize = 2;
                selectScene(2);
                reset(true);
                this.stageIndex = 0;
                this.mapResource2 = 0;
                saveGame2();
                releaseSprites();
                resetGame();
                this.isLoadable = false;
                this.nowLoaded = true;
                updateMenuB();
            }
        } else {
            if (!isTimerActive(1)) {
                showRentDialog(1);
                return;
            }
            this.gameState = 1;
            this.mTimersSize = 1;
            selectScene(1);
            reset(true);
            this.levelId = 0;
            this.mapResource2 = 0;
            saveGame2();
            releaseSprites();
            restoreDefaults();
            this.isLoadable = false;
            this.nowLoaded = true;
            updateMenuA();
        }
        // Reached by every non-confirm call that does not return early, including areas other than
        // 5 and 6.
        this.isLoadable = false;
    }

    private void addEntry(int nTurn, int nPercent, int nObjType, int nUnitId,
                          int nLevel, String strName, String strInfo) {
        int colorType = nLevel + 7;
        // entryCount is the next free slot in all eight parallel lists. Each list needs room at
        // that index before the call.
        this.oList[this.entryCount] = nTurn;
        this.yList[this.entryCount] = nPercent;
        this.diagHalfScreen[this.entryCount] = strName;
        this.count0List[this.entryCount] = strInfo;
        this.yLitArea[this.entryCount] = nObjType;
        this.yAreaList[this.entryCount] = renderer.getCurrentColor();
        this.wAreaList[this.entryCount] = nUnitId;
        this.mList[this.entryCount] = colorType;
        this.entryCount++;
        // The entry is highlighted when the slot under the first touch point equals its colorType.
        // For example, level 2 gives colorType 9.
        drawDiagEntry(colorType, findHitSlot(this.mX[0], this.mY[0], false) == colorType);
    }

    private void addEntries(String[] names, int x, int y, int width, int height, boolean[] passInfo) {
        // Panel size grows by 14 per name. Three names give 11 + 42 = 53.
        drawGradientPanel(x, y, height, 11 + names.length * 14);
        drawListBox(names, x, y, width, passInfo);
    }

}
