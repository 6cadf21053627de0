import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple frame-based sprite: the image is split into equally sized frames and
 * only the current frame is drawn. The frame is chosen with setFrame.
 */
public final class Sprite {

    public Image image;
    public int frameCount;
    public int frame;
    public int[] frames;
    private int frameOffsetX = 0;
    private int frameOffsetY = 0;
    private boolean visible = true;
    private int posX;
    private int posY;
    private int frameWidth;
    private int frameHeight;
    private int columns;
    private boolean frameDirty;

    /**
     * <p> Creates a new Sprite object from the given Image object, frame
     * width, and frame height. The frame width and frame height must be divisors
     * of image width and height, respectively.</p>
     *
     * @param image the image to use
     * @param frameWidth the width of a single frame of animation
     * @param frameHeight the height of a single frame of animation
     * @throws NullPointerException if <code>null</code> is passed as the image
     * parameter
     * @throws IllegalArgumentException if either <code>frameWidth</code> or
     * <code>frameHeight</code> are less than one
     * @throws IllegalArgumentException if the <code>image</code> width is not
     * an integer multiple of <code>frameWidth</code>
     * @throws IllegalArgumentException if the <code>image</code> height is not
     * an integer multiple of <code>frameHeight</code>
     */
    public Sprite(Image image, int frameWidth, int frameHeight) throws NullPointerException {

        this.frameWidth = frameWidth;

        this.frameHeight = frameHeight;

        // null guard
        if (image == null) {
            throw new NullPointerException("Sprite - image is null");
        } // boundary checks
        else if (frameWidth < 1) {
            throw new IllegalArgumentException();
        } else if (frameHeight < 1) {
            throw new IllegalArgumentException();
        } // does the number of frames work for the supplied image?
        else if (image.getWidth() % frameWidth != 0) {
            throw new IllegalArgumentException();
        } else if (image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException();
        }


        // width and height are according to bouds checks above
        setImage(image, frameWidth, frameHeight);
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void paint(Graphics g) {

        // no frame, or not visible
        if (frameWidth == 0 || frameHeight == 0 || visible == false) {
            return;
        }

        // For a strip of frames, the clip is narrowed to one frame and the image is shifted so
        // only the chosen frame shows; the caller's clip is restored afterwards.
        if (frameCount > 1) {
            // only update frame offset if it hase changed
            if (frameDirty) {
                updateFrameOffset();
            }
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipWidth = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();

            g.setClip(posX, posY, frameWidth, frameHeight);
            g.drawImage(image, posX - frameOffsetX, posY - frameOffsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        } else {
            g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * No range check; a frame outside frameCount, or outside frames when that array is set, is
     * used as given.
     */
    public final void setFrame(int frameNumber) {
        frame = frameNumber;
        frameDirty = true;
    }

    private void setImage(Image img, int w, int h) throws NullPointerException {

        if (img != null) {
            image = img;
            frameWidth = w;
            frameHeight = h;
            // A 64x32 image with 16x16 frames gives 4 columns and 8 frames.
            frameCount = (img.getWidth() / w) * (img.getHeight() / h);
            columns = img.getWidth() / frameWidth;
            // default to frame 0
            frame = 0;
            frameOffsetY = 0;
            frameOffsetX = 0;
            frameDirty = false;
        } else {
            throw new NullPointerException("image is null");
        }
    }

    private void updateFrameOffset() {

        // When frames is set it maps the animation step to a frame number in the image.
        int i = (frames == null) ? frame : frames[frame];
        // Frame 5 with 4 columns lies in column 1, row 1, so offsets are one frame width and one
        // frame height.
        frameOffsetX = (i % columns) * frameWidth;
        frameOffsetY = (i / columns) * frameHeight;
        frameDirty = false;
    }
}
