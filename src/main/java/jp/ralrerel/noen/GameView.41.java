package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private int messageWait;
	private int altOriginCount;
	private long lastTickTime;
	private boolean pauseRequested;
	private int messageLines;
	private int backgroundColor;
	private GameImage iconImage;
	private int captionStyle;
	private int frameDelay;
	private int viewOffsetX;
	private int viewOffsetY;
	private int cursorBlink;
	private int searchDepth;
	private GameImage menuImage;
	private int mapOriginX;
	GameImage portraitSheet;
	private int mapOriginY;
	private Painter pnt;
	public int orientation;
	public int layoutSetting;
	public int settingsFlags;
	private boolean randomMode;
	private int buttonTop;
	private int gaugeValue;
	GameImage frameImage;
	private int yearCount;
	private int dayCount;
	public int speedSetting;
	GameImage fieldImage;
	private float textScale;
	private boolean editing;
	private boolean compactLabels;
	private int altOriginX;
	private boolean loaded;
	private boolean soundOn;
	private int altOriginY;
	private int tickCount;
	private boolean redrawNeeded;
	GameImage cursorImage;
	private int frameCount;
	MainActivity activity;
	private boolean hardKeys;
	private boolean wideScreen;
	private int loopCount;
	private int lastKey;
	private boolean keyHeld;
	GameImage spriteSheet;
	private int harvestState;
	private boolean skipAnimation;
	private boolean menuVisible;
	private int turnCount;
	private int buttonCount;
	private int harvestCount;
	private int rankValue;
	private int rainLevel;
	private boolean dirty;
	private int routeCount;
	public int eventId;
	private int harvestTotal;
	private byte soundState;
	private int selectedIndex;
	private boolean shopOpen;
	private int stage;
	private int currentPlayer;
	GameImage weatherImage;
	private int saveSlot;
	private boolean scrolling;
	private boolean seasonChanged;
	private int shopCursor;
	private byte touchState;
	private int startTime;
	private int selectedSeed;
	private boolean tutorial;
	private int textSpeed;
	private int tempo;
	private int eventHours;
	private int shopRow;
	private boolean useVibration;
	private int shopPage;
	private boolean victory;
	private boolean weatherShown;
	private boolean eventPending;
	private int labelStyle;
	private int menuCursor;
	private String eventTitle;
	private int zoomLevel;
	private String eventText;
	final String[][] seedNames;
	final int[][] seedData;
	final String[][] eventTexts;
	GameImage[] plantImages;
	private int[] playerXs;
	private int[] playerYs;
	private int[][] inventory;
	private int[] plantLinkH;
	private int[] plantLinkV;
	private int[] plantProgressH;
	private int[] plantProgressV;
	private boolean[] seedUnlocked;
	private String[] logLines;
	private String[] helpLines;
	private String[] itemNames;
	private final String[] monthNames;
	final int[][] fieldCells;
	GameImage[] seedImages;
	private int[] markerXs;
	private int[] markerYs;
	private int[] playerColors;
	private long[] recordTimes;
	private int[] scores;
	private int[] bonusCounts;
	private int[] stockCounts;
	private boolean[] featuresUnlocked;
	private boolean[] soundFlags;
	final String[] menuHelp;
	final String[] tipTexts;
	final String[][] eventChoices;
	final long[] unlockPrices;
	private String[] statusLines;
	private String[] titleLines;
	private String[] newsLines;
	private String[] menuItems;
	private String[] hintLines;
	final int[][] roadCells;
	private int[][] gridPositions;
	private int gameState;
	final String[][] newSeedNames;
	final int[][] seedTraits;
	GameImage[] cellEffectImages;
	private int[] soilTypes;
	private int[][] seedStock;
	private long[] totalMoney;
	private long[] harvestIncome;
	private int[] plotInfo;
	private int[] plotGrowth;
	private int[] plotYield;
	private int[] crossLinkH;
	private int[] crossLinkV;
	private int[] crossProgressH;
	private int[] crossProgressV;
	private int[] mutationProgress;
	private boolean[] seedDiscovered;
	final String[] seasonNames;
	private String[] seedHelp;
	private String[] eventNames;
	private boolean[] eventSeen;
	final int[][] routeCells;
	private boolean[] plotWatered;
	private int[] tileFlags;
	private boolean edited;
	private StringBuffer inputBuffer;
	private int[] buttonXs;
	private int[] buttonYs;
	private StringBuffer[] buttonLabels;
	private boolean[] slotUsed;
	private int[] bonusTable;

	// 道のつながりをたどり、各マスまでの歩数を記録する(最大10歩)
	private void markPathDistances(int[] distances, int x, int y, int depth) {
		// Each visit overwrites the stored value for the matching roadCells index with this depth.
		// Coordinates not in roadCells are still expanded through their bits.
		int index = 0;
		while (true) {
			int[][] roadCells = this.roadCells;
			if (index >= roadCells.length) {
				break;
			}
			int[] cell = roadCells[index];
			if (x == cell[0] && y == cell[1]) {
				distances[index] = depth;
				break;
			}
			index++;
		}
		// Stopping at depth 10 also bounds recursion around loops in the roads.
		if (depth >= 10) {
			return;
		}
		// Bit 4 leads right, 2 left, 8 up (y - 1) and 1 down (y + 1).
		if ((pathBits(x, y) & 4) != 0) {
			markPathDistances(distances, x + 1, y, depth + 1);
		}
		if ((pathBits(x, y) & 2) != 0) {
			markPathDistances(distances, x - 1, y, depth + 1);
		}
		if ((pathBits(x, y) & 8) != 0) {
			markPathDistances(distances, x, y - 1, depth + 1);
		}
		if ((pathBits(x, y) & 1) != 0) {
			markPathDistances(distances, x, y + 1, depth + 1);
		}
	}

	private void focusCell(int cell) {
		// Cells are numbered row by row, 8 to a row, so cell 13 is column 5, row 1.
		scrollToCell(cell % 8, cell / 8);
	}

	// textに含まれるtargetをすべてreplacementに置き換える
	private String replaceAllText(String text, String target, String replacement) {
		// The text after each match is handled recursively, and a match at the very end appends
		// nothing more. Replacing "2時間" with "5時間" in "2時間後2時間" gives "5時間後5時間".
		int indexOf = text.indexOf(target);
		if (indexOf == -1) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.substring(0, indexOf) + replacement);
		if (target.length() + indexOf < text.length()) {
			buffer.append(replaceAllText(text.substring(indexOf + target.length(), text.length()), target, replacement));
		}
		return buffer.toString();
	}

	protected void layoutMenu() {
		// Nothing is laid out until isReady(); every row sits at a fixed offset below buttonTop.
		if (!isReady()) return;

		addText( 5,146,buttonTop+244,-1,-1,false,"");
		addText( 6,192,buttonTop+244,-1,-1,false,"");
		addText( 7,  4,buttonTop+244,-1,-1,false,"");
		addText( 8, 38,buttonTop+244,-1,-1,false,"");
		addText( 9, 72,buttonTop+244,-1,-1,false,"");
		addText(10,106,buttonTop+244,-1,-1,false,"");

		addText( 4,170,buttonTop+296,-1,-1,true,"");

		addText(20,  8,buttonTop+244,38,26,false,directionLabel(orientation));
		addText(19, 48,buttonTop+244,38,26,false,"ボタン\n 配置");
		addText(16, 88,buttonTop+244,38,26,false,getFlipLabel());

		addText( 0, 60,buttonTop+286,-1,-1,true, ""); // 上移動ボタン
		addText( 1, 60,buttonTop+326,-1,-1,true, ""); // 下移動ボタン
		addText( 2, 14,buttonTop+308,-1,-1,true, ""); // 左移動ボタン
		addText( 3,106,buttonTop+308,-1,-1,true, ""); // 右移動ボタン
	}

	private void resetCrossLinks(int cell) {
		// Cells form rows of 8, so cell - 1 is the left neighbour and cell - 8 the one above.
		// Clearing their entries also cuts the links that reach this cell.
		int[] linkH = crossLinkH;
		linkH[cell] = 0;
		int[] linkV = crossLinkV;
		linkV[cell] = 0;
		if (cell > 0) {
			linkH[cell - 1] = 0;
		}
		if (cell >= 8) {
			linkV[cell - 8] = 0;
		}
		crossProgressH[cell] = 0;
		crossProgressV[cell] = 0;
	}

	private void drawCenteredBanner(String text) {
		// The banner is the text width plus 20, centred on a 240-wide screen; text 100 wide gives
		// x = 60.
		drawBanner(text, (240 - (textWidth(text) + 20)) / 2, 105);
	}

	private void drawSpriteFrame(int frame, int x, int y) {
		// Frames are 48 by 54 and sit side by side, so frame 2 starts at source x 96.
		pnt.drawRegion(spriteSheet, x, y, frame * 48, 0, 48, 54);
	}

	private void drawLabel(String text, int x, int y) {
		int style = this.labelStyle;
		// Style 0 draws plain black text, styles 1 to 3 white outlined text, and any other style
		// draws nothing.
		if (style != 0) {
			if (style == 1 || style == 2 || style == 3) {
				drawOutlinedText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
		} else {
			drawText(text, x, y, Color.rgb(0, 0, 0));
		}
	}

	private void drawSeedShop() {
		drawPanel(3, 3, 234, 234);
		drawTitle("種の購入" + (shopPage + 1), 12);
		// Nine seeds per page, so row r of page p shows seed p * 9 + r. seedUnlocked and inventory
		// must cover the whole last page.
		int seed = shopPage * 9;
		int y = 32;
		drawListFrame(30, 32, 198, 14, 9, null);
		for (int row = 0; row < 9; row++) {
			String countText;
			String priceText;
			String nameText;
			if (this.seedUnlocked[seed]) {
				nameText = seedNames[seed][0];
				priceText = formatPrice(seedData[seed][0]);
				StringBuilder builder = new StringBuilder();
				int owned = inventory[0][seed];
				// Counts are capped at 999 so they fit the three-digit field.
				if (owned >= 999) {
					owned = 999;
				}
				countText = builder.append(padNumber(owned, 3)).append("個").toString();
			} else {
				countText = "---";
				priceText = "---";
				nameText = "---";
			}
			drawOutlinedText(nameText, 30, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawOutlinedTextRight(priceText, 160, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawOutlinedTextRight("所持", 196, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawOutlinedTextRight(countText, 228, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			if (cursorIndex() == row) {
				// 選択中の行は黄色の帯の上に黒文字で描く
				fillRect(28, y - 1, 202, 14, Color.rgb(255, 255, 0));
				drawText(nameText, 30, y, Color.rgb(0, 0, 0));
				drawTextRight(priceText, 160, y, Color.rgb(0, 0, 0));
				drawTextRight("所持", 196, y, Color.rgb(0, 0, 0));
				drawTextRight(countText, 228, y, Color.rgb(0, 0, 0));
			}
			y += 14;
			seed++;
		}
		// The cursor follows shopRow, while the yellow band follows cursorIndex().
		drawCursor(12, shopRow * 14 + 38, Color.rgb(255, 255, 0), 1);
		boolean[] seedUnlocked = this.seedUnlocked;
		int selectedSeed = this.selectedSeed;
		// The description appears only when the selected seed is unlocked.
		if (seedUnlocked[selectedSeed]) {
			drawSeedIcon(selectedSeed, 25, 178);
			drawOutlinedText(wrapText(seedDescription(this.selectedSeed), 160), 65, 180, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
	}

	private void drawMainMenu() {
		drawMenu(menuItems, 8, 28, menuCursor, menuFlags());
		showHelp(menuHelp[menuCursor]);
	}

	private void drawTurnStart() {
		selectPlayer(this.currentPlayer);
		clearArea(0, 0, 240, 240);
		drawPlayerPanel(this.currentPlayer);
		showTurnMessage(new StringBuilder().append(turnOwnerName(this.currentPlayer)).append("の番です")
				.append(randomMode ? "(ランダムモード)" : "(目押しモード)")
				.toString());
		drawStatus();
		int[] markerXs = this.markerXs;
		int currentPlayer = this.currentPlayer;
		centerOn(markerXs[currentPlayer], markerYs[currentPlayer]);
	}

	private void drawCellEffect(int cellX, int cellY, int effect) {
		int dx = cellX - mapOriginX;
		int dy = cellY - mapOriginY;
		// One cell of margin on each side lets partly visible cells still draw their effect.
		if (dx >= -1 && dy >= -1 && dx <= 6 && dy <= 5) {
			// The clip keeps effects out of the top 40 pixels.
			pnt.setClip(0, 40, 240, 200);
			Painter painter;
			GameImage image;
			int x;
			int y;
			// Effects 1 and 2 sit at offset (10, 2) in the cell; all others sit at (17, 10).
			if (effect != 1 && effect != 2) {
				painter = pnt;
				image = cellEffectImages[effect];
				x = cellScreenX(dx) + 17;
				y = cellScreenY(dy) + 10;
			} else {
				painter = pnt;
				image = cellEffectImages[effect];
				x = cellScreenX(dx) + 10;
				y = cellScreenY(dy) + 2;
			}
			painter.drawImage(image, x, y);
			pnt.clearClip();
		}
	}

	// 全プレイヤーの畑を収穫し、交配による新種の誕生を判定する
	private void runHarvest() {
		harvestState = 1;
		showSoftButton(1, "早送");
		for (int p = 0; p < 4; p++) {
			this.harvestIncome[p] = 0L;
		}
		int harvested = 0;
		for (int player = 0; player < 4; player++) {
			prepareHarvest(player);
			int firstMessage = 1;
			for (int cell = 0; cell < 40; cell++) {
				// plotInfo packs the owner in bits 0-3, the soil index in bits 4-7 and the seed in
				// bits 8-15; higher bits are plot flags tested below.
				int info = plotInfo[cell];
				int owner = info & 0xf;
				int seed = (0xff00 & info) >> 8;
				int soil = (info & 0xf0) >> 4;
				if (owner == player) {
					if (plotYield[cell] > 0) {
						if (firstMessage != 0) {
							pnt.beginFrame();
							fillRect(0, 0, 240, 240, backgroundColor);
							drawField();
							highlightPlot(-1);
							setMessage(characterName(player) + "は農作物を収穫中です！");
							waitFor(messageWait);
							// Only a yield harvest sets this, not a cross result, and it decides
							// below whether state 139 follows.
							harvested = 1;
						}
						long value = harvestValue(cell, true);
						int soilType = soilTypes[soil];
						long rate;
						// Soil type sets the payout percentage: type 1 gives 55, type 2 gives 80,
						// type 3 gives 65 and any other type 100.
						if (soilType != 1) {
							if (soilType != 2) {
								if (soilType != 3) {
									rate = 100L;
								} else {
									rate = 65L;
								}
							} else {
								rate = 80L;
							}
						} else {
							rate = 55L;
						}
						int plotFlags = plotInfo[cell];
						// Flag 0x2000000 adds 10 for seeds with trait 0x20 and removes 10 for
						// trait 0x10; flag 0x1000000 does the reverse, so a seed with both traits
						// nets zero.
						if ((plotFlags & 0x2000000) != 0 && (seedTraits[seed][1] & 0x20) != 0) {
							rate += 10L;
						}
						int growthFactor = 16;
						if ((plotFlags & 0x1000000) != 0 && (seedTraits[seed][1] & 0x10) != 0) {
							rate += 10L;
						}
						if ((plotFlags & 0x2000000) != 0 && (seedTraits[seed][1] & 0x10) != 0) {
							rate -= 10L;
						}
						if ((plotFlags & 0x1000000) != 0 && (seedTraits[seed][1] & 0x20) != 0) {
							rate -= 10L;
						}
						// For example, a harvest value of 200 on type 2 soil with no trait
						// adjustment pays 80 * 200 / 100 = 160.
						long income = rate * value / 100L;
						this.harvestIncome[owner] += income;
						int growth = plotGrowth[cell];
						// The growth factor is the squared growth capped at 16, so growth 4 and
						// above all give 16.
						if (growth * growth < 16) {
							growthFactor = growth * growth;
						}
						// seedGrade must return 1 to 4 to index this table. For example, growth 3
						// and grade 2 give 9 * 50 = 450, and 450 / 65 = 6 base seeds.
						int seedCount = growthFactor * (new int[]{100, 50, 33, 25})[seedGrade(seed) - 1];
						int boostFlags = plotInfo[cell];
						int bonus;
						if ((0x400000 & boostFlags) != 0) {
							bonus = 1;
						} else {
							bonus = 0;
						}
						if ((boostFlags & 0x800000) != 0) {
							bonus += 2;
						}
						int growthStage = plotGrowth[cell];
						// Bonus is 0 to 3, from flags 0x400000 (1) and 0x800000 (2), scaled by the
						// growth stage capped at 4; bonus 3 at stage 4 adds 3 * 5 / 2 = 7.
						int extra = bonus * ((4 < growthStage ? 4 : growthStage) + 1) / 2;
						int base = seedCount / 65;
						// Every harvested plot yields at least one seed.
						if (1 > base) {
							base = 1;
						}
						int total = base + extra;
						// Full growth (stage 5) adds 10 minus twice the grade, so grade 2 gets 6
						// more.
						if (growthStage == 5) {
							total += 10 - seedGrade(seed) * 2;
						}
						seedStock[owner][seed] += total;
						clearPlot(cell);
						setMessage(characterName(player) + "は農作物を収穫中です！(種" + total
								+ "個)");
						drawField();
						drawPlotHighlight(cell % 8, cell / 8, owner);
						popupOnCell(formatMoney(income), cell, Color.rgb(255, 255, 0));
						waitFor(messageWait);
						plotYield[cell] = 0;
						firstMessage = 0;
					}
					// Each check passes its gain back through a one-element array.
					int[] horizontalGain = new int[1];
					int[] verticalGain = new int[1];
					int[] mutationGain = new int[1];
					int horizontalSeed = crossCheckH(cell, horizontalGain);
					int verticalSeed = crossCheckV(cell, verticalGain);
					int mutantSeed = mutationCheck(cell, mutationGain);
					// 32 means the check found no new seed. The header frame is drawn only once
					// per player, by whichever comes first, a harvest or a cross result.
					if ((horizontalSeed != 32 || verticalSeed != 32 || mutantSeed != 32) && firstMessage != 0) {
						pnt.beginFrame();
						fillRect(0, 0, 240, 240, backgroundColor);
						drawField();
						highlightPlot(-1);
						setMessage(characterName(player) + "は農作物を収穫中です！");
						waitFor(messageWait);
					}
					if (horizontalSeed != 32) {
						int[] progress = crossProgressH;
						int progressValue = progress[cell] + horizontalGain[0];
						progress[cell] = progressValue;
						// Reaching 168 gives a new seed and drops progress by 84, so only another
						// 84 is needed for the next one.
						if (progressValue >= 168) {
							progressValue -= 84;
							progress[cell] = progressValue;
							seedStock[owner][horizontalSeed] += random(5) + 3;
							// Only player 0 records the discovery and sees the popup; other
							// players still receive the seeds.
							if (player == 0) {
								seedDiscovered[horizontalSeed] = true;
								fillRect(0, 0, 240, 240, backgroundColor);
								drawField();
								highlightPlot(-1);
								popupOnCell("新種：" + newSeedNames[horizontalSeed][0] + "誕生！", cell,
										Color.rgb(170, 255, 255));
								drawPlotHighlight(cell % 8, cell / 8, owner);
								pause(2000);
							}
						}
					} else {
						// Progress goes back to 0 whenever the check fails, so gains must come on
						// consecutive harvests.
						int[] progress = crossProgressH;
						int previous = progress[cell];
						progress[cell] = 0;
					}
					if (verticalSeed != 32) {
						int[] progress = crossProgressV;
						int progressValue = progress[cell] + verticalGain[0];
						progress[cell] = progressValue;
						if (progressValue >= 168) {
							progressValue -= 84;
							progress[cell] = progressValue;
							seedStock[owner][verticalSeed] += random(5) + 3;
							if (player == 0) {
								seedDiscovered[verticalSeed] = true;
								fillRect(0, 0, 240, 240, backgroundColor);
								drawField();
								highlightPlot(-1);
								popupOnCell("新種：" + newSeedNames[verticalSeed][0] + "誕生！", cell,
										Color.rgb(170, 255, 255));
								drawPlotHighlight(cell % 8, cell / 8, owner);
								pause(2000);
							}
						}
					} else {
						int[] progress = crossProgressV;
						int previous = progress[cell];
						progress[cell] = 0;
					}
					if (mutantSeed != 32) {
						int[] progress = mutationProgress;
						int progressValue = progress[cell] + mutationGain[0];
						progress[cell] = progressValue;
						// The mutation threshold is 180, and progress drops by 90 after each
						// birth.
						if (progressValue >= 180) {
							progressValue -= 90;
							progress[cell] = progressValue;
							seedStock[owner][mutantSeed] += random(5) + 3;
							if (player == 0) {
								seedDiscovered[mutantSeed] = true;
								fillRect(0, 0, 240, 240, backgroundColor);
								drawField();
								highlightPlot(-1);
								popupOnCell("新種：" + newSeedNames[mutantSeed][0] + "誕生！", cell,
										Color.rgb(170, 255, 255));
								drawPlotHighlight(cell % 8, cell / 8, owner);
								pause(2000);
							}
						}
					} else {
						int[] progress = mutationProgress;
						int previous = progress[cell];
						progress[cell] = 0;
					}
				}
			}
		}
		restoreSoftButtons();
		harvestState = 0;
		// Only this branch moves harvestIncome into totalMoney here; without skipAnimation the
		// income stays in harvestIncome.
		if (skipAnimation) {
			if (harvested != 0) {
				for (int p = 0; p < 4; p++) {
					long[] totalMoney = this.totalMoney;
					long money = totalMoney[p];
					long[] harvestIncome = this.harvestIncome;
					totalMoney[p] = money + harvestIncome[p];
					harvestIncome[p] = 0L;
				}
			}
			return;
		}
		if (harvested != 0) {
			setMessage("農作物を収穫中です！");
			drawField();
			waitFor(messageWait);
			gameState = 139;
		} else {
			advanceAfterHarvest();
		}
		pnt.endFrame();
	}

	private void scheduleEvent(int eventId, int hours, String title, String text) {
		int actualHours;
		// In state -4 the soft buttons are cleared and the bonus extension is not applied.
		if (gameState != -4) {
			// A bonus event whose bonusHours is 3 or less has its duration extended by that
			// amount.
			if (isBonusEvent(eventId) && bonusHours(eventId) <= 3) {
				actualHours = bonusHours(eventId) + hours;
			} else {
				actualHours = hours;
			}
		} else {
			setSoftButton(1, "");
			setSoftButton(2, "");
			clearSoftButtons();
			actualHours = hours;
		}
		this.eventId = eventId;
		eventHours = actualHours;
		// Hour counts in the texts are rewritten to match; hours 2 with 3 bonus hours turns "2時間"
		// into "5時間".
		eventTitle = replaceAllText(title, hours + "時間", actualHours + "時間");
		eventText = replaceAllText(text, hours + "時間", actualHours + "時間");
		eventPending = true;
	}

	private int buttonY(int button) {
		int slot = buttonSlot(button);
		return buttonBounds(button, buttonXs[slot], buttonYs[slot])[1];
	}

	// プレイヤーの位置から指定マスまでの歩数(届かなければ99)
	private int distanceToCell(int x, int y) {
		// 99 marks cells the search does not reach; a coordinate not in fieldCells also returns
		// 99.
		int[] distances = new int[this.fieldCells.length];
		int index = 0;
		int result;
		while (true) {
			int length = this.fieldCells.length;
			result = 99;
			if (index >= length) {
				break;
			}
			distances[index] = 99;
			index++;
		}
		int startX = playerXs[0];
		int startY = playerYs[0];
		// While altOriginCount is positive, the search starts from the alt origin instead of
		// player 0's position.
		if (altOriginCount > 0) {
			startX = altOriginX;
			startY = altOriginY;
		}
		fillDistances(distances, startX, startY, 0);
		int cellIndex = 0;
		while (true) {
			int[][] fieldCells = this.fieldCells;
			if (cellIndex >= fieldCells.length) {
				return result;
			}
			int[] cell = fieldCells[cellIndex];
			if (x == cell[0] && y == cell[1]) {
				break;
			}
			cellIndex++;
		}
		result = distances[cellIndex];
		return result;
	}

	private String characterName(int player) {
		// Players 0 to 3 have names, and any other value gives "--".
		return player != 0
				? player != 1 ? player != 2 ? player != 3 ? "--" : "エルフ" : "ボルド" : "ランス"
				: "ハント";
	}

	private int seasonCount(int seed) {
		int count = 0;
		// This counts the set bits among the low four of seedData[seed][1], so 0b0101 gives 2.
		for (int bit = 0; bit < 4; bit++) {
			if ((seedData[seed][1] & 1 << bit) != 0) {
				count++;
			}
		}
		return count;
	}

	private boolean[] mainMenuFlags() {
		boolean[] unlocked = this.featuresUnlocked;
		// The fourth item is enabled only when features 1, 2 and 3 are all unlocked.
		return new boolean[]{true, true, true, unlocked[1] && unlocked[2] && unlocked[3], true};
	}

	// 道のつながりをたどり、各マスまでの歩数を記録する(最大searchDepth歩)
	private void markRouteDistances(int[] distances, int x, int y, int depth) {
		// This works like markPathDistances, but on routeCells and roadBits with searchDepth as
		// the limit.
		int index = 0;
		while (true) {
			int[][] cells = routeCells;
			if (index >= cells.length) {
				break;
			}
			int[] cell = cells[index];
			if (x == cell[0] && y == cell[1]) {
				distances[index] = depth;
				break;
			}
			index++;
		}
		// With searchDepth 0 or less, only the start cell is recorded.
		if (depth >= searchDepth) {
			return;
		}
		if ((roadBits(x, y) & 4) != 0) {
			markRouteDistances(distances, x + 1, y, depth + 1);
		}
		if ((roadBits(x, y) & 2) != 0) {
			markRouteDistances(distances, x - 1, y, depth + 1);
		}
		if ((roadBits(x, y) & 8) != 0) {
			markRouteDistances(distances, x, y - 1, depth + 1);
		}
		if ((roadBits(x, y) & 1) != 0) {
			markRouteDistances(distances, x, y + 1, depth + 1);
		}
	}

	private void scrollToCell(int x, int y) {
		// The view has two positions per axis: columns up to 4 use offset 0 and later ones 2; rows
		// up to 3 use 0 and later ones 2.
		if (x <= 4) {
			viewOffsetX = 0;
		} else {
			viewOffsetX = 2;
		}
		if (y <= 3) {
			viewOffsetY = 0;
		} else {
			viewOffsetY = 2;
		}
	}

	// textに含まれるtargetをすべてreplacementに置き換える
	private String substituteText(String text, String target, String replacement) {
		// This behaves exactly like replaceAllText.
		int indexOf = text.indexOf(target);
		if (indexOf == -1) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.substring(0, indexOf) + replacement);
		if (target.length() + indexOf < text.length()) {
			buffer.append(substituteText(text.substring(indexOf + target.length(), text.length()), target, replacement));
		}
		return buffer.toString();
	}

	// ボタンの文字の表示倍率(%)
	private int labelScale(int button) {
		// Shrinking applies only with compactLabels on, no hard keys, no wide screen, settings bit
		// 0x400 clear and the view ready.
		if (compactLabels && !hardKeys && !wideScreen && (settingsFlags & 0x400) == 0 && isReady()) {
			int slot = buttonSlot(button);
			// A single-line label at most 24 wide keeps full size.
			if (slot >= 0 && buttonLabels[slot].indexOf("\n") < 0 && labelWidth(new String(buttonLabels[slot])) <= 24) {
				return 100;
			}
			// Otherwise only buttons 7 to 10 drop to 75 percent; 5, 6 and all others stay at 100.
			if (button != 5 && button != 6) {
				switch (button) {
					case 7:
					case 8:
					case 9:
					case 10:
						return 75;
					default:
						break;
				}
			}
		}
		return 100;
	}

	private void resetPlantLinks(int cell) {
		// This uses the same layout as the cross links: cell - 1 is the left neighbour and cell -
		// 8 the one above.
		int[] linkH = plantLinkH;
		linkH[cell] = 0;
		int[] linkV = plantLinkV;
		linkV[cell] = 0;
		if (cell > 0) {
			linkH[cell - 1] = 0;
		}
		if (cell >= 8) {
			linkV[cell - 8] = 0;
		}
		plantProgressH[cell] = 0;
		plantProgressV[cell] = 0;
	}

	private void drawWhiteText(String text, int x, int y) {
		drawOutlinedText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private void drawPortraitFrame(int frame, int x, int y) {
		// Frames are 48 by 54 and sit side by side, so frame 2 starts at source x 96.
		pnt.drawRegion(portraitSheet, x, y, frame * 48, 0, 48, 54);
	}

	private void drawCaption(String text, int x, int y) {
		int style = captionStyle;
		// Style 0 draws plain black text, styles 1 to 3 white outlined text, and any other style
		// draws nothing.
		if (style != 0) {
			if (style == 1 || style == 2 || style == 3) {
				drawOutlinedText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			}
		} else {
			drawText(text, x, y, Color.rgb(0, 0, 0));
		}
	}
}
