import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet headless in MicroEmulator, once per test JVM, and drives it with key
 * events sent as the host sends them.
 */
public abstract class MidletDriver {
    /**
     * Key codes as the host delivers them for the arrows, select and soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static CardGameCanvas canvas;
    /**
     * Screen states in the order they appeared during start-up; StartTest checks it.
     */
    static final List<Integer> screensSeen = new ArrayList<Integer>();

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startMidlet() {
        // With the system class loader the MIDlet and the tests share classes, so static fields
        // such as CardGameCanvas.instance are visible here.
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        await(() -> {
            CardGameCanvas c = CardGameCanvas.instance;
            // A state is added only when it changes, so polling does not repeat entries.
            if (c != null && (screensSeen.isEmpty() || screensSeen.get(screensSeen.size() - 1) != c.screenState)) {
                screensSeen.add(c.screenState);
            }
            // 99 is the splash screen.
            return c != null && c.screenState == 99;
        });
        canvas = CardGameCanvas.instance;
        // Keys are locked until the splash has shown for 2.5 s; '#' does nothing on the menu.
        for (int i = 0; i < 60 && canvas.screenState == 99; i++) send('#', 100);
        // 60 tries at 100 ms leave up to 6 s for the splash to release the keys.
        assertEquals("the menu opens after the splash", 0, canvas.screenState);
    }

    /**
     * A new deal replaces this object, so tests fetch it again rather than keeping it.
     */
    static CardGame game() {
        return canvas.midlet.gameState;
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(canvas.midlet).getDisplayAccess();
    }

    /** Presses and releases a key, then gives the host's event thread time to handle it. */
    static void send(int key, long millis) {
        host().keyPressed(key);
        host().keyReleased(key);
        sleep(millis);
    }

    /**
     * 150 ms after each key for the host to handle it.
     */
    static void press(int... keys) {
        for (int key : keys) send(key, 150);
    }

    /** Presses keys on the board, each once the game is idle and takes keys again. */
    static void play(int... keys) {
        for (int key : keys) {
            send(key, 100);
            // Idle means no state in progress, nothing pending, no auto-move, animation or
            // snap-back.
            await(() -> game().currentState == -1 && !game().movesPending && !game().autoMoving
                    && !CardGame.isAnimating(game()) && !CardGame.isReturning(game()));
        }
    }

    /** Moves the highlighted menu item to the given one. */
    static void menuItem(int item) {
        // At most five steps, towards the target without wrapping.
        for (int i = 0; i < 5 && canvas.screenState != item; i++) press(canvas.screenState < item ? DOWN : UP);
        assertEquals(item, canvas.screenState);
    }

    /** From the menu, item 0 starts a game or resumes one; waits until the board takes keys. */
    static void board() {
        // 10 is the board screen; on it, the menu is skipped.
        if (canvas.screenState != 10) {
            menuItem(0);
            press(FIRE);
        }
        await(() -> canvas.screenState == 10 && canvas.inputBlocked && game().currentState == -1);
    }

    /** Deals again from the board with the left soft key and YES. */
    static CardGame newDeal() {
        board();
        CardGame old = game();
        press(LEFT_SOFT, FIRE);
        // Done only once a different game object is on the board and idle.
        await(() -> game() != old && canvas.screenState == 10 && game().currentState == -1);
        return game();
    }

    /** Card id of a rank (1 ace .. 13 king) in a suit: ids hold the ace at offset 12. */
    static int card(int suit, int rank) {
        // Examples: card(1, 1) = 13 + 12 = 25, card(0, 2) = 0, card(2, 13) = 26 + 11 = 37.
        return suit * 13 + (rank == 1 ? 12 : rank - 2);
    }

    /** Empties piles 0..15, fills them as given, and moves the cursor to pile 0's run. */
    static void rig(int[]... piles) {
        for (int i = 0; i < 16; i++) {
            game().piles[i].clear();
            // Piles past the given ones stay empty.
            for (int j = 0; i < piles.length && j < piles[i].length; j++) game().piles[i].push(piles[i][j]);
        }
        // Moving right and back makes the cursor settle on pile 0 and waits until the board is
        // idle.
        play(RIGHT, LEFT);
    }

    static int[][] piles() {
        // A copy, so later moves cannot change a snapshot already taken.
        int[][] piles = new int[16][];
        for (int i = 0; i < 16; i++) {
            piles[i] = new int[game().piles[i].size];
            for (int j = 0; j < piles[i].length; j++) piles[i][j] = game().piles[i].valueAt(j);
        }
        return piles;
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // The fields read are private.
        field.setAccessible(true);
        return field.get(owner);
    }

    static void await(Condition condition) {
        // Fails after 20 s instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
