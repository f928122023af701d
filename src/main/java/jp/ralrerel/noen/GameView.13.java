package jp.ralrerel.noen;

import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
  public static Painter sharedPainter;
  private int cpuWait;
  private boolean buttonsVisible;
  private int targetColumn;
  private int targetRow;
  private int currentLand;
  private Sprite cursorSprite;
  private int frameCount;
  private boolean firstButtonState;
  private int hireCount;
  private int specialRoll;
  private boolean paused;
  private int firstDie;
  private int turnCount;
  private int secondDie;
  private Sprite backgroundSprite;
  private int moveTotal;
  private int pathLength;
  private boolean soundOn;
  private Sprite windowSprite;
  private int menuIndex;
  Sprite titleSprite;
  private boolean running;
  private int weatherType;
  private int harvestCount;
  private boolean surfaceReady;
  private Painter painter;
  private boolean needRedraw;
  private int eventId;
  private int bonusRate;
  private int scenario;
  public int score;
  private boolean calibrationReset;
  private int dayCount;
  private int calibrationStep;
  private int monthCount;
  private int yearCount;
  private boolean gameOver;
  private int effectTimer;
  private boolean buttonsLocked;
  private boolean loaded;
  Sprite activeField;
  boolean touchEnabled;
  private int animFrame;
  private String[] dialogLines;
  private int currentPlayer;
  private int loopCounter;
  private int messageIndex;
  private int touchColumn;
  private int touchRow;
  private int messageTimer;
  private int menuCursor;
  private boolean windowActive;
  private int scrollOffset;
  private boolean autoPlay;
  private int cellHeight;
  private int cellWidth;
  private int drawOffsetX;
  private byte mode;
  private int drawOffsetY;
  private boolean saving;
  private int keyCode;
  private int keyRepeat;
  private int selectedSeed;
  private int scrollColumn;
  private boolean demoMode;
  private boolean keyLocked;
  private int listCursor;
  private boolean dialogOpen;
  private int scrollRow;
  private int seedPage;
  private boolean leftLabelChanged;
  private int touchCellX;
  private boolean scrolling;
  private boolean dragging;
  private boolean rightLabelChanged;
  private int touchCellY;
  private boolean longPress;
  private int careMode;
  private boolean touchOnTarget;
  private int state;
  private int playerWait;
  private int blinkTimer;
  final int[][] seedData;
  final String[][] eventTexts;
  final int[][] cropData;
  final String[][] helpTexts;
  final int[][][] landTable;
  private int[] turnOrder;
  private int[][] landOwners;
  private int[] stamina;
  private int[] maxStamina;
  private long[] funds;
  private long[] sales;
  private int[] landInfo;
  private int[] growthStage;
  private int[] nextGrowthStage;
  private int[] horizontalLinks;
  private int[] verticalLinks;
  private boolean[] bankrupt;
  final String[] menuLabels;
  private String[] playerNames;
  final int[][] toolData;
  final int[][][] mapData;
  Sprite[] plots;
  private int[] actionPoints;
  private int[] playerRanks;
  private long[] playerMoney;
  private int[] careLevels;
  private int[] itemCounts;
  private boolean[] itemUnlocked;
  final String[] itemNames;
  final String[] itemDescriptions;
  final String[] shopLabels;
  final String[][] ruleTexts;
  private String[] messageLines;
  private String[] logLines;
  private boolean[] rewardClaimed;
  final int[][] rewardTable;
  private int screen;
  final String[][] seedTexts;
  private int[] pathDirections;
  private int[] facing;
  private int[] pieceX;
  private int[] pieceY;
  private int[][] inventory;
  private boolean[] seedUnlocked;
  private Thread gameThread;
  private long[] timeStamps;
  private StringBuffer leftLabel;
  private StringBuffer rightLabel;
  private boolean[] buttonStates;
  private int[] keyStates;
  final int[][] calibrationPoints;
  private long[] balanceHistory;
  private int[] bonusCaps;

  // Harvest value of a plot, raised by affinity and by linked neighbours on the 8-wide grid
  private long calcHarvestValue(int plot, boolean useNextStage)
  {
    int[] tierMultipliers = {24, 12, 8, 6};
    int info = landInfo[plot];
    // landInfo packs three fields. The low nibble is the soil value, bits 4 to 7 are the high
    // value, and bits 8 to 15 are the crop index. For example, 0x0312 gives low 2, high 1 and crop
    // 3.
    int low = info & 0xf;
    int high = (info & 0xf0) >> 4;
    int crop = (info & 0xff00) >> 8;
    int stage;
    if (useNextStage)
    {
      stage = nextGrowthStage[plot];
    }
    else
    {
      stage = growthStage[plot];
    }
    // The tier from getCropTier indexes tierMultipliers at tier - 1, so it must be 1 to 4. Any
    // other value throws here, before the percent table is reached.
    long base = priceForLevel(cropData[crop][0] * 3 + landTable[scenario][plot][1]) * tierMultipliers[getCropTier(crop) - 1];
    // This is the fallback for any stage outside 2 to 5: the value stays at 20 times base. Stages
    // 2 to 5 overwrite it below, for example tier 1 at stage 2 gives 2200 / 100, which is 22 times
    // base.
    long value = 20L * base;
    int tier = getCropTier(crop);
    long percent;
    if (tier != 1)
    {
      if (tier != 2)
      {
        if (tier != 3)
        {
          if (tier == 4)
          {
            if (stage != 2)
            {
              if (stage != 3)
              {
                if (stage != 4)
                {
                  if (stage == 5)
                  {
                    percent = 12400L;
                    value = base * percent / 100L;
                  }
                }
                else
                {
                  percent = 7600L;
                  value = base * percent / 100L;
                }
              }
              else
              {
                percent = 4800L;
                value = base * percent / 100L;
              }
            }
            else
            {
              percent = 3200L;
              value = base * percent / 100L;
            }
          }
        }
        else if (stage != 2)
        {
          if (stage != 3)
          {
            if (stage != 4)
            {
              if (stage == 5)
              {
                percent = 9000L;
                value = base * percent / 100L;
              }
            }
            else
            {
              percent = 6000L;
              value = base * percent / 100L;
            }
          }
          else
          {
            percent = 4200L;
            value = base * percent / 100L;
          }
        }
        else
        {
          percent = 3000L;
          value = base * percent / 100L;
        }
      }
      else if (stage != 2)
      {
        if (stage != 3)
        {
          if (stage != 4)
          {
            if (stage == 5)
            {
              percent = 6540L;
              value = base * percent / 100L;
            }
          }
          else
          {
            percent = 4260L;
            value = base * percent / 100L;
          }
        }
        else
        {
          percent = 2980L;
          value = base * percent / 100L;
        }
      }
      else
      {
        percent = 2300L;
        value = base * percent / 100L;
      }
    }
    else if (stage != 2)
    {
      if (stage != 3)
      {
        if (stage != 4)
        {
          if (stage == 5)
          {
            percent = 4500L;
            value = base * percent / 100L;
          }
        }
        else
        {
          percent = 3460L;
          value = base * percent / 100L;
        }
      }
      else
      {
        percent = 2580L;
        value = base * percent / 100L;
      }
    }
    else
    {
      percent = 2200L;
      value = base * percent / 100L;
    }
    // cropData[crop][2] acts as a percent bonus. For example, 20 turns a value of 1000 into 1000 *
    // 120 / 100 = 1200.
    long total = value * (cropData[crop][2] + 100L) / 100L;
    if (isFavorable(low, high))
    {
      total = total * 3L / 2L;
    }
    // Each qualifying link count of 5 or more multiplies by 44/30 (about 1.47). Every step
    // truncates, so the order of these multiplications changes the last digits. For example, 1000
    // becomes 1466 and then 2150.
    int[] rowLinks = horizontalLinks;
    if (rowLinks[plot] >= 5)
    {
      total = total * 44L / 30L;
    }
    int[] columnLinks = verticalLinks;
    if (columnLinks[plot] >= 5)
    {
      total = total * 44L / 30L;
    }
    // The plot > 0 guard keeps plot - 1 in range. The check reads the link count of the preceding
    // index.
    if (plot > 0 && rowLinks[plot - 1] >= 5)
    {
      total = total * 44L / 30L;
    }
    // The plot >= 8 guard keeps plot - 8, the cell one row up on the 8-wide grid, in range. The
    // 132 / 100 factor applies to every result.
    return (plot >= 8 && columnLinks[plot - 8] >= 5 ? total * 44L / 30L : total) * 132L / 100L;
  }

  private void checkRewardTimers()
  {
    for (int i = 0; i < 15; i++)
    {
      // The entries hold expiry times in milliseconds. An expiry further ahead than bonusCaps[i]
      // hours (for example 2 hours is 7,200,000 ms) cannot be valid, so it is cleared.
      if (balanceHistory[i] - System.currentTimeMillis() > bonusCaps[i] * 3600000L)
      {
        Log.i("MyTrace", "Reward time limit error!");
        balanceHistory[i] = 0;
      }
      // Runs after the range check, so an entry cleared above fails the > 0 test and is skipped.
      // All three arrays need at least 15 entries.
      if (balanceHistory[i] > 0)
      {
        if (balanceHistory[i] - System.currentTimeMillis() <= 0)
        {
          Log.i("MyTrace", "Reward time limit over!");
          balanceHistory[i] = 0;
        }
      }
    }
  }

  private void setStateThree()
  {
    state = 3;
  }

  private void setButtonsVisible(boolean visible)
  {
    // This only acts when visibility actually changes and buttons are not locked, so repeated
    // calls with the same value cost nothing.
    if (buttonsVisible != visible && !buttonsLocked)
    {
      boolean[] states = buttonStates;
      int i = 0;
      // Records button 0's state before buttons 0 to 4 are changed.
      firstButtonState = states[0];
      for (; i <= 4; i++)
      {
        setButtonVisible(i, visible);
      }
      // Holding DrawLock.lock keeps other drawers off sharedPainter. The branches decide whether
      // to draw into a frame that is already locked or to take a lock here.
      synchronized (DrawLock.lock)
      {
        if (sharedPainter.isLocked())
        {
          drawButtons(visible);
        }
        else if (sharedPainter.isAvailable())
        {
          if (canDrawPartial())
          {
            if (!sharedPainter.isPartialLocked())
            {
              sharedPainter.lockPartial();
            }
            drawButtons(visible);
            if (!sharedPainter.isPartialLocked())
            {
              sharedPainter.unlockPartial();
            }
          }
        }
        else
        {
          sharedPainter.lock();
          drawButtons(visible);
          sharedPainter.unlockAndPost();
        }
      }
      // The flag is updated even when canDrawPartial refuses and nothing is drawn.
      buttonsVisible = visible;
      return;
    }
  }

  // Key 1 is the left soft key (button 5), key 2 the right one (button 6)
  private void setSoftKeyLabel(int key, String label)
  {
    // A null label leaves both soft keys untouched.
    String text = toKeyLabel(key, resolveKeyLabel(key, label));
    if (text == null)
    {
      return;
    }
    int button;
    if (key != 1)
    {
      // Key numbers other than 1 and 2 are ignored. An unchanged label returns early, so no change
      // flag is set and no redraw happens.
      if (key != 2 || rightLabel.toString().equals(text))
      {
        return;
      }
      rightLabel = new StringBuffer(text);
      rightLabelChanged = true;
      button = 6;
      // The stored label and change flag are updated even when the button does not exist.
      if (findButton(6) < 0)
      {
        return;
      }
      if (!text.equals(""))
      {
        setButtonVisible(button, true);
        setButtonLabel(button, text);
        return;
      }
    }
    else
    {
      if (leftLabel.toString().equals(text))
      {
        return;
      }
      leftLabel = new StringBuffer(text);
      leftLabelChanged = true;
      button = 5;
      if (findButton(5) < 0)
      {
        return;
      }
      if (!text.equals(""))
      {
        setButtonVisible(button, true);
        setButtonLabel(button, text);
        return;
      }
    }
    // An empty label hides the button instead of showing a blank one.
    setButtonVisible(button, false);
  }

  private boolean handleTouch(int x, int y, boolean pressed)
  {
    if (!pressed)
    {
      return false;
    }
    // Touch results from the previous press are cleared first, so callers never see stale cells.
    resetDrag();
    touchColumn = -1;
    touchRow = -1;
    touchOnTarget = false;
    int screen = this.screen;
    // Screens 112, 116 and 118 always get a grid cell. Screen 123 returns early only on a hit on
    // the target cell, which is compared after the scroll offset is subtracted. A miss on 123
    // falls through to the grid cell below. All other screens report the touch as unused.
    if (screen != 112 && screen != 116 && screen != 118)
    {
      if (screen != 123)
      {
        return false;
      }
      if (hitTestCell(x, y) && touchColumn == targetColumn - scrollColumn && touchRow == targetRow - scrollRow)
      {
        touchOnTarget = true;
        return true;
      }
    }
    // cellWidth and cellHeight must be nonzero. For example, x = 100 with cellWidth 30 gives
    // column 3.
    touchCellX = x / cellWidth;
    touchCellY = y / cellHeight;
    return true;
  }

  private void drawCalibration()
  {
    painter.setTextSize(12);
    int step = this.calibrationStep;
    // An empty label hides the left soft key between the first and last tap.
    setSoftKeyLabel(1, step >= 9 ? "\u8a2d\u5b9a" : step == 0 ? "\u521d\u671f\u5316" : "");
    setSoftKeyLabel(2, "\u623b\u308b");
    clearCanvas();
    fillRect(0, 0, 240, 240, Color.rgb(64, 64, 64));
    drawCenteredText("9\u3064\u306e\u25a1\u306e\u4e2d\u5fc3\u3092\u5de6\u4e0a\u304b\u3089\u9806\u306b\u30bf\u30c3\u30d7\u3002",
        12, Color.rgb(255, 255, 255));
    int textY;
    int color;
    String message;
    // The reset message takes priority over the completion message.
    if (calibrationReset)
    {
      fillRect(40, 152, 160, 28, Color.rgb(0, 0, 0));
      textY = 160;
      color = Color.rgb(255, 255, 255);
      message = "\u521d\u671f\u5316\u3057\u307e\u3057\u305f\u3002";
      drawCenteredText(message, textY, color);
    }
    else if (this.calibrationStep >= 9)
    {
      fillRect(10, 144, 220, 44, Color.rgb(0, 0, 0));
      textY = 152;
      color = Color.rgb(255, 255, 255);
      message = "\u5b8c\u5168\u306a\u8abf\u6574\u3092\u3057\u305f\u3044\u5834\u5408\u3001\u753b\u9762\u306e\u5411\u304d\n\u3092\u5909\u3048\u305f\u969b\u306b\u306f\u518d\u5b9f\u884c\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
      drawCenteredText(message, textY, color);
    }
    int point = 0;
    while (point < 9)
    {
      int[] coords = calibrationPoints[point];
      int x = coords[0];
      int y = coords[1];
      int tapped = this.calibrationStep;
      int left = x - 5;
      int top = y - 5;
      // Points below calibrationStep are already tapped and drawn filled. The rest are drawn
      // outlined.
      if (point >= tapped)
      {
        drawRect(left, top, 10, 10, Color.rgb(255, 255, 255));
      }
      else
      {
        fillRect(left, top, 10, 10, Color.rgb(255, 255, 0));
      }
      point++;
      // Incremented before formatting, so the labels read 1 to 9.
      String number = "" + point;
      x -= 3;
      y += 8;
      drawLabel(number, x, y, Color.rgb(255, 255, 255));
    }
  }

  private void playTurn(int currentPlayer)
  {
    this.currentPlayer = currentPlayer;
    updatePiecePosition(currentPlayer);
    prepareTurn();
    int extraWait = 300;
    waitMillis(300);
    int event = 6;
    firstDie = random(6);
    secondDie = random(5) + 1;
    int spins = 6;
    while (true)
    {
      int remaining = spins - 1;
      if (spins <= 0)
      {
        break;
      }
      drawRoulette(false);
      waitMillis(cpuWait / 2);
      // The wrap keeps firstDie in 0 to 5 and secondDie in 1 to 5, as long as each starts in that
      // range, so moveTotal stays within 1 to 10.
      if (++firstDie >= 6)
      {
        firstDie = 0;
      }
      if (++secondDie >= 6)
      {
        secondDie = 1;
      }
      spins = remaining;
    }
    int slowSpins = 4;
    while (true)
    {
      int remaining = slowSpins - 1;
      // This draws before testing the count, giving five frames for four advances. The last frame
      // therefore shows the final face.
      drawRoulette(false);
      if (slowSpins <= 0)
      {
        break;
      }
      waitMillis(cpuWait / 2);
      if (++secondDie >= 6)
      {
        secondDie = 1;
      }
      slowSpins = remaining;
    }
    waitMillis(cpuWait / 2 + 150);
    pathLength = 0;
    moveTotal = firstDie + secondDie;
    computePath(currentPlayer, true);
    trace("\u79fb\u52d5\u4e2d\u2026");
    movePiece(currentPlayer, pathLength);
    trace("\u79fb\u52d5\u5b8c\u4e86");
    waitMillis(100);
    int tile = getTileType(pieceX[currentPlayer], pieceY[currentPlayer]);
    switch (tile)
    {
      case 5:
      case 6:
        specialRoll = random(3);
        showSpecialTile(tile);
        pauseMillis(400);
        event = resolveSpecialTile(tile);
        break;
      case 7:
        event = 9;
        // The extra 300 ms pause is kept only for special tiles 5 and 6. Tile 8 keeps event 6.
        extraWait = 0;
        break;
      case 8:
        extraWait = 0;
        break;
      case 9:
        event = 10;
        extraWait = 0;
        break;
      default:
        event = tile;
        extraWait = 0;
        break;
    }
    // resolveSpecialTile may return -1, which skips the announcement but still calls
    // handleLanding.
    if (event != -1)
    {
      announceEvent(currentPlayer, event);
      pauseMillis(cpuWait + 200 + extraWait);
    }
    handleLanding(currentPlayer, event);
    pauseMillis(cpuWait + 200);
  }

  /**
   * pathDirections must hold at least steps entries. Direction 2 moves up, 3 down, 4 left and 5
   * right. Any other value leaves the piece in place but still redraws and waits.
   */
  private void movePiece(int player, int steps)
  {
    for (int step = 0; step < steps; step++)
    {
      int[] xs = pieceX;
      int x = xs[player];
      int[] ys = pieceY;
      int y = ys[player];
      int direction = pathDirections[step];
      if (direction != 2)
      {
        if (direction != 3)
        {
          if (direction != 4)
          {
            if (direction == 5)
            {
              x++;
              xs[player] = x;
              facing[player] = 2;
            }
          }
          else
          {
            x--;
            xs[player] = x;
            facing[player] = 1;
          }
        }
        else
        {
          y++;
          ys[player] = y;
          facing[player] = 0;
        }
      }
      else
      {
        y--;
        ys[player] = y;
        facing[player] = 3;
      }
      updatePiecePosition(player);
      int exits = getTileExits(pieceX[player], pieceY[player]);
      // On the last step, face along an open exit of the tile
      if (step == steps - 1 && (1 << facing[player] & exits) == 0)
      {
        for (int dir = 0; dir < 4; dir++)
        {
          if ((1 << dir & exits) != 0)
          {
            facing[player] = dir;
            break;
          }
        }
      }
      redraw();
      int wait = this.playerWait;
      // Player 0 moves at playerWait, all others at cpuWait.
      if (player != 0)
      {
        wait = cpuWait;
      }
      waitMillis(wait);
    }
  }

  private void drawMenuRow(String label, String value, String help, int row)
  {
    // Rows are 16 px apart, starting at y = 36. The arrow sits 6 px lower, at row * 16 + 42.
    int offset = row * 16;
    int y = offset + 36;
    drawOutlinedText(label, 48, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    drawOutlinedText(value, 185, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    // Touch areas are reset on row 0, so rows must be drawn starting from 0 on each frame.
    if (row == 0)
    {
      resetTouchAreas();
    }
    addTouchArea(36, y, 180, 16, row, label, value);
    if (menuCursor == row)
    {
      offset += 42;
      drawSelectArrow(24, offset, Color.rgb(255, 255, 0), 1);
      drawHelpText(help, 160, Color.rgb(255, 255, 255), 200);
    }
  }

  private void drawSeedList()
  {
    drawFrame(5, 5, 230, 230);
    drawTitle("\u7a2e\u3092\u8494\u304f" + (seedPage + 1), 15);
    // Each page shows 8 seeds, so row r shows seed seedPage * 8 + r. seedUnlocked and inventory[0]
    // must cover the whole last page.
    int seed = seedPage * 8;
    int y = 35;
    setupListTouch(50, 35, 140, 14, 8, null);
    for (int row = 0; row < 8; row++)
    {
      String name;
      String count;
      if (seedUnlocked[seed])
      {
        name = seedTexts[seed][0];
        StringBuilder builder = new StringBuilder();
        int amount = inventory[0][seed];
        // Only the displayed count is capped at 999. The inventory itself is untouched.
        if (amount >= 999)
        {
          amount = 999;
        }
        count = builder.append(amount).append("\u500b").toString();
      }
      else
      {
        name = "---";
        count = "---";
      }
      drawOutlinedText(name, 50, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
      drawRightOutlinedText(count, 190, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
      // The highlight follows getCursorRow(), while the arrow follows listCursor.
      if (getCursorRow() == row)
      {
        fillRect(48, y - 1, 144, 14, Color.rgb(255, 255, 0));
        drawText(name, 50, y, Color.rgb(0, 0, 0));
        drawRightText(count, 190, y, Color.rgb(0, 0, 0));
      }
      y += 14;
      seed++;
    }
    drawCursorArrow(30, listCursor * 14 + 41, Color.rgb(255, 255, 0), 1);
    boolean[] unlocked = seedUnlocked;
    int selected = this.selectedSeed;
    // The description appears only when the selected seed is unlocked.
    if (unlocked[selected])
    {
      drawSeedIcon(selected, 25, 160);
      drawOutlinedText(wrapText(seedTexts[this.selectedSeed][1], 160), 65, 160, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }
  }

  private void drawCareDialog()
  {
    int careMode = this.careMode;
    // Modes other than 0 to 3 draw nothing.
    if (careMode != 0)
    {
      if (careMode == 1)
      {
        drawWindow(20, 30, 200, 180, windowActive);
        String question = "\u30d0\u30a4\u30c8\u3092\u96c7\u3063\u3066\u3001\u3053\u306e\u571f\u5730\u306e\u8fb2\u5712(\u624b\u5165\u308c\u5ea6"
            + careLevels[currentLand] + ")\u306e\u624b\u5165\u308c\u3092\u3057\u307e\u3059\u304b\uff1f";
        String prompt = question
            + " \u4e0a\u4e0b46\u30ad\u30fc\u3067\u3001\u96c7\u3046\u4eba\u6570\u3092\u5909\u66f4\u3067\u304d\u307e\u3059\u3002";
        String hires = "\u96c7\u3046\u4eba\u6570\uff1a" + hireCount + "\u4eba";
        String money = "\u8cc7\u91d1\uff1a" + formatAmount(playerMoney[0]) + "\n";
        // The product is computed in long, so a large hireCount cannot overflow int. For example,
        // 3 gives 3,000,000.
        String cost = money + "\u8cbb\u7528\uff1a" + formatAmount(hireCount * 1000000L);
        String summary = cost + "\n\u4f53\u529b\uff1a3\u6d88\u8cbb(\u6b8b\u308a" + actionPoints[0] + ")";
        drawCenteredOutlinedText(hires, 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredOutlinedText(wrapText(prompt, 180), 40, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredOutlinedText(summary, 140, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        return;
      }
      if (careMode != 2 && careMode != 3)
      {
        return;
      }
    }
    String message = "";
    String detail;
    StringBuilder builder;
    int points;
    if (careMode != 0)
    {
      // Modes 2 and 3 share the same detail layout and differ only in the message. Their money and
      // cost line is left blank.
      if (careMode != 2)
      {
        if (careMode != 3)
        {
          detail = "";
        }
        else
        {
          message = new StringBuilder()
              .append("\u30d0\u30a4\u30c8\u3092\u96c7\u3063\u3066\u3001\u5168\u3066\u306e\u571f\u5730\u306e\u8fb2\u5712\u306e\u624b\u5165\u308c\u3092\u3057\u307e\u3059\u304b\uff1f\n")
              .append("\u51fa\u6765\u308b\u3060\u3051\u624b\u5165\u308c\u5ea6\u304c\u4e0a\u304c\u308b\u3088\u3046\u306b\u3001\u5b9f\u884c\u3057\u307e\u3059\u3002")
              .toString();
          String prefix = new StringBuilder().append("").append("\n").toString();
          builder = new StringBuilder();
          builder.append(prefix);
          builder.append("\n\u4f53\u529b\uff1a3\u6d88\u8cbb(\u6b8b\u308a");
          points = actionPoints[0];
          detail = builder.append(points).append(")").toString();
        }
      }
      else
      {
        message = new StringBuilder()
            .append("\u30d0\u30a4\u30c8\u3092\u96c7\u3063\u3066\u3001\u3053\u306e\u5730\u65b9\u306e\u8fb2\u5712\u306e\u624b\u5165\u308c\u3092\u3057\u307e\u3059\u304b\uff1f\n")
            .append("\u51fa\u6765\u308b\u3060\u3051\u624b\u5165\u308c\u5ea6\u304c\u4e0a\u304c\u308b\u3088\u3046\u306b\u3001\u5b9f\u884c\u3057\u307e\u3059\u3002")
            .toString();
        String prefix = new StringBuilder().append("").append("\n").toString();
        builder = new StringBuilder();
        builder.append(prefix);
        builder.append("\n\u4f53\u529b\uff1a3\u6d88\u8cbb(\u6b8b\u308a");
        points = actionPoints[0];
        detail = builder.append(points).append(")").toString();
      }
    }
    else
    {
      message = "\u81ea\u5206\u3067\u3001\u3053\u306e\u571f\u5730\u306e\u8fb2\u5712(\u624b\u5165\u308c\u5ea6" + careLevels[currentLand]
          + ")\u306e\u624b\u5165\u308c\u3092\u3057\u307e\u3059\u304b\uff1f";
      String money = "\u8cc7\u91d1\uff1a" + formatAmount(playerMoney[0]) + "\n";
      String cost = money + "\u8cbb\u7528\uff1a" + formatAmount(100000L);
      builder = new StringBuilder();
      builder.append(cost);
      builder.append("\n\u4f53\u529b\uff1a20\u6d88\u8cbb(\u6b8b\u308a");
      points = actionPoints[0];
      detail = builder.append(points).append(")").toString();
    }
    drawWindow(20, 60, 200, 120, windowActive);
    drawCenteredOutlinedText(wrapText(message, 180), 70, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    drawCenteredOutlinedText(detail, 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
  }

  private void drawPlayerStatus(int player, int y, boolean showSales)
  {
    drawPlayerIcon(player, 63, y);
    int lineY = y + 10;
    drawOutlinedText("\u8cc7\u91d1\uff1a" + formatMoney(funds[player]), 116, lineY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    drawOutlinedText("\u8fb2\u4fa1\uff1a" + formatMoney(getFarmValue(player)), 116, y + 24, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    StringBuilder builder;
    String value;
    if (showSales)
    {
      builder = new StringBuilder();
      builder.append("\u58f2\u4e0a\uff1a+");
      value = formatMoney(sales[player]);
    }
    else
    {
      builder = new StringBuilder();
      builder.append("\u7a2e\u4fa1\uff1a");
      value = formatMoney(getSeedValue(player));
    }
    drawOutlinedText(builder.append(value).toString(), 116, y + 38, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    drawText("\u25a0", 15, lineY, getPlayerColor(player));
    drawOutlinedText(getPlayerName(player), 27, lineY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    boolean isBankrupt = bankrupt[player];
    int textY = y + 23;
    int color;
    int outline;
    String text;
    int textX;
    // A bankrupt player's label replaces the stamina line, one row higher, at y + 23.
    if (isBankrupt)
    {
      color = Color.rgb(255, 170, 170);
      outline = Color.rgb(0, 0, 0);
      text = "\u7834\u7523";
      textX = 29;
    }
    else
    {
      int labelColor = Color.rgb(255, 255, 255);
      int labelOutline = Color.rgb(0, 0, 0);
      textX = 25;
      drawOutlinedText("\u4f53\u529b ", 25, textY, labelColor, labelOutline);
      text = stamina[player] + "/" + maxStamina[player];
      // The stamina value goes one line below its label.
      textY = y + 36;
      color = Color.rgb(255, 255, 255);
      outline = Color.rgb(0, 0, 0);
    }
    drawOutlinedText(text, textX, textY, color, outline);
  }
}
