package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static Painter renderer;
	private int selectedAction;
	private int activePlayer;
	private int hintIndex;
	private int messageLine;
	private int backgroundColor;
	private int pauseFrames;
	private long lastTick;
	private boolean musicOn;
	private int dialogWidth;
	private int dialogHeight;
	private boolean vibrationOn;
	private int weather;
	private byte difficulty;
	private int slotMode;
	private long startTime;
	private boolean helpOpen;
	private Sprite helpImage;
	private boolean paused;
	private int hintTimer;
	private long lastSave;
	private boolean autoSave;
	private int harvestCount;
	private int lapCount;
	private int diceValue;
	private boolean diceRolling;
	private int eventId;
	private int idleFrames;
	private int menuOffset;
	private int fameGain;
	private boolean assetsDirty;
	private int scrollRemaining;
	private int scrollPos;
	private long tutorialStart;
	Sprite titleImage;
	private int scrollX;
	private int baseX;
	private int scrollY;
	private int baseY;
	private Painter painter;
	private int scrollStep;
	public int nextScene;
	private boolean tutorialShown;
	private Noen activity;
	public int currentScene;
	private boolean tutorialDone;
	private int marginX;
	private int marginY;
	private Sprite cursorImage;
	private int rollResult;
	private int panelBottom;
	Sprite titleImageAlt;
	private boolean tapInScreen;
	private boolean tapHandled;
	private int targetX;
	private int lastPrice;
	private int targetY;
	private float screenWidth;
	Sprite boardImage;
	private float screenHeight;
	private float scale;
	private int hintX;
	private boolean clampTouch;
	private int hintY;
	private boolean animating;
	private int firstTouchX;
	private int hintWidth;
	private int firstTouchY;
	private int hintHeight;
	private int turnCount;
	private boolean gameOver;
	Sprite iconImage;
	private int eventTimer;
	SoundPlayer soundPlayer;
	private int drawX;
	private boolean skipPressed;
	private int dragX;
	private int menuCursor;
	private int drawY;
	private boolean backPressed;
	private boolean demoMode;
	private int dragY;
	private boolean soundLoaded;
	private boolean redraw;
	private boolean menuLocked;
	private int titleCursor;
	private boolean busy;
	private Sprite splashSprite;
	private String inputText;
	private long touchTime;
	private int lastState;
	private int inputMode;
	private int barWidth;
	private boolean confirmSelection;
	private boolean overlayShown;
	private boolean sceneReady;
	private int columns;
	private int playerCount;
	private long lastClick;
	private boolean sceneStarted;
	private int columnCount;
	private int phase;
	private int quarter;
	private int gridWidth;
	private int cellGap;
	private byte speed;
	private int selection;
	private boolean shuffled;
	private int seasonIndex;
	private byte turnPhase;
	private boolean tutorialMode;
	private int tutorialStep;
	private boolean textVisible;
	private boolean updating;
	private boolean uiLocked;
	private boolean upgraded;
	private int titleCursorAlt;
	private int waitTicks;
	private int xpTotal;
	private int year;
	private int yearLimit;
	private int zoom;
	private int[][] playerStats;
	final int[] cropPrices;
	final String[][] menuTexts;
	final String[][][] helpPages;
	Sprite frameImage;
	Sprite[] buttonImages;
	private int[] diceFaces;
	private int[] unitCounts;
	private boolean[] eventFlags;
	private String[] eventNames;
	private String[] itemNames;
	private final String[] titleMenuLabels;
	private int[][] routeTable;
	private int[] lapBonus;
	final int[][] comboPatterns;
	private int[] stamina;
	private int[] staminaMax;
	private long[] funds;
	private long[] accrued;
	private int[] fame;
	private boolean[][] unlockFlags;
	private int[] plotStates;
	private int[] plotLevels;
	private int[] plotAges;
	private final long[][] actionTable;
	final String[] monthNames;
	final String[] cropNames;
	final String[] toolNames;
	final String[] robotNames;
	private String[] eventMessages;
	private String[] rivalNames;
	private String[] actionNames;
	private final String[] titleMenuLabelsAlt;
	private int screenState3;
	final int[][] plotInfo;
	private int[] energy;
	private int[] robotPlot;
	private long[] cash;
	private int[] cellFlags;
	private final String[] helpTitles;
	private int[] playerColors;
	private boolean[] itemOwned;
	private boolean editing;
	private int frameCount;
	private boolean[] touchActive;
	private boolean[] touchDragged;
	private boolean[] touchMoved;
	private boolean[] touchDown;
	private int[] touchX;
	private int[] touchY;
	private int[] touchStartX;
	private int[] touchStartY;
	private int[] rankOrder;
	private boolean[] cellHighlights;
	private int[] rewardTable;
	private String[] hintLinks;
	private DataStore store;

	/**
	 * A null highlights array means every cell is highlighted. Otherwise both arrays need at least
	 * barWidth entries. The previous screen state is saved before idleUpdate runs.
	 */
	private void setSlots(int columns, int columnCount, int gridWidth, int cellGap, int barWidth, boolean[] highlights) {
		this.lastState = screenState3;
		this.columns = columns; this.columnCount = columnCount; this.gridWidth = gridWidth; this.cellGap = cellGap;
		this.barWidth = barWidth;
		for (int i = 0; i < barWidth; i++) this.cellHighlights[i] = highlights == null ? true : highlights[i];
		idleUpdate();
	}

	/**
	 * Draws the text four times in the outline colour, offset one pixel in each direction, then
	 * once in the main colour. The main pass must come last so it lands on top.
	 */
	private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
		showTimedMessage(text, x,   y+1, outlineColor);
		showTimedMessage(text, x+1, y,   outlineColor);
		showTimedMessage(text, x,   y-1, outlineColor);
		showTimedMessage(text, x-1, y,   outlineColor);
		showTimedMessage(text, x,	y,   color);
	}

	private void drawOption(int option, int xBase, int yBase) {
		drawColorLabel("\u25a0", xBase-50, yBase+18, colorFor(option));
		drawHighlightedText(getClassName2(option),xBase-38,yBase+18);

		drawCoins(option, xBase, yBase);
	}

	/**
	 * The black hollow square is drawn over the filled one at the same spot to give it a border.
	 * The text starts 12 px to the right.
	 */
	private void drawLegend(String text, int color, int x, int y) {
		drawColorLabel("\u25a0", x, y, color);
		drawColorLabel("\u25a1", x, y, Color.rgb(0, 0, 0));
		drawHighlightedText(text, x + 12, y);
	}

	private void drawTitle() {
		prepareScreen(1);
		painter.drawImage(titleImage, 0, 0);
		drawMenu(titleMenuLabels, 65, 135, 110, titleCursor);
		drawFooterText("(c)Acme Works", 226, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private void drawPanelTitle(String text, int unused) {
		drawColorRect(0, 24, 240, lineY(0) - 24, backgroundColor);
		drawCenteredTextWithColor(text, 24, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	/** Moves each player's accrued amount into the funds. */
	private void settleIncome(boolean settle) {
		recalcAssets(true);
		if (settle) {
			for (int i = 0; i < 4; i++) {
				funds[i] += accrued[i];
				accrued[i] = 0L;
			}
		}
	}

	/**
	 * Pages 1 to 4 have text. Any other page draws an empty message under the same layout.
	 */
	private void drawHelp(int page) {
		clearArea(0, 0, 240, 240);
		drawOption(0, 60, 35);
		drawOption(1, 180, 35);
		drawOption(2, 60, 100);
		drawOption(3, 180, 100);
		String text = "";
		if (page == 1) {
			drawHeading("\u8fb2\u5712\u3092\u6210\u529f\u3055\u305b\u3088\u3046\uff01", 12);
			text = "\u3042\u306a\u305f\u306f\u30cf\u30f3\u30c8\u3068\u306a\u3063\u3066\u3001\u8fb2\u5712\u3092\u4f5c\u308a\n\u7dcf\u8cc7\u7523\u3092\u5897\u3084\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3042\u306a\u305f\u4ee5\n\u5916\u306e3\u4eba\u306f\u3042\u306a\u305f\u306e\u30e9\u30a4\u30d0\u30eb\u3068\u306a\u308a\u307e\u3059\u3002";
		} else if (page == 2) {
			drawHeading("\u30b2\u30fc\u30e0\u306e\u6d41\u308c", 12);
			text = "\u30b2\u30fc\u30e0\u306f [\u3059\u3054\u308d\u304f] \u2192 [\u8fb2\u5712] \u3068\n\u6d41\u308c\u307e\u3059\u3002\u3059\u3054\u308d\u304f\u3067\u306a\u308b\u3079\u304f\u8cc7\u91d1\u3092\n\u96c6\u3081\u3001\u8fb2\u5712\u4f5c\u308a\u3092\u6709\u5229\u306b\u9032\u3081\u307e\u3057\u3087\u3046\uff01";
		} else if (page == 3) {
			drawHeading("\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9", 12);
			text = "\u3059\u3054\u308d\u304f\u3067\u306f\u4e00\u5468\u3059\u308b\u3054\u3068\u306b\u30b9\u30ed\u30c3\u30c8\u306e\n\u30e2\u30fc\u30c9\u304c\u5909\u308f\u308a\u307e\u3059\u3002\u76ee\u62bc\u3057\u30e2\u30fc\u30c9\u6642\u306f\n\u72d9\u3063\u305f\u4f4d\u7f6e\u306b\u6b62\u3081\u3084\u3059\u3044\u30e2\u30fc\u30c9\u3067\u3059\u3002";
		} else if (page == 4) {
			drawHeading("\u4e00\u5468\u30dc\u30fc\u30ca\u30b9", 12);
			text = "\u3059\u3054\u308d\u304f\u3067\u306f\u30de\u30c3\u30d7\u53f3\u4e0b\u306e\u30b3\u30fc\u30f3\u3092\u901a\u904e\n\u3057\u3066\u306e\u4e00\u5468\u3059\u308b\u3068\u3001\u5468\u56de\u30dc\u30fc\u30ca\u30b9\u304c\u3082\u3089\n\u3048\u307e\u3059\u3002";
		}
		drawMessage(text, 170);
		drawHelpFooter();
	}

	private void showSplash() {
		ImageResource resource = ResourceLoader.open("AndSplash.png");
		resource.load();
		splashSprite = resource.createSprite();
		renderer.beginFrame();
		float width = this.screenWidth;
		float factor = this.scale;
		// Converts physical screen size and margins to logical units by dividing by scale. For
		// example, a width of 480 at scale 2 gives 240, so x = (240 - 200) / 2 = 20 before
		// offsets.
		int height = (int) (screenHeight / factor);
		int offsetX = (int) (marginX / factor);
		int offsetY = (int) (marginY / factor);
		// centres the 200x33 splash image on the logical screen
		renderer.drawImage(splashSprite, ((int) (width / factor) - 200) / 2 - offsetX - targetX, (height - 33) / 2 - offsetY - targetY);
		renderer.endFrame();
		// The sprite is released right after the frame it is drawn in.
		splashSprite.release();
		splashSprite = null;
		waitMillis(250L);
	}

	/**
	 * Walks plots 0 to 39 and places at most one robot, on a plot owned by player whose kind is
	 * not 32. The turn that ends is activePlayer's, not necessarily player's.
	 */
	private void tryPlaceRobot(int player) {
		prepareRobots(player);
		for (int plot = 0; plot < 40; plot++) {
			// Each placement costs 12 energy, so the scan stops as soon as the player can no
			// longer pay it.
			if (energy[player] < 12) {
				break;
			}
			int flags = cellFlags[plot];
			if ((flags & 0xf) == player && (0xff00 & flags) >> 8 != 32) {
				long money = cash[player];
				int[] info = plotInfo[plot];
				// The price is (info[1] + 10,000,000) / 2, and the player must hold more than
				// three times that. For example, info[1] = 20,000,000 gives a price of 15,000,000
				// and needs more than 45,000,000 cash. Bit 0x800000 marks a plot that already has
				// a robot, so it is never bought twice.
				if (money > (info[1] + 10000000L) / 2L * 3L && (flags & 0x800000) == 0) {
					// Sets the robot bit and clears 0x200000 on the same plot.
					cellFlags[plot] = (flags & ~0x200000) | 0x800000;
					cash[player] = money - (info[1] + 10000000L) / 2L;
					energy[player] -= 12;
					markPlot(plot);
					robotPlot[player] = plot;
					showMessage("\u30ed\u30dc\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u307e\u3057\u305f\uff01");
					refreshStatus();
					placeRobot(plot, player);
					updateRank(player);
					endTurn(activePlayer);
					return;
				}
			}
		}
	}

	private void drawSeedText(String text, int x, int y, int color) {
		painter.setColor(color);
		int width = measureMaxLineWidth(text);
		painter.fillRect(x,y, width,  painter.getFontHeight());
	}

	/**
	 * Index 0 is never checked. Returns -1 when none of items 1 to 27 is owned.
	 */
	private int findFirstItem() {
		for (int i = 1; i < 28; i++) {
			if (itemOwned[i]) {
				return i;
			}
		}
		return -1;
	}

	/** Checks the 2x2 block whose top-left cell is index on the 9-column field; 40 means no match. */
	private int findCombo(int index, int[] score, int player) {
		score[0] = 0;
		// Skips the rightmost column (index % 9 == 8) and the last row, so right, below and
		// belowRight always stay inside the field. The largest top-left index that passes is 61,
		// whose belowRight cell is 71.
		if (index % 9 != 8 && index < 63) {
			int[] owners = new int[4];
			int[] kinds = new int[4];
			int right = index + 1;
			int below = index + 9;
			int belowRight = index + 10;
			int topLeftState = plotStates[index];
			int topRightState = plotStates[right];
			int bottomLeftState = plotStates[below];
			int bottomRightState = plotStates[belowRight];
			kinds[0] = (topLeftState & 0xff00) >> 8;
			kinds[1] = (topRightState & 0xff00) >> 8;
			kinds[2] = (bottomLeftState & 0xff00) >> 8;
			kinds[3] = (0xff00 & bottomRightState) >> 8;
			int topLeftLevel = plotLevels[index];
			int topRightLevel = plotLevels[right];
			int bottomLeftLevel = plotLevels[below];
			int bottomRightLevel = plotLevels[belowRight];
			int[] levels = {topLeftLevel, topRightLevel, bottomLeftLevel, bottomRightLevel};
			owners[0] = topLeftState & 0xf;
			owners[1] = topRightState & 0xf;
			owners[2] = bottomLeftState & 0xf;
			owners[3] = bottomRightState & 0xf;
			// Without unlock 8, a block with two or more cells below level 4 never scores. For
			// example, levels 3,3,5,6 return 40.
			if (!unlockFlags[player][8]) {
				int lowCount = 0;
				if (topLeftLevel < 4) {
					lowCount++;
				}
				if (topRightLevel < 4) {
					lowCount++;
				}
				if (bottomLeftLevel < 4) {
					lowCount++;
				}
				if (bottomRightLevel < 4) {
					lowCount++;
				}
				if (lowCount >= 2) {
					return 40;
				}
			}
			// The score is twice the sum of the four levels. For example, levels 4,5,4,6 give 38.
			score[0] = topLeftLevel * 2 + plotLevels[right] * 2 + plotLevels[below] * 2 + plotLevels[belowRight] * 2;
			for (int pattern = 0; pattern < comboPatterns.length; pattern++) {
				if (matchesPattern(kinds, comboPatterns[pattern], levels, owners, player)) {
					return comboPatterns[pattern][3];
				}
			}
			return 40;
		}
		return 40;
	}

	private String formatTerm(int kind, int value) {
		if (kind >= 1) {
			// For kind 1 and above, the value counts down from 1000. For example, value 994 shows
			// 6.
			return 1000 - value + "\u30f6\u6708";
		}
		// The long literal keeps the product from overflowing int. For example, value 300 gives
		// 3,000,000,000, which does not fit in an int.
		return formatMoney(value * 10000000L);
	}

	private void openTextInput(String inputText, int inputMode) {
		renderer.reset();
		renderer.setFontSize(12);
		this.inputText = inputText;
		this.inputMode = inputMode;
		// The dialog is posted to the activity handler instead of being opened on the calling
		// thread. It reads the inputText field when it runs, so a later call can change the text
		// it shows.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				GameView view = GameView.this;
				view.showInputDialog(view.inputText);
			}
		});
	}

	private boolean isSeasonChange() {
		int month = currentMonth();
		return month == 4 || month == 7 || month == 10;
	}

	/**
	 * Repeated down events for a pointer that is already down only refresh its coordinates and
	 * return. Only the first down runs the handlers below.
	 */
	private void onTouchStart(int rawX, int rawY, int pointer) {
		int x = toLogicalX(rawX);
		int y = toLogicalY(rawY);
		boolean clamp = this.clampTouch;
		// Only x is clamped, to 0..239. y is never clamped, but with clamping on it must fall in
		// 0..240 to count as on screen.
		if (clamp) {
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		touchX[pointer] = x;
		touchY[pointer] = y;
		boolean inScreen;
		// The bound 240 is inclusive here, while the last branch below uses an exclusive 240.
		if (x >= 0 && x <= 240 && (!clamp || y >= 0 && y <= 240)) {
			inScreen = true;
		} else {
			inScreen = false;
		}
		if (touchDown[pointer]) {
			return;
		}
		touchDown[pointer] = true;
		touchStartX[pointer] = touchX[pointer];
		touchStartY[pointer] = touchY[pointer];
		touchMoved[pointer] = false;
		tapInScreen = false;
		tapHandled = false;
		// Only pointer 0 records the tap origin, the time and the drag reset used for tap
		// detection.
		if (pointer == 0) {
			firstTouchX = touchX[pointer];
			firstTouchY = touchY[pointer];
			touchTime = System.currentTimeMillis();
			dragX = 0;
			dragY = 0;
			tapInScreen = inScreen;
		}
		// Handlers are tried in order: overlay, then the main handler (pointer 0 only, and only
		// when nothing is locked, busy or animating), then the cancel area, then a generic
		// touch-down. The first one that consumes the touch stops the rest.
		if (handleOverlayTouch(touchX[pointer], touchY[pointer], inScreen)) {
			return;
		}
		if (!menuLocked && !busy && !animating && pointer == 0 && handleMainTouch(touchX[pointer], touchY[pointer], inScreen)) {
			return;
		}
		if (hitsCancelArea(x, y) && inScreen) {
			cancelAction(1);
			tapHandled = true;
		} else if (screenState3 != -4 || this.clampTouch || x >= 0 && 240 > x) {
			touchDragged[pointer] = false;
			touchActive[pointer] = true;
			onTouchDown(touchX[pointer], touchY[pointer], pointer);
		}
	}

	private void updateTutorial() {
		pollInput();
		if (tutorialDone) {
			return;
		}
		// The hint closes by itself 8000 ms after tutorialStart.
		if (tutorialShown && System.currentTimeMillis() - tutorialStart >= 8000L) {
			tutorialShown = false;
			tutorialDone = true;
			redraw = true;
		}
		int state = this.screenState3;
		// Leaving states -10399 and 0 closes an open hint for good.
		if (state != -10399 && state != 0) {
			if (tutorialShown) {
				tutorialShown = false;
				tutorialDone = true;
			}
		} else {
			if (touchActive[0] && tutorialShown) {
				int x = touchX[0];
				int y = touchY[0];
				if (isInside(hintX, hintX + hintWidth, hintY, hintY + hintHeight, x, y)) {
					// Links are indexed one past hintIndex, so hintLinks needs at least hintIndex
					// + 2 entries.
					openHint(hintLinks[hintIndex + 1]);
				}
			}
			if ((this.screenState3 == -10399 || demoMode) && (skipPressed || backPressed || columnCount <= 82)) {
				tutorialShown = false;
				tutorialDone = true;
				redraw = true;
			}
		}
	}

	private void stepScroll() {
		// The draw position is taken before the scroll advances, so it reflects the previous step.
		drawX = baseX + scrollX;
		drawY = baseY + scrollY;
		int step = scrollStep;
		scrollPos += step;
		scrollRemaining -= step;
	}

	/**
	 * Input is reset after the scene changes, so touches from the old scene do not carry over.
	 */
	private void applySceneChange() {
		waitMillis(150L);
		changeScene(nextScene);
		currentScene = nextScene;
		if (!sceneReady && !sceneStarted) {
			sceneStarted = true;
		}
		resetInput();
		frameCount = 0;
		redraw = true;
	}

	/**
	 * Only the first three cells can be switched off; any further cells stay highlighted.
	 */
	private void setSlotsFlags(int columns, int columnCount, int gridWidth, int cellGap, int barWidth, boolean first, boolean second, boolean third) {
		this.lastState = screenState3;
		this.columns = columns; this.columnCount = columnCount; this.gridWidth = gridWidth; this.cellGap = cellGap;
		this.barWidth = barWidth;
		for (int i = 0; i < barWidth; i++) this.cellHighlights[i] = true;
		if (barWidth > 0) this.cellHighlights[0] = first;
		if (1 < barWidth) this.cellHighlights[1] = second;
		if (2 < barWidth) this.cellHighlights[2] = third;
		idleUpdate();
	}

	/**
	 * Centres on the 240-wide logical screen. Text wider than 240 gets a negative start x.
	 */
	private void drawCenteredOutlined(String text, int listY,int color,int outlineColor) {
	int width   = measureTextWidth(text);
	int start_x = (240-width)/2;
	drawOutlinedText(text, start_x, listY,color,outlineColor);
	}

	private void drawOptionAlt(int option, int xBase, int yBase) {
		drawColorLabel("\u25a0", xBase-50, yBase+18, colorForAlt(option));
		drawHighlightedTextAlt(getClassName2Alt(option),xBase-38,yBase+18);

		drawCoinsAlt(option, xBase, yBase);
	}

	private void drawLegendAlt(String text, int color, int x, int y) {
		drawColorLabel("\u25a0", x, y, color);
		drawColorLabel("\u25a1", x, y, Color.rgb(0, 0, 0));
		drawHighlightedTextAlt(text, x + 12, y);
	}

	private void drawTitleAlt() {
		prepareScreenAlt(1);
		painter.drawImage(titleImageAlt, 0, 0);
		drawMenuAlt(titleMenuLabelsAlt, 110, titleCursorAlt);
		drawFooterText("(C)Acme Works", 226, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private void drawStatusLine(String text) {
		clearArea(0, 21, 240, 14);
		drawMessage(text, 22);
	}

	/**
	 * Step 0 draws the confirmation and step 2 draws the result. Any other step draws nothing.
	 */
	private void drawActionDialog(int step) {
		int staminaCost = (int) actionTable[selectedAction][1];
		if (step != 0) {
			if (step == 2) {
				drawPanel(12, 70, 226, 100);
				String text = actionNames[selectedAction] + "\u3092\u884c\u3044\u307e\u3057\u305f\u3002";
				drawCenteredTextWithColor("\u8fb2\u5712\u306e\u77e5\u540d\u5ea6\u304c" + fameGain + "\u4e0a\u304c\u308a\u307e\u3057\u305f\uff01",
						109, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
				// The previous fame is rebuilt by subtracting fameGain, so fame[0] must already
				// include the gain.
				drawCenteredTextWithColor("\u8fb2\u5712\u306e\u77e5\u540d\u5ea6\uff1a" + (fame[0] - fameGain) + " \u2192 " + fame[0], 124,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				drawCenteredTextWithColor(wrapText(text, 180), 80, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				drawCenteredTextWithColor("", 112, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
		} else {
			drawChoicePanel(12, 70, 226, 100, confirmSelection);
			String text = actionNames[selectedAction] + "\u3092\u884c\u3044\u307e\u3059\u304b\uff1f";
			String cost = "\u8cbb\u7528\uff1a" + formatMoney(actionTable[selectedAction][0]);
			String details = cost + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + stamina[0] + ")";
			drawCenteredTextWithColor(wrapText(text, 180), 80, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawCenteredTextWithColor(details, 112, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
	}

	private void drawHelpAlt(int page) {
		clearAreaAlt(0, 0, 240, 240);
		drawOptionAlt(0, 60, 35);
		drawOptionAlt(1, 180, 35);
		drawOptionAlt(2, 60, 100);
		drawOptionAlt(3, 180, 100);
		String text = "";
		if (page == 1) {
			drawHeadingAlt("\u8fb2\u5712\u3092\u6210\u529f\u3055\u305b\u3088\u3046\uff01", 12);
			text = "\u3042\u306a\u305f\u306f\u30cf\u30f3\u30c8\u3068\u306a\u3063\u3066\u3001\u8fb2\u5712\u3092\u4f5c\u308a\n\u7dcf\u8cc7\u7523\u3092\u5897\u3084\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3042\u306a\u305f\u4ee5\n\u5916\u306e3\u4eba\u306f\u3042\u306a\u305f\u306e\u30e9\u30a4\u30d0\u30eb\u3068\u306a\u308a\u307e\u3059\u3002";
		} else if (page == 2) {
			drawHeadingAlt("\u30b2\u30fc\u30e0\u306e\u6d41\u308c", 12);
			text = "\u30b2\u30fc\u30e0\u306f [\u3059\u3054\u308d\u304f] \u2192 [\u8fb2\u5712] \u3068\n\u6d41\u308c\u307e\u3059\u3002\u3059\u3054\u308d\u304f\u3067\u306a\u308b\u3079\u304f\u8cc7\u91d1\u3092\n\u96c6\u3081\u3001\u8fb2\u5712\u4f5c\u308a\u3092\u6709\u5229\u306b\u9032\u3081\u307e\u3057\u3087\u3046\uff01";
		} else if (page == 3) {
			drawHeadingAlt("\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9", 12);
			text = "\u3059\u3054\u308d\u304f\u3067\u306f\u4e00\u5468\u3059\u308b\u3054\u3068\u306b\u30b9\u30ed\u30c3\u30c8\u306e\n\u30e2\u30fc\u30c9\u304c\u5909\u308f\u308a\u307e\u3059\u3002\u76ee\u62bc\u3057\u30e2\u30fc\u30c9\u6642\u306f\n\u72d9\u3063\u305f\u4f4d\u7f6e\u306b\u6b62\u3081\u3084\u3059\u3044\u30e2\u30fc\u30c9\u3067\u3059\u3002";
		} else if (page == 4) {
			drawHeadingAlt("\u4e00\u5468\u30dc\u30fc\u30ca\u30b9", 12);
			text = "\u3059\u3054\u308d\u304f\u3067\u306f\u30de\u30c3\u30d7\u53f3\u4e0b\u306e\u30b3\u30fc\u30f3\u3092\u901a\u904e\n\u3057\u3066\u306e\u4e00\u5468\u3059\u308b\u3068\u3001\u5468\u56de\u30dc\u30fc\u30ca\u30b9\u304c\u3082\u3089\n\u3048\u307e\u3059\u3002";
		}
		drawMessageAlt(text, 170);
		drawHelpFooterAlt();
	}
}
