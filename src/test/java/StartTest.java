/*
 * Checks the start-up screens MidletDriver recorded, the first deal's layout, and that the deck
 * draws each card once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StartTest extends MidletDriver {

    @Test
    public void startShowsLoadingLogoAndSplashThenStartGameDealsAllCards() {
        // Screens seen while waiting for the splash, in order without repeats: 111, 112, then the
        // splash, 99.
        assertEquals(Arrays.asList(111, 112, 99), screensSeen);
        board();
        int[] sizes = {7, 7, 7, 7, 6, 6, 6, 6};
        Set<Integer> cards = new HashSet<Integer>();
        for (int i = 0; i < 16; i++) {
            // Piles 0 to 3 get 7 cards and 4 to 7 get 6, 52 in all; piles 8 to 15 start empty.
            assertEquals("pile " + i, i < 8 ? sizes[i] : 0, game().piles[i].size);
            for (int j = 0; j < game().piles[i].size; j++) cards.add(game().piles[i].valueAt(j));
        }
        assertEquals(52, cards.size());
        assertTrue(game().inGame);
    }

    @Test
    public void deckDrawsEachCardOnceThenRunsOut() {
        Deck deck = new Deck();
        Set<Integer> cards = new HashSet<Integer>();
        for (int i = 0; i < 52; i++) {
            int card = deck.draw();
            assertTrue(card >= 0 && card < 52 && cards.add(card));
        }
        // After 52 draws, draw returns -1.
        assertEquals(-1, deck.draw());
    }
}
