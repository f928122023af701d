package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private int selectedIndex;
	private int bonusAmount;
	private boolean introDone;
	private int turn;
	private int moneyTotal;
	private int cursorSpeed;
	private int cursorY;
	private Sprite iconSprite2;
	private byte menuState;
	private int delayMax;
	private boolean randomMode;
	private byte actionState;
	private Sprite overlaySprite;
	private boolean isPaused2;
	private byte cursorDir;
	private int panelValue;
	private int offsetX2;
	private int noticeTimer;
	private int offsetY2;
	private int scrollOffset;
	private int drawMode;
	private int eventCount;
	private int eventType;
	private boolean showHelp;
	private int harvestCount;
	private int weatherType;
	private Sprite markerSprite;
	boolean started;
	private int lineCount;
	private int pageIndex;
	private String statusText;
	private int frameTotal;
	private int menuCursor;
	private int menuTop;
	private int boardX;
	private int baseX2;
	private int boardY3;
	private int baseRow;
	private boolean paused;
	private Painter painter;
	private long pcValue;
	private Sprite cursorSprite;
	private int lastCost;
	private boolean popupShown;
	private boolean fastMode2;
	private int delayLong;
	private boolean autoSaveDisabled;
	private int bonusPoints;
	private int alertDelay2;
	private int alertDelay3;
	private int baseLevel;
	private int dragDX;
	private int listOffset;
	private String[] menuLabels4;
	private int dragDY;
	Random random;
	private boolean drawDisasterInfo;
	private int bestScore;
	private boolean dialogOpen;
	private int yearCount;
	private int resultRank;
	public int zoomLevel;
	private int bannerHeight;
	private boolean settingsCustomized;
	private boolean battleMode;
	private int helpPage;
	private int itemCount;
	private boolean unitsHidden;
	Sprite mainSprite;
	private int itemCursor;
	SoundPlayer soundPlayer;
	private boolean compactLayout;
	private boolean dirty6;
	private boolean keyHeld;
	private boolean busy3;
	private int counter;
	private boolean canMove;
	private int stageIndex2;
	private boolean showBorder;
	private int playerCount;
	private int queueIndex;
	private int roundCount;
	private boolean redraw;
	private byte phase;
	private boolean isLoaded2;
	private int stepCount;
	private boolean soundEnabled;
	private int viewMode;
	private int viewIndex;
	private int difficulty4;
	private boolean waiting;
	private int waitCount;
	private int dayPhase;
	private int yieldTotal;
	private int zoneIndex;
	private int cursorIndex5;
	final String[][] nameTable;
	final String[][][] messageTable;
	final int[][][] valueTable;
	final String[][] labelTable;
	Sprite[] buttonSprites;
	private int[] scoreList;
	private int[] actionPoints;
	private int[] cellData;
	private int[] cellTimers;
	private int[] cellHits;
	private int[] cellFlags2;
	private int[] unitLevels;
	private int[] cellOwner;
	private boolean[] eventFlags;
	final String[] menuLabels;
	final String[] menuLabels2;
	final String[] menuLabels3;
	final String[][] cropInfo3;
	private String[] itemNames2;
	private String[] itemNames;
	private final String[] helpTexts;
	final int[][] priceTable;
	private int[][] cellIndices;
	private int[] baseStats;
	final String[][] cropInfo;
	final int[][][] stageTable;
	Sprite[] flowerSprites;
	private int[] staminaLeft;
	private int[] staminaMax;
	private long[] funds;
	private boolean[][] unlockFlags;
	private int[] cellFlags3;
	private int[] cellCounts;
	private String paddingLeft;
	private String messageText;
	final String[] shopNames;
	final String[] playerNames;
	final String[] rankNames;
	final String[][] cropDetails;
	private String[] eventNames;
	private String[] weatherNames;
	private String[] altChoices;
	private String[] messageTexts;
	private int screenState3;
	private long[] accrued;
	private int[] harvestCounts;
	private int[] cropCounts;
	private int[] rankPoints;
	final int[][] costTable;
	private Thread gameThread;
	private int[] historyValues;
	private int keyCode;
	private int keyDelay;
	private int[] yearValues;
	private int[] bonusValues;
	private int[] growthValues;

	/** メッセージ枠の描画 */
	private void drawMessageBox(String text, int top) {
		int lines = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines++;
			}
		}
		// 12 pixels of padding on each side, matching the text offset below. Height is 16 per
		// newline plus 28, so a single line gives 28. The box is centred on a 240-pixel width: a
		// text 100 wide gives width 124 and left 58. Wider text gives a negative left.
		int width = measureTextWidth(text) + 24;
		int height = lines * 16 + 28;
		int left = (240 - width) / 2;
		fillWindow(left, top, width, height);
		drawWindowFrame(left, top, width, height, Color.rgb(255, 255, 0));
		drawWindowText(text, left + 12, top + 8, Color.rgb(255, 255, 255));
	}

	private void showCommunicatingTop() {
		drawCenteredLabel("\u901a\u4fe1\u4e2d\u2026", 104);//"通信中…"
		painter.beginFrame();
		painter.endFrame();
	}

	/** ポインタの描画 */
	private void drawPointer(int px, int py, int color, int dir) {
		int	dx;

		// Five 2-pixel columns, shorter by 2 each step and centred on py, form a triangle. Type 0
		// steps left and type 1 steps right, each reaching 8 pixels from px. Any other value
		// stacks all five columns at px.
		switch (dir) {
		case 0:
			dx = -2;
			break;
		case 1:
			dx = 2;
			break;
		default:
			dx = 0;
		}

		drawColorRect(px, py - 5, 2, 10, color);
		px += dx;
		drawColorRect(px, py - 4, 2, 8, color);
		px += dx;
		drawColorRect(px, py - 3, 2, 6, color);
		px += dx;
		drawColorRect(px, py - 2, 2, 4, color);
		px += dx;
		drawColorRect(px, py - 1, 2, 2, color);
	}

	/** 汎用メニューの描画 */
	private void drawMenu(String label[], int labelx, int labely, int suby, int lsel) {
		String	str;
		int		sely;

		int count = label.length;
		int x = labelx + 30;
		int y = labely + 3;
		// Rows are 14 pixels apart, and the text starts 30 pixels right of labelx so the pointer
		// fits in front of it.
		showBorderIfNeeded(x, y, maxTextWidth(label), 14, count, true, (screenState3 != 0 || isPaused2), true);

		for (int lloop = 0; lloop < count; lloop++) {
			if (lsel == lloop) {
				sely = labely + 14 * lloop + 8;
				drawPointer(labelx + 12, sely, Color.rgb(255, 0, 0), 1);
				str = label[lloop];
				y = labely + 14 * lloop + 3;
				drawOutlinedText2 (str, x, y, Color.rgb(255,255,0),Color.rgb(0,0,0));
			} else {
				str = label[lloop];
				y = labely + 14 * lloop + 3;
				drawOutlinedText2 (str, x, y, Color.rgb(255,255,255),Color.rgb(0,0,0));
			}

			// 選択ｽﾗｲﾄﾞﾊﾞｰの描画
			if (getSelectedIndex() == lloop) {
				sely = labely + 14 * lloop;
				int boxW = maxTextWidth(label) + 4;
				int boxH = painter.lineHeight() + 2;
				drawColorRect(labelx + 28, sely + 2, boxW, boxH, Color.rgb(255, 255, 0));
				drawColorLabel (label[lloop], x, y, Color.rgb(0, 0, 0));
			}
		}
	}

	/** 購入dialog */
	private void showPurchaseDialog(int kind) {
		String	str2;
		String	str;

		switch (kind) {
			case 0: // 選択中
				str = itemNames2[listOffset] + "\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f"; //+"を買いますか？"
				str +=" " + cropInfo3[listOffset][0];

				str2 = "\u8cbb\u7528\uff1a"+formatMoney(decayedValue(listOffset)); // "費用："
				str2+= "\n\u4f53\u529b\uff1a10\u6d88\u8cbb(\u6b8b\u308a" + actionPoints[0] + ")";  // "体力：10消費(残り"
				drawConfirmDialog(16, 40, 208, 160, showBorder);

				break;

			case 1: // 購入後
				str = itemNames2[listOffset]+"\u3092\u8cb7\u3044\u307e\u3057\u305f\uff01"; // +"を買いました！"
				str += " " + cropInfo3[listOffset][1];

				str2 = "";
				drawResultDialog (16, 40, 208, 160);

				break;
			default:
				str = "";
				str2 = "";
		}

		// listOffset must be valid in itemNames2, cropInfo3 and buttonSprites. The sprite is drawn
		// even for a kind other than 0 or 1, where both texts are empty.
		painter.drawSprite(buttonSprites[listOffset], 100, 106);
		drawCenteredText5(wrapText(str, 184), 50, Color.rgb(255,255,255), Color.rgb(0,0,0));
		drawCenteredText5(wrapText(str2, 184), 150, Color.rgb(255,255,255), Color.rgb(0,0,0));
	}

	/** セル上の人数アイコンを描画 */
	private void drawUnitIcons(int index) {
		int	lhitcount = 0;
		int lsprite = 8;
		int joffx = 0;
		// Eight cells per board row. x holds the row and y the column, which is why y goes to
		// cellX and x goes to cellY. Index 19 gives row 2, column 3, before the scroll offsets are
		// taken off.
		int x = index / 8 - offsetY2;
		int y = index % 8 - offsetX2;
		int lowx = 0;
		int lowy = 0;

		// 種別5のセルは描画しない
		if ((cellData[index] & 15) == 5) {
			return;
		}

		if (cellFlags2[index] > 0 && !unitsHidden && (canMove || isLoaded2)) {
			if (cellHits[index] > 0) {
				// スプライトのＩＤを調べる
				int pointer = (cellData[index] & 0xff00) >> 8;
				// 人数セット
				int unitCount = cellHits[index];

				// The compact layout draws at most four icons whatever the count, and nothing for
				// a count above 5.
				if (compactLayout) {
					lowx = cellX(y);
					lowy = cellY(x);
					switch (cellHits[index]) {
					case 0:
					case 1:
						drawCrop(pointer, lowx, lowy - 3);
						break;
					case 2:
					case 3:
						drawCrop(pointer, lowx - 4, lowy - 3);
						drawCrop(pointer, lowx + 4, lowy - 3);
						break;
					case 4:
					case 5:
						drawCrop(pointer, lowx - 7, lowy - 3);
						drawCrop(pointer, lowx, lowy - 3);
						drawCrop(pointer, lowx + 7, lowy - 3);
						if (unitLevels[index] >= 5)
							drawCrop(pointer, lowx + 14, lowy - 3);
						break;
					}
					if (cellHits[index] > 3 && cellOwner[index] >= 5) {
						drawCrop(pointer, lowx - 4, lowy + 10);
						drawCrop(pointer, lowx + 4, lowy + 10);
					}
					return;
				}

				// Icons step lsprite pixels to the right from joffx. With 3 units they land at -2,
				// 5 and 12. A count above 5 takes the default branch and stacks every icon at one
				// spot.
				switch (unitCount) {
				case 0:
				case 1:
					joffx = 4;
					lsprite = 0;
					break;
				case 2:
					joffx = 0;
					lsprite = 8;
					break;
				case 3:
					joffx = -2;
					lsprite = 7;
					break;
				case 4:
					joffx = -3;
					lsprite = 5;
					break;
				case 5:
					joffx = -5;
					lsprite = 5;
					// レベル5以上なら描画数を増やす
					if (unitLevels[index] >= 5) {
						// Level 5 or more turns 5 units into 9 icons, packed 5 pixels apart.
						unitCount += 4;
					}
					break;
				default:
					joffx = 0;
					lsprite = 0;
					break;
				}

				for (lhitcount = 0; lhitcount < unitCount; lhitcount++) {
					lowx = cellX(y) + joffx + lsprite * lhitcount;
					lowy = cellY(x) + 2;
					drawCrop(pointer, lowx, lowy);
				}

				if (cellHits[index] > 3 && cellOwner[index] >= 5) {
					for (int i = 0; i < 4; i++) {
						lowx = cellX(y) + 5 * i - 3;
						lowy = cellY(x) + 19;
						drawCrop(pointer, lowx, lowy);
					}
				}

			}
		}
	}

	/* ｽﾃｰﾀｽ画面を描画

	 */
	private void drawFrame(boolean countmode) {
		drawTileAt(0, 0, 240, 240);
		drawFrame3(3, 3, 240 - 6, 240 - 6);

		// Four panels, 55 pixels apart, fill the 240 by 240 frame.
		drawFieldInfo(0, 10, countmode);
		drawFieldInfo(1, 65, countmode);
		drawFieldInfo(2, 120, countmode);
		drawFieldInfo(3, 175, countmode);
	}

	/** ステータス用日付の表示 */
	private void drawStatusBar(int playerNo) {

		drawGradient();


		drawItemText(getDateText(), 4, 4, Color.rgb(255,255,255),Color.rgb(0,0,0));
		String str;
		if(playerNo==-1){
			drawItemText(getDateText(), 4, 4, Color.rgb(255,255,255),Color.rgb(0,0,0));
			// -1 shows player 0's amount without a class name.
			str = formatNumber(accrued[0]);
			drawRightText(str, 240 - 4, 4, Color.rgb(255,255,255),Color.rgb(0,0,0));
		}else {
			drawItemText(getDateText(), 4, 4, Color.rgb(255,255,255),Color.rgb(0,0,0));
			str = getClassName(playerNo) + " / " + formatNumber(accrued[playerNo]);
			drawRightText(str, 240 - 4, 4, Color.rgb(255,255,255),Color.rgb(0,0,0));
		}
	}


	/** レベルアップ用 */
	private void trainUnit(int index) {
		// レベル最大チェック
		int lmax = unlockFlags[index][10]?120:100;
		// The level cap is 120 with unlock flag 10 and 100 otherwise. A unit already at the cap
		// spends nothing.
		if (lmax <= staminaMax[index])
			return;

		//ジムフラグがあれば体力15を使ってレベルを3上げ、なければ体力5を使ってレベルを1上げる。
		boolean jimFlag = unlockFlags[index][11];
		int jimUpgrade	= (jimFlag)?1 : 0;

		// 必要値チェック
		if (staminaLeft[index] < (jimFlag ? 15 : 5)
				|| funds[index] < calcCost(index, jimUpgrade) ) {
			return;
		}

		// 所持値から資金と体力を消費する
		funds[index] -= calcCost(index, jimUpgrade);
		staminaLeft[index] -= jimFlag ? 15 : 5;

		// レベルアップ
		staminaMax[index] += jimFlag?3:1;
		lmax = unlockFlags[index][10]?120:100;
		if (lmax < staminaMax[index])
			staminaMax[index] = lmax;

		if(jimUpgrade==0){
			showBanner("\u30d7\u30ed\u30c6\u30a4\u30f3\u98f2\u307f\u4e2d\uff01");
		} else {
			showBanner("\u30b8\u30e0\u3067\u4f53\u935b\u3048\u4e2d\uff01");
		}

		if (!autoSaveDisabled)
			advanceTurn(alertDelay2);
	}

	private void advanceTurn(int basedelay) {
		if (fastMode2) {
			dayPhase = 5;
			showMessageAndRedraw(1, "\u89e3\u9664");
		}
		painter.beginFrame();
		// dayPhase divides the base delay, so fast mode with dayPhase 5 cuts 300 to 60. A phase of
		// 0 keeps the full delay instead of dividing by zero.
		waitFrames2(dayPhase != 0 ? (basedelay / dayPhase) : basedelay);
		painter.endFrame();
	}

	/** セルの気候名を取得する
	 */
	private String getTerrainName(int cell) {
		// The tropical bit is tested first, so a cell with both bits set counts as tropical.
		if ((cellData[cell] & 0x02000000) != 0) {
			return "\u71b1\u5e2f"; // "熱帯"
		} else if ((cellData[cell] & 0x01000000) != 0) {
			return "\u5bd2\u51b7"; // "寒冷"
		} else {
			return "\u6e29\u6696\u6e7f\u6f64"; // "温暖湿潤"
		}
	}


	/** 施設の維持費を計算する
	 */
	private long getCost(int cell) {
		// Cells whose low nibble is 5 have no upkeep. drawUnitIcons skips type 5 cells the same
		// way.
		if ((cellFlags3[cell] & 0xf) == 5) {
			return 0;
		}

		// 維持費
		long mcost = stageTable[stageIndex2][cell][1] ;

		// The nibble test gives 1.5 times the upkeep, rounded down by integer division: 101
		// becomes 151.
		if(canPlaceType( cellFlags3[cell] &     15, (cellFlags3[cell] &    240)>>4))
			mcost = mcost*3/2;

		// For each of flags 1 to 12 that is set, the price is added once. Index 0 is never
		// counted, and a cell whose bits 8 to 15 equal 40 pays no such extra.
		if(((cellFlags3[cell] & 0xff00) >> 8) != 40) {
			long tmpcost=computePrice(cell,false);
			for(int i=1;i<=12;i++) {
				if(getCropFlags(cell)[i])
					mcost += tmpcost;
			}
		}
		return ( mcost );
	}


	/** 指定位置の値を日付形式で返す */
	private String formatStat(int card, int pos) {
		return formatDate2(card, cellIndices[card][pos]);
	}

	/** ローカル変数の初期化
	 */
	private void resetGame() {
		loadSaveData();
		// introDone is read after the first load, and it is put back after the slot is cleared and
		// loaded again. That way the reset defaults never undo it.
		boolean logo = introDone;
		switch (menuState) {
		case 7:
			break;
		default:
			clearSaveSlot(2, 12000, 0);
			loadSaveData();
			// デフォルト値の設定
			moneyTotal = 6;
			delayMax = 700;
			delayLong = 400;
			bonusPoints = 200;
			alertDelay2 = 300;
			alertDelay3 = 600;
			settingsCustomized = false;
			introDone = logo;

			saveGame();
			// Setting -1 forces the stats reset in the next switch whenever the settings were
			// reset.
			actionState = -1;
		}

		switch (actionState) {
		case 2:
			break;
		default:
			baseStats[0] = 1000;
			for (int i = 0; i < 10; i++)
				cellIndices[0][i] = 1000;

			// The bound includes messageTexts.length itself, so baseStats and cellIndices need
			// messageTexts.length + 1 entries.
			for (int i = 1; i <= messageTexts.length; i++) {
				baseStats[i] = 1;
				for (int j = 0; j < 10; j++) {
					cellIndices[i][j] = 1;
				}
			}
			saveGame();
			break;
		}

		switch (cursorDir) {
		case 2:
			break;
		default:
			drawDisasterInfo = false;
			saveGame();
			break;
		}

		// disaster info on forces difficulty 1, after the flag may have been cleared above.
		if (drawDisasterInfo) {
			difficulty4 = 1;
		}

		// ランダム生成
		random = new Random();
		screenState3 = -2;
	}

	/** ゲームスレッドか調べる。
	 */
	private boolean isGameThread() {
		// gameThread must already be set; the threads are compared by id.
		return Thread.currentThread().getId() == gameThread.getId();
	}

	/** 画面上部のテキストを設定します。
	 *  手持ちのアイコンを更新します。
	 */
	private void setTitles(String t1, String t2) {
		paddingLeft = t1;
		messageText = t2;
		updateText(1, t1);
		updateText(2, t2);
		flushTopIcons();
	}

	/** タッチ位置にある選択可能なセルを探す
	 */
	private boolean findCell(int mx, int my) {
		for (int fy = 0; fy < 5; fy++) {
			for (int fx = 0; fx < 6; fx++) {
				int x1 = fx * 35;
				int y1 = fy * 35;
				int y2 = y1 + 35 + 7;
				// The grid is 6 by 5 cells, 35 pixels apart. Each hit box is shifted 15 pixels
				// right and 42 down, with inclusive edges: column 2 covers x 85 to 120.
				if ((x1 + 15) > mx || mx > (x1 + 50))
					continue;
				if (y2 > my || my > (y1 + 77))
					continue;
				// The first reachable cell in row order wins. lastCost keeps the last cost
				// computed even when false is returned.
				lastCost = computeDistance(boardX + fx, boardY3 + fy);
				if (lastCost <= frameTotal) {
					baseX2 = fx;
					baseRow = fy;
					return true;
				}
			}
		}
		return false;
	}

	/** 入力待ちを行う
	 */
	private void waitForTurn(int timeout) {
		int i;
		busy3 = true;
		// The timeout is counted in 15 ms polls, and -1 means wait until input.
		i = timeout / 15;
		clearFlag(0);
		// 入力が離されるまで待つ
		while (updateTouchCounter() != 0) {
			sleepMs(15);
		}
		// コントローラ入力待ち
		while (updateTouchCounter() == 0) {
			sleepMs(15);
			if (timeout != -1) {
				if (--i == 0) {
					break;
				}
			}
		}
		setStateWaiting();
		clearFlag(0);
		revealItem(0);
		resetState2();
		busy3 = false;
	}

	/** シナリオ共通更新 */
	private void updateScreen() {
		if (screenState3 == 111 && !randomMode && !popupShown) {
			if (battleMode)
				applyDimmed(false);
			showStatus(true);
		} else {
			showStatus(false);
			applyDimmed(true);
		}

		// ボタン表示更新
		switch (screenState3) {
		case 120:
			if (counter == 124) {
				setButtonLabels("\u623b\u308b", "", "", ""); // "戻る"
			}
			break;
		case 121:
			if (counter == 124) {
				setButtonLabels("", "\u623b\u308b", "", ""); // "戻る"
			}
			break;
		case 122:
			setButtonLabels("", "", "\u901a\u5e38\n\u753b\u9762", ""); // "通常\n画面"
			break;
		case 124:
			setButtonLabels("\u81ea\u5206\u306e\n\u72b6\u614b", "\u5168\u54e1\u306e\n\u72b6\u614b", "\u4fbf\u5229\n\u753b\u9762", "\u5929\u707d\u7b49\n\u5165\u5207"); // "自分の\n状態", "全員の\n状態", "便利\n画面", "天災等\n入切"
			break;
		default:
			setButtonLabels("", "", "", "");
			break;
		}

		// ドラッグ量の反映
		switch (screenState3) {
		case 119:
		case 122:
		case 124:
			if (dragDX != 0 || dragDY != 0)
				slideVertical(dragDX, dragDY);
			break;
		case 117:
			if (dragDX != 0 || dragDY != 0)
				stepPathB (dragDX, dragDY);
			break;
		default:
			break;
		}
		// Drag deltas are used at most once per update, so a leftover drag is not applied again.
		dragDX = dragDY = 0;
	}

	private void doNothing2() {
	}

	/** 通信中表示 */
	private void showCommunicatingBottom() {
		drawCenteredTitle("\u901a\u4fe1\u4e2d\u2026", 112); //"通信中…"
		painter.beginFrame();
		painter.endFrame();
	}

	/** ポインタの描画 */
	private void drawPointerAlt(int px, int py, int c, int type) {
		int	dx;

		switch (type) {
		case 0:
			dx = -2;
			break;
		case 1:
			dx = 2;
			break;
		default:
			dx = 0;
		}

		drawColorRect(px, py - 5, 2, 10, c);
		px += dx;
		drawColorRect(px, py - 4, 2, 8, c);
		px += dx;
		drawColorRect(px, py - 3, 2, 6, c);
		px += dx;
		drawColorRect(px, py - 2, 2, 4, c);
		px += dx;
		drawColorRect(px, py - 1, 2, 2, c);
	}

	/** オプション画面の配置 */
	private void showOptions() {
		clearFrame2();
		// タイトル
		drawCenteredText5("\u30aa\u30d7\u30b7\u30e7\u30f3", 15, Color.rgb(204,255,204),Color.rgb(0,0,0)); // "オプション"

		// 移動速度
		drawMenuItem(
				"\u81ea\u5206\u3059\u3054\u308d\u304f\u79fb\u52d5\u901f\u5ea6",// "自分すごろく移動速度",
				padLeft(cursorIndex5 / 10, 4),
				"\u81ea\u5206\u304c\u3059\u3054\u308d\u304f\u79fb\u52d5\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u5c0f\u3055\u3044\u65b9\u304c\u65e9\u304f\u306a\u308a\u307e\u3059\u3002\u521d\u671f\u5024\u306f40\u3067\u3059\u3002",
				0);

		// CPU速度
		drawMenuItem(
				"CPU\u3059\u3054\u308d\u304f\u901f\u5ea6",// "CPUすごろく速度",
				padLeft(bonusAmount / 10, 4),
				"CPU\u304c\u3059\u3054\u308d\u304f\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f20\u3067\u3059\u3002",
				1);

		drawMenuItem("\u8fb2\u5712\u901f\u5ea6",//"農園速度",
			padLeft(cursorY / 10, 4),
				"\u8fb2\u5712\u3067\u82bd\u304c\u306a\u3063\u305f\u308a\u3001\u53ce\u7a6b\u3092\u884c\u3063\u305f\u308a\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f60\u3067\u3059\u3002",//"農園で芽がなったり、収穫を行ったりするときの速度設定です。.."
				2);

		drawMenuItem(
				"CPU\u8fb2\u5712\u901f\u5ea6",// "CPU農園速度",
				padLeft(turn / 10, 4),
				"CPU\u304c\u8fb2\u5712\u3067\u4f5c\u696d\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f30\u3067\u3059\u3002",//"CPUが農園で作業をするときの速度設定です。こ..."
				3);

		drawMenuItem(
				"\u97f3\u697d",// "音楽",
				padLeft(cursorSpeed, 4),
				"\u97f3\u697d\u3092\u9cf4\u3089\u3059\u304b\u3068\u3001\u9cf4\u3089\u3059\u5834\u5408\u306e\u97f3\u91cf\u306e\u8a2d\u5b9a\u3067\u3059\u3002",// "音楽を鳴らすかと..."
				4);

		// ループ設定
		drawMenuItem(
				"\u5de6\u53f3\u30eb\u30fc\u30d7",// "左右ループ",
				dirty6 ? "  \u5165" : "  \u5207",
				"\u8fb2\u5712\u3067\u9078\u629e\u4f4d\u7f6e\u3092\u79fb\u52d5\u3059\u308b\u3068\u304d\u3001\u5de6\u53f3\u306e\u7aef\u304b\u3089\u53cd\u5bfe\u306e\u7aef\u3078\u30eb\u30fc\u30d7\u3057\u3066\u79fb\u52d5\u3059\u308b\u304b\u306e\u8a2d\u5b9a\u3067\u3059\u3002",// "農園で選択位置を移動する..."
				5);

	}

	/** 購入dialog */
	private void showPurchaseDialogAlt(int kind) {
		String	str2;
		String	str;
		long cost;

		// The offset is chosen by reference, not by content: only the very altChoices array gives
		// offset 0, and any other array adds 8. For example, selectedIndex 2 gives cropIndex 10,
		// which must be valid in cropDetails and flowerSprites.
		int cropIndex = ((menuLabels4 == altChoices)?0:8) + selectedIndex;
		switch (kind) {
		case 0: // 選択中
			str = menuLabels4[selectedIndex] +"\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f"; //+"を買いますか？"
			str +=" " + cropDetails[cropIndex][0];

			cost = priceOf(0, cropIndex);
			str2 = "\u8cbb\u7528\uff1a"+formatNumber2(cost); // "費用："
			str2+= "\n\u4f53\u529b\uff1a10\u6d88\u8cbb(\u6b8b\u308a" + staminaLeft[0] + ")";  // "体力：10消費(残り"
			drawYesNo(16, 35, 208, 170, showBorder);
			break;

		case 1: // 購入後

			str = menuLabels4[selectedIndex]+"\u3092\u8cb7\u3044\u307e\u3057\u305f\uff01"; // +"を買いました！"
			str += " " + cropDetails[cropIndex][1];

			str2 = "";
			showNotice (16, 35, 208, 170);
			break;
		default:
			str = "";
			str2 = "";
		}

		painter.drawSprite(flowerSprites[cropIndex], 100, 101);
		drawCenteredText5(wrapText(str, 184), 45, Color.rgb(255,255,255), Color.rgb(0,0,0));
		drawCenteredText5(wrapText(str2, 184), 150, Color.rgb(255,255,255), Color.rgb(0,0,0));
	}

}
