package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private boolean isPaused;
    private boolean paused;
    private boolean introDone;
    private boolean boardLocked;
    private int gold;
    private int moneyTotal;
    private boolean fenceBuilt;
    private byte menuState;
    private boolean paused2;
    private boolean randomMode;
    private byte actionState;
    private int dateKey;
    private boolean cursorVisible;
    private byte cursorState;
    private boolean isPaused2;
    private byte cursorDir;
    private int amount;
    private boolean soundOn2;
    private int eventCode2;
    private int offsetX2;
    private boolean paused4;
    private int waitFrames;
    private int offsetY2;
    private int delayTicks;
    private boolean canFinish;
    private boolean bridgeBuilt;
    private boolean busy;
    private Sprite frameSprite;
    private boolean animating;
    private int pendingCount;
    private Painter painter;
    private int lockCounter;
    private int delayLong;
    private int difficulty;
    private int bonusPoints;
    private boolean paused5;
    private int alertDelay2;
    private boolean confirmed;
    private int alertDelay3;
    private boolean debugFlag;
    private boolean isPaused3;
    private int columnOffset;
    private boolean loaded2;
    private int anchorX;
    private boolean drawDisasterInfo;
    private int rowOffset;
    private int anchorY;
    private int difficulty2;
    Sprite iconSprite;
    private boolean dataReady;
    private boolean hasBarn;
    private int cellHeight;
    private int scoreValue;
    private int cellWidth2;
    private boolean doubleDraw;
    private int barnCount;
    private int cellHeight2;
    private float scale;
    private int layoutMode;
    private int extraCount;
    Sprite headerSprite;
    private int tickCount;
    private long startTime;
    private boolean showHint;
    private boolean hasChanged;
    private boolean holding;
    private int lastTouchY;
    private int harvestTimer;
    private int hitCount;
    private boolean highlighted;
    private int itemIndex;
    private boolean active;
    Sprite itemSprite;
    private int itemCount;
    private int accelX;
    private boolean isDead;
    private int accelY;
    private boolean finished;
    private int mode;
    private boolean compactLayout;
    private int keyHeld;
    private int levelIndex2;
    private boolean alive;
    private int baseMode;
    private long lastFrameTime2;
    private int optionIndex;
    private boolean canMove;
    private int stageIndex2;
    private boolean showBorder;
    private int questIndex;
    private boolean redrawNeeded;
    private int cursorIndex3;
    private boolean soundEnabled;
    private int selectedSlot;
    private int selectedItem;
    private int turnCount;
    private int cursorX6;
    private int achieveCount;
    private int diagEntry;
    private int bombCount;
    private boolean autoSave4;
    private boolean allCollected;
    private int bonusPoints3;
    private boolean waiting;
    private int menuCursor;
    private int zoomLevel2;
    private boolean finished4;
    private String statusText;
    final int[][][] priceTable;
    Sprite[] tileImages;
    private int[] actionCounts;
    private int[] bufferA;
    private int[] cellTypes;
    private int[] cellLevels;
    private int[][] stockCounts;
    private int[] actionPointsMax;
    private int[] cropStages;
    private int[] cropSlots;
    private long[] balance;
    private int[] baseValues2;
    private int[] attackRange;
    private boolean[][] cropFlags;
    private int[] bufferB;
    private int[] cellData;
    private int[] cellLayer;
    private int[] cellAge2;
    private int[] cellFlags2;
    private int[] unitLevels;
    private int[] cellOwner;
    private int[] cellExtra;
    private int[] bufferC;
    private int[] cellTile;
    private int[] cellCount2;
    private boolean[] unitDead;
    private boolean[] doneFlags;
    private boolean[] ownedFlags;
    private String[] labels;
    private String[] itemNames;
    private int[][] cellIndices;
    private int[] baseStats;
    private int[] cropLevels;
    final String[][] cropInfo2;
    final int[][] marketPrices;
    final int[] imageIds;
    final int[][][] stageTable;
    Sprite[] tileSprites;
    private int[] actionCounters;
    private int[] buildingLevels;
    private int[] cellLevels2;
    private int[] cellX;
    private int[] cellY2;
    private int[][] cropCounts2;
    private int[] staminaLeft;
    private int[] staminaMax;
    private int[] trainingProgress2;
    private int[] colorIndex2;
    private long[] funds;
    private int[] cropRipeness;
    private boolean[][] unlockFlags;
    private int[] cellFlags3;
    private int[] cellLevel;
    private int[] tileAges;
    private int[] baseValues3;
    private int[] tileStages;
    private int[] ageFlags;
    private int[] ageFlags2;
    private int[] eventAges;
    private int[] bonusLevels;
    private int[] eventTimers;
    private int[] buttonStates;
    private boolean[] armedFlags;
    private boolean[] cellVisited;
    private boolean[] achieved;
    private boolean[] cropNew;
    final String[] cropHelp;
    final String[] tipTexts;
    final String[] buttonTexts;
    private String[] captions;
    private String[] messageTexts;
    private boolean[] visited;
    private int screenState3;
    final String[] helpTexts;
    Sprite[] iconSprites;
    private int[] colorTable;
    private int[] cellStates;
    private int[] cellY;
    private int[] msgX;
    private int[] highlights;
    private int[] cellStates3;
    private int[] dataArr;
    private int[] itemKinds;
    private int[] bonusTable;
    private String[] itemTexts;
    private String[] bodyArr;

	/**
	 * No marker is drawn for a unit flagged dead. Positions are relative to the current scroll
	 * offset.
	 */
	private void drawCellMarker(int i, int j, int cellType) { if (unitDead[cellType]) {
			return;
		}
		int cellOffsetX = i - offsetX2;
		int cellOffsetY = j - offsetY2;

		int drawX=columnToScreenX(cellOffsetX),drawY;
		// The compact layout uses a smaller inset: 6,1 instead of 10,9.
		if(compactLayout){
			drawX+=6;
			drawY=cellRowAt(cellOffsetY)+1;

		}else{
			drawX+=10;
			drawY=cellRowAt(cellOffsetY)+9;


		}
		drawTile3(drawX,drawY,cellType,3);
	}

	private void refreshTreeStock() {
		drawImage(0,34,240,206);
		drawBoard2(-1);
	}

	private void drawShopPanel2() {
		drawYesNo(20, 30, 200, 180, showBorder);
		String s = "　　　　　　　　　　　\n";
		String s2 = "";
		int staminaCost = 0;
		if(screenState3==138){
			s2 = cropInfo2[dateKey][0] +"の種を買いますか？ " + cropInfo2[dateKey][0] + "の種は"+cropCounts2[0][dateKey]+"個持っています。" ;
			s2 +="上下キーで、買う個数を変更できます。" ;
			// Stamina cost is 1 only in state 138. Other states show 0.
			staminaCost=1;
			s += "資金：" + formatNumber2(funds[0]) + "\n";
			// The cast to long happens before the multiply, so a large amount times the price
			// cannot overflow int.
			s += "費用：" + formatNumber2((long)amount * marketPrices[dateKey][0]);
			drawCenteredText5("買う個数：" + amount + "個",105,Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
		String info = s + "\n体力：" + staminaCost + "消費(残り"+ staminaLeft[0]+ ")";

		drawItemText(wrapText(s2,180),30,40,Color.rgb(255, 255, 255),Color.rgb(0, 0, 0));
		drawCenteredText5(info,120,Color.rgb(255, 255, 255),Color.rgb(0, 0, 0));


	}
	private void showMapHint() {
		drawHeaderBar("十字キーでマップ移動");
		clampScroll(pendingCount, lockCounter);
		drawMapItems();
	}

	private void drawItemIcon(int itemIndex) {
		drawGradientPanel(4, 138, 40,40);
		painter.drawSprite(tileSprites[imageIds[itemIndex]], 8, 142);
	}

	private void drawRightAligned(String text, int right, int y) {
		// The text starts its own width to the left of right, so it ends at right.
		drawSeedCaption(text, right - painter.stringWidth(text), y);
	}

	private void initGame2() {

		cropSlots[0] = cursorIndex3;
		showMessageAndRedraw(2, "");
		clearFlag(0);
		runTrainingSession();
		runIntroSequence();
		runHarvest();
		resetPhase2();
		clearFlag(0);
		revealItem(0);
	}

	// Builds a code from random digits and the seed, framed by a digit-sum checksum.
	private String generateCode2(int seed){
		Random rand = new Random();
		// Each draw divides by 10 and takes a remainder, which can be negative, so the signs are
		// flipped below: a ends in 1..9, count in 10..99, type and currentAmountStatus in 0..9.
		int a = rand.nextInt()/10%9;
		int count = rand.nextInt()/10%90;
		int type = rand.nextInt()/10%10;
		int currentAmountStatus = rand.nextInt()/10%10;
		if (a < 0) a *= -1;
		if (count < 0) count *= -1;
		if (currentAmountStatus < 0) currentAmountStatus *= -1;
		if (type < 0) type *= -1;
		a += 1;
		count += 10;

		// Worked example: seed 5, count 12, a 3 gives price (10 + 12) * 3 = 66. With type 4 and
		// status 7 the body is "4366127", its digit sum is 29, and the result is "9DY4366127XU2".
		int price = (seed * 2 + count) * a;
		String code = "" + type;
		code += a;

		code +=price;
		code += count;
		code += currentAmountStatus;

		int checksum =0;
		for(int i=0;i<code.length();i++){
			// Every character counts as its digit value, so the sum only holds for a body made of
			// digits.
			checksum +=(int)code.charAt(i)-48;
		}

		// The ones digit of the sum goes in front and the tens digit after "XU". A sum of 100 or
		// more puts more than one digit at the end.
		String checksumCode = ""+ (int)(checksum%10);
		code = checksumCode+"DY"+code;
		checksumCode = ""+(int)(checksum/10);

		code+="XU"+checksumCode;

		return code;

	}


	// Picks a random allowed direction whose code differs from the excluded one.
	private int pickTileDirection(int tileIndex, int bombMask, int army) {
		// index is a position among the allowed directions, not a bit number. Draws repeat until
		// its code differs from army.
		int allowedDirectionCount = countSetBits(tileIndex, bombMask);
		int index;
		do {
			index = randomBelow(allowedDirectionCount);
		} while (mapIndexToCode(index)== army );
		int mask = findEntryValue(tileIndex, bombMask);
		int i = 0;
		// This returns the code of the index-th set bit among bits 0..3. For example, mask 0b1010
		// with index 1 gives bit 3. If there are fewer set bits, it returns 0.
		for (int bit = 0; bit < 4; bit++) {
			int flag = 1 << bit;
			if ((flag & mask) != 0) {
				if (i == index) {
					return mapIndexToCode(bit);
				}

				i++;
			}
		}
		return 0;
	}

	private int getBonusMask() {
		// Maps the month to one season bit (spring 1, summer 2, autumn 4, winter 8). Any value
		// outside 1..12 gives 0.
		switch (getDisplayMonth()) {
			case 3:
			case 4:
			case 5:
				return 1;
			case 6:
			case 7:
			case 8:
				return 2;
			case 9:
			case 10:
			case 11:
				return 4;
			case 12:
			case 1:
			case 2:
				return 8;
			default:
				return 0;
		}
	}

	private String getUnitName(int cellType) {
		return ""+cropInfo2[cellType][1];
	}

	private boolean canPlantTree(int ix, int y) {
		ix = isSpecialItem(ix);
		// Only results 1 and 2 block planting.
		return ix != 1 && ix != 2;
	}

	private void loadSaveData() {
		DataInputStream in = null;
		try {
			in = DataStore.openInput("2", 0);
			// Fields must be read in exactly the order they were written. Repeated reads into
			// gold, hasBarn and drawDisasterInfo use up their slots in the stream so later fields
			// stay aligned, and only the last value read is kept.
			menuState=in.readByte();
			actionState=in.readByte();
			cursorState=in.readByte();
			cursorDir=in.readByte();
			moneyTotal=in.readInt();

			for(int i=0;i<8;i++){
				for(int j2=0;j2<10;j2++){
					cellIndices[i][j2]=in.readInt();
				}
				baseStats[i]=in.readInt();
				cropLevels[i]=in.readInt();
			}
			baseStats[0]=in.readInt();
			baseStats[1]=in.readInt();
			baseStats[2]=in.readInt();
			baseStats[3]=in.readInt();
			baseStats[4]=in.readInt();
			achieveCount=in.readInt();
			bonusPoints3=in.readInt();
			gold=in.readInt();
			gold=in.readInt();
			for(int i=0;i<4;i++){
				buildingLevels[i]=in.readInt();
				cellLevels2[i]=in.readInt();
				cellX[i]=in.readInt();
				cellY2[i]=in.readInt();
				funds[i]=in.readLong();
				staminaLeft[i]=in.readInt();
				staminaMax[i]=in.readInt();
				trainingProgress2[i]=in.readInt();
				colorIndex2[i]=in.readInt();
				cropRipeness[i]=in.readInt();
				for(int j=0;j<40;j++){
					cropCounts2[i][j]=in.readInt();
				}
				for(int j=0;j<16;j++){
					unlockFlags[i][j]=in.readBoolean();
				}

				armedFlags[i]=in.readBoolean();
				cellVisited[i]=in.readBoolean();
			}
			// This reads as many flags as messageTexts has entries, so visited must be at least
			// that long and the stored data must match that count.
			for(int i=0;i<messageTexts.length;i++){
				visited[i]=in.readBoolean();
			}
			for(int i=0;i<40;i++){
				cropNew[i]=in.readBoolean();
				achieved[i]=in.readBoolean();
				buttonStates[i]=in.readInt();
			}
			for(int i=0;i<72;i++){
				tileAges[i]=in.readInt();
				cellFlags3[i]=in.readInt();
				cellLevel[i]=in.readInt();
				tileStages[i]=in.readInt();
				baseValues3[i]=in.readInt();
				ageFlags[i]=in.readInt();
				ageFlags2[i]=in.readInt();
				eventAges[i]=in.readInt();
				bonusLevels[i]=in.readInt();
				eventTimers[i]=in.readInt();
			}
			for(int i=0;i<12;i++){
				actionCounters[i]=in.readInt();
			}
			delayLong=in.readInt();
			bonusPoints=in.readInt();
			alertDelay2=in.readInt();
			alertDelay3=in.readInt();
			eventCode2=in.readInt();
			stageIndex2=in.readInt();

			fenceBuilt=in.readBoolean();
			paused2=in.readBoolean();
			cursorVisible=in.readBoolean();
			boardLocked=in.readBoolean();
			canFinish=in.readBoolean();
			bridgeBuilt=in.readBoolean();
			busy=in.readBoolean();
			animating=in.readBoolean();
			doubleDraw=in.readBoolean();
			hasBarn=in.readBoolean();
			hasBarn=in.readBoolean();
			hasBarn=in.readBoolean();
			hasBarn=in.readBoolean();
			debugFlag=in.readBoolean();
			isPaused=in.readBoolean();
			confirmed=in.readBoolean();
			finished4=in.readBoolean();
			drawDisasterInfo=in.readBoolean();
			drawDisasterInfo=in.readBoolean();
			drawDisasterInfo=in.readBoolean();
			introDone=in.readBoolean();
		}catch(Exception e){

		} finally {
			try {
				// Any exception is ignored, including one from close. A failure part-way leaves
				// the fields read so far with their new values and the rest unchanged.
				in.close();
			} catch (Exception e2) {

			}
		}

	}

	private void advanceAnimation(int direction) {


		if(direction==1){
			// Only direction 1 in state 107 advances. waitFrames cycles 0..5, while delayTicks
			// wraps back to 1 and so skips 0 after its first wrap.
			if(screenState3==107){

				if(!isPaused3){
					waitFrames++;
					if(waitFrames>=6){
						waitFrames=0;
					}
				}
				if(!loaded2){
					delayTicks++;
					if(delayTicks>=6){
						delayTicks=1;
					}
				}
				paused5=true;
			}
		}
		return;
	}


	private boolean hitTestCell2(int i2, int j2) {

		 // This is called before the row and column counts and cell sizes are read below.
		 setLayoutMetrics();
		int drawMaxY = barnCount;
		int drawMaxX= cellHeight2;
		for (int hitRow = 0; hitRow < drawMaxY; hitRow++) {
			for (int hitCol = 0; hitCol < drawMaxX; hitCol++) {
				int cellX = hitCol * cellWidth2 + 15;
				int cellY = hitRow * cellHeight + 42;
				if(compactLayout){
					cellX = hitCol * cellWidth2 + 8;
					cellY = hitRow * cellHeight + 43;
				}
				// Bounds are inclusive, so a point on a shared edge goes to the earlier row or
				// column.
				if (cellX <= i2 && i2 <= cellX + cellWidth2 && cellY <= j2 && j2 <= cellY + cellHeight) {
					anchorX = hitCol;
					anchorY = hitRow;
					return true;
				}
			}
		}

		return false;
	}

	private void resetLevel() {
		isPaused2=false;
		paused=false;
		isDead=false;
		randomMode=false;

		saveGame3();
		// difficulty2 must be set before the balances and cellData below, because both are read
		// from it.
		difficulty2=baseMode;
		mode = 1;
		drawTiles(1);
		alive=true;
		canMove=true;

		allCollected = false;
		autoSave4 = (difficulty == 0);
		soundOn2 = paused4;

		selectedItem = 0;
		cursorX6 = 0;
		bombCount = 0;
		levelIndex2 = 0;

		// 6*2*3 is 36 entries, the same count used for each player's stockCounts.
		for (int i = 0; i < 6*2*3; i++) {
			cellCount2[i] = 0;
		}

		for (int playerIndex = 0; playerIndex < 4; playerIndex++) {
			doneFlags[playerIndex] = false;
			bufferA[playerIndex] = 2;
			cellTypes[playerIndex] = 0;
			cellLevels[playerIndex] = 0;
			// The start is 10,000,000 at difficulty 0 and 5,000,000 otherwise. When soundOn2 is
			// set, player 0 is quadrupled, for example to 40,000,000.
			balance[playerIndex] = difficulty2 == 0 ? 10000000L : 5000000L;
			actionPointsMax[playerIndex] = 30;
			cropStages[playerIndex] = 0;
			attackRange[playerIndex] = 20;
			baseValues2[playerIndex] = 0;

			for (int u = 0; u < 6*2*3; u++) {
				stockCounts[playerIndex][u] = 0;
			}

			for (int flagIndex = 0; flagIndex < 11; flagIndex++) {
				cropFlags[playerIndex][flagIndex] = false;
			}

			unitDead[playerIndex] = false;
		}


		if (soundOn2) {
			balance[0] *= 4;
		}

		for (int ownedIndex = 0; ownedIndex < 18; ownedIndex++) {
			ownedFlags[ownedIndex] = true;
		}

		for (int cellIndex = 0; cellIndex < 56; cellIndex++) {
			// priceTable needs at least 56 cells for each difficulty.
			cellData[cellIndex] = priceTable[difficulty2][cellIndex][0];
			bufferB[cellIndex] = 0;
			cellLayer[cellIndex] = 0;
			cellAge2[cellIndex] = 0;
			cellFlags2[cellIndex] = 0;
			unitLevels[cellIndex] = 0;
			cellOwner[cellIndex] = 0;
			cellExtra[cellIndex] = 0;
			bufferC[cellIndex] = 0;
			cellTile[cellIndex] = 0;
		}

		for (int i = 0; i < 11; i++) {
			actionCounts[i] = 0;
		}

		zoomLevel2=4;
		screenState3=103;
	}

	private void addMessage(int x, int textLength) {
		highlights[diagEntry] = x - 4;
		itemTexts[diagEntry] = "了解";
		bodyArr[diagEntry] = null;
		cellStates3[diagEntry] = textLength;
		bonusTable[diagEntry] = renderer.fontHeight();
		dataArr[diagEntry] = bonusTable[diagEntry] + getBaseValue(4)+4;
		// This centers the box on the 240 px screen: a width of 160 gives x 40.
		msgX[diagEntry] = (240 - cellStates3[diagEntry]) / 2;
		itemKinds[diagEntry] = 2;
		// The entry is filled before the counter advances, so every slot array needs room at index
		// diagEntry.
		diagEntry++;
		drawDiagEntry(2, findHitSlot(cellStates[0], cellY[0], false) == 2);
	}

	// Tracks the touch movement speed used for fling scrolling.
	private void updateSwipeSpeed() {
		long currentTime = System.currentTimeMillis() - lastFrameTime2;
		// deltaTime stays 1 when under 1 ms has passed, so a zero interval never reaches the
		// scaling below.
		long deltaTime = 1;
		if (1 <= currentTime) {
			deltaTime = System.currentTimeMillis() - lastFrameTime2;
		}

		// Only moves made within 100 ms set a speed. The weight is 100 - deltaTime, so a 5 px
		// horizontal move in 20 ms gives accelX 400.
		if (deltaTime < 100) {
			int deltaX = cellStates[0] - extraCount;
			// If both axes moved 2 px or less, accelX and accelY keep their previous values.
			if ((deltaX > 0 ? deltaX : -deltaX) <= 2) {
				int deltaY = cellY[0] - lastTouchY;
				if ((deltaY > 0 ? deltaY : -deltaY) > 2) {
					int fadeFrames = 100 - (int)deltaTime;
					accelX = deltaX * fadeFrames;
					accelY = (cellY[0] - lastTouchY) * fadeFrames;
				}
			} else {
				int fadeFrames2 = 100 - (int)deltaTime;
				accelX = deltaX * fadeFrames2;
				accelY = (cellY[0] - lastTouchY) * fadeFrames2;
			}
		} else {
			accelX = 0;
			accelY = 0;
		}

		// The position and time are always stored so the next call measures from this one.
		extraCount = cellStates[0];
		lastTouchY = cellY[0];
		lastFrameTime2 = System.currentTimeMillis();
	}

	private void drawBoardTile(int mapX, int mapY) { painter.drawRegion(iconSprite,mapX,mapY,0,0,6,11);}
}
