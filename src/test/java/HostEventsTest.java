/*
 * Starts at the main menu and drives the host's visibility calls on the canvas and the MIDlet,
 * checking that play comes back in the pause menu. It then round-trips slot 0's record through
 * saveState, resetState and loadState, and finally feeds loadState a record it cannot read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The host hiding and showing the game, and the progress record of slot 0. */
public class HostEventsTest {
    @Before
    public void atTheMainMenu() {
        Host.waitForMainMenu();
    }

    /**
     * Runs a no-argument method on the event thread, then lets three ticks pass so the game reacts
     * before the test reads its state.
     */
    static void onHostCall(final Object target, final String method) {
        Host.onHost(new Runnable() {
            public void run() {
                Host.invokeOn(target, method);
            }
        });
        Host.ticks(3);
    }

    @Test
    public void comingBackInPlayOpensThePauseMenu() {
        PlayTest.toBoard();
        Object canvas = Host.get("gameCanvas");
        // Hiding and then showing the canvas during play leaves gameScreen 3 with the board's
        // phase at 3, the pause menu.
        onHostCall(canvas, "hideNotify");
        onHostCall(canvas, "showNotify");
        assertEquals(3, Host.state("gameScreen"));
        assertEquals(3, ((Integer) PlayTest.board("phase")).intValue());
        PlayTest.choosePauseEntry("resumeItem");
        PlayTest.waitForState(5);
        // After resuming, the MIDlet's own pauseApp and startApp lead back to the same menu.
        onHostCall(Host.midlet, "pauseApp");
        onHostCall(Host.midlet, "startApp");
        assertEquals(3, Host.state("gameScreen"));
        PlayTest.quitToMainMenu();
    }

    @Test
    public void theRecordWrittenAndReadBackGivesTheSameState() {
        // Everything runs in one task on the event thread, so no game tick can touch the statics
        // between saving, resetting and loading.
        Host.onHost(new Runnable() {
            public void run() {
                int[] stats = {-1, 300, 9, 1, 0, 2, 0, 0, 4};
                System.arraycopy(stats, 0, (int[]) Host.get("statValues"), 0, 9);
                System.arraycopy(new int[] {900, 800, 0, 0, 0}, 0, (int[]) Host.get("highScores"), 0, 5);
                ((boolean[][]) Host.get("unlockedGrid"))[1][2] = true;
                ((boolean[]) Host.get("achievements"))[18] = true;
                ((boolean[]) Host.get("achievedLevels"))[10] = true;
                // secondToggle is saved as false and set true after the reset, so only loadState
                // can bring false back.
                Host.set(Host.engine, "secondToggle", Boolean.FALSE);
                Host.invoke("saveState");
                Host.invoke("resetState");
                Host.set(Host.engine, "secondToggle", Boolean.TRUE);
                Host.invoke("loadState");
                assertArrayEquals(stats, (int[]) Host.get("statValues"));
                assertArrayEquals(new int[] {900, 800, 0, 0, 0}, (int[]) Host.get("highScores"));
                assertTrue(((boolean[][]) Host.get("unlockedGrid"))[1][2]);
                assertTrue(((boolean[]) Host.get("achievements"))[18]);
                assertTrue(((boolean[]) Host.get("achievedLevels"))[10]);
                assertFalse((Boolean) Host.get("secondToggle"));
                assertEquals(512, ((byte[]) Host.invoke("readStoreRecord", 0, 1)).length);
            }
        });
    }

    @Test
    public void aRecordThatCannotBeReadIsReset() {
        Host.onHost(new Runnable() {
            public void run() {
                ((int[]) Host.get("statValues"))[0] = 5;
                // Three bytes replace slot 0's record, too short to load, so loadState falls back
                // to reset values and an empty store.
                Host.invoke("writeStoreRecord", 0, 1, new byte[] {0, 0, 0});
                Host.invoke("loadState");
                assertEquals(0, ((int[]) Host.get("statValues"))[0]);
                assertTrue((Boolean) Host.get("secondToggle"));
                assertFalse("the store is made anew, empty", (Boolean) Host.invoke("hasStoreRecords", 0));
            }
        });
    }
}
