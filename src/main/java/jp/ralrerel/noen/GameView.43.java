package jp.ralrerel.noen;
import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Members used here and declared in other parts of GameView:
//   private void drawBox(int x, int y, int w, int h)
//   private int findRecipeResult(int index, int[] values)
//   private String wrapText(String text, int maxWidth)
//   private void refreshPlayerLand(int player)
//   private int pairScore(int index, int[] values)
//   private void updateGame()
//   private void flushTopIcons()
//   private int scoreCell(int index, int[] values, int value)
//   private void drawTitleBar(String title)
//   private int updateTouchCounter()
//   private void showBanner(String text)
//   private void applyReleaseDelay(int frames)
//   private void advanceTurn(int turns)
//   private void drawStatusBar2(int index)
//   private void drawLayer(int layer)
//   private void drawStatusBar3(int index)
//   private void updateText(int index, String text)
//   private long computePrice(int base, boolean flag)
//   private void drawColorLabel(String text, int x, int y, int color)
//   private void clampHarvestCounts()
//   private int cellToPixelXAlt(int index)
//   private void drawSelectableList(String[] items, int x, int y, int width, int selected, boolean[] enabled)
//   private int rowY(int index)
//   private long cropValueOf(long value)
//   private void sleepMs(int ms)
//   private String formatNumber2(long value)
//   private void drawText2(String text, int x, int y)
//   private void drawTitleBar2(String title)
//   private int measureMaxLineWidth(String text)
//   private void drawMenuPanel()
//   private void refreshTreeStock()
//   private void highlightCell(int col, int row, int level)
//   private void drawMessageBox3(String text, int y)
//   private void drawFrame3(int x, int y, int w, int h)
//   private void drawMessageBox4(String text, int y)
//   private void drawItemText(String text, int x, int y, int fg, int bg)
//   private void drawCenteredText5(String text, int x, int y, int color)
//   private int countFlags2(int index)
//   private void setPositionFromIndex(int index)
//   private int randomBelow3(int bound)
//   private void drawImage(int x, int y, int w, int h)
//   by name only: getFlags, drawPlainText, drawTileAt, setScrollOffsets
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	static Context appContext;
	private int firstDie;
	private int hourTicks;
	private int bannerY;
	private boolean fastMode;
	private int selectedIndex2;
	private boolean flushing;
	private boolean backConsumed;
	private int screenState2;
	private int scrollOffset;
	private boolean dragging;
	private int zoomLevel2;
	private int dayCount2;
	private int animFrame;
	private int waitFrames;
	private int cursorBaseX;
	private int cursorBaseY;
	private Painter painter;
	private long endTick;
	private boolean fastMode2;
	private boolean autoSaveDisabled;
	private Noen activity;
	private int menuIndex3;
	private boolean failedResourceFlag;
	public int cellOffsetX;
	private int delayTicks;
	private int alertDelay3;
	private boolean failedCoinFlag;
	private boolean harvestPending;
	private boolean failedActionPointFlag3;
	private boolean autoMode2;
	private int rowOffset;
	private int boardX;
	Sprite icons2;
	private int boardOffsetY;
	Sprite icons;
	Sprite icons1;
	private boolean dialogOpen;
	private int coinBase;
	private boolean pendingRedraw;
	Sprite iconsCt;
	private int coinCount3;
	SoundPlayer soundPlayer;
	private int buttonPressed;
	private int levelIndex;
	private boolean dirtyTop;
	private int counterB;
	private int stageIndex2;
	private boolean paused;
	private byte mode2;
	private int levelIndex2;
	private int buildRemaining;
	private byte inputMode;
	private int bMax;
	private int turnCount;
	private boolean buildMode;
	private int weekCount;
	private boolean pendingSave;
	private int cursorTimer;
	private int blinkTimer;
	private int messageTimer;
	private int menuTop;
	private boolean alive;
	private boolean menuOpen;
	private long noticeTimer;
	private int menuCount;
	private int dayPhase;
	private int alertLevel;
	private int scrollY;
	private int frameCount;
	private int keyRepeat;
	Sprite[] buttonImages;
	private int[] actionPoints;
	private int[] actionPointsMax;
	private int[] cropStages;
	private boolean[][] cropFlags;
	final String[] cropTypeNames;
	private String[] buttonLabels4;
	private String[] menuLabels2;
	private String[] buttonLabels;
	private boolean[] cropSelected;
	private final String[] statusLabels;
	final int[][] bonusSlots;
	private final int baseInterval;
	final String[][] cropInfo2;
	final int[][] marketPrices;
	final int[][][] stageTable;
	Sprite[] plots;
	Sprite[] tileImages;
	private int[] actionCounters;
	private int[][] cropCounts2;
	private int[] staminaLeft;
	private int[] staminaMax;
	private long[] funds;
	private long[] cellTimers;
	private boolean[][] unlockFlags;
	private int[] cellFlags3;
	private int[] cellLevel;
	private int[] baseValues3;
	private int[] ageFlags;
	private int[] ageFlags2;
	private int[] eventAges;
	private int[] bonusLevels;
	private int[] eventTimers;
	private int[] buttonStates;
	private boolean[] achieved;
	private boolean[] cropNew;
	final String[] cropDescriptions;
	final String[] toolNames;
	final String[] shopNames;
	private String[] items;
	private String[] itemNames2;
	private String[] hintTexts;
	private int screenState3;
	Sprite[] faceImages;
	private int[] cellFlags;
	private String[] messageLines;
	private String[] helpLines;
	private final String[] helpTexts;
	private Thread gameThread;
	private boolean running;
	private StringBuffer bodyBuffer;
	private int[] scoreHistory;

	private void touchTile(int cellIndex) {
		// The board is 9 columns wide, so the index splits into column and row.
		setScrollOffsets(cellIndex % 9, cellIndex / 9);
	}

	private void stopLoop() {
		// -4 marks the game as quitting before the activity is closed.
		screenState3 = -4;
		activity.quit();
		gameThread = null;
	}

	private int bonusOffset(int cellIndex) {
		return -1;
	}

	/**
	 * Edge flags are shared with neighbours, so the left cell's ageFlags and the upper cell's
	 * ageFlags2 are cleared as well. The guards keep both indexes at 0 or more.
	 */
	private void clearTileState(int i) {
		ageFlags[i] = 0;
		ageFlags2[i] = 0;
		if (i > 0) {
			ageFlags[i-1] = 0;
		}
		if (i >= 9) {
			ageFlags2[i-9] = 0;
		}
		eventAges[i] = 0;
		bonusLevels[i] = 0;
	}

	private void drawCenteredText2(String text, int y)
	{
		// Centres the text on the 240-pixel-wide screen.
		drawPlainText(text, (240 - measureMaxLineWidth(text)) / 2, y);
	}

	private void drawCropSprite(int stage, int x, int y) {
		// The sprite strip holds 48 x 54 frames side by side, one per stage.
		painter.drawRegion(icons2, x, y, 48 * stage,
				0, 48, 54);
	}

	private void drawAlertText(String text, int x, int y) {
		if (alertLevel != 0) {
			drawColorLabel(text, x, y, Color.rgb(238, 255, 238));
			// Drawing twice, 1 pixel apart, gives bold text.
			drawColorLabel(text, x + 1, y, Color.rgb(238, 255, 238));
		} else {

			drawColorLabel(text, x, y, Color.rgb(255, 68, 68));
			drawColorLabel(text, x + 1, y, Color.rgb(255, 68, 68));
		}
	}

	private void showShortageWarning() {
		StringBuffer b = new StringBuffer();
		// Each set flag adds one line. With no flag set, the box is empty.
		if (failedResourceFlag ) b.append("お金が足りません…\n");
		if (failedCoinFlag ) b.append("体力が足りません…\n");
		if (failedActionPointFlag3 ) b.append("種が足りません…\n");
		if (autoMode2) b.append("種は999個までしか持てません…\n");
		drawMessageBox4(b.toString() , 160);
	}

	private void drawSeedSelection() {
		drawSelectableList(buttonLabels4, 1 * 30, 32 * 2 + 14, 96,
				menuIndex3, getFlags());

		drawFrame3(1 * 20, 174 + 1, 10 * 20, 52);
		drawItemText(wrapText(cropTypeNames[menuIndex3], 10 * 18), 1 * 30,
				175 + 7, // y座標固定値
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private void drawPauseHint(boolean longMessage) {

		if (longMessage) {
			drawTitleBar2("決定キー(画面タッチ)でスロット停止");
		}
		final int x = 80, y = 100, h = 40, w = 80;
		drawBox(x, y, w, h);
		// firstDie and hourTicks are used as indexes into buttonImages, so both must be in range.
		painter.drawSprite(buttonImages[firstDie],  x + 8, y + 5);
		painter.drawSprite( buttonImages[hourTicks],  x + 44, y + 5);


	}

	private void drawCursorSprite(int centerCol, int centerRow, int ageLevel) {

		int lcv, lcv2;
		lcv = centerCol - cursorBaseX;
		lcv2 = centerRow - cursorBaseY;

		// Offsets of -1 are allowed so sprites on partly visible edge cells still draw. The clip
		// keeps them inside the play area.
		if (lcv < -1 || lcv2 < -1 || lcv > 6 || lcv2 > 5) return;

		painter.clipRect(0, 40, 240, 200);

		// Age levels 1 and 2 use a different sprite offset from the other levels.
		if (ageLevel == 1 || ageLevel == 2) {
			painter.drawSprite( plots[ageLevel], cellToPixelXAlt(lcv) + 10, rowY(lcv2) + 8);
		} else {
			painter.drawSprite(plots[ageLevel], cellToPixelXAlt(lcv) + 17, rowY(lcv2) + 10);
		}
		painter.resetClip();
	}

	private void advanceDay(){

		dayPhase =1;
		autoSaveDisabled = false;
		updateText(1, "早送");
		updateText(2, "ｽｷｯﾌﾟ");
		flushTopIcons();
		// Per-player earnings for this day are gathered here and paid out at the end.
		for (int i = 0; i < 4; i++) {
			cellTimers[i] = 0;
		}
		flushing = true;
		dragging = true;

		// 在庫が400以上で畑に植えられている作物は値崩れを起こす
		boolean[] crashed = new boolean[40];
		for (int crop = 0; crop < 40; crop++) {
			crashed[crop] = false;
			if (buttonStates[crop] >= 400) {
				for (int j = 0; j < 72; j++) {
					int planted = (cellFlags3[j] & 0x0000ff00) >> 8;
					if (baseValues3[j] > 0 && planted == crop) {
						crashed[crop] = true;
						painter.beginFrame();
						drawImage(0, 0, 240, 240);
						refreshTreeStock();
						drawStatusBar3(-1);
						showBanner("値崩れ発生！");
						drawMessageBox3("市場ニュース速報です！ " + cropInfo2[planted][0]
								+ "は供給過多の為、値崩れを起こしています！", 200);
						drawLayer(2000);
						buttonStates[crop] -= 40;
						// Waits until bit 2 of the touch counter clears, so the news stays up
						// until the player lets go.
						while ((updateTouchCounter() & 2) != 0) {
							sleepMs(15);
						}
						break;
					}
				}
			}
		}

		int cnt = 0;
		for (int player = 0; player < 4; player++){
			refreshPlayerLand(player);
			int first = 1;
			for (int j = 0; j < 72; j ++) {

				// Cell word layout: low nibble is the owner, bits 4-7 index actionCounters, bits
				// 8-15 are the crop (40 means none), and bits 22-25 are modifiers.
				int tile = cellFlags3[j];
				int owner = tile & 0x0000000f;
				int crop = (tile & 0x0000ff00) >> 8;
				int kansei = (tile & 0x000000f0) >> 4;

				// A cell owned by someone else still runs the event checks below when its right,
				// lower and lower-right neighbours all belong to this player. In that case owner
				// ends up equal to player.
				if (owner != player) {
					// 右・下・右下のマスも同じプレイヤーの土地か
					if (j % 9 == 8 || j >= 63) {
						continue;
					}
					owner = cellFlags3[j + 1] & 0x0000000f;
					if (owner != player || (cellFlags3[j + 9] & 0x0000000f) != player
							|| (cellFlags3[j + 10] & 0x0000000f) != player) {
						continue;
					}
				} else {
					setPositionFromIndex(j);

					if (baseValues3[j] > 0) {
						// The harvest banner is shown at most once per player per day; first drops
						// to 0 after the first harvested cell.
						if (first != 0 && !autoSaveDisabled) {

							painter.beginFrame();
							drawImage( 0, 0, 240, 240);
							refreshTreeStock();
							drawStatusBar3(-1);
							showBanner(getPlayerName(player) + "は農作物を収穫中です！");
							advanceTurn(alertDelay3);

						}

						if (!unlockFlags[player][1]) staminaLeft[player] -= unlockFlags[player][0] ? 3 : 6;

						long price = computePrice(j,true);
						long val1 = 0;
						// val1 is the sale percentage. Matching modifier bits add or subtract from
						// it, and bits 22 and 23 then halve or quarter it. Example: base 70, bit
						// 22 set gives 35, so a price of 200 yields 35 * 200 / 100 = 70.
						switch (actionCounters[kansei]) {
						case 3:
							if (!unlockFlags[owner][6]) {
								val1 = 55;
							} else {
								val1 = 85;
							}
							break;
						case 2:
							if (!unlockFlags[owner][6]) {
								val1 = 70;
							} else {
								val1 = 95;
							}
							break;
						case 1:
							if (!unlockFlags[owner][6]) {
								val1 = 50;
							} else {
								val1 = 80;
							}
							break;
						default:
							val1 = 100;
							break;
						}
						int fl = cellFlags3[j];

						if ((fl & 0x02000000) != 0) {
							if ((marketPrices[crop][1] & 0x20) != 0) {
								val1 += 20;

							}
						}

						if ((fl & 0x01000000) != 0) if ((marketPrices[crop][1] & 0x10) != 0) {
							val1 += 20;

						}

						if ((fl & 0x02000000) != 0) {
							if ((marketPrices[crop][1] & 0x10) != 0) {
								val1 -= 20;

							}
						}

						if ((fl & 0x01000000) != 0) {
							if ((marketPrices[crop][1] & 0x20) != 0) {
								val1 -= 20;

							}
						}

						if ((fl & 0x02000000) != 0) {
							if ((marketPrices[crop][1] & 0x40) != 0) {
								val1 -= 8;

							}
						}

						if ((fl & 0x01000000) != 0) {
							if ((marketPrices[crop][1] & 0x40) != 0) {
								val1 -= 8;

							}
						}
						if ((fl & 0x00400000) != 0) {
							val1 /= 2;

						}
						if ((fl & 0x00800000) != 0) {
							val1 /= 4;

						}
						long cost = val1 * price / 100;
						if (crashed[crop]) {
							cost /= 10;
						}
						cellTimers[owner] += cost;

						// The level squared, capped at 16. Level 3 gives 9, and level 4 or 5 gives
						// 16.
						int sont =  (cellLevel[j]*cellLevel[j] <= 16 ? cellLevel[j]*cellLevel[j] :16);

						int dist = 2;
						if (unlockFlags[owner][7]) dist = 4 ;

						// The row is countFlags2(crop) - 1 and the column is baseValues3[j] - 1,
						// so these must be in 1..4 and 1..5.
						int syu = sont * new int[][]{

						      {100, 85, 75, 65, 60},
						      {50, 47, 45, 43, 42},
						      {36, 35, 34, 33, 33},
						      {35, 35, 35, 35, 35}}[countFlags2(crop) - 1][baseValues3[j] - 1];

						int level = cellLevel[j];
						// Example with dist 2 and level 3: suuryou = 2 * 4 / 2 = 4. With sont 9
						// and syu 900, syuryou = 900 / 68 = 13, then 4 is added to make 17.
						int suuryou = dist * ((4 < level ? 4 : level) + 1) / 2;
						int syuryou = syu / (unlockFlags[owner][7] ? 50 : 68);

						if (1 > syuryou) syuryou = 1;
						syuryou += suuryou;
						if (level == 5) {
							syuryou += 10;
							syuryou -= 2 * countFlags2(crop);
						}

						cropCounts2[owner][crop] += syuryou;
						int re = syuryou;
						if (unlockFlags[owner][7] ) {
							// Market stock gains only 50/68 of the seeds when flag 7 is set, and a
							// tenth of that after a crash.
							re = re * 50 / 68;
						}
						if (crashed[crop]) {
							re /= 10;
						}
						buttonStates[crop] += re;
						setPositionFromIndex(j);
						if (!autoSaveDisabled) {
							showBanner(getPlayerName(player) + "は農作物を収穫中です！(種" + syuryou +"個)");
							refreshTreeStock();
							highlightCell(j % 9, j / 9, owner);
							drawText2( formatNumber2(cost), j, Color.rgb(255, 255, 0));
							advanceTurn(alertDelay3);
						}

						baseValues3[j] = 0;
						cnt = 1;
						first = 0;
					}
				}

				// Single-element arrays act as out-parameters for the three scorers. A result of
				// 40 means no match.
				int[] cnt1 = new int[1];
				int[] cnt2 = new int[1];
				int[] cnt3 = new int[1];
				int rec = pairScore(j, cnt1);
				int rec1 = findRecipeResult(j, cnt2);
				int rec2 = scoreCell(j, cnt3, owner);
				if (rec != 40 || rec1 != 40 || rec2 != 40) {
					if (first != 0 && !autoSaveDisabled) {
						painter.beginFrame();
						drawImage(0, 0, 240, 240);
						refreshTreeStock();
						drawStatusBar3(-1);
						showBanner(getPlayerName(player) + "は農作物を収穫中です！");
						advanceTurn(alertDelay3);
					}
				}

				if (rec != 40) {
					eventAges[j] += cnt1[0];

					// The threshold is 9 * 14 = 126 or 12 * 14 = 168. Subtracting 84 keeps the
					// excess, so 170 leaves 86 toward the next time.
					if (eventAges[j] >= (unlockFlags[owner][8] ? 9 : 12) * 14) {
						eventAges[j] -= 84;
						cropCounts2[owner][rec] += randomBelow3(5) + 3;

						if (player == 0) {
							achieved[rec] = true;
							cropNew[rec] = true;
							if (!autoSaveDisabled && !fastMode2) {
								drawImage(0, 0, 240, 240);
								refreshTreeStock();
								drawStatusBar3(-1);
								highlightCell(j % 9, j / 9, owner);
								drawText2("新種：" + cropInfo2[rec][0] + "誕生！", j, Color.rgb(170, 255, 255));
								drawLayer(1500);
							}
						}
					}

				}
				else eventAges[j] = 0;
				if (rec1 != 40) {

					bonusLevels[j] += cnt2[0];
					if (bonusLevels[j] >= (unlockFlags[owner][8] ? 9 : 12) * 14) {
						bonusLevels[j] -= 84;
						cropCounts2[owner][rec1] += randomBelow3(5) + 3;

						if (player == 0) {
							achieved[rec1] = true;
							cropNew[rec1] = true;
							if (!autoSaveDisabled && !fastMode2) {
								drawImage(0, 0, 240, 240);
								refreshTreeStock();
								drawStatusBar3(-1);
								highlightCell(j % 9, j / 9, owner);
								drawText2("新種：" + cropInfo2[rec1][0] + "誕生！", j, Color.rgb(170, 255, 255));
								drawLayer(1500);
							}
						}
					}

				} else bonusLevels[j] = 0;
				if (rec2 != 40) {
					eventTimers[j] += cnt3[0];
					// This counter uses 15 in place of 14: the threshold is 135 or 180 and the
					// step is 90.
					if (eventTimers[j] >= (unlockFlags[owner][8] ? 9 : 12) * 15) {
						eventTimers[j] -= 90;
						cropCounts2[owner][rec2] += randomBelow3(5) + 3;

						if (player == 0) {
							achieved[rec2] = true;
							cropNew[rec2] = true;
							if (!autoSaveDisabled && !fastMode2) {
								drawImage(0, 0, 240, 240);
								refreshTreeStock();
								drawStatusBar3(-1);
								highlightCell(j % 9, j / 9, owner);
								drawText2("新種：" + cropInfo2[rec2][0] + "誕生！", j, Color.rgb(170, 255, 255));
								drawLayer(1500);
							}
						}
					}
				} else eventTimers[j] = 0;


			}
		}


		// Daily market stock decay, clamped to 0..1200. Example: marketPrices[i][2] = 10 removes
		// (7 + 18) * 5 + 7 = 132.
		for (int i1 = 0; i1 < 40; i1 ++) {
			buttonStates[i1] -=  (marketPrices[i1][2] * 73/ 100 + 18) * 5 + 7;
			buttonStates[i1] = (buttonStates[i1] < 1200 ? buttonStates[i1] : 1200);
			buttonStates[i1] = (buttonStates[i1] > 0 ? buttonStates[i1] : 0);
		}

		flushing = false;
		dragging = false;
		clampHarvestCounts();

		dayPhase = 0;


		// In fast mode, the day's earnings go straight into funds, but only if something was
		// harvested. Otherwise they stay in cellTimers.
		if (fastMode2) {
			if (cnt != 0) {
			for (int i = 0; i < 4; i ++) {
				funds[i] +=  cellTimers[i];
				cellTimers[i] = 0;
			}
			}

			return;
		}
		if (cnt != 0) {
			showBanner("農作物を収穫中です！");
			refreshTreeStock();
			advanceTurn(alertDelay3);
			screenState3 = 145;
			harvestPending = false;
		} else {
			updateGame();
		}

		painter.endFrame();

	}

	private void runTrainingSession() {

		int times = 0;
		String text;
		// Nothing happens once the maximum is at its cap of 100, or 120 with flag 9.
		if (actionPointsMax[0] >= (cropFlags[0][9] ? 120 : 100)) return;
		// Each session costs max / 8 action points (max / 11 with flag 4). Example: max 80 gives a
		// step of 10, so 35 points allow 3 sessions and leave 5.
		times = actionPoints[0] / (actionPointsMax[0] / (cropFlags[0][4] ? 11 : 8));

		if (times == 0) return;

		counterB = 1;
		fastMode = false;
		updateText(1, "早送");
		updateText(2, "ｽｷｯﾌﾟ");
		flushTopIcons();

		painter.beginFrame();
		drawTileAt(0, 0, 240, 240);
		drawMenuPanel();
		drawStatusBar2(-1);
		drawTitleBar( "体鍛え中です！");

		for (int i = 0; i < times; i++) {
			drawFrame3(20, 90, 200, 60);
			switch (i % 5) {
			case 0:
				drawCenteredText5( "残り体力で、体鍛え中です    ", 104,

						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 1:

				drawCenteredText5( "残り体力で、体鍛え中です.   ", 104,

						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 2:

				drawCenteredText5( "残り体力で、体鍛え中です..  ", 104,

						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 3:

				drawCenteredText5( "残り体力で、体鍛え中です... ", 104,

						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 4:

				drawCenteredText5( "残り体力で、体鍛え中です....",104,

						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			}

			actionPoints[0] -= actionPointsMax[0]/ (cropFlags[0][4] ? 11 : 8);



			drawCenteredText5( "体力：" + actionPoints[0] + "/" + actionPointsMax[0], 124,

												Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));



			if (!fastMode) {
				applyReleaseDelay(200);
			}

		}
		// 鍛錬5回ごとに最大体力が1増える
		cropStages[0] += times;
		times=0;
		while (cropStages[0] >= 5 ) {
			cropStages[0]-= 5;
			if (actionPointsMax[0] >= (cropFlags[0][9] ? 120 : 100)) break;
			actionPointsMax[0]++;
			times++;
		}


		drawFrame3(10, 90, 220, 60);
		if (times > 0) {
			drawCenteredText5( "体力の最大値が" + times + "増えました！",  104,
					Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
			// The old value is rebuilt by taking off the gain just counted.
			text = "最大体力：" + (actionPointsMax[0]  - times) + " → " +actionPointsMax[0];
		} else {
			drawCenteredText5( "体力の最大値は増えませんでした…",104,
					Color.rgb(170, 255, 255), Color.rgb(0, 0, 0));
			text = "最大体力：" + actionPointsMax[0];
		}

		drawCenteredText5( text,  124,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		painter.endFrame();
		sleepMs(1000);
		counterB = 0;
	}

	private int adjustedValue(int cellIndex, int pointerIndex2) {
		// Case -3 mirrors the value around 190. Any other offset is added as is.
		switch (bonusOffset(cellIndex)) {
		case -1:
			pointerIndex2 += 136;
			break;
		case -2:
			pointerIndex2 += 136;
			break;
		case -3:
			pointerIndex2 = 190 - pointerIndex2;
			break;
		default:
			pointerIndex2 += bonusOffset(cellIndex);
			break;
		}

		return pointerIndex2;
	}

	private long computeValue(int i1) {

		// The result is cropValueOf(x) * 5 + x.
		long cost = cropValueOf(stageTable[stageIndex2][i1][1]);
		cost *= 5;
		cost += stageTable[stageIndex2][i1][1];

		return cost;
	}

	private String getPlayerName(int player) {
		switch (player) {
		case 0:
			return "ハント";
		case 1:
			return "ランス";
		case 2:
			return "ウルフ";
		case 3:
			return "アリス";
		}
		return "--";
	}

	private String filterLabel(int index, String str) {
		// A null label becomes empty. On screens 0, 1 and -1, "終了" shows as "メニュー", or as nothing
		// while a dialog is open or screenState2 is non-zero.
		if (str == null) return "";
		if (screenState3 == 0 || screenState3 == 1 || screenState3 == -1) {
			if (screenState2 != 0 && str.equals("終了")) return "";
			if (str.equals("終了")) return  (dialogOpen ? "" :"メニュー");
		}
		return str;
	}

	private boolean[] getSlotFlags() {
		int tile =  cellFlags3[selectedIndex2];
		int plyr =  (tile & 0x0000ff00) >> 8 , plyr2 =  (tile & 0x0000000f) ;
		// The middle entry is true only when the selected cell is owned by player 0 and has no
		// crop.
		return new boolean[] { true,
				(plyr2 == 0 && plyr == 40)
				 ,true,};
	}


}
