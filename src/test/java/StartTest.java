/*
 * Tests the MIDlet as the host starts it: the main menu draws all its items and the left soft-key
 * label, and UP and DOWN move and wrap the highlight. A second test stores nested id lists in the
 * object cache and checks that reading one back flattens them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The MIDlet started as the host starts it: splash, loader, then the main menu and its keys. */
public class StartTest {
    @Test
    public void reachesTheMainMenuAndTheDownKeyMovesTheHighlight() {
        Host.waitForMainMenu();
        String[] items = (String[]) Host.get("mainMenuItems");
        List<String> drawn = Host.drawnText();
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(items)));
        assertTrue("the left soft key's label", drawn.contains(Host.get("okLabel")));
        Object list = Host.get("mainWindow");
        assertEquals(0, Host.call("getSelectedIndex", list));
        Host.press(Canvas.DOWN);
        // A single DOWN from index 0 moves the highlight to 1.
        assertEquals(1, Host.call("getSelectedIndex", list));
        Host.press(Canvas.UP);
        // The first UP returns to 0 and the second wraps past the top.
        Host.press(Canvas.UP);
        assertEquals("the highlight wraps to the last item", items.length - 1, Host.call("getSelectedIndex", list));
    }

    @Test
    public void anIdListReadAgainFromTheCacheIsFlattenedToo() {
        // A fresh start gives this test a cache that no other test has touched.
        Host.start();
        final int list = 0x05000000, raw = 0x03000000;
        Host.onHost(new Runnable() {
            public void run() {
                Host.invoke("cacheObject", list | 0x7F00, new int[] {raw | 0x7F01});
                // This list holds the list stored just above and one raw id.
                Host.invoke("cacheObject", list | 0x7F02, new int[] {list | 0x7F00, raw | 0x7F03});
                // Reading the outer list replaces the inner list's id with the raw id it holds, in
                // order.
                assertArrayEquals(new int[] {raw | 0x7F01, raw | 0x7F03}, (int[]) Host.invoke("readIntArray", list | 0x7F02));
                Host.invoke("releaseObject", list | 0x7F02);
            }
        });
    }
}
