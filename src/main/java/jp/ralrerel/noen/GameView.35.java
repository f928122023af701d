package jp.ralrerel.noen;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView
  extends SurfaceView
  implements SurfaceHolder.Callback, Runnable
{
  static Context appContext;
  public static Painter renderer;
  public static boolean debugMode;
  private boolean paused;
  private int alertDelay;
  private boolean fastMode;
  private Sprite cursorSprite;
  private int selectedItem;
  private boolean dragging;
  private boolean damageShown;
  private int menuIndex;
  private int decideFlag;
  private boolean attackActive;
  private int scrollOffset;
  private boolean dayRunning;
  private int messageTimer;
  private boolean damageEvent;
  private int waitCounter;
  private Sprite windowSprite;
  private int turnCount;
  private boolean soundEnabled;
  private int floodLimit;
  private boolean bridgeBuilt;
  private int dialogResult;
  private boolean saveLoaded;
  private boolean musicEnabled;
  private Painter painter;
  private Sprite panelSprite;
  private boolean autoSaveDisabled;
  private int selectedSlot;
  private int cursorCol2;
  private int menuCursor;
  private int cursorRow;
  private int alertDelay3;
  private boolean debugFlag;
  private int listOffset;
  private boolean menuOpen;
  Sprite titleSprite;
  public int zoomLevel;
  private int animStep3;
  Sprite fieldSprite;
  private boolean touchDown;
  Sprite frameSprite;
  Sprite gridSprite;
  private boolean gameCleared;
  Sprite homeSprite;
  private int frameCount;
  private boolean pauseRequested;
  Sprite iconSprite;
  private int touchX;
  SoundPlayer soundPlayer;
  private int frameCounter2;
  private int touchY;
  private boolean isDead;
  private boolean gameStarted;
  private boolean isRaining;
  private int dayCount2;
  private String[] helpLines;
  private boolean keyHeld;
  private int lastKey;
  Sprite logoSprite;
  private int loadState;
  private boolean loaded;
  private boolean dialogOpen;
  private boolean redrawNeeded;
  private boolean eventPending;
  private Sprite buttonSprite;
  private String playerName;
  private int highScore;
  private int mode;
  private int subMode;
  private boolean soundOn;
  Sprite mapSprite;
  private int moneyDisplay;
  private int selectedCrop;
  Sprite menuSprite;
  private int moveCount;
  private boolean needsSave;
  private int noticeIndex;
  Sprite numberSprite;
  private int stageIndex2;
  private boolean showBorder;
  private int offsetX;
  private int cellRow;
  private boolean repaintPending;
  private int cellCol;
  private byte gameState;
  private int timeOfDay;
  private boolean useTouch;
  private int diagEntry;
  private boolean waiting;
  private int loopCount;
  private int dayPhase;
  private int offsetY;
  private int textIndex;
  private int alertLevel;
  private boolean yesSelected;
  private int zoomStep;
  final int[][] cropInfo;
  final String[][] captions;
  final long[][] costTable;
  Sprite[] tileSprites;
  Sprite[] effectSprites;
  private int[] markX;
  private int[] markY;
  private int[][] stockCounts;
  private int[] visitorSlots;
  private long[] cellTimers;
  private long[] savings;
  private int[] cropSlots;
  private boolean[][] cropFlags;
  private int[] bufferB;
  final String[] itemDescriptions;
  private String[] itemNames;
  private String[] menuLabels5;
  private String[] tipTexts;
  private boolean[] itemOwned;
  private final String[] labelTexts;
  private final String[] menuTitles;
  final int[][] priceTable;
  final int[][] marketPrices;
  final String[][][] regionNames;
  final String[] disasterNotices;
  Sprite activeUnit;
  Sprite[] fbaseImages;
  private int[] actionCounters;
  private int[] staminaLeft;
  private int[] robotCounts;
  private long[] playerMoney;
  private boolean[][] unlockFlags;
  // per cell: bits 0-3 owner, bits 4-7 region, bits 8-15 field kind,
  // 0x400000 small pests, 0x800000 large pests
  private int[] cellFlags3;
  private int[] cellLevel;
  private int[] tileAges;
  private int[] baseValues3;
  private int[] tileStages;
  private int[] ageFlags;
  private int[] ageFlags2;
  private int[] cellOwners;
  final String[] toolNames;
  final String[] toolDescriptions;
  final String[] buttonLabels;
  private String[] statusLines;
  private String[] logLines;
  private String[] newsLines;
  private String[] hintLines;
  private boolean[] hintShown;
  final int[][] boardCells;
  private long[] scoreHistory;
  private int[] cellFlags;
  private int[] tileCounts;
  final int[][] growthTable;
  private boolean[] achieved;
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

  private void runBattle() {
    updateText(1, "早送");
    updateText(2, "ｽｷｯﾌﾟ");
    flushTopIcons();

    painter.beginDraw();
    drawImage(0, 0, 240, 240);
    resetStage();
    clampHarvestCounts();
    // A cell keeps its baseValues3 only if the mask in marketPrices[kind][1] shares a bit with
    // getCategoryValue(). Pests and fruit below act only on cells with a value above zero.
    for (int d = 0; d < 72; d++) {
      int dN = (cellFlags3[d] & 0xFF00) >> 8;
      if ((marketPrices[dN][1] & getCategoryValue()) == 0) {
        baseValues3[d] = 0;
      }
    }

    refreshTreeStock();
    drawStatusBar3(-1);
    advanceTurn(100);
    computePieceKinds();
    if (damageEvent) {
      showBanner("災害が発生しています！");
      advanceTurn(1000);
      damageShown = true;
      boolean[] done = new boolean[12];
      for (int n1 = 0; n1 < 12; n1++) {
        done[n1] = false;
      }
      // The region nibble indexes a 12-entry array, so region values must stay below 12. A region
      // is marked done at its first cell even when no banner is shown, so each region is announced
      // at most once.
      for (int d = 0; d < 72; d++) {
        int dN1 = (cellFlags3[d] & 0xF0) >> 4;
        if (!done[dN1] && actionCounters[dN1] != 0 && !autoSaveDisabled) {
          setCursorCell(d);
          showBanner(regionNames[stageIndex2][dN1][0] + "："
              + disasterNotices[actionCounters[dN1]]);
          refreshTreeStock();
          advanceTurn(500);
        }
        done[dN1] = true;
      }
      refreshTreeStock();
    }
    dayPhase = 1;
    showMessageAndRedraw(1, "早送");
    // One pass per owner 0 to 3. Each phase acts only on cells whose owner nibble equals the pass
    // number.
    for (int pass = 0; pass < 4; pass++) {
      dragging = true;
      dayRunning = true;
      damageShown = false;
      attackActive = false;
      refreshPlayerLand(pass);
      boolean fst = true;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        int dIil = tileStages[d];
        int dIil2 = (cellFlags3[d] & 0xFF00) >> 8;
        if (pass == dBiu) {
          // Watering costs 2 stamina per cell unless owner flag 2 is set. The cost applies even
          // when autoSaveDisabled suppresses the animation.
          if (dIil2 != 40 && !unlockFlags[dBiu][2]) {
            if (!autoSaveDisabled) {
              setPositionFromIndex(d);
              showBanner(playerNameOf(pass)
                  + "は水やり中です…");
              refreshTreeStock();
              drawWaterEffect(d % 9, d / 9, dBiu);
              // The first animated cell of each phase waits a full extra alertDelay3. Later cells
              // wait only the fraction.
              advanceTurn(alertDelay3 / 2 + (fst ? alertDelay3 : 0));
            }
            staminaLeft[dBiu] -= 2;
            fst = false;
          }
        }
      }
      dayRunning = false;
      refreshPlayerLand(pass);
      fst = true;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        int dN2 = (cellFlags3[d] & 0xFF00) >> 8;
        int dIil = tileStages[d];
        if (pass == dBiu) {
          // Each cell counts up to 5 passes in which it and its right neighbour share field kind
          // and owner and both sit at level 5. The column check stops the rightmost cell of a row
          // (d % 9 == 8) from pairing with the first cell of the next row.
          if (ageFlags[d] < 5) {
            if (d % 9 != 8) {
              if (dN2 == ((cellFlags3[d + 1] & 0xFF00) >> 8)) {
                if (dBiu == (cellFlags3[d + 1] & 0x0F)) {
                  if (cellLevel[d] == 5 && cellLevel[d + 1] == 5) {
                    ageFlags[d]++;
                  }
                }
              }
            }
          }
          // Same as the horizontal count but with the cell below (d + 9). Cells 63 to 71 form the
          // bottom row and have none.
          if (ageFlags2[d] < 5) {
            if (d < 63) {
              if (dN2 == ((cellFlags3[d + 9] & 0xFF00) >> 8)) {
                if (dBiu == (cellFlags3[d + 9] & 0x0F)) {
                  if (cellLevel[d] == 5 && cellLevel[d + 9] == 5) {
                    ageFlags2[d]++;
                  }
                }
              }
            }
          }

          if (dN2 != 40) {
            if (dIil < 3) {
              // A sprout below stage 3 advances when any one of three conditions holds, so
              // category value 2 alone is enough.
              if (getCropFlags(d)[getHour12()]
                  || isFlagScreen()
                  || getCategoryValue() == 2) {
                tileStages[d]++;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("芽が変化しています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 4 + (fst ? alertDelay3 : 0));
                }

                fst = false;
              }
            } else {
              // A stage-3 cell can drop back one stage, but only when all four conditions hold
              // together.
              if (getCropFlags(d)[getHour12()]
                  && (dIil == 3)
                  && getCategoryValue() == 8 && isFlagScreen()) {
                tileStages[d]--;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("芽が変化しています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 4 + (fst ? alertDelay3 : 0));
                }

                fst = false;
              }
            }
          }
        }
      }
      refreshPlayerLand(pass);
      fst = true;
      boolean d5 = false;
      int nG1 = 0;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        int dIil = tileStages[d];
        if (pass == dBiu) {
          if ((cellFlags3[d] & 0xFF00) >> 8 != 40) {
            setPositionFromIndex(d);
            if (getCropFlags(d)[getHour12()]) {
              if (dIil == 3) {
                // A ripe cell's value becomes its level, which is what makes it eligible for pest
                // rolls.
                baseValues3[d] = cellLevel[d];
                // Cells after the first show a banner only on every fifth fruiting cell unless
                // dayPhase is 1.
                if (!autoSaveDisabled
                    && (dayPhase == 1 || nG1 % 5 == 0)) {
                  setPositionFromIndex(d);
                  showBanner("実が育っています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 6 + (fst ? alertDelay3 : 0));
                }
                nG1++;
                fst = false;
                d5 = true;
              }
            }
          }
        }
      }
      attackActive = true;
      boolean gflag = true;
      // Large pests are rolled before small pests, so a cell hit by large pests this pass is
      // skipped by the small-pest loop. The chance argument falls with tileAges: age 50 gives 33 -
      // 10 = 23.
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        if (pass == dBiu) {
          if (baseValues3[d] > 0) {
            if (rollChance(33 - tileAges[d] / 5)) {
              if (unlockFlags[dBiu][5] && rollChance(85)) {
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("ロボットが大型害獣の被害を防ぎました！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                }
              }
              else {
                // Pest bits are only ever set in this method, never cleared.
                cellFlags3[d] |= 0x800000;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("大型害獣の被害に合っています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                }
              }
              gflag = false;
            }
          }
        }
      }

      gflag = true;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        if (pass == dBiu) {
          if (baseValues3[d] > 0) {
            if ((cellFlags3[d] & 0x800000) == 0) {
              // Age 40 gives 40 - 10 = 30. Owner flag 4 lets a robot block small pests with a
              // second roll of 85, as flag 5 does for large pests.
              if (rollChance(40 - tileAges[d] / 4)) {
                if (unlockFlags[dBiu][4] && rollChance(85)) {
                  if (!autoSaveDisabled) {
                    setPositionFromIndex(d);
                    showBanner("ロボットが小型害虫の被害を防ぎました！");
                    refreshTreeStock();
                    advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                  }
                }
                else {
                  cellFlags3[d] |= 0x400000;
                  if (!autoSaveDisabled) {
                    setPositionFromIndex(d);
                    showBanner("農作物に小型害虫が発生しています！");
                    refreshTreeStock();
                    advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                  }
                }
                gflag = false;
              }
            }
          }
        }
      }
      attackActive = false;
      // Merges are checked only in a pass where at least one cell bore fruit.
      if (d5) {
        int nx1 = cursorCol2;
        int ny1 = cursorRow;
        int godnar = 0;
        fst = true;
        for (int d = 0; d < 72; d++) {
          int dBiu = cellFlags3[d] & 0x0F;
          int dN2 = (cellFlags3[d] & 0xFF00) >> 8;
          int dIil = tileStages[d];
          if (pass == dBiu) {
            if (dN2 != 40) {
              if (getCropFlags(d)[getHour12()] && dIil == 3) {
                // Once a pair count reaches 5, the merge animation plays again on every later pass
                // while the cell stays at stage 3 with its hour flag set, because the counts are
                // never reset here.
                if (ageFlags[d] >= 5) {
                  if (!autoSaveDisabled) {
                    touchTile(d);
                    showBanner("農作物が合体中です！");
                    if (!debugFlag) {
                      // The tree stock is redrawn only when touchTile moved the cursor, and never
                      // while debugFlag is set.
                      if (nx1 != cursorCol2 || ny1 != cursorRow) {
                        refreshTreeStock();
                        nx1 = cursorCol2;
                        ny1 = cursorRow;
                      }
                    }
                    drawTooltip3("合体！", d, Color.rgb(255, 170, 170), 8, 10);
                    if (dayPhase == 1 || godnar % 5 == 0) {
                      advanceTurn(alertDelay3 / 6 + (fst ? alertDelay3 : 0));
                    }
                  }
                  godnar++;
                  fst = false;
                }
                if (ageFlags2[d] >= 5) {
                  if (!autoSaveDisabled) {
                    touchTile(d);
                    showBanner("農作物が合体中です！");
                    if (!debugFlag) {
                      if (nx1 != cursorCol2 || ny1 != cursorRow) {
                        refreshTreeStock();
                        nx1 = cursorCol2;
                        ny1 = cursorRow;
                      }
                    }
                    drawTooltip3("合体！", d, Color.rgb(255, 170, 170), 0, 26);
                    if (dayPhase == 1 || godnar % 5 == 0) {
                      advanceTurn(alertDelay3 / 6 + (fst ? alertDelay3 : 0));
                    }
                  }
                  godnar++;
                  fst = false;
                }
              }
            }
          }
        }
      }
      dragging = false;
      damageShown = false;
    }
    showMessageAndRedraw(2, "");
    refreshPlayerLand(0);
    painter.endDraw();
    dayPhase = 0;
    refreshScreen(0);
    refreshPlayerLand(0);
  }

  /**
   * Sums stock times unit value over all 36 crop kinds. The long cast keeps large counts from
   * overflowing int: 3 of a kind worth 200 adds 600.
   */
  private long scoreOf(int p) {
    long score = 0L;
    for (int s = 0; s < 36; s++) {
      score += (long) stockCounts[p][s] * cropInfo[s][0];
    }
    return score;
  }

  /**
   * Returns 0 when the player owns no cell of that field kind.
   */
  private int maxLevelOf(int pl, int loc) {
    int lv = 0;
    for (int j = 0; j < 72; j++) {
      if ((cellFlags3[j] & 0x0F) == pl) {
        if (((cellFlags3[j] & 0xFF00) >> 8) == loc) {
          int cl = cellLevel[j];
          if (cl > lv) {
            lv = cl;
          }
        }
      }
    }

    return lv;
  }

  /**
   * Twelve days make a year: day 12 is year 1, day 13 is year 2. The season stays empty unless the
   * multiplier is exactly one of the four single bits.
   */
  private String dateText() {
    int year = (dayCount2 - 1) / 12 + 1;
    int yhour = getCycleIndex();
    int mid = getBonusMultiplier();
    String sStr = "";
    switch (mid) {
      case 0x1:
        sStr = "春";
        break;
      case 0x2:
        sStr = "夏";
        break;
      case 0x4:
        sStr = "秋";
        break;
      case 0x8:
        sStr = "冬";
        break;
    }
    return year + "年目" + yhour + "月 " + sStr;
  }

  private long priceOf(int index) {
    int qua = tileCounts[index];
    int loc = (cellFlags[index] & 0xFF00) >> 8;
    // Quality 1 to 4 maps to factors 1, 2, 3, 5. Any other quality contributes nothing to partB.
    long fQ = qua == 1 ? 1 : qua == 2 ? 2 : qua == 3 ? 3 : qua == 4 ? 5 : 0;
    long hVal = calcHarvestValue(index, false);
    int[] loc2 = boardCells[loc];
    // Division happens before doubling, so the remainder is dropped. hVal 1000 with loc2[2] 25
    // gives 100000 / 125 * 2 = 1600. Adding loc2[0] 50 at quality 4 (50 * 5 = 250) totals 1850.
    long partA = hVal * 100 / (loc2[2] + 100L) * 2;
    long partB = loc2[0] * fQ;
    return (long) (partA + partB);
  }

  /**
   * Returns null when all 11 slots in cropFlags[0] are marked. Otherwise true marks each slot
   * still open.
   */
  private boolean[] unmarkedSlots() {
    boolean[] ret = new boolean[11];
    boolean flg = false;
    for (int i = 0; i < 11; i++) {
      ret[i] = !cropFlags[0][i];
      flg = flg | ret[i];
    }
    if (!flg) return null;
    return ret;
  }

  private void drawBackground(int index) {
    Painter p = new Painter(activeUnit);
    if (stageIndex2 == 1) {
      // Stage 1 only uses backgrounds 1 and 2: odd indexes map to 2, even to 1. decideFlag records
      // the mapped index.
      index = index % 2 + 1;
    }
    // Fills the 240x240 area with 16-pixel tiles, 15 by 15.
    for (int i = 0; i < 240; i += 16) {
      for (int j = 0; j < 240; j += 16) {
        p.drawSprite(fbaseImages[index], j, i);
      }
    }
    decideFlag = index;
  }

  private boolean postRanking(int hascode, int time, String name, int index) {
    // Names are cut to 20 characters before encoding.
    if (name.length() > 20) name = name.substring(0, 20);
    String url = "http://ranking.example/app/AruNoen/rankingreg.php?app=AruNoen_"
        + (index + 1) + "&score=" + generateCode(hascode) + "&id="
        + loopCount + "&comment=" + urlEncode(name);
    String res = fetchText(url + "&ver=2");
    String[] data = splitByChar('|', res);
    // Succeeds only when the first '|'-separated field of the reply is exactly "OK".
    if (data[0].equals("OK")) return true;
    return false;
  }

  private void moveCursor2(int p) {
    int first = markX[p];
    drawHitRow(first, markY[p]);
  }

  private void startGame() {
    if (!bridgeBuilt) {
      updateTimerBAlt(false);
      updateTimerALevel(true);
    }
    animStep3 = 0;
    clearFlag(0);
    drawFadeBackground();
    playEndingFade(3);
    runBattle();
    setStateWaiting();
    clearFlag(0);
    revealItem(0);
  }

  /**
   * Appends one hit box at diagEntry, padded 4 pixels around the label. diagEntry advances before
   * the hit test, so callers must stay within the arrays' length.
   */
  private void addChoice(int x, int y, int type) {
    String text = "";
    if (type == 0) text = "はい";
    else text = "いいえ";
    msgX[diagEntry] = x - 4;
    highlights[diagEntry] = y - 4;
    itemTexts[diagEntry] = text;
    bodyArr[diagEntry] = null;
    cellStates3[diagEntry] = renderer.stringWidth(text) + 8
        + getBaseValue(8);
    bonusTable[diagEntry] = renderer.fontHeight();
    dataArr[diagEntry] = bonusTable[diagEntry] + 4
        + getBaseValue(4);
    itemKinds[diagEntry] = type;
    // The yellow outline marks "yes" when showBorder is set and "no" when it is not.
    if ((showBorder && type == 0) || (!showBorder && type == 1)) {
      fillRect(x - 5, y - 5, cellStates3[diagEntry] + 1,
          dataArr[diagEntry] + 1, Color.rgb(255, 255, 0));
      fillRect(x - 6, y - 6, cellStates3[diagEntry] + 3,
          dataArr[diagEntry] + 3, Color.rgb(255, 255, 0));
    }
    diagEntry++;
    if (findHitSlot(cellStates[0], cellY[0], false) == type) {
      updateSlot(type, true);
    }
    else {
      updateSlot(type, false);
    }
  }

  /**
   * With fed false the flag is always cleared. With fed true it is set only for the listed types
   * and left unchanged for any other.
   */
  private void setPendingMode(int type, int wari, boolean fed) {
    if (fed) {
      if (type == 0 || type == 1 || type == 2 || type == 3 || type == 31
          || type == 32 || type == 33 || type == 34) {
        isRaining = true;
        frameCounter2 = wari;
        return;
      }
      return;
    }
    isRaining = false;
  }

  private void drawCentered(String[] cnt, int y) {
    // Each entry adds 14 pixels to an 11-pixel base. Three entries give a width of 53, placed at x
    // = 93 on the 240-wide screen.
    int w = 11 + 14 * cnt.length;
    int x = (240 - w) / 2;
    drawTextBox(cnt, x, y);
  }

  /**
   * Types 31 to 34 each stand for two buttons at once, one of 0/1 combined with one of 2/3.
   */
  private void setButtonFlags(int type, boolean select) {
    switch (type) {
      case 31:
        setButtonFlag(0, select);
        setButtonFlag(2, select);
        break;
      case 32:
        setButtonFlag(0, select);
        setButtonFlag(3, select);
        break;
      case 33:
        setButtonFlag(1, select);
        setButtonFlag(2, select);
        break;
      case 34:
        setButtonFlag(1, select);
        setButtonFlag(3, select);
        break;
      default:
        setButtonFlag(type, select);
    }
  }

  private void drawResultPanel(int px, int py, int w, int h) {
    drawFrame2(px, py, w, h);
    py = py + h - 16;
    String text = "了解";
    drawCenteredText(text, py, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
    clearFrame();
    awaitButtonTap(py);
  }

  private void showPanel(int unk) {
    drawBoard2(unk);
  }

  private void drawPrompt() {
    boolean[] flags = unmarkedSlots();
    drawSelectableList(menuLabels5, 30, 8, 140, listOffset,
        flags);
    drawFrame3(20, 175, 200, 52);
    String comment = itemDescriptions[listOffset];
    comment = wrapText(comment, 180);
    drawTextRight2(comment, 30, 182,
        Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
  }

  private void showMoveChoice() {
    drawTitle("移動先を決定してください 残" + floodLimit
        + "マス");
    clampScroll2(cellRow, cellCol);
    drawBackSprite();
    drawCursorHighlight(cellRow, cellCol);
  }

  private void drawDecideButtons() {
    if (alertLevel != 0) {
      painter.setColor(Color.rgb(255, 255, 0));
    }
    else {
      painter.setColor(Color.rgb(68, 68, 255));
    }

    String text = "[決定]で次へ";
    int ht = 220;
    drawCenteredText2(text, 232, ht);
    drawCenteredText2(text, 233, ht);
  }

  private void drawFrame4(int px, int py, int w, int h) {
    drawColorRect(px, py, w, h, Color.rgb(0, 0, 0));
    fillRect(px, py, w, h, Color.rgb(255, 255, 0));
  }

  private void handleArrival(int row) {
    int row5 = balanceValue(row);
    // A visitor always comes once the balance reaches the threshold. Below it, the chance grows
    // with balance / 20, and a balance under 20 never gets the random arrival.
    if (this.cropSlots[row] <= row5
        || randomBelow2(this.cropSlots[row]) < row5 / 20) {
      int dAY = findBestSlot(row);
      int TP = 0;
      // Tiers are tried from richest to poorest. Each lower tier needs a coin flip and a minimum
      // day count, so a failed flip falls through toward tier 0. Tier 7 happens once only, for row
      // 0.
      if (row5 > 430000 && row == 0 && !isDead) {
        TP = 7;
        isDead = true;
      }
      else if (row5 > 100000 && randomBelow2(2) == 0) {
        TP = 5;
      }
      else if (row5 > 30000 && randomBelow2(2) == 0 && dayCount2 >= 60) {
        TP = 6;
      }
      else if (row5 > 10000 && randomBelow2(2) == 0 && dayCount2 >= 48) {
        TP = 4;
      }
      else if (row5 > 3000 && randomBelow2(2) == 0 && dayCount2 >= 36) {
        TP = 3;
      }
      else if (row5 > 1000 && randomBelow2(2) == 0 && dayCount2 >= 24) {
        TP = 2;
      }
      else if (row5 > 300 && randomBelow2(2) == 0 && dayCount2 >= 12) {
        TP = 1;
      }

      bufferB[dAY]++;
      // Each arrival raises the threshold by a third: 300 becomes 400.
      this.cropSlots[row] += this.cropSlots[row] / 3;
      painter.beginDraw();
      drawTitleBar("誰かがやって来ました！");
      painter.endDraw();
      if (row == 0) {
        painter.beginDraw();
        visitorSlots[0] = dAY;
        setCellFromIndex2(dAY);
        drawMenuPanel();
        delayTicksWait(300);
        updateTextSlot(dAY);
        delayTicksWait(300);
        drawMenuPanel();
        delayTicksWait(300);
        updateTextSlot(dAY);
        delayTicksWait(300);
        drawMenuPanel();
        delayTicksWait(300);
        updateTextSlot(dAY);
        delayTicksWait(300);
      }

      String tit = captions[TP][0];
      // Income is a flat base plus a percentage of the slot's unit value. Base 500, rate 20 and
      // unit 1000 give 500 + 200 = 700.
      long moneyf = costTable[TP][0]
          + unitValueAlt(dAY) * costTable[TP][1]
              / 100L;

      // Only row 0 gets the animation and dialog. Other rows just wait unless fastMode is set, yet
      // every row is credited.
      if (row == 0) {
        drawConfirmDialog(20, 40, 200, 160);
        drawCenteredTextAt(tit, 50, Color.rgb(255, 255, 255),
            180);
        painter.drawSprite(effectSprites[TP], 30, 110);
        painter.drawSprite(frameSprite, 74, 102);
        drawColorLabel(captions[TP][1], 90, 106,
            Color.rgb(0, 0, 0));
        String tt = "収入：" + formatMoney(moneyf);
        drawCenteredText3(tt, 160, Color.rgb(255, 255, 255));
        redrawPlot(paused ? 2000 : -1);
        painter.endDraw();
      }
      else {
        if (!fastMode) delayTicksWait(alertDelay);
      }
      cellTimers[row] += moneyf;
    }
  }

}
