package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;
import java.util.Random;

//*****************************************
// Main
//*****************************************
class GameView extends SurfaceView
	implements SurfaceHolder.Callback, Runnable{

	public static Painter renderer;
	private int farmWait;
	private int farmWait2;
	private boolean skipWait;
	private boolean newRecord;
	private int plotIndex;
	private int messageTimer;
	private int bgColor;
	private int statusLevel;
	private int messageTimer2;
	private int choiceCursor;
	private boolean cursorVisible;
	private int reelLeft;
	private int waitCounter;
	private int reelRight;
	private int waitCounter2;
	boolean routeFound;
	private int maxDistance;
	private Sprite cursorSprite;
	private Painter painter;
	public int orientation;
	private boolean trainingSkipped;
	private int submitResult;
	public int cellWidth;
	public int flags;
	private Sprite windowSprite;
	private int cursorCol2;
	public int cellOffsetX;
	private int menuTop;
	private int cursorRow;
	private int trainingWait;
	private int menuCursor;
	Random random;
	private int boardOffsetY;
	private int menuTop2;
	private int randomOffset;
	private int cropValue;
	private int cellColumns;
	public int zoomLevel;
	private int scrollOffset;
	private int bufferIndex;
	private boolean noMoney;
	private boolean noStamina;
	Sprite moneyIcon;
	private boolean noSeeds;
	private boolean pathDirty;
	private boolean seedsFull;
	Sprite staminaIcon;
	private boolean boardDirty;
	private int listTop;
	Sprite seedIcon;
	private boolean rivalInterrupted;
	private int hoveredItem;
	private int scrollY;
	private boolean touching;
	Sprite dayIcon;
	private String[] eventNames;
	private boolean redrawItems;
	private int rivalTurnState2;
	private boolean dragging;
	private int rankCategory;
	private int rivalTurnState;
	private boolean scoreSent;
	private int panelY;
	private boolean messageShown;
	private int plotCount;
	private boolean listChanged;
	private boolean buttonPressed;
	private boolean menuChanged;
	private byte gameState;
	private int dialogLine;
	private int textColor;
	private boolean soundOn;
	private boolean noMoney2;
	private boolean vibrateOn;
	private int hoveredButton;
	private boolean rivalInterrupted2;
	private boolean noStamina2;
	private int itemCursor;
	private int hitCount;
	private boolean configLoaded;
	private int dragX;
	private int dragY;
	private int touchX;
	private boolean paused;
	private int touchY;
	private int lastTouchX;
	private boolean noSeeds2;
	private int lastTouchY;
	private int frameCount;
	private int animFrame;
	private boolean eventActive;
	private boolean eventDone;
	private long lastFrameTime;
	private int eventCode;
	private boolean gameOver;
	private int eventStep;
	private int stateTimer;
	private int dayCount;
	private int weekCount;
	private boolean titleShown;
	private int seasonIndex;
	private int weatherIndex;
	private boolean seedsFull2;
	private boolean rankingShown;
	private boolean keyLocked;
	private int trainingState;
	private int scoreTotal;
	private String playerName;
	private int harvestTotal;
	private int harvestCount;
	private int[] keyStates;
	Sprite[] groundLow;
	Sprite[] groundMid;
	Sprite[] groundHigh;
	private int[] rivalPositions2;
	private int[] fieldCells2;
	private boolean[] rivalRetired2;
	final String[] menuHelp;
	private String[] menuLabels;
	private String[] seedNames;
	private String[] toolNames;
	private String[] shopNames;
	private final String[] weekNames;
	Sprite[] reelSprites;
	Sprite[] rivalSprites;
	Sprite[] rivalSprites2;
	private int[] stamina;
	private int[] maxStamina;
	private int[] trainingPoints;
	private long[] recordTimes;
	private boolean[][] ownedItems;
	private int[] plotStates;
	private int[] plotGrowth;
	private int[] plotTimers;
	final String[] itemDescriptions;
	final String[] seedDescriptions;
	final String[] toolDescriptions;
	private String[] rivalNames;
	private String[] rivalNames2;
	private String[] shopItems;
	private String[] itemNames;
	final int[][] nodes;
	private int targetTile;
	private int[][] rankings;
	private int[] submittedScores;
	final int[] eventIcons;
	Sprite[] eventSprites;
	Sprite[] tilesLow;
	Sprite[] tilesMid;
	Sprite[] tilesHigh;
	private int[] levelTable;
	private int[] rivalPositions;
	private int[] fieldCells;
	private boolean[] rivalRetired;
	private int[] bestScores;
	private int[] bestTimes;
	private boolean textDirty;
	private boolean[] touchActive;
	private int[] hoveredPlots;
	private int[] releaseSounds;
	private int[] hitX;
	private int[] hitY;
	private int[] hitWidth;
	private int[] hitHeight;
	private int[] hitIds;
	private int[] hitTypes;
	private int[] indexHistory;
	private long[] balanceHistory;

	//■経路上の各地点までの距離を記録
	private void fillDistances(int[] dist, int x, int y, int depth){
		for(int i=0; i<nodes.length; i++){
			int[] node=nodes[i];
			if(x==node[0] && y==node[1]){
				dist[i]=depth;
				break;
			}
		}
		if(depth>=maxDistance){
			return;
		}
		// Path bits: 4 is x+1, 2 is x-1, 8 is y-1, 1 is y+1.
		if((pathBits(x,y)&4)!=0){
			fillDistances(dist, x+1, y, depth+1);
		}
		if((pathBits(x,y)&2)!=0){
			fillDistances(dist, x-1, y, depth+1);
		}
		if((pathBits(x,y)&8)!=0){
			fillDistances(dist, x, y-1, depth+1);
		}
		if((pathBits(x,y)&1)!=0){
			fillDistances(dist, x, y+1, depth+1);
		}
	}

	private void saveConfig(){
		try{
			DataOutputStream out=ResourceLoader.openOutput("config",0);

			out.writeInt(cellWidth==orientation? orientation: cellWidth);
			// The write order here is the file format; whatever reads it back must use the same
			// order and counts. Any exception drops the save silently.
			int f=flags;
			out.writeInt(f);
			out.writeInt(cellOffsetX);
			out.writeInt(zoomLevel);
			out.writeInt(scrollOffset);
			out.writeInt(bufferIndex);

			// Score and time are interleaved per slot, not stored as two runs.
			for(int i=0; i<3; i++){
				out.writeInt(bestScores[i]);
				out.writeInt(bestTimes[i]);
			}
			out.writeUTF(cityLevels());
			for(int i=0;  i<15; i++){
				out.writeLong(balanceHistory[i]);
			}
			for(int i=0; i<50; i++){
				out.writeInt(indexHistory[i]);
			}
			out.writeInt(boardOffsetY);
			out.writeInt(cropValue);
			out.writeInt(cellColumns);
			out.close();
			ResourceLoader.commit();
		}catch(Exception e){}
	}

	private void clearState(int col, int row){
		// Columns up to 4 map to 0, later ones to 2; rows up to 3 map to 0, later ones to 2.
		if(col<=4){
			cursorCol2=0;
		}else{
			cursorCol2=2;
		}
		if(row<=3){
			cursorRow=0;
		}else{
			cursorRow=2;
		}
	}

	private void updateHover(int x, int y, int pointer){
		if(!touchActive[pointer]){
			return;
		}
		if(!isHoldingAt(x, y, pointer)){
			int plot=findPlotAt(x, y, pointer);
			if(plot!=-1){
				int prev=hoveredPlots[pointer];
				if(plot!=prev){
					// The old highlight is cleared before onHover sets the new one, so only one
					// plot per pointer stays lit.
					if(prev!=-1){
						renderer.beginPartial();
						setPlotHighlight(hoveredPlots[pointer], false);
						renderer.endPartial();
						playPlotSound(hoveredPlots[pointer]);
						playSound(releaseSounds[pointer]);
					}
					onHover(x, y, pointer);
				}
			}else if(hoveredPlots[pointer]!=-1){
				renderer.beginPartial();
				setPlotHighlight(hoveredPlots[pointer], false);
				renderer.endPartial();
				playPlotSound(hoveredPlots[pointer]);
				playSound(releaseSounds[pointer]);
				hoveredPlots[pointer]=-1;
			}
		}
		// Items and buttons follow only the first pointer; other pointers only move plot
		// highlights.
		if(pointer!=0){
			return;
		}
		int item=findItemAt(x, y);
		if(item!=-1){
			if(item!=hoveredItem){
				onHover(x, y, 0);
			}
		}else if(hoveredItem!=-1){
			redrawItems=true;
			hoveredItem=-1;
		}
		int button=findButtonAt(x, y, true);
		if(button!=-1){
			int prev=hoveredButton;
			if(button!=prev){
				if(prev!=-1){
					renderer.beginPartial();
					setButtonHighlight(hoveredButton, false);
					renderer.endPartial();
				}
				onHover(x, y, 0);
			}
		}else if(hoveredButton!=-1){
			renderer.beginPartial();
			setButtonHighlight(hoveredButton, false);
			renderer.endPartial();
			hoveredButton=-1;
		}
	}

	private boolean isBlocked(int id){
		return false;
	}

	//■レコードを0で埋める
	private void clearRecord(int id, int count, int size){
		try{
			DataOutputStream out=ResourceLoader.openOutput(""+id, size);
			// Writes exactly count zero bytes; zero or negative count leaves an empty record.
			while(count-->0){
				out.writeByte(0);
			}
			out.close();
			ResourceLoader.commit();
		}catch(Exception e){}
	}

	private void drawBackdropFull(){
		drawBackdrop(0, 0, 240, 240);
	}

	//■32は空きマス
	private void drawTile(int id, int x, int y){
		if(id==32){
			return;
		}
		// Ids 0-7, 8-15 and 16 up pick the three tile sets, so id 19 draws tilesHigh[3].
		if(id<8){
			painter.drawImage(tilesLow[id], x, y);
		}else if(id<16){
			painter.drawImage(tilesMid[id-8], x, y);
		}else{
			painter.drawImage(tilesHigh[id-16], x, y);
		}
	}

	//■1ドットずらして2回描き、太字にする
	private void drawStatusText(String s, int x, int y){
		int color;
		if(statusLevel!=0){
			color=Color.rgb(238, 255, 238);
		}else{
			color=Color.rgb(255, 68, 68);
		}
		drawString(s, x, y, color);
		drawString(s, x+1, y, color);
	}

	private void showPlantError(){
		String s="";
		// Tile 140 shows one message in place of all others. Otherwise each failing reason adds
		// its own line, so several can show at once.
		if(targetTile==140){
			s="\u3053\u3053\u306b\u305d\u306e\u7a2e\u306f\u8494\u3051\u307e\u305b\u3093\u2026\n";
		}else{
			if(noMoney){
				s="\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\u2026\n";
			}
			if(noStamina){
				s=s+"\u4f53\u529b\u304c\u8db3\u308a\u307e\u305b\u3093\u2026\n";
			}
			if(noSeeds){
				s=s+"\u7a2e\u304c\u8db3\u308a\u307e\u305b\u3093\u2026\n";
			}
			if(seedsFull){
				s=s+"\u7a2e\u306f999\u500b\u307e\u3067\u3057\u304b\u6301\u3066\u307e\u305b\u3093\u2026\n";
			}
		}
		showMessageAt(s, 160);
	}

	private void drawItemMenu(){
		drawList(itemNames, 8, 28, itemCursor, listEnabled());
		showDescription(itemDescriptions[itemCursor]);
	}

	private void drawSlot(boolean withHint){
		if(withHint){
			showHint("\u6c7a\u5b9a\u30ad\u30fc\u3067\u30b9\u30ed\u30c3\u30c8\u505c\u6b62");
		}
		drawSlotFrame(80, 100, 80, 40);
		painter.drawImage(reelSprites[reelLeft], 88, 105);
		painter.drawImage(reelSprites[reelRight], 124, 105);
	}

	private void runRivalTurns(){
		rivalTurnState=1;
		setSoftKey2(1, "\u65e9\u9001");
		rivalInterrupted=false;
		// Index 0 is the player; only rivals 1 to 3 take turns, and retired ones are skipped.
		for(int i=1; i<4; i++){
			if(!rivalRetired[i]){
				painter.beginFrame();
				fillRect(0, 0, 240, 240, bgColor);
				drawRivalFarm(i);
				drawStatus();
				//■記録位置が本人のマスでなければ探し直す
				if((fieldCells[rivalPositions[i]]&0xf)!=i){
					for(int j=0; j<40; j++){
						if((fieldCells[j]&0xf)==i){
							rivalPositions[i]=j;
							break;
						}
					}
				}
				moveRival(rivalPositions[i], i);
				drawRival(i);
				showMessage(rivalName(i)+"\u304c\u8fb2\u4f5c\u696d\u958b\u59cb\u3057\u307e\u3059\uff01");
				waitRival(farmWait*2);
				rivalWork(i);
				painter.endFrame();
			}
		}
		rivalTurnState=0;
	}

	private void runTraining(){
		int max=maxStamina[0];
		boolean[] items=ownedItems[0];
		// Item 10 raises the stamina cap from 100 to 120; at the cap no training runs.
		if(max>=(items[10]? 120: 100)){
			return;
		}
		// Sessions are how many stamina steps fit. With max 100 and no item 12 the step is
		// 100/8=12, so stamina 50 gives 4 sessions and leaves 2.
		int count=stamina[0]/(max/(items[12]? 12: 8));
		if(count==0){
			return;
		}
		trainingState=1;
		trainingSkipped=false;
		setSoftKey(1, "\u65e9\u9001");
		setSoftKey(2, "\uff7d\uff77\uff6f\uff8c\uff9f");
		refreshSoftKeys();
		painter.beginFrame();
		drawBackdrop4(0, 0, 240, 240);
		drawStatus3();
		drawPortrait(-1);
		showTitle("\u4f53\u935b\u3048\u4e2d\u3067\u3059\uff01");
		for(int i=0; i<count; i++){
			drawPanel(20, 90, 200, 60);
			String s;
			// The dot count cycles 0 to 3 with the session index; trailing spaces keep the width
			// the same.
			switch(i%4){
			case 0:
				s="\u81ea\u5b85\u3067\u3001\u4f53\u935b\u3048\u4e2d\u3067\u3059    ";
				break;
			case 1:
				s="\u81ea\u5b85\u3067\u3001\u4f53\u935b\u3048\u4e2d\u3067\u3059.   ";
				break;
			case 2:
				s="\u81ea\u5b85\u3067\u3001\u4f53\u935b\u3048\u4e2d\u3067\u3059..  ";
				break;
			default:
				s="\u81ea\u5b85\u3067\u3001\u4f53\u935b\u3048\u4e2d\u3067\u3059... ";
				break;
			}
			drawCenteredText(s, 104, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			stamina[0]-=maxStamina[0]/(ownedItems[0][12]? 12: 8);
			drawCenteredText("\u4f53\u529b\uff1a"+stamina[0]+"/"+maxStamina[0], 124, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			if(!trainingSkipped){
				// Integer division comes first: a trainingWait of 250 waits 75, and values under
				// 10 wait 0.
				waitTraining(trainingWait/10*3);
			}
		}
		trainingPoints[0]+=count;
		//■5ポイントごとに最大体力+1
		int gained=0;
		// Every 5 points turn into +1 max stamina. Leftover points under 5 carry over to the next
		// training, and the loop stops once the cap is hit.
		while(trainingPoints[0]>=5){
			trainingPoints[0]-=5;
			if(maxStamina[0]>=(ownedItems[0][10]? 120: 100)){
				break;
			}
			maxStamina[0]++;
			gained++;
		}
		drawPanel(10, 90, 220, 60);
		String s;
		if(gained>0){
			drawCenteredText("\u4f53\u529b\u306e\u6700\u5927\u5024\u304c"+gained+"\u5897\u3048\u307e\u3057\u305f\uff01", 104,
					Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
			// The old maximum is rebuilt by subtracting gained from the new one.
			s="\u6700\u5927\u4f53\u529b\uff1a"+(maxStamina[0]-gained)+" \u2192 "+maxStamina[0];
		}else{
			drawCenteredText("\u4f53\u529b\u306e\u6700\u5927\u5024\u306f\u5897\u3048\u307e\u305b\u3093\u3067\u3057\u305f\u2026", 104,
					Color.rgb(170, 255, 255), Color.rgb(0, 0, 0));
			s="\u6700\u5927\u4f53\u529b\uff1a"+maxStamina[0];
		}
		drawCenteredText(s, 124, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		painter.endFrame();
		waitMillis(1000);
		trainingState=0;
	}

	//■当たり判定は上下左右12ドットの余裕を持たせる
	private int findHitId(int x, int y){
		// The first box in list order wins where boxes overlap with the 12-dot margin.
		for(int i=0; i<hitCount; i++){
			int left=hitX[i];
			if(left-12<=x && x<=left+hitWidth[i]+12){
				int top=hitY[i];
				if(top-12<=y && y<=top+hitHeight[i]+12){
					return hitIds[i];
				}
			}
		}
		return -1;
	}

	private String buildLookupKey(){
				// A null user code falls back to a fixed string. No replacement output is a later
				// input, so each character changes at most once: "a1" becomes "z4".
				String ret=Noen.userCode;
				ret=ret==null?        "62bw245v46":ret;
				ret=replaceAll(ret, "1","4");
				ret=replaceAll(ret, "3","0");
				ret=replaceAll(ret, "5","2");
				ret=replaceAll(ret, "7","8");
				ret=replaceAll(ret, "9","6");
				ret=replaceAll(ret, "a","z");
				ret=replaceAll(ret, "c","u");
				ret=replaceAll(ret, "e","f");
				ret=replaceAll(ret, "g","k");
				ret=replaceAll(ret, "j","b");
				ret=replaceAll(ret, "l","d");
				ret=replaceAll(ret, "o","r");
				ret=replaceAll(ret, "q","h");
				ret=replaceAll(ret, "t","i");
				ret=replaceAll(ret, "v","m");
				ret=replaceAll(ret, "w","n");
				return ret;
	}

	private int randomInt(int range){
		// Result is in 0..range-1; range must be positive.
		int r=(random.nextInt()+randomOffset)/100;
		return (r<0? r*-1: r)%range;
	}

	private int bonusValue(){
		return 0;
	}

	private boolean[] menuEnabled(){
		int state=plotStates[plotIndex]&0xf;
		// The first two entries need an empty low nibble and growth under 100; the last two are
		// always on.
		return new boolean[]{state==0 && plotGrowth[plotIndex]<100, state==0 && plotGrowth[plotIndex]<100, true, true};
	}

	private void startPathSearch(int x, int y){
		routeFound=false;
		// Same bit layout as fillDistances; the first tracePath argument is the direction taken: 2
		// is x+1, 1 is x-1, 3 is y-1, 0 is y+1.
		if((pathBits2(x,y)&4)!=0){
			tracePath(2, x+1, y, 0);
		}
		if((pathBits2(x,y)&2)!=0){
			tracePath(1, x-1, y, 0);
		}
		if((pathBits2(x,y)&8)!=0){
			tracePath(3, x, y-1, 0);
		}
		if((pathBits2(x,y)&1)!=0){
			tracePath(0, x, y+1, 0);
		}
	}

	//■ランキングへ挿入して保存し、順位(圏外なら0)を返す
	private int insertRanking(int score, int category){
		// Each category's block steps by 40, the size of ten ints; category 2 gives 92.
		int size=category*40+12;
		int rank=0;
		DataOutputStream out;
		try{
			out=ResourceLoader.openOutput("0", size);
		}catch(Exception e){
			return 0;
		}
		try{
			boolean inserted=false;
			int src=0;
			for(int i=0; i<10; i++){
				int[] list=rankings[category];
				// Ties rank above the older equal score. After the insert, src lags i by one, so
				// later slots shift down and the old tenth score drops off. Rank is 1-based, and
				// stays 0 when the score beats none of the ten.
				if(score>=list[i] && !inserted){
					out.writeInt(score);
					rank=i+1;
					inserted=true;
				}else{
					out.writeInt(list[src]);
					src++;
				}
			}
			out.close();
			ResourceLoader.commit();
		}catch(Exception e){}
		return rank;
	}

	private void selectCellIndex(int index){
		// Rows are 8 cells wide: index 13 is column 5, row 1.
		selectCell(index%8, index/8);
	}

	private void playPlotSound(int id){
		switch(id){
		case 31:
		case 33:
			playSound(4);
			break;
		case 32:
		case 34:
			playSound(5);
			break;
		default:
			break;
		}
	}

	private int findTarget(int id){
		return -1;
	}

	private void submitScore(){
		submitResult=-1;
		showProgress(0);
		if(newRecord){
			if(registerScore(rankings[rankCategory][0], rankCategory)){
				submittedScores[rankCategory]=rankings[rankCategory][0];
				saveScores();
				submitResult=1;
			}
		}else if(registerScore(-1, rankCategory)){
			submitResult=0;
		}
		showProgress(0);
		updateMenu(0);
		returnToMenu();
	}

	private void drawBackdropFull2(){
		drawBackdrop2(0, 0, 240, 240);
	}

	//■36は空きマス
	private void drawGround(int id, int x, int y){
		if(id==36){
			return;
		}
		// Ids 0-8, 9-17 and 18 up pick the three ground sets, so id 20 draws groundHigh[2].
		if(id<9){
			painter.drawImage(groundLow[id], x, y);
		}else if(id<18){
			painter.drawImage(groundMid[id-9], x, y);
		}else{
			painter.drawImage(groundHigh[id-18], x, y);
		}
	}

	private void drawCentered(String s, int y){
		// Centred on the 240-dot screen width.
		drawText(s, (240-textWidth(s))/2, y);
	}

	private void showPlantError2(){
		String s="";
		if(targetTile==140){
			s="\u3053\u3053\u306b\u305d\u306e\u7a2e\u306f\u8494\u3051\u307e\u305b\u3093\u2026\n";
		}else{
			if(noMoney2){
				s="\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\u2026\n";
			}
			if(noStamina2){
				s=s+"\u4f53\u529b\u304c\u8db3\u308a\u307e\u305b\u3093\u2026\n";
			}
			if(noSeeds2){
				s=s+"\u7a2e\u304c\u8db3\u308a\u307e\u305b\u3093\u2026\n";
			}
			if(seedsFull2){
				s=s+"\u7a2e\u306f999\u500b\u307e\u3067\u3057\u304b\u6301\u3066\u307e\u305b\u3093\u2026\n";
			}
		}
		// trim drops the trailing newline that showPlantError keeps.
		showDialog(s.trim());
	}

	private void drawMainMenu(){
		drawMenu(menuLabels, 30, 56, 92, menuCursor, menuFlags());
		drawTextBox(20, 175, 200, 52);
		drawOutlinedText(wrapText(menuHelp[menuCursor], 180), 30, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private void drawEventWindow(int type){
		String title;
		String choices;
		if(type==5){
			title="\u795e\u306e\u6075\u307f\u3092\u8cb0\u3048\u307e\u3059";
			choices="1. \u304a\u91d1\u3092\u8cb0\u3046\n2. \u7a2e\u3092\u8cb0\u3046\n3. \u4f53\u529b\u3092\u5897\u3084\u3059\n";
		}else if(type==6){
			title="\u4f55\u304b\u304c\u8d77\u3053\u308a\u307e\u3059";
			choices="1. \uff1f\uff1f\uff1f\uff1f\uff1f\n2. \uff1f\uff1f\uff1f\uff1f\uff1f\n3. \uff1f\uff1f\uff1f\uff1f\uff1f\n";
		}else{
			title="";
			choices="";
		}
		drawFrame(40, 150, 160, 80);
		drawCenteredText(title, 160, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawOutlinedText(choices, 70, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		// Each choice line is 14 dots below the last, starting at 188.
		drawCursor(50, choiceCursor*14+188, Color.rgb(255, 255, 0), 1);
		drawFrame(40, 108, 40, 40);
		painter.drawImage(eventSprites[eventIcons[type]], 44, 112);
	}

	private void runRivalTurns2(){
		rivalTurnState2=1;
		skipWait=false;
		setSoftKey(1, "\u65e9\u9001");
		setSoftKey(2, "\uff7d\uff77\uff6f\uff8c\uff9f");
		refreshSoftKeys();
		rivalInterrupted2=false;
		for(int i=1; i<4; i++){
			if(!rivalRetired2[i]){
				painter.beginFrame();
				drawBackdrop3(0, 0, 240, 240);
				drawRivalFarm2(i);
				drawStatus2();
				//■記録位置が本人のマスでなければ探し直す
				if((fieldCells2[rivalPositions2[i]]&0xf)!=i){
					for(int j=0; j<56; j++){
						if((fieldCells2[j]&0xf)==i){
							rivalPositions2[i]=j;
							break;
						}
					}
				}
				moveRival2(rivalPositions2[i], i);
				drawRival2(i);
				showMessage2(rivalName2(i)+"\u304c\u8fb2\u4f5c\u696d\u958b\u59cb\u3057\u307e\u3059\uff01");
				// Unlike runRivalTurns, this wait can be skipped.
				if(!skipWait){
					waitRival2(farmWait2*2);
				}
				rivalWork2(i);
				painter.endFrame();
			}
		}
		rivalTurnState2=0;
		// Cleared again so a skip does not carry into the next use of skipWait.
		skipWait=false;
	}
}
