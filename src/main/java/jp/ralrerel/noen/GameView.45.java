package jp.ralrerel.noen;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

//
// GameView
// Game screen: drawing, touch input and game flow.
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	static Context appContext;
	public static Painter renderer;
	private boolean initialized;
	private int recordMenuCursor;
	private boolean registered;
	private int adCounter;
	private int menuCursor;
	private int dayCount;
	private int level;
	private boolean busy;
	private boolean inputLocked;
	private boolean hasSound;
	private int keyMode;
	private int rewardCursor;
	private boolean touchActive;
	private int stepCount;
	private int scrollX;
	private int loopCount;
	private long lastTouchTime;
	private int scrollY;
	private int dialogY;
	private boolean fastForward;
	private int frameIndex;
	private Sprite titleImage;
	private Painter painter;
	private Sprite frameImage;
	private boolean skipWait;
	private int netStatus;
	private Noen activity;
	private Sprite cursorImage;
	private int baseIndex;
	private int turnDelay;
	boolean pathReached;
	private int animDelay;
	Random random;
	private boolean flipped;
	private boolean canSave;
	private boolean autoSave;
	private int alertLevel;
	Sprite bgIcon;
	private int rewardChoice1;
	private int hitArea;
	private int hintIndex;
	private boolean actionTaken;
	Sprite iconSprite;
	private int rewardChoice2;
	boolean floodReached;
	private int rewardChoice3;
	private boolean touchHandled;
	private int boardX;
	private boolean dialogOpen;
	private int baseMode;
	private int boardY;
	private boolean buildMode;
	private int selectedItem;
	private int cursorCell;
	private int borderWidth;
	private boolean gameOver;
	private boolean isLoaded;
	private boolean canMoveDown;
	private int blessingChoice1;
	private boolean dialogShown;
	private int blessingChoice2;
	private boolean seenFlag;
	private int blessingChoice3;
	private long frameStart;
	private int touchedButton;
	private boolean confirmExit;
	private int diagEntry;
	private int buttonScreen;
	private boolean videoWatched;
	private int recordSlot;
	private int checkCount;
	private int delayFrames;
	private boolean hasRecord;
	private boolean flagged;
	private boolean cursorVisible;
	private boolean soundMuted;
	private int cursorX;
	private int targetX;
	private boolean scrolling;
	private int offsetX;
	private int cpuTurnMode;
	private boolean eventPending;
	private String statusText;
	private int answerIndex;
	private int dayPhase;
	private int menuIndex;
	private boolean menuOpen;
	private boolean rankingShown;
	private int cursorY;
	private int baseY;
	private int targetY;
	private boolean messageShown;
	private int offsetY;
	private boolean resultShown;
	private int buttonIndex;
	private int currentCrop;
	private int randomSalt;
	private int blessingCursor;
	private int hitTile;
	private boolean turnEnded;
	private boolean dataLoaded;
	private String menuText;
	private int[][] grid;
	private int[] bestScores;
	final int[][] pairTable;
	final String[] tipTexts;
	final int[] cropIndex;
	Sprite backgroundSprite;
	Sprite[] cropSprites;
	Sprite[] cellSprites;
	private int[] indexHistory;
	private int[] cellData;
	final String[] itemNames;
	private String[] wishList;
	private final String[] itemLabels;
	private final int constantSize;
	private int[][] recordGrid;
	private int[] bestRecords;
	final int[] growDays;
	Sprite[] tileSprites;
	Sprite[] cloudSprites;
	Sprite[] bugSprites;
	Sprite[] beastSprites;
	Sprite[] flowerSprites;
	private int[] actionArgs;
	private int[] playerCell;
	private long[] funds;
	private int[] itemKinds;
	private int[] cellFlags;
	private boolean[] armedFlags;
	final String[] recordHints;
	final String[] menuHints;
	final String[] messageTexts;
	private String[] statusLabels;
	private String[] actionNames;
	private String[] menuItems;
	private int screenState;
	Sprite[] iconSprites;
	Sprite[] markerSprites;
	private int[] animFrames;
	private int[] curvePointsA;
	private int[] curvePointsB;
	private boolean saveRequested;
	private boolean[] buttonEnabled;
	private int[] touchAction;
	private int[] touchMode;
	int[] cellStates;
	private int[] buttonX;
	private int[] buttonY;
	private int[] buttonWidth;
	private int[] buttonHeight;
	private int[] buttonIds;
	private int[] bonusCaps;
	private int[] highlights;

	//
	// methods
	//

	// Requests a reward video and waits until it is loaded, shown or failed.
	private void playRewardVideo() {
		// Both result flags are cleared before the request is raised, so an earlier request's
		// outcome is never read.
		Noen activity = this.activity;
		activity.videoLoaded = false;
		activity.videoFailed = false;
		activity.videoRequested = true;
		renderer.beginDraw();
		renderer.setFontSize(12);
		showMessage("\u52d5\u753b\u53d6\u5f97\u4e2d\u2026");
		renderer.endDraw();
		boolean loaded;
		// Polls every 30 ms with no time limit, so this blocks until the activity sets videoLoaded
		// or videoFailed.
		while (true) {
			loaded = this.activity.videoLoaded;
			if (loaded || this.activity.videoFailed) {
				break;
			}
			sleepMs(30);
		}
		if (loaded && !this.activity.videoFailed) {
			renderer.beginDraw();
			showMessage("\u52d5\u753b\u6e96\u5099\u304c\u3067\u304d\u307e\u3057\u305f\n\u30bf\u30c3\u30c1\u3067\u52d5\u753b\u8996\u8074\u958b\u59cb");
			renderer.endDraw();
			// Waits while getTouchState() is nonzero before the video starts.
			while (getTouchState() != 0) {
				sleepMs(15);
			}
			// videoWatched is set before playback, and stays set even if playback later fails.
			videoWatched = true;
			this.activity.videoShowing = true;
			while (this.activity.videoShowing && !this.activity.videoFailed) {
				sleepMs(30);
			}
			return;
		}
		renderer.beginDraw();
		showMessage("\u52d5\u753b\u53d6\u5f97\u304c\u3067\u304d\u307e\u305b\u3093\n\u901a\u4fe1\u74b0\u5883\u7b49\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\n\u307e\u305f\u306f\u8868\u793a\u3067\u304d\u308b\u5e83\u544a\u304c\u3042\u308a\u307e\u305b\u3093");
		renderer.endDraw();
		// Only the failure path restores the screen.
		restoreScreen();
	}

	/**
	 * Returns the array position, not the id; -1 when the id is not among the first diagEntry
	 * buttons.
	 */
	private int findButtonIndex(int id){
		for (int i = 0; i < diagEntry; i++){
			if (buttonIds[i] == id){
				return i;
			}
		}
		return -1;
	}

	// Next value of 1, 2, 4, 6 in turn, skipping 4 and 6.
	private int nextCycleValue(int x) {
		int list[] = {1, 2, 4, 6};
		int i = -1;
		for (int j = 0; j < 4; j++) {
			if (list[j] == x) {
				i = j;
				break;
			}
		}
		// Since 4 and 6 are skipped, 1 gives 2, and 2, 4, 6 or any value not in the list gives 1.
		do {
			i += 1;
			if (i >= 4) {
				i = 0;
			}

			x = list[i];
			if (x == 4 || x == 6) {
				continue;
			} else {
				return x;
			}

		} while (true);
	}

	private boolean rollChance(int value){
		return (nextRandom(100) < value);
	}

	// Subtracts a value interpolated between three points (40, 120, 200).
	private int applyCurveA(int x){
		// Piecewise-linear interpolation over x = 40, 120 and 200; below 40 and above 199 the end
		// points are held. With points {10, 20, 30} and x = 80: y = 20*40 + 10*40 = 1200, and
		// 1200/80 = 15, so 65 is returned.
		final int y = ((x > 39) && (x < 120)) ? curvePointsA[1] * (x - 40) +
				curvePointsA[0] * (120 - x) :
				((x > 199) || (x < 40)) ? curvePointsA[((x < 40) ? 0 : 2)] *
						80 : curvePointsA[1] * (200 - x) +
				curvePointsA[2] * (x - 120);
		return x - y / 80;
	}

	private void expandTileFlagsA(int r, int c){
		// Cleared first so a result from an earlier call never carries over. Bit 4 goes to r+1, 2
		// to r-1, 8 to c-1 and 1 to c+1.
		pathReached = false;
		if ((lookupValue(r, c) & 4) != 0)
			tracePath(2, r + 1, c, 0);

		if ((lookupValue(r, c) & 2) != 0)
			tracePath(1, r - 1, c, 0);

		if ((lookupValue(r, c) & 8) != 0)
			tracePath(3, r, c - 1, 0);

		if ((lookupValue(r, c) & 1) != 0)
			tracePath(0, r, c + 1, 0);
	}

	// Writes the score table of a slot with the new score inserted; returns its rank (0 = not ranked).
	private int insertScore(int score, int slot) {
		// Each slot takes 40 bytes (10 ints of 4 bytes) after a 12-byte start, so slot 2 begins at
		// byte 92.
		int offset = slot * 40 + 12;
		DataOutputStream stream;
		try {
			stream = Storage.openOutput("1", offset);
		} catch (Exception e) {
			return 0;
		}
		int rank = 0;
		boolean inserted = false;
		int source = 0;
		try {
			// Exactly 10 ints are always written. After the new score goes in, source lags i by
			// one, so the old last entry drops off. Because the test is >=, the new score goes
			// above any equal old score.
			for (int i = 0; i < 10; i++) {
				int[] scores = grid[slot];
				if (score >= scores[i] && !inserted) {
					stream.writeInt(score);
					// Rank is 1-based. It stays 0 when the score is below all ten entries or the
					// output cannot be opened.
					rank = i + 1;
					inserted = true;
				} else {
					stream.writeInt(scores[source]);
					source++;
				}
			}
			// grid[slot] itself is not changed here; only the stored table is rewritten.
			stream.close();
			Storage.commit();
			return rank;
		} catch (Exception e) {
		}
		return rank;
	}

	// Keeps the given cell inside the visible window.
	private void scrollToCell(int x, int y) {
		// The window covers 6 columns (0..5) and 5 rows (0..4). For x = 9 and scrollX = 2, the
		// offset 7 exceeds 5, so scrollX becomes 4.
		if (x - scrollX > 5) {
			scrollX = x - 5;
		}
		if (x - scrollX < 0) {
			scrollX = x;
		}
		if (y - scrollY > 4) {
			scrollY = y - 4;
		}
		if (y - scrollY < 0) {
			scrollY = y;
		}
	}

	private boolean probeAction(int x, int y, int pointer) {
		findAction(x, y, pointer);
		int action = touchAction[pointer];
		return false;
	}

	private int identity(int v) {
		return v;
	}

	private void confirmSelection(){
		// -1 means nothing was sent, 1 a registered score sent and saved as best, and 0 an
		// unregistered send that succeeded.
		netStatus = -1;
		clearFlag(0);

		if(registered){
			if (sendRanking(grid[baseMode][0], baseMode)){
				bestScores[baseMode] = grid[baseMode][0];
				saveBestScore();
				netStatus = 1;
			}
		}else{
			if(sendRanking(-1, baseMode)) netStatus = 0;
		}

		clearFlag(0);
		revealItem(0);

		closeScoreScreen();
	}

	private void clearScreen() {
		fillPanel(0, 0, 240, 240);
	}

	private void drawHintIcon(int paramInt1, int paramInt2, int paramInt3){
		// 40 draws nothing. 0-9 are clouds, 10-19 bugs, and 20 and above beasts.
		if (paramInt1 == 40)
			return;
		if (paramInt1 < 10){
		painter.drawSprite(cloudSprites[paramInt1], paramInt2, paramInt3);
		return;
		}
		if (paramInt1 >= 20){
		painter.drawSprite(beastSprites[paramInt1 - 20], paramInt2, paramInt3);
		return;
		}
	painter.drawSprite(bugSprites[paramInt1 - 10], paramInt2, paramInt3);
	}

	private void drawCenteredText(String paramString, int paramInt){	
	// Centres on the 240-pixel width; a 100-pixel line starts at x = 70.
	drawHighlightedText(paramString, (240 - measureMaxLineWidth(paramString)) / 2, paramInt);
	}

	private void showLoadingDots(String title){
		clearFlag(0);
		beginLoading();
		String text = "";
		for (int i = 0; i < 4; i++) {
			switch (i % 4) {
			case 0:
				text = title + "   ";
				break;
			case 1:
				text = title + ".  ";
				break;
			case 2:
				text = title + ".. ";
				break;
			case 3:
				text = title + "...";
				break;
			}

			drawLoadingText(text);

			// Integer division comes first: an animDelay of 45 waits 4*3 = 12 frames.
			waitFrames(animDelay / 10 * 3);
		}

		endLoading();
		clearFlag(0);
		revealItem(0);
		closeRecordScreen();
	}

	private void drawMainMenu() {
		drawMenu(menuItems, 8, 28, menuCursor, getMenuFlags());
		drawMessage(menuHints[menuCursor]);
	}

	private void drawDialog(int arg) {
		String tmpl = "";
		String body = "";
		// Only 5 and 6 set text; any other arg draws empty frames.
		switch (arg) {
		case 5:
			body = "1. " + getUpgradeLabel(blessingChoice1) + "\n2. " +
							getUpgradeLabel(blessingChoice2) + "\n3. " +
							getUpgradeLabel(blessingChoice3) + "\n";
			tmpl = "\u795e\u306e\u6075\u307f\u3092\u8cb0\u3048\u307e\u3059";
			break;
		case 6:
			tmpl = "\u4f55\u304b\u304c\u8d77\u3053\u308a\u307e\u3059";
			body = "1. \uff1f\uff1f\uff1f\uff1f\uff1f\n2. \uff1f\uff1f\uff1f\uff1f\uff1f\n3. \uff1f\uff1f\uff1f\uff1f\uff1f\n";
			break;
		}

		drawFrame(20, 150, 200, 80);
		drawCenteredColoredText(tmpl, 160, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));
		drawItemText(body, 50, 182, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));
		drawPointer(30, blessingCursor * 14 + 188, Color.rgb(255, 255, 0), 1);
		drawFrame(20, 108, 40, 40);
		painter.drawSprite(cropSprites[cropIndex[arg]], 24, 112);
	}

	// Computer players 1-3 take their farming turns.
	private void playFarmStart() {
		cpuTurnMode = 1;
		skipWait = false;
		updateText(1, "\u65e9\u9001");
		updateText(2, "\uff7d\uff77\uff6f\uff8c\uff9f");
		flushTopIcons();
		fastForward = false;
		final int maxPlayers = 4;
		// Player 0 is never played here; a player with armedFlags set is skipped.
		for (int i = 1; i < maxPlayers; i++) {
			if (!armedFlags[i]) {
				painter.beginDraw();
				drawImage(0, 0, 240, 240);
				refreshPlayerLand(i);
				refreshTreeStock();
				// The low nibble of cellFlags holds the owner. If the stored cell has changed
				// hands, the first owned cell of 72 is used; if none is found, the old cell is
				// kept.
				if ((cellFlags[playerCell[i]] & 0x0f) != i) {
					for (int s = 0; s < maxPlayers * 9 * 2; s++) {
						if ((cellFlags[s] & 0x0f) == i) {
							playerCell[i] = s;
							break;
						}
					}
				}
				drawCell(playerCell[i], i);
				drawPlayerStatus(i);
				showBanner(getPlayerName(i) +
								"\u304c\u8fb2\u4f5c\u696d\u958b\u59cb\u3057\u307e\u3059\uff01");
				if (!skipWait)
					waitFrames(turnDelay * 2);

				takeTurn(i);
				painter.endDraw();
			}
		}
		// Both are reset so later turns are not fast-forwarded.
		cpuTurnMode = 0;
		skipWait = false;
	}

	// action: 0 = down, 1 = up, 2 = move (all pointers).
	private boolean handleTouch(int action, int pc, int tcx, float[] tcxd,
								float[] tcyd) {
		// All touch handling runs under GameLock.LOCK. False is returned only while the renderer
		// is locked.
		synchronized (GameLock.LOCK) {
			if (renderer.isLocked()) {
				return false;
			}

			if (action == 0) {
				touchDown((int) tcxd[pc], (int) tcyd[pc], pc);
				return true;
			}

			if (action == 1) {
				touchUp((int) tcxd[pc], (int) tcyd[pc], pc);
				return true;
			}

			// A move updates every active pointer; down and up touch only pointer pc.
			if (action == 2) {
				for (int i = 0; i < tcx; i++) {
					touchMove((int) tcxd[i], (int) tcyd[i], i);
				}
			}
		}
		return true;
	}

	// Id of the button at (x, y), or -1; loose also accepts a wider margin.
	private int findButton(int x, int y, boolean loose) {
		// Buttons respond only on buttonScreen, and only while buttonEnabled[0] is set.
		if (screenState == buttonScreen) {
			if (buttonEnabled[0]) {
				for (int i = 0; i < diagEntry; i++) {
					int left = buttonX[i];
					if (left - 4 <= x && x <= left + buttonWidth[i] + 4) {
						int top = buttonY[i];
						if (top <= y && y <= top + buttonHeight[i] + 2) {
							return buttonIds[i];
						}
					}
				}
				if (loose) {
					for (int i = 0; i < diagEntry; i++) {
						int left = buttonX[i];
						if (left - 12 <= x && x <= left + buttonWidth[i] + 12) {
							int top = buttonY[i];
							if (top - 4 <= y && y <= top + buttonHeight[i] + 6) {
								return buttonIds[i];
							}
						}
					}
				}
			}
		}
		return -1;
	}

	private int isSpecialTile(int r){
		// The high nibble of the cell is compared, so 0xA3 gives 1.
		return (((cellData[r] & 0xf0) >> 4 == 10) ? 1 : 0);
	}

	private int randomBelow(int v) {
		// Dividing by 100 keeps r above Integer.MIN_VALUE, so -r is never negative and the result
		// lies in 0..v-1. v must be positive.
		int r = (random.nextInt() + randomSalt) / 100;
		return (r < 0 ? -r : r) % v;
	}

	/**
	 * Same curve as applyCurveA, but over curvePointsB.
	 */
	private int applyCurveB(int x){
		final int y = ((x > 39) && (x < 120)) ? curvePointsB[1] * (x - 40) +
				curvePointsB[0] * (120 - x) :
				((x > 199) || (x < 40)) ? curvePointsB[((x < 40) ? 0 : 2)] *
						80 : curvePointsB[1] * (200 - x) +
				curvePointsB[2] * (x - 120);
		return x - y / 80;
	}

	private boolean isOutOfRange(int v) {
		// In range means baseIndex-1..baseIndex+6; with baseIndex 3, that is 2..9.
		v = v - baseIndex;
		return v < -1 || v > 6;
	}

	private void expandTileFlagsB(int x, int y) {
		// Cleared first; the bits map to neighbours as in expandTileFlagsA.
		floodReached = false;
		if ((findValue(x, y) & 4) != 0)
			floodPath(2, x + 1, y, 0);

		if ((findValue(x, y) & 2) != 0)
			floodPath(1, x - 1, y, 0);

		if ((findValue(x, y) & 8) != 0)
			floodPath(3, x, y - 1, 0);

		if ((findValue(x, y) & 1) != 0)
			floodPath(0, x, y + 1, 0);
	}

	// Writes the record table of a slot with the new record inserted and reloads it; returns its rank.
	private int insertRecord(int record, int slot) {
		// Each slot spans 48 bytes after an 8-byte start, so slot 1 begins at byte 56; only the
		// first 40 bytes of a slot are written.
		int offset = slot * 48 + 8;
		DataOutputStream stream;
		try {
			stream = Storage.openOutput("2", offset);
		} catch (Exception e) {
			return 0;
		}
		int rank = 0;
		boolean inserted = false;
		int source = 0;
		try {
			for (int i = 0; i < 10; i++) {
				int[] records = recordGrid[slot];
				if (record >= records[i] && !inserted) {
					stream.writeInt(record);
					rank = i + 1;
					inserted = true;
				} else {
					stream.writeInt(records[source]);
					source++;
				}
			}
			stream.close();
			Storage.commit();
			// Reading the committed table back keeps recordGrid[slot] the same as the stored copy.
			DataInputStream input = Storage.openInput("2", offset);
			for (int i = 0; i < 10; i++) {
				recordGrid[slot][i] = input.readInt();
			}
			input.close();
			return rank;
		} catch (Exception e) {
		}
		return rank;
	}

	private void selectCellIndex(int index) {
		// Cells are numbered row by row, 9 per row; index 20 selects (2, 2).
		selectCell(index % 9, index / 9);
	}

	// Touch down at (x, y) for the given pointer.
	private void handlePress(int x, int y, int pointer) {
		if (!inputLocked && !dialogOpen) {
			// Reset before the lookup so that a miss leaves -1.
			touchAction[pointer] = -1;
			hitArea = -1;
			touchedButton = -1;
			if ((touchAction[pointer] = findAction(x, y, pointer)) != -1) {
				highlightAction(touchAction[pointer], pointer, true);
				touchActive = true;
				renderer.beginOverlay();
				drawActionButton(touchAction[pointer], true);
				renderer.endOverlay();
				int action = touchAction[pointer];
				// Actions 13-16, 18 and 20 get mode 8 without applyTouchMode.
				if (action != 18 && action != 20) {
					switch (action) {
						case 13:
						case 14:
						case 15:
						case 16:
							touchMode[pointer] = 8;
							break;
						default:
							switch (action) {
								// For 31-34, mode 4 or 5 is applied first, then the pointer's mode
								// 2 or 3 is applied as well.
								case 31:
									applyTouchMode(4);
									touchMode[pointer] = 2;
									break;
								case 32:
									applyTouchMode(5);
									touchMode[pointer] = 2;
									break;
								case 33:
									applyTouchMode(4);
									touchMode[pointer] = 3;
									break;
								case 34:
									applyTouchMode(5);
									touchMode[pointer] = 3;
									break;
								default:
									touchMode[pointer] = touchModeFor(action);
									break;
							}
							applyTouchMode(touchMode[pointer]);
							break;
					}
				} else {
					touchMode[pointer] = 8;
				}
			}
			// Only the first pointer can hit areas and buttons.
			if (pointer != 0) {
				return;
			}
			int area = findArea(x, y);
			hitArea = area;
			if (area != -1) {
				touchArea(area);
				touchHandled = true;
			}
			if ((touchedButton = findButton(x, y, true)) != -1) {
				renderer.beginOverlay();
				drawButton(touchedButton, true);
				renderer.endOverlay();
				int button = touchedButton;
				switch (button) {
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
						// On screen 13, buttons 7-15 pick item 0-8 instead of being pressed.
						if (screenState == 13) {
							button -= 7;
							selectedItem = button;
							touchHandled = true;
							break;
						}
						pressButton(button);
						break;
					default:
						break;
				}
			}
		}
	}

	private int convertKey(int paramInt){
		// Key modes 1 and 2 bypass the per-screen mapping.
		if (keyMode == 1)
			return mapKey(paramInt);
		if (keyMode == 2)
			return translateKey(paramInt);
		if (screenState == 101)
		{
			if (paramInt == 6)
				paramInt = 19;
		}
		else if (screenState == 121)
			switch (paramInt)
			{
			case 20:
				return 11;
			case 21:
				return 12;
			case 22:
				return 13;
			case 23:
				return 14;
			default:
				break;
			}
		return paramInt;
	}

	private void confirmRecordSelection(){
		netStatus = -1;
		clearFlag(0);

		if(registered){
			if (sendRecordRanking(recordGrid[recordSlot][0], recordSlot)){
				bestRecords[recordSlot] = recordGrid[recordSlot][0];
				saveBestRecord();
				netStatus = 1;
			}
		}else{
			if(sendRecordRanking(-1, recordSlot)) netStatus = 0;
		}

		clearFlag(0);
		revealItem(0);

		closeRecordScreen();
	}

	private void drawBackgroundRegion(int x, int y, int width, int height) {
		painter.drawSpriteRegion(backgroundSprite, x, y, x, y, width, height);
	}

	private void drawSizedMessageBox(String s, int height) {
		drawMessageBox( s, height, measureMaxLineWidth(s) );
	}

	private void drawCenteredAlertText(String paramString, int paramInt)
	{
		drawAlertText(paramString, (240 - measureMaxLineWidth(paramString)) / 2, paramInt);
	}

	private void showLoadingDotsLong(String title) {
		beginLoading();
		String text = "";
		// Two cycles of dots; unlike showLoadingDots, no flags are cleared and no screen is
		// closed.
		for (int i = 0; i < 8; i++) {
			switch (i % 4) {
			case 0:
				text = title + "   ";
				break;
			case 1:
				text = title + ".  ";
				break;
			case 2:
				text = title + ".. ";
				break;
			case 3:
				text = title + "...";
				break;
			}

			drawLoadingText(text);
			waitFrames(animDelay / 10 * 3);
		}

		endLoading();
	}
	
	private void drawSavedSlots() {
		String[] desc = new String[4];
		for (int i = 0; i < 4; i++) {
			if (getFlagArray()[i]) {
				desc[i] = actionNames[i];
			} else {
				desc[i] = "\uff1f\uff1f\uff1f\uff1f\uff1f";
			}
		}
		drawMenu(desc, 8, 28, recordMenuCursor, getFlagArray());
		drawMessage(recordHints[recordMenuCursor]);
	}

	private void drawRewardDialog(int i)
	{
		String label1 = "";
		String label2 = "";
		switch (i)
		{
			case 5:
				label2 = "1. " + getItemLabel(rewardChoice1) + "\n" +
						"2. " + getItemLabel(rewardChoice2) + "\n" +
						"3. " + getItemLabel(rewardChoice3) + "\n";
				label1 = "\u795e\u306e\u6075\u307f\u3092\u8cb0\u3048\u307e\u3059";
				break;
		}
		drawGradientPanel(4, 156, 232, 80);
		drawCenteredColoredText(label1, 166, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText(label2, 34, 188, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		drawPointerAlt(14, rewardCursor * 14 + 194, Color.rgb(255, 255, 0), 1);
		drawGradientPanel(4, 156 - 40, 40, 40);
		painter.drawSprite(tileSprites[growDays[i]], 8, 156 - 40 + 4);
	}
}
