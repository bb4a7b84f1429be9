/*
 * Starts the host with the demo .jad and walks its menu into play. It then sets the hold time to
 * one millisecond short of the limit, so the demo alert comes up without waiting out the full
 * minute.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The demo .jad: its menu and texts, and play ended at the time limit with the demo alert. */
public class DemoTest {
    @BeforeClass
    public static void startTheDemo() {
        // Host.start does nothing once a MIDlet runs, so the demo settings hold only if this class
        // is the first to start the host in its JVM.
        Host.start("Game_PPOP_1P-demo.jad");
    }

    static String string(int id) {
        return (String) Host.call("getString", id);
    }

    @Test
    public void playEndsAtTheLimitWithTheDemoAlert() {
        Host.waitForMainMenu();
        assertTrue((Boolean) Host.get("debugMode"));
        List<String> items = Arrays.asList((String[]) Host.get("mainMenuItems"));
        assertFalse("no second mode in the demo", items.contains(Host.get("highScoreAction")));
        assertTrue(Host.drawnText().contains(string(555679831)));
        MenuScreensTest.choose(MenuScreensTest.text("backLabel"));
        // Back from the first demo screen lands on main-menu state 14, whose frame is expected to
        // draw scoreText.
        assertEquals(14, Host.state("mainMenu"));
        assertTrue(Host.drawnText().toString().contains((String) Host.get("scoreText")));
        Host.press(Canvas.FIRE);
        PlayTest.waitForState(1);
        Host.set(Host.engine, "holdTime", (long) Host.getInt("limit") - 1);
        Host.waitFor("the demo alert", new Host.Condition() {
            public boolean holds() {
                return Host.getInt("screenIndex") == 3 && Host.state("messageScreen") == 3;
            }
        });
        assertEquals(60000, Host.getInt("limit"));
        assertTrue(Host.drawnText().contains(Host.get("statsText")));
        Host.press(Host.RIGHT_SOFT);
        Host.waitForMainMenu();
    }
}
