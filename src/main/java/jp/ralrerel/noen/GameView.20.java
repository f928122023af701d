package jp.ralrerel.noen;
import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * ゲーム画面の描画と入力処理を行う SurfaceView。
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   static Context appContext;
   public static Renderer renderer;
   private boolean registered;
   private int menuCursor2;
   private boolean isPlainSlot;
   private int flavorIndex;
   private int backgroundColor;
   private String[] currentLabels;
   private int messageTimer;
   private boolean needsRedraw;
   private int challengeScore;
   private int turnStep;
   private int phase;
   private boolean running;
   private int marginX;
   private int registrantCount;
   private int lineHeight;
   private boolean paused;
   private boolean fastMode2;
   private boolean autoSaveDisabled;
   private int netStatus;
   private Noen activity;
   private boolean isSkipped;
   private int listTop;
   private int rivalWait;
   private boolean confirmed;
   public int cellOffsetX;
   private int cursorRow;
   private int playerWait;
   private boolean debugFlag;
   private String inputText;
   private String pendingText;
   private int scrollX;
   private boolean endingShown;
   private volatile boolean handleKey;
   private int selectedRow;
   private int difficulty2;
   Sprite titleSprite;
   private boolean soundOn;
   private long startTime;
   private boolean vibrationOn;
   private boolean menuOpen;
   private int menuIndex;
   private int messageY;
   private boolean loaded;
   private volatile boolean destroyed;
   private int tileSize;
   private int offsetX;
   private int offsetY;
   private boolean fadeIn;
   private boolean autoPlay2;
   private int year;
   Sprite backSprite;
   private int month;
   private boolean inputLocked;
   Sprite iconSprite;
   private int day;
   SpriteSheet spriteSheet;
   private int level;
   private int levelMax;
   private boolean levelUp;
   private boolean hasSave;
   private int playerCount;
   private boolean dirtyBanner;
   private int cursorX;
   private boolean showBorder;
   private boolean blinkOn;
   private long lastCost2;
   private int pageIndex3;
   private int cursorY;
   private boolean helpShown;
   private int elapsedDays;
   private int subState;
   private int bonusValue;
   private int borderWidth;
   private boolean retryRequested;
   private int dayPhase;
   private boolean checkCount;
   private int eventId;
   private int weather;
   private boolean rainy;
   private int harvestCode;
   Sprite[] sprites;
   private int[] rankOrder;
   private int[] scores;
   private int[] cropSlots;
   private long[] assets;
   private boolean[][] ownedFlags;
   private int[] blockedIndexes;
   private int[] cellData;
   private String[] playerNames;
   private String[] shopLabels;
   private String[] menuLabels;
   private final String[] monthLabels;
   private int[][] cellIndices;
   private int[] baseStats;
   final String[][] cropInfo2;
   final String[] effectNames;
   private int[] buildingLevels;
   private int[] cellLevels2;
   private int[] cellX;
   private int[] cellY2;
   private int[][] cropCounts2;
   private int[] staminaLeft;
   private int[] staminaMax;
   private int[] colorIndex2;
   private long[] funds;
   private int[] cropRipeness;
   private boolean[][] unlockFlags;
   private int[] cellFlags3;
   private int[] tileAges;
   private int[] tileOwners;
   private boolean[] cellVisited;
   private boolean[] achieved;
   final String[] landHelp;
   final String[] itemHelp;
   final String[] eventHelp;
   final String[] shopHelp;
   final String[] menuHelp;
   private String[] eventTexts;
   private String[] optionTexts;
   private String[] choiceTexts;
   private String[] resultTexts;
   private boolean[] available;
   private int screenState3;
   final int[][] layoutTable;
   Sprite[] tileSprites;
   private int[] slotValues;
   private int[] assignedUnit;
   private int[] cellFlags;
   private String[] buttonLabels;
   private boolean editing;
   private StringBuffer inputBuffer;
   private StringBuffer bodyBuffer;
   private int[] bonusTable;
   private int[] priceTable;
   private int[] rentTable;
   private String[] itemTexts;
   private int[] growthTable;
   private int[] yieldTable;
   private String[] dialogTexts;

   /**
    * Gives units 0, 32, 7 and 39 one slot each in 0–3, chosen by id. Every branch is a
    * permutation, so no slot is shared. id 3 keeps the defaults 1, 2, 3 and puts 39 in slot 0; any
    * id other than 1–3 uses the last branch.
    */
   private void mapSlots(int id) {
      int slotFor0 = 1;
      int slotFor32 = 2;
      int slotFor7 = 3;
      int slotFor39;
      if (id == 1) {
         slotFor39 = 2;
         slotFor32 = 0;
         slotFor7 = 1;
         slotFor0 = 3;
      }
      else if (id == 2) {
         slotFor39 = 1;
         slotFor0 = 2;
         slotFor32 = 3;
         slotFor7 = 0;
      }
      else if (id == 3) {
         slotFor39 = 0;
      }
      else {
         slotFor39 = 3;
         slotFor7 = 2;
         slotFor32 = 1;
         slotFor0 = 0;
      }
      // assignedUnit maps slot to unit. Each unit's own entry in cellFlags keeps its slot in the
      // low four bits, with the upper bits preserved.
      assignedUnit[slotFor0] = 0;
      assignedUnit[slotFor32] = 32;
      assignedUnit[slotFor7] = 7;
      assignedUnit[slotFor39] = 39;
      cellFlags[0] = (cellFlags[0] & 0xFFFFFFF0) | slotFor0;
      cellFlags[32] = (cellFlags[32] & 0xFFFFFFF0) | slotFor32;
      cellFlags[7] = (cellFlags[7] & 0xFFFFFFF0) | slotFor7;
      cellFlags[39] = (cellFlags[39] & 0xFFFFFFF0) | slotFor39;
   }

   /**
    * An interrupt ends the sleep early and is ignored.
    */
   private void sleepMs(int ms) {
      try {
         Thread.sleep(ms);
      }
      catch (Exception e) {
      }
   }

   private int getBaseValue(int index) {
      return 0;
   }

   /**
    * Box width is the text width plus 32, and height is 68 plus 16 per newline, centred in 240
    * pixels. top holds the horizontal offset and left the vertical one. Text 176 wide with two
    * newlines gives a 208×100 box at (16, 70), with buttons at y 134.
    */
   private void drawMessageBox(String text) {
      int lines = 0;
      int i = 0;
      while (i < text.length()) {
         if (text.charAt(i) == '\n') {
            lines++;
         }
         i++;
      }
      int textW = measureTextWidth(text);
      int contentW = textW + 32;
      int contentH = lines * 16 + 68;
      int top = (240 - contentW) / 2;
      int left = (240 - contentH) / 2;
      drawGradientBox(top, left, contentW, contentH);
      showTimedMessage(text, top + 16, left + 8, Color.rgb(255, 255, 255));
      clearFrame();
      int btnBase = (left + contentH) - 36;
      // Buttons 0 and 1 cover x 40–110 and 130–200, symmetric about x 120.
      addButton(40, btnBase, 70, 26, 0);
      addButton(130, btnBase, 70, 26, 1);
   }

   /**
    * Shows the confirm dialog and blocks until it is answered. Without dirtyBanner it returns the
    * yes/no choice held in showBorder; with dirtyBanner it always returns false.
    */
   private boolean runDialogLoop() {
      if (Noen.overlayEnabled) {
         activity.setOverlay(true);
      }
      autoPlay2 = true;
      showBorder = true;
      handleKey = false;
      destroyed = false;
      refreshHighlights();
      String inputStr = new String(this.inputBuffer);
      this.inputText = inputStr;
      String bodyStr = new String(this.bodyBuffer);
      this.pendingText = bodyStr;
      if (dirtyBanner) {
         updateText(1, "OK");
      }
      else {
         updateText(1, "");
      }
      updateText(2, "");
      flushTopIcons();
      renderer.showLayer(12);
      drawQuitMenu();
      // Waits for every touch to be released, so the press that opened the dialog is not read as
      // an answer.
      while (updateTouchCounter() != 0) {
         sleepQuietly(15L);
      }
      if (!dirtyBanner) {
         while ((updateTouchCounter() & 2) == 0) {
            // Bit 2 confirms, and bits 16 or 32 flip the choice. Waiting for release keeps one
            // press from flipping it repeatedly.
            if (
               (updateTouchCounter() & 16) != 0
               || (updateTouchCounter() & 32) != 0 
            ) {
               showBorder = !showBorder;
               drawQuitMenu();
               while (updateTouchCounter() != 0) {
                  sleepQuietly(15L);
               }
            }
            else {
               sleepQuietly(15L);
            }
         }
      }
      else {
         // Ends on handleKey, destroyed, checkCount or touch bit 64. handleKey and destroyed are
         // volatile, so writes from another thread are seen here.
         while (
            !handleKey
            && !destroyed
            && !checkCount 
            && (updateTouchCounter() & 64) == 0 
         ) {
            // Bit 524288 (1 << 19) toggles bit 0 of cellOffsetX and refreshes the label in
            // itemTexts[2].
            if ((updateTouchCounter() & 524288) != 0) {
               cellOffsetX ^= 1;
               String setting = getTerminalSetting();
               itemTexts[2] = setting;
               drawQuitMenu();
               while (updateTouchCounter() != 0) {
                  sleepQuietly(15L);
               }
            }
         }
         // Holds until bit 64 is released so the same press does not carry into the next screen.
         while ((updateTouchCounter() & 64) != 0) {
            sleepQuietly(15L);
         }
      }
      resetState2();
      clearFlags();
      phase = 3;
      if (!handleKey) {
         if (!destroyed) {
            hasSave = true;
            renderer.restoreLayer(3);
            updateText(1, this.inputText);
            updateText(2, this.pendingText);
            flushTopIcons();
         }
      }
      autoPlay2 = false;
      saveConfig();
      if (dirtyBanner) {
         activity.setOverlay(false);
         saveConfig();
         if (handleKey) {
            enterSubState();
            return false;
         }
         if (destroyed) {
            savePauseState();
         }
         return false;
      }
      // The overlay stays on only when the dialog returns true.
      if (!showBorder) {
         activity.setOverlay(false);
      }
      saveConfig();
      return showBorder;
   }

   private void drawTextAt(String text, int x, int y) {
      int w = 0;
      int h = 0;
      String s = text;
      int px = x;
      int py = y;
      drawTooltip(s, px, py, w, h);
   }

   private void drawMenuScreen() {
      int bg = backgroundColor;
      drawColorRect(0, 0, 240, 240, bg);
      resetBackground();
      String[] menu = currentLabels;
      String[] base = buttonLabels;
      int level = bonusValue;
      // Identity comparison: the help text shows only when currentLabels is the very array
      // buttonLabels. The list then starts higher, at 78, leaving room for the text at 172.
      if (menu == base) {
         drawListMenu(menu, 55, 78, 130, level, null);
         String label = "\u81ea\u52d5\u30e2\u30fc\u30c9\u3092\u884c\u3046\u3068LV\u30a2\u30c3\u30d7\u53ef\u80fd\u306a\u3001"
            + "\n\u5834\u6240\u3092\u81ea\u52d5\u3067LV\u30a2\u30c3\u30d7\u3057\u3001\u305d\u308c\u4ee5\u5916\u306f"
            + "\n\u306a\u306b\u3082\u305b\u305a\u306b\u6708\u65e5\u304c\u9032\u307f\u307e\u3059\u3002"
            + "\n\u81ea\u52d5\u30e2\u30fc\u30c9\u306f\u89e3\u9664\u53ef\u80fd\u3067\u3059\u3002"
            + "\n";
         int textColor = Color.rgb(255, 255, 255);
         int shadowColor = Color.rgb(0, 0, 0);
         drawCenteredText5(label, 172, textColor, shadowColor);
      }
      else {
         drawListMenu(menu, 55, 90, 130, level, null);
      }
   }

   private void drawStatusBar() {
      int cursor = harvestCode;
      boolean[] visible = available;
      drawMenu(eventTexts, 4, 24, cursor, visible);
      // harvestCode is both the menu cursor and the landHelp index, so it must be within landHelp.
      String helpMsg = landHelp[harvestCode];
      drawMessage(helpMsg);
   }

   /**
    * Applies effect itemType to player itemIndex. The state change always happens. When
    * autoSaveDisabled is set the method returns before drawing, so no icon, portrait or message
    * panel appears.
    */
   private void applyItemEffect(int itemIndex, int itemType) {
      String[] effectList = effectNames;
      String template = effectList[itemType];
      switch (itemType) {
      case 4: {
         // Same funds update as the default case; only the label shows the negated amount.
         long cost = calcCost(itemType);
         lastCost2 = cost;
         funds[itemIndex] += cost;
         String costLabel = formatNumber2(-cost);
         template = replaceAllTextCopy(template, "XXX", costLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawItemIcon(itemType);
         break;
      }
      case 6: {
         int find = 0;
         int cropIdx;
         int stock;
         // 在庫が3以上ある作物を最大21回まで探す
         while (true) {
            cropIdx = randomBelow3(28);
            stock = cropCounts2[itemIndex][cropIdx];
            if (stock >= 3 && (itemIndex != 0 || achieved[cropIdx])) {
               break;
            }
            if (find >= 20) {
               break;
            }
            find++;
         }
         // If no crop qualifies within the tries, the last pick is used anyway and may hold fewer
         // than 3. Sells half the stock, at most 99: 250 sells 99, 7 sells 3 and 1 sells 0.
         int maxSell = stock / 2;
         int maxCap = 99;
         int sellAmount = maxCap;
         if (maxSell < maxCap) {
            sellAmount = stock / 2;
         }
         String[] infoRow = cropInfo2[cropIdx];
         String cropName = infoRow[0];
         template = replaceAllTextCopy(template, "XXX", cropName);
         template = replaceAllTextCopy(template, "YYY", "" + sellAmount);
         cropCounts2[itemIndex][cropIdx] -= sellAmount;
         if (autoSaveDisabled) {
            return;
         }
         drawItemIcon(itemType);
         break;
      }
      case 7: {
         boolean isWarrior = unlockFlags[itemIndex][10];
         int maxStamina = isWarrior ? 120 : 100;
         int current = staminaMax[itemIndex];
         int need = 1;
         // Raises the maximum by 1, capped at 120 with unlock flag 10 and at 100 otherwise. At the
         // cap need is 0; above it need turns negative and pulls the value back (105 with cap 100
         // gives -5).
         if (maxStamina - current < 1) {
            need = maxStamina - current;
         }
         staminaMax[itemIndex] = current + need;
         int inc = need;
         String maxLabel = "" + staminaMax[itemIndex];
         template = replaceAllTextCopy(template, "YYY", "" + inc);
         template = replaceAllTextCopy(template, "XXX", maxLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait(itemIndex);
         break;
      }
      case 9: {
         int bonus = randomBelow3(6);
         bonus += 25;
         int added = bonus;
         // No upper bound is applied to remaining stamina.
         staminaLeft[itemIndex] += added;
         int stamina = staminaLeft[itemIndex];
         String staminaLabel = "" + stamina;
         template = replaceAllTextCopy(template, "YYY", "" + added);
         template = replaceAllTextCopy(template, "XXX", staminaLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait(itemIndex);
         break;
      }
      case 8: {
         int current = staminaMax[itemIndex];
         int decrement = 1;
         // Lowers the maximum by 1 but not below 30. A value of 30 gives 0, and 25 gives -5, which
         // raises it back to 30.
         if (current - 30 < 1) {
            decrement = current - 30;
         }
         staminaMax[itemIndex] = current - decrement;
         int dec = decrement;
         String maxStr = "" + staminaMax[itemIndex];
         template = replaceAllTextCopy(template, "YYY", "" + dec);
         template = replaceAllTextCopy(template, "XXX", maxStr);
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait(itemIndex);
         break;
      }
      case 10:
         buildingLevels[itemIndex]++;
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait(itemIndex);
         break;
      case 11:
         isSkipped = true;
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait(itemIndex);
         break;
      case 12: {
         boolean toggled;
         toggled = confirmed;
         toggled ^= true;
         confirmed = toggled;
         if (autoSaveDisabled) {
            return;
         }
         // The replacement text is used only when the flag turns on; turning it off shows the
         // stored template.
         if (toggled) {
            template = "\u30b9\u30ed\u30c3\u30c8\u304c\u30e9\u30f3\u30c0\u30e0\u30e2\u30fc\u30c9\u306b\u306a\u308a\u307e\u3057\u305f\uff01";
         }
         drawItemIcon(itemType);
         break;
      }
      case 13: {
         int bonus = randomBelow3(3);
         bonus += 7;
         int delta = bonus;
         int value = cropRipeness[itemIndex];
         // Clamps so ripeness ends at most 1000: value 995 with delta 8 adds only 5.
         boolean clamp = value < 1000 - delta;
         if (!clamp) {
            delta = 1000 - value;
         }
         cropRipeness[itemIndex] += delta;
         String dStr = "" + delta;
         String vStr = "" + cropRipeness[itemIndex];
         template = replaceAllTextCopy(template, "YYY", dStr);
         template = replaceAllTextCopy(template, "XXX", vStr);
         if (autoSaveDisabled) {
            return;
         }
         drawItemIcon(itemType);
         break;
      }
      case 14: {
         int bonus = randomBelow3(3);
         bonus += 7;
         // No lower bound is applied here, unlike the 1000 cap in case 13.
         cropRipeness[itemIndex] -= bonus;
         String dStr = "" + bonus;
         String vStr = "" + cropRipeness[itemIndex];
         template = replaceAllTextCopy(template, "YYY", dStr);
         template = replaceAllTextCopy(template, "XXX", vStr);
         if (autoSaveDisabled) {
            return;
         }
         drawItemIcon(itemType);
         break;
      }
      case 15:
         cellX[itemIndex] = 0;
         cellY2[itemIndex] = 0;
         cellLevels2[itemIndex] = 2;
         if (autoSaveDisabled) {
            return;
         }
         drawItemIcon(itemType);
         break;
      case 16:
         cellX[itemIndex] = 15;
         cellY2[itemIndex] = 12;
         cellLevels2[itemIndex] = 1;
         cellVisited[itemIndex] = true;
         if (autoSaveDisabled) {
            return;
         }
         drawItemIcon(itemType);
         break;
      default: {
         long cost = calcCost(itemType);
         lastCost2 = cost;
         funds[itemIndex] += cost;
         String costLabel = formatNumber2(cost);
         template = replaceAllTextCopy(template, "XXX", costLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawItemIcon(itemType);
         break;
      }
      }
      // The panel spans x 4–236 and y 178–238 of the 240-pixel screen. The 212 wrap width leaves
      // 10 pixels on each side of text starting at x 14.
      int panelX = 4;
      int panelY = 178;
      int panelW = 232;
      int panelH = 60;
      drawGradientPanel(panelX, panelY, panelW, panelH);
      int wrapW = 212;
      String wrapped = wrapText(template, wrapW);
      int textX = 14;
      int textY = 188;
      int colorA = Color.rgb(255, 255, 255);
      int colorB = Color.rgb(0, 0, 0);
      drawItemText(wrapped, textX, textY, colorA, colorB);
   }

   /**
    * Draws 18 one-pixel rows that darken downward: row 0 gets rgb(48,112,48) and row 17 gets
    * rgb(17,51,17).
    */
   private void drawGradient() {
      int w = 240;
      int h = 18;
      int bands = h;
      int i = 0;
      while (i < bands) {
         int t = (bands) - i;
         int redBlue = t * 32 / bands + 16;
         int green = t * 64 / bands + 48;
         int color = Color.rgb(redBlue, green, redBlue);
         drawColorRect(0, i, w, 1, color);
         i += 1;
      }
   }

   /**
    * Text wider than 240 gives a negative x.
    */
   private void drawCenteredText3(String text, int y, int color) {
      int maxW = measureMaxLineWidth(text);
      int availW = 240;
      int pad = availW - maxW;
      int x = pad / 2;
      drawColorLabel(text, x, y, color);
   }

   /**
    * Tends one field of unit unitId. The first pass finds the lowest age under 100 among cells
    * whose low nibble in cellFlags3 is the unit and whose bits 4–7 equal target (target -1 matches
    * any). The second pass works the first cell with that age that passes the checks. Returns the
    * growth added, or 0 when nothing was done.
    */
   private int plantField(int unitId, int target, boolean useBudget, boolean skipPenalty) {
      int unitType = unitId;
      int targetType = target;
      boolean mode = useBudget;
      boolean flag = skipPenalty;
      // Unit 0 advances the turn by half of playerWait; every other unit uses rivalWait.
      int baseTime = unitType != 0 ? rivalWait : playerWait / 2;
      int bestAge = 99999;
      for (int i = 0; i < 72; i++) {
         int packed = cellFlags3[i];
         int areaType = packed & 0xF;
         if (targetType == -1 || targetType == (packed & 0xF0) >> 4) {
            int age = tileAges[i];
            if (age < 100 && areaType == unitType && age < bestAge) {
               bestAge = age;
            }
         }
      }
      int bestGrowth = 0;
      for (int i = 0; i < 72; i++) {
         int packed = cellFlags3[i];
         int areaType = packed & 0xF;
         int field = (packed & 0xF0) >> 4;
         if (targetType == -1 || targetType == field) {
            int age = tileAges[i];
            // Unless skipPenalty is set, a cell must also be under randomBelow3(30)+30, drawn
            // afresh per cell, and under age 20 when unlock flag 3 is off.
            if (age < 100 && bestAge == age
                  && (flag || age < randomBelow3(30) + 30)
                  && areaType == unitType
                  && (flag || unlockFlags[unitType][3] || tileAges[i] < 20)) {
               boolean planted = true;
               // With useBudget false, cost is 1,000,000 per work unit and is limited by the
               // budget: all funds with skipPenalty, else half. With useBudget true the charge is
               // a flat 100,000 and 20 stamina.
               if (!mode) {
                  long budget = flag ? funds[unitType] : funds[unitType] / 2L;
                  boolean advanced = unlockFlags[unitType][3];
                  long laborPrice = 22000000L;
                  int workUnits = 999;
                  // 成長量が上限を超えない最大の作業量まで減らす
                  if ((advanced ? 33000000L : 22000000L) * 999 / computeValue(i) >= 100L - tileAges[i]) {
                     for (; (unlockFlags[unitType][3] ? 33000000L : 22000000L) * workUnits / computeValue(i) >= 100L - tileAges[i]; workUnits--) {
                     }
                     workUnits++;
                  }
                  long units;
                  long cost;
                  // 予算内に収まるまで作業量を減らす
                  while (true) {
                     units = workUnits;
                     cost = 1000000L * units;
                     if (budget >= cost) {
                        break;
                     }
                     workUnits--;
                  }
                  // Needs at least one affordable unit and 3 stamina; on success the cost and 3
                  // stamina are deducted.
                  if (workUnits >= 1 && staminaLeft[unitType] >= 3) {
                     if (unlockFlags[unitType][3]) {
                        laborPrice = 33000000L;
                     }
                     bestGrowth = (int) (laborPrice * units / computeValue(i));
                     int current = tileAges[i];
                     if (bestGrowth >= 100 - current) {
                        bestGrowth = 100 - current;
                     }
                     // A result of 0 or less returns at once without trying later cells.
                     if (bestGrowth <= 0) {
                        return 0;
                     }
                     tileAges[i] = current + bestGrowth;
                     funds[unitType] -= cost;
                     staminaLeft[unitType] -= 3;
                  }
                  else {
                     planted = false;
                  }
               }
               else if (funds[unitType] >= 100000L && staminaLeft[unitType] >= 20) {
                  long treePrice = unlockFlags[unitType][3] ? 120000000L : 80000000L;
                  bestGrowth = (int) (treePrice / computeValue(i));
                  int current = tileAges[i];
                  if (bestGrowth >= 100 - current) {
                     bestGrowth = 100 - current;
                  }
                  // Growth of 10 or less skips this cell and tries the next. Example: 80,000,000 /
                  // 4,000,000 gives 20 for the flat 100,000.
                  if (bestGrowth <= 10) {
                     continue;
                  }
                  if (bestGrowth <= 0) {
                     return 0;
                  }
                  tileAges[i] = current + bestGrowth;
                  funds[unitType] -= 100000L;
                  staminaLeft[unitType] -= 20;
               }
               else {
                  planted = false;
               }
               if (planted) {
                  setPositionFromIndex(i);
                  colorIndex2[unitType] = i;
                  showBanner("\u8fb2\u5712\u3092\u624b\u5165\u308c\u4e2d\uff01");
                  refreshTreeStock();
                  drawCell(i, unitType);
                  drawStatusBar3(unitType);
                  // Unit 0 always advances time; other units only while autoSaveDisabled is false.
                  if (!autoSaveDisabled || unitType == 0) {
                     advanceTurn(baseTime);
                  }
                  return bestGrowth;
               }
            }
         }
      }
      return 0;
   }

   /**
    * Any non-zero cellOffsetX selects the second label; runDialogLoop toggles bit 0.
    */
   private String getTerminalSetting() {
      if (cellOffsetX == 0) {
         return "\u7aef\u672b\u8a2d\u5b9a";
      }
      return "\u3057\u306a\u3044";
   }

   /**
    * Only bits 0–3 of the entry are counted, so 0b10110 gives 2.
    */
   private int countSetBits(int itemIndex, int itemType) {
      int bits = findEntryValue(itemIndex, itemType);
      int count = 0;
      int bit = 0;
      while (bit < 4) {
         int mask = 1 << bit;
         boolean occupied = (mask & bits) != 0;
         if (occupied) {
            count++;
         }
         bit++;
      }
      return count;
   }

   /**
    * With debugFlag, rows are 22 pixels apart and shifted by cursorRow. Otherwise they are 35
    * apart from 42, so row 2 lands at 112.
    */
   private int getRowY(int rowOffset) {
      if (debugFlag) {
         return (rowOffset + cursorRow) * 22 + 43;
      }
      return rowOffset * 35 + 42;
   }

   private String formatNumber(long value) {
      long n = value;
      String formatted = formatMoney(n, false, false, false);
      return formatted;
   }

   /**
    * Checks the low nibble of the first 56 cellData entries. An id outside 0–15 can never match
    * and is always free.
    */
   private boolean isIdFree(int id) {
      int i = 0;
      while (i < 56) {
         int entry = cellData[i];
         int stored = entry & 0xF;
         if (stored == id) {
            return false;
         }
         i = i + 1;
      }
      return true;
   }

   /**
    * Waits loops/15 steps of 15 ms, so 100 gives 6 steps (90 ms) and anything under 15 returns at
    * once.
    */
   private void waitFrames2(int loops) {
      int remaining = loops;
      remaining /= 15;
      while (remaining-- > 0) {
         sleepMs(15);
         if (dayPhase != 0) {
            if (dayPhase != 5) {
               boolean skip = (updateTouchCounter() & 64) != 0;
               if (skip) {
                  dayPhase = 5; showMessageAndRedraw(1, ""); fastMode2 = false; return;
               }
            }
         }
         if (fastMode2) {
            boolean skip2 = (updateTouchCounter() & 64) != 0;
            if (skip2) {
               dayPhase = 5; showMessageAndRedraw(1, ""); fastMode2 = false; return;
            }
         }
         if (!autoSaveDisabled) {
            boolean autoHit = (updateTouchCounter() & 128) != 0;
            if (autoHit) {
               autoSaveDisabled = true;
               while ((updateTouchCounter() & 128) != 0) {
                  sleepMs(15);
               }
               updateText(1, "");
               updateText(2, "");
               flushTopIcons();
               break;
            }
         }
      }
   }

   /**
    * Dispatches key codes by screenState3. registered is recomputed first on every call, whatever
    * the state.
    */
   private void handleKey2(int code) {
      int key = code;
      int cell = borderWidth;
      int current = baseStats[cell];
      int limit = cellIndices[cell][0];
      boolean part = current < limit;
      registered = part;
      int state = screenState3;
      String url;
      if (state != -4) {
         if (state == -3) {
            stopLoop();
            return;
         }
         if (state == 5) {
            if (key != 1) {
               if (key != 6) {
                  if (key != 7) {
                     return;
                  }
                  menuCursor2 = 0;
                  screenState3 = 1;
                  return;
               }
               screenState3 = 14;
               subState = 0;
               return;
            }
            menuCursor2 = 0;
            screenState3 = 0;
            return;
         }
         if (state == 7) {
            if (key != 1 && key != 7) {
               return;
            }
            // The bonus path needs netStatus 1 and a challengeScore of 1–100 that is also below
            // registrantCount / 50 + 3. With 120 registrants the limit is 5, so scores 1–4
            // qualify.
            if (netStatus == 1) {
               int bonus = challengeScore;
               if (1 <= bonus && bonus <= 100 && bonus < registrantCount / 50 + 3) {
                  screenState3 = 14;
                  subState = 1;
                  return;
               }
            }
            screenState3 = 5;
            return;
         }
         if (state == 10) {
            if (key != 1 && key != 7) {
               return;
            }
            screenState3 = 5;
            return;
         }
         if (state != 12) {
            if (state != 14) {
               handleKey3(key);
               return;
            }
            // In state 14, keys 4 and 5 flip the yes/no choice in showBorder, key 7 cancels and
            // key 1 confirms.
            if (key != 1) {
               if (key != 7) {
                  if (key != 4 && key != 5) {
                     return;
                  }
                  showBorder = !showBorder;
                  return;
               }
               // On cancel, sub-states 0 and 1 return to state 5, 2 goes to 109 and 3 goes to
               // state 0.
               int sub = subState;
               if (sub == 0 || sub == 1) {
                  screenState3 = 5;
                  return;
               }
               if (sub == 2) {
                  screenState3 = 109;
                  return;
               }
               if (sub != 3) {
                  return;
               }
            }
            else {
               int sub = subState;
               if (sub == 0) {
                  if (showBorder) {
                     screenState3 = 6;
                     return;
                  }
                  screenState3 = 5;
                  return;
               }
               if (sub == 1) {
                  if (showBorder) {
                     screenState3 = 9;
                     retryRequested = true;
                     return;
                  }
                  screenState3 = 5;
                  return;
               }
               if (sub == 2) {
                  if (showBorder) {
                     setPaused(false);
                     setRunning(true);
                     elapsedDays = 0;
                     screenState3 = 0;
                     endingShown = false;
                     resetGame();
                     return;
                  }
                  screenState3 = 109;
                  return;
               }
               if (sub != 3) {
                  return;
               }
               // Sub-state 3 with showBorder false falls through to state 0.
               if (showBorder) {
                  drawFabGroup();
                  drawSettingRow();
                  playEndingFade(0);
                  return;
               }
            }
            screenState3 = 0;
            return;
         }
         // ページ選択 (1〜20 で循環)
         if (key == 1) {
            int page = pageIndex3;
            pageIndex3 = page < 20 ? page + 1 : 1;
            return;
         }
         // Key 4 steps back, wrapping from 1 to 20; keys 1 and 5 both step forward.
         if (key == 4) {
            int page = pageIndex3;
            pageIndex3 = page > 1 ? page - 1 : 20;
            return;
         }
         if (key == 5) {
            int page = pageIndex3;
            pageIndex3 = page < 20 ? page + 1 : 1;
            return;
         }
         if (key != 6) {
            if (key != 7) {
               return;
            }
            screenState3 = 0;
            return;
         }
         // Key 6 opens the address only on page 20.
         if (pageIndex3 != 20) {
            return;
         }
         String[] urls = { "http://apps.example/app/Narikin.phtml" };
         url = urls[0];
      }
      else {
         if (key == 1) {
            resetView();
            return;
         }
         if (key != 6) {
            return;
         }
         // Uses the entry after flavorIndex, so flavorIndex + 1 must be a valid index into
         // dialogTexts.
         String[] urls = { dialogTexts[flavorIndex + 1] };
         url = urls[0];
      }
      openUrl(url);
   }

   /**
    * Finds the index of each type 0–3 among the first four blockedIndexes. A type that is absent
    * keeps its default slot, which may then equal another type's index.
    */
   private void initMap() {
      int slotZero = 0;
      int slotA = 1;
      int slotB = 2;
      int slotC = 3;
      int index = 0;
      while (index < 4) {
         int type = blockedIndexes[index];
         if (type != 0) {
            if (type != 1) {
               if (type != 2) {
                  if (type == 3) {
                     slotC = index;
                  }
               } else {
                  slotB = index;
               }
            } else {
               slotA = index;
            }
         } else {
            slotZero = index;
         }
         if (index == 3) {
            // Only the fourth entry decides isPlainSlot: true for type 0 or 2.
            isPlainSlot = (type == 0 || type == 2) ? true : false;
         }
         index++;
      }
      int difficulty = difficulty2;
      // Difficulty 0, 1 and 2 pick the cell numbers. Any other value leaves cropSlots unchanged,
      // and those cells are still stamped below.
      if (difficulty != 0) {
         if (difficulty == 1) {
            int[] slots = cropSlots;
            slots[slotZero] = 17;
            slots[slotA] = 42;
            slots[slotB] = 13;
            slots[slotC] = 37;
         } else if (difficulty == 2) {
            int[] slots = cropSlots;
            slots[slotZero] = 1;
            slots[slotA] = 40;
            slots[slotB] = 7;
            slots[slotC] = 55;
         }
      } else {
         int[] slots = cropSlots;
         slots[slotZero] = 0;
         slots[slotA] = 48;
         slots[slotB] = 7;
         slots[slotC] = 55;
      }
      int[] flags = cellData;
      int[] zones = cropSlots;
      // Writes each slot number into the low nibble of its cell in cellData, keeping the upper
      // bits; isIdFree reads the same nibble.
      flags[zones[slotZero]] = (flags[zones[slotZero]] & 0xFFFFFFF0) | slotZero;
      flags[zones[slotA]] = (flags[zones[slotA]] & 0xFFFFFFF0) | slotA;
      flags[zones[slotB]] = slotB | (flags[zones[slotB]] & 0xFFFFFFF0);
      flags[zones[slotC]] = (flags[zones[slotC]] & 0xFFFFFFF0) | slotC;
   }

   /**
    * Integer percentage, truncated toward zero: 50 at 150 gives 75, and 7 at 33 gives 2. The int
    * product wraps if it exceeds the int range.
    */
   private int scalePercent(int value) {
      int value2 = value;
      int multiplier = getHudOffset();
      int scaled = value2 * multiplier;
      return scaled / 100;
   }
}
