package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Holds the whole game state in fields; the screen field picks which page drawScreen renders, and
 * the view is driven as a SurfaceHolder callback and a Runnable.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private int stepCount;
	private boolean soundEnabled;
	private boolean showOwners;
	private boolean showMarks;
	private int eventCount;
	private boolean eventPending;
	private int dialogIndex;
	private int dialogCursor;
	private boolean dialogOpen;
	private int animFrame;
	private byte soundMode;
	private int scrollOffset;
	private int pageCount;
	private long lastTickTime;
	private boolean paused;
	private GameImage cursorImage;
	private boolean cursorVisible;
	private boolean touchActive;
	private int touchX;
	private int touchY;
	private boolean showOwnersAlt;
	private int backgroundColor;
	private boolean showMarksAlt;
	private boolean tycoonMode;
	private int waitTime;
	private int keyCode;
	private boolean keyPressed;
	private int repeatCount;
	private int playerCount;
	private int rowPosition;
	GameImage tileSheet;
	private boolean backHidden;
	private int columnPosition;
	private GameGraphics graphics;
	private int rowMove;
	private int columnMove;
	private boolean autoPlay;
	private int textSpeed;
	private int scrollCol;
	private int weather;
	private int scrollRow;
	private boolean raisedMarkers;
	private int messageLine;
	private boolean messageShown;
	private int screenWidth;
	private int diceValue;
	private int moveSteps;
	private int gameLength;
	private int screenHeight;
	GameImage backgroundImage;
	private boolean gameStarted;
	GameImage frameImage;
	private boolean redrawNeeded;
	GameImage seasonMarkImage;
	GameImage offSeasonFlagImage;
	GameImage offSeasonMarkImage;
	private int viewCol;
	GameImage seasonFlagImage;
	private boolean gameOver;
	private int viewRow;
	GameImage ownerMarkImage1;
	private int yearCount;
	private boolean running;
	GameImage ownerMarkImage2;
	private int selectedCrop;
	private int bankruptPlayer;
	GameImage ownerMarkImage3;
	private int turnCount;
	private String[] endingTexts;
	private int currentPlayer;
	private int previousScreen;
	private boolean saveRequested;
	private int harvestCount;
	private int subPage;
	private int messageTimer;
	private int startPositionCursor;
	private boolean vibrationEnabled;
	private long startTime;
	private boolean loaded;
	private int bgmIndex;
	private boolean bgmPlaying;
	private int listIndex;
	private boolean endingEnabled;
	private int menuCursor;
	private int detailIndex;
	private boolean allCpusBankrupt;
	private int seIndex;
	private boolean menuVisible;
	private int frameCount;
	private boolean markersHidden;
	private int[] homeCols;
	private int[] homeRows;
	private long[] playerAssets;
	private int[] playerPositions;
	private int[] cards;
	private boolean[] clearedModes;
	private String[] mainMenuItems;
	private String[] helpTexts;
	private String[] normalEndingTexts;
	private String[] specialEndingTexts;
	final int[][] comboTable;
	final int[] baseValues;
	final int[][][] layoutTable;
	GameImage[] cropImages;
	GameImage[] iconImages;
	GameImage[] playerImages;
	private int[] ownerMarkTypes;
	private int[] playerOrder;
	private int[][] harvestHistory;
	private int[] playerLands;
	private int[] playerRanks;
	private long[] playerScores;
	private boolean[][] playerFlags;
	private int[] plots;
	private int[] plotLevels;
	private int[] plotTimers;
	private int[] plotYields;
	private int[] plotPrices;
	private boolean[] plotSelected;
	final String[] seasonNames;
	final String[] monthNames;
	final String[] weatherNames;
	private String[] statusTexts;
	private String[] newsTexts;
	private String[] logTexts;
	private int screen;
	final String[][] cropInfo;
	final int[][] cropPrices;
	private int[][] seedStocks;
	private int[] seedPoints;
	private int[] playerSlots;
	private long[] cash;
	private String[] startPositionItems;
	private String[] cpuNames;

	// 画面ごとにソフトキーを設定して描画する
	private void drawScreen() {
		int screen = this.screen;
		String back = "\u623b\u308b";
		switch (screen) {
			case 1:
			case 102:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawPlayerInfo();
				return;
			case 156:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawTitleScreen();
				return;
			case 101:
				setSoftKey(1, "\u6210\u91d1\n\uff93\uff70\uff84\uff9e");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawFundsScreen();
				return;
			case 103:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				// Screens 103-106 map in order to dice screens 1-4.
				drawDiceScreen(1);
				return;
			case 104:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawDiceScreen(2);
				return;
			case 105:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawDiceScreen(3);
				return;
			case 106:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawDiceScreen(4);
				return;
			case 107:
				setSoftKey(1, "");
				// The back key appears only after the first sub-page.
				setSoftKey(2, subPage <= 0 ? "" : back);
				drawSoftKeys();
				drawSubPage(subPage);
				return;
			case 108:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawMapScreen();
				return;
			case 109:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawLandScreen();
				return;
			case 110:
				setSoftKey(1, "\u5168\u4f53");
				setSoftKey(2, "\uff92\uff86\uff6d\uff70");
				drawSoftKeys();
				drawOverview();
				return;
			case 111:
				setSoftKey(1, "");
				setSoftKey(2, backHidden ? "" : back);
				drawSoftKeys();
				drawOrderScreen(true);
				return;
			case 112:
				setSoftKey(1, "\u901a\u5e38");
				setSoftKey(2, "");
				drawSoftKeys();
				drawNormalView();
				return;
			case 113:
				// 初期位置にいるときは戻るを出さない
				if (viewCol == homeCols[0] && viewRow == homeRows[0]) {
					setSoftKey(1, "\u5168\u4f53");
					setSoftKey(2, "");
				} else {
					setSoftKey(1, "\u5168\u4f53");
					setSoftKey(2, "\u623b\u308b");
				}
				drawSoftKeys();
				drawWholeMap();
				return;
			case 114:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawPlotDetail(detailIndex);
				return;
			case 115:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawListScreen(0, listIndex);
				return;
			case 116:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawDetailList(0, listIndex);
				return;
			case 117:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawSeedScreen();
				return;
			case 118:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				if (tycoonMode) {
					drawTextBox(40, 56, 160, 24);
					drawCenteredText("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\u30d7\u30ec\u30a4\u4e2d", 62,
							Color.rgb(255, 255, 255));
				}
				drawMenuList(mainMenuItems, 55, 96, 130, menuCursor, null, false);
				return;
			case 119:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawSoundSettings();
				return;
			case 120:
				setSoftKey(1, "\u5207\u66ff");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawDisplaySettings();
				return;
			case 121:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawSettings(false);
				return;
			case 122:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawFieldScreen();
				return;
			case 123:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawPlayerScreen();
				return;
			case 124:
				setSoftKey(1, "\uff8b\uff9e\uff6d\uff70");
				setSoftKey(2, "\uff92\uff86\uff6d\uff70");
				drawSoftKeys();
				drawFieldScreen();
				return;
			case 125:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				if (tycoonMode) {
					drawTextBox(140, 24, 84, 36);
					drawTextAt("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\n\u30d7\u30ec\u30a4\u4e2d", 148, 30,
							Color.rgb(255, 255, 255));
				}
				drawCropScreen();
				return;
			case 126:
			case 127:
			case 128:
			case 134:
			case 139:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawInfoScreen();
				return;
			case 129:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawCalendarScreen();
				return;
			case 130:
			case 143:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawNoticeScreen();
				return;
			case 131:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawOptionScreen();
				return;
			case 132:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawSalesScreen();
				return;
			case 133:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawMarketScreen();
				return;
			case 137:
			case 138:
				setSoftKey(1, "\u6700\u5927");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawMaxScreen();
				return;
			case 140:
			case 154:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawEventScreen();
				return;
			case 141:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawSeedShop();
				return;
			case 142:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawTradeScreen(0);
				return;
			case 144:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawHelpScreen();
				return;
			case 145:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawConfirm(true);
				return;
			case 146:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawConfirm(false);
				return;
			case 147:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawStatsScreen();
				return;
			case 148:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawSaveScreen(0);
				return;
			case 149:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawSaveScreen(1);
				return;
			case 150:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawHistoryScreen();
				return;
			case 151:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawRankingScreen();
				return;
			case 152:
				setSoftKey(1, "");
				setSoftKey(2, "\u623b\u308b");
				drawSoftKeys();
				drawRecordScreen();
				return;
			case 153:
				setSoftKey(1, "");
				setSoftKey(2, "");
				drawSoftKeys();
				drawEndingScreen();
				return;
			// Unknown screens draw nothing, not even soft keys.
			default:
				return;
		}
	}

	// 16x24のタイルを描画する
	private void drawTile(int x, int y, int col, int row) {
		// Tiles sit on a 16x24 grid in the sheet. For example, column 3, row 2 is read from (48,
		// 48).
		graphics.drawRegion(tileSheet, x, y, col * 16, row * 24, 16, 24);
	}

	private void drawNoticeScreen() {
		int screen = this.screen;
		String text;
		int height;
		if (screen == 130) {
			text = "\u3053\u306e\u7a2e\u306f\u8cb7\u3046\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002";
			height = 180;
		} else if (screen == 143) {
			text = playerName(bankruptPlayer)
					+ "\u306f\u3001\u5168\u3066\u306e\u571f\u5730\u3092\u5931\u3063\u305f\u305f\u3081\u3001\u3053\u3053\u3067\u7834\u7523\u3068\u306a\u308a\u307e\u3059\uff01 \u4eca\u5f8c\u3001\u3059\u3054\u308d\u304f\u306b\u3082\u53c2\u52a0\u3057\u307e\u305b\u3093\u3002";
			if (allCpusBankrupt) {
				text = text + "\u3042\u306a\u305f\u4ee5\u5916\u306eCPU\u306f\u7834\u7523\u3057\u305f\u305f\u3081\u3001\u3059\u3054\u308d\u304f\u306f\u3053\u3053\u307e\u3067\u3067\u7d42\u4e86\u3067\u3059\u3002";
				// The taller box of 220 is used only when the extra sentence is appended; the
				// other notices use 180.
				height = 220;
			} else {
				height = 180;
			}
		} else {
			text = "";
			height = 180;
		}
		drawNotice(text, height);
	}

	// 区画の持ち主マークと状態マークを描画する
	private void drawPlotMarkers(int plot) {
		// Plots are laid out 9 per row. For example, plot 20 is row 2, column 2, before the scroll
		// offset is subtracted.
		int row = plot / 9 - scrollRow;
		int col = plot % 9 - scrollCol;
		if (markersHidden) {
			return;
		}
		boolean owners = showOwners;
		if (!(owners || showOwnersAlt || showMarks || showMarksAlt)) {
			return;
		}
		int dx = raisedMarkers ? -3 : 0;
		int dy = raisedMarkers ? -5 : 0;
		if (owners || showOwnersAlt) {
			// The marker owner is read from bits 4-7, not bits 0-3 as in rightNeighborCombo. Owner
			// types other than 1-3 draw nothing.
			int owner = (plots[plot] & 0xf0) >> 4;
			int type = ownerMarkTypes[owner];
			if (type == 1) {
				graphics.drawImage(ownerMarkImage1, columnToX(col) + dx, rowToY(row) + dy);
			} else if (type == 2) {
				graphics.drawImage(ownerMarkImage2, columnToX(col) + dx, rowToY(row) + dy);
			} else if (type == 3) {
				graphics.drawImage(ownerMarkImage3, columnToX(col) + dx, rowToY(row) + dy);
			}
		}
		if (showMarks || showMarksAlt) {
			// The flag image switches in months 6-11 and the mark image in months 4-9.
			GameImage flagImage = 6 <= currentMonth() && currentMonth() < 12 ? seasonFlagImage : offSeasonFlagImage;
			GameImage markImage = 4 <= currentMonth() && currentMonth() < 10 ? seasonMarkImage : offSeasonMarkImage;
			int cell = plots[plot];
			// Bit 0x400000 takes precedence, so a plot with both bits set shows only the flag.
			if ((cell & 0x400000) != 0) {
				graphics.drawImage(flagImage, columnToX(col) + dx, rowToY(row) + dy);
				return;
			}
			if ((cell & 0x800000) == 0) {
				return;
			}
			graphics.drawImage(markImage, columnToX(col) + dx, rowToY(row) + dy);
		}
	}

	private void drawStartPositionScreen() {
		fillRect(0, 0, 240, 240, backgroundColor);
		drawCenteredShadowText("\u8fb2\u5712\u958b\u59cb\u4f4d\u7f6e\u3092\u9078\u629e", 12, Color.rgb(204, 255, 204), Color.rgb(0, 0, 0));
		drawMenu(startPositionItems, 90, 60, 60, startPositionCursor, null);
		drawCenteredShadowText("\u30b2\u30fc\u30e0\u958b\u59cb\u6bb5\u968e\u3067\u3069\u306e\u4f4d\u7f6e\u306e\u571f\u5730\u3092\n\u6301\u3064\u3092\u9078\u3093\u3067\u304f\u3060\u3055\u3044\u3002\u521d\u3081\u3066\u306e\u5834\u5408\u3000\n\u5de6\u4e0a\u3092\u9078\u629e\u3059\u308b\u3053\u3068\u3092\u304a\u52e7\u3081\u3057\u307e\u3059\u3002",
				170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawFooter();
	}

	// 角を欠いた矩形を塗る
	private void fillRoundRect(int x, int y, int width, int height, int color) {
		fillRect(x + 2, y, width - 2, 1, color);
		int bodyY = y + 1;
		int bodyHeight = height - 2;
		fillRect(x + 1, bodyY, width, bodyHeight, color);
		fillRect(x + 2, bodyY + bodyHeight, width - 2, 1, color);
	}

	// 在庫のない種を一つ購入する（reverseなら後ろから探す）
	private void buySeed(int player, int amount, boolean reverse) {
		if (seedPoints[player] < amount) {
			return;
		}
		for (int n = 0; n < 16; n++) {
			int crop = reverse ? 15 - n : n;
			int[] stocks = seedStocks[player];
			int stock = stocks[crop];
			if (amount + stock <= 999) {
				long[] cash = this.cash;
				long current = cash[player];
				int[] price = cropPrices[crop];
				long count = amount;
				// The player's cash must be strictly more than twice the cost, where the cost is
				// price[0] * amount. For example, price 50 and amount 2 cost 100, so the player
				// needs more than 200.
				if (current > (long) price[0] * count * 2L && stock == 0) {
					// The stock is always 0 here, so it becomes 6 whatever the amount.
					stocks[crop] = stock + 6;
					cash[player] = current - price[0] * count;
					seedPoints[player] -= amount;
					updatePlayer(player);
					showMessage(cropInfo[crop][0] + "\u306e\u7a2e\u3092\u8cfc\u5165\u3057\u307e\u3057\u305f\uff01");
					repaintNow();
					drawPlayerPanel(playerSlots[player], player);
					refreshPlayerStatus(player);
					// The display is updated first, so the purchase message stays visible during
					// the 300 wait.
					waitFor(300);
					return;
				}
			}
		}
	}

	// 区切り文字で分割する（末尾に区切り文字を足して空の項目も含める）
	private String[] split(char delimiter, String s) {
		for (int n = 0; n < 22; n++) {
			s = s + delimiter;
		}
		int count = 0;
		for (int pos = s.indexOf(delimiter); pos >= 0; pos = s.indexOf(delimiter, pos + 1)) {
			count++;
		}
		String[] parts = new String[count];
		int index = 0;
		int start = 0;
		int pos = s.indexOf(delimiter);
		while (pos >= 0) {
			parts[index] = s.substring(start, pos);
			start = pos + 1;
			pos = s.indexOf(delimiter, start);
			index++;
		}
		return parts;
	}

	/**
	 * Inputs 13-20, and anything above 30 or below 0, return -1.
	 */
	private int convertIndex(int index) {
		switch (index) {
			case 0:
				return 2;
			case 1:
				return 3;
			case 2:
				return 4;
			case 3:
				return 5;
			case 4:
				return 1;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 20;
			case 8:
				return 21;
			case 9:
				return 22;
			case 10:
				return 23;
			case 11:
				return 24;
			case 12:
				return 25;
			case 21:
				return 8;
			case 22:
				return 9;
			case 23:
				return 10;
			case 24:
				return 11;
			case 25:
				return 12;
			case 26:
				return 13;
			case 27:
				return 14;
			case 28:
				return 15;
			case 29:
				return 16;
			case 30:
				return 17;
			default:
				return -1;
		}
	}

	// 右隣の区画との組み合わせを調べる（該当なしは40）
	private int rightNeighborCombo(int plot, int[] product) {
		// This is cleared first so every early return leaves 0 in it.
		product[0] = 0;
		if (plot % 9 == 8) {
			return 40;
		}
		int[] plots = this.plots;
		int cell = plots[plot];
		int crop = (cell & 0xff00) >> 8;
		int right = plot + 1;
		int rightCell = plots[right];
		int rightCrop = (rightCell & 0xff00) >> 8;
		int owner = cell & 0xf;
		// The crop is in bits 8-15 and the owner in bits 0-3. Both plots need a crop other than 40
		// and the same owner, and owner 5 never forms a combination.
		if (crop != 40 && rightCrop != 40 && owner != 5 && owner == (rightCell & 0xf)) {
			int[] levels = this.plotLevels;
			// The minimum level drops from 4 to 3 when the owner's flag 8 is set.
			int minLevel = playerFlags[owner][8] ? 3 : 4;
			if (levels[plot] < minLevel || levels[right] < minLevel) {
				return 40;
			}
			// This is filled before the table lookup, so it can be nonzero even when no
			// combination matches and 40 is returned. For example, levels 4 and 5 give 20.
			product[0] = levels[plot] * levels[right];
			for (int[] combo : comboTable) {
				// The match ignores order, so a crop pair is found whichever plot holds which
				// crop.
				if (crop == combo[0] && rightCrop == combo[1] || rightCrop == combo[0] && crop == combo[1]) {
					return combo[2];
				}
			}
			return 40;
		}
		return 40;
	}

	// 先頭の数字部分を整数にする
	private int parseLeadingInt(String s) {
		if (s.length() == 0) {
			return 0;
		}
		int end;
		for (end = 0; end < s.length()
				&& ('0' <= s.charAt(end) && s.charAt(end) <= '9' || s.charAt(end) == '-' || s.charAt(end) == '+'); end++) {
		}
		if (end > 0) {
			return Integer.parseInt(s.substring(0, end));
		}
		return 0;
	}

	private void checkGameEnd() {
		int length = gameLength;
		// Reaching 180 turns in length 0, or 120 turns in length 1, with the ending enabled goes
		// to finishGame. Every other case shows screen 153 directly.
		if (length == 0 && turnCount >= 180 && endingEnabled || length == 1 && turnCount >= 120 && endingEnabled) {
			finishGame();
		} else {
			endingTexts = normalEndingTexts;
			boolean[] cleared = clearedModes;
			// The special ending needs modes 1, 2 and 3 cleared; mode 0 is not checked.
			if (cleared[1] && cleared[2] && cleared[3]) {
				endingTexts = specialEndingTexts;
			}
			screen = 153;
			menuCursor = 0;
			resetKeys();
			setPhase(4);
		}
	}

	// グループの札をすべて持っているか
	private boolean ownsGroup(int player, int group) {
		for (int n = 0; n < 56; n++) {
			int card = cards[n];
			if ((card & 0xf0) >> 4 == group && (card & 0xf) != player) {
				return false;
			}
		}
		return true;
	}

	// 2:左 3:右 4:上 5:下
	private void moveCursor(int direction) {
		// Only rowMove or columnMove is changed here, and nothing else moves. Limits are checked
		// against the current position: columns 0-8 and rows 0-10. Other direction values are
		// ignored.
		if (direction == 2) {
			if (columnPosition <= 0) {
				return;
			}
			columnMove = columnMove - 1;
		} else if (direction == 3) {
			if (columnPosition >= 8) {
				return;
			}
			columnMove = columnMove + 1;
		} else if (direction == 4) {
			if (rowPosition <= 0) {
				return;
			}
			rowMove = rowMove - 1;
		} else if (direction == 5) {
			if (rowPosition >= 10) {
				return;
			}
			rowMove = rowMove + 1;
		}
	}
}
