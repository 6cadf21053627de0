/*
 * Exercises the main menu and its text screens. The highlight wraps between items 0 and 4, and
 * items 1 and 3 open scrolling text that FIRE closes. PagedText and BitmapFont are also checked
 * directly for wrapping, scroll limits, label widths and keeping the clip, with the canvas's
 * private panels and fonts reached by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest extends MidletDriver {

    @Test
    public void highlightWrapsBothWays() {
        // On the menu, screenState is the highlighted item, so UP from item 0 landing on 4 shows
        // the wrap.
        menuItem(0);
        press(UP);
        assertEquals(4, canvas.screenState);
        press(DOWN);
        assertEquals(0, canvas.screenState);
    }

    /**
     * Opens an item's text screen and expects screen code screen; one DOWN must add exactly one
     * line to getLines and one UP must take it away, and FIRE must return to the same highlighted
     * item.
     */
    static void readScrollAndReturn(int item, int screen) throws Exception {
        menuItem(item);
        press(FIRE);
        assertEquals(screen, canvas.screenState);
        PagedText text = (PagedText) field(CardGameCanvas.class, canvas, "textPanel");
        int shown = text.getLines().length;
        press(DOWN);
        assertEquals(shown + 1, text.getLines().length);
        press(UP);
        assertEquals(shown, text.getLines().length);
        press(FIRE);
        assertEquals(item, canvas.screenState);
    }

    @Test
    public void instructionsScrollAndReturn() throws Exception {
        readScrollAndReturn(1, 23);
    }

    @Test
    public void aboutScrollsAndReturns() throws Exception {
        readScrollAndReturn(3, 24);
    }

    @Test
    public void pagedTextWrapsWithinTheWidthAndStopsAtTheEnd() {
        String words = "";
        for (int i = 0; i < 30; i++) words += "ONE TWO, THREE. ";
        PagedText text = new PagedText(canvas, new BitmapFont(5, 10, null, null), words + "\nEND");
        int shown = text.getLines().length;
        // A hundred scrolls run past the end, so the last line must be the final END and scrolling
        // must stop there.
        for (int i = 0; i < 100; i++) text.scrollDown();
        String[] lines = text.getLines();
        assertTrue(lines.length > shown);
        assertEquals("END", lines[lines.length - 1]);
        // Counted at 7 pixels per character, each line must fit within the screen width minus 15,
        // so a 10-character line needs a screen at least 85 wide.
        for (String line : lines) assertTrue(line, line.length() * 7 <= canvas.screenWidth - 15);
        for (int i = 0; i < 100; i++) text.scrollUp();
        assertEquals(shown, text.getLines().length);
    }

    @Test
    public void labelWidthsFollowTheGlyphTables() throws Exception {
        BitmapFont menuFont = (BitmapFont) field(CardGameCanvas.class, canvas, "menuFontPrimary");
        BitmapFont textFont = (BitmapFont) field(CardGameCanvas.class, canvas, "textFont");
        // S O U N D 7+7+7+8+7, a half space 3, O N 7+8
        assertEquals(54, menuFont.measureWidth("SOUND ON"));
        // C H O O S E 6*5, spaces 5+5, 3 is 5, C A R D 4*5, ! is 3
        assertEquals(68, textFont.measureWidth("CHOOSE 3 CARD!"));
    }

    @Test
    public void drawingALabelKeepsTheCallersClip() throws Exception {
        BitmapFont textFont = (BitmapFont) field(CardGameCanvas.class, canvas, "textFont");
        Graphics g = Image.createImage(60, 20).getGraphics();
        g.setClip(2, 3, 40, 12);
        // The caller's clip of 2,3,40,12 must be unchanged once drawString returns.
        textFont.drawString(g, "YES", 1, 1);
        assertEquals("2,3,40,12", g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight());
    }
}
