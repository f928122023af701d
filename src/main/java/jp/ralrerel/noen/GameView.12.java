package jp.ralrerel.noen;
import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	static Context context;
	public static GameGraphics sharedGraphics;
	private Sprite backgroundSprite;
	private int cursorX;
	private int cursorY;
	private int cursorCell;
	private Sprite frameSprite;
	private boolean cursorVisible;
	private boolean cursorMoving;
	private int focusCell;
	private boolean cursorBlink;
	private int scrollY;
	private boolean labelLock;
	private boolean cursorLocked;
	private boolean soundOn;
	private boolean autoMode;
	private int maxStaminaGain;
	private boolean replayMode;
	private boolean dataLoaded;
	private Sprite cursorSprite;
	private int messageTimer;
	Sprite mainSprite;
	private boolean initialized;
	private int frameCount;
	private boolean paused;
	private boolean menuOpen;
	private int menuIndex;
	private int scrollX;
	private volatile boolean running;
	private boolean waitMode;
	private int moveStep;
	private boolean selectionMade;
	private int selectedItem;
	private GameGraphics graphics;
	private int moveDelay;
	private boolean turnEnded;
	private boolean retryTurn;
	public int settingFlags;
	private int turnActions;
	private int turnEvents;
	private int speedSetting;
	private int dialogState;
	private String[] messageLines;
	private int touchCol;
	private int harvestCount;
	private int touchRow;
	private int cellHeight;
	private int dayCount;
	private int cellWidth;
	private int mapOffsetX;
	private int mapOffsetY;
	private boolean soundLoaded;
	private boolean fullScreenLayout;
	private int touchCellX;
	private int touchCellY;
	private boolean hintsShown;
	private boolean demoMode;
	private boolean touchOnSelection;
	private int stageNumber;
	private boolean stageCleared;
	private boolean labelsPinned;
	private boolean confirmPending;
	private boolean weatherShown;
	private boolean musicOn;
	private int selectedRow;
	Sprite seasonSprite;
	private int remainingTurns;
	private int windowX;
	private int areaIndex;
	private boolean confirmYes;
	private int windowY;
	private int selectionX;
	private int selectionY;
	private boolean raining;
	private int screenWidth;
	private boolean vibrationOn;
	private int screenHeight;
	private int subState;
	private boolean tutorialShown;
	private int homeCell;
	private boolean firstLabelChanged;
	private boolean gridVisible;
	private int busyCount;
	private boolean secondLabelChanged;
	private int trainingType;
	private boolean thirdLabelChanged;
	private int messageIndex;
	private boolean fourthLabelChanged;
	private int[] actionCounts;
	private int[] playerScores;
	private int[] playerRanks;
	final String[] playerNames;
	private String[] itemNames;
	final String[][] cropInfo;
	final String[][][] regionInfo;
	final int[][][] regionStats;
	final int[][][] plotStats;
	private int[] turnCounters;
	private int[] stamina;
	private int[] maxStamina;
	private int[] homeCells;
	private long[] money;
	private int[] plotFlags;
	private int[] plotLevels;
	private int[] plotCare;
	private boolean[] humanPlayers;
	final String[] menuTitles;
	final String[] menuHelps;
	final String[][] menuOptions;
	private String[] helpLines;
	private String[] fieldMessages;
	private String[] eventMessages;
	private boolean[] unlockedItems;
	private int screenState;
	final int[][] cropData;
	final int[][] fieldData;
	Sprite[] tallCropSprites;
	Sprite[] groundCropSprites;
	private int[] fieldCells;
	private int[] growthStages;
	private int[] nextGrowthStages;
	private int[] spriteStages;
	private int[] waterLevels;
	private int[] fertilizerLevels;
	private int[] weedCounts;
	private boolean[] cellVisited;
	private int[] ownerColors;

	// 収穫額を計算する（作物の等級と成長段階で倍率が変わる）
	private long computeHarvestValue(int cell, boolean useNextStage) {
		int[] stageDivisors = {24, 12, 8, 6};
		int cellFlags = fieldCells[cell];
		// Cell word layout: bits 0-3 hold the owner, bits 4-7 the region and bits 8-15 the crop
		// index.
		int owner = cellFlags & 0xf;
		int region = (cellFlags & 0xf0) >> 4;
		int crop = (cellFlags & 0xff00) >> 8;
		int stage;
		if (useNextStage) {
			stage = nextGrowthStages[cell];
		} else {
			stage = growthStages[cell];
		}
		// countSetFlags(crop) must return 1 to 4, or stageDivisors throws. The same count picks
		// the percent table below.
		long base = cropValue(cropData[crop][0] * 3 + fieldData[cell][1]) * stageDivisors[countSetFlags(crop) - 1];
		long value = base * 20L;
		int grade = countSetFlags(crop);
		long percent = 0L;
		switch (grade) {
			case 1:
				switch (stage) {
					// The percent is applied to base. For example, grade 1 at stage 5 gives base *
					// 4500 / 100 = 45 times base.
					case 2: percent = 2200L; break;
					case 3: percent = 2580L; break;
					case 4: percent = 3460L; break;
					case 5: percent = 4500L; break;
				}
				break;
			case 2:
				switch (stage) {
					case 2: percent = 2300L; break;
					case 3: percent = 2980L; break;
					case 4: percent = 4260L; break;
					case 5: percent = 6540L; break;
				}
				break;
			case 3:
				switch (stage) {
					case 2: percent = 3000L; break;
					case 3: percent = 4200L; break;
					case 4: percent = 6000L; break;
					case 5: percent = 9000L; break;
				}
				break;
			case 4:
				switch (stage) {
					case 2: percent = 3200L; break;
					case 3: percent = 4800L; break;
					case 4: percent = 7600L; break;
					case 5: percent = 12400L; break;
				}
				break;
		}
		// If the grade is outside 1..4 or the stage is outside 2..5, percent stays 0 and value
		// keeps the flat base * 20.
		if (percent != 0L) {
			value = base * percent / 100L;
		}
		// 0x400000, 0x800000 は加算、0x200000 は減算の補正
		int flags = fieldCells[cell];
		long bonus;
		if ((0x400000 & flags) != 0) {
			bonus = 18L;
		} else {
			bonus = 0L;
		}
		if ((0x800000 & flags) != 0) {
			bonus += 35L;
		}
		// The net bonus is added to 100 plus the crop's own percent. With 0x400000, 0x800000 and
		// 0x200000 all set and a crop bonus of 0, that is 18 + 35 - 20 = 33, giving value * 133 /
		// 100.
		long result = value * (((flags & 0x200000) != 0 ? bonus - 20L : bonus) + cropData[crop][2] + 100L) / 100L;
		if (isOwnedOnlyBy(owner, region)) {
			result = result * 3L / 2L;
		}
		int[] water = waterLevels;
		// Each condition met multiplies by 46/30, about 1.53. Integer division truncates at every
		// step, so the order of these steps changes the low digits.
		if (water[cell] >= 5) {
			result = result * 46L / 30L;
		}
		int[] fertilizer = fertilizerLevels;
		if (fertilizer[cell] >= 5) {
			result = result * 46L / 30L;
		}
		// The guards cell > 0 and cell >= 8 keep the neighbour indexes cell - 1 and cell - 8 from
		// going negative.
		if (cell > 0 && water[cell - 1] >= 5) {
			result = result * 46L / 30L;
		}
		// The 132/100 factor is applied last, after all the 46/30 factors.
		return (cell >= 8 && fertilizer[cell - 8] >= 5 ? result * 46L / 30L : result) * 132L / 100L;
	}

	private void resetCursorToHome() {
		busyCount = 1;
		turnEnded = false;
		setPositionFromIndex(cursorCell = homeCells[0]);
		int cell = cursorCell;
		// The cursor grid is 9 columns wide, so cell 20 gives x = 2 and y = 2.
		cursorX = cell % 9;
		cursorY = cell / 9;
		screenState = 123;
		subState = 0;
		moveStep = 0;
		moveDelay = 0;
		cursorVisible = true;
		cursorMoving = false;
		cursorBlink = false;
		cursorLocked = false;
		messageIndex = 0;
		messageLines = fieldMessages;
	}

	private void resetSpeed() {
		speedSetting = 3;
	}

	private void startNewTurn() {
		subState = 0;
		turnActions = 0;
		turnEvents = 0;
		turnEnded = false;
		retryTurn = false;
		for (int i = 0; i < 4; i++) {
			int[] stamina = this.stamina;
			int current = stamina[i];
			int[] maxStamina = this.maxStamina;
			// Stamina regains its full maximum and is then capped. For example, 30 + 50 is 80,
			// which is capped to 50.
			int restored = current + maxStamina[i];
			stamina[i] = restored;
			int limit = maxStamina[i];
			if (limit < restored) {
				restored = limit;
			}
			stamina[i] = restored;
		}
		for (int i = 0; i < 12; i++) {
			turnCounters[i] = 0;
		}
		updateSeason();
		drawItem(0);
		for (int i = 0; i < 72; i++) {
			int[] plotFlags = this.plotFlags;
			int flags = plotFlags[i];
			plotFlags[i] = ~0x400000 & flags;
			plotFlags[i] = flags & ~0xc00000;
		}
		// In replay mode the two timer updates are skipped.
		if (!replayMode) {
			updateTimerALevel(false);
			updateTimerBAlt(true);
		}
		screenState = 109;
		focusCell = -1;
		int hour = getHour12();
		// On these hours the turn opens at state 108 focused on homeCell. Otherwise it opens at
		// 109 with no focus (-1).
		if (hour == 3 || hour == 5 || hour == 7 || hour == 10 || hour == 12) {
			screenState = 108;
			focusCell = homeCell;
		}
	}

	private void setButtonLabels(String first, String second, String third, String fourth) {
		if (labelLock && (labelsPinned || confirmPending)) {
			return;
		}
		int screenState = this.screenState;
		if (screenState == -4) {
			return;
		}
		// When full-screen layout and setting bit 2 are both on, labels change only in states
		// -10399, -10398, 0 and 5, unless labelsPinned is set.
		if (!labelsPinned && fullScreenLayout && (settingFlags & 2) != 0 && screenState != -10399 && screenState != -10398 && screenState != 0 && screenState != 5) {
			return;
		}
		// Slots 7 to 10 hold the four button labels. Each changed flag records what setSlotText
		// returned for its slot.
		firstLabelChanged = setSlotText(7, first);
		secondLabelChanged = setSlotText(8, second);
		thirdLabelChanged = setSlotText(9, third);
		fourthLabelChanged = setSlotText(10, fourth);
		flushSideIcons();
	}

	// タッチ位置からマス目を求める
	private boolean resolveTouch(int x, int y, boolean pressed) {
		if (!pressed) {
			return false;
		}
		setLayoutMetrics();
		// These are cleared before the hit test so a value left over from an earlier touch cannot
		// match the selection.
		touchCol = -1;
		touchRow = -1;
		touchOnSelection = false;
		int screenState = this.screenState;
		// States 113, 117 and 119 go straight to the grid cell. States 122 and 124 return early
		// only when the hit matches the selection relative to the map offset, and otherwise fall
		// through. Every other state returns false.
		if (screenState != 113 && screenState != 117 && screenState != 119) {
			if (screenState != 122 && screenState != 124) {
				return false;
			}
			if (hitTestCell2(x, y) && touchCol == selectionX - mapOffsetX && touchRow == selectionY - mapOffsetY) {
				touchOnSelection = true;
				return true;
			}
		}
		// The division needs a nonzero cellWidth and cellHeight.
		touchCellX = x / cellWidth;
		touchCellY = y / cellHeight;
		return true;
	}

	private void drawScreenAdjustGuide() {
		graphics.setFontSize(12);
		updateText(1, "\u521d\u671f\u5316");
		updateText(2, "\u5b8c\u4e86");
		flushTopIcons();
		drawColorRect(0, 0, 240, 240, Color.rgb(64, 64, 64));
		String guide;
		if (fullScreenLayout) {
			showTimedMessage("\u30b2\u30fc\u30e0\u753b\u9762\u9818\u57df\u306e\u7e26\u4f4d\u7f6e\u3092\u8abf\u6574\u53ef\u80fd\u3067\u3059\u3002\n\n\u901a\u5e38\u306f\u7279\u306b\u8abf\u6574\u306e\u5fc5\u8981\u306f\u3042\u308a\u307e\u305b\u3093\u304c\u3001\n\u30c7\u30d5\u30a9\u30eb\u30c8\u4f4d\u7f6e\u3067\u306f\u64cd\u4f5c\u3057\u306b\u304f\u3044\u5834\u5408\n\u306b\u306f\u3001\u8abf\u6574\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n",
					12, 12, Color.rgb(255, 255, 255));
			guide = "\u4e0a\u4e0b\u3067\u7e26\u4f4d\u7f6e\u3092\u8abf\u6574";
		} else {
			showTimedMessage("\u30b2\u30fc\u30e0\u753b\u9762\u9818\u57df\u306e\u5927\u304d\u3055\u53ca\u3073\u6a2a\u4f4d\u7f6e\u3092\n\u8abf\u6574\u53ef\u80fd\u3067\u3059\u3002\n\n\u901a\u5e38\u306f\u7279\u306b\u8abf\u6574\u306e\u5fc5\u8981\u306f\u3042\u308a\u307e\u305b\u3093\u304c\u3001\n\u753b\u9762\u4e0b\u306e\u30b8\u30a7\u30b9\u30c1\u30e3\u30fc\u30d0\u30fc\u3092\n\u30b2\u30fc\u30e0\u753b\u9762\u5185\u5916\u306b\u914d\u7f6e\u3057\u305f\u3044\u5834\u5408\u3084\n\u30c7\u30d5\u30a9\u30eb\u30c8\u4f4d\u7f6e\u3067\u306f\u64cd\u4f5c\u3057\u306b\u304f\u3044\u5834\u5408\n\u306b\u306f\u3001\u8abf\u6574\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n",
					12, 12, Color.rgb(255, 255, 255));
			showTimedMessage("\u4e0a\u4e0b\u3067\u8868\u793a\u9818\u57df\u306e\u5927\u304d\u3055\u8abf\u6574", 24, 168,
					Color.rgb(255, 255, 255));
			guide = "\u5de6\u53f3\u3067\u6a2a\u4f4d\u7f6e\u3092\u8abf\u6574";
		}
		showTimedMessage(guide, 24, 184, Color.rgb(255, 255, 255));
		showTimedMessage("\u6c7a\u5b9a\u3067\u30d0\u30fcON/OFF\u5207\u66ff", 24, 200, Color.rgb(255, 255, 255));
	}

	// 人間以外のプレイヤーの手番を進める
	private void fastForwardOpponents() {
		busyCount = 1;
		turnEnded = false;
		retryTurn = false;
		updateText(1, "\u65e9\u9001");
		updateText(2, "\uff7d\uff77\uff6f\uff8c\uff9f");
		flushTopIcons();
		// Player 0 is never fast-forwarded here, and only players not marked human get playTurn.
		for (int i = 1; i < 4; i++) {
			if (!humanPlayers[i]) {
				playTurn(i);
			}
			// retryTurn makes the loop run the same player again. If playTurn keeps setting it,
			// the loop does not end.
			if (retryTurn) {
				retryTurn = false;
				i--;
			}
		}
		// busyCount stays 1 for the whole loop and returns to 0 only after all three opponents
		// have played.
		busyCount = 0;
	}

	private void drawCenteredBoxText(String text, int y) {
		int width = measureMaxLineWidth(text);
		// The panel is centered on the 240-pixel width with 8 pixels of padding on each side. A
		// width of 100 gives x = 62 and w = 116.
		drawGradientPanel((240 - width) / 2 - 8, y - 4, width + 16, 20);
		drawCenteredText3(text, y, Color.rgb(255, 255, 255));
	}

	private void drawMenuRow(String label, String value, String help, int row) {
		// Rows are 18 pixels apart starting at y = 36. The arrow sits 6 pixels lower, so row 2
		// puts text at 72 and the arrow at 78.
		int offset = row * 18;
		int y = offset + 36;
		drawItemText(label, 48, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText(value, 185, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		if (row == 0) {
			redrawFull();
		}
		addEntry(36, y, 180, 16, row, label, value);
		if (selectedRow == row) {
			offset += 42;
			drawCursorArrow(24, offset, Color.rgb(255, 255, 0), 1);
			drawCenteredTextAt(help, 160, Color.rgb(255, 255, 255), 200);
		}
	}

	// 0: 確認画面、2: 結果画面
	private void drawTrainingDialog(int phase) {
		int trainingType = this.trainingType;
		// Training type 1 costs 15 stamina and every other type costs 5. Phases other than 0 and 2
		// draw nothing.
		int staminaCost = trainingType == 1 ? 15 : 5;
		String result = "";
		if (phase != 0) {
			if (phase == 2) {
				showNotice(20, 60, 200, 120);
				graphics.resetFontSize();
				int type = this.trainingType;
				if (type != 0) {
					if (type == 1) {
						result = "\u30b8\u30e0\u3067\u4f53\u3092\u935b\u3048\u307e\u3057\u305f\uff01";
					}
				} else {
					result = "\u30d7\u30ed\u30c6\u30a4\u30f3\u3092\u98f2\u307f\u307e\u3057\u305f\uff01";
				}
				int currentMax = maxStamina[0];
				drawCenteredText5(wrapText(result, 180), 70, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				drawCenteredText5("\u4f53\u529b\u306e\u6700\u5927\u5024\u304c" + maxStaminaGain + "\u5897\u3048\u307e\u3057\u305f\uff01", 109,
						Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				// The earlier maximum is rebuilt as the current one minus maxStaminaGain, so the
				// gain must already be applied when phase 2 is drawn.
				drawCenteredText5("\u6700\u5927\u4f53\u529b\uff1a" + (maxStamina[0] - maxStaminaGain) + " \u2192 " + maxStamina[0], 124, Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 0));
			}
		} else {
			String question = trainingType != 0 ? trainingType != 1 ? "" : "\u30b8\u30e0\u3067\u4f53\u3092\u935b\u3048\u307e\u3059\u304b\uff1f"
					: "\u30d7\u30ed\u30c6\u30a4\u30f3\u3092\u98f2\u307f\u307e\u3059\u304b\uff1f";
			drawYesNo(20, 60, 200, 120, confirmYes);
			String costText = "\u8cbb\u7528\uff1a" + formatNumber2(calcCost(0, this.trainingType));
			String detail = costText + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + stamina[0] + ")";
			drawCenteredText5(wrapText(question, 180), 70, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawCenteredText5("\u73fe\u5728\u306e\u6700\u5927\u4f53\u529b\u5024\u306f\u3001" + maxStamina[0] + "\u3067\u3059\u3002", 85,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawCenteredText5(detail, 112, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
	}

	// 土地情報と農作物情報を表示する
	private void drawLandInfo() {
		drawGradientPanel(3, 3, 234, 234);
		drawCenteredText5("\u571f\u5730\u60c5\u5831", 13, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
		// The region comes from bits 4-7 of the plot word and indexes both regionInfo and
		// regionStats for the current area.
		int region = (plotFlags[cursorCell] & 0xf0) >> 4;
		drawItemText("\u5730  \u65b9\uff1a" + regionInfo[areaIndex][region][0], 14, 33, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u6240\u6709\u8005\uff1a" + getPlayerName(plotFlags[cursorCell] & 0xf), 14, 48, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u4fa1  \u683c\uff1a" + formatNumber2(plotStats[areaIndex][cursorCell][1]), 110, 33, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u6c17  \u6e29\uff1a" + getTemperatureText(cursorCell), 110, 48, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u624b\u5165\u5ea6\uff1a" + plotCare[cursorCell], 14, 63, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u707d\u5bb3\u7387\uff1a" + regionStats[areaIndex][region][0] + "%", 110, 63, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u7279  \u5fb4\uff1a", 14, 78, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText(wrapText(regionInfo[areaIndex][region][1], 168), 62, 78, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		int plot = plotFlags[cursorCell];
		drawCenteredText5("\u8fb2\u4f5c\u7269\u60c5\u5831", 128, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
		drawItemText("\u8fb2\u4f5c\u7269\uff1a" + cropInfo[(plotFlags[cursorCell] & 0xff00) >> 8][0], 14, 148, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));
		drawItemText(new StringBuilder().append("\u30ec\u30d9\u30eb\uff1a").append(plotLevels[cursorCell] == 0 ? "--" : "" + plotLevels[cursorCell]).toString(),
				14, 163, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u7279  \u5fb4\uff1a", 14, 178, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText(wrapText(getUnitName((plotFlags[cursorCell] & 0xff00) >> 8), 168), 62, 178, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawHintIcon((plotFlags[cursorCell] & 0xff00) >> 8, 158, 141);
	}

	private void drawFieldInfoDefault(int x, int y) {
		drawFieldInfo(x, y, false);
	}

	// -1 なら自分の所持金、それ以外はそのプレイヤーの所持金を表示
	private void drawStatusBar(int player) {
		drawTopBar();
		drawItemText(seasonLabel(), 4, 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		String text;
		int color;
		int shadow;
		// -1 shows player 0's money with no name. Any other value shows that player's name and
		// money.
		if (player == -1) {
			drawItemText(seasonLabel(), 4, 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			text = formatNumber2(money[0]);
			color = Color.rgb(255, 255, 255);
			shadow = Color.rgb(0, 0, 0);
		} else {
			drawItemText(seasonLabel(), 4, 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			text = getPlayerName(player) + " / " + formatNumber2(money[player]);
			color = Color.rgb(255, 255, 255);
			shadow = Color.rgb(0, 0, 0);
		}
		drawRightText(text, 236, 4, color, shadow);
	}

	private boolean tryLevelUpDefault(int index) {
		return tryLevelUp(index, -1, -1);
	}

	// 改行で区切った各行のうち最大の幅を返す
	private int widestLineWidth(String text) {
		int start = 0;
		// A null string measures 0.
		if (text == null) {
			return 0;
		}
		int widest = 0;
		while (true) {
			int newline = text.indexOf('\n', start);
			if (newline == -1) {
				break;
			}
			int width = sharedGraphics.stringWidth(text.substring(start, newline));
			if (width >= widest) {
				widest = width;
			}
			start = newline + 1;
		}
		// The text after the last newline is measured too, so "ab\n" also measures an empty last
		// line.
		int width = sharedGraphics.stringWidth(text.substring(start));
		return width >= widest ? width : widest;
	}

	private String invertButtonLabel() {
		return "\u30dc\u30bf\u30f3\n \u53cd\u8ee2";
	}

	// マスに植えた作物の画像を選ぶ
	private Sprite cropSprite(int cell) {
		int cellFlags = fieldCells[cell];
		int tall = 0;
		Sprite sprite;
		// Crop indexes below 8 use ground sprites and 8 to 15 use tall ones. Above 15, only 20-23,
		// 26, 27, 30 and 31 are tall and the rest fall back to ground.
		if ((cellFlags & 0xff00) >> 8 < 8) {
			// spriteStages must be at least 1 here, since stage 1 maps to array index 0.
			sprite = groundCropSprites[spriteStages[cell] - 1];
		} else if ((cellFlags & 0xff00) >> 8 < 16) {
			sprite = tallCropSprites[spriteStages[cell] - 1];
			tall = 1;
		} else {
			switch ((cellFlags & 0xff00) >> 8) {
				case 20:
				case 21:
				case 22:
				case 23:
				case 26:
				case 27:
				case 30:
				case 31:
					sprite = tallCropSprites[spriteStages[cell] - 1];
					tall = 1;
					break;
				default:
					sprite = null;
					break;
			}
			if (tall == 0) {
				sprite = groundCropSprites[spriteStages[cell] - 1];
			}
		}
		// A tall crop swaps to seasonSprite only when the bonus mask is 8, growth is at least
		// stage 4 and the flag checks pass.
		return tall != 0 && getBonusMask() == 8 && !computeFlags(cell)[12] && growthStages[cell] >= 4 && !computeFlags(cell)[1] && !computeFlags(cell)[1] ? seasonSprite : sprite;
	}
}
