import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/** Moves, auto-moves and deals on the board, driven by keys; the cursor starts on pile 0. */
public class BoardTest extends MidletDriver {
    /**
     * Expected contents of an empty pile.
     */
    static final int[] NONE = {};

    @Before
    public void deal() {
        newDeal();
    }

    @Test
    public void legalMovesGoOntoTableauAndFreeCell() {
        int seven = card(1, 7), six = card(0, 6), five = card(1, 5);
        // Pile 0's run is the seven and six; suits 0 and 1 are of different colours.
        rig(new int[] {card(2, 2), seven, six}, new int[] {card(0, 8)}, new int[] {five}, new int[] {card(2, 6)});
        // a run of two onto an 8 of the other colour
        play(FIRE, RIGHT, FIRE);
        assertArrayEquals(new int[] {card(0, 8), seven, six}, piles()[1]);
        assertArrayEquals(new int[] {card(2, 2)}, piles()[0]);
        // a single card onto a 6 of the other colour
        play(RIGHT, FIRE, LEFT, FIRE);
        assertArrayEquals(new int[] {card(0, 8), seven, six, five}, piles()[1]);
        // a card into a free cell
        play(RIGHT, RIGHT, FIRE, UP, FIRE);
        // Piles 12..15 are the free cells; the six from pile 3 lands in 15.
        assertArrayEquals(new int[] {card(2, 6)}, piles()[15]);
        assertArrayEquals(NONE, piles()[3]);
    }

    @Test
    public void refusedDropsSnapBackWithEveryPileAsItWas() {
        // The ace sits on foundation 8, and free cells 12 and 15 are occupied, so every drop below
        // must be refused.
        rig(new int[] {card(0, 5)}, new int[] {card(0, 6)}, new int[] {card(0, 3)}, NONE, NONE, NONE, NONE, NONE,
                new int[] {card(0, 1)}, NONE, NONE, NONE, new int[] {card(2, 9)}, NONE, NONE, new int[] {card(1, 2)});
        // Snapshot copied out, so each refused drop can be compared against it.
        int[][] before = piles();
        play(FIRE, RIGHT, FIRE);                       // onto a 6 of the same colour
        assertArrayEquals(before, piles());
        play(FIRE, UP, FIRE);                          // into an occupied free cell
        assertArrayEquals(before, piles());
        play(UP, RIGHT, RIGHT, RIGHT, FIRE, RIGHT, FIRE); // a 2 of another suit onto the ace
        assertArrayEquals(before, piles());
        play(DOWN, LEFT, FIRE, UP, RIGHT, RIGHT, FIRE);   // a 3 out of rank onto the ace
        assertArrayEquals(before, piles());
        play(LEFT, LEFT, LEFT, UP, UP);
        int x = game().cursorX, y = game().cursorY;
        play(FIRE, RIGHT, RIGHT, RIGHT, FIRE);         // from a free cell into an occupied one
        assertArrayEquals(before, piles());
        // A refused drop also returns the cursor to the source and ends the drag.
        assertEquals("the cursor is back on the free cell", x + "," + y, game().cursorX + "," + game().cursorY);
        assertFalse(game().dragging);
    }

    @Test
    public void runLongerThanEmptyFreeCellsPlusOneIsNotPickedUp() {
        rig(new int[] {card(1, 7), card(0, 6), card(1, 5)});
        // Three of the four cells are filled, leaving one empty, so at most 2 cards may move and a
        // run of 3 is refused.
        for (int cell = 12; cell < 15; cell++) game().piles[cell].push(card(2, cell - 2));
        int[][] before = piles();
        play(FIRE);
        assertFalse(game().dragging);
        assertArrayEquals(before, piles());
    }

    @Test
    public void freedAceMovesToFoundationByItself() {
        // The nine covers the ace; moving it onto the ten frees the ace.
        rig(new int[] {card(3, 1), card(1, 9)}, new int[] {card(3, 10)});
        play(FIRE, RIGHT, FIRE);
        // The auto-move runs after the drop, so wait for it.
        await(() -> game().piles[8].size == 1);
        assertArrayEquals(new int[] {card(3, 1)}, piles()[8]);
        assertArrayEquals(NONE, piles()[0]);
    }

    @Test
    public void dealAgainAsksFirst() {
        CardGame game = game();
        int[][] before = piles();
        press(LEFT_SOFT);
        // 16 is the deal-again prompt; the right soft key answers NO and keeps the board.
        assertEquals(16, canvas.screenState);
        press(RIGHT_SOFT);
        board();
        assertSame(game, game());
        assertArrayEquals(before, piles());
        // YES must replace the game object and deal afresh, 7 cards on pile 0.
        assertNotSame(game, newDeal());
        assertEquals(7, game().piles[0].size);
    }
}
