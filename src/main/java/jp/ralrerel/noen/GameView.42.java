package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private int level;

	private boolean paused;

	private int moveRange;

	private boolean fastMode;

	private int delayTicks;

	private int cursorX;

	private int dateKey;

	private int cursorY2;

	private int buildCounter;

	private int zoomLevel;

	private int cityCounter;

	private int backgroundColor;

	private String[] menuLabels;

	private int mapX;

	private int mapY;

	private int waitFrames;

	private int reelFrame;

	private int hpDecreaseBase;

	private Sprite backgroundTile;

	private int pathLength3;

	private Painter painter;

	public int flags;

	private String[] labels;

	private int buttonTop;

	public int money;

	Sprite iconSprite;

	Sprite bgImage2;

	private boolean finished;

	private boolean battleMode;

	private int clearGoal;

	private boolean hardMode;

	private int buttonIndex;

	private boolean flagI2;

	Sprite iconSprite2;

	private int lastCell;

	SoundPlayer soundPlayer;

	private boolean flagI;

	private int answerC;

	private boolean autoPlay3;

	private String[] eventTexts;

	private int turnCount;

	private int farmSelect;

	private boolean boardInited;

	private int counterB;

	private int farmMode;

	private int menuIndex;

	private boolean dialogOpen;

	private boolean dirty8;

	private boolean alive;

	private int cellRow;

	private int cellCol;

	private byte mode2;

	private boolean isLoaded2;

	private boolean ready;

	private int scrollX;

	private boolean blink;

	private int scrollY;

	private int scrollX2;

	Sprite cursorSprite;

	private int scrollY2;

	private boolean harvested;

	private long frameStart;

	private int healCount;

	private int tileID;

	private int tileID3;

	private int cursorIndex4;

	private int dayCount2;

	private boolean paintable;

	private int dayCount3;

	private int baseY;

	final String[][] cropNames;

	final int[][] cropInfo;

	Sprite[] arrowImages;

	private int[] farmMoney;

	private int[][] stockCounts;

	private long[] balance;

	private long[] goldLimits;

	private boolean[][] cropFlags;

	private int[] cellData;

	private int[] cellLayer;

	private int[] cellAge2;

	private int[] cellHits;

	private int[] cellExtra;

	private int[] bufferC;

	private int[] cellTile;

	private int[] cellCount2;

	private boolean[] ownedFlags;

	final String[] stageNames;

	private String[] cropLabels2;

	private String[] itemNames2;

	private String[] cropMessages;

	final int[][] boardCells;

	final int[][] marketPrices;

	Sprite[] tileSprites;

	private int[] cellX;

	private int[] cellY2;

	private int[] bonusLevels;

	private long[] fieldTimeout;

	private boolean[][] unlockFlags;

	private int[] tileAges;

	private int[] energy2;

	private boolean[] achieved;

	final String[] hintTexts3;

	final String[] menuLabels6;

	final String[] tipTexts;

	final String[] cardTexts;

	private String[] menuLabels4;

	private String[] currentLabels;

	private String[] menuLabels3;

	final int[][] gridCoords;

	private int screenState;

	Sprite[] buttonSprites3;

	private int[] energy;

	private int[] cityIncomes;

	private int[] trainingProgress;

	private int[] counters;

	final String[] buttonLabels;

	private String[] landMenuItems;

	private String[] menuTextsA;

	private long[] bestTimes;

	private int[] resources;

	private StringBuffer bodyBuffer;

	private StringBuffer inputBuffer;

	private int[] levels;

	/**
	 * 種の購入画面を描画する
	 */
	private void showSeedPurchase() {
		final int color = Color.rgb(255, 255, 255);

		// Menu rows are 14px apart from y=37, so buildCounter 2 puts the cursor at 65.
		final int y = 37 + buildCounter * 14;
		final int r = 255;
		final int g = 255;
		final int b = 0;

		//------------------------------------------------
		// 背景

		drawGradientPanel(3, 3, 234, 234);

		//------------------------------------------------
		// タイトル

		showMessage("種の購入" + (cityCounter + 1), 12);

		//------------------------------------------------
		// メニュー

		drawLevelList(0, 31, cityCounter, true);

		// 選択カーソル
		drawPointerAlt(12, y, Color.rgb(r, g, b), 1);

		//------------------------------------------------
		// 選択中の種の詳細

		if (achieved[dateKey]) {

			drawHintIcon(dateKey, 22, 176);

			drawItemText(wrapText(getUnitName(dateKey), 160 + 8), 48 + 8, 174 + 4, color, Color.rgb(0, 0, 0));
		}

	}

	/**
	 * メニューと選択項目の説明を描画する
	 */
	private void drawStatusLine() {

		// メニューを描画
		drawMenu(menuLabels3, 8, 28, cursorIndex4, getMenuFlags());

		// 選択項目の説明を描画
		drawMessage(menuLabels6[cursorIndex4]);
	}

	private void drawStopConfirm(boolean confirm) {

		// 確認の場合
		if (confirm) {
			drawHeaderBar("決定キーでスロット停止");
		}

		// スロットの絵柄
		drawFrame(80, 80 + 20, 80, 40);
		// The two reels are 36px apart; waitFrames and reelFrame pick each reel's sprite.
		painter.drawImage(buttonSprites3[waitFrames], 80 + 8, 80 + 25);
		painter.drawImage(buttonSprites3[reelFrame], 80 + 44, 80 + 25);

	}

	/**
	 * 画面内にあるマスへ絵を描く
	 */
	private void drawItemAt(int x, int y, int type) {
		int dx = x - cursorX;
		int dy = y - cursorY2;
		// Only cells from one left/above of the cursor to 6 right and 5 down are drawn. The clip
		// keeps sprites below the 40px header.
		if (-1 <= dx && -1 <= dy && dx <= 6 && dy <= 5) {
			painter.setClip(0, 40, 240, 200);
			// Sprites 1 and 2 are shifted by -7, -2 to line up with the other sprites.
			if (type != 1 && type != 2) {
				painter.drawImage(arrowImages[type], cellToPixelY(dx) + 17,
						cellYWide(dy) + 10);
			} else {
				painter.drawImage(arrowImages[type], cellToPixelY(dx) + 17 - 7,
						cellYWide(dy) + 10 - 2);
			}
			painter.resetClip();
		}
	}

	/**
	 * 全員の畑を収穫し、交配による新種の誕生を処理する
	 */
	private void runHarvest() {
		counterB = 1;

		fastMode = false;

		updateText(1, "早送");
		updateText(2, "\uff7d\uff77\uff6f\uff8c\uff9f");

		flushTopIcons();

		// 全員の取得金額を初期化する
		for (int i = 0; i < 4; i++) {
			goldLimits[i] = 0L;
		}

		dirty8 = true;
		isLoaded2 = true;
		flagI2 = false;

		boolean[] disaster = new boolean[36];

		for (int c = 0; c < 36; c++) {
			disaster[c] = false;
			// 在庫が少なければ値崩れしない
			if (cellCount2[c] < 420) {
				continue;
			}

			// 収穫される畑があれば値崩れ発生
			int i = 0;
			while (i < 56) {
				int px = (cellData[i] & 0xff00) >> 8;
				if (cellHits[i] > 0 && px == c) {
					disaster[c] = true;
					painter.beginFrame();
					drawTileAt(0, 0, 240, 240);
					drawMenuPanel();
					drawStatusBar2(-1);
					drawTitleBar("値崩れ発生！");
					drawDialog("市場ニュース速報です！ " + cropNames[px][0]
							+ "は供給過多の為、値崩れを起こしています！", 200);
					redrawPlot(2000);
					cellCount2[c] -= 50;
					// キーが離されるまで待つ
					while ((updateTouchCounter() & 2) != 0) {
						sleepMs(15);
					}
					break;
				}
				i++;
			}
		}

		// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
		// 取得金額を算出する
		// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー

		// 収穫フラグ
		boolean e2 = false;

		// 全員ループ
		for (int m = 0; m < 4; m++) {
			openSlot(m);

			// 収穫開始メッセージをまだ出していないか
			boolean e3 = true;

			int x2 = 0, s = 0, c = 0;
			long d = 0;
			int k = 0, j = 0;
			for (int i = 0; i < 56; i++) {
				x2 = cellData[i];
				// Bits 0-3 of a cell hold the owner, bits 4-7 the field type index into farmMoney,
				// and bits 8-15 the crop index (0-35).
				s = x2 & 0xF;
				c = (x2 & 0xff00) >> 8;
				x2 = (x2 & 0xF0) >> 4;
				if (s == m) {
					markSlotUsed(i);
					if (cellHits[i] > 0) {
						if (e3) {
							if (!fastMode) {
								painter.beginFrame();
								drawTileAt(0, 0, 240, 240);
								drawMenuPanel();
								drawStatusBar2(-1);
								drawTitleBar(getPlayerName(m) + "は農作物を収穫中です！");
								applyReleaseDelay(delayTicks);
							}
						}
						long x = calcYield(i, true);

						// 畑の種類による掛け率
						switch (farmMoney[x2]) {
						default:
							d = 100L;
						break;

						case 1:
							if (cropFlags[s][5]) {
								d = 80L;
							} else {
								d = 50L;
							}
						break;

						case 2:
							if (cropFlags[s][5]) {
								d = 95L;
							} else {
								d = 70L;
							}
						break;

						case 3:
							if (cropFlags[s][5]) {
								d = 85L;
							} else {
								d = 55L;
							}
						break;
						}
						if ((cellData[i] & 0x2000000) != 0
								&& (cropInfo[c][1] & 0x20) != 0) {
							d = d + 20L;
						}
						k = 16;
						if ((cellData[i] & 0x1000000) != 0
								&& (cropInfo[c][1] & 0x10) != 0) {
							d = d + 20L;
						}
						if ((cellData[i] & 0x2000000) != 0
								&& (cropInfo[c][1] & 0x10) != 0) {
							d = d - 20L;
						}
						if ((cellData[i] & 0x1000000) != 0
								&& (cropInfo[c][1] & 0x20) != 0) {
							d = d - 20L;
						}
						if ((cellData[i] & 0x2000000) != 0
								&& (cropInfo[c][1] & 0x40) != 0) {
							d = d - 12L;
						}
						if ((cellData[i] & 0x1000000) != 0
								&& (cropInfo[c][1] & 0x40) != 0) {
							d = d - 12L;
						}
						// When both 0x400000 and 0x800000 are set, the two divisions stack to one
						// eighth.
						if ((cellData[i] & 0x400000) != 0) {
							d = d / 2L;
						}
						if ((cellData[i] & 0x800000) != 0) {
							d = d / 4L;
						}
						d = d * x / 100L;

						// 値崩れ中は1/10
						if (disaster[c]) {
							d = d / 10L;
						}
						goldLimits[s] = goldLimits[s] + d;

						// 収穫できる種の数を算出する
						int age = cellAge2[i];
						// k stays 16 from age 4 upward; ages 0-3 give 0, 1, 4 and 9.
						if (age * age < 16) {
							k = age * age;
						}
						if (cropFlags[s][6]) {
							j = 4;
						} else {
							j = 2;
						}
						// countFlags(c) must return 1 to 4, or the table index goes out of range.
						int base = k * (new int[] { 100, 50, 33, 25 })[countFlags(c) - 1];
						int age2 = cellAge2[i];
						// For example, age 2, countFlags 1, no cropFlags[s][6]: base 400, 400/65 =
						// 6 seeds, bonus 2*3/2 = 3, total 9.
						int bonus = j * ((4 < age2 ? 4 : age2) + 1) / 2;
						int seeds = base / (cropFlags[s][6] ? 50 : 65);
						if (1 > seeds) {
							seeds = 1;
						}
						seeds = seeds + bonus;
						if (age2 == 5) {
							seeds = seeds + (10 - countFlags(c) * 2);
						}

						stockCounts[s][c] += seeds;

						// 市場在庫に加える
						int stock;
						if (cropFlags[s][6]) {
							// The 50/65 scaling keeps the market stock close to the base count
							// without the cropFlags[s][6] bonus.
							stock = seeds * 50 / 65;
						} else {
							stock = seeds;
						}
						if (disaster[c]) {
							stock = stock / 10;
						}
						cellCount2[c] += stock;

						markSlotUsed(i);

						// 収穫メッセージ表示
						if (!fastMode) {
							drawTitleBar(getPlayerName(m) + "は農作物を収穫中です！(種" + seeds + "個)");
							drawMenuPanel();
							drawCellMarker(i % 8, i / 8, s);
							drawText(formatMoney(d), i, Color.rgb(255, 255, 0));
							applyReleaseDelay(delayTicks);
						}
						cellHits[i] = 0;
						e2 = true;
						e3 = false;

					}
				} else {
					// 右・下・右下が同じ持ち主の場合だけ交配を調べる
					if (i % 8 == 7 || i >= 48) {
						continue;
					}
					s = cellData[i + 1] & 0xF;
					if (s != m || (cellData[i + 8] & 0xF) != m || (cellData[i + 9] & 0xF) != m) {
						continue;
					}
				}

				// a1,a2,a3の結果を取得する
				int[] a1 = new int[1];
				int[] a2 = new int[1];
				int[] a3 = new int[1];
				int d1 = getTilePairResult(i, a1);
				int d2 = findPair(i, a2);
				int d3 = findTileMatchCounted(i, a3, s);

				// 交配があれば土を疲れさせる
				if (d1 != 36 || d2 != 36 || d3 != 36) {
					if (e3 && !fastMode) {
						painter.beginFrame();
						drawTileAt(0, 0, 240, 240);
						drawMenuPanel();
						drawStatusBar2(-1);
						drawTitleBar(getPlayerName(m) + "は農作物を収穫中です！");
						applyReleaseDelay(delayTicks);
					}
					cellLayer[i] += 150;
				}
				if (d1 == 36) {
					cellExtra[i] = 0;
				} else {
					int n = cellExtra[i] + a1[0];
					cellExtra[i] = n;
					// The threshold is 168, or 126 with cropFlags[s][7]. Subtracting 84 keeps the
					// overflow, so 170 becomes 86.
					if (n >= (cropFlags[s][7] ? 9 : 12) * 14) {
						cellExtra[i] = n - 84;
						stockCounts[s][d1] += 3 + randomBelow2(5);

						// Only player 0's discoveries mark the species as owned.
						if (m == 0) {
							ownedFlags[d1] = true;

							if (!fastMode && !paused) {
								drawTileAt(0, 0, 240, 240);
								drawMenuPanel();
								drawStatusBar2(-1);
								drawCellMarker(i % 8, i / 8, s);
								drawText("新種：" + cropNames[d1][0] + "誕生！", i,
										Color.rgb(170, 255, 255));
								redrawPlot(2000);
							}
						}
					}
				}
				if (d2 == 36) {
					bufferC[i] = 0;
				} else {
					int n = bufferC[i] + a2[0];
					bufferC[i] = n;
					if (n >= (cropFlags[s][7] ? 9 : 12) * 14) {
						bufferC[i] = n - 84;
						stockCounts[s][d2] += 3 + randomBelow2(5);

						if (m == 0) {
							ownedFlags[d2] = true;

							if (!fastMode) {
								drawTileAt(0, 0, 240, 240);
								drawMenuPanel();
								drawStatusBar2(-1);
								drawCellMarker(i % 8, i / 8, s);
								drawText("新種：" + cropNames[d2][0] + "誕生！", i,
										Color.rgb(170, 255, 255));
								redrawPlot(2000);
							}
						}
					}
				}
				if (d3 == 36) {
					cellTile[i] = 0;
				} else {
					int n = cellTile[i] + a3[0];
					cellTile[i] = n;
					// This third pairing uses 15 as its step: a threshold of 180 (or 135), with 90
					// carried off.
					if (n >= (cropFlags[s][7] ? 9 : 12) * 15) {
						cellTile[i] = n - 90;
						stockCounts[s][d3] += 3 + randomBelow2(5);

						if (m == 0) {
							ownedFlags[d3] = true;

							if (!fastMode) {
								drawTileAt(0, 0, 240, 240);
								drawMenuPanel();
								drawStatusBar2(-1);
								drawCellMarker(i % 8, i / 8, s);
								drawText("新種：" + cropNames[d3][0] + "誕生！", i,
										Color.rgb(170, 255, 255));
								redrawPlot(2000);
							}
						}
					}
				}

			}
		}

		// 市場在庫を減らし、0～1200に収める
		for (int c = 0; c < 36; c++) {
			// Decay is 7 + (cropInfo[c][2] + 15) * 6, so 97 when that value is 0. The cap is
			// checked after subtracting, and the result is kept within 0 to 1200.
			if ((cellCount2[c] -= 7 + (cropInfo[c][2] + 15) * 6) >= 1200) {
				cellCount2[c] = 1200;
			}
			if (cellCount2[c] <= 0) {
				cellCount2[c] = 0;
			}
		}

		// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
		// 処理を終える
		// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー

		dirty8 = false;
		isLoaded2 = false;

		clampSeedCounts();

		counterB = 0;

		// While paused, earnings go straight into balance and the method returns before endFrame.
		if (paused) {
			if (e2) {
				for (int m = 0; m < 4; m++) {
					// 取得金額を所持金に加える
					balance[m] += goldLimits[m];
					goldLimits[m] = 0L;
				}
			}
			return;
		}

		if (e2) {
			drawTitleBar("農作物を収穫中です！");
			drawMenuPanel();
			applyReleaseDelay(delayTicks);
			screenState = 145;
		}

		else {
			checkPhaseEnd();
		}

		painter.endFrame();
	}

	/**
	 * 残り体力で体を鍛え、最大体力を増やす
	 */
	private void runTraining() {
		int p = cityIncomes[0];
		if (p >= 100) {
			return;
		}
		// Each step costs an eighth of max stamina. For example, max 40 costs 5 per step, so
		// stamina 23 gives 4 steps and leaves 3.
		int w = energy[0] / (p / 8);
		if (w == 0) {
			return;
		}
		farmMode = 1;
		showMessageAndRedraw(1, "早送");
		painter.beginFrame();
		drawColorRect(0, 0, 240, 240, backgroundColor);
		drawHeader();
		drawStatusBar(-1);
		drawWhiteText("体鍛え中です！");
		for (int i = 0; i < w; i++) {
			drawFrame2(20, 90, 200, 60);
			// The trailing dots cycle through 0 to 4 to animate the waiting text.
			switch (i % 5) {
			case 0:
				drawCenteredText5("残り体力で、体鍛え中です    ", 104,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 1:
				drawCenteredText5("残り体力で、体鍛え中です.   ", 104,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 2:
				drawCenteredText5("残り体力で、体鍛え中です..  ", 104,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 3:
				drawCenteredText5("残り体力で、体鍛え中です... ", 104,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			case 4:
				drawCenteredText5("残り体力で、体鍛え中です....", 104,
						Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				break;
			}
			energy[0] -= cityIncomes[0] / 8;
			drawCenteredText5("体力：" + energy[0] + "/" + cityIncomes[0], 124,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			releaseSlot(200);
		}
		trainingProgress[0] += w;
		int g = 0;
		// Every 5 progress points raise the max by 1, and leftover points carry over. At the cap
		// of 100, the five points are still spent.
		while (trainingProgress[0] >= 5) {
			trainingProgress[0] -= 5;
			if (cityIncomes[0] >= 100) {
				break;
			}
			cityIncomes[0]++;
			g++;
		}
		drawFrame2(10, 90, 220, 60);
		if (g > 0) {
			drawCenteredText5("体力の最大値が" + g + "増えました！", 104,
					Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
			int a = cityIncomes[0] - g;
			drawCenteredText5("最大体力：" + a + " → " + cityIncomes[0], 124,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		} else {
			drawCenteredText5("体力の最大値は増えませんでした…", 104,
					Color.rgb(170, 255, 255), Color.rgb(0, 0, 0));
			drawCenteredText5("最大体力：" + cityIncomes[0], 124,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
		painter.endFrame();
		sleepMs(1000);
		farmMode = 0;
	}

	/**
	 * 状態フラグに応じて値を補正する
	 */
	private int applyStatusModifier(int x, int y, int selectedMon, boolean[] bonusApplied) {
		if (!battleMode || flagI || autoPlay3 || (flags & 0x400) != 0 || !isReady()) {

			// Adjustments apply only when selectedMon lies within 1..buttonTop. Flag 0x20 or
			// autoPlay3 leaves y unchanged.
			if (1 <= buttonTop && selectedMon <= buttonTop) {
				if ((flags & 0x20) != 0 || autoPlay3) {

				} else {

					switch (x) {
					case 5:
						y = 4;
						break;

					case 6:
						y = 4;
						break;

					case 13:
						y = 8;
						break;

					case 14:
					case 18:
						y = 186;
						break;

					case 20:
						y = 132;
						break;
					}

					if (7 <= x && x <= 10) {
						y = adjustedValue(x, y);
					}
					else if (21 <= x && x <= 30) {
						y += 64;
					}

					bonusApplied[0] = true;
				}
			}

			if (!ready && flagI && (flags & 0x40) != 0) {
				int newY = -1;
				if (x == 5) {
					newY = 186;
				} else if (x == 6) {
					newY = 8;
				}
				if (newY != -1) {
					y = newY;
					bonusApplied[0] = true;
				}
			}

		}
		else {

			switch (x) {
			case 5:
			case 6:
				bonusApplied[0] = true;
				if ((flags & 0x80) != 0) {
					y -= 140;
				}
			break;

			case 7:
			case 8:
			case 9:
			case 10:
				bonusApplied[0] = true;
				if ((flags & 0x80) != 0) {
					y += 98;
				}
			break;

			case 16:
			case 17:
			case 19:
			case 20:
				bonusApplied[0] = true;
				if ((flags & 0x80) != 0) {
					y += 102;
				}
			break;

			default:
			break;
			}
		}
		return y;
	}

	private int computeStepCost(int col, int row) {
		// 99 marks an unreached cell and is also returned when (col, row) is not in gridCoords.
		int[] steps = new int[gridCoords.length];
		
		for (int i = 0; i < gridCoords.length; i++) {
			steps[i] = 99;
		}

		int centerX = cellX[0];
		int centerY = cellY2[0];

		// A positive pathLength3 measures from cellRow/cellCol instead of the first entry of
		// cellX/cellY2.
		if (0 < pathLength3) {
			centerX = cellRow;
			centerY = cellCol;
		}
		floodReach(steps, centerX, centerY, 0);
		for (int i = 0; i < gridCoords.length; i++) {
			if (col == gridCoords[i][0] && row == gridCoords[i][1]) {
				return steps[i];
			}
		}
		return 99;
	}

	/**
	 * プレイヤー名
	 */
	private String getPlayerName(int level2) {
		return level2 == 0 ? "ハント" : level2 == 1 ? "ランス" : level2 == 2 ? "ボルド" : level2 == 3 ? "エルフ"
				: "--";
	}

	/**
	 * 下位4ビットのうち立っているビットの数
	 */
	private int countEntryBits(int index) {
		int count = 0;
		for (int bit = 0; bit < 4; bit++) {
			// The count covers bits 0-3 only, so the result is 0 to 4.
			if ((marketPrices[index][1] & 1 << bit) != 0) {
				count++;
			}
		}
		return count;
	}

	private boolean[] getSeedMenuFlags() {
		boolean[] flagsRow = unlockFlags[0];
		// The first option is always enabled; the other three follow unlock flags 13-15.
		return new boolean[] { true, flagsRow[13], flagsRow[14], flagsRow[15] };
	}

	/**
	 * 指定マスから到達できるマスへ距離を書き込む
	 */
	private void fillReach(int[] reach, int x, int y, int dist) {
		for (int i = 0; i < boardCells.length; i++) {
			if (x == boardCells[i][0] && y == boardCells[i][1]) {
				reach[i] = dist;
				break;
			}
		}
		if (dist >= moveRange) {
			return;
		}
		// Direction bits: 4 is right, 2 is left, 8 is up (y-1) and 1 is down (y+1). Recursion
		// depth is bounded by moveRange, and a later visit overwrites the stored distance.
		if ((lookupValue(x, y) & 4) != 0) {
			fillReach(reach, x + 1, y, dist + 1);
		}
		if ((lookupValue(x, y) & 2) != 0) {
			fillReach(reach, x - 1, y, dist + 1);
		}
		if ((lookupValue(x, y) & 8) != 0) {
			fillReach(reach, x, y - 1, dist + 1);
		}
		if ((lookupValue(x, y) & 1) != 0) {
			fillReach(reach, x, y + 1, dist + 1);
		}
	}

}
