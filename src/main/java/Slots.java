/*
 * Keeps one on-screen column of cards as a stack of card values, with size counting the live
 * entries. The column number picks a mode, and the mode sets the layout. Columns 0-7 fan downward
 * 8 px per card from y 18, and columns 8-15 show a single spot at y 0. Hit tests map screen points
 * to stack entries. Pop and highlight repaint right away, and all drawing goes through
 * game.drawSlot with position, value and mode.
 */
import javax.microedition.lcdui.Graphics;

public final class Slots {

    private CardGame game;
    private int[] values;
    private int column;
    public int size;
    public int originX = 0;
    public int mode;
    private int originY = 0;

    /**
     * Creates a new instance of Slot
     */
    public Slots(CardGame g, int column, int slotSize) {
        game = g;
        this.column = column;

        // Column 5 gives mode 2, 9 gives mode 1, 13 gives mode 0, and 16 or above gives mode 3,
        // which gets no origin.
        if (column <= 7) {
            mode = 2;
        } else if (column <= 11) {
            mode = 1;
        } else if (column <= 15) {
            mode = 0;
        } else {
            mode = 3;
        }

        // push has no bound check, so callers must keep at most slotSize cards here.
        values = new int[slotSize];
        clear();
    }

    public final void clear() {
        size = 0;
        computeSlotLayout();
    }

    public final int top() {
        if (size < 1) {
            return -1;
        }
        return values[size - 1];
    }

    public final boolean isEmpty() {
        if (size == 0) {
            return true;
        }
        return false;
    }

    private void computeSlotLayout() {

        switch (mode) {
            case 2: // columns 0-7: piles stacked downward
                originY = 18;
                // Each column is 15 px wide; column 2 gives x = 3 + 30 = 33.
                originX = 3 + (column * 15);
                break;

            case 1: // columns 8-11
                originY = 0;
                // Column 8 gives 7 + 4 * 15 = 67, four column widths right of column 12's x of 0.
                originX = 7 + ((column - 8) + 4) * 15;
                return;

            case 0: // columns 12-15
                originY = 0;
                originX = (column - 12) * 15;
                return;

            default:
                break;
        }
    }

    public final boolean contains(int x, int y) { // is point in this slot?

        if (mode == 2) {
            // A pile has no lower edge, so any point below its origin inside the 22 px wide band
            // hits it.
            if (x >= originX && x <= originX + 22 && y >= originY) {
                return true;
            }
        } else if (mode == 1 || mode == 0) {
            if (x >= originX && x <= originX + 22 && y >= originY && y <= originY + 26) {
                return true;
            }
        }

        return false;
    }

    public final int findIndexAt(int x, int y) {
        // checks the entries from the topmost one down
        if (size == 0 && (x < originX || x > originX + 22 || y < originY || y > originY + 26)) {
            return -1;
        }
        // Scanning from the top card down returns the card in front where fanned cards overlap.
        for (int i = size - 1; i >= 0; i--) {
            if (hitsSlot(i, x, y)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hitsSlot(int index, int x, int y) {
        int yOffset = slotY(index);
        if (x >= originX && x <= originX + 22 && y >= yOffset && y <= yOffset + 26) {
            return true;
        }
        return false;
    }

    public final int slotY(int index) {
        switch (mode) {
            case 2:
                // pile: stack downward by index
                if (size < 1) {
                    return originY;
                }
                // Index 3 in a pile sits at 18 + 3 * 8 = 42.
                return originY + (index * 8);
        }
        // other modes are single top card anchored at originY
        return originY;
    }

    public final int getOriginX() {
        return originX;
    }

    public final int topY() {
        // On an empty slot this passes -1, which slotY maps to originY.
        return slotY(size - 1);
    }

    public final void push(int index) {
        size++;
        values[size - 1] = index;

    }

    public final void pushAndDraw(Graphics g, int index, boolean animate) {
        push(index);
        drawTopCard(g);
    }

    public final int pop(Graphics g) {
        if (size == 0) {
            return -1;
        }

        int val = values[size - 1];
        // The card is drawn as an empty slot before size shrinks so its old position is
        // repainted.
        drawSlot(g, false, size - 1);
        size--;
        values[size] = -1;

        drawTopCard(g);

        return val;
    }

    public final void highlight(Graphics g, int hi, int fromTop) {
        if (size == 0) {
            return;
        }

        // Entries at hi and above are dropped from the stack. The fill starts where entry hi sat
        // and spans fromTop cards; for example, fromTop 3 gives 2 * 8 + 20 = 36 px.
        size = hi;
        g.setColor(39, 149, 0);
        // The clip is reset to the whole canvas so an earlier clip cannot cut the fill.
        g.setClip(0, 0, game.canvas.getWidth(), game.canvas.getHeight());
        g.fillRect(originX, slotY(hi), 16, ((fromTop - 1) * 8) + 20);

        drawTopCard(g);
    }

    public final int valueAt(int index) {
        return values[index];
    }

    private void drawSlot(Graphics g, boolean drawCard, int i) {
        game.drawSlot(g, drawCard, originX, slotY(i), values[i], mode);
    }

    private void drawTopCard(Graphics g) {
        if (isEmpty()) {
            // An empty slot draws its outline at index 0 with drawCard false.
            drawSlot(g, false, 0);
        } else {
            drawSlot(g, true, size - 1);
        }
    }

    public final void drawAll(Graphics g) {

        if (isEmpty()) {
            drawSlot(g, false, 0);
            return;
        }

        // Piles and mode 0 draw bottom to top so upper cards paint over lower ones. Other modes
        // draw only the top card.
        if (mode == 2 || mode == 0) {
            for (int i = 0; i < size; i++) {
                drawSlot(g, true, i);
            }
        } else {
            drawTopCard(g);
        }
    }
}
