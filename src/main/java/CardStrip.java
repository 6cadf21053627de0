/*
 * Renders all 52 cards once into a single image of 53 cells, each 16x20 pixels, white with grey
 * borders, stamping value and suit frames from a sprite sheet. Cell 13*s+v holds suit s and value
 * v, and the last cell is left blank.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardStrip {
    public Image image;
    private Sprite spriteSheet;

    public CardStrip(GameMIDlet midlet) {
        try {
            Image spriteImage = Image.createImage("/all9x12.png");
            spriteSheet = new Sprite(spriteImage, 7, 7);
        } catch (Exception e) { }

        image = Image.createImage(16*53, 20);
        Graphics g = image.getGraphics();

        final int bgColor = 0xffffff;
        g.setColor(bgColor);
        g.fillRect(0, 0, 16*53, 20);

        final int borderColor = 0x505050;
        g.setColor(borderColor);
        for (int i = 0; i < 53; i++) {
            // drawRect with 15x19 covers 16x20 pixels, so each border fills its whole cell.
            g.drawRect(16*i, 0, 15, 19);
        }

        for (int s = 0; s < 4; s++) {
            for (int v = 0; v < 13; v++) {
                // draw card value; suits 0 and 3 use the first row of value frames
                boolean red = (s == 0) | (s == 3);
                if (red) spriteSheet.setFrame(v);
                else spriteSheet.setFrame(v+13);
                // Suit 2, value 4 is cell 30 (x 480), so its value is drawn at x 481 and its suit
                // marks at x 488 and x 485.
                spriteSheet.setPosition(16*(13*s+v)+1, 2);
                spriteSheet.paint(g);

                // draw suit symbol beside the value
                spriteSheet.setFrame(26+s);
                spriteSheet.setPosition(16*(13*s+v)+8, 2);
                spriteSheet.paint(g);

                // draw suit symbol again below
                spriteSheet.setPosition(16*(13*s+v)+5, 11);
                spriteSheet.paint(g);
            }
	}
        // The sheet is only needed while the strip is being built.
        spriteSheet = null;
    }
}
