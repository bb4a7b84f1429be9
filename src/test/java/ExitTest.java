import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The exit question, from the menu's last item or the back key (Glu-Back-Key-Code) on the top
 * menu, whose right soft key has no label: back returns to the menu, yes ends the MIDlet.
 */
public class ExitTest {
    static void waitForExitQuestion() {
        Host.waitFor("the exit question", new Host.Condition() {
            public boolean holds() {
                // The exit question is screen 3 with menuPage in state 2 and shown.
                return Host.getInt("screenIndex") == 3 && Host.state("menuPage") == 2 && Host.visible("menuPage");
            }
        });
    }

    @Test
    public void backReturnsToTheMenuAndYesEndsTheMidlet() throws InterruptedException {
        Host.waitForMainMenu();
        // The engine's back key code is outside 0 to 20, so Host.key sends it unchanged.
        Host.press(Host.getInt("backKeyCode"));
        waitForExitQuestion();
        List<String> drawn = Host.drawnText();
        assertTrue(drawn.toString(), drawn.contains(Host.get("backCommandLabel")) && drawn.contains(Host.get("cancelText")));
        Host.press(Host.RIGHT_SOFT);
        Host.waitForMainMenu();
        MenuScreensTest.choose((String) Host.get("backAction"));
        waitForExitQuestion();
        // DOWN moves to yes. Only the key is sent, without press's ticks, since the MIDlet may be
        // gone before they run.
        Host.press(Canvas.DOWN);
        Host.key(Canvas.FIRE);
        // Waits up to 100 × 50 ms, 5 s, for the host to replace the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Host.midlet; i++) {
            Thread.sleep(50);
        }
        assertTrue("the MIDlet was destroyed", MIDletBridge.getCurrentMIDlet() != Host.midlet);
    }
}
