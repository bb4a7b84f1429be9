/*
 * Runs the MIDlet life cycle around MenuScreen. The constructor builds the canvas through
 * MenuScreen.init. The first startApp fetches the Display, shows the canvas and starts its tick
 * loop, and later starts restore the last remembered displayable. nextStage keeps a count in store
 * record 2 that drops by one on each call, and run performs whichever background job
 * MenuScreen.workerTask selects.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; it also acts as the Runnable for background tasks picked by MenuScreen.workerTask.
 */
public class Game_PPOP_1P extends MIDlet implements Runnable {
    private static GameCanvas screen;
    public static Game_PPOP_1P instance;
    public static int stage = 1;
    private static Displayable displayable;
    
    public Game_PPOP_1P()
    {
        // showDisplayable falls back on this instance while MenuScreen.display is still null.
        instance = this;
        screen = MenuScreen.init(this);
    }

    public void destroyApp(boolean destroyed)
    {
    }

    public void pauseApp()
    {
        MenuScreen.suspendScreen();
    }
    
    // reads the stored counter (or the default) and stores it decremented by one
    public static int nextStage()
    {
        // With a stageCount of zero or less, the store is neither read nor written.
        if(MenuScreen.stageCount <= 0)
            return 1;
        if(MenuScreen.hasStoreRecords(2))
        {
            byte record[] = MenuScreen.readStoreRecord(2, 1);
            stage = record[0];
        } else
        {
            stage = MenuScreen.stageCount;
        }
        // Stores the value minus one for the next call, so each call counts down from
        // MenuScreen.stageCount.
        MenuScreen.writeStoreRecord(2, 1, new byte[] {
            (byte)(stage - 1)
        });
        // With stageCount 3 and no record yet, successive calls return 3, 2 and 1, storing 2, 1
        // and 0 in turn.
        return stage;
    }

    public void startApp()
    {
        if(MenuScreen.display == null)
        {
            MenuScreen.display = Display.getDisplay(this);
            showDisplayable(screen);
            // Called directly here to run the first tick; run then keeps the loop going.
            screen.run();
        } else
        if(displayable != null && MenuScreen.display.getCurrent() != displayable)
            MenuScreen.display.setCurrent(displayable);
        // This runs on every start, including the first.
        MenuScreen.resumeScreen();
    }
    
    public static void showDisplayable(Displayable displayable)
    {
        if(MenuScreen.display == null && displayable != null)
        {
            // Shown without being remembered, so a later startApp does not restore it.
            Display.getDisplay(instance).setCurrent(displayable);
            return;
        }
        if(displayable != null)
        {
            // Remembered so that startApp after a pause can put it back.
            Game_PPOP_1P.displayable = displayable;
            MenuScreen.display.setCurrent(displayable);
        }
    }

    public void run()
    {
        // activeTasks stays raised for the length of the task.
        MenuScreen.activeTasks++;
        
        switch(MenuScreen.workerTask)
        {
        default:
            break;
            
        // Fonts are recreated only after resources are released, pending work is flushed and a 300
        // ms pause has passed.
        case 0:
            MenuScreen.releaseResources();
            MenuScreen.flushPending();
            MenuScreen.suspendThread(300L);
            MenuScreen.createFonts();
            break;
            
        case 2:
            // Task 2 needs the first two entries of MenuScreen.objects to be Widgets; otherwise
            // the casts throw.
            MenuScreen.showScreens((Widget) MenuScreen.objects[0], (Widget) MenuScreen.objects[1], false);
            break;
        }        
        MenuScreen.activeTasks--;
    }
}
