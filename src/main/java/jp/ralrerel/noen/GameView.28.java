package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private boolean dialogOpen;
	private boolean eventWaitFlag;
	private int cursorRow;
	private Sprite downImage;
	private int cursorColumn;
	private Sprite leftImage;
	private boolean diceMoving;
	private Sprite rightImage;
	private int diceSteps;
	private int upgradedPlot;
	private Sprite label2Image;
	private int boardEvent;
	private int seedIndex;
	private Sprite label3Image;
	private int boardSquareType;
	private Sprite label4Image;
	private int scrollStep;
	private Sprite enterImage;
	private Sprite yBase1Image;
	private int boardSubState;
	private Sprite yBase2Image;
	private int keyOffsetX;
	private long startTime;
	private Sprite yUpImage;
	private int keyOffsetY;
	private Sprite yDownImage;
	private Sprite yLeftImage;
	private Sprite yRightImage;
	private int boardSteps;
	private Sprite yLabel2Image;
	private Sprite yEnterImage;
	private Painter painter;
	private Sprite miniGamesImage;
	private Sprite yMiniImage;
	private boolean boardMoving;
	private Noen activity;
	public int turnNumber;
	private Sprite type21Image;
	private int columnOffset;
	private Sprite type22Image;
	private int titleState;
	private Sprite type23Image;
	private int resumeState;
	private int resultMessage;
	private int windowState;
	private int yearCount;
	private boolean showLevels;
	private boolean dialogAnswered;
	private int keyHeight;
	private boolean selectingLand;
	private int dayCount;
	private int dialogResult;
	private int keyWidth;
	private int keyRows;
	private int keyColumns;
	private boolean selectingTarget;
	private int keyX;
	private boolean effectsEnabled;
	Sprite cursorImage;
	private int eventTimer;
	private boolean eventBusy;
	private float scale;
	private int keyY;
	private long lastTick;
	private boolean firstFrame;
	Sprite frameImage;
	private boolean fastMode;
	Sprite iconImage;
	private int helpPage;
	private boolean inputLocked;
	Sprite diceImage;
	private int inputKey;
	SoundPlayer soundPlayer;
	private boolean compactLayout;
	private int lastKey;
	private boolean loaded;
	private boolean dialogPending;
	Sprite playerSprites;
	private int monthCount;
	private boolean needsRedraw;
	private boolean nightMode;
	private boolean shopWindowStyle;
	private int menuOffset;
	private int pageIndex;
	private int pendingFrames;
	private byte gameMode;
	private int subState;
	private boolean saving;
	private int selectIndex;
	private int shopSeed;
	private boolean keyImagesLoaded;
	private int squareEvent;
	private int buyCount;
	private boolean keysVisible;
	private int squareType;
	private boolean keysPressed;
	private int textX;
	private int textY;
	private int yieldCount;
	private Sprite baseImage;
	private int squareSubState;
	private int zoomLevel;
	private Sprite upImage;
	final int[] eventImageIndex;
	Sprite[] images;
	private int[] playerColumn;
	private int[] playerRow;
	final String[][] messages;
	final long[] prices;
	private String[] hintLines;
	private String[] infoLines;
	private final String[] labels;
	private int[][] plotTable;
	final String[][] cropNames;
	Sprite[] cropImages;
	private int[] scores;
	private int[] boardColumn;
	private int[] boardRow;
	private int[][] seedCounts;
	private int[] stamina;
	private int[] maxStamina;
	private int[] trainingCount;
	private long[] money;
	private int[] plotInfo;
	private int[] plotLevel;
	private int[] harvestCounts;
	private int[] salesCounts;
	private int[] landCounts;
	private int[] ranks;
	private final long[][] priceHistory;
	final String[] monthNames;
	final String[] eventNames;
	private String[] logLines;
	private String[] newsLines;
	final int[][] growthTable;
	private int state;
	final String[][] shopSeedNames;
	final int[][] shopSeedPrices;
	final int[] shopStock;
	final String[][] shopDescriptions;
	private int[][] shopSeedCounts;
	private int[] staminaLeft;
	private int[] actionsLeft;
	private long[] funds;
	/**
	 * Each cell packs its type in bits 0-3, its group in bits 4-7 and its crop in bits 8-15;
	 * 0x0523, for example, is crop 5, group 2, type 3.
	 */
	private int[] cells;
	private int[] cellLevels;
	private boolean[] playerRetired;
	final int[][] eventTable;
	private int[] unlocks;
	private boolean editing;
	private int[] effects;
	int[] extraValues;
	private boolean[] flags;
	private int[] bonus;

	// Draws the 8x5 farm grid, highlighting the cell at "selected".
	private void drawFarmGrid(int selected) {
		int index = 0;
		for (int row = 0; row < 5; row++) {
			for (int column = 0; column < 8; column++) {
				if (!isColumnHidden(column)) {
					int cell = cells[index];
					int type = cell & 0xf;
					int crop = (cell & 0xff00) >> 8;
					int group = (cell & 0xf0) >> 4;
					int x = cellX(column - columnOffset);
					int y = cellY(row);
					int color;
					// Type 5 always gets this fixed brown; other types get their colour from
					// cellColor.
					if (type == 5) {
						color = Color.rgb(153, 102, 51);
					} else {
						color = cellColor(type);
					}
					fillRect(x, y, 35, 35, color);
					if (index == selected) {
						// Crop 32 gets a yellow outline rather than a fill. With thickness 2 the
						// outlines are 31 wide at x + 2 and 33 wide at x + 1, both inside the
						// 35-pixel cell.
						if (crop == 32) {
							drawThickRect(x + 2, y + 2, 31, 31, Color.rgb(255, 255, 0), 2);
						} else {
							fillRect(x, y, 35, 35, Color.rgb(255, 255, 0));
						}
					}
					painter.setColor(Color.rgb(0, 0, 0));
					// Borders are drawn only where the neighbouring cell belongs to another group
					int columnInRow = index % 8;
					// The column and row tests come first so that short-circuiting skips the
					// neighbour read on the grid edge; cells[index - 1] is never read for column
					// 0, nor cells[index + 8] for the bottom row (index 32 to 39).
					if (columnInRow == 0 || group != (cells[index - 1] & 0xf0) >> 4) {
						painter.drawLine(x, y, x, y + 35);
					}
					if (columnInRow == 7 || group != (cells[index + 1] & 0xf0) >> 4) {
						painter.drawLine(x + 35, y, x + 35, y + 35);
					}
					if (index < 8 || group != (cells[index - 8] & 0xf0) >> 4) {
						painter.drawLine(x, y, x + 35, y);
					}
					if (index >= 32 || group != (cells[index + 8] & 0xf0) >> 4) {
						painter.drawLine(x, y + 35, x + 35, y + 35);
					}
				}
				// The index advances even for hidden columns so that it stays equal to row * 8 +
				// column.
				index++;
			}
		}
		// Markers are drawn before crops, so crops paint over them. They are left out while levels
		// are shown.
		if (!showLevels && (selectingLand || selectingTarget)) {
			for (int i = 0; i < 40; i++) {
				if (!isColumnHidden(i % 8)) {
					drawCellMarker(i);
				}
			}
		}
		for (int i = 0; i < 40; i++) {
			if (!isColumnHidden(i % 8)) {
				drawCellCrop(i);
			}
		}
		if (showLevels) {
			index = 0;
			for (int row = 0; row < 5; row++) {
				for (int column = 0; column < 8; column++) {
					if (isColumnHidden(column)) {
						// The index must advance before continue, or every later level would be
						// read from the wrong cell.
						index++;
						continue;
					}
					int level = cellLevels[index];
					if (level != 0) {
						int cell = cells[index];
						// The level can be raised only on a type-0 cell below level 5 when player
						// 0 has enough seeds of that crop, enough funds and at least 13 stamina
						// left.
						if ((cell & 0xf) == 0 && level < 5 && shopSeedCounts[0][(cell & 0xff00) >> 8] >= levelUpSeeds(index)
								&& funds[0] >= levelUpCost(index) && staminaLeft[0] >= 13) {
							// Level can be raised: drawn twice, shifted by one pixel, in blue
							drawColoredText("LV" + cellLevels[index], cellX(column - columnOffset) + 4, cellY(row) + 2, Color.rgb(0, 0, 255));
							drawColoredText("LV" + cellLevels[index], cellX(column - columnOffset) + 5, cellY(row) + 2, Color.rgb(0, 0, 255));
						} else {
							drawColoredText("LV" + cellLevels[index], cellX(column - columnOffset) + 4, cellY(row) + 2, Color.rgb(0, 0, 0));
						}
					}
					index++;
				}
			}
		}
	}

	private void drawActionResult() {
		int x;
		int y = 60;
		int width = 200;
		int height = 120;
		int statusY = 124;
		boolean large;
		String message;
		switch (resultMessage) {
			case 135: {
				int crop = (plotInfo[upgradedPlot] & 0xff00) >> 8;
				message = cropNames[crop][0] + "\u3092LV" + plotLevel[upgradedPlot]
						+ "\u306b\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3057\u305f\uff01 "
						+ cropNames[crop][0] + "\u306e\u7a2e\u304c\u6b8b\u308a" + seedCounts[0][crop]
						+ "\u500b\u306b\u306a\u308a\u307e\u3057\u305f\uff01";
				large = true;
				break;
			}
			case 125:
				message = "\u571f\u5730\u3092\u8cb7\u3044\u307e\u3057\u305f\uff01";
				large = false;
				break;
			case 126:
				message = "\u571f\u5730\u3092\u596a\u3044\u307e\u3057\u305f\uff01";
				large = false;
				break;
			case 127:
				message = "\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3057\u305f\uff01";
				large = false;
				break;
			case 137:
				message = (trainingCount[0] == 0
						? "\u4f53\u529b\u4e0a\u9650\u5024\u304c1\u5897\u3048\u307e\u3057\u305f\uff01"
						: "\u4f53\u3092\u935b\u3048\u307e\u3057\u305f\uff01")
						+ "\n\u4f53\u529b\u30a2\u30c3\u30d7\u307e\u3067\u3001\u5f8c"
						+ (5 - trainingCount[0]) + "\u56de";
				large = false;
				break;
			case 138:
				message = "\u7a2e\u3092\u8cb7\u3044\u307e\u3057\u305f\uff01" + cropNames[seedIndex][0]
						+ "\u306e\u7a2e\u304c\u5168\u90e8\u3067" + seedCounts[0][seedIndex]
						+ "\u500b\u306b\u306a\u308a\u307e\u3057\u305f\uff01";
				large = true;
				break;
			case 139:
				message = "\u7a2e\u3092\u8494\u304d\u307e\u3057\u305f\uff01" + cropNames[seedIndex][0]
						+ "\u306e\u7a2e\u304c\u6b8b\u308a" + seedCounts[0][seedIndex]
						+ "\u500b\u306b\u306a\u308a\u307e\u3057\u305f\uff01";
				large = true;
				break;
			default:
				message = "";
				large = false;
				break;
		}
		// Both layouts put the status 56 pixels above the window's bottom edge (60 + 120 - 124 and
		// 70 + 100 - 114). Text wraps 20 pixels narrower than the window.
		if (large) {
			x = 20;
		} else {
			x = 30;
			y = 70;
			width = 180;
			height = 100;
			statusY = 114;
		}
		String status = "\u6b8b\u8cc7\u91d1\uff1a" + formatAmount(money[0])
				+ "\n\u6b8b\u4f53\u529b\uff1a" + stamina[0] + "/" + maxStamina[0];
		drawResultWindow(x, y, width, height);
		String text = wrapText(message, width - 20);
		y += 10;
		drawCenteredOutlined(text, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawCenteredOutlined(status, statusY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private void showBoardMoveStatus(String s) {
		drawBar(0, 20, 240, 20);
		drawCaption(s, 24);
	}

	private void drawRectColor(int x, int y, int width, int height, int color) {
		painter.setColor(color);
		painter.drawRect(x, y, width, height);
	}

	// Draws the text right-aligned at x.
	private void drawColoredTextRight(String s, int x, int y, int color) {
		drawColoredText(s, x - painter.stringWidth(s), y, color);
	}

	private void moveFarmPlayer() {
		setSoftKeyLabel(1, "");
		setSoftKeyLabel(2, "\uff7d\uff77\uff6f\uff8c\uff9f");
		updateSoftKeys();
		setMenuCursor(0);
		// The lock covers both status captions and the whole move, so they are unlocked together
		// once movement ends.
		painter.lock();
		showMoveStatus("\u79fb\u52d5\u4e2d\u2026");
		movePlayer(0, diceSteps);
		showMoveStatus("\u79fb\u52d5\u5b8c\u4e86");
		painter.unlock();
		// diceMoving is cleared only after the piece has finished moving.
		diceMoving = false;
		int square = squareAt(playerColumn[0], playerRow[0]);
		switch (square) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				squareEvent = square;
				state = 115;
				break;
			case 5:
				onSpecialSquare();
				// falls through
			case 6:
				squareType = square;
				squareSubState = 0;
				state = 114;
				break;
			case 7:
				squareEvent = pickEvent(7);
				state = 115;
				break;
			case 8:
				squareEvent = 14;
				state = 115;
				break;
			case 9:
				squareEvent = 6;
				state = 115;
				break;
			case 10:
				squareEvent = 15;
				state = 115;
				break;
			case 11:
				squareEvent = 16;
				state = 115;
				break;
			default:
				// Squares without an event get -1 and state 116, and startSquareEvent still runs.
				squareEvent = -1;
				state = 116;
				break;
		}
		setMenuCursor(0);
		setFrameWait(0);
		startSquareEvent();
	}

	private int mapDirection(int direction) {
		switch (direction) {
			case 0:
				return 3;
			case 1:
				return 4;
			case 2:
				return 5;
			case 3:
				return 2;
			default:
				return 0;
		}
	}

	private int lookupEvent(int first, int second) {
		for (int[] entry : eventTable) {
			if (entry[0] == first && entry[1] == second) {
				// The first matching entry wins. A missing pair also returns 0, so callers cannot
				// tell it apart from an entry whose value is 0.
				return entry[3];
			}
		}
		return 0;
	}

	// Month from 1 to 12.
	private int monthOfYear() {
		// For example, a count of 24 gives 12 and a count of 25 gives 1.
		int month = monthCount % 12;
		return month != 0 ? month : 12;
	}

	// Width of the widest line of a multi-line text.
	private int maxLineWidth(String s) {
		int start = 0;
		int maxWidth = 0;
		while (true) {
			int end = s.indexOf('\n', start);
			if (end == -1) {
				break;
			}
			int width = painter.stringWidth(s.substring(start, end));
			if (width >= maxWidth) {
				maxWidth = width;
			}
			start = end + 1;
		}
		// The segment after the last newline is measured here. For "ab\ncde" the result is the
		// larger of the widths of "ab" and "cde", and a trailing newline adds an empty segment of
		// width 0.
		int width = painter.stringWidth(s.substring(start));
		return width >= maxWidth ? width : maxWidth;
	}

	private boolean isPlainSquare(int index) {
		int kind = squareKind(index);
		// Every kind other than 1 and 2 counts as plain.
		return kind != 1 && kind != 2;
	}

	private void loadKeyImages() {
		ImageRequest request = ResourceLoader.open("AndBase.png");
		request.load();
		baseImage = request.getImage();
		request = ResourceLoader.open("AndUp.png");
		request.load();
		upImage = request.getImage();
		request = ResourceLoader.open("AndDown.png");
		request.load();
		downImage = request.getImage();
		request = ResourceLoader.open("AndLeft.png");
		request.load();
		leftImage = request.getImage();
		request = ResourceLoader.open("AndRight.png");
		request.load();
		rightImage = request.getImage();
		request = ResourceLoader.open("AndType21.png");
		request.load();
		type21Image = request.getImage();
		request = ResourceLoader.open("AndType22.png");
		request.load();
		type22Image = request.getImage();
		request = ResourceLoader.open("AndType23.png");
		request.load();
		type23Image = request.getImage();
		request = ResourceLoader.open("AndLabel2.png");
		request.load();
		label2Image = request.getImage();
		request = ResourceLoader.open("AndLabel3.png");
		request.load();
		label3Image = request.getImage();
		request = ResourceLoader.open("AndLabel4.png");
		request.load();
		label4Image = request.getImage();
		request = ResourceLoader.open("AndEnter.png");
		request.load();
		enterImage = request.getImage();
		request = ResourceLoader.open("AndYBase1.png");
		request.load();
		yBase1Image = request.getImage();
		request = ResourceLoader.open("AndYBase2.png");
		request.load();
		yBase2Image = request.getImage();
		request = ResourceLoader.open("AndYUp.png");
		request.load();
		yUpImage = request.getImage();
		request = ResourceLoader.open("AndYDown.png");
		request.load();
		yDownImage = request.getImage();
		request = ResourceLoader.open("AndYLeft.png");
		request.load();
		yLeftImage = request.getImage();
		request = ResourceLoader.open("AndYRight.png");
		request.load();
		yRightImage = request.getImage();
		request = ResourceLoader.open("AndYEnter.png");
		request.load();
		yEnterImage = request.getImage();
		request = ResourceLoader.open("AndYLabel2.png");
		request.load();
		yLabel2Image = request.getImage();
		request = ResourceLoader.open("AndMGames.png");
		request.load();
		miniGamesImage = request.getImage();
		request = ResourceLoader.open("AndYMini.png");
		request.load();
		yMiniImage = request.getImage();
		// These flags are set only after every image has been fetched, so keyImagesLoaded being
		// true means all the key image fields are assigned.
		keyImagesLoaded = true;
		keysVisible = true;
		keysPressed = false;
	}

	private void setupKeyLayout() {
		// Both layouts are 175 pixels tall: 7 rows of 25 in the compact layout and 5 rows of 35 in
		// the other. The compact layout is 8 x 28 = 224 wide at the origin, the other 6 x 35 = 210
		// wide at the key offset.
		if (compactLayout) {
			keyWidth = 28;
			keyHeight = 25;
			keyColumns = 8;
			keyRows = 7;
			keyX = 0;
			keyY = 0;
		} else {
			keyWidth = 35;
			keyHeight = 35;
			keyColumns = 6;
			keyRows = 5;
			keyX = keyOffsetX;
			keyY = keyOffsetY;
		}
	}

	private void enterDialogState() {
		activity.setInputEnabled(false);
		dialogResult = 0;
		// The current state must be saved before it is overwritten, because resumeState is the
		// only record of where to return once the dialog closes.
		resumeState = state;
		dialogAnswered = false;
		state = -10340;
		dialogPending = true;
	}

	private void repaintNow() {
		redraw(true);
	}

	private void drawMenu(String[] items, int x, int y, int selected) {
		drawMenuWithFlags(items, x, y, selected, null);
	}

	private void clearHeader() {
		drawPanel(0, 0, 240, 18);
	}

	private void drawPlayerPiece(int column, int row, int player) {
		// Retired players are never drawn.
		if (playerRetired[player]) {
			return;
		}
		int shownColumn = column - columnOffset;
		// Each player's frame in the sprite sheet is 16 wide and 24 tall, starting at x = player *
		// 16 on source row y = 72.
		painter.drawRegion(playerSprites, pieceX(shownColumn) + 10, pieceY(row) + 9, player * 16, 72, 16, 24);
	}

	private void redrawField() {
		// This clears the field area from y 34 to 220. The field is then drawn with no cell
		// selected (-1) and flushed at once.
		clearRect(0, 34, 240, 187);
		drawField(-1);
		painter.flush();
	}

	private void drawSeedShop() {
		drawWindow(20, 30, 200, 180, shopWindowStyle);
		// The line of full-width spaces fixes the width of the block that drawCenteredOutlined
		// centres.
		String info = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\n";
		String message;
		int staminaCost;
		// Outside state 133 the message is empty and the cost shows as 0.
		if (state != 133) {
			message = "";
			staminaCost = 0;
		} else {
			message = shopSeedNames[shopSeed][0] + "\u306e\u7a2e\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f " + shopSeedNames[shopSeed][0]
					+ "\u306e\u7a2e\u306f" + shopSeedCounts[0][shopSeed] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002"
					+ "\u4e0a\u4e0b\u30ad\u30fc\u3067\u3001\u8cb7\u3046\u500b\u6570\u3092\u5909\u66f4\u3067\u304d\u307e\u3059\u3002";
			info = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\n\u8cc7\u91d1\uff1a"
					+ formatYen(funds[0]) + "\n"
					+ "\u8cbb\u7528\uff1a" + formatYen((long) shopSeedPrices[shopSeed][0] * buyCount);
			// Buying costs one stamina per seed.
			staminaCost = buyCount;
			drawCenteredOutlined("\u8cb7\u3046\u500b\u6570\uff1a" + buyCount + "\u500b", 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
		String status = info + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + staminaLeft[0] + ")";
		drawCenteredOutlined(wrapText(message, 160), 40, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawCenteredOutlined(status, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	// Seasonal visitor in March, July and December.
	private void showSeasonVisitor() {
		String message;
		int visitor;
		switch (eventMonth()) {
			case 3:
				visitor = 16;
				message = "\u304a\u3072\u306a\u69d8\u304c\u3084\u3063\u3066\u6765\u307e\u3057\u305f\uff01";
				break;
			case 7:
				visitor = 15;
				message = "\u5f66\u661f\u3068\u7e54\u59eb\u304c\u3084\u3063\u3066\u6765\u307e\u3057\u305f\uff01";
				break;
			case 12:
				visitor = 14;
				message = "\u30b5\u30f3\u30bf\u304c\u3084\u3063\u3066\u6765\u307e\u3057\u305f\uff01";
				break;
			// In any other month the message is empty, but the frame and eventImageIndex[0] are
			// still drawn.
			default:
				message = "";
				visitor = 0;
				break;
		}
		showMessage(message, eventWaitFlag);
		drawPictureFrame(180, 180, 40, 40);
		painter.drawImage(images[eventImageIndex[visitor]], 184, 184);
	}

	// Draws "thickness" nested outlines, each one pixel further out.
	private void drawThickRect(int x, int y, int width, int height, int color, int thickness) {
		painter.setColor(color);
		// A thickness of 0 or less draws nothing. Each pass grows the rectangle by one pixel on
		// every side.
		while (thickness-- > 0) {
			painter.drawRect(x, y, width, height);
			x--;
			y--;
			width += 2;
			height += 2;
		}
	}

	// Draws the text right-aligned at x.
	private void drawTextRight(String s, int x, int y) {
		drawText(s, x - painter.stringWidth(s), y);
	}

	private void moveBoardPlayer() {
		setSoftKeyLabel(1, "");
		setSoftKeyLabel(2, "\uff7d\uff77\uff6f\uff8c\uff9f");
		updateSoftKeys();
		setMenuCursor(0);
		painter.lock();
		showBoardMoveStatus("\u79fb\u52d5\u4e2d\u2026");
		moveBoardPiece(0, boardSteps);
		showBoardMoveStatus("\u79fb\u52d5\u5b8c\u4e86");
		painter.unlock();
		boardMoving = false;
		// This board uses one state lower than the farm: 114 for events, 113 for special squares
		// and 115 for none. Square 5 does not fall through here.
		int square = boardSquareAt(boardColumn[0], boardRow[0]);
		switch (square) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				boardEvent = square;
				state = 114;
				break;
			case 5:
				onBoardSpecialSquare();
				boardSquareType = square;
				boardSubState = 0;
				state = 113;
				break;
			case 6:
				boardEvent = pickBoardEvent(6);
				state = 114;
				break;
			case 7:
				boardEvent = 6;
				state = 114;
				break;
			case 8:
				// Event 7 is chosen only when random(4) returns 0; otherwise the event is 13.
				boardEvent = random(4) == 0 ? 7 : 13;
				state = 114;
				break;
			case 9:
				boardEvent = random(4) == 0 ? 8 : 14;
				state = 114;
				break;
			case 12:
				boardEvent = 17;
				state = 114;
				break;
			case 13:
				boardEvent = 18;
				state = 114;
				break;
			case 14:
				boardEvent = 19;
				state = 114;
				break;
			case 15:
				boardEvent = 20;
				state = 114;
				break;
			case 16:
				boardEvent = 21;
				state = 114;
				break;
			// Squares 10 and 11 come here as well and get no event.
			default:
				boardEvent = -1;
				state = 115;
				break;
		}
		setMenuCursor(0);
		setFrameWait(0);
		startBoardEvent();
	}
}
