package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private static final int MAP_TOTAL = 56;
	private static final int HOR_COUNT = 36;

	public static Painter renderer;
	private int bonusAmount;
	private int turn;
	private int alertDelay;
	private boolean fastMode;
	private int moneyTotal;
	private int cursorSpeed;
	private int cursorY;
	private int baseY2;
	private boolean bonusFlag;
	private int dialogCount;
	private byte screenState;
	private byte direction;
	private byte cursorDir2;
	private byte endCol;
	private int screenState2;
	private int eventIndex;
	private int cursorY3;
	private int offsetX2;
	private boolean needsRedraw;
	private int waitCount;
	private int offsetY2;
	private long lastTime;
	private int floodLimit;
	private boolean isLoaded2;
	private Sprite menuSprite;
	private int messageIndex;
	Sprite bgImage2;
	private int scrollX;
	private int scrollY;
	private int pageIndex;
	private boolean paused;
	private int selectedItem;
	private int selectedRow;
	private boolean timerBActive;
	private int baseX2;
	Sprite activeField;
	private int cursorBaseX;
	private int baseRow;
	Sprite charImage;
	private int cursorBaseY;
	private Painter painter;
	private Sprite panelSprite;
	private int cursorX3;
	private int dayCounter3;
	private int cursorY6;
	private int bonusPoints;
	private int baseIndex;
	private boolean dirty3;
	private int alertDelay2;
	private int alertDelay3;
	Random random;
	private int difficulty2;
	private int totalDays;
	private int stepCount;
	public int resultCode;
	private boolean doubleDraw;
	Sprite titleImage;
	private boolean gameOver;
	private int gameMode;
	private int dayCount2;
	private boolean initialized;
	Sprite iconSprite2;
	private boolean skipRequested;
	private int keyCode;
	private boolean busy3; // 待ち処理中フラグ
	private int actionCode;
	private int counterB;
	private boolean menuOpen;
	private boolean noticeShown;
	private int barPos;
	private boolean overlayShown;
	private int playerCount;
	private int activeSlot;
	private long prevTime;
	private int comboCount;
	private boolean locked;
	private byte mode2;
	private int cursorIndex3;
	private boolean scrolling;
	private boolean selecting;
	private int dayCount3;
	private boolean touching;
	private int touchX;
	private int touchY;
	private int viewHeight;
	private boolean allCollected;
	private int viewX;
	private int viewY;
	private int viewWidth;
	private String message;
	private int cursorIndex5;
	final String[][] cropNames;
	final int[][] cropInfo;
	final String[][][] countryNames;
	final int[][][] priceTable;
	private int[] ownerIds;
	private int[] actionCounts;
	private int[][] stockCounts;
	private int[] actionPoints;
	private int[] actionPointsMax;
	private int[] cropSlots;
	private long[] balance;
	private int[] cellData;
	private int[] cellLayer;
	private int[] cellAge2;
	private int[] landCounts;
	private int[] cropQueue;
	private boolean[] unitDead;
	final String[] menuLabels;
	private String[] messages;
	private String[] helpTexts;
	private final String[] optionNames;
	private int[][] routeTable;
	final int[][] bonusTable;
	final String[] eventNames;
	private int[] staminaMax;
	private int[] cropRipeness;
	private boolean[][] unlockFlags;
	private int[] cellFlags3;
	private int[] growthRates;
	private final long[][] yieldTable;
	final String[] playerNames;
	final String[] cpuNames;
	private String[] newsLines;
	private String[] tipLines;
	private String[] hintLines;
	private String[] resultLines;
	private String[] altChoices;
	private String[] altLabels;
	private String[] logLines;
	private int screenState3;
	private int[][] cropStock;
	private int[] coinStock;
	private int[] energy;
	private int[] cityIncomes;
	private long[] accrued;
	private long[] scoreLog;
	private int[] itemCounts;
	private int[] itemPrices;
	private int[] itemOwners;
	private boolean[] unlockedFlags;
	final String[] itemNames;
	final int[][] itemTable;
	final int[][] shopTable;
	private int shopIndex;
	private Thread gameThread;
	private boolean[] cellVisible;
	private int[] effectTimers;
	private boolean[] achievements;
	private int[] bufferValues;
	private SurfaceHolder surfaceHolder;

	private boolean isReady() {
		return true;
	}

	private void initDefaults() {
		loadState();
		// Any value other than 9 means the save has not been set up, so it is cleared, reloaded
		// and given default speeds. direction is left at -1, which makes the next block seed the
		// stocks as well.
		if (screenState != 9)
		{
			clearSaveSlot(0, 4000, 0);
			loadState();
			cursorSpeed = 6;
			dialogCount = 700;
			cursorIndex5 = 400;
			bonusAmount = 200;
			turn = 300;
			cursorY = 600;
			saveGame2();
			direction = -1;
		}
		// Seeds both stocks with 1000 coins and 1000 of each of the ten crops whenever direction
		// is not 3.
		if (direction != 3) {
			coinStock[0] = 1000;
			coinStock[1] = 1000;
			for (int i = 0; i < 10; i++) {
				cropStock[0][i] = 1000;
				cropStock[1][i] = 1000;
			}
			saveGame2();
		}

		if (cursorDir2 != 3) {
			cursorY3 = 0;
		}
		if (endCol != 2) {
			locked = false;
			saveGame2();
		}

		if (locked) {
			actionCode = 1;
		}

		random = new Random();

		screenState3 = -2;

	}

	private void initMenuItems() {
		counterB = 1;
		fastMode = false;
		bonusFlag = false;
		updateText(1, "早送");
		updateText(2, "ｽｷｯﾌﾟ");
		flushTopIcons();

		// CPU players 1 to 3 take their field turns in order, skipping dead ones. A bonusFlag
		// raised during a turn steps i back, so the same player goes again.
		for (int i = 1; i < 4; i++) {
			if (unitDead[i] == false) {
				runFieldTurn(i);
			}
			if (bonusFlag) {
				bonusFlag = false;
				i--;
			}
		}
		counterB = 0;
	}

	private void resetTurn() {
		this.dayCount2 = 0;
		offsetX2 = 0;
		offsetY2 = 0;
		fastMode = false;
		bonusFlag = false;

		// 行動力を設定
		for (int i = 0; i < 4; i++) {
			actionPoints[i] = this.actionPointsMax[i];
		}

		for (int i = 0; i < 11; i++) {
			actionCounts[i] = 0;
		}

		// Multipliers 1, 2, 4 and 8 map to tile sets 1, 2, 3 and 0; any other value draws none.
		switch (getBonusMultiplier()) {
		case 1:
			drawTiles(1);
			break;
		case 2:
			drawTiles(2);
			break;
		case 4:
			drawTiles(3);
			break;
		case 8:
			drawTiles(0);
			break;
		}

		moveCursor2(0);

		// Bits 22 and 23 of every cell are cleared at the start of each turn.
		for (int i = 0; i < 56; i++) {
			cellData[i] &= ~0x400000;
			cellData[i] &= ~0xc00000;
		}
		if (!allCollected) {
			updateTimerA(false);
			updateTimerB(true);
		}
		screenState3 = 110;

		int cycle = getCycleIndex();
		// Cycles 3, 7 and 12 enter state 109 and pick two different owners; the loop draws again
		// until the second differs from the first.
		if (cycle == 3 || cycle == 7 || cycle == 12) {
			screenState3 = 109;

			this.ownerIds[0] = this.randomBelow2(4);
			do {
				ownerIds[1] = this.randomBelow2(4);
			} while ((this.ownerIds[1] == this.ownerIds[0]));
		}
	}

	/**
	 * Maps a touch to a cell of the 6 by 5 grid with a 35 pixel pitch. Each hit box runs
	 * x0+15..x0+50 and y0+42..y0+77, so column 2, row 1 covers x 85..120 and y 77..112. A point on
	 * a shared edge goes to the lower column or row, since the scan returns on the first match.
	 * hitColumn and hitRow change only on a true result.
	 */
	private boolean findSlotAt(int x, int y) {
		for (int row = 0; row < 5; ++row) {
			int y0 = row * 35;
			for (int col = 0; col < 6; ++col) {
				int x0 = col * 35;
				int x1 = x0 + 50;

				if (((x0 + 15) <= x) && (x <= x1) && (y0 + 42 <= y)
						&& (y <= y0 + 77)) {
					// barPos keeps the last cost computed even when the cell is rejected. A cell
					// is accepted only if its cost is within floodLimit.
					barPos = computeStepCost(
							(col + cursorBaseX), row + cursorBaseY);
					if (barPos <= floodLimit) {
						hitColumn = col;
						hitRow = row;
						return true;
					}
				}
			}
		}
		return false;
	}

	private int hitColumn;
	private int hitRow;

	/**
	 * Waits for a release, then for a new press, so a press held from before does not count. The
	 * limit is counted in 15 ms ticks: frames of 300 give 20 ticks, and -1 waits for the press
	 * without limit.
	 */
	private void waitFrames(int frames) {
		busy3 = true;

		int i = frames / 15;

		this.clearFlag(0);
		while ((updateTouchCounter() & 0x2) != 0) {

			sleepMs(15);
		}
		while ((updateTouchCounter() & 0x2) == 0) {
			sleepMs(15);

			if (frames != -1) {
				i--;
				if (i == 0) {
					break;
				}
			}
		}
		setStateWaiting();
		clearFlag(0);
		revealItem(0);
		this.resetState2();

		busy3 = false;
	}

	private boolean checkTouch(int x, int y, boolean judge) {
		switch (screenState2) {
		case 1:
			return resolveHit(x, y, judge);

		case 2:
			return handleTouch(x, y, judge);
		}

		// なんもしない場合、ここで終わり
		if (!judge) {
			return false;
		}
		// Reset to -1 so a stale hit from an earlier touch cannot pass the check in state 121.
		this.baseX2 = -1;
		this.baseRow = -1;

		this.dirty3 = false;
		// In states 108, 112 and 115 any touch moves the cursor. In 121 only the cell at
		// (activeSlot - baseIndex, comboCount) is accepted, and it sets dirty3 without moving the
		// cursor. Any other state rejects the touch.
		switch (screenState3) {
		case 108:
		case 112:
		case 115:
			break;
		case 121:
			if ((this.hitTestCell(x, y))
					&& (baseX2 == (activeSlot - baseIndex))
					&& (baseRow == comboCount)) {
				dirty3 = true;
				return true;
			}
			break;
		default:
			return false;
		}
		cursorX3 = (x / 35);
		cursorY6 = (y / 35);
		return true;
	}

	private void drawSprite(int x, int y, int w, int h, int color) {
		renderer.setColor(color);
		renderer.fillRect(x, y, w, h);
	}

	private void drawCenteredLabel(String text, int y) {
		int i = measureMaxLineWidth(text);
		// Centres on the 240 pixel width: a 100 pixel line starts at x 70, with an 8 pixel margin
		// in the frame on each side.
		int j = (240 - i) / 2;

		drawFrame3(j - 8, y - 4,
				i + 16, 20);

		drawCenteredText3(text, y,
				Color.rgb(255, 255, 255));
	}

	private void drawOptions() {
		clearScreen();
		drawHeading("オプション", 15);
		// Stored values are shown divided by 10, so a stored 400 is displayed as 40.
		drawMenuRow2(
				"自分すごろく移動速度", padLeft(this.dayCounter3 / 10, 4),
				"自分がすごろく移動をするときの速度設定です。小さい方が早くなります。初期値は40です。",
				0);
		drawMenuRow2("CPUすごろく速度", padLeft(bonusPoints / 10, 4),
				"CPUがすごろくをするときの速度設定です。ここでの設定以外に、キーにより一時的に早くしたりスキップすることも可能です。初期値は20です。",
				1);
		drawMenuRow2("農園速度", padLeft(this.alertDelay3 / 10, 4),
				"農園で芽がなったり、収穫を行ったりするときの速度設定です。ここでの設定以外に、キーにより一時的に早くしたりスキップすることも可能です。初期値は60です。",
				2);
		drawMenuRow2("CPU農園速度", padLeft(this.alertDelay2 / 10, 4),
				"CPUが農園で作業をするときの速度設定です。ここでの設定以外に、キーにより一時的に早くしたりスキップすることも可能です。初期値は30です。",
				3);
		drawMenuRow2("音楽", padLeft(moneyTotal, 4),
				"音楽を鳴らすかと、鳴らす場合の音量の設定です。", 4);
		drawMenuRow2("英数字の太字表示", this.doubleDraw ? "  入" : "  切",
				"ゲーム中の特定の表示で、英数字を太字にするかの設定です。元から英数字が太字になっている機種では、切がお勧めです。",
				5);
	}

	private void showHome() {
		this.drawStatusBar3(0);
	}

	/**
	 * Upgrades at most one cell per call. Level 1 cells are tried before level 2, and so on up to
	 * 4, with the lowest index first within a level. It costs 10 action points, sizeFor(order)
	 * seeds of the cell's crop and calcGrowth(order) from the balance; a cell short of either is
	 * passed over.
	 */
	private boolean tryLevelUp(int owner, int region) {
		if (actionPoints[owner] < 10) {
			return false;
		}
		// The human player (owner 0) waits half of baseY2; CPU players use alertDelay.
		int wait = owner == 0 ? baseY2 / 2 : this.alertDelay;
		for (int i = 1; i < 5; i++) {
			for (int order = 0; order < MAP_TOTAL; order++) {
				// cellData packs the owner in bits 0-3, the region in bits 4-7 and the crop type
				// in bits 8-15.
				int mType = (this.cellData[order] & 0xff00) >> 8;

				// A region of -1 matches every region.
				if (region != (0xffffffff)) {
					if (region != ((this.cellData[order]) & 0xf0) >> 4) {
						continue;
					}
				}
				if (((this.cellData[order]) & 0xf) != owner) {
					continue;
				}
				if (mType == HOR_COUNT) {
					continue;
				}
				if (cellAge2[order] != i) {
					continue;
				}
				if (stockCounts[owner][mType] < this.sizeFor(order)) {
					continue;// 種足りないよ
				}
				if (balance[owner] < calcGrowth(order)) {
					continue;
				}
				stockCounts[owner][mType] -= this.sizeFor(order);
				this.balance[owner] -= calcGrowth(order);
				actionPoints[owner] -= 10;
				this.cellLayer[(this.cursorIndex3)] += this.sizeFor(order);
				markSlotUsed(order);
				cropSlots[owner] = order;
				cellAge2[order] += 1;

				this.cellData[order] = (this.cellData[order] & ~0xf) | owner;
				this.drawTitleBar(this.cropNames[mType][0] + "をレベルアップ！");

				this.drawMenuPanel();
				this.markCell(order, owner);
				this.drawStatusBar2(owner);
				// ウェイト
				if (!this.fastMode || owner == 0) {
					applyReleaseDelay(wait);
				}
				return true;
			}
		}
		return false;
	}

	private void redrawLayer(int layer) {
		painter.beginDraw();
		waitFrames3(layer);
		painter.endDraw();
	}

	private void drawItemTable() {
		// List 0 shows unlock columns 0-7 and list 1 shows columns 8-15. Entries not yet enabled
		// are shown as question marks.
		int page = this.dayCount3 == 0 ? 0 : 8;
		String[] name = this.dayCount3 == 0 ? this.altChoices : altLabels;
		boolean[] check = getEnabledFlags(this.dayCount3);

		this.needsRedraw = true;
		showNotice(3, 20, 234, 200);
		drawColorLabel("■", 132, 28, this.getTypeColor(0));
		drawColorLabel("■", 132 + 28, 28, this.getTypeColor(1));
		drawColorLabel("■", 132 + 28 * 2, 28, this.getTypeColor(2));
		drawColorLabel("■", 132 + 28 * 3, 28, this.getTypeColor(3));
		this.drawCenteredText2("左右キーでリスト切替", 176);
		int y = 45;
		for (int i = 0; i < 8; i++) {
			String v;
			if (check[i] == false) {
				v = "？？？？？";
			} else {
				v = name[i];
			}
			this.drawItemText(v, 16, y, Color.rgb(255, 255, 255),
					Color.rgb(0, 0, 0)); // 名前
			this.drawItemText(this.unlockFlags[0][i + page] ? "○" : "--", 132, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.unlockFlags[1][i + page] ? "○" : "--", 132 + 28, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.unlockFlags[2][i + page] ? "○" : "--", 132 + 28 * 2, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.unlockFlags[3][i + page] ? "○" : "--", 132 + 28 * 3, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			y += 14;
		}
	}

	private void drawLandInfo2() {
		this.drawFrame3(3, 3,
				236 - 2, 236 - 2);
		this.drawCenteredText5("土地情報", 15,
				Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));

		int l = (this.cellData[(this.cursorIndex3)] & 0xf0) >> 4;

		this.drawItemText("地  方：" + this.countryNames[this.difficulty2][l][0], 15, 35,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText("所有者：" + this.getClassName2(((this.cellData[(this.cursorIndex3)] & 0xf))), 15,
				50, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText("価  格：" + formatMoney(this.priceTable[this.difficulty2][(this.cursorIndex3)][1]),
				110, 35, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText("気  温：" + getTerrainName(this.cursorIndex3), 110, 50,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText("特  徴：", 15, 65, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));
		this.drawItemText(
				this.wrapText(this.countryNames[this.difficulty2][l][1], 168), 15 + 48, 65,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		int mType = (this.cellData[(this.cursorIndex3)] & 0xff00) >> 8;

		this.drawCenteredText5("農作物情報", 90 + 26, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));

		this.drawItemText("農作物：" + this.cropNames[((this.cellData[(this.cursorIndex3)] & 0xff00) >> 8)][0],
				15, 90 + 46, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		this.drawItemText("種価格：" + (this.cellAge2[(this.cursorIndex3)] == 0 ? "--" : formatMoney(this.cropInfo[mType][0])), 15, 90 + 61, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		this.drawItemText("レベル：" + (this.cellAge2[(this.cursorIndex3)] == 0 ? "--" : ("" + this.cellAge2[(this.cursorIndex3)])), 15, 90 + 76, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		this.drawItemText("特  徴：", 15, 90 + 91, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		this.drawItemText(this.wrapText(
				this.getItemLabel2(((this.cellData[(this.cursorIndex3)] & 0xff00) >> 8)), 160), 63,
				90 + 91, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawCrop(((this.cellData[(this.cursorIndex3)] & 0xff00) >> 8), 132 + 16, 138 + 3);
	}

	private void drawCropInfo(int owner, int baseY, boolean judge) {
		this.drawIcon(owner, 63, baseY);

		this.drawItemText("資金：" + this.formatNumber(this.accrued[owner]), 116, baseY + 10,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText("農価：" + this.formatNumber(this.assetAt(owner)), 116, baseY + 24,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText(judge ? ("売上：+" + this.formatNumber(this.scoreLog[owner]))
				: ("種価：" + this.formatNumber(this.weightedSum(owner))),
				116, baseY + 38, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawColorLabel("■", 15, baseY + 10, getTierColor(owner)); // 四角

		this.drawItemText(this.getClassName(owner), 15 + 12, baseY + 10,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0)); // 名前

		if (this.unlockedFlags[owner] == true) {
			this.drawItemText("破産", 15 + 14, baseY + 23, Color.rgb(255, 170, 170),
					Color.rgb(0, 0, 0));
		} else {
			this.drawItemText("体力 ", 15 + 10, baseY + 23,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.energy[owner] + "/" + this.cityIncomes[owner], 15 + 10,
					baseY + 36, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}


	}

	/**
	 * Price is the crop's day total divided by this cell's ripeness, never below 1. A total of 300
	 * over 20 gives 15, and 300 over 400 gives 1. Ripeness must not be zero, or the integer
	 * division throws.
	 */
	private int calcPrice(int index, int mType) {
		int dayTotal = (int) this.yieldTable[mType][2];
		int day = cropRipeness[index];
		int price = 1 <= (dayTotal / day) ? (dayTotal / day) : 1;

		return price + this.randomBelow3(price / 10);
	}

	/**
	 * Cost grows with the square of stamina above 20, with stamina capped at 120. Stamina 120
	 * gives 100*100*8000 = 80,000,000, or 140,000,000 when weapon is 1. Weapon 2 is always free.
	 */
	private long calcCost(int at, int weapon) {
		if (weapon == 2) {
			return 0;
		}

		int sta = this.staminaMax[at];
		if (sta >= 120) {
			sta = 120;
		}
		sta -= 20;
		return (long) sta
				* (long) sta
				* (weapon == 1 ? 14000L : 8000L);
	}

	private long sumCropValue(int index) {
		long total = 0;
		// cellFlags3 is scanned over 72 entries, unlike the 56 map cells used elsewhere.
		for (int order = 0; order < 72; order++) {
			if ((this.cellFlags3[order] & 0xF) == index) {
				total += this.getCost(order);
			}
		}
		return total;
	}

	private long sumLandValue(int index) {
		long total = 0;
		for (int order = 0; order < MAP_TOTAL; order++) {
			if ((cellData[order] & 0xF) == index) {
				total += unitValueAlt(order);
			}
		}
		return total;
	}
}
