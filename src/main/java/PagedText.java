/*
 * Word-wraps a block of text into lines and shows a window of them in the lower two-thirds of the
 * canvas, with arrows showing whether more lines lie above or below. The window covers lines
 * firstLine up to but not including visibleCount, so visibleCount acts as an end index. scrollDown
 * and scrollUp shift both bounds by one and ask for a repaint. Wrapping happens once, in the
 * constructor, and estimates 7 pixels per character rather than using the font's glyph widths.
 */
import javax.microedition.lcdui.Graphics;

public final class PagedText {
    private CardGameCanvas canvas;
    private BitmapFont font;
    private int maxVisibleLines;
    private int visibleCount;
    private int lineCount;
    private String[] lines;
    private String text;
    private int textLength;
    private int lineIndex;
    private String currentLine;
    private int lineMargin;
    private int lineHeight;
    private int firstLine = 0;
    private int textBottom;
    private int arrowY;

    public PagedText(CardGameCanvas canvas, BitmapFont font, String text) {
        this.canvas = canvas;
        this.font = font;
        this.text = text;
        lineIndex = -1;

        lineHeight = this.font.glyphHeight;
        // Rows that fit in the lower two-thirds, minus one: a 320-pixel-high canvas with 9-pixel
        // glyphs gives (320 - 106) / 9 - 1 = 22.
        maxVisibleLines = (canvas.getHeight() - canvas.getHeight() / 3) / lineHeight - 1;

        lineMargin = lineHeight * 3 / 2;
        wrapText();
    }
    public final String[] getLines() {
        String[] result = new String[visibleCount];
        for (int i = 0; i < visibleCount; i++)
            result[i] = lines[i].trim();
        return result;
    }
    private void wrapText() {
        int begin = 0, end = -1;
        final String whitespace = " ,.\n?";
        lines = new String[200];
        // The added space makes sure the last word reaches a break character and is placed on a
        // line.
        text += " ";
        textLength = text.length();
        currentLine = "";
        lineIndex = 0;

        lines[lineIndex] = "";
        for (int i = 0; i < textLength; i++) {
            end++;
            // Characters pile up until a break character; then the segment since the last break,
            // break included, is placed.
            if (whitespace.indexOf(text.charAt(i)) < 0) continue;
            // With a 176-pixel screen and 9-pixel glyphs the limit is 176 - 13 = 163, so 23
            // characters (161 px) fit, and a 24th moves the pending segment to a new line.
            if ((currentLine + text.substring(begin, end + 1)).length() * 7 > canvas.screenWidth - lineMargin) {
                lines[lineIndex] = currentLine;
                currentLine = text.substring(begin, end + 1);
                lineIndex++;
            } else {
                // A newline ends the line even when there is room left on it.
                if (text.charAt(i) == '\n') {
                    lines[lineIndex] = currentLine + text.substring(begin, end + 1);
                    currentLine = "";
                    lineIndex++;
                } else {
                    currentLine += text.substring(begin, end + 1);
                }
            }
            begin = end + 1;
        }

        lines[lineIndex] = currentLine;
        lineCount = lineIndex + 1;

        // visibleCount starts as the end of the first window.
        if (lineCount <= maxVisibleLines) visibleCount = lineCount;
        else visibleCount = maxVisibleLines;
    }

    private int centerX(String text) {
        // Estimates the width as spaceWidth per character, not from the real glyph widths.
        int textWidth = font.spaceWidth * text.length();
        return (canvas.getWidth() - textWidth) / 2;
    }

    public final void paint(Graphics g) {
        int y = canvas.getHeight() / 3 + 10;

        arrowY = y - 5;
        for (int i = firstLine; i < visibleCount; i++) {
            font.drawString(g, lines[i], centerX(lines[i].trim()) + 2, y);
            y += font.glyphHeight;
        }
        textBottom = y - 10;

        //Display arrow for text scrolling
        if (lineCount > maxVisibleLines) {
            // Only the bottom arrow (source x 0) shows at the first window, only the top arrow
            // (source x 7) at the last, and both in between.
            if (visibleCount == maxVisibleLines) {
                CardGameCanvas.drawImageClipped(g, canvas.pointerImage, canvas.getWidth() - canvas.pointerImage.getWidth() - 2, textBottom, 7, 8, 0, 0);
                return;
            } else if (visibleCount == lineCount) {
                CardGameCanvas.drawImageClipped(g, canvas.pointerImage, canvas.getWidth() - canvas.pointerImage.getWidth() - 2, arrowY, 7, 8, 7, 0);
                return;
            }

            CardGameCanvas.drawImageClipped(g, canvas.pointerImage, canvas.getWidth() - canvas.pointerImage.getWidth() - 2, arrowY, 7, 8, 7, 0);
            CardGameCanvas.drawImageClipped(g, canvas.pointerImage, canvas.getWidth() - canvas.pointerImage.getWidth() - 2, textBottom, 7, 8, 0, 0);
        }
    }

    public final void scrollDown() {
        if (lineCount > maxVisibleLines) {
            if (visibleCount != lineCount) {
                firstLine ++;
                visibleCount ++;
                canvas.repaint();
            }
        }
    }

    public final void scrollUp() {
        if (lineCount > maxVisibleLines) {
            if (firstLine > 0) {
                firstLine--;
                 visibleCount--;
            }
            // Repaints even when the view is already at the top.
            canvas.repaint();
        }
    }
}
