package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private int columnOffset;
	private int plotMode;
	private Sprite andLeftImage;
	private int bannerDelay;
	private boolean autoRelease2;
	private int farmMode;
	private Sprite andLabel3Image;
	private int cellCount;
	private int scrollDelay;
	private boolean autoPlay2;
	private int pathLength;
	private int delayFrames;
	private byte cursorDir2;
	private Sprite andYUpImage;
	private int cursorX;
	private Sprite andLabel2Image;
	private int cursorY2;
	private byte direction;
	private boolean paused2;
	private byte phase2;
	private int backgroundColor;
	private boolean dirty2;
	private int screenState2;
	private boolean paused3;
	private int alertDelay;
	private int adCounter;
	private int waitFrames;
	private boolean soundOn2;
	private Sprite rightSprite;
	private int countryIndex;
	private int cellRow;
	private int cellCol;
	private boolean damageEvent;
	private int delayTicks;
	private long baseCost;
	private boolean failedResourceFlag;
	private boolean damageType;
	private int hintIndex;
	private int bonusMode;
	private int activeMask;
	private Sprite leftSprite;
	private long expense;
	private int bonusAmount;
	private int animFrame;
	private int lastX;
	private int floodLimit;
	private boolean menuOpen;
	private int bestScore;
	private int pathLength3;
	private boolean extraMoveUsed;
	private int panOffsetX;
	private int zoomLevel2;
	private int panOffsetY;
	private Painter painter;
	private long lastTouchTime;
	private int mapX;
	Sprite iconSprite2;
	private boolean autoPlay3;
	private int baseIndex;
	Sprite fontBold;
	private boolean needsRedraw;
	private int randomSeed;
	private int busyCount;
	private int bonusLevel;
	Random random;
	private int bonusLevel2;
	private int anchorX;
	private int anchorY;
	private int difficulty2;
	private boolean pausedOnly;
	private int lastCellValue;
	private boolean flagged2;
	private boolean canRetreat;
	private boolean boardReady;
	private boolean canDraw;
	private boolean cropMode;
	Sprite bgImage;
	private boolean flagFb;
	private boolean battleMode;
	private int curX;
	private boolean closingFlag;
	private int scrollOffset2;
	Sprite bgImage2;
	private int farmLevel;
	private boolean autoSave3;
	Sprite bgIcon;
	private int bottomMargin;
	Resource res;
	private int mode;
	private String[] accessoryNames;
	private boolean busy3;
	private boolean confirmExit2;
	private int level;
	private boolean locked;
	private int panAnchorX;
	private int counterB;
	private int panAnchorY;
	private int menuIndex;
	private boolean autoRelease;
	private int barPos;
	Sprite barnSprite;
	Sprite background3;
	private boolean initialized;
	private int cursorBaseX;
	Sprite hmushiSprite;
	private byte saveVersion;
	private int cursorBaseY;
	Sprite chickenSprite;
	private boolean menuLocked;
	private byte mode2;
	Sprite cowSprite;
	private byte difficulty3;
	private int cursorPos;
	Sprite centerSprite;
	private byte minuteStep;
	private int rowOffset;
	private int achieveCount;
	private int challengeScore;
	private boolean overlayActive;
	private int counterA;
	private int hitRow;
	private int hitColumn;
	private boolean isAnimationOn;
	private int cursorY3;
	private int cursorX7;
	private int lastCost;
	private String statusText3;
	private int[][] grid;
	private int[] cellTypes2;
	final String[][] CROP_NAMES;
	final String[][][] COUNTRY_NAMES;
	final int[][][] PRICE_TABLE;
	final String[] DISASTER_MESSAGES;
	final String[][] HARVEST_MESSAGES;
	final long[][] COST_TABLE;
	Sprite[] tileImages;
	private int[][] stockCounts;
	private int[] actionPoints;
	private int[] cropSlots;
	private long[] balance;
	private boolean[][] cropFlags;
	private int[] staminaMax;
	private int[] ranchFlags;
	final String[] HINT_LINES;
	private String[] itemLabels2;
	private String[] cropLabels;
	private String[] cropLabels2;
	private int[] iconIndex;
	private int[][] cropCounts2;
	private int[] staminaLeft;
	private int[] bonusCountsAlt;
	private int[] colorIndex2;
	private long[] funds;
	private boolean[][] unlockFlags;
	private int[] actionQueueAlt;
	final String[] itemTexts;
	final String[] itemNames;
	final String[][] cropDetails;
	private String[] eventTexts;
	private String[] eventTexts2;
	private String[] hintTexts;
	private String[] itemNames2;
	private int screenState3;
	private int[][] cropStock;
	private int[] costArr2;
	final int[][] cropYieldTable;
	private int[] bannerWidths;
	private int[] cellFlags;
	private int[] moveCountX;
	private int[] altTierLevels;
	private int[] cellAge;
	private int[] bonusCounts;
	private int[] costArr;
	private boolean[] isDoneFlags;
	private final String[] itemLabels;
	final int[][] prices3;
	private boolean[] clickFlags3;
	private boolean[] isPlayerActive2;
	private int[] actionQueue2;
	private boolean[] boughtFlags;
	private long[] fieldTimeout;
	private String statusText;
	private boolean[] touchHeld;
	private boolean[] cellDirty;
	private boolean[] clickFlags;
	private boolean[] slotActive;
	private int[] actionQueue;
	private int[] cellStates;
	private int[] cellY;
	private int[] cellStates2;
	private int[] areaGrid;
	private int[] moveCountY;
	private int[] staminaLeft2;
	private int[] bonusCounts3;
	private StringBuffer[] logBuffers;
	private String[] itemLabels3;

	private void drawHeaderPair(String left, String right, int y) {
		drawItemText(left, 32, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawRightText(right, 208, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	/**
	 * Picks at most one item to buy for this player. Later checks overwrite the candidate, so the
	 * last one that qualifies wins. It returns true only when a required item is still
	 * unaffordable, meaning the player should save. Every other path returns false, including a
	 * completed purchase.
	 */
	private boolean tryLearnSkill(int player) {
		int seedIndex = returnNoIndex(player);
		int candidate = -1;
		// A seed that is chosen but has zero stock is bought first, and nothing else is bought on
		// this call.
		if (seedIndex != -1 && stockCounts[player][seedIndex] == 0) {
			buySeed(player, 1, true);
			return false;
		}
		if (balance[player] >= decayedValue(9) && !cropFlags[player][9]) candidate = 9;
		if (balance[player] >= decayedValue(6) && !cropFlags[player][6]) candidate = 6;
		if (mode >= randomBelow2(12) + 24
				&& balance[player] >= decayedValue(1)
				&& !cropFlags[player][1]) candidate = 1;
		if (mode >= 0 && !cropFlags[player][0]) {
			if (balance[player] < decayedValue(0)) return true;
			candidate = 0;
		}
		if (countCellKind(player) >= 16 && !cropFlags[player][1]) {
			if (balance[player] < decayedValue(1)) return true;
			candidate = 1;
		}
		if (mode >= randomBelow2(12) + 15
				&& balance[player] >= decayedValue(2)
				&& !cropFlags[player][2]) candidate = 2;
		if (mode >= randomBelow2(5) + 60 && !cropFlags[player][3]) {
			if (balance[player] < decayedValue(3)) return true;
			candidate = 3;
		}
		if (mode >= randomBelow2(5) + 48 && !cropFlags[player][5]) {
			if (balance[player] < decayedValue(5)) return true;
			candidate = 5;
		}
		// No candidate qualified, so funds and flags stay untouched.
		if (candidate < 0) return false;
		balance[player] -= decayedValue(candidate);
		cropFlags[player][candidate] = true;
		openSlot(player);
		drawTitleBar(itemLabels2[candidate] + "を購入しました！");
		actionPoints[player] -= 10;
		drawMenuPanel();
		markCell(cropSlots[player], player);
		drawStatusBar2(player);
		if (!autoPlay2) {
			applyReleaseDelay(300);
		}
		return false;
	}

	private void releaseSlot(int amount) {
		if (autoRelease) {
			menuIndex = 5;
			showMessageAndRedraw(1, "解除");
		}
		painter.begin();
		// A zero divisor would throw, so zero falls back to the undivided amount. With autoRelease
		// the divisor is 5, so 300 becomes 60.
		waitTurnsB(menuIndex != 0 ? amount / menuIndex : amount);
		painter.end();
	}

	private int updateTouchCounter() {
		expireTimer(System.currentTimeMillis());
		// clears the touch mask when nothing is held for three seconds
		if (!slotActive[0] && activeMask != 0) {
			if (lastTouchTime == 0L) {
				lastTouchTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - lastTouchTime >= 3000L) {
				lastTouchTime = 0L;
				activeMask = 0;
			}
		}
		return activeMask;
	}

	/**
	 * Value of one unit. Type 5 is always worth 0. Integer maths truncates: a base of 1001 with
	 * the 3/2 bonus becomes 1501.
	 */
	private long unitValue(int unit) {
		int flag = cellFlags[unit];
		int type = flag & 0x0000000f;
		if (type == 5) {
			return 0;
		}
		long val = cropYieldTable[unit][1];
		if (isOwnedOnlyBy(flag & 0x0000000f, (flag & 0x000000f0) >> 4)) {
			val = val * 3 / 2;
		}
		flag = cellFlags[unit];
		// Each of these two flag bits adds half of (base + a fixed amount). With a base of
		// 1,000,000, the first adds 3,000,000.
		if ((flag & 0x00400000) != 0) {
			val += (cropYieldTable[unit][1] + 5000000L) / 2L;
		}
		if ((flag & 0x00800000) != 0) {
			val += (cropYieldTable[unit][1] + 10000000L) / 2L;
		}
		int level = (flag & 0x0000ff00) >> 8;
		// Level 0x20 returns before the per-slot additions, so it gets only the base and its
		// bonuses.
		if (level == 0x20) {
			return val;
		}
		long baseVal = calcHarvestValue(unit, false);
		// Slots 1 to 12 are read; index 0 of the returned array is never counted.
		for (int i = 1; i <= 12; i++) {
			if (computeFlags(unit)[i]) {
				val += baseVal;
			}
		}
		return val;
	}

	private String shopItemName(int indexA, int cell) {
		return formatValue(indexA, cropStock[indexA][cell]);
	}

	private void drawPlayerInfoPair() {
		drawPlayerInfo(0, 100, true);
		drawPlayerInfo(1, 135, true);
		drawInfoFooter();
	}

	private boolean isFlagScreen() {
		// Only hours 4, 7 and 10 count as flag screens.
		int hour = getHour12();
		return hour == 4 || hour == 7 || hour == 10;
	}

	private void moveCellTo(int x, int y, int cell) {
		x = filterKey(x);
		y = throttleKey(y);
		// In battle mode x is clamped to the 0..239 screen width.
		if (battleMode) {
			if (x >= 239) x = 239;
			if (x <= 0) x = 0;
		}
		cellStates[cell] = x;
		cellY[cell] = y;
		boolean movedFar = false;
		// More than 12 px from the stored start point in either axis marks the touch as a drag for
		// this cell.
		if (Math.abs(cellStates2[cell] - cellStates[cell]) > 12) {
			movedFar = true;
		} else if (Math.abs(areaGrid[cell] - y) > 12) {
			movedFar = true;
		}
		if (movedFar) {
			clickFlags[cell] = true;
		}
		// Only cell 0 drives swipe speed and screen handling.
		if (cell == 0) {
			updateSwipeSpeed();
		}
		if (!busy3 && !locked && !closingFlag && cell == 0) {
			if (handleMove(cellStates[cell], cellY[cell], pausedOnly)) {
				// A move handled by the screen with no queued action ends here, leaving cellDirty
				// and the selection unchanged.
				if (actionQueue[cell] == -1) return;
			}
		}
		cellDirty[cell] = true;
		updateSelection(cellStates[cell], cellY[cell], cell);
	}

	private void idleUpdate() {
	}

	private void advanceScroll2() {
		curX = anchorX + cursorX;
		scrollOffset2 = anchorY + cursorY2;
		// The value moves from cellCount to pathLength, so their sum stays the same.
		pathLength += lastCellValue;
		cellCount -= lastCellValue;
	}

	/**
	 * busy3 keeps the move and release handlers off cell 0 while waiting. The first loop waits
	 * until every touch is released, the second until a new touch starts. Without the first loop,
	 * a touch that is still held would end the wait at once.
	 */
	private void waitForIdle() {
		busy3 = true;
		while (updateTouchCounter() != 0 || slotActive[0]) {
			sleepQuietly(15L);
		}
		while (updateTouchCounter() == 0 && !slotActive[0]) {
			sleepQuietly(15L);
		}
		busy3 = false;
	}

	private int maxTextWidth(String[] array) {
		int width = 0;
		// An empty array gives width 0.
		for (int i = 0; i < array.length; i++) {
			if (width <= painter.textWidth(array[i])) width = painter.textWidth(array[i]);
		}
		return width;
	}

	private void drawCenteredText(String text) {
		int lines = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') lines++;
		}
		// Centres a box of 28 px plus 16 px per newline inside the 240 px screen. With two
		// newlines, (240 - 60) / 2 = 90.
		drawMessageBox(text, (240 - (lines * 16 + 28)) / 2);
	}

	private void showConnecting() {
		drawLabelBox("通信中…", 110);
		painter.begin();
		painter.end();
	}

	/**
	 * Five bars that shrink from 10 px to 2 px tall form the arrowhead. Direction 0 steps 2 px
	 * left per bar, 1 steps right, and any other value stacks all bars at x.
	 */
	private void drawCursorArrow(int x, int y, int color, int direction) {
		int inc = 0;
		if (direction == 0) inc = -2;
		if (direction == 1) inc = 2;
		int xx = x;
		drawColorRect(xx, y - 5, 2, 10, color); xx += inc;
		drawColorRect(xx, y - 4, 2, 8, color); xx += inc;
		drawColorRect(xx, y - 3, 2, 6, color); xx += inc;
		drawColorRect(xx, y - 2, 2, 4, color); xx += inc;
		drawColorRect(xx, y - 1, 2, 2, color);
	}

	private void drawMenuList(String[] items, int x, int y, int cursorWidth, int selected) {
		int height = items.length;
		// Rows are 14 px apart, and the panel height covers every row plus a 13 px margin.
		drawGradientBar(x, y - 6, cursorWidth, height * 14 + 13);
		int bgX = x + 30;
		int bgW = maxTextWidth(items);
		drawBoxPlaceholder(bgX, y + 3, bgW, 14, height, true, screenState3 != 0 || menuLocked, true);
		for (int i = 0; i < height; i++) {
			if (selected == i) {
				drawCursorArrow(x + 16, y + i * 14 + 8, Color.rgb(255, 255, 0), 1);
			}
			String text = items[i];
			int lineY = y + i * 14;
			int textY = lineY + 3;
			drawItemText(text, x + 30, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			// The highlight follows getSelectedIndex(), not the selected parameter, so the arrow
			// and the highlight can sit on different rows.
			if (getSelectedIndex() == i) {
				drawColorRect(x + 28, lineY + 2, maxTextWidth(items) + 4, painter.lineHeight() + 2, Color.rgb(255, 255, 0));
				drawColorLabel(items[i], x + 30, textY, Color.rgb(0, 0, 0));
			}
		}
	}

	private void showBanner(String text) {
		drawImage(0, 21, 240, 14);
		drawCenteredText4(text, 22);
	}

	private void drawUnitSprite(int unit) {
		// Eight units per row. Unit 19 is row 2, column 3 minus baseIndex.
		int row = unit / 8;
		int col = unit % 8 - baseIndex;
		int flag = cellFlags[unit];
		if ((flag & 0x0000000f) != 5 && cellAge[unit] > 0 && !flagged2) {
			int level = altTierLevels[unit];
			if (level > 0) {
				int size = 8;
				int base = (flag & 0x0000ff00) >> 8;
				int offset;
				// Level 1 draws one icon at +4, since size is 0. Level 5 with at least 5 bonus
				// counts draws 9 icons 5 px apart.
				if (level == 0 || level == 1) {
					offset = 4;
					size = 0;
				} else if (level == 2) {
					offset = 0;
				} else if (level == 3) {
					offset = -2;
					size = 7;
				} else if (level == 4) {
					offset = -3;
					size = 5;
				} else if (level == 5) {
					offset = -5;
					if (bonusCounts[unit] >= 5) {
						level += 4;
					}
					size = 5;
				} else {
					size = 0;
					offset = 0;
				}
				for (int i = 0; i < level; i++) {
					drawItem(base, cellToPixelX(col) + i * size + offset, columnX(row) + 2);
				}
				if (costArr[unit] >= 5) {
					for (int i = 0; i < 4; i++) {
						drawItem(base, cellToPixelX(col) + i * 5 - 3, columnX(row) + 19);
					}
				}
			}
		}
		if (flagged2 || canDraw || flagFb) {
			if ((cellFlags[unit] & 0x00400000) != 0) {
				painter.drawSprite(barnSprite, cellToPixelX(col) + 3, columnX(row) + 19);
			}
			if ((cellFlags[unit] & 0x00800000) != 0) {
				painter.drawSprite(background3, cellToPixelX(col) + 19, columnX(row) + 19);
			} else if ((cellFlags[unit] & 0x00200000) != 0) {
				painter.drawSprite(hmushiSprite, cellToPixelX(col) + 19, columnX(row) + 19);
			}
		}
		if (!flagged2 && (boardReady || cropMode)) {
			int kind = (cellFlags[unit] & 0x000000f0) >> 4;
			switch (bannerWidths[kind]) {
				case 1 -> painter.drawSprite(chickenSprite, cellToPixelX(col), columnX(row));
				case 2 -> painter.drawSprite(cowSprite, cellToPixelX(col), columnX(row));
				case 3 -> painter.drawSprite(centerSprite, cellToPixelX(col), columnX(row));
				default -> {
				}
			}
		}
	}

	private void drawBackdrop(boolean drawSub) {
		drawColorRect(0, 0, 240, 240, backgroundColor);
		drawFrame2(5, 5, 230, 230);
		drawCropInfo(0, 10, drawSub);
		drawCropInfo(1, 65, drawSub);
		drawCropInfo(2, 120, drawSub);
		drawCropInfo(3, 175, drawSub);
	}

	private void resetBackground() {
		drawStatusBar(0);
	}

	/**
	 * Same pattern as tryLearnSkill: the last qualifying check wins, and true means keep saving.
	 * Nothing is bought while busyCount is 2 or more, or while achieveCount is 3 or less.
	 */
	private boolean tryLearnSkillAlt(int player) {
		int seedIndex = getCropIndexAlt(player);
		int learned = -1;
		if (busyCount >= 2 || achieveCount <= 3) {
			return false;
		}
		if (seedIndex != -1 && cropCounts2[player][seedIndex] == 0) {
			buyFarmItem(player, 1, false);
			return false;
		}
		if (countUnitKind(player) >= 6 && funds[player] >= priceOf(player, 13) && !unlockFlags[player][13]) {
			learned = 13;
		}
		// Higher tiers are considered only once items 0 to 6 and 13 are all owned, and only on
		// about 75% of calls.
		if (randomBelow3(100) < 75 && unlockFlags[player][2] && unlockFlags[player][3]
				&& unlockFlags[player][0] && unlockFlags[player][1] && unlockFlags[player][4]
				&& unlockFlags[player][5] && unlockFlags[player][6] && unlockFlags[player][13]) {
			if (funds[player] >= priceOf(player, 14) && !unlockFlags[player][14]) {
				learned = 14;
			} else if (funds[player] >= priceOf(player, 15) && !unlockFlags[player][15]) {
				learned = 15;
			}
			if (funds[player] >= priceOf(player, 10) && !unlockFlags[player][10]) {
				learned = 10;
			}
			if (funds[player] >= priceOf(player, 11) && !unlockFlags[player][11]) {
				learned = 11;
			}
			if (funds[player] >= priceOf(player, 7) && !unlockFlags[player][7]) {
				learned = 7;
			}
		}
		if (!unlockFlags[player][2]) {
			if (funds[player] < priceOf(player, 2)) {
				if (countUnitKind(player) >= 6) {
					return true;
				}
			} else {
				learned = 2;
			}
		}
		if (!unlockFlags[player][3]) {
			if (funds[player] < priceOf(player, 3)) {
				if (countUnitKind(player) >= 12) {
					return true;
				}
			} else {
				learned = 3;
			}
		}
		if (countUnitKind(player) >= 2 && !unlockFlags[player][0]) {
			if (funds[player] < priceOf(player, 0)) {
				if (countUnitKind(player) >= 3) {
					return true;
				}
			} else {
				learned = 0;
			}
		}
		if ((countUnitKind(player) >= 8 || funds[player] >= priceOf(player, 1) * 2L)
				&& !unlockFlags[player][1]) {
			if (funds[player] < priceOf(player, 1)) {
				return true;
			}
			learned = 1;
		}
		if (!(achieveCount < randomBelow3(12) + 15 || funds[player] < priceOf(player, 4)
				|| unlockFlags[player][4])) {
			learned = 4;
		}
		if (!(achieveCount < randomBelow3(20) + 50 || unlockFlags[player][5]
				|| funds[player] < priceOf(player, 5))) {
			learned = 5;
		}
		if (!(achieveCount < randomBelow3(40) + 40 || unlockFlags[player][6]
				|| funds[player] < priceOf(player, 6))) {
			learned = 6;
		}
		// Player 3 always takes item 3 when it is affordable, overriding earlier picks.
		if (player == 3 && funds[player] >= priceOf(player, 3) && !unlockFlags[player][3]) {
			learned = 3;
		}
		// Rechecks affordability and ownership, because an override may have replaced the
		// candidate.
		if (learned < 0 || funds[player] < priceOf(player, learned)
				|| unlockFlags[player][learned]) {
			return false;
		}
		funds[player] -= priceOf(player, learned);
		unlockFlags[player][learned] = true;
		refreshPlayerLand(player);
		showBanner(ranchItemName(learned) + "を購入しました！");
		staminaLeft[player] -= 10;
		refreshTreeStock();
		drawItemAlt(colorIndex2[player], player);
		drawStatusBar3(player);
		if (!autoPlay3) {
			advanceTurn(300);
		}
		return false;
	}

	private void applyReleaseDelay(int duration) {
		if (autoRelease2) {
			counterB = 5;
			showMessageAndRedraw(1, "解除");
		}
		painter.begin();
		// Same guard as releaseSlot: counterB of 0 passes the duration through unchanged, and 5
		// turns 300 into 60.
		waitTurnsAlt(counterB != 0 ? duration / counterB : duration);
		painter.end();
	}

	private String climateName(int cell) {
		int flag = cellFlags[cell];
		// The tropical bit is tested first, so it wins when both climate bits are set.
		if ((0x2000000 & flag) != 0) {
			return "熱帯";
		}
		if ((flag & 0x1000000) != 0) {
			return "寒冷";
		}
		return "温暖湿潤";
	}

	private long unitValueAlt(int cell) {
		int flag = ranchFlags[cell];
		if ((flag & 0x0000000f) == 5) {
			return 0;
		}
		long value = PRICE_TABLE[difficulty2][cell][1];
		if (isFlagScreenHelper(flag & 0x0000000f, (flag & 0x000000f0) >> 4)) {
			value = value * 3 / 2;
		}
		// Level 0x24 skips the per-slot additions.
		if (((ranchFlags[cell] & 0x0000ff00) >> 8) == 0x24) {
			return value;
		}

		long item = calcYield(cell, false);
		for (int i = 1; i <= 12; i++) {
			if (isDoneFlagsFor(cell)[i]) {
				value += item;
			}
		}
		return value;
	}

	private String shopItemLabel(int indexA, int farmer) {
		return formatDate(indexA, grid[indexA][farmer]);
	}

	// brings settings saved by older data versions up to date
	private void restoreDefaults() {
		loadState2();
		// loadState2 may overwrite initialized, so the value from before the reload is kept and
		// restored.
		boolean savedInit = initialized;
		if (saveVersion != 9) {
			setTimedMessageAlt(1, 4000, 0);
			loadState2();
			cursorPos = 6;
			rowOffset = 700;
			columnOffset = 400;
			bannerDelay = 200;
			scrollDelay = 300;
			delayFrames = 600;
			isAnimationOn = true;
			initialized = savedInit;
			saveGame3();
			mode2 = -1;
		}
		if (mode2 != 5) {
			cellTypes2[0] = 1000;
			cellTypes2[1] = 1000;
			cellTypes2[2] = 820;
			cellTypes2[3] = 820;
			cellTypes2[4] = 820;
			for (int i = 0; i < 10; i++) {
				grid[0][i] = 1000;
				grid[1][i] = 1000;
				grid[2][i] = 820;
				grid[3][i] = 820;
				grid[4][i] = 820;
			}
			saveGame3();
		}
		if (minuteStep != 3) {
			// Versions 2 and below also reset row 1 to 1000. Version 3 only re-saves.
			if (minuteStep <= 2) {
				for (int i = 0; i < 10; i++) {
					grid[1][i] = 1000;
				}
				cellTypes2[1] = 1000;
				if (difficulty2 == 1 && paused2) {
					paused2 = false;
				}
			}
			saveGame3();
		}
		if (difficulty3 != 2) {
			paused3 = false;
			saveGame3();
		}
		if (paused2) {
			level = 1;
		}
		// A new Random is created and screenState3 set to -2 after every call, whatever the stored
		// versions.
		random = new Random();
		screenState3 = -2;
	}

	private boolean isSpecialScreen() {
		int state = getCycleIndex();
		return state == 4 || state == 7 || state == 10;
	}

	private void releaseCellAt(int x, int y, int cell) {
		x = filterKey(x);
		y = throttleKey(y);
		if (battleMode) {
			if (x >= 239) x = 239;
			if (x <= 0) x = 0;
		}
		cellStates[cell] = x;
		cellY[cell] = y;
		slotActive[cell] = false;
		dirty2 = false;
		if (cell == 0) {
			updateSwipeSpeed();
		}
		if (!busy3 && !locked && !canRetreat && !closingFlag && cell == 0) {
			if (handleTouchScreen(cellStates[cell], cellY[cell], pausedOnly)) {
				// An early return here still clears touchHeld, but cellDirty and confirmExit2 keep
				// their values.
				if (actionQueue[cell] == -1) {
					touchHeld[cell] = false;
					return;
				}
			}
		}
		handleTouchAction(cellStates[cell], cellY[cell], cell);
		cellDirty[cell] = false;
		touchHeld[cell] = false;
		confirmExit2 = false;
	}

	private void advancePan() {
		cursorBaseX = panAnchorX + panOffsetX;
		cursorBaseY = panAnchorY + panOffsetY;
		// Same transfer as advanceScroll2: the sum of pathLength3 and floodLimit is kept.
		pathLength3 += barPos;
		floodLimit -= barPos;
	}

	private void resetSelection() {
		busy3 = true;
		waitForTurn(-1);
		resetState2();
		busy3 = false;
	}

	private void drawScreen() {
		switch (screenState2) {
			// In the default branch, lastX and bestScore are consumed once and zeroed on every
			// frame, so a stale delta is never applied twice.
			case 1 -> updateScreen();
			case 2 -> updateMenu();
			default -> {
				if (screenState3 != 107) {
					showStatus(false);
					applyDimmed(true);
				} else {
					if (battleMode) applyDimmed(false);
					showStatus(true);
				}
				if (screenState3 != 121) {
					setButtonLabels("", "", "", "");
				} else {
					setButtonLabels("ＬＶ\n入切", "木茎\n入切", "機器\n入切", "災害\n入切");
				}
				switch (screenState3) {
					case 112 -> {
						if (lastX != 0 || bestScore != 0) {
							stepPathA(lastX, bestScore);
						}
					}
					case 115, 121 -> {
						if (lastX == 0 && bestScore == 0) {
							// This break leaves only the inner switch, so the reset of lastX and
							// bestScore below still runs.
							break;
						}
						slideHorizontal(lastX, bestScore);
					}
				}
				lastX = 0;
				bestScore = 0;
			}
		}
	}

}
