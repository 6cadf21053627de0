/*
 * Picks pause-menu item 4 from the board, waits until the host no longer runs this MIDlet, then
 * checks that the save starts with pile 0's size.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletDriver {

    @Test
    public void exitSavesProgressAndDestroysTheMidlet() throws Exception {
        board();
        press(RIGHT_SOFT);
        menuItem(4);
        press(FIRE);
        await(() -> MIDletBridge.getCurrentMIDlet() != canvas.midlet);
        assertEquals(game().piles[0].size, SaveTest.savedState().readInt());
    }
}
