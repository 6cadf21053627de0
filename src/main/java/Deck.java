/*
 * Tracks which of 52 card indices remain and deals them at random, with no repeats until reset.
 */
import java.util.Random;

public final class Deck {
	private boolean[] inDeck;
        private Random random = new Random();

	public Deck() {
		inDeck = new boolean[52];
		reset();
	}

	public final void reset() {
		for (int i = 0; i < 52; i++) {
			inDeck[i] = true;
                }
	}

        public final int draw() {
            int numRemaining = 0;

		for (int i = 0; i < 52; i++) {
			if (inDeck[i]) {
                            numRemaining++;
                        }
                }
		if (numRemaining == 0){
                    return -1;
                }

		// Picks the n-th remaining card: with cards 5, 9 and 20 left and a target of 1, the loop
		// below returns 9.
		int targetIndex = Math.abs(random.nextInt()) % numRemaining;

		for (int i = 0; i < 52; i++) {
			if (inDeck[i]) {
				if (--targetIndex < 0) {
					inDeck[i] = false;
					return i;
				}
			}
		}

		return -1; 
	}
}
