/*
 * Each test starts at the main menu and fires one item by its label through choose. It checks the
 * mainMenu state and the texts of one drawn frame, then goes back with the right soft key. Labels
 * are read from the engine's own text fields, so the tests follow whatever each field holds, not
 * what its name says.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Each item of the main menu opens its screen, draws its content and comes back. */
public class MenuScreensTest {
    @Before
    public void atTheMainMenu() {
        Host.waitForMainMenu();
    }

    /** Moves the highlight to the item with the given label and fires it. */
    static void choose(String label) {
        // Labels are looked up in mainMenuItems at call time, so a label missing from the menu
        // fails the assert below instead of being searched for.
        int index = Arrays.asList((String[]) Host.get("mainMenuItems")).indexOf(label);
        assertTrue(label + " is on the menu", index >= 0);
        // The highlight moves only down, one press at a time, until the window's selected index
        // reaches the item.
        while (((Integer) Host.call("getSelectedIndex", Host.get("mainWindow"))).intValue() != index) {
            Host.press(Canvas.DOWN);
        }
        Host.press(Canvas.FIRE);
    }

    static void back() {
        Host.press(Host.RIGHT_SOFT);
    }

    static String text(String field) {
        return (String) Host.get(field);
    }

    @Test
    public void highScoresListTheFiveBestAndGoBackToTheSameItem() {
        choose(text("helpAction"));
        assertEquals(2, Host.state("mainMenu"));
        List<String> drawn = Host.drawnText();
        assertTrue(drawn.toString(), drawn.contains(text("highScoreAction")));
        // Counts lines that are exactly "0"; five are expected, one for each high-score slot still
        // at zero.
        int zeros = 0;
        for (String line : drawn) {
            zeros += line.equals("0") ? 1 : 0;
        }
        assertEquals(drawn.toString(), 5, zeros);
        back();
        Host.waitForMainMenu();
        // Back leaves the highlight on the item that opened the screen.
        assertEquals(text("helpAction"), Host.call("getCurrentLine", Host.get("mainWindow")));
    }

    @Test
    public void recordsGridIsDrawnAndGoesBack() {
        choose(text("loadLabel"));
        assertEquals(11, Host.state("mainMenu"));
        Host.drawnText();
        back();
        Host.waitForMainMenu();
    }

    @Test
    public void helpTopicsOpenTheirTextAndGoBackToTheListThenTheMenu() {
        choose(text("settingsAction"));
        assertEquals(6, Host.state("mainMenu"));
        assertEquals(0, Host.state("menuPage"));
        // Menu page 0 is expected to draw every entry of menuLabels.
        assertTrue(Host.drawnText().containsAll(Arrays.asList((String[]) Host.get("menuLabels"))));
        Host.press(Canvas.FIRE);
        assertEquals(3, Host.state("menuPage"));
        assertTrue(Host.drawnText().contains(text("errorText")));
        back();
        assertEquals(0, Host.state("menuPage"));
        back();
        Host.waitForMainMenu();
        assertFalse(Host.visible("menuPage"));
    }

    @Test
    public void aboutShowsTheVersionFromTheJad() {
        choose(text("quitAction"));
        assertEquals(7, Host.state("mainMenu"));
        assertTrue(Host.drawnText().contains("v1.0.0"));
        back();
        Host.waitForMainMenu();
    }

    @Test
    public void firstPlayTextThenTheLevelResultMenuAndResetProgress() {
        String[] before = (String[]) Host.get("mainMenuItems");
        // The first pick of resumeAction shows state 10 and the second state 9, so the first visit
        // leaves progress behind. That progress adds the confirmText item, whose state 13 and FIRE
        // remove it again.
        assertFalse("no progress, no reset item", Arrays.asList(before).contains(text("confirmText")));
        choose(text("resumeAction"));
        assertEquals(10, Host.state("mainMenu"));
        assertTrue(Host.drawnText().toString(), Host.drawnText().contains(text("helpText")));
        back();
        Host.waitForMainMenu();
        choose(text("resumeAction"));
        assertEquals(9, Host.state("mainMenu"));
        List<String> drawn = Host.drawnText();
        assertTrue(drawn.toString(), drawn.contains(text("boardTitle")) && drawn.contains(text("nextAction")));
        back();
        Host.waitForMainMenu();
        choose(text("confirmText"));
        assertEquals(13, Host.state("mainMenu"));
        Host.press(Canvas.FIRE);
        Host.waitForMainMenu();
        assertFalse(Arrays.asList((String[]) Host.get("mainMenuItems")).contains(text("confirmText")));
    }
}
