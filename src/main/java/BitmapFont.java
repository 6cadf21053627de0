/*
 * Draws and measures text from one strip image in which each glyph sits at an x offset equal to
 * the summed widths of all glyphs before it. Letters of either case map to slots 0–25, digits to
 * 26–35 and a fixed set of punctuation to higher slots; any other character is never drawn but
 * still advances the pen by spaceWidth. drawString advances by the width of the previous
 * character, draws each glyph through its own clip, and then restores the caller's clip.
 * measureWidth applies the same advance rules.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * drawString and measureWidth both use this as their loop counter and overwrite it on every
     * call; drawString likewise overwrites currentChar with the character it is on.
     */
    public int index;
    public char currentChar;

    public int spaceWidth = 7;
    public int glyphHeight = 9;
    public Image glyphImage = null;
    private int[] glyphWidths = null;
    /**
     * Divides the advance for real spaces only; characters with no glyph still advance by the full
     * spaceWidth.
     */
    public int spaceDivisor = 1;

    public BitmapFont(int widthSpace, int heightGlyph, int[] widthGlyphs, Image imgFont) {
        spaceWidth = widthSpace;
        glyphHeight = heightGlyph;
        glyphWidths = widthGlyphs;
        glyphImage = imgFont;
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        int current = 0;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

        for (index = 0; index < s.length(); index++) {
            currentChar = s.charAt(index);
            // The pen moves before each glyph by the previous character's width, so "Ab" draws 'A'
            // at x and 'b' at x plus the width of slot 0. For "A b", the 'b' lands at x + width(A)
            // + spaceWidth / spaceDivisor, because a preceding space adds nothing here.
            if (index != 0) {
                char last = s.charAt(index - 1);
                if (last != ' ') {
                    if (last >= 'A' && last <= 'Z') current += glyphWidths[last - 'A'];
                    else if (last >= 'a' && last <= 'z') current += glyphWidths[last - 'a'];
                    else if (last >= '0' && last <= '9') current += glyphWidths[26 + (last - '0')];
                    else if (punctuationIndex(last) > 0) current += glyphWidths[punctuationIndex(last)];
                    else current += spaceWidth;
                }

                if (currentChar == ' ') current += spaceWidth / spaceDivisor;
            }
            // Spaces only move the pen, and a space at index 0 adds no width at all.
            if (currentChar != ' ') drawChar(g, currentChar, x + current, y);
        }
        // Each glyph draw narrows the clip to that glyph's box, so the clip saved at the start has
        // to be put back.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawChar(Graphics g, char c, int x, int y) {
        final int gh = glyphHeight;
        if (c >= 'A' && c <= 'Z') drawRegion(g, glyphImage, x, y, glyphWidths[c - 'A'], gh, widthBefore(c - 'A'), 0);
        else if (c >= 'a' && c <= 'z') drawRegion(g, glyphImage, x, y, glyphWidths[c - 'a'], gh, widthBefore(c - 'a'), 0);
        else if (c >= '0' && c <= '9') drawRegion(g, glyphImage, x, y, glyphWidths[26 + (c - '0')], gh, widthBefore(26 + (c - '0')), 0);
        else if (punctuationIndex(c) > 0) drawRegion(g, glyphImage, x, y, glyphWidths[punctuationIndex(c)], gh, widthBefore(punctuationIndex(c)), 0);
    }

    /**
     * Slot n begins at the sum of widths 0..n-1, so widthBefore(2) is glyphWidths[0] +
     * glyphWidths[1].
     */
    private int widthBefore(int index) {
        int width = 0;
        for (int i = 0; i < index; i++) width += glyphWidths[i];
        return width;
    }

    /**
     * Returns the slot of a supported punctuation mark, or 0 for any other character; slot 0 is
     * also 'A', so callers test for > 0 to tell them apart.
     */
    private static int punctuationIndex(char c) {
        int index = 0;
        switch (c) {
            case '?': index = 36; break;
            case '!': index = 38; break;
            case '.': index = 40; break;
            case ':': index = 41; break;
            case ',': index = 42; break;
            case '/': index = 43; break;
            case '*': index = 44; break;
            case '#': index = 45; break;
            case '(': index = 46; break;
            case ')': index = 47; break;
            case '&': index = 48; break;
            case '=': index = 49; break;
            case '\'': index = 51; break;
            case '-': index = 52; break;
            case '+': index = 53; break;
            case '"': index = 54; break;
            case '\u00a9': index = 57; break;
            default: index = 0; break;
        }
        return index;
    }

    public final int measureWidth(String s) {
        int width = 0;
        // Adds each non-space character's own width, including the last one, plus spaceWidth /
        // spaceDivisor for each space after index 0, the same advances drawString uses.
        for (index = 0; index < s.length(); index++) {
            char c = s.charAt(index);
            if (c != ' ') {
                if (c >= 'A' && c <= 'Z') width += glyphWidths[c - 'A'];
                else if (c >= 'a' && c <= 'z') width += glyphWidths[c - 'a'];
                else if (c >= '0' && c <= '9') width += glyphWidths[26 + (c - '0')];
                else if (punctuationIndex(c) > 0) width += glyphWidths[punctuationIndex(c)];
                else width += spaceWidth;
            } else if (index != 0) {
                width += spaceWidth / spaceDivisor;
            }
        }
        return width;
    }
   
    private void drawRegion(Graphics g, Image src, int destX, int destY, int width, int height, int sourceX, int sourceY) {
        clipAndDraw(g, src, destX, destY, width, height, sourceX, sourceY);
    }

    private static void clipAndDraw(Graphics g, Image img, int destX, int destY, int regionWidth, int regionHeight, int sourceX, int sourceY) {
        g.setClip(destX, destY, regionWidth, regionHeight);
        // Shifting the whole strip left by sourceX puts the wanted glyph at destX, and the clip
        // set just before hides the rest; anchor 0 means top-left.
        g.drawImage(img, destX - sourceX, destY - sourceY, 0);
    }

    public final int getLineHeight(){
        // Two pixels of spacing on top of the glyph height.
        return glyphHeight + 2;
    }
}
