package jp.ralrerel.noen;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
  public static Painter renderer;
  private boolean soundOn;
  private boolean dimmed;
  private int moneyTotal;
  private boolean registerMode;
  private int cursorSpeed;
  private boolean commEnabled;
  private int animationStep;
  private int frameCount;
  private byte cursorDir;
  private int selectIndex;
  private Sprite iconSprite;
  private boolean pauseRequested;
  private boolean paused3;
  private boolean hintShown;
  private int screenState2;
  private int adInterCnt;
  private int cursorY3;
  private int challengeScore;
  private int activeMask;
  private long adInterTimePrev;
  private boolean loaded;
  private int bannerHeight;
  private long lastTime;
  private int levelIndex;
  private int lastDay;
  private int dayCount;
  private Sprite scoreSprite;
  private boolean hasLogin;
  private long lastFrameTime;
  private boolean loggedIn;
  private boolean isLoaded;
  private Painter painter;
  private long lastTouchTime;
  public int orientation;
  private Sprite cursorSprite;
  private boolean dirtyFlag;
  private Noen activity;
  private Sprite leftImage;
  private boolean finished2;
  private int typeIndex;
  private boolean paused5;
  public int flags;
  private Sprite enterImage;
  private boolean autoPlay;
  private Sprite miniImage;
  private int page;
  private int delayA;
  private int cursorHeight;
  private int cursorY6;
  private int animationFrame;
  private String inputText;
  private String titleText;
  private int cursorY8;
  private volatile boolean exitRequested;
  private boolean isFinished;
  private volatile boolean running;
  private boolean needBackground;
  private float findStockTree;
  private float logicalHeight;
  private int scrollPos;
  private boolean battleMode;
  private boolean autoRotate;
  private int scrollMax;
  private boolean showBorder;
  private boolean animating2;
  private int scrollStep;
  private boolean busy2;
  private int counter;
  private int counter2;
  private boolean dragActive;
  Sprite backgroundSprite;
  SoundPlayer soundPlayer;
  private boolean flagI;
  private boolean menuOpen;
  SoundPlayer subMusic;
  private boolean libre;
  private boolean hasSelection;
  private boolean isConnected;
  private boolean actionTaken;
  private NoEmojiEditText inputField;
  private int currentRow;
  private boolean pendingEvent;
  private int actionCode;
  private int rankSlot;
  private boolean hasLoad;
  private boolean confirmSelected;
  private int pageIndex3;
  private int fadeAlpha;
  private int keyHoldCount;
  public int activeSlot2;
  private byte mode2;
  private int cursorIndex3;
  private int cursorPos;
  private int buyLimit;
  private int confirmType;
  private int levelIndex2;
  private boolean debugEnabled;
  private String menuText;
  private int busy5;
  private boolean autoMode;
  private int levelIndex3;
  private int[] cellStates;
  private int[] cellStates2;
  private int[] cellStates3;
  private String[] itemNames2;
  private String[] messageTexts;
  private String[] hintTexts;
  private int screenState3;
  private int[][] cropStock;
  private int[] bufferA;
  private boolean[] keyDownStates;
  private boolean[] keyPressedStates;
  private boolean[] cellBlocked;
  private long[] fieldTimeout;
  private int[] bufferB;
  private int[] bufferC;
  private int[] cellFlags;
  private int[] cellY2;
  private int[] indexHistory2;
  private int[] keyCodesH;
  private int[] indexHistory;

  public void resetInput() {
    boolean[] aZ = keyDownStates;
    if (aZ[0]) {
      renderer.reset(3);
      // In state -4 this returns early, leaving activeMask and hasLoad as they were.
      if (screenState3 == -4) {
        return;
      }

      dispatchMode();
    }
    activeMask = 0;
    hasLoad = ((screenState3 != -4) && (dimmed));
  }

  public void stopAnimations()
  {
    if (soundPlayer != null) soundPlayer.stop();
    if (subMusic != null) subMusic.stop();
  }

  public void setNoen(Noen activity2)
  {
    this.activity = activity2;
  }

  public void updateTimerA(boolean softActivity)
  {
    // Interval is cursorPos × 10, so 5 gives 50; a value of zero or below, or a false flag, stops
    // the player.
    if ((cursorPos > 0) && (softActivity)) {
      soundPlayer.setInterval(cursorPos * 10);
      soundPlayer.start();
    } else {
      soundPlayer.stop();
    }
  }

  public int updateOrientation() {
    loadConfig();
    Configuration config = getResources().getConfiguration();
    // Captured before orientation is changed below, so orientSet runs only on the call that finds
    // orientation still 0.
    boolean andfirst = orientation == 0;
    if ((orientation == 0) && (Noen.isEmulator) && !Noen.ignoreKeyboard) {
      Log.i("MyTrace", "Orient: ORIENT_YOKO (Emulator)");
      orientation = 1;
    }
    if (((config.keyboard == Configuration.KEYBOARD_QWERTY) && (!Noen.ignoreKeyboard)) || (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START))) {
      if (orientation == 0) {
        Log.i("MyTrace", "Orient: ORIENT_YOKO (Key)");
        orientation = 1;
      }
    } else if (config.keyboard == Configuration.KEYBOARD_12KEY) {
      autoRotate = true;
      if (orientation == 0) {
        orientation = 1;
        // 12-key devices with a D-pad get orientation 2 and flag 0x200; without a D-pad they get
        // 1.
        if (config.navigation == Configuration.NAVIGATION_DPAD) {
          flags |= 0x200;
          orientation = 2;
        }
        Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (10-Key)");
      }
    } else {
      if (orientation == 0) {
        orientation = 1;
        Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (Default)");
      }
    }
    // 0x200 survives only with autoRotate, which only the 12-key branch sets, and 0x100 always
    // removes it.
    if (((flags & 0x200) != 0) && (!autoRotate)) flags &= (~0x200);
    if ((flags & 0x100) != 0) {
      flags &= (~0x200);
    }
    setSomeFlg();
    if (andfirst) orientSet();
    // Both lines only OR into indexHistory[0] and never clear it, so bits from an earlier call
    // stay set. Flags keep bits 5 to 11 and orientation sits from bit 16 up; flags 0x200 with
    // orientation 2 adds 0x20200.
    indexHistory[0] |= (flags & 0xFE0);
    indexHistory[0] |= (orientation << 16);
    Log.i("MyTrace", "andConfigSts = " + flags + " andConfigOrient = " + orientation + " conteConfigOrient[0] = " + indexHistory[0]);
    checkDailyReward();
    return orientation;
  }

  public boolean isEmulatorLandscape() {
    return ((Noen.isEmulator) && (!battleMode));
  }

  public void updateTimerALevel(boolean soundFlag)
  {
    if ((moneyTotal > 0) && (soundFlag)) {
      soundPlayer.setInterval(moneyTotal * 10);
      soundPlayer.start();
    } else {
      soundPlayer.stop();
    }
  }

  public void updateTimerBLevel(boolean soundFlag) {
    if ((cursorSpeed > 0) && (soundFlag)) {
      soundPlayer.setInterval(cursorSpeed * 10);
      soundPlayer.start();
    } else {
      soundPlayer.stop();
    }
  }

  public void updateTimerB(boolean soundFlag) {
    if ((cursorPos > 0) && (soundFlag)) {
      subMusic.setInterval(cursorPos * 10);
      subMusic.start();
    } else {
      subMusic.stop();
    }
  }

  public void updateTimerBAlt(boolean soundFlag) {
    if ((moneyTotal > 0) && (soundFlag)) {
      subMusic.setInterval(moneyTotal * 10);
      subMusic.start();
    } else {
      subMusic.stop();
    }
  }

  public void handleKeyEvent(int type, int param)
  {
    // Routes by screenState2: 1 and 2 go to their own handlers, any other value to the default
    // screens. In each handler, type 0 is a key press, type 2 a tick, type 3 a plain redraw and
    // type 1 drops the debug label. paused5 marks that a redraw is due.
    switch (screenState2) {
    case 1:
      handleKeyStateA(type, param);
      break;
    case 2:
      handleKeyStateB(type, param);
      break;
    default:
      paused5 = false;
      switch (type) {
      case 0:
        paused5 = true;
        keyHoldCount = 0;
        // The pressed key is kept so later ticks can test whether it is still held.
        fadeAlpha = param;
        handleKey(param);
        break;
      case 2:
        handleKeyA(param);
        break;
      case 3:
        paused5 = true;
        break;
      case 1: if (debugEnabled) {
          debugEnabled = false;
          postLabel("", 0);
        } break;
      }

      if (paused5) {
        renderMenu();
        actionTaken = false;
      }
    }
  }

  public void pressKey(int keyCode)
  {
    int bit = translateKey2(keyCode);
    lastTouchTime = 0L;
    // lastTouchTime is cleared even for keys translateKey2 does not map; -1 marks such a key.
    if (bit == -1) return;
    activeMask |= 1 << bit;
    keyPressedStates[bit] = true;
  }

  public void handleKeyStateA(int type, int param)
  {
    paused5 = false;
    switch (type) {
    case 0:
      paused5 = true;
      keyHoldCount = 0;
      fadeAlpha = param;
      handleKeyD(param);
      break;
    case 2:
      handleKeyB(param);
      break;
    case 3:
      paused5 = true;
      break;
    case 1: if (debugEnabled) {
        debugEnabled = false;
        postLabel("", 0);
      } break;
    }

    if (paused5) {
      updateMenuA();
      actionTaken = false;
    }
  }

  public void onScreenSizeChanged(int orient, int width, int height)
  {
    Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);

    battleMode = orient != 1;
    // Precedence: busy2 excludes flagI, and flagI excludes animating2. isConnected is always false
    // while busy2 is set.
    busy2 = battleMode && ((flags & 0x200) != 0);
    flagI = !busy2 && battleMode && ((flags & 0x100) != 0);
    animating2 = battleMode && !flagI && ((flags & 0x80) != 0);
    isConnected = !busy2 && ((orient == 1) || flagI || (battleMode && !flagI && !libre && ((flags & 0x400) == 0)));

    findStockTree = width;
    logicalHeight = height;
  }

  public void releaseKey(int keyCode)
  {
    int bit = translateKey2(keyCode);
    if (bit == -1) return;
    // Shift binds tighter than XOR, so this is ~(1 << bit) and clears only this key's bit; for bit
    // 3 the mask is 0xFFFFFFF7.
    activeMask &= (1 << bit ^ 0xFFFFFFFF);
    cellBlocked[bit] = true;
  }

  public void handleKeyStateB(int type, int param)
  {
    paused5 = false;
    switch (type) {
    case 0:
      paused5 = true;
      keyHoldCount = 0;
      fadeAlpha = param;
      handleKey2(param);
      break;
    case 2:
      handleKeyC(param);
      break;
    case 3:
      paused5 = true;
      break;
    case 1: if (debugEnabled) {
        debugEnabled = false;
        postLabel("", 0);
      } break;
    }

    if (paused5) {
      updateMenuB();
      actionTaken = false;
    }
  }

  public void pressAndStamp(int keyCode) {
    pressKey(keyCode);
    setKeyRepeatTime(keyCode);
  }

  public void handleTextInput(int eventType, String text)
  {
    switch (screenState2) {
    case 1:
      handleTextInputA(eventType, text);
      break;
    case 2:
      handleTextInputB(eventType, text);
      break;
    default:
      // Event types 1 and 2 both commit the text. State 8 submits it; state 10 with buyLimit 0
      // shows the not-registered message.
      if ((eventType == 2) || (eventType == 1)) {
        menuText = text;
        if (text != "") {
          screenState3 = 8;
        } else {
          screenState3 = 10;
          buyLimit = 0;
        }
        renderMenu();
      } break;
    }
  }

  public void setKeyRepeatTime(int andKey)
  {
    int key = translateKey2(andKey);

    // Stamps a deadline 100 ms after the press for this key's slot.
    fieldTimeout[key] = (System.currentTimeMillis() + 100L);
  }

  public void handleTextInputA(int eventType, String text)
  {
    if ((eventType == 2) || (eventType == 1)) {
      menuText = text;
      if (text != "") {
        screenState3 = 8;
      } else {
        screenState3 = 10;
        buyLimit = 0;
      }
      updateMenuA();
    }
  }

  public void handleTextInputB(int eventType, String text)
  {
    if ((eventType == 2) || (eventType == 1)) {
      menuText = text;
      if (text != "") {
        screenState3 = 8;
      } else {
        screenState3 = 10;
        buyLimit = 0;
      }
      updateMenuB();
    }
  }

  public boolean isState107() {
    return screenState3 == 107;
  }

  public void waitWhileRunning()
  {
    int i = 0;
    // gives up after 172800 waits of 500 ms
    while (Noen.inBackground) {
      if (i++ >= 172800) {
        stopLoop();
        break;
      }
      try {
        Thread.sleep(500L); } catch (Exception localException) {
      }
    }
  }

  void showAdIfDue()
  {
    boolean mayDisp;

    // on the first and every other call, at most once per 10 minutes
    if ((adInterCnt != 0) && (adInterCnt % 2 != 0)) {
      mayDisp = false;
    } else {
      Log.i("MyTrace", "System.currentTimeMillis() - andInterTimePrev = " + (System.currentTimeMillis() - adInterTimePrev));
      if (System.currentTimeMillis() - adInterTimePrev < 600000L) {
        return;
      }

      adInterTimePrev = System.currentTimeMillis();
      mayDisp = true;
    }

    if (mayDisp) {
      activity.showInterstitialAd();
      // The black screen is drawn before blocking, and the loop polls every 30 ms for as long as
      // Noen.adShowing stays set.
      painter.beginDraw();
      drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
      painter.endDraw();
      while (Noen.adShowing) {
        sleepQuietly(30L);
      }

    }

    // Reached on skipped odd-count calls too, but not through the early return above, so an even
    // count is retried until 10 minutes have passed.
    adInterCnt++;
    Log.i("MyTrace", "adInterCnt = " + adInterCnt + " todisp = " + mayDisp);
  }

  public void handleKeyA(int keyCode)
  {
    switch (screenState2) {
    case 1:
      handleKeyB(keyCode);
      break;
    case 2:
      handleKeyC(keyCode);
      break;
    default:
      // A nonzero code is handled apart, and 0 is a tick that counts down delayA and applies hold
      // repeat.
      if (keyCode != 0)
        advanceAnimation(keyCode);
      else {
        if (delayA > 0) {
          --delayA;
        }
        if (isNotEndState()) {
          switch (fadeAlpha) {
          case 2:
            // Tested before the increment below, so this sees the count reached by earlier ticks
            // of a long hold of key 2.
            if ((keyHoldCount == 30) && (screenState3 == 12) && (pageIndex3 == 17)) {
              autoPlay = true;
              paused5 = true;
            }
            // fall through
          case 1:
          case 3:
          case 4:
          case 5:
            int pressed = updateTouchCounter();
            int key = fadeAlpha;
            if ((pressed & 1 << key) != 0) {
              // Hold auto-repeat: keyHoldCount is reset to 0 on press, so the held key fires again
              // on the 3rd tick, skips the 4th, then fires on every tick from the 5th on.
              if ((++keyHoldCount == 3) || (keyHoldCount >= 5)) {
                paused5 = true;
                handleKey(key);
              }
            } else {
              keyHoldCount = 0;
            }
            break;
          }
        }

        // Flips soundOn every 5 ticks; screens 5 and 7 redraw on that flip.
        if (animationFrame++ % 5 == 0) {
          soundOn ^= true;

          if ((screenState3 == 5) || (screenState3 == 7))
            paused5 = true;
        }
      } break;
    }
  }

  public void handleKeyB(int keyCode)
  {
    if (keyCode != 0) {
      updateCounters(keyCode);
    }
    else {
      if (busy5 > 0) {
        --busy5;
      }
      if (isMenuState()) {
        switch (fadeAlpha) {
        case 2:
          if ((keyHoldCount == 30) && (screenState3 == 12) && (pageIndex3 == 19)) {
            paused3 = true;
            paused5 = true;
          }
          // fall through
        case 1:
        case 3:
        case 4:
        case 5:
          int pressed = updateTouchCounter();
          int key = fadeAlpha;
          if ((pressed & 1 << key) != 0) {
            if ((++keyHoldCount == 3) || (keyHoldCount >= 5)) {
              paused5 = true;
              handleKeyD(key);
            }
          } else {
            keyHoldCount = 0;
          }
          break;
        }
      }

      if (animationFrame++ % 5 == 0) {
        soundOn ^= true;

        if ((screenState3 == 5) || (screenState3 == 7) || (screenState3 == 109) || (screenState3 == 112))
          paused5 = true;
      }
    }
  }

  public void handleKeyC(int keyCode)
  {
    if (keyCode != 0) {
      advanceCursors(keyCode);
    }
    else {
      if (bannerHeight > 0) {
        --bannerHeight;
      }
      if (isInGameState()) {
        switch (fadeAlpha) {
        case 2:
          if ((keyHoldCount == 30) && (screenState3 == 12) && (pageIndex3 == 17)) {
            isFinished = true;
            paused5 = true;
          }
          // fall through
        case 1:
        case 3:
        case 4:
        case 5:
          int pressed = updateTouchCounter();
          int key = fadeAlpha;
          if ((pressed & 1 << key) != 0) {
            if ((++keyHoldCount == 3) || (keyHoldCount >= 5)) {
              paused5 = true;
              handleKey2(key);
            }
          } else {
            keyHoldCount = 0;
          }
          break;
        }
      }

      if (animationFrame++ % 5 == 0) {
        soundOn ^= true;

        if ((screenState3 == 5) || (screenState3 == 7) || (screenState3 == 108) || (screenState3 == 111))
          paused5 = true;
      }
    }
  }

  public void renderMenu()
  {
    painter.beginDraw();
    painter.setTextSize(12);
    String extendLabel = "";
    boolean showTitle = false;
    switch (screenState3) {
    case -2:
      if (loaded) {
        drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

        drawCenteredText3("復帰中...", 110, Color.rgb(255, 255, 255));

        painter.endDraw();
        loadResources();
      } else {
        if ((!fetchNotice(true)) && (commEnabled)) {
          drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
          drawColorLabel("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。", 15, 76, Color.rgb(255, 255, 255));
          // The break skips the reset to state 0 below; the final endDraw still closes this frame.
          screenState3 = -3;
          break;
        }
        drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        onIdle();
        painter.endDraw();
      }

      // This reached point always returns to the title, state 0.
      animationFrame = 0;
      painter.endDraw();
      painter.beginDraw();
      screenState3 = 0;
      if ((cursorY3 != 0) || (loaded)) {
        // Offset by 4 so that cursorY3 1 or 2 gives actionCode 5 or 6, which the title block maps
        // back to timer 1 or 2 for isTimerActive.
        actionCode = (cursorY3 + 4);
      }
      showTitle = true;
      break;

    case 0:
      showTitle = true;
      break;

    case 5:
      updateTextDirect(1, registerMode ? "登録" : "表示");
      updateTextDirect(2, "戻る");
      drawScoreScreen();
      break;

    case 6:
      closeTextInput();
      // The ranking is requested once; the state moves to 7 so later redraws only repaint.
      requestRanking();
      screenState3 = 7;
      // fall through
    case 7:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      drawScoreScreen();
      break;

    case 8:
      updateText(1, "");
      updateText(2, "");
      flushTopIcons();
      closeTextInput();
      // Submits once, then moves to state 10 so a later redraw shows the result without sending
      // again. buyLimit is 1 on success, -1 on failure, and 0 when the player declined.
      buyLimit = submitScore(cropStock[rankSlot][0], challengeScore, menuText, rankSlot) ? 1 : -1;
      screenState3 = 10;
      // fall through
    case 10:
      updateText(1, "");
      updateText(2, "");
      flushTopIcons();
      switch (buyLimit) {
      case -1:
        drawMessage("登録できませんでした", 100);
        break;
      case 0:
        drawMessage("登録しませんでした", 100);
        break;
      case 1:
        drawMessage("登録しました", 100);
        break;
      }
      break;

    case 12:
      updateText(1, pageIndex3 == 19 ? "ｱｸｾｽ" : "");
      updateText(2, "戻る");
      flushTopIcons();
      drawLinkScreen();
      break;

    case 13:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      drawDetailScreen();
      break;

    case 14:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      switch (confirmType) {
      case 0:
        drawConfirmDialog(registerMode ? "ランキングに登録(通信)しますか？" : "ランキングを表示(通信)しますか？", 100, 212, confirmSelected);
        break;
      case 1:
        drawConfirmDialog("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)", 80, 220, confirmSelected);
        break;
      case 2:
        drawConfirmDialog("本当にタイトルに戻っても良いですか？", 100, 180, confirmSelected);
        break;
      case 3:
        drawConfirmDialog("セーブ中のデータ消えますが本当に良いですか？", 100, 180, confirmSelected);
        break;
      }
      break;

    default:
      renderDefault();
      break;
    }

    if (showTitle) {
      // Only actionCode 5 and 6 offer the extend label, and only while that timer is active.
      if ((actionCode == 5) || (actionCode == 6)) {
        dirtyFlag = false;
        finished2 = true;
        if (isTimerActive(actionCode - 4))
          extendLabel = "時間\n延長";
      }

      updateText(1, extendLabel);
      updateText(2, "終了");
      flushTopIcons();
      painter.setTextSize(12);
      drawTitleScreen();
    }

    painter.endDraw();
  }
}
