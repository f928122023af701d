package jp.ralrerel.noen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Mode 0 (Noen) in-game jobs, from the title's entry 0 (mode select 101) on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mode0Test {
    private static final int ENTER = KeyEvent.KEYCODE_DPAD_CENTER, UP = KeyEvent.KEYCODE_DPAD_UP,
            DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, MENU = KeyEvent.KEYCODE_MENU, BACK = KeyEvent.KEYCODE_BACK;
    private Host host;

    @Before
    public void start() {
        host = new Host();
        assertTrue("title screen reached", host.waitState(0, 10000));
        host.idle(200);
        // The fastest farm and CPU farm speeds of the options.
        set("cursorY", 100);
        set("turn", 50);
        // Title entry 0 (はじめから) opens mode select.
        keys(ENTER);
        assertEquals(101, host.state());
    }

    @After
    public void stop() {
        host.close();
    }

    private void set(String name, Object value) {
        try {
            Field f = GameView.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(host.view, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void keys(int... codes) {
        // A short press: a key held past two ticks repeats on some screens (106, 108, ...).
        for (int c : codes) {
            host.view.onKeyDown(c, new KeyEvent(KeyEvent.ACTION_DOWN, c));
            host.idle(10);
            host.view.onKeyUp(c, new KeyEvent(KeyEvent.ACTION_UP, c));
            host.idle(150);
        }
    }

    @Test
    public void newGameGoesFromModeSelectThroughTheIntroToTheBoard() {
        keys(DOWN);
        keys(ENTER);
        assertEquals(102, host.state());
        assertEquals(false, host.field("dirty5"));
        keys(ENTER, ENTER);
        assertEquals(104, host.state());
        keys(ENTER);
        assertTrue(host.waitState(106, 5000));
        assertEquals(10000000L, ((long[]) host.field("accrued"))[0]);
        // Home lands: player 0 on land 0, the rivals on 32, 7 and 39.
        int[] cells = (int[]) host.field("cellFlags");
        assertEquals(0, cells[0] & 0xf);
        assertEquals(3, cells[39] & 0xf);
    }

    @Test
    public void boardTurnSpinsTheSlotAndWalksToTheChosenSquare() {
        keys(ENTER, ENTER, ENTER, ENTER);
        assertTrue(host.waitState(106, 5000));
        ((boolean[]) host.field("unlockedFlags"))[3] = true;
        keys(ENTER);
        assertEquals(107, host.state());
        keys(ENTER, ENTER);
        assertEquals(108, host.state());
        int steps = (Integer) host.field("pathLength2");
        // Along the top row: the square steps to the right of the start is reached in exactly that many.
        for (int i = 0; i < steps; i++) keys(RIGHT);
        keys(ENTER);
        assertEquals(steps, ((int[]) host.field("cityCounts"))[0]);
        // The square's event, if any: a choice (109), its result (110), the player's reaction (111).
        if (host.state() == 109) keys(ENTER);
        if (host.state() == 110) keys(ENTER, ENTER);
        assertTrue(host.waitState(120, 10000));
        // Then the rivals walked from the start square (0, 0); the bankrupt rival 3 did not.
        int[] xs = (int[]) host.field("cityCounts"), ys = (int[]) host.field("buyPrices");
        assertTrue(xs[1] + ys[1] > 0 && xs[2] + ys[2] > 0);
        assertEquals(0, xs[3] + ys[3]);
        keys(ENTER);
        assertTrue(host.waitState(121, 5000));
    }

    /** New game in ranking mode, straight to the farm field 121 of month 1. */
    private void toFarm() {
        toBoard();
        set("screenState3", 120);
        keys(ENTER);
        assertTrue(host.waitState(121, 5000));
        settle();
    }

    /** New game in ranking mode to the board turn 106, which the session start reaches through a fade and a transition. */
    private void toBoard() {
        keys(ENTER, ENTER, ENTER, ENTER);
        assertTrue(host.waitState(106, 5000));
    }

    /** Waits until the game thread is done with the last key: a screen transition keeps it busy a while, and keys pressed meanwhile are dropped. */
    private void settle() {
        long end = System.currentTimeMillis() + 5000;
        while ((Boolean) host.field("keyDispatching") && System.currentTimeMillis() < end) host.idle(10);
    }

    @Test
    public void buyingBareLandCostsItsPriceAndTwentyStamina() {
        toFarm();
        keys(RIGHT, DOWN, ENTER);
        assertEquals(123, host.state());
        keys(ENTER);
        assertEquals(121, host.state());
        // Land 9 is in region 0: 1,000,000.
        assertEquals(0, ((int[]) host.field("cellFlags"))[9] & 0xf);
        assertEquals(9000000L, ((long[]) host.field("accrued"))[0]);
        assertEquals(30, ((int[]) host.field("energy"))[0]);
    }

    @Test
    public void seedsBoughtInTheShopArePlantedOnOwnLand() {
        toFarm();
        keys(BACK);
        assertEquals(141, host.state());
        keys(ENTER);
        assertEquals(126, host.state());
        keys(LEFT, ENTER);
        assertEquals(127, host.state());
        keys(ENTER, RIGHT, DOWN, ENTER);
        assertEquals(132, host.state());
        keys(MENU);
        // ねぎ costs 20,000: the most is 30 seeds. (Fruits and new species cannot be bought yet.)
        assertEquals(30, host.field("buyCount"));
        keys(ENTER, BACK, BACK);
        assertEquals(121, host.state());
        assertEquals(30, ((int[][]) host.field("seedCounts"))[0][1]);
        keys(ENTER, DOWN, ENTER);
        assertEquals(134, host.state());
        keys(ENTER);
        assertEquals(1, (((int[]) host.field("cellFlags"))[0] & 0xff00) >> 8);
        assertEquals(1, ((int[]) host.field("tileCounts"))[0]);
        assertEquals(29, ((int[][]) host.field("seedCounts"))[0][1]);
    }

    @Test
    public void endingTheMonthTrainsWithTheStaminaLeftThenRestoresIt() {
        toFarm();
        // A sprinkler on the home land (a bought land could be taken by a rival at the month's end).
        keys(BACK, DOWN, DOWN, DOWN, ENTER, ENTER);
        assertEquals(43, ((int[]) host.field("energy"))[0]);
        keys(KeyEvent.KEYCODE_SPACE);
        assertTrue(host.waitState(106, 10000));
        assertEquals(2, host.field("cropLevel"));
        // 43 stamina in steps of 50 / 8 = 6: 7 sessions, 5 of them raise the maximum by one.
        assertEquals(51, ((int[]) host.field("cityIncomes"))[0]);
        assertEquals(2, ((int[]) host.field("trainingProgress"))[0]);
        assertEquals(51, ((int[]) host.field("energy"))[0]);
    }

    @Test
    public void tycoonModeGivesGodsSeeds() {
        keys(MENU);
        assertEquals(true, host.field("richMode"));
        int gift = ((int[]) host.field("giftSeeds"))[(Integer) host.field("giftIndex") - 1];
        keys(ENTER);
        assertEquals(10, ((int[][]) host.field("seedCounts"))[0][gift]);
    }

    @Test
    public void aGameNotEndedProperlyIsPunishedOnTheResetScreen() {
        keys(ENTER, ENTER, ENTER);
        assertTrue(host.waitState(104, 5000));
        int[] cells = (int[]) host.field("cellFlags");
        // Player 0 holds land 0, worth 1,000,000: a tenth of the farm value is taken.
        cells[0] &= ~0xf;
        set("locked", true);
        keys(ENTER);
        assertEquals(105, host.state());
        assertEquals(9900000L, ((long[]) host.field("accrued"))[0]);
        keys(ENTER);
        assertTrue(host.waitState(106, 5000));
    }

    @Test
    public void landInfoShowsTheRegionOwnerAndPrice() {
        toFarm();
        keys(MENU);
        assertEquals(138, host.state());
        keys(BACK);
        assertEquals(121, host.state());
    }

    @Test
    public void aRivalsLandIsSeizedForItsValueAndTwentyEightStamina() {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        cells[1] = cells[1] & ~0xf | 2;
        keys(RIGHT, ENTER);
        assertEquals(124, host.state());
        keys(ENTER);
        assertEquals(0, cells[1] & 0xf);
        // Value 1,000,000 held 0 months: 1,000,000 * 2 paid, a quarter to the owner.
        assertEquals(8000000L, ((long[]) host.field("accrued"))[0]);
        assertEquals(10250000L, ((long[]) host.field("accrued"))[2]);
        assertEquals(22, ((int[]) host.field("energy"))[0]);
    }

    @Test
    public void aPlantedLandLevelsUpForSeedsMoneyAndStamina() {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        cells[0] = cells[0] & ~0xf & ~0xff00;
        ((int[]) host.field("tileCounts"))[0] = 1;
        ((int[][]) host.field("seedCounts"))[0][0] = 5;
        keys(ENTER);
        assertEquals(129, host.state());
        // Level 1 to 2: ten tomato seeds' price twice, and 4 seeds.
        assertEquals(200000L, host.field("levelUpCost"));
        keys(ENTER);
        assertEquals(2, ((int[]) host.field("tileCounts"))[0]);
        assertEquals(1, ((int[][]) host.field("seedCounts"))[0][0]);
        assertEquals(9800000L, ((long[]) host.field("accrued"))[0]);
    }

    @Test
    public void aSprinklerIsInstalledFromTheActionMenu() {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        cells[0] &= ~0xf;
        keys(BACK, DOWN, DOWN, DOWN, ENTER);
        assertEquals(130, host.state());
        keys(ENTER);
        assertEquals(0x400000, cells[0] & 0x400000);
        // (1,000,000 + 5,000,000) / 2 and 7 stamina.
        assertEquals(7000000L, ((long[]) host.field("accrued"))[0]);
        assertEquals(43, ((int[]) host.field("energy"))[0]);
    }

    @Test
    public void endOfTurnHarvestsFruitIntoMoneyAndSeedsOnTheMonthReport() {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        // Land 0: player 0's tomato (seed price 10,000), fruit grade 2, level 0.
        cells[0] = cells[0] & ~0xf & ~0xff00;
        ((int[]) host.field("fruitGrades"))[0] = 2;
        keys(KeyEvent.KEYCODE_SPACE);
        assertTrue(host.waitState(139, 10000));
        // Region 0 soil pays 100 percent of 10,000 * 20 * 2 * 1 * 90 / 100.
        assertEquals(360000L, ((long[]) host.field("harvestIncome"))[0]);
        assertEquals(1, ((int[][]) host.field("seedCounts"))[0][0]);
        keys(ENTER);
        assertEquals(140, host.state());
        assertEquals(10360000L, ((long[]) host.field("accrued"))[0]);
        keys(ENTER);
        assertEquals(106, host.state());
    }

    @Test
    public void aRankingGameEndsAfterFifteenYearsWithItsRecord() {
        toFarm();
        set("cropLevel", 180);
        keys(KeyEvent.KEYCODE_SPACE);
        assertTrue(host.waitState(145, 10000));
        // initGame sets 145 first, then the record.
        host.idle(500);
        // Total assets: the money and the home land's value (1,000,000).
        assertEquals(11000000L, host.field("elapsedMs"));
        keys(ENTER);
        assertEquals(5, host.state());
    }

    @Test
    public void theTitleAfterTheEndShowsItsSideAreasAndStripsAsAtTheStartAndNoGameToContinue() {
        keys(BACK);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        int[] fresh = outsideTheField();
        keys(ENTER);
        toFarm();
        set("cropLevel", 180);
        keys(KeyEvent.KEYCODE_SPACE);
        assertTrue(host.waitState(145, 10000));
        host.idle(500);
        keys(ENTER);
        assertTrue(host.waitState(5, 5000));
        keys(ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        // Nothing of the session's fade, the farm's header or the end's [決定]で次へ is left there.
        assertArrayEquals(fresh, outsideTheField());
        // つづきから (entry 1) has no game to go on with
        keys(UP, ENTER);
        host.idle(500);
        assertEquals(0, host.state());
    }

    /** The screen's pixels with the 240 by 240 field blanked: the side areas and the strips above and below it. */
    private int[] outsideTheField() {
        float s = (Float) host.field("drawScale");
        int ox = (Integer) host.field("andOrigX"), oy = (Integer) host.field("andOrigY");
        int sx = (Integer) host.field("andScreenX"), sy = (Integer) host.field("andScreenY");
        Bitmap screen = host.screen();
        int w = screen.getWidth(), h = screen.getHeight();
        int[] pixels = new int[w * h];
        screen.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = (int) (oy + sy * s); y < Math.ceil(oy + (sy + 240) * s); y++) {
            for (int x = (int) (ox + sx * s); x < Math.ceil(ox + (sx + 240) * s); x++) pixels[y * w + x] = 0;
        }
        return pixels;
    }

    @Test
    public void theBoardMenuOpensTheStatusSeedMapAndDisasterScreens() {
        toBoard();
        keys(BACK);
        assertEquals(113, host.state());
        int[] screens = {114, 117, 116, 115, 118};
        for (int i = 0; i < screens.length; i++) {
            keys(ENTER);
            assertEquals(screens[i], host.state());
            keys(BACK, DOWN);
        }
        assertEquals(113, host.state());
        keys(ENTER);
        assertEquals(14, host.state());
        // The field's shortcuts open the same screens and come back to it.
        set("screenState3", 121);
        keys(KeyEvent.KEYCODE_0, BACK, KeyEvent.KEYCODE_1);
        assertEquals(117, host.state());
        keys(BACK);
        assertEquals(121, host.state());
    }

    @Test
    public void theSeedListSwitchesPlayerAndPage() {
        toBoard();
        keys(BACK, DOWN, DOWN, ENTER);
        assertEquals(116, host.state());
        keys(MENU, RIGHT);
        assertEquals(1, host.field("answerIndex"));
        assertEquals(1, host.field("counterA"));
    }

    @Test
    public void godsSquareOffersThreeChoicesAndStaminaRaisesTheMaximumOnce() {
        toBoard();
        // Landing on God's square (kind 5) opens its choices.
        set("eventIndex", 5);
        set("screenState3", 109);
        keys(DOWN, DOWN);
        keys(ENTER);
        assertEquals(110, host.state());
        assertEquals(8, host.field("messageIndex"));
        int max = ((int[]) host.field("cityIncomes"))[0];
        assertTrue(max == 51 || max == 52);
        // Any key leaves the reward for the reaction (111) without paying it again.
        keys(DOWN);
        assertEquals(111, host.state());
        assertEquals(max, ((int[]) host.field("cityIncomes"))[0]);
        keys(ENTER);
        assertTrue(host.waitState(120, 10000));
    }

    @Test
    public void anActionWithoutEnoughMoneyShowsTheShortage() {
        toFarm();
        ((long[]) host.field("accrued"))[0] = 0L;
        keys(RIGHT, ENTER, ENTER);
        assertEquals(143, host.state());
        assertEquals(true, host.field("lackMoney"));
        assertEquals(false, host.field("lackStamina"));
        keys(ENTER);
        assertEquals(121, host.state());
        assertEquals(5, ((int[]) host.field("cellFlags"))[1] & 0xf);
    }

    @Test
    public void aNewGameOverASaveAsksFirstAndBothAnswersLeadToModeSelect() {
        keys(BACK);
        assertEquals(0, host.state());
        set("locked", true);
        keys(ENTER);
        assertEquals(14, host.state());
        assertEquals(3, host.field("subState"));
        keys(ENTER);
        assertEquals(101, host.state());
        keys(BACK, ENTER, LEFT, ENTER);
        assertEquals(101, host.state());
        settle();
        keys(ENTER);
        assertEquals(102, host.state());
    }

    @Test
    public void rivalsSowRaiseAndFitTheirLandOnTheirTurn() {
        toFarm();
        ((int[][]) host.field("seedCounts"))[1][3] = 5;
        ((long[]) host.field("accrued"))[1] = 30000000L;
        keys(KeyEvent.KEYCODE_SPACE);
        assertTrue(host.waitState(106, 10000));
        // Rival 1's home land 32 now grows 白菜 (crop 3), raised to level 2 with the other 4 seeds.
        int cell = ((int[]) host.field("cellFlags"))[32];
        assertEquals(3, (cell & 0xff00) >> 8);
        assertEquals(2, ((int[]) host.field("tileCounts"))[32]);
        assertEquals(0, ((int[][]) host.field("seedCounts"))[1][3]);
        // A rich rival fits a sprinkler, then a pest-removal robot: (3,000,000 + 10,000,000) / 2.
        assertEquals(0xc00000, cell & 0xc00000);
        assertEquals(32, ((int[]) host.field("robotCell"))[1]);
    }

    @Test
    public void takingARivalsLastLandBankruptsIt() {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        // Rival 3 keeps only land 38 once its home, 39, is player 0's.
        cells[39] &= ~0xf;
        cells[38] = cells[38] & ~0xf | 3;
        for (int i = 0; i < 6; i++) keys(RIGHT);
        keys(DOWN, DOWN, DOWN, DOWN, ENTER, ENTER);
        assertTrue(host.waitState(137, 5000));
        assertEquals(true, ((boolean[]) host.field("unlockedFlags"))[3]);
        keys(ENTER);
        assertEquals(121, host.state());
    }

    @Test
    public void theSaveListOffersAutoModeOnceEveryRivalIsBankruptAndEndsAFinishedGame() {
        toFarm();
        keys(BACK, UP, ENTER);
        assertEquals(142, host.state());
        settle();
        assertEquals(1, ((String[]) host.field("currentLabels")).length);
        keys(BACK);
        boolean[] out = (boolean[]) host.field("unlockedFlags");
        out[1] = out[2] = out[3] = true;
        keys(ENTER);
        assertEquals(142, host.state());
        settle();
        assertEquals(2, ((String[]) host.field("currentLabels")).length);
        // In month 180 of a ranking game the list ends the game instead.
        set("cropLevel", 180);
        keys(BACK, ENTER);
        assertEquals(145, host.state());
    }

    @Test
    public void autoModeRunsTheMonthsAndRaisesLevelsUntilTheSoftKeyStopsIt() {
        toFarm();
        set("dirty5", false);
        boolean[] out = (boolean[]) host.field("unlockedFlags");
        out[1] = out[2] = out[3] = true;
        int[] cells = (int[]) host.field("cellFlags");
        cells[0] &= ~0xff00;
        ((int[]) host.field("tileCounts"))[0] = 1;
        ((int[][]) host.field("seedCounts"))[0][0] = 20;
        keys(BACK, UP, ENTER);
        assertTrue(host.waitState(142, 5000));
        settle();
        keys(DOWN, ENTER);
        for (int i = 0; i < 100 && (Integer) host.field("cropLevel") <= 2; i++) host.idle(200);
        assertTrue((Integer) host.field("cropLevel") > 2);
        assertTrue(((int[]) host.field("tileCounts"))[0] > 1);
        host.view.onKeyDown(MENU, new KeyEvent(KeyEvent.ACTION_DOWN, MENU));
        host.idle(2000);
        host.view.onKeyUp(MENU, new KeyEvent(KeyEvent.ACTION_UP, MENU));
        assertEquals(false, host.field("skipAnimation"));
        host.idle(5000);
        assertEquals(121, host.state());
    }

    @Test
    public void theSaveKeepsEachLandsCrossAndMutationProgress() throws ReflectiveOperationException {
        toFarm();
        int[] h = (int[]) host.field("crossProgressH"), v = (int[]) host.field("crossProgressV"), m = (int[]) host.field("mutationProgress");
        h[5] = 77;
        v[6] = 88;
        m[7] = 99;
        java.lang.reflect.Method save = GameView.class.getDeclaredMethod("saveGame2"), load = GameView.class.getDeclaredMethod("loadState");
        save.setAccessible(true);
        load.setAccessible(true);
        save.invoke(host.view);
        h[5] = v[6] = m[7] = 0;
        load.invoke(host.view);
        assertEquals(77, h[5]);
        assertEquals(88, v[6]);
        assertEquals(99, m[7]);
    }

    @Test
    public void aTouchOnALandSelectsItAndASecondTouchRunsItsAction() {
        toFarm();
        // Land 10 (column 2, row 1) lies at (85-120, 77-112).
        tapField(102, 94);
        assertEquals(10, host.field("selectedLand"));
        tapField(102, 94);
        assertEquals(123, host.state());
    }

    /** Taps the field's logical point (x, y), placed on the screen as the game's layout places it (HubTest). */
    private void tapField(int x, int y) {
        float scale = (Float) host.field("drawScale");
        host.touch((x + 0.5f) * scale + (Integer) host.field("andOrigX") + (Integer) host.field("andScreenX") * scale,
                (y + 2.5f) * scale + (Integer) host.field("andOrigY") + (Integer) host.field("andScreenY") * scale);
    }

    @Test
    public void buyingTheLastLandOfARegionIsAMonopoly() {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        // Region 0 is lands 0, 1, 8, 9, 16 and 17; all but 17 are player 0's.
        for (int land : new int[]{1, 8, 9, 16}) cells[land] &= ~0xf;
        keys(RIGHT, DOWN, DOWN, ENTER, ENTER);
        assertEquals(136, host.state());
        keys(ENTER);
        assertEquals(121, host.state());
    }

    @Test
    public void revertingALandClearsItsCropForFifteenStamina() {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        cells[0] &= ~0xff00;
        ((int[]) host.field("tileCounts"))[0] = 3;
        keys(BACK, UP, UP, UP, UP, ENTER);
        assertEquals(125, host.state());
        keys(ENTER);
        assertEquals(32, (cells[0] & 0xff00) >> 8);
        assertEquals(0, ((int[]) host.field("tileCounts"))[0]);
        assertEquals(35, ((int[]) host.field("energy"))[0]);
    }

    @Test
    public void theFieldsDisplayButtonsSwitchTheirDisplaysOnAndOff() throws Exception {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        // Land 0 holds a plant at level 1; land 8 (same region) a sprinkler; region 0 a typhoon.
        cells[0] &= ~0xff00;
        ((int[]) host.field("tileCounts"))[0] = 1;
        ((int[]) host.field("cellAge"))[0] = 1;
        cells[8] = cells[8] & ~0xf | 0x400000;
        ((int[]) host.field("bannerWidths"))[(cells[8] & 0xf0) >> 4] = 1;
        keys(RIGHT, LEFT);
        host.idle(300);
        int[] plain = screen();
        String[] shown = {"showLevels", "hidePlants", "canDraw", "boardReady"};
        for (int k = 0; k < 4; k++) {
            keys(KeyEvent.KEYCODE_2 + k);
            host.idle(300);
            assertEquals(true, host.field(shown[k]));
            assertTrue(shown[k] + " changes the field", !java.util.Arrays.equals(plain, screen()));
            keys(KeyEvent.KEYCODE_2 + k);
            host.idle(300);
            assertEquals(false, host.field(shown[k]));
            assertTrue(shown[k] + " off restores the field", java.util.Arrays.equals(plain, screen()));
        }
    }

    @Test
    public void noOnTheFarmsSaveToTitleReturnsToTheFarmAndOnTheBoardMenusToTheBoard() {
        toFarm();
        // 保存関係等 opens the list 142 through a transition.
        keys(BACK, UP, ENTER);
        settle();
        keys(ENTER);
        assertEquals(14, host.state());
        keys(ENTER);
        assertEquals(121, host.state());
        keys(BACK, UP, ENTER);
        settle();
        keys(ENTER, BACK);
        assertEquals(121, host.state());
        set("screenState3", 106);
        keys(BACK, UP, ENTER);
        assertEquals(14, host.state());
        keys(ENTER);
        assertEquals(106, host.state());
    }

    @Test
    public void theSlotShowsNoNumberPad() {
        toBoard();
        settle();
        keys(ENTER);
        assertEquals(107, host.state());
        host.idle(300);
        assertEquals(false, host.field("digitsShown"));
    }

    /** The screen as drawn. */
    private int[] screen() {
        android.graphics.Bitmap b = host.screen();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }
}
