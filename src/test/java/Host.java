import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet in MicroEmulator's headless host, from the built classes and a .jad, once per
 * test JVM. The host loads the MIDlet in its own class loader, so the engine's statics are
 * reached by name; everything that touches the engine runs on the host's event thread, between
 * the game's own ticks.
 */
final class Host {
    /**
     * Set once by start and kept for every later test in the JVM.
     */
    static MIDlet midlet;
    static Class<?> engine;

    static void start() {
        start("Game_PPOP_1P.jad");
    }

    /** Starts the MIDlet with the settings of the given .jad, unless it runs already. */
    static synchronized void start(String jad) {
        if (midlet == null) {
            // Set before the host starts, so AWT opens no window.
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--quiet", "--appclasspath", "target/classes", "--propertiesjad", jad,
                    "Game_PPOP_1P"});
            midlet = MIDletBridge.getCurrentMIDlet();
            engine = midlet.getClass();
            try {
                // The engine's statics belong to the MenuScreen of the MIDlet's class loader. The
                // test classpath's own MenuScreen has separate statics.
                engine = engine.getClassLoader().loadClass("MenuScreen");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Object get(String name) {
        return get(engine, name);
    }

    /** The board's rules, HexBoard, as the host loaded it. */
    static Class<?> board() {
        try {
            return engine.getClassLoader().loadClass("HexBoard");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredField finds only fields declared on the class itself, private ones included, but
     * none inherited.
     */
    static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of an object the host made, a tile or a widget. */
    static int field(Object object, String name) {
        try {
            // getField finds only public fields, inherited ones included.
            Field field = object.getClass().getField(name);
            return field.getInt(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int getInt(String name) {
        // Fails with a ClassCastException for a field that is not an int.
        return ((Integer) get(name)).intValue();
    }

    static int state(String widget) {
        return field(get(widget), "state");
    }

    static boolean visible(String widget) {
        Object w = get(widget);
        try {
            return w.getClass().getField("visible").getBoolean(w);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method of the engine, found by name and argument count. */
    static Object invoke(String name, Object... args) {
        return invokeOn(engine, name, args);
    }

    /** Calls a method of a class (static) or of an object the host made, by name and argument count. */
    static Object invokeOn(Object target, String name, Object... args) {
        // A Class target means a static method, invoked with a null receiver.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // The first method with that name and argument count wins. Argument types are not checked,
        // so overloads of equal count cannot be told apart.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** invoke, on the event thread. */
    static Object call(final String name, final Object... args) {
        // A one-element array carries the result out of the inner class. It is read only after
        // onHost has seen the task end.
        final Object[] result = new Object[1];
        onHost(new Runnable() {
            public void run() {
                result[0] = invoke(name, args);
            }
        });
        return result[0];
    }

    static void onHost(final Runnable task) {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        // callSerially runs the task on the event thread, between the game's own work. A Throwable
        // is kept so that assertions made there fail on the test thread.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                // Flagged under the lock the waiter holds while it checks, so the notify is not
                // lost.
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Waits at most 10 s, waking every 100 ms to check the time.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // A failure is reported before a timeout, since a task that threw also set done.
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
        if (!done[0]) {
            throw new IllegalStateException("the host did not run the task");
        }
    }

    /** A key pressed and released, then a few ticks of the game. */
    static void press(int gameAction) {
        key(gameAction);
        ticks(3);
    }

    /** A key pressed and released on the game's canvas; a game action is sent as its key code. */
    static void key(final int gameAction) {
        onHost(new Runnable() {
            public void run() {
                Canvas canvas = (Canvas) get("gameCanvas");
                // MIDP game actions are small constants (FIRE is 8), mapped to key codes by the
                // canvas. Soft keys -6 and -7, and characters such as '*' (42), go unchanged.
                int code = gameAction < 0 || gameAction > 20 ? gameAction : canvas.getKeyCode(gameAction);
                try {
                    // getMethod finds only public methods, so the game's canvas must declare these
                    // two public.
                    canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, code);
                    canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, code);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Lets the game run the given number of its ticks. */
    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // An empty task returns only once the event thread has reached it, so each one lets
            // the queue run one pass.
            onHost(new Runnable() {
                public void run() {
                }
            });
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, final Condition condition) {
        // Checks the condition on the event thread every 20 ms for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            final boolean[] holds = new boolean[1];
            onHost(new Runnable() {
                public void run() {
                    holds[0] = condition.holds();
                }
            });
            if (holds[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The main menu: screen 1 showing its list (menu screen 0). */
    static void waitForMainMenu() {
        // Starts the full-game .jad unless a MIDlet already runs.
        start();
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return getInt("screenIndex") == 1 && state("mainMenu") == 0;
            }
        });
    }

    /** The texts one frame draws with the system fonts. */
    static List<String> drawnText() {
        final TextGraphics g = new TextGraphics();
        onHost(new Runnable() {
            public void run() {
                // One frame painted into this Graphics, not onto the screen.
                invoke("paintScene", g);
            }
        });
        return g.texts;
    }

    /** The host's own Graphics on an image, keeping the texts drawn with it (drawChars draws a String). */
    static final class TextGraphics extends J2SEDisplayGraphics {
        final List<String> texts = new ArrayList<String>();

        TextGraphics() {
            this(new J2SEMutableImage(240, 320));
        }

        private TextGraphics(J2SEMutableImage image) {
            super(clipped((Graphics2D) image.getImage().getGraphics()), image);
        }

        private static Graphics2D clipped(Graphics2D g) {
            g.setClip(0, 0, 240, 320);
            return g;
        }

        /**
         * Only drawString is recorded. Text drawn from images is not seen.
         */
        public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
            super.drawString(text, x, y, anchor);
        }
    }
}
