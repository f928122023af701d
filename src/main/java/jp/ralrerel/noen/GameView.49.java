package jp.ralrerel.noen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView that runs its own game loop in run() on a thread started from surfaceCreated; key,
 * touch and trackball handlers set fields that the loop reads.
 */
class GameView extends SurfaceView implements android.view.SurfaceHolder.Callback, Runnable
{
    public static Painter renderer;
    public static boolean debugMode;
    private int frameCounter2;
    private int stateCounter;
    private String statusText;
    private long goldAmount;
    private long startTime;
    private int eventCode;
    private int frameStep;
    private long lastTick;
    private boolean paused;
    private int loadStage;
    private long lastUpdate;
    private int holdCount;
    private boolean initialized;
    private int activeMask;
    private int isDead;
    private int lastDay;
    private boolean backHeld;
    private boolean autoSave2;
    private volatile boolean running;
    private boolean isOverlayOpen;
    private boolean hasEvent;
    private float scale;
    private Noen activity;
    private float scaleFactor;
    private Sprite andType21Image;
    private int fieldWidth;
    public int flags;
    private boolean pathBlocked;
    private Sprite andType22Image;
    private int fieldHeight;
    private Sprite cursorSprite;
    private int textId;
    Sprite background;
    private boolean keyMapped;
    private int viewOffsetX;
    private int boardOffsetY2;
    private int currentState;
    private boolean rewardShown;
    private float scale2;
    private long elapsed;
    private boolean redrawNeeded;
    private boolean autoPlay2;
    private boolean dialogOpen;
    private int frameIndex;
    private int selectionIndex;
    private boolean soundEnabled;
    Sprite iconSprite2;
    private int menuIndex;
    SoundPlayer sound;
    private int stageNumber;
    private boolean menuVisible;
    private boolean action;
    private int level;
    private int scrollOffset;
    private boolean hasSave;
    private boolean buttonsEnabled;
    private boolean iconsDirty;
    private int messageIndex;
    private boolean dirty2;
    private boolean fireHeld;
    private boolean dirty7;
    private boolean activeFlag;
    private int page;
    private long cropPrice;
    private boolean frameFlag;
    private boolean backConsumed;
    private boolean keyDispatching;
    private boolean timerDispatching;
    public int activeSlot2;
    private int cursorCell;
    private boolean hasRecord;
    private boolean curveApplied;
    private boolean verticalCurve;
    private boolean checkCount;
    private int cursorRow;
    final String[] textTable;
    private int[] cacheValues;
    private String[] itemNames;
    private String[] menuLabels;
    private int[] slotValues;
    private int[] slotCounts;
    final String[] messageTable;
    final String[] captionTable;
    private int currentState3;
    Sprite[] cityBadges;
    Sprite[] bullets;
    private int cropsPlanted;
    private Thread gameThread;
    private boolean[] isDoneFlags;
    private boolean[] keyDownStates;
    private int[] cropAge;
    private int[] iconIndex;
    private int animStep;
    private boolean[] keyPressedStates;
    private boolean[] cellBlocked;
    private int[] timerValues;
    private int[] resourceIds;
    private boolean[] imageLoaded;
    private final int frameDelay;
    private GestureHandler hitZone;

    @Override
    public boolean onKeyDown(int key, KeyEvent event)
    {
        if (key == 4)
        {
            backHeld = true;
        }
        if (key == 82)
        {
            autoSave2 = true;
        }
        if (key == 24)
        {
            isOverlayOpen = true;
        }
        if (key == 25)
        {
            hasEvent = true;
        }

        // 0x401 marks a gamepad source, 0x1000010 a joystick source
        if ((currentState3 == -10399 || currentState3 == 0)
                && (event.getSource() & 0x401) != 1025
                && (event.getSource() & 0x1000010) != 16777232
                && key == 4 && !autoPlay2)
        {
            dialogOpen = true;
        }

        // onKeyUp resets lastDay to -1, so a held key's auto-repeats dispatch nothing after the
        // first. The BACK press that asks to quit is held back; keys in the quit dialog (autoPlay2) reach it.
        if ((!dialogOpen || autoPlay2) && lastDay != key)
        {
            if ((event.getSource() & 0x401) == 1025 || (event.getSource() & 0x1000010) == 16777232)
            {
                Log.i("MyTrace", (new StringBuilder()).append("onKeyDown by Joystick key=").append(key).append(",isPrevFire=").append(activeFlag).toString());

                // A gamepad or joystick BACK press always returns here, before reaching pressKey;
                // backConsumed stays set until the matching key up.
                if (key == KeyEvent.KEYCODE_BACK)
                {
                    backConsumed = true;
                }
                if (backConsumed && key == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                // A gamepad DPAD_CENTER (23) is dropped unless the last dispatched gamepad key was
                // BUTTON_B (97).
                if (!activeFlag && key == 23 && (event.getSource() & 0x401) == 1025) {
                    return true;
                }

                // BACK and gamepad DPAD_CENTER are handled as BUTTON_B; onKeyUp applies the same
                // mapping so the release matches the press.
                if (key == KeyEvent.KEYCODE_BACK || key == 23 && (event.getSource() & 0x401) == 1025) {
                    key = 97;
                }

                switch (key) {
                    case 96:
                    case 97:
                    case 99:
                    case 100:
                        fireHeld = true;
                        break;
                    default:
                        break;
                }

                // Set after the remap, so a remapped DPAD_CENTER also counts as a B press for the
                // check above.
                activeFlag = key == 97;

                // once a fire button was used, only directional and extra buttons pass through
                if (fireHeld && key != 96 && key != 97 && key != 99 && key != 100) {
                    switch (key) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                            break;
                        default:
                            switch (key) {
                                case 102:
                                case 103:
                                case 104:
                                case 105:
                                case 106:
                                case 107:
                                    break;
                                default:
                                    return true;
                            }
                            break;
                    }
                }
            }

            lastDay = key;
            pressKey(convertKey(key));
        }

        // BACK and MENU are always consumed, so the system never handles them for this view.
        if (key != KeyEvent.KEYCODE_BACK && key != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(key, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event)
    {
        if (key == 4)
        {
            backHeld = false;
        }
        if (key == 82)
        {
            autoSave2 = false;
        }
        if (key == 24)
        {
            isOverlayOpen = false;
        }
        if (key == 25)
        {
            hasEvent = false;
        }
        // Clearing lastDay lets the next press of the same key through the repeat filter in
        // onKeyDown.
        lastDay = -1;
        if ((event.getSource() & 0x401) == 1025 || (event.getSource() & 0x1000010) == 16777232)
        {
            Log.i("MyTrace", (new StringBuilder()).append("onKeyUp by Joystick key=").append(key).toString());
            if (key == 4)
            {
                backConsumed = false;
            }
            if (key == 4 || key == 23 && (event.getSource() & 0x401) == 1025)
            {
                key = 97;
            }
        }
        releaseKey(convertKey(key)); // every release, as onKeyDown passes on every press
        frameIndex = -1;
        cursorCell = -1;
        if (key == 4)
        {
            activeMask = 0;
        }
        if (key != KeyEvent.KEYCODE_BACK && key != KeyEvent.KEYCODE_MENU)
        {
            return super.onKeyUp(key, event);
        } else
        {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Grouped as (not ACTION_UP and hasRecord) or activity.done; either way the event only
        // stops the animations and the activity.
        if (event.getAction() != 1 && hasRecord || activity.done)
        {
            hasRecord = false;
            stopAnimations();
            activity.stop();
            return true;
        }

        if (renderer == null)
        {
            return true;
        }

        // A zero cropPrice is left at zero; a non-zero one is reset to the current time on every
        // touch.
        if (cropPrice != 0L)
        {
            cropPrice = System.currentTimeMillis();
        }

        int k2;
        int l2;
        float af[] = new float[4];
        float af1[] = new float[4];
        int action = event.getAction();
        af[0] = event.getX();
        af1[0] = event.getY();
        // From 5 upward, hitZone supplies up to 4 pointers; below that only the event's first
        // pointer is used.
        if (cropsPlanted >= 5)
        {
            action = hitZone.actionFor(event);
            // A result of 3 from hitZone drops the event.
            if (action == 3)
            {
                return true;
            }
            l2 = hitZone.pointerCount();
            k2 = hitZone.activePointer();
            hitZone.fillPositions(af, af1);
        } else
        {
            k2 = 0;
            l2 = 1;
        }
        // convert screen coordinates into board coordinates
        for (int index = 0; index < l2; index++)
        {
            // Example: rawX 140, fieldWidth 40, viewOffsetX 10, scale2 2 gives (140 - 40 - 20) / 2
            // = 40; y uses boardOffsetY2 the same way, then subtracts 2.
            float f5 = af[index] - (float) fieldWidth;
            float f6 = (float) viewOffsetX * scale2;
            af[index] = (f5 - f6) / scale2;
            af1[index] = (af1[index] - (float) fieldHeight - (float) boardOffsetY2 * scale2) / scale2 - 2.0F;
            // Except in state -10340, both coordinates are cut to int and passed through the
            // curves.
            if (currentState3 != -10340)
            {
                af[index] = applyCurveA((int) af[index]);
                af1[index] = applyCurveB((int) af1[index]);
            }
        }

        int j3 = 0;
        // Polls every 5 ms; after about 180 polls (roughly 0.9 s) it forces the lock open on each
        // further pass.
        while (renderer.isLocked())
        {
            sleepQuietly(5L);
            if (j3++ > 180)
            {
                Log.i("MyTrace", "Force unlock!!!");
                renderer.forceUnlock();
            }
        }
        // handleTouch gets at most 4 tries, 25 ms apart; if all fail the event is dropped but
        // still reported as handled.
        for (int l3 = 0; !handleTouch(action, k2, l2, af, af1); l3++)
        {
            sleepQuietly(25L);
            if (l3 > 2)
            {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        int i3 = 0;

        // Trackball X and Y are relative motion, so the sign gives the direction: 5 right, 4 left,
        // 3 down, 2 up, 0 for no motion.
        this.scale = event.getX();
        this.scaleFactor = event.getY();
        int action = event.getAction();
        switch (action)
        {
            case 0:
                pathBlocked = true;
                pressKey(1);
                break;

            case 1:
                pathBlocked = false;
                releaseKey(1);
                break;

            case 2:
                float absX = this.scale > 0.0F ? this.scale : -this.scale;
                float absY = this.scaleFactor > 0.0F ? this.scaleFactor : -this.scaleFactor;

                if (absX > absY)
                {
                    if (this.scale > 0.0F)
                    {
                        i3 = 5;
                    } else
                    if (this.scale < -0.0F)
                    {
                        i3 = 4;
                    }
                } else
                if (this.scaleFactor > 0.0F)
                {
                    i3 = 3;
                } else
                if (this.scaleFactor < -0.0F)
                {
                    i3 = 2;
                }

                long l11 = System.currentTimeMillis();
                int sinceLast;
                if (i3 == animStep)
                {
                    sinceLast = (int) (l11 - startTime);
                } else
                {
                    sinceLast = 1000;
                }

                // faster repeated motion in the same direction moves further
                int steps = 100 / (sinceLast <= 25 ? 25 : sinceLast) + 1;

                if (handleTrackball(i3, this.scale, this.scaleFactor, steps))
                {
                    animStep = i3;
                    startTime = l11;
                } else
                {
                    startTime = l11;
                    // When handleTrackball declines, a single discrete press is sent, at most once
                    // per 100 ms.
                    if (l11 - goldAmount > 100L)
                    {
                        pressAndStamp(i3);
                        animStep = i3;
                        goldAmount = l11;
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void run()
    {
        while (gameThread == null)
        {
            sleepQuietly(50L);
        }

        showSplash();
        ResourceLoader.preload("0", 4000);
        ResourceLoader.preload("1", 12000);
        ResourceLoader.preload("2", 12000);

        init();
        loadData();
        // Bit 0x10 of the loaded flags turns the option on before the images load.
        if ((flags & 0x10) != 0)
        {
            activity.applyOption(true);
        }

        loadImages2();
        loadResources();
        doNothing3();
        prepareMenu();
        renderMenu();

        int sleepTime = 35;

        // The loop ends only once gameThread is cleared.
        while (gameThread != null)
        {
            long frameStart = System.currentTimeMillis();

            sleepQuietly(sleepTime);
            waitWhileRunning();
            if (currentState != currentState3)
            {
                currentState = currentState3;
                renderer.setMode(1);
            }
            clearCache();
            updateHoldTimer();
            updateInput();
            drawGetReward();

            // In states 0 and -10399 highlights are refreshed after drawScreen, so they land on
            // top; in other states they are refreshed before it.
            if (currentState3 != 0 && currentState3 != -10399)
                refreshHighlights();

            drawScreen();

            if (currentState3 == 0 || currentState3 == -10399)
                refreshHighlights();

            if (isDead > 0) {
                isDead -= 1;
            }

            if (frameCounter2 != 0) {
                renderer.setMode(3);
                handleTextInput(frameCounter2, statusText);
                frameCounter2 = 0;
            }

            int markedIndex = findMarkedIndex();
            if (markedIndex != -1)
            {
                // The mark is cleared even while isDead is counting down, so keys pressed during
                // that countdown are lost.
                keyPressedStates[markedIndex] = false;
                int translatedKey = translateKey3(markedIndex);
                if (translatedKey != -1 && isDead == 0)
                {
                    // These flags are set only for the length of one processTouch call.
                    keyDispatching = true;
                    processTouch(0, translatedKey);
                    keyDispatching = false;
                }
            }

            int readyIndex = findFirstReady();
            if (readyIndex != -1)
            {
                cellBlocked[readyIndex] = false;
                keyDispatching = true;
                processTouch(1, readyIndex);
                keyDispatching = false;
            }

            if (dialogOpen)
            {
                processTouch(3, 0);
                exitGame2();
                dialogOpen = false;
                action = true;
            }

            if (checkCount)
            {
                if (activeSlot2 == 0)
                    processTouch(3, 0);
                runInputLoop();

                checkCount = false;
                action = true;
            }

            // dialogOpen and checkCount set action, so a frame that handled them calls
            // processTouch(3, 0) once more.
            if (action || hasSave)
            {
                action = false;
                hasSave = false;
                processTouch(3, 0);
            }

            if (iconsDirty)
            {
                iconsDirty = false;
                flushTopIcons();
                flushSideIcons();
            }
            frameFlag = false;
            if (dirty7)
            {
                dirty7 = false;
                returnToMap();
            }

            if (dirty2)
            {
                dirty2 = false;
                // The button flag changes are made between renderer.begin and end while
                // GameLock.lock is held.
                synchronized (GameLock.lock)
                {
                    renderer.begin();

                    setButtonFlags(4, false);
                    setButtonFlags(5, false);
                    setButtonFlags(6, false);
                    renderer.end();
                }
            }

            long updateEnd = System.currentTimeMillis();
            long updateTime = updateEnd - frameStart;
            int k2 = 35;

            // count down the repeat timers and fire the expired ones
            for (int slot = 0; slot < 7; slot++)
            {
                if (isDoneFlags[slot])
                {
                    iconIndex[slot] = (int) (iconIndex[slot] - updateTime);
                    if (iconIndex[slot] < 15)
                    {
                        if (keyDownStates[slot])
                        {
                            // The clamp limits catch-up after a stall. Example: -300 becomes -100,
                            // and adding a period of 80 gives -20, so it fires again on the next
                            // frame rather than many times.
                            if (iconIndex[slot] < -100)
                                iconIndex[slot] = -100;
                            iconIndex[slot] += cropAge[slot];
                        } else
                        {
                            isDoneFlags[slot] = false;
                        }
                        timerDispatching = true;
                        processTouch(2, slot);
                        timerDispatching = false;
                    }
                    if (k2 > iconIndex[slot])
                        k2 = iconIndex[slot];
                }
            }

            // The next sleep is the smallest remaining timer, kept within 15 to 35 ms.
            sleepTime = k2 < 15 ? 15 : k2;
            long frameEnd = System.currentTimeMillis();
            long timerTime = frameEnd - updateEnd;

            // Time spent in timer dispatch is also charged to the armed timers.
            for (int slot = 0; slot < 7; slot++)
            {
                if (isDoneFlags[slot])
                    iconIndex[slot] = (int) (iconIndex[slot] - timerTime);
            }

            expireTimer(frameEnd);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
        Log.i("MyTrace", "surfaceChanged is called!");
        // createSurface runs here only while running is false.
        if (!running)
        {
            createSurface(j, k);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log.i("MyTrace", "surfaceCreated is called!");
        debugMode = false;
        // The first creation starts the loop thread with a 0x100000-byte (1 MiB) stack; later
        // creations only resume the renderer.
        if (gameThread == null)
        {
            int i = getWidth();
            int j = getHeight();
            createSurface(i, j);
            gameThread = new Thread(new ThreadGroup("main"), this, "name", 0x100000L);
            gameThread.start();
        } else
        {
            renderer.resume();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        Log.i("MyTrace", "surfaceDestroyed is called!");
        debugMode = true;
    }

}
