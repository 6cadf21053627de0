/*
 * Runs a FreeCell-style solitaire on a MIDP canvas with eight tableau piles, four foundations,
 * four one-card free cells and a scratch pile that holds a dragged run. keyPressed moves a cursor
 * over a two-row grid of piles, picks up a run, and drops it or sends it back; each step stores a
 * state code in currentState and requests a repaint. paint draws one frame for that code, mostly
 * into an off-screen board image that it then copies to the screen. Its finally block resets the
 * code to -1, and -1 is the only value at which keyPressed and the request methods accept new
 * work. Queued moves, single-card auto-moves to the foundations and the slide animations each
 * advance one step per paint, and saveState writes the piles and flags to a byte array.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable only for the background thread started by start; its run loop just waits and does no
 * game work.
 */
public final class CardGame implements Runnable {

    /**
     * State code read by paint, where -1 means nothing is waiting to be drawn. paint's finally
     * block always sets it back to -1, so a code set before a repaint is consumed by the next
     * paint call.
     */
    public int currentState = 1;
    
    public boolean soundEnabled = true;
    
    // Card positions
    public Slots[] piles;
    /**
     * Non-null only inside deal, which drops it and calls System.gc once all 52 cards are dealt.
     */
    public Deck deck;
    
    // State flags
    private boolean idle = true;
    /**
     * Set once the last queued move has played and cleared when autoMove finds nothing more to
     * send. While it or movesPending is set, FIRE cannot start a new drag.
     */
    public boolean autoMoving = false;
    public boolean movesPending = false;
    /**
     * True from drawDragStack until a drop target is chosen or the snap-back starts. While it is
     * set, arrow keys move the floating stack instead of selecting cards.
     */
    public boolean dragging = false;
    
    /**
     * Raised by 5 when autoMove detects a win, and written by saveState.
     */
    private int score = 0;
    private boolean paused = false;
    /**
     * Index in heldPile of the lowest card of the picked-up run. Cards from here to the top move
     * together.
     */
    private int cardIndex = 0;
    /**
     * Alias of piles[16]. drawDragStack fills it with the run being dragged, and moves and drops
     * read the cards from here.
     */
    public Slots tempStack;
    /**
     * When false, any key other than the two menu keys starts a new game.
     */
    public boolean inGame;
    // Cursor position
    public int cursorX, cursorY;
    public boolean autoplay = false;
    // Movement tracking
    public boolean moveStarted = false;
    private Image cursorImage;
    
    // Timer for animations
    private Timer timer = new Timer();

    private GameMIDlet midlet;
    private GameTimerTask repaintTask;

    // Maps cursor cells (column + row * 8) to pile indices
    private int[] cellOrder = { 0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15, 8, 9, 10, 11 };
    
    // Selection cursor for pile navigation
    private int selectedPile = 0;   // Column of the cursor
    private int selectedDepth = 0;  // Row of the cursor (0 = tableau, 1 = top row)
    private int selectedIndex = 0;  // Card index within tableau pile (0-based, for runs)
    /**
     * Written only by saveState in this class.
     */
    private int limit = 128;
    
    /**
     * Off-screen copy of the whole board, 30 pixels taller than the canvas. Most states draw into
     * it and then copy it to the screen.
     */
    private Image boardImage;
    private Graphics boardGraphics;
    
    /**
     * Pixel height of the stack image in dragBuffer, set by drawDragStack and used by drawDropped
     * as the clip height.
     */
    private int dragHeight;
    
    // Set while paint() is running
    public boolean painting = false;

    /**
     * One row of {from, to}, so the queue holds a single move. queueMove resets moveCount to 0
     * before adding so the row is reused.
     */
    private Slots[][] pendingMoves;
    private int[] pendingCounts;
    private int moveIndex;
    private int moveCount;
    
    // Animation fields for move
    private Slots animTarget;
    private int movedCount;
    /**
     * Up to 13 cards recorded by moveStack, the longest possible suit run.
     */
    private int[] movedCards = new int[13];
    /**
     * Set by moveStack for an animated move and cleared when animateSnapBack finishes. keyPressed
     * ignores keys while it is set.
     */
    private boolean animatingMove = false;
    /**
     * Set by the snap-back branch of keyPressed and cleared by animateDrop once the run is back.
     * keyPressed ignores keys meanwhile.
     */
    private boolean returning = false;
    /**
     * Height in pixels of the returning stack, with 8 per overlapping card plus 20 for the last
     * card.
     */
    private int dragLength;
    /**
     * Step counter from 0 to 6 shared by both slide animations. Steps 0-4 draw, step 5 erases the
     * last image, and step 6 finishes.
     */
    private int frame;
    private int savedState;
    /**
     * Where the previous animation frame was drawn, so backBuffer can be pasted back there before
     * the next frame.
     */
    private int animX, animY;
    private int startX, startY;
    private int endX, endY;
    
    // Cursor position when the drag started
    private int origPile;
    private int origDepth;
    private int origIndex;
    /**
     * True when backBuffer holds the board under a previously drawn frame that must be restored
     * first.
     */
    private boolean drewFrame = false;
    private Slots heldPile = null;
    /**
     * Pile chosen for the drop, or null when the drop lands back on the source pile.
     */
    private Slots targetPile = null;

    // Drag images
    public Image dragBuffer;
    /**
     * dragBuffer holds the picked-up stack as it looked on the board. backBuffer holds the board
     * under the stack's current drawn position, used to erase it.
     */
    public Graphics dragBufferGraphics;
    public Image backBuffer;
    public Graphics backBufferGraphics;
    
    /**
     * Board position where the dragged stack is currently drawn and where the snap-back starts.
     */
    private int dragX;
    private int dragY;

    private int dropX;
    private int dropY;
    /**
     * Offset from the stack's origin to the cursor at pickup, kept so the stack follows the cursor
     * at the same relative spot.
     */
    private int grabOffsetX;
    private int grabOffsetY;
    
    public CardGameCanvas canvas;

    /**
     * run keeps looping while this equals its own thread. start replaces it and stop clears it,
     * either of which ends the old loop.
     */
    public static Thread thread;

    private Image backgroundImage = null;
    private Sprite cardSprite;

    /**
     * Creates the game that will use the given canvas for rendering.
     */
    public CardGame(GameMIDlet midlet, CardGameCanvas canvas) {
        // Packed data tables, not read afterwards
        byte[] packedData = {2, 74, 58, -128, 64, 2, -118, 35, 66, 84, 39, 66, -108, 43, 66, -44, 47, 67, 20, 51, 67, 84, 55,
                67, -108, 89, 26, 16, -94, -114, 65, 100, 96, 0};
        byte[] packedDataShort = {2, 74, 58, -128, 64, 0, 106, 35, 2, -80, 0};
        byte[] packedDataAlt = {2, 74, 58, -128, 64, 0, -119, 35, 4, 28, -128, 0};
        
        this.canvas = canvas;
        this.midlet = midlet;
        // Registers this game with the midlet before anything else is built.
        this.midlet.gameState = this;
        
        // The board image is 30 pixels taller than the canvas.
        boardImage = Image.createImage(canvas.getWidth(), canvas.getHeight() + 30 );
        boardGraphics = boardImage.getGraphics();
        
        // Both drag buffers are 16 pixels wide, one card column, and as tall as the canvas so the
        // longest run fits.
        dragBuffer = Image.createImage(16, canvas.getHeight());
        dragBufferGraphics = dragBuffer.getGraphics();

        backBuffer = Image.createImage(16, canvas.getHeight());
        backBufferGraphics = backBuffer.getGraphics();

        // Frames are 16 by 20 pixels, and drawSlot and animateSnapBack select a frame by card
        // number.
        cardSprite = new Sprite(new CardStrip(midlet).image, 16, 20);
        
        // Piles 0-7 act as tableau, 8-11 as foundations and 12-15 as free cells, as autoMove,
        // countEmptyCells and checkWin index them. Pile 16 is the scratch pile, which the 16-pile
        // drawing, drop and save loops leave out.
        piles = new Slots[17];
        for (int i = 0; i < 8; i++) {
            piles[i] = new Slots(this, i, 18);
        }
        for (int i = 8; i < 12; i++) {
            piles[i] = new Slots(this, i, 13);
        }
        for (int i = 12; i < 16; i++) {
            piles[i] = new Slots(this, i, 1);
        }

        tempStack = piles[16] = new Slots(this, 16, 5);
        
        // A single queue row, matching the one move queueMove ever stores.
        pendingMoves = new Slots[1][2];
        pendingCounts = new int[1];
        
        this.repaintTask = new GameTimerTask(this);
        // The task first runs immediately and then every 50 ms.
        timer.schedule(this.repaintTask, 0, 50);       // 50 ms (~20 fps)

        try 
        {
            // If any image fails to load, the message is printed and construction goes on with the
            // remaining images left null.
            cursorImage = Image.createImage("/cursor.png");
            
            Image.createImage("/win.png");
            
            Image.createImage("/freeCell1.png");
            Image.createImage("/freeCell2.png");
            
            backgroundImage = Image.createImage("/playBg.png");
        } catch (Exception ex)
        {
            System.out.println("Game Paint--------------"+ex);
        }
    }
    
    /**
     * Starts the game thread.
     */
    public final void start() {
        // Storing the new thread in the static field makes any earlier loop see a different thread
        // and exit.
        Thread t = new Thread(this);
        thread = t;
        t.start();
    }

    /**
     * Stops the game thread.
     */
    public static void stop() {
        // The running loop exits after its current wait of at most about 70 ms.
        thread = null;
    }

    /**
     * Game thread loop.
     * Waits in steps of about 70 ms until the thread is stopped.
     */
    public final void run() {
        try {
            final int target = 70;
            Thread cur = Thread.currentThread();

            while (thread == cur) {
                long t = System.currentTimeMillis();
                if (thread != cur) {
                    break;
                }
                // t was taken just before the check, so the delay is close to the full 70 ms on
                // each pass.
                long delay = t + target - System.currentTimeMillis();
                if (delay > 0) {
                    synchronized (this) {
                        wait(delay);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupted wait, ends the loop silently.
            return;
        }
    }
    
    /**
     * Starts a new game: deals cards to the tableau.
     */
    public final void newGame() {
        moveStarted = false;
        inGame = true;
        deal();
        
        selectedPile = 0;
        selectedDepth = 0;
        // Pile 0 holds 7 cards after the deal, so this selects index 6, the top card.
        selectedIndex = piles[selectedPile].size - 1;  // Start at top card
        cursorX = pileX(piles[selectedPile]);
        cursorY = pileY(piles[selectedPile]);        
        
        // State 1 makes the next paint redraw the whole board into boardImage.
        currentState = 1;
        
        requestRepaint();
    }

    /**
     * Clears all 17 piles, the scratch pile included, so no cards carry over into a new deal.
     */
    private void clearPiles() {
        for (int i = 0; i < 17; i++) {
            piles[i].clear();
        }
        heldPile = null;
        resetFlags();

        currentState = -1;
    }

    private void resetFlags() {
        movesPending = false;
        autoMoving = false;
        dragging = false;
    }

    private static int pileX(Slots p) {
        // Cursor anchor for a pile, 11 pixels right of its origin. paint draws the cursor image 4
        // pixels left of this.
        return p.originX + 11;
    }

    private static int pileY(Slots p) {
        return p.topY() + 5;
    }

    private static int cardY(Slots p, int idx) {
        // findRunStart returns -1 for an empty pile, and that is mapped to the first slot here.
        if (idx == -1) {
            idx = 0;
        }
        // For an empty pile the position comes from slotY(-1), whatever index is asked for.
        if (p.size == 0) {
            return p.slotY(p.size - 1) + 5;
        }
        return p.slotY(idx) + 5;
    }

    /**
     * Deal all cards from deck.
     */
    private void deal() {
        clearPiles();
        deck = new Deck();
        deck.reset();
        int idx = 0;
        // Cards go round-robin over piles 0-7; 52 = 6 × 8 + 4, so piles 0-3 end with 7 cards and
        // piles 4-7 with 6.
        for (int i = 0; i < 52; i++) {
            int card = deck.draw();
            piles[idx++].push(card);
            if (idx == 8) {
                idx = 0;
            }
        }
        deck = null;
        System.gc();
        currentState = -1;
        
        requestRepaint();
    }

    private void requestRepaint() {
        // Calls made while paint is running are dropped, so no new paint is requested from inside
        // a paint.
        if (painting) {
            return;
        }
        canvas.repaint();
    }
    
    /**
     * Draws the current state on the canvas.
     * Handles all display updates and animations.
     * 
     * @param g Graphics context for drawing
     */
    public final void paint(Graphics g) {
       try
       {
        painting = true;

        // Each case draws one frame. The state is then reset to -1 in the finally block.
        switch (currentState) {
            case -1:
            case 0:
                // States -1 and 0 only copy the existing board image to the screen.
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                drawBoard(boardGraphics);
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                drawDragged(g);
                break;
            case 4:
                // Plays one queued move into the board image. The screen copy is skipped while
                // that move has started a slide animation.
                playPendingMoves(boardGraphics);
                if (!animatingMove) {
                    g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                autoMove(boardGraphics);
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawDropped(g);
                break;
            case 8:
                drawTargetMove(boardGraphics);
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                // Hands over to the canvas's screen state 14 instead of drawing the board.
                canvas.screenState = 14;
                canvas.repaint();
                break;
            case 13:
                animateDrop(boardGraphics);
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 14:
                animateSnapBack(boardGraphics);
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 15:
                drawBoard(boardGraphics);
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(0xff0000);
                g.drawString("ROUND", canvas.getWidth() / 2, (canvas.getHeight() / 2 - 13), Graphics.HCENTER | Graphics.BASELINE);
                g.drawString("ROUND", canvas.getWidth() / 2, (canvas.getHeight() / 2 + 13), Graphics.HCENTER | Graphics.BASELINE);
                break;
        }
        // The cursor is drawn last in every state so it stays above cards and animations.
        g.drawImage(cursorImage, cursorX - 4, cursorY, Graphics.TOP | Graphics.LEFT);
       }catch(Exception ex)
       {
           System.out.println("pait exception ex"+ex);
       }
       finally
       {
        currentState = -1;
        painting = false;
       }
    }
    
    private void autoMove(Graphics g) {
        // Find the lowest rank on the foundations, then move a card of the
        // next rank (or the one after it) from a tableau or free cell.
        
        int lowestBaseRank = 13;
        // Finds the lowest foundation rank. If top() reports an empty foundation as -1, rankOf
        // gives -2, so with one foundation empty the target rank becomes -1 and only cards with
        // card % 13 == 12 qualify in the first test.
        for (int b = 8; b < 12; b++) {
            if (rankOf(piles[b].top()) < lowestBaseRank) {
                lowestBaseRank = rankOf(piles[b].top());
            }
        }
        // Converts the lowest rank on the foundations into the rank that may move next. For
        // example, tops of ranks 3, 1, 4 and 2 give 1, then 2.
        lowestBaseRank++;
        
        // Scan tableaus and free cells for cards that can move to foundations.
        for (int i = 0; i < 16; i++) {
            // Foundations are not a source.
            if (i >= 8 && i <= 11) {
                // Piles 8-11 are skipped, so sources are the tableau piles 0-7 and the free cells
                // 12-15.
                continue;
            }
            int card = piles[i].top();
            if (card == -1) {
                continue;
            }
            
            // A card of the needed rank goes to the first foundation that is empty or whose top
            // card shares its suit.
            if (rankOf(card) == lowestBaseRank) {
                for (int dest = 8; dest < 12; dest++) {
                    if (piles[dest].isEmpty()) {
                        animateMove(g, piles[i], piles[dest]);
                        return;
                    }
                    // Only place on base of same suit.
                    if (card / 13 == piles[dest].top() / 13) {
                        // One card is moved per call; the state machine has to request another
                        // auto-move to continue.
                        animateMove(g, piles[i], piles[dest]);
                        return;
                    }
                }
                continue;
            }
            
            // A card one rank above the needed rank moves only onto a same-suit foundation whose
            // top is exactly one rank below it.
            if (rankOf(card) == lowestBaseRank + 1) {
                for (int dest = 8; dest < 12; dest++) {
                    if (piles[dest].isEmpty()) {
                        continue;
                    }
                    boolean rank = (rankOf(card) == rankOf(piles[dest].top()) + 1);
                    boolean color = (card / 13 == piles[dest].top() / 13);
                    if (rank && color) {
                        animateMove(g, piles[i], piles[dest]);
                        return;
                    }
                }
            }
        }

        // Nothing is left to move, so the auto-move phase ends and the game is idle again.
        autoMoving = false;
        moveIndex = moveCount - 1;
        idle = true;

        // Check for win
        if (checkWin()) {
            // checkWin has already cleared inGame; the win adds 5 to the score.
            inGame = false;
            score += 5;
        }
    }

    private void animateMove(Graphics g, Slots from, Slots to) {
        // off is the index of the top card, so only that single card moves.
        int toMove = from.size - 1;
        moveStack(g, from, to, toMove, true);
    }

    private void playPendingMoves(Graphics g) {
        if (!movesPending) {
            return;
        }
        
        // The stored count is passed to moveStack as the start index of the run to move.
        Slots from = pendingMoves[moveIndex][0];
        Slots to = pendingMoves[moveIndex][1];
        int amount = pendingCounts[moveIndex];
        
        moveStack(g, from, to, amount, false);
        moveIndex++;
        
        // After the last queued move, the queue is marked played and auto-move is flagged.
        if (moveIndex >= moveCount) {
            // After the last queued move, movesPending is cleared and autoMoving is set so
            // automatic foundation moves can follow.
            movesPending = false;
            autoMoving = true;
        }
    }

    private void moveStack(Graphics g, Slots from, Slots to, int off, boolean anim) {
        // With no destination, a mode-2 source has its top card popped and pushed back, which
        // redraws it.
        if (to == null) {
            // Pop and redraw the top card of a tableau pile.
            if (from.mode == 2) {
                int card = from.pop(g);
                from.pushAndDraw(g, card, true);
            }
            return;
        }
        
        // movedCards is refilled from index 0 for every move.
        movedCount = 0;
        if (anim) {
            // Animate the move when possible.
            animTarget = to;
            animatingMove = true;
            drewFrame = false;
            frame = 0;
            savedState = currentState;
            startX = from.getOriginX();
            startY = from.topY();
            endX = to.getOriginX();
            endY = to.topY();
            
            // Records the source's top card once per card at or above off, without popping.
            // animateMove passes off = size-1, so exactly one card is recorded.
            for (int i = from.size - 1; i >= off; i--) {
                movedCards[movedCount++] = from.valueAt(from.size - 1);
            }
            // The cards reach the destination only when animateSnapBack finishes, since it pushes
            // movedCards onto animTarget.
            from.highlight(g, off, from.size - off);
            return;
        }
        
        // Pops from the top, so movedCards ends up holding the cards top first.
        for (int i = from.size - 1; i >= off; i--) {
            movedCards[movedCount++] = from.valueAt(from.size - 1);
            from.pop(g);
        }
        from.highlight(g, off, from.size - off);
        // The destination receives the scratch pile's copy of the run from bottom to top, not
        // movedCards.
        for (int i = 0; i < tempStack.size; i++) {
            to.pushAndDraw(g, tempStack.valueAt(i), true);
        }
    }

    private void animateDrop(Graphics g) {
        // The final step puts the returning run back on its source pile and restores the cursor to
        // where the drag began.
        if (frame > 5) {
            for (int i = 0; i < tempStack.size; i++) {
                heldPile.push(tempStack.valueAt(i));
            }
            
            heldPile.drawAll(g);
            selectedPile = origPile;
            selectedDepth = origDepth;
            cursorX = pileX(heldPile);
            cursorY = cardY(heldPile, origIndex);

            returning = false;
            return;
        }
        // Erases the previous frame by pasting back the board saved under it.
        if (drewFrame) {
            g.setClip(animX, animY, 16, dragLength);
            g.drawImage(backBuffer, animX, animY, Graphics.TOP | Graphics.LEFT);
        }
        // Step 5 only erases and advances, so the stack image is never drawn at the end point;
        // drawAll on the next step draws the real cards there.
        if (frame == 5) {
            frame++;
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            return;
        }
        // Linear slide in five steps. For example, with startX 40, endX 10 and frame 2, the x is
        // 40 + 2 × (-30) / 5 = 28.
        animX = startX + frame * (endX - startX) / 5;
        animY = startY + frame * (endY - startY) / 5;
        // Saves the board under the new position before drawing, so the next step can erase it.
        backBufferGraphics.drawImage(boardImage, -animX, -animY, Graphics.TOP | Graphics.LEFT);
        drewFrame = true;
        
        g.setClip(animX, animY, 16, dragLength);
        g.drawImage(dragBuffer, animX, animY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        frame++;
    }

    private void animateSnapBack(Graphics g) {
        if (frame > 5) {
            // movedCards holds the cards top first, so pushing from the last entry down keeps the
            // original bottom-to-top order.
            for (int i = movedCount-1; i >= 0; i--) {
                animTarget.pushAndDraw(g, movedCards[i], true);
            }

            animatingMove = false;
            currentState = savedState;
            return;
        }
        if (drewFrame) {
            g.setClip(animX, animY, 16, 20);
            g.drawImage(backBuffer, animX, animY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        if (frame == 5) {
            frame++;
            return;
        }
        animX = startX + frame * (endX - startX) / 5;
        animY = startY + frame * (endY - startY) / 5;
        backBufferGraphics.drawImage(boardImage, -animX, -animY, Graphics.TOP | Graphics.LEFT);
        drewFrame = true;

        // Only the first recorded card is shown while sliding, at 16 by 20 pixels.
        cardSprite.setFrame(movedCards[0]);
        cardSprite.setPosition(animX, animY);
        cardSprite.paint(g);
        frame++;
    }

    private void drawBoard(Graphics g) {
        // Draws piles 0-15 over the background; the scratch pile is never drawn as a pile.
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 16; i++) {
            piles[i].drawAll(g);
        }
    }

    /**
     * Renders a card or empty slot at the specified position with appropriate styling.
     *
     * @param g The graphics context to draw on
     * @param drawCard True to draw a card, false to draw an empty slot
     * @param x The x-coordinate where to draw
     * @param y The y-coordinate where to draw
     * @param cardId The ID of the card to draw (only used if drawCard is true)
     * @param drawType The type of slot to draw (0 and 1 draw an outline)
     */
    public final void drawSlot(Graphics g, boolean drawCard, int x, int y, int cardId, int drawType) {
        if (drawCard && cardId >= 0) {
            cardSprite.setFrame(cardId);
            cardSprite.setPosition(x, y);
            cardSprite.paint(g);
            return;
        } else {
            // Empty slots with y of 2 or less get no green fill.
            if (y > 2)
            {
                g.setColor(0x27, 0x95, 0);
                g.fillRect(x, y, 16, 20);
            }
        }

        // The outline is reached only for empty slots, because the card branch returns first.
        if (drawType == 1 || drawType == 0) {
            g.setColor(0);
            g.drawRect(x, y, 15, 19);
        }
    }

    private void drawDragged(Graphics g) {
        if (heldPile == null) {
            return;
        }

        // 8 pixels per overlapping card plus one full 20-pixel card. For example, size 7 and
        // cardIndex 4 give 2 × 8 + 20 = 36.
        int stackHeight = (heldPile.size - cardIndex - 1) * 8 + 20;
        drawDragStack(g, heldPile.originX, heldPile.slotY(cardIndex), 16, stackHeight);
    }

    private void drawDragStack(Graphics g, int x, int y, int width, int height) {
        dragHeight = height;
        // Captures the stack as it looks on the board before it is highlighted.
        dragBufferGraphics.drawImage(boardImage, -x, -y, Graphics.TOP | Graphics.LEFT);
        tempStack.clear();
        
        for (int i = cardIndex; i < heldPile.size; i++) {
            tempStack.push(heldPile.valueAt(i));
        }
        // Highlights the lifted cards on the board image.
        heldPile.highlight(boardGraphics, cardIndex, heldPile.size - cardIndex);
        
        dragging = true;
        // Captures the board under the stack after the highlight; drawTargetMove pastes this back
        // when the stack is dropped.
        backBufferGraphics.drawImage(boardImage, -x, -y, Graphics.TOP | Graphics.LEFT);

        // The floating copy is drawn one pixel down and right of its board position.
        g.setClip(x + 1, y + 1, width, height);
        g.drawImage(dragBuffer, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }
    
    private void drawDropped(Graphics g) {
        g.setClip(-dropX, -dropY, 16, dragHeight);
        // Saves the board under the new position, so a later drop can paste it back at dragX and
        // dragY.
        backBufferGraphics.drawImage(boardImage, -dropX, -dropY, Graphics.TOP | Graphics.LEFT);
        
        dragX = dropX;
        dragY = dropY;
        
        g.setClip(dropX, dropY, 16, dragHeight);
        g.drawImage(dragBuffer, dropX, dropY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    private void drawTargetMove(Graphics g) {
        // Pushes the scratch pile's run onto the source pile before the destination is decided.
        for (int i = 0; i < tempStack.size; i++) {
            heldPile.push(tempStack.valueAt(i));
        }
        
        // Restores the board under the last drawn position of the floating stack.
        g.drawImage(backBuffer, dragX, dragY, Graphics.TOP | Graphics.LEFT);
        // With no target, or the source pile as target, the source pile is just redrawn in place.
        if (targetPile == null || targetPile == heldPile) {
            heldPile.drawAll(g);
            return;
        }
        
        // cardIndex becomes the start index of the single queued move; it plays when the
        // pending-moves state is requested.
        queueMove(heldPile, targetPile, cardIndex);
    }

    private int findRunStart() {
        // Walks down from the second card from the top while each card is one rank above and
        // opposite in color to the card on it. For an empty pile the loop never runs and the
        // result is -1.
        int i = piles[selectedPile].size - 2;
        while (i >= 0 && isAlternatingColor(piles[selectedPile].valueAt(i), piles[selectedPile].valueAt(i + 1))) {
            i--;
        }
        i++;
        // Caps the run at empty free cells + 1 cards. For example, size 10 with a run from index 5
        // and 2 empty cells gives 10 - 2 - 1 = 7.
        if (piles[selectedPile].size - i > countEmptyCells() + 1) {
            i = piles[selectedPile].size - countEmptyCells() - 1;
        }
        return i;
    }

    private int countEmptyCells() {
        int count = 0;
        for (int i = 12; i <= 15; i++) {
            if (piles[i].isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Handles key press events.
     * Supports menu navigation, card movement, and game controls.
     * @param keyCode The key that was pressed
     */
    public final void keyPressed(int keyCode) {
        // Menu and pause controls
        if (keyCode == -6) {
            canvas.showNewGamePrompt();
            return;
        } else if (keyCode == -7) {
            canvas.pauseGame();
            return;
        }
        // The paused flag blocks all keys except the two menu keys handled above.
        if (paused) {
            return;
        }
        if (!inGame) {
            newGame();
            return;
        }
        
        // Keys are ignored while a slide animation runs.
        if (animatingMove || returning) {
            return;
        }
        
        // Keys are accepted only once the previous state has been painted, so a state code is
        // never overwritten before it is drawn.
        if (currentState != -1) {
            return;
        }

        int gameAction = canvas.getGameAction(keyCode);
        // Key 5 or FIRE while dragging drops; the first pile under the cursor that accepts the
        // run wins, and the source pile cancels the drop.
        if (dragging && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)) {
            // Target drop pile.
            for (int i = 0; i < 16; i++) {
                // Scans piles 0-15, foundations included, for one under the cursor.
                if (piles[i].contains(cursorX, cursorY)) {
                    if (piles[i] == heldPile) {
                        setTarget(null);
                        return;
                    }
                    // Index 0 checks the bottom card of the dragged run. Mode 1 needs index ==
                    // size-1, so only a single card can go there.
                    if (canDrop(tempStack, piles[i], 0)) {
                        if (i <= 7) {
                            // Selects the index the first dropped card will occupy on a tableau
                            // pile.
                            selectedIndex = piles[i].size;
                        }
                        setTarget(piles[i]);
                        return;
                    }
                }
            }
            
            // Snap back.
            returning = true;
            // No pile accepted the run, so the snap-back fields are set for animateDrop, which
            // reads them and clears returning.
            movedCount = 0;
            animTarget = heldPile;
            drewFrame = false;
            // For example, 3 cards give (3 - 1) × 8 + 20 = 36 pixels.
            dragLength = (tempStack.size - 1) * 8 + 20;
            frame = 0;
            savedState = currentState;
            // The slide starts at the stack's current drawn position. endX and endY still hold the
            // source position saved when the drag began.
            startX = dragX;
            startY = dragY;
            dragging = false;
            return;
        } else if (gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT || gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            if (gameAction == Canvas.RIGHT) {
                if (selectedPile < 7) {
                    selectedPile++;
                }
            } else if (gameAction == Canvas.LEFT) {
                if (selectedPile > 0) {
                    selectedPile--;
                }
            } else if (gameAction == Canvas.DOWN) {
                // On the top row, DOWN only returns to the tableau row.
                if (selectedDepth > 0) {
                    // Move from the top row down to the tableau row
                    selectedDepth--;
                } else {
                    // While dragging, DOWN on the tableau row does nothing.
                    if (dragging) {
                        return;
                    }
                    
                    // On the tableau row: step the cursor to the next card if it lies within the pile
                    int nextY = cardY(piles[selectedPile], selectedIndex + 1);
                    
                    // Steps to the next card while that slot does not lie below the pile's top
                    // position. Otherwise control falls through and the selection is reset to the
                    // run start.
                    if (nextY <= pileY(piles[selectedPile])) {
                        cursorY = nextY;
                        selectedIndex = selectedIndex + 1;
                        requestRepaint();
                        
                        return;
                    }
                }
            } else if (gameAction == Canvas.UP) {
                // UP first walks back through the movable run. Only from its first card does the
                // cursor move to the top row.
                if ((selectedDepth == 0) && (selectedIndex > findRunStart()) && !dragging) {
                    // Try to move to previous card in tableau
                    selectedIndex--;
                    cursorY = cardY(piles[selectedPile], selectedIndex);
                    requestRepaint();
                    
                    return;
                }
                
                // Otherwise move up to the top row
                if (selectedDepth < 1) {
                    selectedDepth++;
                }
            }
            
            // Update cursor position based on pile and selectedDepth
            int pile = cellOrder[selectedPile + selectedDepth * 8];
            // The pile comes from cellOrder[column + depth × 8]. Row 0 maps columns 0-7 to tableau
            // 0-7, and row 1 maps columns 0-3 to free cells 12-15 and columns 4-7 to foundations
            // 8-11. For example, column 5 on the top row gives entry 13, which is pile 9.
            cursorX = pileX(piles[pile]);

            if (!dragging) {
                if (pile < 8) {
                    // On a tableau pile, the cursor lands on the first card of the movable run.
                    selectedIndex = findRunStart();
                    cursorY = cardY(piles[pile], selectedIndex);
                } else {
                    cursorY = cardY(piles[pile], 0);
                }
            } else {
                // While dragging, the cursor sits 11 pixels below the pile anchor. Near the bottom
                // edge it is pulled up by 22 pixels instead.
                cursorX++;
                cursorY = pileY(piles[pile]);
                cursorY += 11;
                if (cursorY > canvas.getHeight() - 11) {
                    cursorY -= 22;
                }
            }

            // Moves the floating stack so it keeps its pickup offset from the cursor; state 7
            // draws it there.
            if (dragging && currentState == -1) {
                dropX = cursorX - grabOffsetX;
                dropY = cursorY - grabOffsetY;
                currentState = 7;
            }

            requestRepaint();
            return;
        } else if (!autoMoving && !movesPending && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)) {
            // Start drag from current selection
            for (int i = 0; i < 16; i++) {
                // Foundations cannot be picked up from.
                if (i >= 8 && i <= 11) {
                    continue;
                }
                int index = piles[i].findIndexAt(cursorX, cursorY);
                if (index != -1) {
                    heldPile = piles[i];
                    cardIndex = index;
                    // The pickup is refused unless the cards from index up form a run short enough
                    // for the free cells.
                    if (!canMoveRun(heldPile, index)) {
                        return;
                    }
                    currentState = 2;

                    dragX = piles[i].originX;
                    dragY = piles[i].slotY(index);
                    // The source position is kept as the end point of a later snap-back.
                    endX = dragX;
                    endY = dragY;

                    // Saves the cursor selection so a snap-back can restore it.
                    origPile = selectedPile;
                    origDepth = selectedDepth;
                    origIndex = selectedIndex;
    
                    grabOffsetX = cursorX - dragX;
                    grabOffsetY = cursorY - dragY;
    
                    requestRepaint();
                    return;
                }
            }
            
            // No card is under the cursor, so the canvas is just repainted.
            canvas.repaint();
        }
    }

    private boolean canMoveRun(Slots p, int index) {
        if (p.isEmpty()) {
            return false;
        }
        // Checks each adjacent pair from index up in piles[selectedPile] for descending rank and
        // alternating color.
        for (int i = p.size - 2; i >= index; i--) {
            if (!isAlternatingColor(piles[selectedPile].valueAt(i), piles[selectedPile].valueAt(i + 1))) {
                return false;
            }
        }
        // At most empty free cells + 1 cards may move. For example, size 8 and index 5 give 3
        // cards, which needs at least 2 empty cells.
        return p.size - index <= countEmptyCells() + 1;
    }

    private void setTarget(Slots target) {
        targetPile = target;
        dragging = false;
        // State 8 makes the next paint call drawTargetMove.
        currentState = 8;
        
        requestRepaint();
    }

    private boolean queueMove(Slots from, Slots to, int i) {
        moveStarted = true;
        idle = false;
        autoMoving = false;
        movesPending = true;
        // Resets the queue so the single row is reused.
        moveCount = 0;
        moveIndex = 0;
        addPendingMove(from, to, i);
        heldPile = null;
        
        return true;
    }

    private void addPendingMove(Slots from, Slots to, int i) {
        // There is no bounds check, so callers must keep moveCount below the queue's length of
        // one.
        pendingMoves[moveCount][0] = from;
        pendingMoves[moveCount][1] = to;
        pendingCounts[moveCount] = i;
        moveCount++;
    }

    private boolean canDrop(Slots source, Slots target, int index) {
        // Dropping onto the source itself is always refused.
        if (source == null || (source == target)) {
            return false;
        }
        if (target.mode == 0) {
            // A mode-0 target takes one card only, and only when the source is not a mode-1 pile.
            if (target.size + source.size > 1 || (source.mode == 1)) {
                return false;
            }
        }
        switch (target.mode) {
            case 0:
                if (target.size == 0) {
                    return true;
                } else {
                    return false;
                }
            case 1:
                // A mode-1 target accepts only when index is the source's top index, then checks
                // the top card against the target's top.
                if (index != source.size - 1) {
                    return false;
                } else {
                    return canPlaceOn(source.top(), target.top());
                }
            case 2:
                // A mode-2 target accepts anything when empty; otherwise its top must be one rank
                // above and opposite in color to the card at index.
                return target.isEmpty() ? true : isAlternatingColor(target.top(), source.valueAt(index));
            default:
                return false;
        }
    }

    private boolean canPlaceOn(int sourceCard, int targetCard) {
        // An empty target (-1) takes only a rank -1 card, that is, one with card % 13 == 12.
        if (targetCard == -1) {
            return rankOf(sourceCard) == -1;
        }
        // Same suit (card / 13) and exactly one rank higher. For example, 14 (suit 1, rank 1) goes
        // onto 13 (suit 1, rank 0).
        if (sourceCard / 13 == targetCard / 13 && rankOf(sourceCard) == rankOf(targetCard) + 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isAlternatingColor(int bottomCard, int topCard) {
        // For example, bottom 5 (suit 0, color 0, rank 5) and top 17 (suit 1, color 1, rank 4)
        // pass.
        if (colorOf(bottomCard) == colorOf(topCard)) {
            return false;
        } else {
            return rankOf(bottomCard) == rankOf(topCard) + 1;
        }
    }

    private static int rankOf(int card) {
        // An empty-pile value gives -2, below every real rank.
        if (card < 0) {
            return -2;
        } else {
            int val = card % 13;
            // The card with index 12 in its suit ranks -1, below rank 0. For example, 38 % 13 = 12
            // gives -1.
            return val == 12 ? -1 : val;
        }
    }

    private static int colorOf(int card) {
        int suit = card / 13;
        // Suits 0 and 3 give color 0, and suits 1 and 2 give color 1.
        return suit != 0 && suit != 3 ? 1 : 0;
    }

    /**
     * Switches to the state that plays the queued moves.
     */
    public final void requestPendingMoves() {
        // Like the other request methods, it sets the state only when nothing is pending, and the
        // next paint consumes it.
        if (currentState != -1) {
            return;
        }
        currentState = 4;
        
        requestRepaint();
    }
    
    /**
     * Requests an automatic move of a card to the foundations.
     */
    public final void requestAutoMove() {
        if (currentState != -1) {
            return;
        }
        currentState = 5;
        
        requestRepaint();
    }

    private boolean checkWin() {
        for (int i = 8; i < 12; i++) {
            // A win needs 13 cards on each of the four foundations; a win also clears inGame.
            if (piles[i].size != 13) {
                return false;
            }
        }
        inGame = false;
        return true;
    }
    
    /**
     * Requests switching the canvas to screen state 14.
     */
    public final void requestWinScreen() {
        if (currentState != -1) {
            return;
        }
        currentState = 11;
        
        requestRepaint();
    }

    public final byte[] saveState() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        // Write piles content
        for (int i = 0; i < 16; i++) {
            // Layout per pile 0-15: an int count, then that many int cards. The scratch pile is
            // not saved, and a reader must follow the same order.
            dos.writeInt(piles[i].size);
            for (int j = 0; j < piles[i].size; j++) {
                dos.writeInt(piles[i].valueAt(j));
            }
        }

        // Written after the piles: score, five booleans, limit and soundEnabled. With 52 cards in
        // the 16 piles that totals 64 + 208 + 4 + 5 + 4 + 1 = 286 bytes.
        dos.writeInt(score);
        dos.writeBoolean(autoMoving);
        dos.writeBoolean(movesPending);
        dos.writeBoolean(dragging);     // Drag state.
        dos.writeBoolean(inGame);       // In game state.
        dos.writeBoolean(moveStarted);
        dos.writeInt(limit);
        dos.writeBoolean(soundEnabled);
        dos.flush();
        return baos.toByteArray();
    }

    /**
     * Returns whether the game is in idle state.
     * @param g The game instance to check
     * @return true if the game is in idle state, false otherwise
     */
    public static boolean isIdle(CardGame g) { 
        // idle is cleared by queueMove and set again when autoMove finds nothing more to move.
        return g.idle; 
    }
    
    /**
     * Returns whether a card is currently being animated.
     * @param g The game instance to check
     * @return true if a card is being animated, false otherwise
     */
    public static boolean isAnimating(CardGame g) {
        return g.animatingMove; 
    }
    
    /**
     * Returns whether a card is currently returning to its original position.
     * @param g The game instance to check
     * @return true if a card is returning, false otherwise
     */
    public static boolean isReturning(CardGame g) {
        return g.returning; 
    }
    
    /**
     * Requests a repaint of the game display.
     * @param g The game instance to refresh
     */
    public static void refresh(CardGame g) {
        g.requestRepaint(); 
    }

    /**
     * Always returns false.
     * @return false
     */
    public static boolean isDebugMode() {
        return false;
    }
}
