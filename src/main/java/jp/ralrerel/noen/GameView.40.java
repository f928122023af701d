package jp.ralrerel.noen;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private int cursorIndex;
	private int selectedIndex2;
	private boolean randomMode;
	private int colorIndex;
	private int backgroundColor;
	private boolean autoSave;
	private int dialogColor;
	private boolean cursorVisible;
	private int pathLength2;
	private int levelCap;
	private Painter painter;
	private int baseIndex;
	private int cursorCol2;
	private int cursorRow;
	private boolean debugFlag;
	private boolean soundEnabled;
	private int cellOriginX;
	private int itemCount2;
	private int buttonTop;
	private int cellOriginY;
	private int buttonRowY;
	private int yearCount;
	private long startTime;
	private int pageIndex;
	private int viewOffsetX;
	private int boardOffsetY2;
	private int cursorX5;
	private long lastUpdateTime;
	private boolean debugFlag2;
	private boolean battleMode;
	private int cursorY8;
	private int gameMode;
	private int cursorWidth;
	private int cursorHeight;
	private int dayCount2;
	private boolean exitConfirming;
	private int frameCount;
	SoundPlayer soundPlayer;
	private int targetX;
	private boolean dragActive;
	private int targetY;
	private int selectedSlot;
	private String[] dialogLines;
	private int bonusPoints2;
	private boolean confirmExit2;
	private int lineCount;
	Sprite background2;
	private int activePlayer;
	private int menuMode;
	Sprite bagSprite;
	Sprite cancelButton;
	private int panelColor;
	Sprite backButton;
	private long lastTapTime;
	private boolean confirmed2;
	private int harvestCount;
	Sprite frameSprite;
	private int scrollOffset;
	private int bonusIndex;
	private boolean compact;
	private boolean hitPending;
	private boolean tutorialShown;
	private int fieldLevel;
	private int weatherType;
	private byte phase;
	private int resultCode;
	private boolean redrawRequested;
	private int rowCount;
	private int columnCount;
	Sprite selectSprite;
	private int rankIndex;
	private boolean menuOpen;
	private boolean paused;
	private boolean dialogOpen;
	private boolean helpShown;
	private byte subPhase;
	private int cursorIndex3;
	private boolean saveRequested;
	private int comboCount2;
	private boolean scrollLocked;
	private boolean seenFlag;
	private int textColor;
	private int cursorColumn;
	private boolean hardMode;
	private int achieveCount;
	private int bonusCount2;
	private int diagEntry;
	private boolean vibrationEnabled;
	private long elapsed;
	private long lastDown;
	private int cursorX7;
	private int yearIndex;
	private int coinCount3;
	private int zoomLevel;
	private boolean needsRedraw;
	final String[][] messageTable;
	final String[][] dialogTable;
	Sprite[] cropSprites;
	private int[] cellTypes;
	private int[] cellLevels;
	private int[] cellData;
	private String[] infoLines;
	private final String[] monthNames;
	final int[][] boardCells;
	private int[][] routeTable;
	private int[][] cellIndices;
	final int[][][] layoutTable;
	final String[] playerNames;
	Sprite cursorSprite;
	Sprite[] iconSprites;
	private int[] itemCounts;
	private long[] saveTimes;
	private int[] cellFlags3;
	private int[] cellLevel;
	private int[] growthStages;
	private int[] waterLevels;
	private int[] harvestCounts;
	private boolean[] watered;
	private boolean[] harvested;
	final String[] seasonNames;
	final String[] cropDescs;
	final String[] weatherNames;
	final String[] tipTexts;
	final String[][] eventTable;
	private String[] statusTexts;
	private String[] reportTexts;
	private String[] resultTexts;
	private String[] rankTexts;
	private String[] titleTexts;
	private String[] menuItems;
	private String[] messageTexts;
	private boolean[] visited;
	final int[][] priceTable;
	private int screenState3;
	final int[][] growthTable;
	final String[][] helpTexts;
	final int[][] costTable3;
	private int[] cityCounts;
	private int[] buyPrices;
	private int[][] cropCounts;
	private long[] accrued;
	private boolean[] boughtFlags;
	final int[][] cropYieldTable;
	private boolean[] isDoneFlags;
	private boolean[] keyPressedStates;
	private boolean[] keyRepeatStates;
	private boolean editing;
	private boolean[] slotActive;
	private boolean[] cellDirty;
	private int[] actionQueue;
	private int[] boxX;
	private int[] boxY;
	private int[] boxW;
	private int[] boxH;
	private int[] idTable;
	private boolean[] boxEnabled;
	private boolean[] unlockedFlags;
	private int[] msgX;
	private int[] highlights;
	private int[] cellStates3;
	private int[] dataArr;
	private int[] bonusTable;
	private String[] itemTexts;
	private String[] bodyArr;
	private long[] recordValues;
	private TouchHandler touchHandler;

	private void drawYesNoDialog(int x3, int y3, int w3, int h3, boolean flg3 ) {
		//はい／いいえの確認ボックス
		drawFrame2(x3, y3, w3, h3);

		int y2 = y3 + h3 - 16;
		// flg3 true highlights はい, false highlights いいえ.
		this.drawButtonText("はい", 	80,   y2, ( flg3 ) ? Color.rgb( 0  , 0  , 0   ) : Color.rgb( 255, 255, 255 ), ( flg3 ) ? Color.rgb( 255, 255, 0 ) : dialogColor);
		this.drawButtonText("いいえ", 130,  y2, (!flg3 ) ? Color.rgb( 0  , 0  , 0   ) : Color.rgb( 255, 255, 255 ), (!flg3 ) ? Color.rgb( 255, 255, 0 ) : dialogColor );


		// Earlier choices are cleared so that only these two are active. Choice 0 is はい and choice
		// 1 is いいえ, at the same x and y where they are drawn.
		clearChoices();
		addChoice(80 , y2,  0);
		addChoice(130, y2,  1);
	}

	private void drawCell(int index) {
		// Cells are laid out 9 per row, and positions are shifted by the cursor column and row.
		int x = getColumnX(index % 9 - cursorCol2);
		int y = this.getRowY(index / 9 - cursorRow);

		int layer = (cellFlags3[index] & 0x000f);
		int w;
		int h;

		if ( debugFlag ) {
			w = 25;
			h = 22;
		} else {
			w = 35;
			h = 35;
		}

		int kind = this.cellKind( index );
		if ( kind == 0 ) {//通常マス用表示
			painter.drawImage(( debugFlag ) ? bagSprite : background2, x,y);
			// Layer 5 gets no color overlay.
			if ( layer != 5 ) {
				drawColorRect(x,y,w,h, getTypeColor(layer));
			}
		} else if ( kind == 1 ) {
			painter.drawImage(( debugFlag ) ? this.backButton : cancelButton,x,y);
		}
	}

	private void drawCommandMenu() {
		this.drawList(menuItems, 8,28, cursorIndex);
		this.drawMessage(cropDescs[cursorIndex]);
	}

	private void drawTurnScreen() {
		selectSlot(this.bonusPoints2);
		this.drawColorRect(0,0,240,240,this.backgroundColor);
		this.drawStatusBar(this.bonusPoints2);
		this.drawHeaderBar(getClassName(this.bonusPoints2) + "の番です");
		drawMapItems();
		drawCellHighlight(this.cityCounts[this.bonusPoints2],buyPrices[this.bonusPoints2]);
	}

	/**
	 * Centres the text on the 240-pixel screen width. Text wider than 240 gets a negative x.
	 */
	private void drawCenteredText(String s, int i, int j, int k) {
		//中央寄せテキスト表示用
		drawItemText( s , (240-measureMaxLineWidth(s)) / 2, i, j, k );
	}

	/**
	 * tryLevelUp must eventually return false, or this loop never ends.
	 */
	private void levelUpAll(int x, int y) {
		painter.beginUpdate();
		int count = 0;
		while ( this.tryLevelUp(0, x, y) ) {
			count++;
		}
		painter.endUpdate();
		screenState3 = 123;
		flagRedraw();
		drawTitle2( ( count > 0 ) ? count + "回、LVアップしました！" : "LVアップしませんでした！" );
		consumeRedraw();
		refreshAll();
	}

	/**
	 * Returns the id of the touched region, 7 for the drag box, or -1 when nothing is hit. Checks
	 * run in a fixed order and the first match wins, so reordering them changes which button a tap
	 * near two regions selects.
	 */
	private int hitTest(int px, int py, int slot) {

		if ( this.dragActive && isInsideRect(this.cursorX5,this.cursorX5 + this.cursorWidth, this.cursorY8, this.cursorY8 + this.cursorHeight, px, py)) {
			return 7;
		}

		// Box coordinates are in board space, so the touch point is shifted by the view offsets
		// before any box test.
		int x3 = px + viewOffsetX;
		int y3 = py + boardOffsetY2;

		if ( autoSave ) {
			if (
				isInsideRect(
					cursorX7,
					cursorX7+scalePercent(47),
					coinCount3-scalePercent(20),
					coinCount3-scalePercent(20)+scalePercent(134),
					x3, y3
				) &&
				boxEnabled[2]==true
			) {
				return 2;
			}

			if (
				isInsideRect(
					cursorX7 + scalePercent(47),
					cursorX7 + scalePercent(96),
					coinCount3 - scalePercent(20),
					coinCount3 - scalePercent(20) + scalePercent(134),
					x3, y3
				) &&
				boxEnabled[3] == true
			) {
				return 3;
			}
		}

		// This exact-box pass is skipped once confirmExit2 is set. The widened pass below sets it,
		// so after one hit through a widened region only the widened regions are tested.
		if ( !confirmExit2 ) {
			for ( int i = 0; i < this.itemCount2; i++ ) {
				// 四角の境界ではなく、境界の左右上下にも少し幅を持たせる
				int fuse0 = idTable[i] == 0 ? -2 : 8;
				int fuse1 = idTable[i] == 1 ?  -2 : 0;
				if ( !battleMode && 21 <= idTable[i] && idTable[i] <=30 ) {
					fuse0 = +2;
				}
				int fuse2 = 0;

				if ( !battleMode ) {
					fuse2 = idTable[i] == 11 ? 8 : 0;
					if ( 200 < x3 ) {//右端か
						fuse2 = hardMode && ( idTable[i] == 5 || idTable[i] == 6 ) ? +6 : +24;
					}
				}

				if ( isInsideRect(
					boxX[i],
					boxX[i]  + boxW[i] + scalePercent( fuse2 ),
					boxY[i]           + scalePercent( fuse1 ),
					boxY[i]  + boxH[i] + scalePercent( fuse0 ),
					x3, y3
				) && boxEnabled[i] == true ) {
					return idTable[i];
				}
			}
		}

		for ( int i = 0; i < this.itemCount2; i++ ) {
			boolean flg3 = false;

			switch ( idTable[i] ) {
				case 12 :
				case 11 : flg3 = true; break;
				case 7  :
				case 8  :
				case 9  :
				case 10 : flg3 = !battleMode && boxY[i] >= 88 + getCropCount( idTable[i] ); break;
				case 4  : flg3 = !battleMode; break;
			}


			// A widened region counts only while the slot is not dirty, or while the slot is
			// active and this id is the one queued for it. slot must be a valid index into
			// cellDirty, slotActive and actionQueue.
			if ( flg3 && ( !cellDirty[slot] || slotActive[slot] && idTable[i] == actionQueue[slot] ) ) {
				int dx1, dx2, dy1, dy2;

				dx1 = boxX[i];
				dx2 = boxX[i] + boxW[i];
				dy1 = boxY[i];
				dy2 = boxY[i] + boxH[i];

				// 判定範囲を広げる
				if ( !battleMode ) {
					// 左端か右端か
					if ( dx1 < 200) {
						dx1 = -scalePercent(32);
						dx2 = this.viewOffsetX;
						dy1 = dy1 - scalePercent(16);
						dy2 = dy2 + scalePercent(32);
					} else {
						dy1 = dy1 - scalePercent(16);
						dy2 = dy2 + scalePercent(32);
						dx1 = viewOffsetX + 240;
						dx2 = cellOriginX + scalePercent(32);
					}
				}else{
					dx1 -= 32;
					dx2 += 32;
					dy1 -= 32;
					dy2 += 32;
				}

				if (
					isInsideRect( dx1, dx2, dy1, dy2, x3, y3 ) &&
					boxEnabled[i] == true
				) {
					confirmExit2 = true;
					return idTable[i];
				}
			}
		}

		if ( compact ) {
			scalePercent(32);
			int boxh2 = scalePercent(26);

			if ( battleMode || Noen.wideScreen ) {
				if ( isInsideRect(boxX[2]-4,  boxX[2]+20,                     boxY[2]-8, boxY[2]+boxH[2]+8, x3, y3) && boxEnabled[2] == true ) return 2;
				if ( isInsideRect(boxX[3]+boxW[3]-20,  boxX[3]+boxW[3]+4,     boxY[3]-8, boxY[3]+boxH[3]+8, x3, y3) && boxEnabled[3] == true ) return 3;
			} else {
				if ( isInsideRect(-8,  boxX[2]+20,                     boxY[2]-8, boxY[2]+boxH[2]+8, x3, y3) && boxEnabled[2] == true ) return 2;
				if ( isInsideRect(boxX[3]+boxW[3]-20,  buttonRowY,     		boxY[3]-8, boxY[3]+boxH[3]+8, x3, y3) && boxEnabled[3] == true ) return 3;
			}

			if ( isInsideRect( boxX[0]-8,  boxX[0]+boxW[0]+8,     boxY[0],         boxY[0]+20,       x3, y3 ) && boxEnabled[0] == true ) return 0;
			if ( isInsideRect( boxX[1]-8,  boxX[1]+boxW[1]+8,     boxY[1]+boxH[1]-20, boxY[1]+boxH[1], x3, y3 ) && boxEnabled[1] == true ) return 1;
			if ( isInsideRect( boxX[0]-24, boxX[0]+boxW[0]+24,    battleMode ? 240 : boxY[0]-scalePercent(26),     boxY[0]+boxh2,    x3, y3 ) && boxEnabled[0] == true ) return 0;
			if ( isInsideRect( boxX[1]-24, boxX[1]+boxW[1]+24,    boxY[1]+boxH[1]-boxh2, boxY[1]+boxH[1]+32, x3, y3 ) && boxEnabled[1] == true ) return 1;

			if (
				isInsideRect(
					cursorX7 + scalePercent(40),
					cursorX7 + scalePercent(96),
					coinCount3 - scalePercent(20),
					coinCount3 - scalePercent(20) + scalePercent(134),
					x3, y3
				) &&
				boxEnabled[3] == true
			) {
				return 3;
			}

		}

		return -1;
	}

	/**
	 * Codes pass through unchanged unless battleMode is on and Noen.wideScreen is off. Within 1200
	 * ms of the last code in 24..215, the code is returned without touching elapsed or seenFlag.
	 */
	private int throttleKey(int c2)
	{
		if (battleMode && !Noen.wideScreen) {
			long t3 = System.currentTimeMillis();

			// 最後の矢印操作（24～216）から1200ミリ秒経っていない場合何もしない
			if (t3 - lastDown < 1200)
				return c2;

			// 最後のスクロール (240~263) から600ミリ秒経っていない場合、普通の矢印はスクロールだけする
			if (t3 - elapsed < 600) {
				// A code in 220..239 becomes 248 only when the previous handled code, within 600
				// ms, fell in 240..263.
				if (seenFlag && 220 <= c2 && c2 < 240)
					c2 = 248;

				seenFlag = (240 <= c2 && c2 <= 263);
			} else {
				seenFlag = false;
			}

			elapsed = t3;

			// 矢印の場合は時刻を記録する
			if (24 <= c2 && c2 < 216)
				lastDown = t3;
		}
		return c2;
	}

	/**
	 * Scans exactly the first 56 entries, so cellData must hold at least 56.
	 */
	private int countEmptySlots() {
		int adistsv = 0;
		for (int i = 0; i < 56; i++)
			if ((this.cellData[i] & 0xf) == 0)
				adistsv++;

		return adistsv;
	}

	/**
	 * Levels 1 to 4 map to 3, 12, 35 and 75. Level 0 and any other value give 0.
	 */
	private int speciesSize(int p2) {
		switch (cellLevel[p2]) {
		case 1:
			return 3;
		case 2:
			return 12;
		case 3:
			return 35;
		case 4:
			return 75;
		default:
			return 0;
		}
	}

	/**
	 * The first two entries are enabled only when the low nibble is 0, bits 8 to 15 are not 40 and
	 * the level is below 5. The last two entries are always enabled. Example: flags 0x2800 give a
	 * high byte of 0x28 = 40, so both are disabled.
	 */
	private boolean[] buildEnabledFlags() {
		int adactId = this.cellFlags3[this.selectedIndex2];
		int ponp = adactId & 0xf;
		int ppsp = (adactId & 0xff00) >> 8;
		return new boolean[] { ponp == 0 && ppsp != 40 && cellLevel[selectedIndex2] < 5, ponp == 0 && ppsp != 40 && cellLevel[selectedIndex2] < 5, true, true };
	}

	/**
	 * Stores distance ahlx for the boardCells entry at (x3, y3), then recurses through the open
	 * sides reported by lookupValue. Bit 4 leads to x+1, bit 2 to x-1, bit 8 to y-1 and bit 1 to
	 * y+1.
	 */
	private void floodFill(int adstsv[], int x3, int y3, int ahlx) {
		for (int k = 0; k < boardCells.length; k++) {
			if (x3 == boardCells[k][0] && y3 == boardCells[k][1]) {
				adstsv[k] = ahlx;
				break;
			}
		}
		// Recursion stops at distance 10, which bounds the call depth to 11 frames.
		if (ahlx >= 10)
			return;
		// 隣接マスへ距離を広げる
		if ((lookupValue(x3, y3) & 4) != 0)
			floodFill(adstsv, x3 + 1, y3, ahlx + 1);
		if ((lookupValue(x3, y3) & 2) != 0)
			floodFill(adstsv, x3 - 1, y3, ahlx + 1);
		if ((lookupValue(x3, y3) & 8) != 0)
			floodFill(adstsv, x3, y3 - 1, ahlx + 1);
		if ((lookupValue(x3, y3) & 1) != 0)
			floodFill(adstsv, x3, y3 + 1, ahlx + 1);
	}

	/**
	 * Replaces every occurrence of naybg. Recursion runs only on the text after each match, so
	 * inserted text is never rescanned. Example: ("aXbXc", "X", "-") gives "a-b-c".
	 */
	private String replaceAll(String s, String naybg, String bwut) {
		int naysp = s.indexOf(naybg);
		if (naysp == -1)
			return s;
		StringBuffer aphldv = new StringBuffer();
		// 置換対象前までの文字列を連結
		aphldv.append(s.substring(0, naysp) + bwut);
		if (naybg.length() + naysp < s.length())
			// 置換対象後ろの文字列を再帰的に置換
			aphldv.append(replaceAll(s.substring(naysp + naybg.length(), s
					.length()), naybg, bwut));
		return aphldv.toString();
	}

	/**
	 * Keeps amenb inside the six-row window baseIndex..baseIndex+5. Example: amenb 9 with
	 * baseIndex 2 moves baseIndex to 4.
	 */
	private void clampScroll3(int amenb, int amensv) {
		if (amenb - baseIndex > 5)
			baseIndex = amenb - 5;
		if (amenb - baseIndex < 0)
			baseIndex = amenb;
	}

	private void clearFlag(int p3) {
		isDoneFlags[p3] = false;
	}

	private void idle() {
	}

	private void clearFlags() {
		for (int cactn = 1; cactn < 28; cactn++)
			keyPressedStates[cactn] = keyRepeatStates[cactn] = false;
	}

	private void drawBox(String s9, int x3, int y3) {
		// 枠と背景描画
		int w3 = measureMaxLineWidth(s9) + 20;
		// Each newline adds a 14-pixel line to a 26-pixel base, so text with one newline gives a
		// height of 40. The width adds 10 pixels on each side of the widest line, matching the
		// text offset below.
		int h3 = countChar(s9, '\n') * 14 + 26;
		drawGradientPanel(x3, y3, w3, h3);
		// 文字列描画
		drawPlainText(s9, x3 + 10, y3 + 7);
	}

	private void drawDiagEntry(int id, boolean flg3) {
		int p2 = findFrameIndex(id);
		if (p2 == -1) {
			Log.i("MyTrace", "id = " + id + " idiagEntry = " + diagEntry);
		} else {
			drawLabelBox( this.itemTexts[p2], this.bodyArr[p2], msgX[p2], this.highlights[p2], this.cellStates3[p2], this.dataArr[p2], this.bonusTable[p2], flg3);
		}
	}

	private void drawConfirmDialog(int x3, int y3, int w3, int h3, boolean flg3) {
		//はい／いいえの確認ボックス
		drawFrame3( x3, y3, w3, h3);

		int y2 = y3 + h3 - 16;
		this.drawButtonText("はい", 	80,   y2, ( flg3 ) ? Color.rgb( 0  , 0  , 0   ) : Color.rgb( 255, 255, 255 ), ( flg3 ) ? Color.rgb( 255, 255, 0 ) : Color.rgb( 0, 74, 32 ));
		this.drawButtonText("いいえ", 130,  y2, (!flg3 ) ? Color.rgb( 0  , 0  , 0   ) : Color.rgb( 255, 255, 255 ), (!flg3 ) ? Color.rgb( 255, 255, 0 ) : Color.rgb(   0, 74, 32 ) );


		clearChoices();
		addChoice(80 , y2,  0);
		addChoice(130, y2,  1);
	}

	private void drawPurchaseList() {
		drawFrame2( 5, 5, 230, 230);

		drawTitleBar("種の購入" + (this.bonusCount2 + 1), 15);

		// Each page shows 8 entries, so page bonusCount2 starts at entry bonusCount2 * 8. The
		// title shows the page number counting from 1.
		int cactn = this.bonusCount2 * 8;

		int temp, cmax;
		String aphlen, aponch, acnpc;

		int y2 = 35;
		setSlots(30, y2, 198, 14, 8, null );

		for (cmax = cactn + 8, temp = 0; cactn < cmax ; cactn++, y2 += 14 ) {
			// 取得済がある場合は名前と値段を、無い場合は---を表示

			if ( this.boughtFlags[cactn] ) {
				aphlen = this.helpTexts[cactn][0];
				aponch = formatNumber(costTable3[cactn][0]);
				// Counts of 999 or more are displayed as 999 to fit the three-digit field.
				acnpc = padLeft((this.cropCounts[0][cactn] >= 999) ? 999 : this.cropCounts[0][cactn], 3) + "個";
			} else {
				aphlen = aponch = acnpc = "---";
			}

			this.drawItemText(aphlen, 30, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawRightText(aponch, 160, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawRightText("所持", 196, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawRightText(acnpc, 228, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

			// temp is the row within the page, not the entry index.
			if (getSelectedIndex() == temp ) {
				drawColorRect(28, y2 - 1, 198 + 4, 14, Color.rgb(255, 255, 0));
				drawColorLabel(aphlen , 30, y2, Color.rgb(0, 0, 0));//名前フォントカラーくろ
				drawColoredTextRight(aponch, 160, y2, Color.rgb(0, 0, 0));
				drawColoredTextRight("所持", 196, y2, Color.rgb(0, 0, 0));

				drawColoredTextRight(acnpc, 228, y2, Color.rgb(0, 0, 0));
			}

			temp++;
		}

		// 選択カーソル
		drawCursorArrow(12, 41 + this.cursorColumn * 14, Color.rgb(255, 255, 0), 1);

		if (this.boughtFlags[this.comboCount2]) {
			this.drawItem(this.comboCount2, 25, 160);
			this.drawItemText(wrapText(this.helpTexts[this.comboCount2][1], 160), 65, 160, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}

		drawCenteredText("資金：" + formatNumber(this.accrued[0]) + " / 所持数："
				+ this.cropCounts[0][this.comboCount2] + "個", 218, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

	}

	private void drawMonthlyStats() {
		int temp2 = 12;
		this.addEntries(messageTexts, temp2, 32, colorIndex, 220, visited);

		drawMessage( this.tipTexts[colorIndex] + "\n現在、" + Integer.toString(this.achieveCount) + "ヶ月経過。" );

		for (int i = 0, y2 = 41; i < 7; i++, y2 += 14) {
			// An entry value of 1 shows "--". Otherwise the months shown are 1000 minus the value,
			// so 988 shows 12. Rows read entries 1 to 7, skipping entry 0.
			String aslash = cellIndices[i + 1][0] == 1 ? "--ヶ月" : Integer.toString(1000 - cellIndices[i + 1][0]) + "ヶ月";
			this.drawRightText(aslash, 224, y2, visited[i] ? Color.rgb(255, 255, 255) : Color.rgb(170, 170, 170), Color.rgb(0, 0, 0));
		}
	}

	private void drawRandomModeInfo() {
		moveCursor2(dayCount2);
		drawTileAt( 0, 0, 240, 240);

		drawStatusBar2(this.dayCount2);

		drawTitleBar2( getClassName2( this.dayCount2 ) + "の番です" + ( this.randomMode ? "(ランダムモード)" : "(目押しモード)" ) );

		this.drawBoard();
		highlightCell(this.cellTypes[this.dayCount2], this.cellLevels[this.dayCount2]);
	}

	/**
	 * x2 is the right edge of the text.
	 */
	private void drawRightText(String s, int x2, int y2, int i, int j) {
		this.drawItemText(s, x2 - this.measureMaxLineWidth(s), y2, i, j);
	}

	private void applyHandInput(int i) {
		painter.beginUpdate();

		int ahan = 0;
		int ahlint = 0;
		int adkal;
		// Loops until plantField returns 0 or less. The message reports the summed return values
		// as an approximate rise.
		while ((adkal = plantField(0, i, false, true)) > 0) {
			ahlint += adkal;
			ahan++;
		}
		painter.endUpdate();
		screenState3 = 123;
		flagRedraw();
		drawTitle2(ahan > 0 ? (ahan + "回、手入れし、\n手入れ度が約" + ahlint + "上がりました！")
				: "手入れしませんでした！");
		consumeRedraw();
		refreshAll();
	}

	/**
	 * Element 0 always stays 0. The battleMode rule runs last, so it overrides the keypad value.
	 * Example: cellOriginY 40 gives 30.
	 */
	private int[] bonusFor(int id, int optx, int y2) {
		int[] r2 = new int[2];
		// An id of -1 yields {0, 0}.
		if (id == -1)
			return r2;
		if (Noen.keypadMode
				&& !battleMode
				&& (id >= 7 && id <= 10)) {
			switch (optx) {
			case 4:
			case 52:
				r2[1] = 6;
			}
		}
		if (battleMode && cellOriginY > 0 && y2 > buttonTop + 240)
			r2[1] = cellOriginY * 3 / 4;
		return r2;
	}

	/**
	 * pads starts at 99 for every entry. The search starts from player 0's position, or from the
	 * target when pathLength2 is positive. A square with no cropYieldTable entry also yields 99.
	 */
	private int computeDistance(int x3, int y3) {
		int[] pads = new int[this.cropYieldTable.length];

		for (int i = 0; i < this.cropYieldTable.length; i++)
			pads[i] = 99;

		int px = cityCounts[0];
		int py = buyPrices[0];

		if (pathLength2 > 0) {
			px = targetX;
			py = targetY;
		}

		markReachable(pads, px, py, 0);

		int j = 0;

		for (j = 0; j < this.cropYieldTable.length; j++) {
			if (x3 == this.cropYieldTable[j][0] && y3 == this.cropYieldTable[j][1])
				break;
		}

		// 該当マスが無い場合
		if (j >= this.cropYieldTable.length)
			return 99;

		return pads[j];
	}

	/**
	 * Scans exactly the first 72 entries, so cellFlags3 must hold at least 72.
	 */
	private int countEmptyCells() {
		int p4 = 0;
		for (int cactn = 0; cactn < 72; cactn++)
			if ((cellFlags3[cactn] & 0xf) == 0)
				p4++;

		return p4;
	}

	/**
	 * Only bits 0 to 3 are counted. Example: 0b1011 gives 3.
	 */
	private int countSetFlags(int p2) {
		int i_share = 0;
		for (int cactn = 0; cactn < 4; cactn++)
			if ((this.costTable3[p2][1] & (1 << cactn)) != 0)
				i_share++;
		return i_share;
	}

	/**
	 * Same rule for the menu, with 36 (0x24) as the excluded high byte. The second entry is always
	 * enabled.
	 */
	private boolean[] buildMenuFlags() {
		int aptm = cellData[cursorIndex3];
		int aphnch = aptm & 0xf;
		int mck = (aptm & 0xff00) >> 8;
		return new boolean[] { aphnch == 0 && mck != 36, true };
	}
}
