package jp.ralrerel.noen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Mode 0 (Noen) in-game jobs, from mode select 101 on. */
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
        // The title's entry 0 is not joined in this build: mode select 101 is set from here.
        set("screenState3", 101);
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

    private void shot(String name) throws Exception {
        host.save(new File("target/mode0/" + name + ".png"));
    }

    @Test
    public void newGameGoesFromModeSelectThroughTheIntroToTheBoard() throws Exception {
        keys(DOWN);
        shot("101");
        keys(ENTER);
        assertEquals(102, host.state());
        assertEquals(false, host.field("rankingMode"));
        shot("102");
        keys(ENTER, ENTER);
        assertEquals(104, host.state());
        shot("104");
        keys(ENTER);
        assertEquals(106, host.state());
        assertEquals(10000000L, ((long[]) host.field("accrued"))[0]);
        // Home lands: player 0 on land 0, the rivals on 32, 7 and 39.
        int[] cells = (int[]) host.field("cellFlags");
        assertEquals(0, cells[0] & 0xf);
        assertEquals(3, cells[39] & 0xf);
        shot("106");
    }

    @Test
    public void boardTurnSpinsTheSlotAndWalksToTheChosenSquare() throws Exception {
        keys(ENTER, ENTER, ENTER, ENTER);
        assertEquals(106, host.state());
        keys(ENTER);
        assertEquals(107, host.state());
        shot("107");
        keys(ENTER, ENTER);
        assertEquals(108, host.state());
        int steps = (Integer) host.field("pathLength2");
        // Along the top row: the square steps to the right of the start is reached in exactly that many.
        for (int i = 0; i < steps; i++) keys(RIGHT);
        shot("108");
        keys(ENTER);
        assertEquals(steps, ((int[]) host.field("boardX"))[0]);
        shot("after-move");
        // The square's event, if any: a choice (109), then its result (110).
        if (host.state() == 109) keys(ENTER);
        if (host.state() == 110) keys(ENTER);
        assertEquals(120, host.state());
        shot("120");
        keys(ENTER);
        assertEquals(121, host.state());
        shot("121");
    }

    /** New game in ranking mode, straight to the farm field 121 of month 1. */
    private void toFarm() {
        keys(ENTER, ENTER, ENTER, ENTER);
        set("screenState3", 120);
        keys(ENTER);
        assertEquals(121, host.state());
    }

    @Test
    public void buyingBareLandCostsItsPriceAndTwentyStamina() throws Exception {
        toFarm();
        keys(RIGHT, DOWN, ENTER);
        assertEquals(123, host.state());
        shot("123");
        keys(ENTER);
        assertEquals(121, host.state());
        // Land 9 is in region 0: 1,000,000.
        assertEquals(0, ((int[]) host.field("cellFlags"))[9] & 0xf);
        assertEquals(9000000L, ((long[]) host.field("accrued"))[0]);
        assertEquals(30, ((int[]) host.field("energy"))[0]);
        shot("121-bought");
    }

    @Test
    public void seedsBoughtInTheShopArePlantedOnOwnLand() throws Exception {
        toFarm();
        keys(BACK);
        assertEquals(141, host.state());
        keys(ENTER);
        assertEquals(126, host.state());
        keys(DOWN, ENTER);
        assertEquals(132, host.state());
        keys(MENU);
        // ねぎ costs 20,000: the most is 30 seeds.
        assertEquals(30, host.field("buyCount"));
        shot("132");
        keys(ENTER, BACK, BACK);
        assertEquals(121, host.state());
        assertEquals(30, ((int[][]) host.field("seedCounts"))[0][1]);
        keys(ENTER, DOWN, ENTER);
        assertEquals(134, host.state());
        shot("134");
        keys(ENTER);
        assertEquals(1, (((int[]) host.field("cellFlags"))[0] & 0xff00) >> 8);
        assertEquals(1, ((int[]) host.field("tileCounts"))[0]);
        assertEquals(29, ((int[][]) host.field("seedCounts"))[0][1]);
    }

    @Test
    public void endingTheMonthRestoresStaminaAndReturnsToTheBoard() {
        toFarm();
        keys(RIGHT, ENTER, ENTER);
        assertEquals(30, ((int[]) host.field("energy"))[0]);
        keys(KeyEvent.KEYCODE_SPACE);
        assertEquals(106, host.state());
        assertEquals(2, host.field("dayCount"));
        assertEquals(50, ((int[]) host.field("energy"))[0]);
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
    public void aGameNotEndedProperlyIsPunishedOnTheResetScreen() throws Exception {
        keys(ENTER, ENTER, ENTER);
        int[] cells = (int[]) host.field("cellFlags");
        // Player 0 holds land 0, worth 1,000,000: a tenth of the farm value is taken.
        cells[0] &= ~0xf;
        set("ghostMode", true);
        keys(ENTER);
        assertEquals(105, host.state());
        assertEquals(9900000L, ((long[]) host.field("accrued"))[0]);
        shot("105");
        keys(ENTER);
        assertEquals(106, host.state());
    }

    @Test
    public void landInfoShowsTheRegionOwnerAndPrice() throws Exception {
        toFarm();
        keys(MENU);
        assertEquals(138, host.state());
        shot("138");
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
    public void aPlantedLandLevelsUpForSeedsMoneyAndStamina() throws Exception {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        cells[0] = cells[0] & ~0xf & ~0xff00;
        ((int[]) host.field("tileCounts"))[0] = 1;
        ((int[][]) host.field("seedCounts"))[0][0] = 5;
        keys(ENTER);
        assertEquals(129, host.state());
        // Level 1 to 2: ten tomato seeds' price twice, and 4 seeds.
        assertEquals(200000L, host.field("levelUpCost"));
        shot("129");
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
    public void endOfTurnHarvestsFruitIntoMoneyAndSeedsOnTheMonthReport() throws Exception {
        toFarm();
        int[] cells = (int[]) host.field("cellFlags");
        // Land 0: player 0's tomato (seed price 10,000), fruit grade 2, level 0.
        cells[0] = cells[0] & ~0xf & ~0xff00;
        ((int[]) host.field("fruitGrades"))[0] = 2;
        keys(KeyEvent.KEYCODE_SPACE);
        assertEquals(139, host.state());
        // Region 0 soil pays 100 percent of 10,000 * 20 * 2 * 1 * 90 / 100.
        assertEquals(360000L, ((long[]) host.field("harvestIncome"))[0]);
        assertEquals(1, ((int[][]) host.field("seedCounts"))[0][0]);
        shot("139");
        keys(ENTER);
        assertEquals(106, host.state());
        assertEquals(10360000L, ((long[]) host.field("accrued"))[0]);
    }

    @Test
    public void aRankingGameEndsAfterFifteenYearsWithItsRecord() throws Exception {
        toFarm();
        set("dayCount", 180);
        // The records table is loaded by the records part, not joined in this build.
        set("cropStock", new int[1][1]);
        keys(KeyEvent.KEYCODE_SPACE);
        assertEquals(145, host.state());
        assertEquals(10000000L, host.field("elapsedMs"));
        shot("145");
        keys(ENTER);
        assertEquals(5, host.state());
    }

    @Test
    public void theBoardMenuOpensTheStatusSeedMapAndDisasterScreens() throws Exception {
        keys(ENTER, ENTER, ENTER, ENTER, BACK);
        assertEquals(113, host.state());
        shot("113");
        int[] screens = {114, 117, 116, 115, 118};
        for (int i = 0; i < screens.length; i++) {
            keys(ENTER);
            assertEquals(screens[i], host.state());
            shot(String.valueOf(screens[i]));
            keys(BACK, DOWN);
        }
        assertEquals(113, host.state());
        keys(ENTER);
        assertEquals(14, host.state());
    }

    @Test
    public void theSeedListSwitchesPlayerAndPage() {
        keys(ENTER, ENTER, ENTER, ENTER, BACK, DOWN, DOWN, ENTER);
        assertEquals(116, host.state());
        keys(MENU, RIGHT);
        assertEquals(1, host.field("answerIndex"));
        assertEquals(1, host.field("counterA"));
    }

    @Test
    public void godsSquareOffersThreeChoicesAndStaminaRaisesTheMaximum() throws Exception {
        keys(ENTER, ENTER, ENTER, ENTER);
        // Landing on God's square (kind 5) opens its choices.
        set("eventIndex", 5);
        set("screenState3", 109);
        keys(DOWN, DOWN);
        shot("109");
        keys(ENTER);
        assertEquals(110, host.state());
        assertEquals(8, host.field("messageIndex"));
        int max = ((int[]) host.field("cityIncomes"))[0];
        assertTrue(max == 51 || max == 52);
        shot("110");
        keys(ENTER);
        assertEquals(120, host.state());
    }

    @Test
    public void anActionWithoutEnoughMoneyShowsTheShortage() throws Exception {
        toFarm();
        ((long[]) host.field("accrued"))[0] = 0L;
        keys(RIGHT, ENTER, ENTER);
        assertEquals(143, host.state());
        assertEquals(true, host.field("lackMoney"));
        assertEquals(false, host.field("lackStamina"));
        shot("143");
        keys(ENTER);
        assertEquals(121, host.state());
        assertEquals(5, ((int[]) host.field("cellFlags"))[1] & 0xf);
    }

    @Test
    public void aNewGameOverASaveAsksFirst() {
        set("saveExists", true);
        keys(ENTER);
        assertEquals(14, host.state());
        assertEquals(3, host.field("subState"));
        keys(ENTER);
        assertEquals(101, host.state());
        keys(ENTER, LEFT, ENTER);
        assertEquals(102, host.state());
    }

    @Test
    public void rivalsSowAndRaiseTheirLandOnTheirTurn() {
        toFarm();
        ((int[][]) host.field("seedCounts"))[1][3] = 5;
        keys(KeyEvent.KEYCODE_SPACE);
        // Rival 1's home land 32 now grows 白菜 (crop 3), raised to level 2 with the other 4 seeds.
        assertEquals(3, (((int[]) host.field("cellFlags"))[32] & 0xff00) >> 8);
        assertEquals(2, ((int[]) host.field("tileCounts"))[32]);
        assertEquals(0, ((int[][]) host.field("seedCounts"))[1][3]);
    }
}
