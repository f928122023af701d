package jp.ralrerel.noen;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView
implements SurfaceHolder.Callback, Runnable {

	private int screenState2;
	private boolean loaded;
	private int dayCount2;
	private long lastTime;
	private Painter painter;
	private int selected;
	private int frameCounter;
	private boolean flagI2;
	SoundPlayer soundPlayer;
	Sprite background2;
	Sprite lineSprite;
	private int screenState3;
	Sprite graphPanel;
	Sprite background1;
	Sprite hSprinSprite;
	Sprite background3;
	Sprite hMushiSprite;
	Sprite centerSprite;
	Sprite cowSprite;
	Sprite chickenSprite;
	Sprite[] arrowSprites;
	Sprite[] itemSprites;
	Sprite[] buttonSprites3;
	Sprite[] cityBadges;
	Sprite[] bullets;
	Sprite[] cityItems;
	Sprite[] animSprites1;
	Sprite[] animSprites2;
	private int[] idTable;
	private int[] keyCodesE;
	private int[] actionArgs;
	private int[] cellFlags4;

	private String formatMoney(long amount, boolean showSign, boolean padLeft, boolean omitYen) {
	    String text;
	    // Negative amounts are flipped positive and marked "-"; positive ones get "+" only when
	    // showSign is set, and zero never gets a sign.
	    if (amount < 0L) {
	        amount *= -1L;
	        text = "-";
	    } else if (amount > 0L && showSign) {
	        text = "+";
	    } else {
	        text = "";
	    }

	    // At most two unit groups are written. A group of 1000 or more uses up both slots, and
	    // with showSign a 万 or 億 group of 100 or more also stops after one. Whatever is left below
	    // the last written unit is dropped, e.g. 123456789 gives "1億2345万" and the 6789 is lost.
	    int groups = 2;
	    String digits = "";
	    int count = 0;
	    // 万/億/兆 units; at most two unit groups are written
	    while (true) {
	        if (amount < 10000L) {
	            // A lone zero still prints "0", but a zero remainder after a unit is left out,
	            // e.g. 10000 gives "1万".
	            if (amount != 0L || count == 0) {
	                digits += amount;
	            }
	            break;
	        }
	        if (amount < 100000000L) {
	            long group = amount / 10000L;
	            amount %= 10000L;
	            if (group >= 1000L) {
	                groups--;
	            }
	            digits += group + "\u4e07";
	            count++;
	            if (count < groups && (!showSign || group < 100L)) {
	                continue;
	            }
	        } else if (amount < 1000000000000L) {
	            long group = amount / 100000000L;
	            amount %= 100000000L;
	            if (group >= 1000L) {
	                groups--;
	            }
	            digits += group + "\u5104";
	            count++;
	            if (count < groups && (!showSign || group < 100L)) {
	                continue;
	            }
	        } else {
	            long group = amount / 1000000000000L;
	            amount %= 1000000000000L;
	            if (group >= 1000L || showSign && group >= 100L) {
	                groups--;
	            }
	            digits += group + "\u5146";
	            count++;
	            if (count < groups) {
	                continue;
	            }
	        }
	        break;
	    }

	    digits += !omitYen ? "\u5186" : "";
	    text += digits;

	    int width = painter.stringWidth(text);
	    if (padLeft) {
	        // Each added space is counted as 6 width units until the text reaches 78.
	        for (; width < 78; width += 6) {
	            text = " " + text;
	        }
	    }

	    return text;
	}


    private boolean isNotEndState() {
        switch (screenState3) {
            // Only these screen states count as end states.
            case 5: case 7: case 110: case 117: case 139: case 140:
                return false;
            default:
                return true;
        }
    }

	private void loadResources() {
		ImageRequest imageRequest;

		switch (screenState2) {
		case 1:
			loadSystem();
			break;

		case 2:
			loadImages();
			break;

		default:
			// Any failed load skips everything after it, leaving later sprites, music and the
			// player as they were; the error is swallowed.
			try {
				// タイトル画面
				imageRequest = AssetLoader.loadImage("Title.gif");
				imageRequest.load();
				background2 = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("A2Koma.gif");
				imageRequest.load();
				graphPanel = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("A2Char.gif");
				imageRequest.load();
				lineSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("KiKare.gif");
				imageRequest.load();
				background1 = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("HSprin.gif");
				imageRequest.load();
				hSprinSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("HRobot.gif");
				imageRequest.load();
				background3 = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("HMushi.gif");
				imageRequest.load();
				hMushiSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("WTaifu.gif");
				imageRequest.load();
				centerSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("WOyuki.gif");
				imageRequest.load();
				cowSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("WInago.gif");
				imageRequest.load();
				chickenSprite = imageRequest.getSprite();

				// The destination arrays must already hold at least 8, 8, 16, 6, 10, 3, 3 and 4
				// slots, or the first overflow aborts the rest of the load.
				for (int i = 1; i <= 8; i++) {
					imageRequest = AssetLoader.loadImage("Yasai_" + i + ".gif");
					imageRequest.load();
					cityBadges[i - 1] = imageRequest.getSprite();
				}

				for (int i = 1; i <= 8; i++) {
					imageRequest = AssetLoader.loadImage("Kuda_" + i + ".gif");
					imageRequest.load();
					bullets[i - 1] = imageRequest.getSprite();
				}

				// 合体
				for (int i = 1; i <= 16; i++) {
					imageRequest = AssetLoader.loadImage("Gattai_" + i + ".gif");
					imageRequest.load();
					cityItems[i - 1] = imageRequest.getSprite();
				}

				// スロットイメージ
				for (int i = 0; i <= 5; i++) {
					imageRequest = AssetLoader.loadImage("Slot_" + i + ".gif");
					imageRequest.load();
					buttonSprites3[i] = imageRequest.getSprite();
				}

				for (int i = 0; i < 10; i++) {
					imageRequest = AssetLoader.loadImage("Event_" + i + ".gif");
					imageRequest.load();
					itemSprites[i] = imageRequest.getSprite();
				}

				for (int i = 1; i <= 3; i++) {
					imageRequest = AssetLoader.loadImage("Ki_" + i + ".gif");
					imageRequest.load();
					animSprites1[i - 1] = imageRequest.getSprite();

					imageRequest = AssetLoader.loadImage("Me_" + i + ".gif");
					imageRequest.load();
					animSprites2[i - 1] = imageRequest.getSprite();
				}

				// 矢印
				for (int i = 0; i < 4; i++) {
					imageRequest = AssetLoader.loadImage("Arrow_" + i + ".gif");
					imageRequest.load();
					arrowSprites[i] = imageRequest.getSprite();
				}

				// MIDI
				MusicData musicData = AssetLoader.loadMusic("Main.mld");
				musicData.load();

				// サウンドプレーヤー
				soundPlayer = SoundPlayer.getInstance();
				soundPlayer.setData(musicData);
				soundPlayer.setLoop(true);

				doNothing2();

				updateTimerBLevel(true);

			} catch (Exception e) {
				// load failures are ignored
			}

			// This runs even when loading threw.
			if (!loaded) {
				revealItem(0);
				revealItem(1);
			}

			break;
		}
	}

}
