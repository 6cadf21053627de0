/*
 * Each test leaves the board and checks what survives. resumesTheSameBoard needs the menu on
 * screen 0 and, after board(), the same CardGame object with identical piles. The main-menu path
 * passes a prompt on screen 12 and ends in a fresh game; the sound test reads GameMIDlet's static
 * bgPlayer by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;

/** Leaving the board and coming back: pause, the host's interruption, the quit prompt and music. */
public class PauseTest extends MidletDriver {

    static void resumesTheSameBoard(CardGame game, int[][] piles) {
        assertEquals(0, canvas.screenState);
        board();
        assertSame(game, game());
        assertArrayEquals(piles, piles());
    }

    @Test
    public void rightSoftKeyPausesAndResumeKeepsTheBoard() {
        board();
        CardGame game = game();
        int[][] piles = piles();
        press(RIGHT_SOFT);
        resumesTheSameBoard(game, piles);
    }

    @Test
    public void hostInterruptionPausesAndResumeKeepsTheBoard() {
        board();
        CardGame game = game();
        int[][] piles = piles();
        // hideNotify and showNotify run back to back on the display's event thread, and the canvas
        // must then show screen 0.
        Display.getDisplay(canvas.midlet).callSerially(() -> {
            canvas.hideNotify();
            canvas.showNotify();
        });
        await(() -> canvas.screenState == 0);
        resumesTheSameBoard(game, piles);
    }

    @Test
    public void mainMenuAsksThenDropsTheGame() {
        board();
        CardGame game = game();
        press(RIGHT_SOFT);
        menuItem(3);
        press(FIRE);
        assertEquals(12, canvas.screenState);
        press(RIGHT_SOFT);                 // NO: back to the pause menu
        assertEquals(0, canvas.screenState);
        menuItem(3);
        press(FIRE, FIRE);                 // MAIN MENU, then YES
        assertEquals(0, canvas.screenState);
        menuItem(3);                       // the plain menu: item 3 is ABOUT again
        press(FIRE);
        assertEquals(24, canvas.screenState);
        press(FIRE);
        board();
        assertNotSame(game, game());
    }

    @Test
    public void soundTogglesAndPlaysWhileTheGameRuns() throws Exception {
        // Tests share one MIDlet, so the board may still be showing; the right soft key pauses it
        // to reach the menu.
        if (canvas.screenState == 10) press(RIGHT_SOFT);
        menuItem(2);
        // Sound starts off, and turning it off again at the end restores that state for later
        // tests.
        assertFalse(canvas.soundOn);
        press(FIRE);
        assertTrue(canvas.soundOn);
        board();
        Player player = (Player) field(GameMIDlet.class, null, "bgPlayer");
        assertEquals(Player.STARTED, player.getState());
        await(() -> player.getMediaTime() > 0);
        press(RIGHT_SOFT);
        // Pausing must clear the static field and close the player, not only stop it.
        assertNull(field(GameMIDlet.class, null, "bgPlayer"));
        assertEquals(Player.CLOSED, player.getState());
        menuItem(2);
        press(FIRE);
        assertFalse(canvas.soundOn);
    }
}
