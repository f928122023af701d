package jp.ralrerel.noen;
import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    static Context appContext;
    private boolean adShown;
    private int drawOffsetX;
    private int drawOffsetY;
    private int dialogType;
    private long lastTouchTime;
    private boolean dialogOpen;
    private GameImage dialogImage;
    private int dialogResult;
    private int cursorColumn;
    private int cursorRow;
    private GameImage frameImage;
    private int scrollColumn;
    private int frameCounter;
    private String[] endingTexts;
    private GameImage gaugeImage;
    private int scrollRow;
    private int selectionMode;
    private int itemSelection;
    private int messageTimer;
    private int waitTime;
    private long startTime;
    private boolean updating;
    GameImage backgroundImage;
    private boolean adjacentOwnedFound;
    GameImage landImage;
    private boolean rendering;
    GameImage menuImage;
    private Renderer renderer;
    GameImage titleImage;
    GameImage fontImage;
    private boolean skipWaits;
    private Noen activity;
    GameImage smallFontImage;
    private boolean adOfferPending;
    GameImage shopImage;
    private int monopolyWait;
    GameImage iconImage;
    GameImage bushImage;
    private int purchaseBlock;
    GameImage fenceImage;
    private boolean windowVisible;
    private int rightMargin;
    GameImage buildingImage;
    private int leftMargin;
    GameImage panelImage;
    private int topMargin;
    GameImage frameIconImage;
    GameImage frameRingImage;
    GameImage frameAImage;
    GameImage frameBImage;
    private boolean portrait;
    GameImage hintImage;
    GameImage characterImage;
    private int turnCount;
    private boolean turnStarted;
    GameImage effectImage;
    private int playerCount;
    ImageLoader imageLoader;
    private boolean continueAvailable;
    private boolean topBarDirty;
    private boolean bottomBarDirty;
    private int loopCount;
    private int lastKey;
    private int titleSelection;
    private int dayCount;
    private int mapIndex;
    private int shopSelection;
    GameImage cursorImage;
    private int listSelection;
    private int stageNumber;
    private int menuSelection;
    private int messageSelection;
    private int optionSelection;
    private int confirmSelection;
    final int[][] comboTable;
    final String[] regionLabels;
    final int[] itemPrices;
    final int[] itemEffects;
    GameImage[] playerImages;
    GameImage[] rouletteImages;
    GameImage[] numberImages;
    GameImage[] cropImages;
    GameImage[] landTileImages;
    GameImage[] backTileImages;
    GameImage[] cardImages;
    GameImage[] buttonImages;
    GameImage[] windowImages;
    GameImage[] leftPanelImages;
    GameImage[] rightPanelImages;
    private int[] diceValues;
    private int[] slotPositions;
    private int[] slotItems;
    private int[] slotCounts;
    private String[] playerNames;
    final String[][][] regionNames;
    final int[][][] landData;
    private int[] stamina;
    private int[] maxStamina;
    private int[] lastBoughtCell;
    private long[] money;
    private boolean[][] itemFlags;
    private int[] lots;
    private int[] lotLevels;
    final String[] itemNames;
    private String[] eventTexts;
    private String[] helpTexts;
    private int state;
    private int[] subLots;
    private boolean[] endingFlags;
    private String[] normalEndingTexts;
    private String[] trueEndingTexts;
    private int[] itemCounts;
    private String[] dialogTexts;
    private long[] timerEnds;
    private int[] rankings;

    // Each lot keeps its owner in the low nibble (5 = unowned) and its region in the high nibble.
    private void buyLand(int player, int minScore, boolean reverse, boolean requireAdjacent, boolean doublePrice) {
        int currentStamina = stamina[player];
        boolean discounted = itemFlags[player][9];
        int staminaCost = 20;
        // The stamina needed is 15 when item flag 9 is set and 20 otherwise; the same amount is
        // deducted on purchase.
        if (currentStamina < (discounted ? 15 : 20)) {
            return;
        }
        if (purchaseBlock >= 2) {
            return;
        }
        // Only the first cell in scan order that passes every test is bought, because each
        // successful purchase returns. reverse scans from cell 71 down to 0.
        for (int step = 0; step < 72; step++) {
            int cell;
            if (reverse) {
                cell = 71 - step;
            } else {
                cell = step;
            }
            int lot = this.lots[cell];
            int region = (lot & 0xf0) >> 4;
            if ((lot & 0xf) == 5 && isPurchasable(cell)) {
                // The board is 9 columns by 8 rows (72 cells). A neighbour counts only if it lies
                // in the same region and is owned by this player. The column and row bounds stop
                // the left and right checks from wrapping to the next row.
                int column = cell % 9;
                int leftLot;
                int leftOwned;
                if (column > 0 && ((leftLot = this.lots[cell - 1]) & 0xf0) >> 4 == region && (leftLot & 0xf) == player) {
                    leftOwned = 1;
                } else {
                    leftOwned = 0;
                }
                int rightLot;
                int rightOwned;
                if (column < 8 && ((rightLot = this.lots[cell + 1]) & 0xf0) >> 4 == region && (rightLot & 0xf) == player) {
                    rightOwned = 1;
                } else {
                    rightOwned = 0;
                }
                int horizontalOwned = rightOwned | leftOwned;
                int upperLot;
                int upperOwned;
                if (cell >= 9 && ((upperLot = this.lots[cell - 9]) & 0xf0) >> 4 == region && (upperLot & 0xf) == player) {
                    upperOwned = 1;
                } else {
                    upperOwned = 0;
                }
                int partialOwned = horizontalOwned | upperOwned;
                int lowerLot;
                int lowerOwned;
                if (cell < 63 && ((lowerLot = this.lots[cell + 9]) & 0xf0) >> 4 == region && (lowerLot & 0xf) == player) {
                    lowerOwned = 1;
                } else {
                    lowerOwned = 0;
                }
                int adjacent = partialOwned | lowerOwned;
                if (adjacent != 0) {
                    adjacentOwnedFound = true;
                }
                long price;
                if (stageNumber <= 2) {
                    price = landData[mapIndex][cell][1];
                } else {
                    // From stage 3 on, the price gets a 10% markup plus a flat 500000, e.g.
                    // 1000000 becomes 1100000 + 500000 = 1600000, or 3200000 with doublePrice. The
                    // long multiplier promotes the int table value before multiplying, so the
                    // product cannot overflow int.
                    price = landData[mapIndex][cell][1] * 110L / 100L + 500000L;
                }
                if (doublePrice) {
                    price *= 2L;
                }
                if (getPurchaseScore(cell, player) >= minScore) {
                    long[] money = this.money;
                    long funds = money[player];
                    // With requireAdjacent false, a purchase needs adjacentOwnedFound still false
                    // or the buyer to be player 2. The field is set above before this test and is
                    // not cleared in this method, so once any scanned cell touches the player's
                    // own land in the same region, every later cell in the scan is refused for
                    // other players.
                    if (funds >= price && (requireAdjacent ? adjacent != 0 : !adjacentOwnedFound || player == 2)) {
                        int[] lots = this.lots;
                        // & binds tighter than |, so this clears only the owner nibble and keeps
                        // the region in the high nibble. The player index must fit in four bits.
                        lots[cell] = lots[cell] & ~0xf | player;
                        // Funds are debited by the base table value, while the test above compared
                        // them against the adjusted price.
                        money[player] = funds - landData[mapIndex][cell][1];
                        stamina[player] -= itemFlags[player][9] ? 15 : staminaCost;
                        updateLot(cell);
                        lastBoughtCell[player] = cell;
                        showMessage("\u571f\u5730\u3092\u8cfc\u5165\u3057\u307e\u3057\u305f\uff01");
                        updateStatus();
                        showPurchaseEffect(cell, player);
                        updatePlayerStatus(player);
                        if (!skipWaits) {
                            waitFrames(300);
                        }
                        // The whole-region check runs after the lot is written, so this purchase
                        // itself can complete the region.
                        if (ownsWholeRegion(player, (this.lots[cell] & 0xf0) >> 4)) {
                            showMessage(regionNames[mapIndex][region][0] + "\u5730\u65b9\u3092\u72ec\u5360\uff01");
                            if (!skipWaits) {
                                // When waits are not skipped, both branches return immediately
                                // after the same single purchase.
                                waitFrames(monopolyWait);
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    private void shutdown() {
        // Update and render are turned off before drawing by hand, so this black 240x240 frame
        // with its text is what stays on screen while saving.
        setUpdating(false);
        setRendering(false);
        renderer.beginFrame();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("\u7d42\u4e86\u51e6\u7406\u4e2d...", 110, Color.rgb(255, 255, 255));
        renderer.endFrame();
        try {
            Thread.sleep(100L);
        } catch (Exception e) {}
        saveState();
        // The state is changed only after saveState, so the save holds the state from before
        // shutdown.
        state = -4;
        refreshScreen();
        offerAdReward(2);
    }

    private String getBonusLabel(int bonus) {
        String label;
        switch (bonus) {
            case 5:
                label = "\u304a\u91d1\u3092\u3082\u3089\u3046";
                break;
            case 7:
                label = "\u6700\u5927\u4f53\u529b\u3092\u5897\u3084\u3057\u3066\u3082\u3089\u3046";
                break;
            case 9:
                label = "\u81e8\u6642\u4f53\u529b\u3092\u3082\u3089\u3046";
                break;
            case 10:
                label = "\u30a2\u30a4\u30c6\u30e0\u306e\u5024\u4e0b\u3052\u3092\u304a\u9858\u3044\u3059\u308b";
                break;
            case 11:
                label = "\u3082\u3046\u4e00\u5ea6\u30b9\u30ed\u30c3\u30c8\u3059\u308b";
                break;
            case 12:
                label = "\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9\u3092\u5909\u66f4";
                break;
            case 13:
                label = "\u8fb2\u5712\u306e\u77e5\u540d\u5ea6\u3092\u4e0a\u3052\u3066\u3082\u3089\u3046";
                break;
            case 15:
                label = "\u30b9\u30bf\u30fc\u30c8\u5730\u70b9\u306b\u98db\u3070\u3057\u3066\u3082\u3089\u3046";
                break;
            case 16:
                label = "\u30b3\u30fc\u30f3\u306e\u4f4d\u7f6e\u306b\u98db\u3070\u3057\u3066\u3082\u3089\u3046";
                break;
            // Codes without a label, e.g. 6, 8 and 14, give an empty string.
            default:
                label = "";
                break;
        }
        return label;
    }

    // Returns the combination made by a slot and its right neighbour (36 = none); the score goes to outScore[0].
    private int getComboResult(int slot, int[] outScore) {
        outScore[0] = 0;
        // Slots are laid out eight per row, so the last slot of a row has no right neighbour.
        if (slot % 8 == 7) {
            return 36;
        }
        int[] items = slotItems;
        int item = items[slot];
        int itemType = (item & 0xff00) >> 8;
        int nextSlot = slot + 1;
        int nextItem = items[nextSlot];
        int nextType = (0xff00 & nextItem) >> 8;
        int kind = item & 0xf;
        if (itemType != 36 && nextType != 36 && kind != 5 && kind == (nextItem & 0xf)) {
            int[] counts = slotCounts;
            int count = counts[slot];
            if (count >= 3) {
                int nextCount = counts[nextSlot];
                if (nextCount >= 3) {
                    // The score is the product of both counts, e.g. 3 and 4 give 12. It stays set
                    // even when no table entry matches and 36 is returned.
                    outScore[0] = count * nextCount;
                    int index = 0;
                    while (true) {
                        int[][] table = comboTable;
                        if (index >= table.length) {
                            return 36;
                        }
                        int[] entry = table[index];
                        int first = entry[0];
                        // Table pairs match in either order, and the first matching entry wins.
                        if (itemType == first && nextType == entry[1] || nextType == first && itemType == entry[1]) {
                            return entry[2];
                        }
                        index++;
                    }
                }
            }
        }
        return 36;
    }

    private int getRemainingHours(int timer) {
        if (isTimerActive(timer)) {
            // One minute is added before the truncating division, e.g. 2h59m30s left (10770000 ms)
            // plus 60000 gives 10830000, which reports 3 hours. An inactive timer reports 0.
            return (int) ((timerEnds[timer] - System.currentTimeMillis() + 60000L) / 3600000L);
        }
        return 0;
    }

    private void showEnding() {
        // From day 180 on, an available continuation takes priority over any ending.
        if (dayCount >= 180 && continueAvailable) {
            startContinuation();
        } else {
            endingTexts = normalEndingTexts;
            boolean[] flags = endingFlags;
            // The true ending needs flags 1, 2 and 3; flag 0 is not consulted.
            if (flags[1] && flags[2] && flags[3]) {
                endingTexts = trueEndingTexts;
            }
            state = 142;
            messageSelection = 0;
            resetScroll();
            playMusic(4);
        }
    }

    /**
     * A region with no sub-lots among the 40 counts as fully owned.
     */
    private boolean ownsAllSubLots(int owner, int region) {
        for (int index = 0; index < 40; index++) {
            int lot = subLots[index];
            if ((lot & 0xf0) >> 4 == region && (lot & 0xf) != owner) {
                return false;
            }
        }
        return true;
    }

    /**
     * Directions 2 and 3 move up and down, 4 and 5 move left and right, and any other value does
     * nothing. Bounds are tested against the cursor position, but only the scroll offset changes.
     */
    private void moveCursor(int direction) {
        int row;
        if (direction != 2) {
            if (direction != 3) {
                int column;
                if (direction != 4) {
                    if (direction != 5 || cursorColumn >= 9) {
                        return;
                    }
                    column = scrollColumn + 1;
                } else {
                    if (cursorColumn <= 0) {
                        return;
                    }
                    column = scrollColumn - 1;
                }
                scrollColumn = column;
                return;
            }
            if (cursorRow >= 7) {
                return;
            }
            row = scrollRow + 1;
        } else {
            if (cursorRow <= 0) {
                return;
            }
            row = scrollRow - 1;
        }
        scrollRow = row;
    }

    private void refreshScreen() {
        // Only runs in landscape, or while Noen.visible is false.
        if (!portrait || !Noen.visible) {
            activity.updateLayout(true);
            setLabel(1, "");
            setLabel(2, "");
            drawFrame();
            if (portrait) {
                // In portrait, the overlay is repainted only when a bar is marked dirty. The
                // negative y blanks the margin above the 240x240 field.
                if (!topBarDirty && !bottomBarDirty) {
                    return;
                }
                renderer.beginOverlay();
                int top = this.topMargin;
                fillRect(0, -top, 240, top, Color.rgb(0, 0, 0));
            } else {
                renderer.beginOverlay();
                int left = this.leftMargin;
                // In landscape, both side margins around the 240-pixel-wide field are painted
                // black.
                fillRect(-left, 0, left, 240, Color.rgb(0, 0, 0));
                fillRect(240, 0, rightMargin, 240, Color.rgb(0, 0, 0));
            }
            renderer.endOverlay();
        }
    }

    private void scrollToLastPurchase(int player) {
        scrollToCell(lastBoughtCell[player]);
    }

    /**
     * Array lengths released here are 9, 9, 18, 6, 13, 11, 8, 3+3, 4 and 4, and every element must
     * be non-null. The loader is dropped only after everything is released.
     */
    private void releaseImages() {
        backgroundImage.release();
        menuImage.release();
        landImage.release();
        titleImage.release();
        shopImage.release();
        iconImage.release();
        bushImage.release();
        fenceImage.release();
        buildingImage.release();
        panelImage.release();
        fontImage.release();
        smallFontImage.release();
        frameIconImage.release();
        frameRingImage.release();
        frameAImage.release();
        frameBImage.release();
        hintImage.release();
        int panel = 1;
        for (int n = 1; n <= 9; n++) {
            landTileImages[n - 1].release();
        }
        for (int n = 1; n <= 9; n++) {
            backTileImages[n - 1].release();
        }
        for (int n = 1; n <= 18; n++) {
            cardImages[n - 1].release();
        }
        for (int n = 0; n <= 5; n++) {
            cropImages[n].release();
        }
        for (int n = 0; n < 13; n++) {
            numberImages[n].release();
        }
        for (int n = 0; n < 11; n++) {
            buttonImages[n].release();
        }
        for (int n = 0; n < 8; n++) {
            windowImages[n].release();
        }
        for (; panel <= 3; panel++) {
            GameImage[] leftPanels = this.leftPanelImages;
            int index = panel - 1;
            leftPanels[index].release();
            rightPanelImages[index].release();
        }
        for (int n = 0; n < 4; n++) {
            rouletteImages[n].release();
        }
        for (int n = 0; n < 4; n++) {
            playerImages[n].release();
        }
        setResourcesLoaded(false);
        imageLoader = null;
    }

    // Stores the selection in the field belonging to the current screen state.
    private void setSelection(int selection) {
        int mode = selectionMode;
        if (mode != 1) {
            if (mode == 2) {
                updateGridSelection(selection);
            }
        } else {
            updateListSelection(selection);
        }
        int currentState = this.state;
        if (currentState != 0) {
            if (currentState != 101) {
                if (currentState != 104) {
                    if (currentState != 109) {
                        if (currentState != 113) {
                            if (currentState == 122) {
                                optionSelection = selection;
                                return;
                            }
                            if (currentState == 126 || currentState == 128) {
                                listSelection = selection;
                                return;
                            }
                            if (currentState == 141) {
                                confirmSelection = selection;
                                return;
                            }
                            if (currentState != 142) {
                                return;
                            }
                        }
                        messageSelection = selection;
                    } else {
                        itemSelection = selection;
                    }
                } else {
                    shopSelection = selection;
                }
            } else {
                menuSelection = selection;
            }
        } else {
            titleSelection = selection;
        }
    }

    private void offerAdReward(int app) {
        String title;
        // Only app 1 selects the first title; any other value selects the second.
        if (app == 1) {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u5712";
        } else {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u57122";
        }
        showRewardDialog(app, 24,
                "\u4eca\u5e83\u544a\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u8996\u8074\u3057\u3001\u6b21\u56de\u306e\n"
                + title
                + "\u306e\u8d77\u52d5\u6642\u304b\u3089\n24\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u306b\u3057\u307e\u3059\u304b\uff1f\n\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u518d\u751f\uff08\u5831\u916c\u7372\u5f97\uff09\u5f8c\u3001\n\u3053\u306e\u753b\u9762\u306b\u623b\u308b\u5fc5\u8981\u306f\u306a\u3044\u3067\u3059\uff09",
                "\u6b21\u56de\u306e" + title
                + "\n\u8d77\u52d5\u6642\u304b\u308924\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u3067\u3059");
        // The pending offer is cleared only after the dialog has been requested.
        adOfferPending = false;
    }
}
