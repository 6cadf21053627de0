/*
 * Rigs a board one move from winning, plays that move, and checks the win screen, that FIRE on it
 * deals a new game, and that the new board takes keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WinTest extends MidletDriver {

    @Test
    public void lastMoveWinsAndSelectDealsANewGameThatTakesKeys() {
        board();
        CardGame won = game();
        int[][] piles = new int[16][];
        // Each suit's ace through queen sits on pile 8 plus suit, and its king sits alone on pile
        // suit.
        for (int suit = 0; suit < 4; suit++) {
            piles[suit] = new int[] {card(suit, 13)};
            piles[8 + suit] = new int[12];
            for (int rank = 1; rank <= 12; rank++) piles[8 + suit][rank - 1] = card(suit, rank);
        }
        for (int i = 4; i < 16; i++) if (piles[i] == null) piles[i] = new int[0];
        rig(piles);
        play(FIRE, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        await(() -> canvas.screenState == 14 && !canvas.inputBlocked);
        assertFalse(won.inGame);
        press(FIRE);
        await(() -> game() != won && canvas.screenState == 10 && game().currentState == -1);
        sleep(300);
        assertEquals(10, canvas.screenState);
        assertTrue(game().inGame);
        assertEquals(7, game().piles[0].size);
        // A RIGHT press must change cursorX, showing the new board takes keys.
        int x = game().cursorX;
        play(RIGHT);
        assertNotEquals(x, game().cursorX);
    }
}
