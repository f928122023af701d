package jp.ralrerel.noen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Mode 1 (AruNoen) in game. Tests begin behind the trial check by setting the mode and state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mode1Test {
    private static final int ENTER = KeyEvent.KEYCODE_ENTER, UP = KeyEvent.KEYCODE_DPAD_UP,
            DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, MENU = KeyEvent.KEYCODE_MENU,
            BACK = KeyEvent.KEYCODE_BACK, END = KeyEvent.KEYCODE_SPACE;
    private Host host;

    @Before
    public void start() {
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        host.set("random", new Random(1));
        // Mode 1 starts as its title entry starts it: state -2 loads its images, then title 0.
        host.set("screenState2", 1);
        host.set("screenState3", -2);
        host.key(LEFT);
        assertTrue(host.waitState(0, 5000));
        host.set("screenState3", 101);
    }

    @After
    public void stop() {
        host.close();
    }

    private void keys(int... codes) {
        for (int code : codes) host.key(code);
    }

    private long money(int player) {
        return ((long[]) host.field("balance"))[player];
    }

    private int stamina() {
        return ((int[]) host.field("actionPoints"))[0];
    }

    private int cell(int n) {
        return ((int[]) host.field("cellData"))[n];
    }

    /** New game on map 0 with the top-left start, into the field (124) of month 1. */
    private void toField() {
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER);
        assertEquals(110, host.state());
        host.set("screenState3", 124);
    }

    @Test
    public void newGameChoosesModeMapAndStartLands() {
        keys(DOWN, ENTER);
        assertEquals(1, host.field("playModeCursor"));
        assertEquals(102, host.state());
        keys(DOWN, ENTER);
        assertEquals(103, host.state());
        assertEquals(1, host.field("difficulty2"));
        assertEquals(5000000L, money(0));
        assertEquals(1, host.field("turnCount"));
        keys(ENTER, ENTER, ENTER, ENTER, DOWN, ENTER);
        assertEquals(107, host.state());
        keys(ENTER);
        assertEquals(108, host.state());
        // You took the bottom-left corner; the rivals the others in order.
        assertEquals(0, cell(48) & 0xf);
        assertEquals(1, cell(0) & 0xf);
        assertEquals(2, cell(7) & 0xf);
        assertEquals(3, cell(55) & 0xf);
    }

    @Test
    public void tycoonModeQuadruplesYourMoneyAndGodGivesTheGiftSeed() {
        keys(MENU);
        assertEquals(true, host.field("richMode"));
        int gift = (Integer) host.field("giftIndex");
        keys(ENTER, ENTER);
        assertEquals(true, host.field("tycoonMode"));
        assertEquals(40000000L, money(0));
        assertEquals(10000000L, money(1));
        // God offers money first; in tycoon mode it is the gift seed.
        host.set("squareType1", 5);
        ((int[]) host.field("godRewards1"))[0] = 5;
        host.set("screenState3", 114);
        keys(ENTER);
        assertEquals(115, host.state());
        assertEquals(10, ((int[][]) host.field("stockCounts"))[0][17 + gift]);
    }

    @Test
    public void boardTurnSpinsWalksAndResolvesTheSquare() {
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER);
        assertEquals(110, host.state());
        keys(MENU);
        assertEquals(112, host.state());
        keys(MENU, DOWN, RIGHT);
        assertEquals(117, host.state());
        // The free map moves the window from yours, within the 15x12 board.
        assertEquals(1, host.field("cursorX"));
        assertEquals(1, host.field("cursorY2"));
        keys(BACK, ENTER, ENTER, ENTER);
        assertEquals(113, host.state());
        int steps = (Integer) host.field("diceSteps");
        int[] reels = (int[]) host.field("slotReels");
        assertEquals(reels[0] + reels[1], steps);
        // One square short is not a destination: decide does nothing.
        for (int i = 1; i < steps; i++) keys(RIGHT);
        keys(ENTER);
        assertEquals(113, host.state());
        keys(RIGHT, ENTER);
        assertEquals(steps, ((int[]) host.field("cellTypes"))[0]);
        int state = host.state();
        assertTrue(state == 114 || state == 115 || state == 116);
        if (state == 114) keys(ENTER);
        keys(ENTER);
        assertEquals(123, host.state());
        int[] xs = (int[]) host.field("cellTypes");
        int[] ys = (int[]) host.field("cellLevels");
        for (int p = 1; p < 4; p++) assertTrue(xs[p] + ys[p] > 0);
    }

    @Test
    public void godsGiftsRaiseMaxStaminaSwitchTheSlotModeAndPromoteTheFarm() {
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER);
        host.set("squareType1", 5);
        int[] rewards = (int[]) host.field("godRewards1");
        rewards[0] = 9;
        rewards[1] = 13;
        rewards[2] = 10;
        host.set("screenState3", 114);
        keys(ENTER);
        assertEquals(115, host.state());
        int max = ((int[]) host.field("actionPointsMax"))[0];
        assertTrue(max == 31 || max == 32);
        host.set("screenState3", 114);
        keys(DOWN, ENTER);
        assertEquals(true, host.field("randomMode"));
        // The farm's promotion draws visitors (farmValue1).
        host.set("screenState3", 114);
        keys(DOWN, ENTER);
        assertEquals(25000, ((int[]) host.field("promoPoints1"))[0]);
    }

    @Test
    public void aimModeDigitsStopTheReelsAndPassingStartPaysTheLapBonus() {
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER);
        // Three squares below the start, the cone already passed.
        ((int[]) host.field("cellLevels"))[0] = 3;
        ((boolean[]) host.field("lapArmed1"))[0] = true;
        keys(ENTER, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        assertEquals(113, host.state());
        assertEquals(3, host.field("diceSteps"));
        keys(UP, UP, UP, ENTER);
        assertEquals(0, ((int[]) host.field("cellLevels"))[0]);
        assertEquals(true, host.field("randomMode"));
        assertEquals(false, ((boolean[]) host.field("lapArmed1"))[0]);
        assertEquals(13000000L, money(0));
    }

    @Test
    public void theNumberPadHiddenOnTheWalkScreenLeavesTheFieldWhole() {
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        assertEquals(113, host.state());
        // Left of the board, beside the pad's 3-6-9 column and below it: the field's own colour.
        assertEquals(pixel(8, 200), pixel(8, 60));
    }

    /** The device pixel where the game draws its (x, y). */
    private int pixel(int x, int y) {
        float s = (Float) host.field("drawScale");
        return host.screen().getPixel((int) ((Integer) host.field("andOrigX") + ((Integer) host.field("andScreenX") + x + 0.5f) * s),
                (int) ((Integer) host.field("andOrigY") + ((Integer) host.field("andScreenY") + y + 0.5f) * s));
    }

    @Test
    public void buyingLandCostsItsPriceAnd20Stamina() {
        toField();
        keys(RIGHT, ENTER);
        assertEquals(126, host.state());
        keys(ENTER);
        assertEquals(140, host.state());
        assertEquals(0, cell(1) & 0xf);
        assertEquals(9500000L, money(0));
        assertEquals(10, stamina());
        // Not enough stamina for another: nothing happens.
        keys(ENTER, RIGHT, ENTER, ENTER);
        assertEquals(124, host.state());
        assertEquals(5, cell(2) & 0xf);
    }

    @Test
    public void seedsAreBoughtAndSownOnYourBareLand() {
        toField();
        keys(BACK, DOWN, DOWN, DOWN, DOWN, ENTER);
        assertEquals(141, host.state());
        keys(ENTER, MENU, ENTER);
        assertEquals(140, host.state());
        assertEquals(30, ((int[][]) host.field("stockCounts"))[0][0]);
        assertEquals(10000000L - 30 * 1000, money(0));
        keys(ENTER, BACK, ENTER);
        assertEquals(141, host.state());
        keys(ENTER, ENTER);
        assertEquals(140, host.state());
        assertEquals(0, (cell(0) & 0xff00) >> 8);
        assertEquals(29, ((int[][]) host.field("stockCounts"))[0][0]);
        assertEquals(27, stamina());
    }

    @Test
    public void takingLandPaysTheOwnerAQuarterOrBankruptsHimAndRegionRevertClearsYourLandThere() {
        toField();
        ((int[]) host.field("actionPoints"))[0] = 200;
        // Cell 7 is Bold's corner: price 1,250,000, land value the same, 3x to take it.
        keys(LEFT, BACK, DOWN, ENTER);
        assertEquals(127, host.state());
        keys(ENTER);
        assertEquals(0, cell(7) & 0xf);
        assertEquals(10000000L - 3750000L, money(0));
        assertEquals(10000000L + 312500L, money(2));
        // It was Bold's only land: he is bankrupt.
        assertEquals(143, host.state());
        assertEquals(true, ((boolean[]) host.field("unitDead"))[2]);
        // Sow cells 0 and 8 (region 0), then revert the region.
        int[] data = (int[]) host.field("cellData");
        data[8] = data[8] & ~0xf;
        data[0] = data[0] & ~0xff00 | 3 << 8;
        data[8] = data[8] & ~0xff00 | 4 << 8;
        host.set("cursorIndex3", 0);
        host.set("screenState3", 124);
        int before = stamina();
        keys(BACK, DOWN, DOWN, DOWN, ENTER);
        assertEquals(128, host.state());
        keys(ENTER);
        assertEquals(36, (cell(0) & 0xff00) >> 8);
        assertEquals(36, (cell(8) & 0xff00) >> 8);
        assertEquals(before - 30, stamina());
    }

    @Test
    public void levelUpUsesSeedsMoneyAnd10Stamina() {
        toField();
        ((int[][]) host.field("stockCounts"))[0][2] = 5;
        int[] data = (int[]) host.field("cellData");
        data[0] = data[0] & ~0xff00 | 2 << 8;
        ((int[]) host.field("cellAge2"))[0] = 1;
        keys(ENTER);
        assertEquals(134, host.state());
        keys(ENTER);
        assertEquals(2, ((int[]) host.field("cellAge2"))[0]);
        // LV1 to LV2 takes 3 seeds (sizeFor).
        assertEquals(2, ((int[][]) host.field("stockCounts"))[0][2]);
        // The money is a fifth of the land's value (levelUpCost1): its price plus the harvest of
        // its three months (isqrt(3 * 2000 + 500,000) = 711, 24, LV1 20 times, 99%, 1.32 times), less 1%.
        long harvest = 711L * 24 * 20 * 99 / 100 * 132 / 100;
        assertEquals(10000000L - (500000L + 3 * harvest) * 100 / 99 / 5, money(0));
        assertEquals(20, stamina());
    }

    /** No disasters this month, item 5 (農薬) keeps the pests off your lands, and no visitor comes to you. */
    private void calm() {
        for (String[] region : ((String[][][]) host.field("regionNames"))[0]) region[2] = "0";
        ((boolean[][]) host.field("ownedItems"))[0][5] = true;
        ((int[]) host.field("attackRange"))[0] = 1000000;
    }

    private void endTurn() {
        keys(END);
        assertTrue(host.waitState(145, 20000));
    }

    @Test
    public void endOfTurnHarvestsInSeasonWithTheRegionBonusAndShowsTheMonthReport() {
        toField();
        calm();
        // Month 1 is winter (8): crop 3 (白菜) has season bit 8, level 2. You own all of
        // region 0 (columns 0-1, rows 0-1): 1.5 times.
        int[] data = (int[]) host.field("cellData");
        for (int c : new int[]{0, 1, 8, 9}) data[c] &= ~0xf;
        data[0] = data[0] & ~0xff00 | 3 << 8;
        ((int[]) host.field("cellAge2"))[0] = 2;
        endTurn();
        // isqrt(3 * 2500 + 500,000) gives 712; 24 for one season; LV2 22 times; 1.5 and 1.32 times;
        // 白菜 likes the cold north: 120%.
        long harvest = 120 * (712L * 24 * 2200 / 100 * 3 / 2 * 132 / 100) / 100;
        assertEquals(harvest, ((long[]) host.field("harvest1"))[0]);
        // LV2, one season: 2 * 2 * 100 / 65 = 6 seeds, plus 2 * 3 / 2 = 3.
        assertEquals(9, ((int[][]) host.field("stockCounts"))[0][3]);
        // The rivals worked: player 1 bought item 0 and the land above his corner (48) in his region.
        assertEquals(true, ((boolean[][]) host.field("ownedItems"))[1][0]);
        assertEquals(1, cell(40) & 0xf);
        keys(ENTER);
        assertEquals(10000000L + harvest, money(0));
        keys(ENTER);
        assertEquals(110, host.state());
        assertEquals(2, host.field("turnCount"));
        // The 30 stamina left trained 10 times (3 each): max stamina 30 + 2, then refilled.
        assertEquals(32, stamina());
    }

    @Test
    public void theRivalsFarmWorkWaitsTheCpuFarmSpeedAndShowsEachRivalOnItsLand() throws Exception {
        toField();
        calm();
        // Each rival has no money and the stamina to sow once: his first frame and the sowing wait.
        long[] money = (long[]) host.field("balance");
        int[] stamina = (int[]) host.field("actionPoints");
        money[1] = money[2] = money[3] = 0;
        stamina[1] = stamina[2] = stamina[3] = 3;
        int[][] seeds = (int[][]) host.field("stockCounts");
        seeds[1][0] = seeds[2][0] = seeds[3][0] = 2;
        // CPU農園速度 30: the first frame stands 0.6 s, the rival's piece (framed black) on his framed land.
        host.set("cpuFarmSpeed", 300);
        Thread turns = new Thread(() -> {
            try {
                host.call("runRivalTurns2");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        long start = System.currentTimeMillis();
        turns.start();
        host.idle(300);
        int land = ((int[]) host.field("cropSlots"))[1];
        assertEquals(android.graphics.Color.BLACK, pixel(land % 8 * 28 + 24, land / 8 * 25 + 56));
        turns.join();
        long slow = System.currentTimeMillis() - start;
        // Lowered to 5, the same work (the sown lands bare again) runs faster.
        host.set("cpuFarmSpeed", 50);
        int[] data = (int[]) host.field("cellData");
        for (int p = 1; p < 4; p++) {
            land = ((int[]) host.field("cropSlots"))[p];
            data[land] = data[land] & ~0xff00 | 36 << 8;
            stamina[p] = 3;
        }
        start = System.currentTimeMillis();
        host.call("runRivalTurns2");
        long fast = System.currentTimeMillis() - start;
        assertTrue(slow >= 2700);
        assertTrue(fast < 1350);
    }

    @Test
    public void aDisasterInTheRegionCutsItsHarvestAndAFloodedMarketCrashesToATenth() {
        toField();
        calm();
        // Region 0 has a disaster every month; in winter only heavy snow (2): 70%, 95% with item 5,
        // and 20 more for 白菜 in the cold.
        ((String[][][]) host.field("regionNames"))[0][0][2] = "1";
        ((int[]) host.field("cellCount2"))[3] = 500;
        int[] data = (int[]) host.field("cellData");
        data[0] = data[0] & ~0xff00 | 3 << 8;
        ((int[]) host.field("cellAge2"))[0] = 2;
        endTurn();
        assertEquals(2, ((int[]) host.field("actionCounts"))[0]);
        long value = 712L * 24 * 2200 / 100 * 132 / 100;
        assertEquals((95 + 20) * value / 100 / 10, ((long[]) host.field("harvest1"))[0]);
        // 500 - 50, plus a tenth of the 9 seeds (0), less the month's 7 + 15 * 6.
        assertEquals(353, ((int[]) host.field("cellCount2"))[3]);
    }

    @Test
    public void aVisitorComesWhenTheFarmIsWorthItsThresholdAndPays() {
        toField();
        calm();
        // Your start land (50 in 10,000 yen) reaches the threshold 20: a neighbour comes, pays
        // 100,000 and 5% of the land's 500,000, and the threshold rises by a third.
        ((int[]) host.field("attackRange"))[0] = 20;
        keys(END);
        // The visitor is counted on the land, shown for 1.8 seconds, then his dialog waits for a
        // new decide press (a key held from before counts as released after 3 seconds).
        int[] visits = (int[]) host.field("bufferB");
        for (int i = 0; i < 100 && visits[0] == 0; i++) host.idle(100);
        host.idle(5500);
        keys(ENTER);
        assertTrue(host.waitState(145, 20000));
        assertEquals(10000000L + 125000L, money(0));
        assertEquals(26, ((int[]) host.field("attackRange"))[0]);
        assertEquals(1, visits[0]);
    }

    @Test
    public void neighbouringCropsOfOneOwnerGiveANewSpecies() {
        toField();
        calm();
        // みかん and メロン side by side at LV13: 13 * 13 = 169 reaches 168, so みかメロン (18) is born.
        int[] data = (int[]) host.field("cellData");
        data[1] &= ~0xf;
        data[0] = data[0] & ~0xff00 | 9 << 8;
        data[1] = data[1] & ~0xff00 | 10 << 8;
        int[] level = (int[]) host.field("cellAge2");
        level[0] = level[1] = 13;
        endTurn();
        int seeds = ((int[][]) host.field("stockCounts"))[0][18];
        assertTrue(seeds >= 3 && seeds <= 7);
        assertEquals(true, ((boolean[]) host.field("ownedFlags"))[18]);
    }

    @Test
    public void threeCropsOnA2x2BlockGiveANewSpecies() {
        toField();
        calm();
        // ねぎ, 大根 and 白菜 at LV5 on your 2x2 block: 30 a month; at 180 なべ菜 (19) is born.
        int[] data = (int[]) host.field("cellData");
        int[] crops = {1, 2, 3, 36};
        int[] block = {0, 1, 8, 9};
        for (int i = 0; i < 4; i++) {
            data[block[i]] = data[block[i]] & ~0xff0f | crops[i] << 8;
            ((int[]) host.field("cellAge2"))[block[i]] = i < 3 ? 5 : 0;
        }
        ((int[]) host.field("cellTile"))[0] = 150;
        endTurn();
        int seeds = ((int[][]) host.field("stockCounts"))[0][19];
        assertTrue(seeds >= 3 && seeds <= 7);
        assertEquals(90, ((int[]) host.field("cellTile"))[0]);
    }

    @Test
    public void trainingSpendsAnEighthOfMaxStaminaEachTime() {
        toField();
        keys(BACK, UP, UP, UP, UP, UP, ENTER);
        assertEquals(137, host.state());
        keys(MENU, ENTER);
        assertEquals(140, host.state());
        assertEquals(0, stamina());
        assertEquals(32, ((int[]) host.field("actionPointsMax"))[0]);
    }

    @Test
    public void anItemCostsItsDiscountedPriceAnd10StaminaAndWorks() {
        toField();
        host.set("levelIndex2", 1);
        keys(BACK, UP, UP, UP, ENTER);
        assertEquals(131, host.state());
        keys(UP, UP, UP, ENTER);
        assertEquals(132, host.state());
        keys(ENTER);
        assertEquals(133, host.state());
        assertEquals(true, ((boolean[][]) host.field("ownedItems"))[0][8]);
        assertEquals(10000000L - 5000000L * 97 / 100, money(0));
        assertEquals(20, stamina());
        // Item 8: land costs 15 stamina instead of 20.
        keys(ENTER, BACK, RIGHT, ENTER, ENTER);
        assertEquals(140, host.state());
        assertEquals(5, stamina());
    }

    @Test
    public void menuShortcutsAndLandInfoShowTheStatusScreens() {
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, BACK, DOWN, ENTER);
        assertEquals(121, host.state());
        keys(BACK, DOWN, ENTER, RIGHT);
        assertEquals(119, host.state());
        assertEquals(1, host.field("cursorIndex3"));
        keys(BACK, DOWN, ENTER);
        assertEquals(14, host.state());
        keys(BACK);
        assertEquals(110, host.state());
        host.set("screenState3", 124);
        keys(KeyEvent.KEYCODE_0);
        assertEquals(120, host.state());
        keys(MENU);
        assertEquals(1, host.field("statusPage1"));
        keys(BACK, KeyEvent.KEYCODE_7);
        assertEquals(144, host.state());
        keys(BACK);
        assertEquals(124, host.state());
        // Shortcut 12 (天災等入切) shows the pests on the lands.
        keys(KeyEvent.KEYCODE_3);
        assertEquals(true, host.field("showPests1"));
        assertEquals(124, host.state());
        // Shortcut 18: the new-species book of the crop on your land (みかん): the species born
        // so far that it helps to make (みかメロン, ベジオレンジ), a page each.
        int[] data = (int[]) host.field("cellData");
        data[0] = data[0] & ~0xff00 | 9 << 8;
        boolean[] born = (boolean[]) host.field("ownedFlags");
        born[18] = born[27] = true;
        host.set("cursorIndex3", 0);
        keys(KeyEvent.KEYCODE_9);
        assertEquals(151, host.state());
        assertEquals(2, host.field("varietyCount"));
        keys(RIGHT);
        assertEquals(27, ((int[]) host.field("varietyIds"))[(int) host.field("subMenuCursor")]);
    }

    @Test
    public void autoModeLevelsUpAndLetsTheMonthsPassOnceEveryRivalIsBankrupt() {
        toField();
        boolean[] dead = (boolean[]) host.field("unitDead");
        dead[1] = dead[2] = dead[3] = true;
        host.set("allCpusBankrupt", true);
        calm();
        ((int[][]) host.field("stockCounts"))[0][2] = 10;
        int[] data = (int[]) host.field("cellData");
        data[0] = data[0] & ~0xff00 | 2 << 8;
        ((int[]) host.field("cellAge2"))[0] = 1;
        keys(BACK, UP, UP, ENTER);
        assertEquals(147, host.state());
        keys(DOWN, ENTER, ENTER);
        assertEquals(true, host.field("autoMode1"));
        assertEquals(124, host.state());
        endTurn();
        keys(ENTER, ENTER);
        // The next month ran by itself: LV up, then its report.
        assertTrue(host.waitState(145, 20000));
        assertEquals(2, host.field("turnCount"));
        assertEquals(2, ((int[]) host.field("cellAge2"))[0]);
    }

    @Test
    public void losingYourLastLandEndsTheGameAfterTheMonth() {
        toField();
        calm();
        // A rival took your only land (23.tryStealLand marks you bankrupt).
        int[] data = (int[]) host.field("cellData");
        data[0] = data[0] & ~0xf | 1;
        ((boolean[]) host.field("unitDead"))[0] = true;
        endTurn();
        keys(ENTER, ENTER);
        assertEquals(153, host.state());
        assertEquals(money(0), host.field("startTime3"));
    }

    @Test
    public void theGameEndsAfter15YearsWithTheRecordOfRankingMode() {
        toField();
        host.set("turnCount", 180);
        calm();
        // The record counts whole 10,000,000 yen; the seeded records are 1000.
        ((long[]) host.field("balance"))[0] = 20000000000L;
        endTurn();
        keys(ENTER, ENTER);
        assertEquals(153, host.state());
        // Total assets: money plus the start land's value (500,000), no seeds.
        assertEquals(money(0) + 500000L, host.field("startTime3"));
        assertEquals(true, host.field("bonusReached"));
        keys(ENTER);
        assertEquals(5, host.state());
    }

    @Test
    public void aRivalTakesYourLastLandAndThePhoneVibrates() throws Exception {
        for (int i = 0; i < 9; i++) host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(110, host.state());
        // Rival 1 owns lands 1 and 8 beside your start land 0, with money and stamina to take it.
        int[] data = (int[]) host.field("cellData");
        data[1] = data[1] & ~0xf | 1;
        data[8] = data[8] & ~0xf | 1;
        ((long[]) host.field("balance"))[1] = 1000000000L;
        ((int[]) host.field("actionPoints"))[1] = 100;
        host.set("vibrationOption", true);
        host.set("fastMode", true);
        assertEquals(true, host.call("tryStealLand", 1, 2, false));
        assertEquals(1, data[0] & 0xf);
        assertEquals(65, ((int[]) host.field("actionPoints"))[1]);
        assertEquals(true, host.field("landStolen"));
        assertEquals(true, ((boolean[]) host.field("unitDead"))[0]);
        Vibrator vibrator = (Vibrator) host.view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(10000L, shadowOf(vibrator).getMilliseconds());
    }

    /** New game in free mode (no time limit) on map 0, into the field (124) of month 1. */
    private void toFreeField() {
        keys(DOWN);
        toField();
        assertEquals(false, host.field("rankingMode"));
    }

    @Test
    public void aFreeGameGoesOnPast15Years() {
        toFreeField();
        host.set("turnCount", 180);
        calm();
        endTurn();
        keys(ENTER, ENTER);
        assertEquals(181, host.field("turnCount"));
        int state = host.state();
        assertTrue(state == 109 || state == 110);
    }

    @Test
    public void aFreeGameWhoseRivalsAreAllBankruptEndsWithTheSpecialEndingAndIsNotContinued() {
        toFreeField();
        host.set("turnCount", 7);
        calm();
        boolean[] dead = (boolean[]) host.field("unitDead");
        dead[1] = dead[2] = dead[3] = true;
        endTurn();
        keys(ENTER, ENTER);
        assertEquals(153, host.state());
        assertTrue(host.field("endingTexts") == host.field("specialEndingTexts"));
        // No record of total assets: the ending shows the months.
        assertEquals(0L, host.field("startTime3"));
        assertEquals(7, host.field("turnCount"));
        host.idle(3500);
        keys(ENTER, BACK, BACK);
        assertEquals(0, host.state());
        // the ended game is saved as none to continue: after a new start the title offers no つづきから, and はじめから asks nothing
        host.close();
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        ((long[]) host.field("timerEnds"))[1] = System.currentTimeMillis() + 3600000L;
        host.set("titleCursor", 5);
        keys(ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        assertEquals(0, host.field("titleCursor"));
        keys(ENTER);
        assertEquals(101, host.state());
    }

    @Test
    public void theSpecialEndingNeedsEveryRivalBankrupt() throws Exception {
        toFreeField();
        boolean[] dead = (boolean[]) host.field("unitDead");
        dead[1] = dead[3] = true;
        host.call("checkGameEnd");
        assertEquals(153, host.state());
        assertTrue(host.field("endingTexts") == host.field("normalEndingTexts"));
        dead[2] = true;
        host.call("checkGameEnd");
        assertTrue(host.field("endingTexts") == host.field("specialEndingTexts"));
    }

    @Test
    public void theWipeToTheEndingLeavesTheSideBackdrops() throws Exception {
        toFreeField();
        int left = pixel(-3, 5), right = pixel(242, 5);
        boolean[] dead = (boolean[]) host.field("unitDead");
        dead[1] = dead[2] = dead[3] = true;
        host.call("checkGameEnd");
        assertEquals(153, host.state());
        assertEquals(left, pixel(-3, 5));
        assertEquals(right, pixel(242, 5));
    }

    @Test
    public void aTapOnADrawnSquareWalksItsStepsAndAnUnreachableOneChangesNothing() {
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        assertEquals(113, host.state());
        // The window's 35-pixel squares from (15, 48): the square two on costs 2 of the 3 steps.
        host.tap(15 + 2 * 35 + 17, 48 + 17);
        assertEquals(2, host.field("viewCol"));
        assertEquals(1, host.field("diceSteps"));
        // Three on from the walker is beyond the step left.
        host.tap(15 + 5 * 35 + 17, 48 + 17);
        assertEquals(2, host.field("viewCol"));
        assertEquals(1, host.field("diceSteps"));
        host.tap(15 + 3 * 35 + 17, 48 + 17);
        keys(ENTER);
        assertEquals(3, ((int[]) host.field("cellTypes"))[0]);
        int state = host.state();
        assertTrue(state == 114 || state == 115 || state == 116);
    }
}
