package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private boolean cancelFlag;
	private int selectedIndex2;
	private int cursor;
	private long startTime;
	private boolean dirty;
	private int backgroundColor;
	private boolean autoSave;
	private int screenState2;
	private int offsetX2;
	private int challengeScore;
	private int offsetY2;
	private int bonusB;
	boolean isDirty;
	private boolean canFinish;
	private boolean isBelowTop;
	private int registrantCount;
	private boolean backHeld;
	private int currentType;
	private int firstSlot;
	private int stepValue;
	private int cursorBaseX;
	private boolean busy;
	private int secondSlot;
	private int cursorBaseY;
	private int thirdSlot;
	private Painter painter;                    // 描画オブジ
	private Sprite headerImage;
	private boolean fastMode2;
	public int orientation;
	private boolean paused5;
	private int alertDelay2;
	private int cursorX4;
	private int alertDelay3;
	private boolean isPaused3;
	private int cellOriginX;
	private int itemCount2;
	private boolean autoAdvance;
	private int cursorY7;
	private boolean drawDisasterInfo;
	private int cellOriginY;
	private int cropValue;
	Sprite cellSprite;
	Sprite gateSprite;
	Sprite altSprite;
	Sprite altSelectedSprite;
	private int dayCount2;
	private boolean flagI2;
	Sprite iconSprite2;
	SoundPlayer soundPlayer;
	private boolean flagI;
	private boolean autoPlay3;
	private int mode;
	private boolean compactLayout;       // 小表示
	Sprite lineSprite;
	private int availableCount;
	private int hasRewardFlag;
	private int buttonIndex;
	private int stageIndex2;
	private boolean showBorder;
	Sprite barnSprite;
	private int barWidth2;
	private boolean bonusFlag2;
	private boolean bannerShown;
	private boolean dirty7;
	private boolean activeFlag;
	private int columns;
	private int cellHeight3;
	private int lastKey;
	private int dialogX;
	private boolean dirty8;
	private boolean boardInited;
	Sprite fieldImage;
	private long lastCost2;
	private int pageIndex3;
	private int boxY2;
	private boolean autoPlay4;
	private int cursorIndex3;
	private int pageCount;
	private int bestDays;
	private int achieveCount;
	private int globalRank;
	private int loopCount;          // GETパラメータ用認証ID
	private int cursorX7;
	private int coinCount3;
	private boolean connected;
	private String statusText2;
	private boolean canSave;
	private String statusText3;
	Sprite[] bgSprites;
	Sprite[] buttonSprites;
	private int[] cellData;
	private int[] cellAge2;
	final String[] labelsF;
	private String[] itemNames;
	private String[] itemNames2;
	private final String[] buttonLabels5;
	final int[][] boardCells;
	final int[][] leftTable;
	final int[][] hybridTable;
	private int[] staminaMax;
	private int[] colorIndex2;
	private int[] cellFlags3;
	private int[] bonusLevels;
	private int[] candidates;
	private boolean[] achieved;
	private String paddingLeft;
	private String messageText;
	final String[] stageNames;
	final String[] hintTexts3;
	final String[] tipTexts;
	private String[] captions;
	private int screenState3;
	final int[][] costTable2;
	private long[] scoreLog;
	private int[] areaGrid;
	private int[] idTable;
	private int[] bonusTable;
	private int[] indexHistory;
	private int[] bonusCaps;

    private void resetGame3() {
		switch (screenState2) {
		case 1:
			releaseImages();
			saveGame3();
			break;
		case 2:
			recycleSprites();
			saveGame();
			break;
		}
		screenState2 = 0;

		reset(false);
		hasRewardFlag = 0;
		saveGame2();

		updateText(1, "");
		updateText(2, "");
		flushTopIcons();
		initDefaults();
		paused5 = false;
		renderMenu();
		// Cleared again after renderMenu so it is false on return.
		paused5 = false;
	}

	private void saveData() {
		String sL = paddingLeft;
		String sM = messageText;
		setTitles("", "");
		flagRedraw();
		drawTitle2("保存中…");
		consumeRedraw();

		colorIndex2[0] = selectedIndex2;
		drawDisasterInfo = true;
		busy = false;
		saveGame();
		flagRedraw();
		drawTitle2("保存しました！");
		consumeRedraw();
		refreshAll();
		// The titles saved at the start are restored once the save messages are shown.
		setTitles(sL, sM);
	}

	private int findIndex(int i) {
		for (int n = 0; n < itemCount2; n++) {
			if (idTable[n] == i) return n;
		}
		// Only the first itemCount2 ids are searched.
		return -1;
	}

	/**
	 * Kind 4 comes out negative and unlisted kinds start from a base of 0. Worked example: kind 0
	 * with randomBelow3 giving 3 and randomBelow giving 2 at life 20 is (3+5+3)*1050*2*30/10 =
	 * 69300. The value is a long because 11*1050*18000*190 is about 3.9e10, past int range.
	 */
	private long calcCost(int i) {
		long v;
		boolean fl = false;		// 種類 4 のみ符号を反転
		switch (i) {
		case -2:
			v = 9;
			break;
		case 0:
			v = 3;
			break;
		case 1:
			v = 5;
			break;
		case 2:
			v = 15;
			break;
		case 3:
			v = 30;
			break;
		case 4:
			fl = true;
			v = 10;
			break;
		case 5:
			v = 25;
			break;
		case 17:
			v = 75;
			break;
		case 18:
		case 21:
			v = 60;
			break;
		case 19:
		case 20:
			v = 45;
			break;
		default:
			v = 0;
			break;
		}
		int life = achieveCount;
		// achieveCount above 180 scales the cost as if it were 180.
		if (180 < life) life = 180;
		v += 5 + randomBelow3(8);
		v *= 1050;
		v *= randomBelow(life * 100);
		v *= 10 + life;
		v /= 10;
		if (fl) v = -v;
		return v;
	}

	private int colorFor(int type) {
		switch (type) {
		case 0:
			return Color.rgb(170,255,170);
		case 1:
			return Color.rgb(170,192,255);
		case 2:
			return Color.rgb(255,255,170);
		case 3:
			return Color.rgb(255,170,192);
		}
		// -1 is the int for opaque white.
		return -1;
	}

	private int sizeFor(int ix) {
		switch (cellAge2[ix]) {
		case 1: return 3;
		case 2: return 12;
		case 3: return 35;
		case 4: return 75;
		default: return 0;
		}
	}

	private boolean[] moveFlags() {
		// The low 4 bits hold the type and bits 8 to 15 hold ix. For example, 0x2805 gives t = 5
		// and ix = 40.
		int i = cellFlags3[selectedIndex2];
		int t = i & 0xF;
		int ix = (i & 0xFF00) >> 8;
		boolean[] enab = new boolean[4];
		enab[0] = (t == 5 && 0 < countNeighbors2(selectedIndex2, 0) && canUse(
				selectedIndex2));
		enab[1] = (t != 0 && t != 5 && 0 < countNeighbors2(
				selectedIndex2, 0));
		enab[2] = (t == 0 && ix != 40);
		enab[3] = true;
		return enab;
	}

	private void chooseTypes() {
		if (0 < bonusB) {
			boxY2 = 9;
			pageCount = 7;
			bestDays = 8;
			return;
		}
		// 3 枠それぞれに種類を抽選し、条件に合わないものや重複は引き直す
		for (int i = 0; i < 3; i++) {
			int type = 0;
			boolean fl;
			do {
				fl = false;
				switch (randomBelow2(8)) {
				case 0:
					type = 5;
					break;
				case 1:
					type = 7;
					break;
				case 2:
					type = 8;
					break;
				case 3:
					type = 9;
					break;
				case 4:
					type = 10;
					break;
				case 5:
					type = 11;
					break;
				case 6:
					type = 12;
					break;
				case 7:
					type = 13;
					break;
				}
                // Any draw other than 9 may be turned into 9 here, so 9 turns up far more often
                // than the other types.
                if (type != 9 && randomBelow2(100) <= 33) {
                    type = 9;
                }
				if (type == 10 && (mode <= 36 || randomBelow2(100) <= 67)) {
					fl = true;
				}
				if (type == 12 && randomBelow2(100) <= 45) {
					fl = true;
				}
				if (type == 13 && (randomBelow2(100) < 60 || dayCount2 != 0)) {
					fl = true;
				}
				if (type == 11 && 80 <= mode && randomBelow2(100) <= 67) {
					fl = true;
				}
				switch (i) {
				case 0:
					boxY2 = type;
					break;
				case 1:
					pageCount = type;
					// Slot 1 must differ from slot 0, and slot 2 must differ from both.
					if (type == boxY2) fl = true;
					break;
				case 2:
					bestDays = type;
					if (type == boxY2 || type == pageCount) fl = true;
					break;
				}
			} while (fl);
		}
	}

	private boolean sendRanking(int Score, int Rank) {

		String url = "http://ranking.example/app/AruNoen/rankingreg.php?app=AruNoen_"
				+ (Rank + 1)
				+ "&score="
				+ generateCode(Score)
				+ "&id=" + loopCount;
		url += "&ver=2";
		// A score of -1 asks only for the current ranking data.
		if (Score == -1)
			url += "&getonly=on";
		fetchNotice(false);
		// The reply is '|'-separated and is read up to field 8. Only field 0 decides the result,
		// "OK" meaning success.
		String[] s = splitByChar('|', fetchText(url));
		challengeScore = parseLeadingInt(s[1]);
		isBelowTop = parseLeadingInt(s[2]) == 1;
		registrantCount = parseLeadingInt(s[3]);
		firstSlot = parseLeadingInt(s[4]);
		secondSlot = parseLeadingInt(s[5]);
		thirdSlot = parseLeadingInt(s[6]);
		loopCount = parseLeadingInt(s[7]);
        globalRank = parseLeadingInt(s[8]);
		// The id read back from the reply replaces loopCount. A zero id is swapped for a random
		// negative one.
		if (loopCount == 0)
			loopCount = -randomBelow2(1073741823);

		return s[0].equals("OK");
	}

	private void clampScroll2(int x, int y) {
		cursorBaseX = 0;
		cursorBaseY = 0;
		// Keeps the cursor 3 columns from the left and 2 rows from the top, with the origin held
		// to 0..10 and 0..8. For example, x = 15 gives 12, which is clamped to 10.
		if (3 < x) cursorBaseX = x - 3;
		if (2 < y) cursorBaseY = y - 2;
		if (10 < cursorBaseX) cursorBaseX = 10;
		if (8 < cursorBaseY) cursorBaseY = 8;
	}

	private void runLoop() {
		clearFlag(0);

		int oldF = alertDelay3;
		int oldR = alertDelay2;
		// The delays are shortened only while this loop runs. Every break leads to the restore
		// below.
		alertDelay3 = 100;
		alertDelay2 = 50;
		while (fastMode2) {
			while (fastMode2&&isCellBlocked(0)) {
				;
			}
			while (fastMode2&&(0 < plantField(0, -1, false, true))) {
				;
			}

			resetGame(true);
			checkUnlocks();
			// Stage 0 ends at 180 and stage 1 at 120, and only once canFinish is set.
			if ((stageIndex2 == 0 && 180 <= achieveCount&&canFinish)
					|| (stageIndex2 == 1 && 120 <= achieveCount&&canFinish)) {
				resetSeason();
				break;
			}
			if (!fastMode2)
				break;

			achieveCount++;
			resetTurn2();
			runBattle();
			if (!fastMode2)
				break;
		}
		alertDelay3 = oldF;
		alertDelay2 = oldR;
		setStateWaiting();

		clearFlag(0);
		revealItem(0);
	}

	private void drawTile(int x, int y, int id, int kind, int l, int t) {
		boolean io = autoPlay4 || flagI || autoPlay3;
		// These screen states force io even when no auto flag is set.
		if (screenState3 == 12 || screenState3 == 5 || screenState3 == -10398)
			io = true;

		switch (kind) {
		case 0:
			addLogEntry(x - 20 + l, y + t - 7, 3, io);
			break;
		case 1:
			addLogEntry(x + l, y + t - 7, 4, io);
			break;
		}
	}

	private void collectAvailable() {
		availableCount = 0;
		for (int i = 0; i < leftTable.length; i++) {
			int[] v = leftTable[i];
			if (((v[0] == currentType) || (v[1] == currentType))
					&& achieved[v[2]]) {
				// Rows may repeat a result. Duplicates are appended as they are found.
				candidates[availableCount] = v[2];
				availableCount++;
			}
		}
		for (int i = 0; i < hybridTable.length; i++) {
			int[] v = hybridTable[i];
			if (((v[0] == currentType) || (v[1] == currentType) || (v[2] == currentType))
					&& achieved[v[3]]) {
				candidates[availableCount] = v[3];
				availableCount++;
			}
		}
	}

	private void showNotice(int rX, int rY, int rW, int rH) {
		drawGradientPanel(rX, rY, rW, rH);
		int rL = rY + rH - 20;
		drawCenteredText("了解", rL, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
		clearFrame();
		showMessage(rL);
	}

	private void drawPanel(int x, int y, int w, int h, boolean a) {
		int i;
		// 選択中は黄色、それ以外は黒地に縦グラデーション
		if (!dirty) {
			if (a) {
				drawColorRect(x, y, w, h, Color.rgb(255, 255, 0));
			} else {
				drawColorRect(x, y, w, h, Color.rgb(0, 0, 0));
				w--;
				h--;
				for (i = 0; i < h; i++) {
					// c runs from 50 to 85, so the blue gradient fades from (80,160,255) at the
					// top to (47,94,150) at the bottom.
					int c = 50 + i * 35 / (h - 1);
					drawColorRect(x, y + i, w, 1, Color.rgb(4000 / c,
							8000 / c, 12750 / c));
				}
			}
		} else {
			if (a) {
				drawColorRect(x, y, w, h, Color.rgb(255, 255, 0));
			} else {
				drawColorRect(x, y, w, h, Color.rgb(0, 0, 0));
				w--;
				h--;
				for (i = 0; i < h; i++) {
					// g runs from 50 to 65, so the grey fades from 238 down to 183.
					int g = 50 + i * 15 / (h - 1);
					drawColorRect(x, y + i, w, 1, Color.rgb(11900 / g,
							11900 / g, 11900 / g));
				}
			}
		}
	}

	private void drawDialog(String s, int w) {
		int x = (240 - w) / 2;

		String t = wrapText(s, w - 20);
		// Each line is 14 pixels tall plus 40 of padding. Three lines give h = 82, centred at y =
		// 79 on the 240 square.
		int h = 40 + 14 * (countChar(t, '\n') + 1);
		int y = (240 - h) / 2;

		drawConfirmDialog(x, y, w, h);
		drawCenteredText5(wrapText(s, w - 20), y + 10, Color.rgb(255,255,255), Color.rgb(0,0,0));
	}

	private void drawBoardCell(int ix) {
		// The board is 8 cells wide, and the offsets scroll it.
		int x = cellX(ix % 8 - offsetX2);
		int y = cellY(ix / 8 - offsetY2);
		int i = cellData[ix] & 0xf;
		int s = compactLayout ? 25 : 35;
		int t = compactLayout ? 28 : 35;
		switch (isSpecialTile2(ix)) {
		case 0:
			painter.drawSprite(compactLayout ? gateSprite : cellSprite, x, y);
			// Type 5 gets no tint. The overlay is 28x25 in compact layout and 35x35 otherwise.
			if (i != 5) drawColorRect(x, y, t, s, colorFor(i));
			break;
		case 1:
			painter.drawSprite(compactLayout ? altSelectedSprite : altSprite, x, y);
			break;
		}
	}

	private void drawTitle() {
		drawSelectableList(itemNames, 30, 22, 146, cursorY7, null);
		drawFrame3(20,175,200,52);
		drawItemText(wrapText(labelsF[cursorY7], 180), 30, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

}
