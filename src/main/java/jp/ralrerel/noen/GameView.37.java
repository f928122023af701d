package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.IOException;
import java.io.InputStream;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private int activeCount;
	private boolean paused;
	private boolean restoreFlag;
	private int runOption;
	private int alertDelay;
	private int frameCount;
	private int splitIndex;
	private long elapsedTime;
	private int panelX;
	private int panelY;
	private int rectCount;
	private int lastX;
	private int lastKey;
	private int bannerTimer;
	private boolean needsRedraw;
	private int rankingRank;
	private int rankingScore;
	private int turnStep;
	private boolean rankingUpdated;
	private int rankingTotal;
	private int turnPhase;
	private int rankingHigh;
	private int layerIndex;
	private int rankingLow;
	private Sprite phaseSprite;
	private int rankingDays;
	private GameGraphics graphics;
	private boolean fastMode;
	private int rankingId;
	public int orientation;
	private boolean sleepOption;
	private int listOffset;
	private int advanceSteps;
	private boolean charFound;
	private int textCount;
	private int drawIndex;
	private int scaleLevel;
	private int difficulty;
	Sprite buyPlot;
	private int amountDigits;
	private boolean battleMode;
	private boolean animating2;
	private boolean flagReady;
	Sprite actionSprite;
	private int mode;
	private String[] frameTexts;
	Sprite turnSprite;
	private int lineCount;
	private boolean lineVisible;
	private boolean slotChanged;
	Sprite visitorSprite;
	private int byteCount;
	private boolean yieldReady;
	private boolean colorChanged;
	private boolean levelChanged;
	private boolean flagsChanged;
	private int buttonCount;
	private boolean rankingBusy;
	private int itemIndex;
	private int panelStyle;
	private boolean slotRefreshed;
	Sprite panelSprite;
	private int messageIndex;
	private int drawOffset;
	private int tileMode;
	private int noticeCount;
	private boolean compact;
	private int bonusIndex;
	private boolean coinsVisible;
	private int countMap7;
	private boolean autoSave4;
	private boolean randomEnabled;
	private int cellState;
	private int cursorX7;
	private int coinCount3;
	private boolean fetchDone;
	private int levelSeed;
	private int[][] tileGrid;
	final int[][] pairTable;
	final int[][] cropCosts;
	Sprite[] buttonSprites;
	private long[] transitionTimes;
	private int[] backgroundColors;
	private int[] cellData;
	private int[] attackRange;
	private boolean[] ownedFlags;
	private String[] itemNames;
	private final String[] frameLabels;
	private final String[] panelLabels;
	final int[][] slotTable;
	Sprite[] frameSprites;
	private int[] cellX;
	private int[] cellY2;
	private int[] itemCounts;
	private long[] zeni;
	private int[] mapdiff;
	private boolean[][] unlockFlags;
	final String[] resultTexts;
	final String[] itemTexts;
	final String[] centerTexts;
	private String[] statusTexts;
	private String[] labelTexts;
	private boolean[] textFlags;
	final String[] initTexts;
	private long[] scoreHistory;
	private int[] bonusTable;
	final String[] cardTexts;
	private String[] cropLabels;
	private boolean[] slotFlags;
	private int[] wrapWidths;
	private SurfaceHolder sh;

	// visitors come to the farm and bring income
	private void processVisitors(int i) {
		// Visitor count scales with farm size above 40 and the adjusted crop value; for example
		// mapdiff 100 and an adjusted value of 2400 give 60*2400/12000 = 12, plus randomBelow3 of
		// a tenth of that. A count of zero or less skips the visit entirely.
		long v=(mapdiff[i]-40)*(adjustValue(sumCropValue(i)))/12000;
		v+=randomBelow3((int)v/10);
		// Income is 30000 per visitor, so 12 visitors bring 360000.
		boolean dream=false;long g=v*30000;
		// on large farms a special visitor sometimes comes alone
		if (mapdiff[i]>=1000 && countMap7%16==0) {
			// The special visitor's income is doubled from the full count before the count is
			// reset to 1, so the notice shows one visitor but the larger income.
			dream=true; g=v*60000; v=1;
		}
		
		if (v>0) {
			graphics.beginDraw();
			showBanner("\u8fb2\u5712\u306b\u4eba\u304c\u3084\u3063\u3066\u6765\u307e\u3057\u305f\uff01");
			if (i==0) {
				showNotice(20,40,200,160);
				if (dream) {
					drawCenteredTextAt("\u306a\u3093\u3068\u3001\u3042\u306a\u305f\u306e\u8fb2\u5712\u306b\u30d3\u30eb\u30b1\u30a4\u30c4\u304c\u3084\u3063\u3066\u6765\u307e\u3057\u305f\uff01\u3000\u4ee5\u4e0b\u306e\u53ce\u5165\u306b\u306a\u308a\u307e\u3057\u305f\uff01",50,Color.rgb(255, 255, 255),180);
					graphics.drawImage(frameSprites[4],70,92);
				} else {
					drawCenteredTextAt("\u3042\u306a\u305f\u306e\u8fb2\u5712\u306b\u4eba\u304c\u3084\u3063\u3066\u6765\u307e\u3057\u305f\uff01\u3000\u4ee5\u4e0b\u306e\u53ce\u5165\u306b\u306a\u308a\u307e\u3057\u305f\uff01",50,Color.rgb(255, 255, 255),180);
					// The picture is chosen by crowd size: over 15000, over 2000, over 300,
					// otherwise the smallest.
					if (15000L<v) graphics.drawImage(frameSprites[3],70,92);
					else if (2000L<v) graphics.drawImage(frameSprites[2],70,92);
					else if (300L<v) graphics.drawImage(frameSprites[1],70,92);
					else graphics.drawImage(frameSprites[0],70,92);
				}

				drawColorLabel("\u6765\u5ba2\u6570\uff1a" +v+"\u4eba",72,145,Color.rgb(255, 255, 255));
				drawColorLabel("\u53ce  \u5165\uff1a"+ formatNumber2(g), 72,160,Color.rgb(255, 255, 255));
				drawLayer(fastMode?300:-1);
			} else {
				// Only player 0 sees the notice; other players just advance the turn, unless
				// sleepOption is set.
				if (!sleepOption)
				advanceTurn (advanceSteps);
				}
			
			// Income is added for every player whenever at least one visitor came.
			zeni[i]+=g;
			graphics.endDraw();
		}
	}

	private byte[] inputStreamToByteArray(InputStream in) throws IOException {
        // Only the first 65535 bytes are kept. Once the buffer is full, read is asked for 0 bytes
        // and returns 0, which ends the loop just as end of stream (-1) does.
        byte[] srcByte=new byte[65535];
        int startPosition=0;
        int numRead = in.read(srcByte,startPosition,srcByte.length-startPosition);
         while (numRead> 0) {
             startPosition+= numRead;
             numRead = in.read(srcByte,startPosition,srcByte.length-startPosition);
        }
        // The result is sized to the bytes actually read, so an empty stream gives an empty array.
        byte[] desByte=new byte[startPosition];
        System.arraycopy(srcByte, 0, desByte, 0, startPosition);
        return desByte;
}
    private long calcYield(int id) {
    	int sign=1;
    	long base;
    	switch (id) {
    	case 0: base=3; break;
    	case 1: base=5; break;
    	case 2: base=15; break;
    	case 3: base=30; break;
    	// Id 4 yields a negative amount; ids not listed yield 0.
    	case 4: base=15; sign=-1; break;
    	case 5: base=20; break;
    	case 14: base=65; break;
    	case 15: base=60; break;
    	case 16: base=45; break;
    	default: base=0; break;
    	}
		// mode is capped at 180 so the growth factor stops rising; at the cap (mt+10)/10
		// contributes 19.
		int mt=mode;if (180<mt)mt=180;
		// The 1200L literal makes the whole product long. Division by 10 comes last, so the mt+10
		// factor is not truncated early.
		return sign*(base+levelBonus(13))*1200L*adjustValue(mt*100)*(mt+10L)/10L;
	}

	private int indexColor(int i) {
		switch (i) {
		case 0: return Color.rgb(170, 255, 170);
		case 1: return Color.rgb(170, 192, 255);
		case 2: return Color.rgb(255, 255, 170);
		case 3: return Color.rgb(255, 170, 192);
		}
		// -1 as an ARGB int is opaque white, used for any index outside 0..3.
		return -1;
	}
	
	private boolean[] getEnabledFlags() {
		return new boolean[] {true, unlockFlags[0][11], true};
	}

	private void drawItem(int id)	{ draw(cellX[id],cellY2[id]); }
   
    private int getLevelValue(int i) {
		// Bonus levels 1 to 4 map to 3, 12, 35 and 75; any other level gives 0.
		if (bonusTable[i]==1) return 3;if (bonusTable[i]==2) return 12;if (bonusTable[i]==3) return 35;if (bonusTable[i]==4) return 75;
		return 0;
	}

    // collects the unlocked entries that combine with the cell's type
    private void collectUnlocked(int i) {
    	// The cell's type is kept in bits 8 to 15 of cellData.
    	int t=(cellData[i]&0xff00)>>8;
    	drawIndex=0;
    	// pairTable rows are {type, type, result} and cropCosts rows are {type, type, type,
    	// result}. drawIndex ends as the number of matches, and an id found in both tables is
    	// stored twice, so attackRange must have room for every possible match.
    	for(int n=0;n<pairTable.length;n++) {
    		int[] x=pairTable[n];
    		if ((x[0]==t||x[1]==t)&&ownedFlags[x[2]])
    			attackRange[drawIndex++]=x[2];
    	
    	}    		
		for(int n=0;n<cropCosts.length;n++) {
			int[] x=cropCosts[n];
			if ((x[0]==t||x[1]==t||x[2]==t)&&ownedFlags[x[3]])
				attackRange[drawIndex++]=x[3];
	
		}
	}
	
    private void redrawSlots(boolean forced) {
    	// In compact layout only slot 4 and the button sprite are redrawn, unless a full redraw is
    	// forced.
    	if (compact && !forced) {
    		drawSprite(cursorX7,coinCount3,levelSeed,activeCount+2);
    		updateSlot(4, false);
    	} else for(int i=0;i<5;i++)
    		updateSlot(i, false);
    }

	private void refreshSlot(int type) {
		int t=findIndex(type);
		// A type without an index is ignored.
		if (t<0)return;
		updateSlot(type,slotFlags[t]);
	}

	   private void runGame() {
		  	clearFlag(0);
			fillBackground(); runTransition(3);
			// alertDelay and runOption are overridden while the game runs automatically and
			// restored afterwards.
			int aI=alertDelay,bI=runOption;
			alertDelay=100;runOption=50;
			while(paused) { 
				resetTurn();
				playTurn();
				if (!paused) break;
				// Spins without sleeping while paused and isPlantable(0) both hold.
				while (paused && isPlantable(0)) {}
				initGame2();
				// Automatic play stops at mode 180 on difficulty 0 or mode 120 on difficulty 1,
				// but only when autoSave4 is set.
				if (difficulty==0&&mode>=180&&autoSave4 || difficulty==1&&mode>=120&&autoSave4) {
					restoreGame();break;
				}
				if (paused)mode++;
			}
			alertDelay=aI;runOption=bI;				
			resetPhase2();
			clearFlag(0);
			revealItem(0);
	}
	
	   private void drawBar(int x, int y, int w, int h, int c) {
		  this.drawTile(x,y,w,h,c,0);
	   }

	private void drawGradientPanel(int x, int y, int w, int h) {	
		int c=Color.rgb(0, 32, 0);
		drawBox(x,y,w,h,c);
		drawBox(x+1,y+1,w-2,h-2,Color.rgb(255, 255, 255));
		drawBox(x+2,y+2,w-4,h-4,c);
		int innerW=w-6;
		int innerH=h-8;
	    final int[] start = {  0, 64,  0 };
	    final int[] end   = {  0, 16,  0 };
	    // Bands are innerH/40+1 rows tall, keeping the count near 40. For h=100: innerH 92, bands
	    // of 3 rows, 30 bands fading green from 64 to 16.
	    int hh=innerH/40+1;
	    int len=innerH/hh;
	    int left=x+4;
	    int cy=y+3;
	    for (int i=0 ; i < len ; i++) {
	        //  グラデーション描画
	        int r=start[0] + (end[0] - start[0]) * i / len;
	        int g=start[1] + (end[1] - start[1]) * i / len;
	        int b=start[2] + (end[2] - start[2]) * i / len;
	        int rgb=Color.rgb(r, g, b);
            if (i==0) {
            	drawColorRect(x+5,cy,w-8,1,rgb);
            	cy++;
            }
	        drawColorRect(left, cy, innerW, hh, rgb);
	        cy+=hh;
            if (i == len-1) {
            	// The last band is stretched to cover leftover rows; for h=100, rest is 10, so 2
            	// extra rows are filled before the closing line.
            	int rest=h-len*hh;
            	if (rest-7>1)
            	{drawColorRect(left, cy, innerW, rest-8, rgb);
            	cy+=rest-8;}
            	drawColorRect(x+5,cy,w-8,1,rgb);
            }
        }	
		// The buyPlot marker is drawn once, on the next panel after needsRedraw is set.
		if (needsRedraw) {
			needsRedraw=false;
			graphics.drawImageRegion(buyPlot,x+w-28,y,0,0,22,5);
		}
		// The panel's position and size are kept for later drawing.
		panelX=x; panelY=y; lastX=w; lastKey=h;
	}
	
	private boolean updateRanking(int score, int kind) {
		String url="http://ranking.example/app/Noen/rankingreg.php?app=Noen&score=" + encodeScore(score) + "&id=" + rankingId;
		String withVersion=url + "&ver=3";
		// A score of -1 only queries the ranking without registering.
		String request=score == -1 ? withVersion + "&getonly=on" : withVersion;
		showConnecting(false);
		// The reply is '|'-separated: status first, then eight numeric fields; fewer than nine
		// fields throws.
		String[] fields=splitString('|', fetchUrl(request));
		rankingRank=toInt(fields[1]);
		rankingUpdated=toInt(fields[2]) == 1;
		rankingTotal=toInt(fields[3]);
		rankingHigh=toInt(fields[4]);
		rankingLow=toInt(fields[5]);
		rankingDays=toInt(fields[6]);
		rankingId=toInt(fields[7]);
		rankingScore=toInt(fields[8]);
		// no id assigned yet: use a random negative one
		if (rankingId == 0) {
			// The id is replaced even when the status is not OK.
			rankingId=-randomBelow(1073741823);
		}
		return fields[0].equals("OK");
	}
	  
	private void drawMessageBox4(String msg, int w) {
		// Centres on a 240-pixel screen; height is 40 plus 14 per wrapped line, so 3 lines give
		// h=82 and y=79.
		int x=(240-w)/2; int h;
		
		// Text is wrapped to the width less 10 pixels of padding per side.
		int w1=w-10-10;
         int n=(countChar(wrapText(msg,w1),'\n')+1);
         h=20+20+14*n;
     	int y=(240-h)/2;	
			drawResultPanel(x,y,w,h);

			drawCenteredText5(wrapText(msg,w1), y+10,Color.rgb(255 ,255 ,255),Color.rgb(0, 0, 0));
		
	}

	private void performAction(int i) {
		applyAction(i);
	}
	
	  private void drawMenu() {
		  drawListMenu(cropLabels, 30, 116, 96, cellState, null);
			drawFrame2(20,175,200,53);
			
			String con=wrapText(cardTexts[cellState],180);
			drawItemText(con,30,182,Color.rgb(255, 255, 255),Color.rgb(0, 0,0));

		}

	private void layoutButtons(int l, int b)
	{
		int[] xy=bonusFor(-1, l, b);
		compact=true;
		cursorX7=l+xy[0];
		coinCount3=b+xy[1];
		levelSeed=scalePercent(88); activeCount=scalePercent(88);
		// mirror the panel horizontally
		if (battleMode&&animating2)
		cursorX7=240-(cursorX7+94);
		// Buttons 0 to 3 sit above, below, left and right of the pad centre.
		addText(0,l+34,b,20,38,true,"");

		addText(1,l+34,b+50,20,38,true,"");
		addText(2,l,b+34,38,26,true,"");
		addText(3,l+34+16,b+34,38,26,true,"");
	}

	// shows what character l says about result btnFrameY
	private void drawResultMessage2(int l, int btnFrameY)
    {
		drawStatusBar2(l);
		// For character 2, results 0 and 1 keep the default f1 and results 2 and 3 keep the
		// default f2. Characters outside 0 to 3, and unknown results, show empty text.
		String f1,f2,t;
		f1="\u984d\u306f\u554f\u984c\u3058\u3083\u306a\u3044\uff01";
		f2="\u554f\u984c\u306a\u3057\uff01";
		t="";
		switch (btnFrameY) {
			case -1:
				switch (l) {
					case 0: t="\u3042\u3041\u301c\u3042\u3001\u4f55\u306b\u3082\u306a\u3044\u2026"; break;
					case 1: t="\u9000\u5c48\u304b\u3082\u2026"; break;
					case 2: t="\u4f55\u3082\u305b\u305a\u306b\u3059\u3054\u3059\u306e\u3082\u826f\u3057\uff01"; break;
					case 3: t="\u79c1\u6687\u306a\u3093\u3060\u3051\u3069\u2026\uff01"; break;
				}
			break;
			case 0:
				switch (l) {
					case 0: f1="\u30c1\u30ea\u3082\u30c4\u30e2\u308c\u3070\u5c71\u3068\u306a\u308b\u3057\u306d\uff01"; break;
					case 1: f1="\u3044\u307e\u3044\u3061\u304b\u3082\u2026"; break;
					case 2: break;
					case 3: f1="\u3082\u3063\u3068\u6b32\u3057\u304b\u3063\u305f\u308f\u301c\uff01"; break;
					default: f1=""; break;
				}
				t=f1;
			break;
			case 1:
				switch (l) {
					case 0: f1="\u984d\u306f\u5927\u304d\u304f\u306a\u3044\u3051\u3069\u306d\uff01"; break;
					case 1: f1="\u3082\u3063\u3068\u6b32\u3057\u3044\u304b\u3082\u2026"; break;
					case 2: break;
					case 3: f1="\u6e80\u8db3\u3067\u304d\u306a\u3044\u308f\u301c\uff01"; break;
					default: f1=""; break;
				}
				t=f1;
			break;
			case 2:
				switch (l) {
					case 0: f2="\u307e\u3041\u307e\u3041\u306a\u984d\u3060\u306d\uff01"; break;
					case 1: f2="\u306a\u304b\u306a\u304b\u826f\u3044\u304b\u3082\uff01"; break;
					case 2: break;
					case 3: f2="\u6e80\u8db3\u3057\u3061\u3083\u3046\u304b\u306a\u301c"; break;
					default: f2=""; break;
				}
				t=f2;
			break;
			case 3:
				switch (l) {
					case 0: f2="\u3053\u308c\u306f\u5927\u304d\u306a\u984d\u3060\u306d\uff01"; break;
					case 1: f2="\u304b\u306a\u308a\u826f\u3044\u304b\u3082\uff01"; break;
					case 2: break;
					case 3: f2="\u5927\u6e80\u8db3\u3060\u308f\u301c"; break;
					default: f2=""; break;
				}
				t=f2;
			break;
			case 4:
				switch (l) {
					case 0: t="\u3057\u307e\u3063\u305f\uff01 \u3053\u308c\u306f\u75db\u3044\u304b\u3082\uff01"; break;
					case 1: t="\u304b\u306a\u308a\u30b7\u30e7\u30c3\u30af\u304b\u3082\u2026"; break;
					case 2: t="\u3053\u308c\u304f\u3089\u3044\u5e73\u6c17\uff01"; break;
					case 3: t="\u3082\u3046\u8f9e\u3081\u308b\u308f\u3088\uff01"; break;
				}
			break;
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				switch (l) {
					case 0: t="\u3084\u3063\u305f\uff01 \u5f97\u3057\u305f\uff01"; break;
					case 1: t="\u52a9\u304b\u3063\u305f\u304b\u3082\uff01"; break;
					case 2: t="\u611f\u8b1d\uff01"; break;
					case 3: t="\u3053\u306e\u304a\u793c\u306f\u5fc5\u305a\u3059\u308b\u308f\uff01"; break;
				}
			break;
			case 6:
				switch (l) {
					case 0: t="\u571f\u3092\u30a2\u30b9\u30d5\u30a1\u30eb\u30c8\u306b\u5909\u3048\u3066\u3084\u308d\u3046\u304b\uff1f"; break;
					case 1: t="\u3082\u3050\u3089\u306a\u3093\u3066\u5927\u5acc\u3044\uff01"; break;
					case 2: t="\u304a\u524d\u98df\u3063\u3066\u3084\u308d\u3046\u304b\uff1f"; break;
					case 3: t="\u304b\u308f\u3044\u304f\u306a\u3044\u306e\u306d\uff01"; break;
				}
			break;
			case 12:
				switch (l) {
					case 0: t="\u307e\u3060\u307e\u3060\u9811\u5f35\u308b\uff01"; break;
					case 1: t="\u5b9f\u306f\u5b09\u3057\u3044\uff01"; break;
					case 2: t="\u3082\u3046\u4e00\u5ea6\u3060\uff01"; break;
					case 3: t="\u3082\u3046\u4e00\u5ea6\u9811\u5f35\u308b\u308f\uff01"; break;
				}
			break;
			case 13:
				// Result 13 uses the same line for every character.
				t="\u3053\u308c\u3063\u3066\u826f\u3044\u306e\uff1f";
			break;
			case 14:
				switch (l) {
					case 0: t="\u30b5\u30f3\u30bf\u3055\u3093\u3042\u308a\u304c\u3068\u3046\uff01 \u6765\u5e74\u3082\u304a\u9858\u3044\u306d\uff01"; break;
					case 1: t="\u30b5\u30f3\u30bf\u3055\u3093\u6700\u9ad8\uff01"; break;
					case 2: t="\u7d20\u6575\u306a\u30b5\u30f3\u30bf\u3060\uff01"; break;
					case 3: t="\u30b5\u30f3\u30bf\u3055\u3093\u5927\u597d\u304d\uff01"; break;
				}
			break;
			case 15:
				switch (l) {
					case 0: t="\u3042\u308a\u304c\u3068\u3046\uff01 \u304b\u308f\u3044\u3044\u5b50\u4f9b\u305f\u3061\u306f\u5143\u6c17\uff1f"; break;
					case 1: t="\u3042\u308a\u304c\u3068\u3046\uff01 \u3044\u3064\u307e\u3067\u3082\u304a\u5e78\u305b\u306b\uff01"; break;
					case 2: t="\u7d20\u6575\u306a\u30ab\u30c3\u30d7\u30eb\u3060\uff01"; break;
					case 3: t="\u3042\u308a\u304c\u3068\u3046\uff01 \u4ef2\u826f\u304f\u3057\u3066\u306d\uff01"; break;
				}
			break;
			case 16:
				switch (l) {
					case 0: t="\u3042\u308a\u304c\u3068\u3046\uff01 \u52a9\u304b\u3063\u305f\uff01"; break;
					case 1: t="\u3042\u308a\u304c\u3068\u3046\uff01 \u7d20\u6575\uff01"; break;
					case 2: t="\u30ca\u30a4\u30b9\u3060\uff01"; break;
					case 3: t="\u3042\u308a\u304c\u3068\u3046\uff01 \u52a9\u304b\u3063\u305f\u308f\uff01"; break;
				}
			break;

			default:
			break;
		}
			drawFrame3(20,170,200,60);

		drawItemText(wrapText(t, 180), 30, 180, Color.rgb(255, 255, 255),Color.rgb(0, 0, 0));
		drawFrame3(20,114,48,54);
			drawCoins(l,20,114);
    }

}
