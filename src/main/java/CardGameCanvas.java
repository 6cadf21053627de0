/*
 * Runs the whole screen flow of a card game on a MIDP canvas: a loading screen, then logo and
 * splash screens advanced by one-shot timers, a main menu, text and prompt screens, a loading bar
 * that deals a new game, the play screen, warnings and a win sequence. The integer screenState
 * selects both what paint draws and how keyPressed, handleSelect and handleBack react, and most
 * transitions just change it and call repaint. run first loads the images and bitmap fonts, then
 * repaints roughly every 70 ms for as long as gameThread still points at the running thread.
 * Animated states count paints in the shared frameCounter, switch state when it reaches their
 * limit and reset it to 0. Keys are ignored until the splash timer unlocks input, and while
 * inputBlocked is set and a board exists they go straight to CardGame.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardGameCanvas extends Canvas implements Runnable
{
  /**
   * The loop in run continues only while this holds the thread running it; stopThread sets it to
   * null, so the loop exits at its next check.
   */
  public static Thread gameThread;
   
  /**
   * Drawn by drawText mode 1: the highlighted main-menu item and the value on the sound screen.
   */
  private BitmapFont menuFontPrimary;
  /**
   * Drawn by drawText mode 2: unselected menu items, screen headings and the win text.
   */
  private BitmapFont menuFontSecondary;
  /**
   * Drawn by drawText mode 4; it shares its image and width table with smallTextFont, and its
   * glyph height also sets bottomMargin.
   */
  private BitmapFont textFont;
  private BitmapFont smallTextFont; 
  private Image menuFont2Image;
  private Image menuFont1Image;
  private Image textFontImage;
    /**
     * Flipped between YES and NO on the sound screen (state 21); it is separate from soundOn,
     * which the menu's item 2 toggles.
     */
    private String soundSetting = "YES";
    private boolean isPause = false;
  /**
   * When set, the next completed loading bar keeps the current board instead of dealing, and BACK
   * on the quit prompt returns to the win screen instead of the menu.
   */
  private boolean forceNewGameLoad = false;
  /**
   * Built in handleSelect just before switching to the instructions (23) or about (24) screen; UP
   * and DOWN scroll it only in those two states.
   */
  private PagedText textPanel;

  /**
   * Rewrapped from a fixed sentence on every paint of the prompt screens.
   */
  private String[] lines = null;
  private Image arrow = null;
  /**
   * Null until startNewGame runs and again after resetToMenu; states 10, 13 and 16 paint it.
   */
  private CardGame gameBoard;

  public Image menuBackground;
  private Image winImage;
  private Image screenImage;
  private Image warningImage;
  public Image pointerImage = null;

  /**
   * Selects what paint draws and how keys are handled; 0 to 4 are main-menu states whose value is
   * also the highlighted item. The constructor replaces this initial 10 with 111.
   */
  public int screenState = 10;
  private int warningCode;
  /**
   * Shared paint counter for the loading, warning and win animations; every transition out of an
   * animated state resets it to 0.
   */
  public int frameCounter = 0;
  /**
   * When true and a board exists, keyPressed forwards every key to the board; menus and prompts
   * clear it so keys reach handleSelect and handleBack.
   */
  public boolean inputBlocked = false;
  private int[] stackSizes = null;
  /**
   * Starts true so every key is ignored until the splash timer (mode 3) clears it through
   * setInputLocked.
   */
  private boolean inputLocked = true;
  private int rowSpacing = 20;
  private int rowHeight = 13;
  private int panelTop = 130;
  private int panelBottom = 136;
  private int centerY;
  private int centerX;
  public int screenHeight;
  public int screenWidth;

  public static CardGameCanvas instance = null;
  public GameMIDlet midlet = null;
  /**
   * Replaced by the text font's glyph height once run has built the fonts; the layout formulas in
   * paint read it.
   */
  private int bottomMargin = 15;
  /**
   * Width table shared by both menu fonts, one entry per glyph, 26 entries.
   */
  private int[] glyphWidths = { 7, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 6, 8, 8, 7, 7, 7, 7, 7, 6, 7, 7, 9, 7, 7, 7};
  /**
   * Width table shared by textFont and smallTextFont.
   */
  private int[] fontCharWidths = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 6, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 4, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 4, 5, 7, 7, 4, 4, 7, 5, 4, 4, 5, 7, 5, 5, 5, 10, 5, 5, 5, 6};
  /**
   * Decides whether resuming, pausing, backgrounding and a new deal start or stop music; menu item
   * 2 shows its primary label only while this is on.
   */
  public boolean soundOn = false;
  /**
   * Set while a game is paused behind the menu: items 0, 1 and 3 show their secondary labels, item
   * 0 resumes instead of loading and item 3 opens the quit prompt instead of about.
   */
  private boolean altLabels = false;
  private int sideMargin = 10;
  /**
   * Static, but recomputed in every paint; height 320 gives 640 / 7 = 91, plus 5 = 96, and
   * headings are drawn 4 pixels above it.
   */
  private static int headerY = 20;
  /**
   * Set by hideNotify when the canvas is hidden during play, so showNotify can bring the player
   * back to the paused menu.
   */
  private boolean resumePending = false;
  
  public CardGameCanvas(GameMIDlet midlet)
  {
    // Full-screen mode comes first so the size later read through getWidth and getHeight covers
    // the whole display.
    setFullScreenMode(true);
    this.midlet = midlet;
    
    // Loading screen; its first paint starts the timer chain that leads to the logo, the splash
    // and finally unlocked input.
    this.screenState = 111;
    // Set before any paint, because paint and initLayout read sizes through this static reference.
    CardGameCanvas.instance = this;

    stackSizes = new int[13];
    for (int i = 0; i < 13; i++)
    {
      stackSizes[i] = 0;
    }
  }
  /**
   * Loads the menu background first because the overridden getWidth and getHeight report its size
   * once it exists, so the centre computed here follows the image; if loading fails the display
   * size is used. Width 240 gives centerX 240 >> 1 = 120.
   */
  public void initLayout() 
  {
   try {
      menuBackground = Image.createImage("/menu.png");
    }
    catch (Exception e) {}
    this.screenHeight = CardGameCanvas.instance.getHeight();
    this.screenWidth = CardGameCanvas.instance.getWidth();
    this.centerY = this.screenHeight >> 1;
    this.centerX = this.screenWidth >> 1;
  }

  /**
   * Ends the repaint loop in run by clearing the thread reference it compares against.
   */
  private static void stopThread()
  {
    gameThread = null;
  }

  public void run()
  {
    try
    {
      // Requests a paint before the slow image loading so the loading screen (state 111) appears
      // meanwhile.
      repaint();
      textFontImage = Image.createImage("/textFont.png");
      System.out.println("---1");
      menuFont2Image = Image.createImage("/menuFont2.png");
      menuFont1Image = Image.createImage("/menuFont1.png");
      System.out.println("---2");
      winImage = Image.createImage("/win.png");
      
      menuFontPrimary = new BitmapFont(7, 12, glyphWidths, menuFont2Image);
      menuFontSecondary = new BitmapFont(7, 12, glyphWidths, menuFont1Image);
      textFont = new BitmapFont(5, 10, fontCharWidths, textFontImage);
      smallTextFont = new BitmapFont(5, 9, fontCharWidths, textFontImage);
      
      menuFontPrimary.spaceDivisor = 2;
      menuFontSecondary.spaceDivisor = 2;
      
      pointerImage = Image.createImage("/pointer.png");
       Image.createImage("/splash.png");
      warningImage = Image.createImage("/warning.png");
      Image.createImage("/icon.png");
      arrow = Image.createImage("/arrow.png");
      System.out.println("---3");
      Image.createImage("/playBg.png");
      System.out.println("---4");
      
     
      System.out.println("---5");
      Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      font.getHeight();
      
      // From here on the bottom margin tracks the text font, so prompt rows and loading-bar
      // heights scale with it.
      bottomMargin = textFont.glyphHeight;
    }
    catch (IOException e) {
      // Any image that could not be read leaves its field, and every field assigned after it,
      // null; the repaint loop below still starts.
      System.out.println("Unable to locate or read the png file" + e);
    }

    try
    {
      // Captured once so the loop can tell whether stopThread or a newer thread has taken over.
      Thread t = Thread.currentThread();

      while (CardGameCanvas.gameThread == t)
      {
        long startTime = System.currentTimeMillis();

        if (CardGameCanvas.gameThread != t) {
          break;
        }
        repaint();
        // Blocks until the requested paint has finished, so one frame's paint never overlaps the
        // next.
        serviceRepaints();
        // Remaining time in a 70 ms frame: a paint taking 30 ms leaves 40 ms to wait, while one
        // taking 90 ms gives -20 and the loop only yields.
        long timeTaken = startTime + 70L - System.currentTimeMillis();
        if (timeTaken > 0L) {
          // wait needs the object's monitor, hence the synchronized block; nothing in this class
          // notifies, so each wait runs out its time.
          synchronized (this) {
            this.wait(timeTaken);
          }
        }
        else
          Thread.yield();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Recomputes the layout on every call from the overridden size methods, then draws the screen
   * for the current screenState; several states change screenState themselves and request another
   * paint.
   */
  public void paint(Graphics graphics)
  {   
      
    this.screenHeight = CardGameCanvas.instance.getHeight();
    this.screenWidth = CardGameCanvas.instance.getWidth();
    this.centerY = this.screenHeight >> 1;
    this.centerX = this.screenWidth >> 1;
    
    // Height 320 gives 640 / 7 = 91, plus 5, so headerY is 96.
    headerY = ((screenHeight * 2) / 7)+5;
   
    // Height 320, bottomMargin 10 and rowSpacing 20 give 320 - 20 - 10 = 290, and panelTop 290 - 4
    // = 286.
    panelBottom = screenHeight - bottomMargin * 2 - rowSpacing / 2;
    panelTop = panelBottom - rowSpacing / 5;
    
    // Publishes the current Graphics through GameMIDlet.graphics before any drawing.
    GameMIDlet.graphics = graphics;
    // Undoes any translation on the Graphics and opens the clip to the full reported size, so
    // every state draws from the origin.
    GameMIDlet.graphics.translate(-GameMIDlet.graphics.getTranslateX(), -GameMIDlet.graphics.getTranslateY());
    GameMIDlet.graphics.setClip(0, 0, getWidth(), getHeight());

    switch (this.screenState)
    {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
      // main menu, the state doubles as the highlighted item
      clearScreen(graphics);
      graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      // Height 320 gives 106 - 5 = 101 as the top of the item list.
      int menuTop = screenHeight / 3 - 5;
      for (int i = 0; i < MenuText.primary.length; i++)
      {
        // With a glyph height of 12 each item sits 18 pixels below the previous one, the first 8
        // below menuTop: 109, 127, 145 and so on.
        int itemOffset = (menuFontPrimary.glyphHeight + 6) * i + 8;
        // The highlighted item uses the primary menu font (mode 1) and the rest the secondary one
        // (mode 2).
        int itemMode = (i == this.screenState) ? 1 : 2;
        switch (i)
        {
        case 0:
        case 1:
        case 3:
          // a paused game shows the alternate labels
          if (this.altLabels)
          {
            // Centred by subtracting the measured label width from the screen width and halving.
            drawText(itemMode, graphics, MenuText.secondary[i], (screenWidth - menuFontPrimary.measureWidth(MenuText.secondary[i])) / 2, menuTop + itemOffset);
          }
          else
          {
            drawText(itemMode, graphics, MenuText.primary[i], (screenWidth - menuFontPrimary.measureWidth(MenuText.primary[i])) / 2, menuTop + itemOffset);
          }
          break;
        case 2:
          // The sound item shows its secondary label while sound is off and its primary label
          // while it is on.
          if (!this.soundOn)
          {
            drawText(itemMode, graphics, MenuText.secondary[i], (screenWidth - menuFontPrimary.measureWidth(MenuText.secondary[i])) / 2, menuTop + itemOffset);
          }
          else
          {
            drawText(itemMode, graphics, MenuText.primary[i], (screenWidth - menuFontPrimary.measureWidth(MenuText.primary[i])) / 2, menuTop + itemOffset);
          }
          break;
        case 4:
          drawText(itemMode, graphics, MenuText.primary[i], (screenWidth - menuFontPrimary.measureWidth(MenuText.primary[i])) / 2, menuTop + itemOffset);
          break;
        }
      }
      break;
    // Logo screen on white; the timer started here moves to the splash (99) 2.5 s later.
    case 112:
      try {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        this.screenImage = Image.createImage("/logo.png");
        graphics.drawImage(this.screenImage, this.centerX, this.centerY, Graphics.VCENTER | Graphics.HCENTER);
      }
      catch (Exception e)
      {
      }
      scheduleSplash(1, 2);
      break;
    // Splash screen; its timer (mode 3) unlocks input, after which the first key opens the main
    // menu.
    case 99:
      clearScreen(graphics);
      Image splashImage = null;
      try
      {
        splashImage = Image.createImage("/splash.png");
        graphics.drawImage(splashImage, CardGameCanvas.instance.getWidth() >> 1, CardGameCanvas.instance.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
      }
      catch (Exception e)
      {
      }
      scheduleSplash(1, 3);

      break;
    // Play screen: the board, then the arrow in the bottom-right corner and the deal-again label
    // in the bottom-left.
    case 10:
      this.gameBoard.paint(graphics);

      // The clip is narrowed to the arrow's own rectangle, and the label below is drawn under that
      // clip.
      graphics.setClip(screenWidth - arrow.getWidth(), instance.getHeight() - arrow.getHeight(), arrow.getWidth(), arrow.getHeight());
      graphics.drawImage(arrow, screenWidth - arrow.getWidth(),  instance.getHeight() - arrow.getHeight(), Graphics.TOP | Graphics.LEFT);

      drawText(5, graphics, "DEAL AGAIN", 1, screenHeight - smallTextFont.glyphHeight);
      // In debug mode the play screen jumps straight into the win sequence.
      if (CardGame.isDebugMode()) {
        this.screenState = 13;
      }

      break;
    case 20:
    
      // Width 240, height 320 and bottomMargin 10 give barW 120, barH 103, barX 60 and barY 155 -
      // 51 = 104.
      int barW = screenWidth / 2;
      int barH = (screenHeight - bottomMargin) / 3;
      int barX = (screenWidth - barW) / 2;
      int barY = (screenHeight - bottomMargin) / 2 - (barH / 2);

      // Frames 0 to 10 draw a partly filled bar; the paint with frameCounter 11 completes the
      // load.
      if (this.frameCounter < 11)
      {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(barX - 2, barY - 2, barW + 4, barH + 4);

        graphics.setColor(0, 102, 0);
        graphics.fillRect(barX, barY, barW, barH);

        graphics.setColor(255, 255, 200);
        graphics.drawRect(barX + 3, barY + (barH / 2), barW - 6, 8);

        graphics.setColor(255, 0, 0);
        // The red fill grows by tenths of the inner width: at frame 5 it is (120 - 8) * 5 / 10 =
        // 56 pixels.
        graphics.fillRect(barX + 4, barY + (barH / 2) + 2, (barW - 8) * this.frameCounter / 10, 6);

        drawText(4, graphics, "LOADING...", barX + 5, barY + barH / 4);

        this.frameCounter += 1;
        repaint();
        return;
      }

      // The bar is drawn full for the frame that deals the game.
      graphics.setColor(255, 0, 0);
      graphics.fillRect(barX + 4, barY + (barH / 2) + 2, barW - 8, 6);

      // A forced load skips startNewGame here, and the flag is cleared so the next load deals
      // normally.
      if (forceNewGameLoad)
      {
    	  forceNewGameLoad = false;
      }
      else {
        startNewGame();
      }

      // The board is ready, so the play screen takes over and the counter is freed for the next
      // animation.
      this.screenState = 10;
      this.frameCounter = 0;

      repaint();

      break;
    // Warning box shown for 20 paints over the previous frame, then back to play; warningCode
    // picks the message, and codes outside 1 to 5 show only the box.
    case 15:
    
      if (this.frameCounter < 20)
      {
        // Text origin inside the box: shifted right by an eighth of the box width, and vertically
        // near the middle of the box.
        int warningImageX = (screenWidth - warningImage.getWidth()) / 2 + warningImage.getWidth() / 8;
        int warningImageY = (screenHeight - warningImage.getHeight() / 2) / 2 + (warningImage.getHeight() - textFont.glyphHeight) / 2 + 5;
       
        graphics.drawImage(warningImage, (screenWidth - warningImage.getWidth()) / 2, (screenHeight - warningImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        switch (this.warningCode)
        {
        case 1:
          drawText(5, graphics, "CHOOSE 3 CARD!", warningImageX + (warningImage.getWidth() - textFont.measureWidth("CHOOSE 3 CARD!")) / 2, warningImageY);
          break;
        case 2:
          drawText(5, graphics, "CHOOSE ONLY 3 CARD!", warningImageX + (warningImage.getWidth() - textFont.measureWidth("CHOOSE ONLY 3 CARD!")) / 2, warningImageY);

          break;
        case 3:
          drawText(5, graphics, "SELECT ONLY ONE CARD!", warningImageX + (warningImage.getWidth() - textFont.measureWidth("SELECT ONLY ONE CARD!")) / 2, warningImageY);

          break;
        case 4:
          drawText(5, graphics, "SELECT CARD TO PLAY!", warningImageX + (warningImage.getWidth() - textFont.measureWidth("SELECT CARD TO PLAY!")) / 2, warningImageY);

          break;
        case 5:
          drawText(5, graphics, "WRONG SELECTION!", warningImageX + (warningImage.getWidth() - textFont.measureWidth("WRONG SELECTION!")) / 2, warningImageY);

          break;
        }

       

        this.frameCounter += 1;
        repaint();
        return;
      }

      this.screenState = 10;
      this.frameCounter = 0;

      repaint();

      break;
     
    // Keeps painting the board for 20 frames before the win image appears.
    case 13:
      if (this.frameCounter < 20)
      {
        this.gameBoard.paint(graphics);

        this.frameCounter += 1;
        repaint();
      }
      else
      {
        this.screenState = 14;
        this.frameCounter = 0;
        repaint();
      }
      break;
    // Win image for 20 frames, each paint sleeping 50 ms on the painting thread, then a
    // congratulations screen.
    case 14:
      if (this.frameCounter < 20)
      {
        graphics.drawImage(winImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

        this.frameCounter += 1;
        repaint();
        try {
          Thread.sleep(50L);
        }
        catch (Exception e) {
        }
      }
      else
      {
        clearScreen(graphics);
        // Clearing this lets the next key reach handleSelect instead of the board.
        this.inputBlocked = false;

        graphics.setClip(0, 0, screenWidth, screenHeight);
        
        graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

        drawText(2, graphics, "CONGRATULATIONS", (screenWidth - menuFontPrimary.measureWidth("CONGRATULATIONS")) / 2, (screenHeight - menuFontPrimary.glyphHeight) / 2);
        drawText(2, graphics, "YOU WIN", (screenWidth - menuFontPrimary.measureWidth("YOU WIN")) / 2, (screenHeight - menuFontPrimary.glyphHeight) / 2 + menuFontPrimary.glyphHeight * 2);
      }

      break;
    // New-game prompt drawn over the board; YES and NO are chosen with the keys that reach
    // handleSelect and handleBack.
    case 16:
      gameBoard.paint(graphics);

      lines = new PagedText(this, textFont, "DO YOU WANT TO CREATE NEW GAME?").getLines();

      for (int i = 0; i < lines.length; i++)
      {
        // Each line is centred using spaceWidth per character rather than measured glyph widths,
        // two-thirds of the way down.
        drawText(4, graphics, lines[i], (CardGameCanvas.instance.getWidth() - lines[i].length() * textFont.spaceWidth) / 2, (CardGameCanvas.instance.getHeight() * 2) / 3 + i * (textFont.glyphHeight + 2));

      }

      drawText(5, graphics, "YES", 1, CardGameCanvas.instance.getHeight() - smallTextFont.glyphHeight);
      drawText(5, graphics, "NO", CardGameCanvas.instance.getWidth() - smallTextFont.measureWidth("NO"), CardGameCanvas.instance.getHeight() - smallTextFont.glyphHeight);

      break;
    // Quit prompt over the menu background; YES resets to the menu and NO returns as handleBack
    // decides.
    case 12:
      clearScreen(graphics);
      
      graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      
      lines = new PagedText(this, textFont, "DO YOU WANT TO QUIT THE GAME?").getLines();

      for (int i = 0; i < lines.length; i++)
      {
        drawText(4, graphics, lines[i], (screenWidth - textFont.measureWidth(lines[i])) / 2, 
          screenHeight / 2 + i * (textFont.glyphHeight + 2));

      }

      drawText(4, graphics, "YES", this.sideMargin, screenHeight - textFont.getLineHeight());
      drawText(4, graphics, "NO", screenWidth - textFont.measureWidth("NO") - this.sideMargin, screenHeight - textFont.getLineHeight());

      break;
    case 111:try
      {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        this.screenImage = Image.createImage("/loading.png");
        graphics.drawImage(this.screenImage, this.centerX, this.centerY, Graphics.VCENTER | Graphics.HCENTER);
      }
      catch (Exception e)
      {
      }

     // The timer is started only on the first frame, so the repaint loop does not start another on
     // each paint.
     if (this.frameCounter == 0)
      scheduleSplash(1, 1);
     
      int LOADING_BAR_WIDTH = screenWidth/2;
      // With height 320 and bottomMargin 10 both the bar height and its top are 310 * 2 / 3 = 206.
      int LOADING_BAR_HEIGHT = (screenHeight - bottomMargin) *2/3;
      int LOADING_BAR_X = (screenWidth - LOADING_BAR_WIDTH) / 2;
      int LOADING_BAR_Y = (screenHeight - bottomMargin) *2/3;

      graphics.setColor(0, 0, 0);
      graphics.drawRect(LOADING_BAR_X + 3, LOADING_BAR_Y + (LOADING_BAR_HEIGHT / 3), LOADING_BAR_WIDTH - 6, 8);

      graphics.setColor(255, 0, 0);
      // The fill grows in twentieths: width 240 gives a 120-pixel bar whose fill at frame 10 is
      // 112 * 10 / 20 = 56 pixels.
      graphics.fillRect(LOADING_BAR_X + 4, LOADING_BAR_Y + (LOADING_BAR_HEIGHT / 3) + 2, (LOADING_BAR_WIDTH - 8) * this.frameCounter / 20, 6);

      repaint();

      // the splash timer moves on to the next screen
      if (this.frameCounter < 20)
      {
        this.frameCounter += 1;
      }
      break;
    // Sound screen: the heading, the current YES or NO in the primary font, and CHANGE and BACK
    // labels at the bottom corners.
    case 21:
      this.clearScreen(graphics);
       graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      // Centred using spaceWidth per character of the heading.
      drawText(2, graphics, "SOUND", (screenWidth - menuFontPrimary.spaceWidth* "SOUND".length()) / 2, headerY-4);
      drawText(1, graphics, soundSetting, (instance.getWidth() - menuFontPrimary.measureWidth(soundSetting)) / 2, (instance.getHeight()) / 2);
      

      drawText(4, graphics, "CHANGE", this.sideMargin, instance.getHeight() - textFont.getLineHeight());
      drawText(4, graphics, "BACK", instance.getWidth() - textFont.measureWidth("BACK") - this.sideMargin, instance.getHeight() - textFont.getLineHeight());
      break;
    // Scores screen; the scores are read from ScoreStore again on every paint.
    case 22:
      this.clearScreen(graphics);
       graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      
      drawText(2, graphics, "SCORE", (CardGameCanvas.instance.getWidth() - menuFontPrimary.measureWidth("SCORE")) / 2, headerY-4);

      ScoreStore scoreStore = new ScoreStore();
      String[] scores = scoreStore.loadScores();

      // A null or empty result shows EMPTY instead of a list.
      if ((scores != null) && (scores.length != 0)) {
        for (int i = 0; i < scores.length; i++)
        {
          // Scores are right-aligned three space widths from the right edge; with height 320 and
          // glyph height 10, row i sits at 106 + 30 + 13 * i.
          drawText(4, graphics, scores[i], CardGameCanvas.instance.getWidth() - textFont.spaceWidth * 3 - textFont.measureWidth(scores[i]), 
          
            CardGameCanvas.instance.getHeight() / 3 + 3 * textFont.glyphHeight + i * (textFont.glyphHeight + 3));
          
          // The rank starts at 1 and is drawn three space widths from the left, on the same row as
          // its score.
          drawText(4, graphics, " " + (i + 1), textFont.spaceWidth * 3, 
            CardGameCanvas.instance.getHeight() / 3 + 3 * textFont.glyphHeight + i * (textFont.glyphHeight + 3));
        }
      }
      else {
        drawText(4, graphics, "EMPTY", (CardGameCanvas.instance.getWidth() - textFont.measureWidth("EMPTY")) / 2, CardGameCanvas.instance.getHeight() / 2);
      }

      drawText(4, graphics, "BACK", CardGameCanvas.instance.getWidth() - textFont.measureWidth("BACK") - this.sideMargin, 
        CardGameCanvas.instance.getHeight() - textFont.getLineHeight());

      break;
    // Instructions screen: the heading over the text panel built when item 1 was selected.
    case 23:
     
      this.clearScreen(graphics);
      
      graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      
      drawText(2, graphics, "INSTRUCTIONS", (CardGameCanvas.instance.getWidth() - menuFontPrimary.measureWidth("INSTRUCTIONS")) / 2, headerY-4);

      textPanel.paint(graphics);    
      
      break;
    // Text panel with YES and NO labels at the bottom corners.
    case 27:
      
      this.clearScreen(graphics);
      
      graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      
      this.textPanel.paint(graphics);

      drawText(4, graphics, "YES", this.sideMargin, instance.getHeight() - textFont.getLineHeight());
      drawText(4, graphics, "NO", instance.getWidth() - textFont.measureWidth("NO") - this.sideMargin,instance.getHeight() - textFont.getLineHeight());
      break;
    // About screen: the heading over the text panel built when item 3 was selected without a
    // paused game.
    case 24:
      
      this.clearScreen(graphics);

      graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      drawText(2, graphics, "ABOUT", (CardGameCanvas.instance.getWidth() - menuFontPrimary.measureWidth("ABOUT")) / 2, headerY-4);

      this.textPanel.paint(graphics);

      break;
      
    // Exit prompt; YES ends the application and NO returns to the menu.
    case 25:
      this.clearScreen(graphics);
      
      graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
      
      
      lines = new PagedText(this, textFont, "WANNA TO QUIT?").getLines();

      for (int i = 0; i < lines.length; i++)
      {
       
        drawText(4, graphics, lines[i], (screenWidth - textFont.measureWidth(lines[i])) / 2, 
          screenHeight / 2 + i * (textFont.glyphHeight + 2));

      }

      drawText(4, graphics, "YES", this.sideMargin, screenHeight - textFont.getLineHeight());
      drawText(4, graphics, "NO", screenWidth - textFont.measureWidth("NO") - this.sideMargin, screenHeight - textFont.getLineHeight());

      
      break;
    // Global scorecard: the heading, the text panel and CONTINUE and BACK labels.
    case 26:
         
        this.clearScreen(graphics);  
        graphics.drawImage(menuBackground, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
        drawText(2, graphics, "GLOBAL SCORECARD",(instance.getWidth() - menuFontPrimary.measureWidth("GLOBAL SCORECARD")) / 2, headerY-4);
     
        this.textPanel.paint(graphics);
        
        drawText(4, graphics, "CONTINUE", this.sideMargin, instance.getHeight() - textFont.getLineHeight());
        drawText(4, graphics, "BACK", instance.getWidth() - textFont.measureWidth("BACK") - this.sideMargin,instance.getHeight() - textFont.getLineHeight());
           
           
       break;
    }
  }
  

  /**
   * Held keys do nothing beyond the first press.
   */
  public void keyRepeated(int keyCode)
  {
  }

  /**
   * Checks run in a fixed order: locked input drops the key, the splash screen opens the menu, a
   * blocked board takes the key, and only then do menu navigation and select or back apply.
   */
  public void keyPressed(int keyCode)
  {
    if (inputLocked)
    {
      return;
    }

    if (this.screenState == 99)
    {
      this.screenState = 0;
      repaint();
      return;
    }

    // During play every key goes to the board, including the ones that would otherwise select or
    // go back.
    if ((this.inputBlocked) && (this.gameBoard != null))
    {
      this.gameBoard.keyPressed(keyCode);
      repaint();
      return;
    }

    // The keypad keys 2, 8, 4 and 6 act as the UP, DOWN, LEFT and RIGHT game actions.
    if ((keyCode == Canvas.KEY_NUM2) || (getGameAction(keyCode) == Canvas.UP))
    {
      if (!this.inputBlocked)
      {
        // On the instructions and about screens UP scrolls the text instead of moving the menu
        // highlight.
        if ((this.screenState == 23) || (this.screenState == 24))
        {
          this.textPanel.scrollUp();
          repaint();
        } 
          else if (this.screenState >= 0 && this.screenState <=4)
          {
          // The highlight wraps upward: from item 0 it becomes -1 and then 4.
          if (this.screenState != -1)
          {
            this.screenState -= 1;
          }

          if (this.screenState == -1)
          {
            this.screenState = 4;
          }
        }

      }

      repaint();
    }

    else if ((keyCode == Canvas.KEY_NUM8) || (getGameAction(keyCode) == Canvas.DOWN))
    {
      if (!this.inputBlocked)
      {
        if ((this.screenState == 23) || (this.screenState == 24))
        {
          // This branch has no repaint of its own; the repaint after the if chain covers it.
          this.textPanel.scrollDown();
        } 
          else if (this.screenState >= 0 && this.screenState <=4)
          {
          // The highlight wraps downward: from item 4 it becomes 5 and then 0.
          if (this.screenState != 5)
          {
            this.screenState += 1;
          }

          if (this.screenState == 5)
          {
            this.screenState = 0;
          }
        }
      }

      repaint();
    }

    else if ((keyCode == Canvas.KEY_NUM4) || (getGameAction(keyCode) == Canvas.LEFT))
    {
      // LEFT moves the menu highlight like UP but does not scroll text screens.
      if (!this.inputBlocked && this.screenState >= 0 && this.screenState <=4)
      {
        if (this.screenState != -1)
        {
          this.screenState -= 1;
        }

        if (this.screenState == -1)
        {
          this.screenState = 4;
        }

      }

      repaint();
    }

    else if ((keyCode == Canvas.KEY_NUM6) || (getGameAction(keyCode) == Canvas.RIGHT))
    {
      // RIGHT moves the menu highlight like DOWN but does not scroll text screens.
      if (!this.inputBlocked && this.screenState >= 0 && this.screenState <=4)
      {
        if (this.screenState != 5)
        {
          this.screenState += 1;
        }

        if (this.screenState == 5)
        {
          this.screenState = 0;
        }

      }

      repaint();
    }

    else {
      // Key 5 or FIRE selects, key code -6 also selects, and key code -7 goes back.
      if ((keyCode == Canvas.KEY_NUM5) || (getGameAction(keyCode) == Canvas.FIRE))
      {
        handleSelect();
      } else if (keyCode == -6)
      {
        handleSelect();
      } else if (keyCode == -7) {
        handleBack();
      }
    }
  }

  public void keyReleased(int keyCode)
  {
  }

  /**
   * Performs the action for the current screenState; every transition sets the next state and
   * requests a paint.
   */
  private void handleSelect() {
    if (this.screenState == 0)
    {
      // With a paused game behind the menu, item 0 resumes it: music restarts if sound is on, and
      // the board takes keys again.
      if (this.altLabels)
      {
    	  if (soundOn)
    	  {
    		  GameMIDlet.startMusic();
    	  }
    	  this.altLabels=false;
    	  this.inputBlocked = true;
          this.screenState = 10;
         
      }
      else
      {
    	  // Without a paused game, item 0 runs the loading bar (state 20), which deals a fresh
    	  // game when it completes.
    	  this.inputBlocked = true;
          this.screenState = 20;
          
          repaint();
      }

      repaint();
    }

    else if (this.screenState == 1)
    {
    	// Builds the instructions panel for state 23; selecting there returns to the menu with
    	// item 1 highlighted.
    	this.screenState = 23;
    	String tempStr = "The game objective is to move all the cards to the home cells, using the free cells as placeholders.\nLAYOUTThe game area consists of four home cells (upper right), four free cells (upper left), and a deck of cards, which is dealt face up in eight columns at the beginning of the game.\nRULES\n- When moving cards to home cells, cards must be moved in order from lowest (ace) to highest (king), same suit.\n- A card from the bottom of a column can move to a free cell, the bottom of another column, or a home cell.\n- A card from a free cell can move to the bottom of a column, or to a home cell.\n- You can move several cards from one column to another column as long as number of the cards is no more than the number of empty free cells plus and the cards are stacked in order from low to high, alternating suit colors.\n- When you make four stacks of cards on the home cells, one for each suit, stacked in order of rank, from lowest (ace) to highest (king), you win the game.\nMOVING CARDS\nPress down the 5-way navigator (or key 5) to pick up the cards you desire to move. Then use 5-way navigator (or keys 2, 4, 6, and 8) to drag the cards to desired location. Finally, press down 5-way navigator (or key 5) again to drop the cards.\nSTRATEGIES\nBefore you make your first move, look for trouble spots such as aces hidden at the tops of columns or low-numbered cards stacked behind higher-numbered cards.\nTry to keep your free cells unoccupied as much as possible. Empty columns are also valuable.";
        textPanel = new PagedText(this, textFont, tempStr);
    	
        repaint();
      	
    }
    
    else if (this.screenState == 2)
    {
    	repaint();
    	// Only flips the flag; the menu label follows on the next paint, and music changes the
    	// next time something applies the setting.
    	if (soundOn)
    	{
    		soundOn = false;
    	}
    	else
    	{
    		soundOn = true;
    	}
    	repaint();
    }
    else if (this.screenState == 3)
    {
    	// With a paused game item 3 opens the quit prompt; otherwise it builds the about panel and
    	// shows it.
    	if (this.altLabels)
    	{
    		this.screenState = 12;
    	}
    	else
    	{
	    	String tempStr = "DID YOU KNOW THAT PUFFERFISH IS A FATAL DELICACY? NOW EXPERIENCE THE SAME HEART POUNDING YET  DELICIOUSLY PREPARED MENU OF GAMES AT WWW.PUBLISHER.EXAMPLE. WHAT R U WAITING FOR? GET HOOKED! \n-------------------\n\nDEVELOPED BY SAMPLE GAME STUDIO, SAMPLE CITY. ALL RIGHTS RESERVED. NOV, 2007.\nCREDITS:\nDEVELOPMENT HOUSE - SAMPLE GAME STUDIO\nPORTING HOUSE - SAMPLE GAME STUDIO\nPUBLISHED BY - SAMPLE PUBLISHER LTD.\nVISIT WWW.STUDIO.EXAMPLE";
	        textPanel = new PagedText(this, textFont, tempStr);
	    	
	        this.screenState = 24;
    	}
        repaint();
    }
    else if (this.screenState == 6)
    {
    	
    	this.inputBlocked = true;
        this.screenState = 11;
        repaint(); 
    	
    }
    
    else if (this.screenState == 7)
    {
    	repaint();
    }
    else if (this.screenState == 14)
    {
      // Restarting from the win screen loads and deals a new game that takes keys, as YES on the
      // new-game prompt does.
      if (!this.isPause)
      {
    	  this.inputBlocked = true;
          this.screenState = 20;
      }

      repaint();
    }
    else if (this.screenState == 10)
    {
      
    }
    
    else if (this.screenState == 25)
    {
    	// Clearing the thread reference ends the repaint loop before the MIDlet is destroyed.
    	stopThread();
	    this.midlet.destroyApp(true);
	    this.midlet.notifyDestroyed();
    }
    else if (this.screenState == 4)
    {
    	// Item 4 exits the same way as YES on the exit prompt.
    	stopThread();
	    this.midlet.destroyApp(true);
	    this.midlet.notifyDestroyed();
    }
    else if (this.screenState == 21)
    {
      // Flips between the two values shown on the sound screen.
      soundSetting = soundSetting.equals("YES") ? "NO" : "YES";
      repaint();
    } else if (this.screenState == 12)
    {
        // YES on the quit prompt abandons the paused game and returns to a fresh menu.
        this.screenState = 0;
        this.resetToMenu();
        repaint();
        
    }
    else if (this.screenState == 23)
    {
    	 // Leaving the instructions returns to the menu with item 1 highlighted.
    	 this.screenState = 1;
         repaint();
    }
    else if (this.screenState == 24)
    {
    	 // Leaving the about screen returns to the menu with item 3 highlighted.
    	 this.screenState = 3;
         repaint();
    }
    else if (this.screenState == 16)
    {
      // YES on the new-game prompt runs the loading bar, which deals a new game.
      this.inputBlocked = true;
      this.screenState = 20;
      repaint();
    }
    else if (this.screenState == 14)
    {
      if (this.soundOn) {
    	  GameMIDlet.stopMusic();
      }
      this.resetToMenu();
      repaint();
    }
  }

  /**
   * Handles the back key for the states that have a back action; any other state ignores it.
   */
  private void handleBack()
  {
    if (this.screenState == 10)
    {
      // Back during play pauses the game and shows the menu with the paused labels.
      pauseGame();
      return;
    }

    if (this.screenState == 12)
    {
    	// A pending forced load sends the player back to the win screen and clears the flag.
    	if (this.forceNewGameLoad)
    	{
    		this.forceNewGameLoad = false;
    		this.screenState = 14;
    	}
    	else
    	{
    		this.screenState = 0;
    	}
      

      repaint();
      return;
    }

    if (this.screenState == 22)
    {
      // Leaving the scores screen returns to the menu with item 2 highlighted.
      this.screenState = 2;
      repaint();
      return;
    }

    if (this.screenState == 21)
    {
      // Leaving the sound screen returns to the menu with item 1 highlighted.
      this.screenState = 1;
      repaint();
      return;
    }

    if (this.screenState == 25)
    {
      this.screenState = 0;
      repaint();
      return;
    }

    if (this.screenState == 16)
    {
      // NO on the new-game prompt returns to the running game with keys going to the board again.
      this.screenState = 10;
      this.inputBlocked = true;
      repaint();
    }
  }

  /**
   * Called when the canvas is hidden: music stops, and if play was in progress the return is
   * marked as pending.
   */
  public void hideNotify()
  {
    if (this.soundOn) {
      GameMIDlet.stopMusic();
    }

    if (this.screenState == 10)
    {
      this.resumePending = true;
    }
  }

  /**
   * If the canvas was hidden during play, it comes back on the paused menu with input unblocked
   * rather than on the board.
   */
  public void showNotify()
  {
    if (this.resumePending)
    {
    	this.altLabels = true;
      this.resumePending = false;
      this.inputBlocked = false;
      this.screenState = 0;
    }

    repaint();
  }

  /**
   * Abandons any game and returns to the main menu with default labels.
   */
  private void resetToMenu()
  {
    try
    {
      this.frameCounter = 0;
      this.altLabels = false;
      this.screenState = 0;
      this.inputBlocked = false;

      if (this.gameBoard != null)
      {
        // The stop call is made only when a board exists.
        CardGame.stop();
      }

      // Dropping the board means the next load deals a new one.
      this.gameBoard = null;
    }
    catch (Exception e) {
    }
  }

  /**
   * Builds the board, deals with newGame, then starts it; sound is applied after, so the new game
   * follows the current soundOn.
   */
  private void startNewGame() {
    this.gameBoard = new CardGame(this.midlet, this);
    this.gameBoard.newGame();
    this.gameBoard.start();
    applySoundSetting();
  }

  /**
   * Starts music when sound is on and stops it otherwise.
   */
  private void applySoundSetting() {
    if (!this.soundOn)
    {
        GameMIDlet.stopMusic();
      return;
    }

    	GameMIDlet.startMusic();
  }

  /**
   * Maps a mode to a font: 1 primary menu, 2 secondary menu, 4 text, 5 small text; any other mode
   * draws nothing.
   */
  private void drawText(int mode, Graphics g, String text, int x, int y) {
    switch (mode)
    {
    case 4:
      textFont.drawString(g, text, x, y);
      break;
    case 2:
      menuFontSecondary.drawString(g, text, x, y);
      break;
    case 1:
      menuFontPrimary.drawString(g, text, x, y);
      break;
    case 5:
      smallTextFont.drawString(g, text, x, y);
      break;
      
    case 0:
    case 3:
    }
  }

  /**
   * Fires the splash step 2500 ms from now.
   */
  private void scheduleSplash(int repeatCount, int splashMode) {
    scheduleSplashAt(System.currentTimeMillis() + 2500L, repeatCount, splashMode);
  }

  // Advances the splash sequence 2.5 seconds later: 1 loading -> logo, 2 logo -> splash, 3 unlocks input
  private void scheduleSplashAt(long time, final int repeatCount, final int splashMode)
  {
    // Only used to obtain a Date, which is then moved to the requested fire time.
    Calendar calendar = Calendar.getInstance();

    Date fireDate = calendar.getTime();
    fireDate.setTime(time);

    // A new timer per call; the task cancels it once its count reaches zero.
    final Timer splashTimer = new Timer();

    // Scheduled once at fireDate; java.util.Timer runs it immediately if that moment has already
    // passed.
    splashTimer.schedule(new TimerTask()
    {
      private Timer timer;
      private int mode;
      public int count;

      {
        timer = splashTimer;
        mode = splashMode;
        count = repeatCount;
      }

      public void run()
      {
     	  System.out.println("------SPLASH_HOME-11--"+mode);
        if (mode == 1)
        {
          // Callers pass a count of 1, so the first run reaches 0 and performs the transition.
          this.count -= 1;
          if (this.count == 0)
          {
            CardGameCanvas.this.repaint();
            timer.cancel();
            CardGameCanvas.this.screenState = 112;
            // Resetting the counter lets the logo screen start from frame 0.
            CardGameCanvas.this.frameCounter = 0;
          }
        } else if (mode == 2) {
          this.count -= 1;
          if (this.count == 0)
          {
            CardGameCanvas.this.repaint();
            timer.cancel();
            CardGameCanvas.this.screenState = 99;
          }
        }
        else  if (mode == 3) {
            this.count -= 1;
            System.out.println("------SPLASH_HOME---");
            if (this.count == 0)
            {
              timer.cancel();
              // Final splash step: keys are accepted from now on.
              CardGameCanvas.setInputLocked(CardGameCanvas.this, false);
            }
          }
      }
     
    }
    , fireDate);
  }
  /**
   * Uses the superclass sizes, so the whole display is cleared even when the overridden size
   * methods report the smaller menu image.
   */
  private void clearScreen(Graphics g)
  {
    g.setClip(0, 0, super.getWidth(), super.getHeight());
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, super.getWidth(), super.getHeight());
  }
  /**
   * Draws the w by h region of img whose corner is at (imgX, imgY) onto the screen at (x, y) by
   * shifting the whole image and clipping; x 10, y 20, w 15, h 20, imgX 30 and imgY 0 draw the
   * image at (-20, 20) and show its columns 30 to 44. Anchor 0 is treated as top-left, and the
   * clip is left set.
   */
  public static void drawImageClipped(Graphics graphics, Image img, int x, int y, int w, int h, int imgX, int imgY)
  {
    graphics.setClip(x, y, w, h);
    graphics.drawImage(img, x - imgX, y - imgY, 0);
  }

  /**
   * Stops music if on and shows the menu with the paused labels, which keeps the board so item 0
   * can resume it.
   */
  public void pauseGame()
  {
    if (this.soundOn) {
      GameMIDlet.stopMusic();
    }

    this.screenState = 0;
    this.inputBlocked = false;
    this.altLabels = true;
    repaint();
  }

  /**
   * Shows the new-game prompt over the board and clears inputBlocked so YES and NO reach
   * handleSelect and handleBack.
   */
  public void showNewGamePrompt()
  {
    this.screenState = 16;
    this.inputBlocked = false;
    repaint();
  }

  /**
   * Reports the menu background's width once it is loaded, so layout and centring follow that
   * image rather than the display; before that the display width is used.
   */
  public int getWidth()
  {
    return this.menuBackground != null ? this.menuBackground.getWidth() : super.getWidth();
  }

  /**
   * Same rule as getWidth for the height.
   */
  public int getHeight()
  {
    return this.menuBackground != null ? this.menuBackground.getHeight() : super.getHeight();
  }

  /**
   * Static setter used by the splash timer task; it returns the value it stored.
   */
  public static boolean setInputLocked(CardGameCanvas instance, boolean locked)
  {
    instance.inputLocked = locked;
    return locked;
  }

}
