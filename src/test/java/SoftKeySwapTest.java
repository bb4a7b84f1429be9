/*
 * Starts the MIDlet from a .jad with ms-skPos set to 1 and checks that the right soft key selects
 * the highlighted item while the left one goes back.
 */
import static org.junit.Assert.assertEquals;

import java.io.FileWriter;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** ms-skPos 1 in the .jad swaps the soft keys: the right one selects, the left one goes back. */
public class SoftKeySwapTest {
    @BeforeClass
    public static void startWithTheSwap() throws IOException {
        // A minimal descriptor with the MIDlet attributes plus the swap setting, written under
        // target.
        FileWriter jad = new FileWriter("target/swap.jad");
        jad.write("MIDlet-Name: Game_PPOP_1P\nMIDlet-Vendor: ppop\nMIDlet-Version: 1.0.0\nMIDlet-1: Game_PPOP_1P,,Game_PPOP_1P\n"
                + "ms-skPos: 1\n");
        jad.close();
        Host.start("target/swap.jad");
    }

    @Test
    public void theSwapMovesTheCommands() {
        Host.waitForMainMenu();
        Host.press(Host.RIGHT_SOFT);
        // State 10 is reached only if the right key fired the select command on the first item.
        assertEquals("the first item, start, opened its first-play text", 10, Host.state("mainMenu"));
        // Going back from that text must land on the main menu again.
        Host.press(Host.LEFT_SOFT);
        Host.waitForMainMenu();
    }
}
