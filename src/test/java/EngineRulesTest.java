/*
 * Reaches MenuScreen's private statics in this JVM by reflection, with no host involved. call and
 * field work by name, and cache stores entries through cacheObject. Further tests pin
 * getRandomBound's range with a stubbed Random and check a widget tree's event walk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;

/** The engine's resource cache, its random draw and its widgets' event walk, in this JVM without the host. */
public class EngineRulesTest {
    private static final int RAW = 0x03000000;

    private static Object call(String name, Class<?> type, Object arg) throws Exception {
        Method method = MenuScreen.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        return method.invoke(null, arg);
    }

    private static Object field(String name) throws Exception {
        Field field = MenuScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void cache(int id, Object value) throws Exception {
        Method method = MenuScreen.class.getDeclaredMethod("cacheObject", int.class, Object.class);
        method.setAccessible(true);
        method.invoke(null, id, value);
    }

    @Test
    public void theCacheFindsItsEntriesGrowsWhenFullAndShrinksWhenHalfEmpty() throws Exception {
        // This starts empty only if nothing earlier in this JVM has cached. Releasing an id that
        // was never stored leaves the size at 0.
        assertEquals(0, field("cacheSize"));
        call("releaseObject", int.class, 0);
        assertEquals("nothing to release in an empty cache", 0, field("cacheSize"));
        assertNull(call("getCachedObject", int.class, RAW | 5));
        byte[][] values = new byte[9][];
        // Nine entries, added from the highest id down, outgrow the table and leave 16 key slots;
        // each is then found by its id.
        for (int i = 8; i >= 0; i--) {
            values[i] = new byte[i];
            cache(RAW | 0x100 + i, values[i]);
        }
        assertEquals(16, ((int[]) field("cacheKeys")).length);
        for (int i = 0; i < 9; i++) {
            assertSame(values[i], call("getCachedObject", int.class, RAW | 0x100 + i));
        }
        // Releasing ids 0, 2, 4, 6 and 8 leaves 4 of the 9 entries, and the key array shrinks from
        // 16 to 8 slots.
        for (int i = 0; i < 5; i++) {
            call("releaseObject", int.class, RAW | 0x100 + 2 * i);
        }
        assertEquals(4, field("cacheSize"));
        assertEquals(8, ((int[]) field("cacheKeys")).length);
        assertNull(call("getCachedObject", int.class, RAW | 0x100));
        assertSame(values[7], call("getCachedObject", int.class, RAW | 0x107));
    }

    @Test
    public void aRandomDrawIsNeverNegative() {
        // Integer.MIN_VALUE is the one int whose negation overflows back to itself;
        // getRandomBound(7) must still return 0 to 6.
        MenuScreen.random = new Random() {
            public int nextInt() {
                return Integer.MIN_VALUE;
            }
        };
        int draw = MenuScreen.getRandomBound(7);
        assertTrue(draw >= 0 && draw < 7);
        // Puts back an ordinary Random, since the field is static and later tests draw from it.
        MenuScreen.random = new Random();
    }

    @Test
    public void anEventStopsAtTheFirstChildThatTakesIt() throws Exception {
        Widget screen = new Widget(9);
        Widget first = new Widget(4);
        Widget second = new Widget(4);
        screen.addChild(first);
        screen.addChild(second);
        // Both children hold the same state, so only their order decides which one takes the
        // event.
        first.state = second.state = 2;
        int before = (Integer) field("progress");
        assertTrue(screen.handleEvent(null, null, -2000000003, -1, new int[2]));
        assertEquals("only the first progress window counts it", before + 1, field("progress"));
    }
}
