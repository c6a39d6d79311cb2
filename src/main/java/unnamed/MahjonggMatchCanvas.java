/*
 * Runs the whole game on one canvas. A worker thread started by start() loops roughly every 20 ms:
 * it first turns key flags into state changes in processPendingActions(), then requests a repaint
 * that paint() serves. The gameState field drives both halves. paint() draws the screen for the
 * current state and also advances the timed screens (splashes, title, win, lose), while input
 * handling moves between title, menu, help, credits and high scores. start() must run before the
 * loop because loadImages() builds the menu, profile, high scores, cursor and board that every
 * later call uses.
 */
package unnamed;

import wrapper.MidletWrapper;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mahjongg Match game canvas
 */
public class MahjonggMatchCanvas extends Canvas implements CommandListener, Runnable {

  private final byte FRAME_INTERVAL = 50;

  // Game state
  private static final int STATE_INIT         = 0;
  private static final int STATE_SPLASH1      = 1;
  private static final int STATE_SPLASH2      = 2;
  private static final int STATE_TITLE_INIT   = 3;
  private static final int STATE_TITLE        = 4;
  private static final int STATE_MENU         = 5;
  private static final int STATE_GAMEPLAY     = 6;
  private static final int STATE_WIN          = 7;
  private static final int STATE_LOSE         = 8;
  private static final int STATE_HELP         = 9;
  private static final int STATE_CREDITS      = 10;
  private static final int STATE_HIGH_SCORES  = 11;

  /**
   * Read by both processPendingActions() and paint(); each show method sets it together with the
   * timers and key flags its screen needs.
   */
  private int gameState = STATE_INIT;
  /**
   * Saved only when '*' opens the menu from a non-menu screen, and restored by menu entry 0.
   */
  public int lastGameState = STATE_INIT;
  
  // Key state
  private static final int KEY_COMMAND = 0;
  private static final int KEY_POUND   = 1;
  private static final int KEY_LEFT    = 2;
  private static final int KEY_RIGHT   = 3;
  static final int KEY_UP      = 4;
  static final int KEY_DOWN    = 5;
  static final int KEY_SELECT  = 6;
  /**
   * Indexed by the KEY_ constants; true from keyPressed until keyReleased for that key, and polled
   * every frame for cursor movement, selection and the menu key.
   */
  public boolean[] keyHeldDown = new boolean[7];
  /**
   * Becomes true on release and false on press, so screens that test it act once per completed
   * press and clear it themselves; the show methods clear the select flag so a release from the
   * previous screen is not acted on again.
   */
  public boolean[] keyUsed = new boolean[7];

  // MIDlet
  private final MahjonggMatchMIDlet midlet;
  private final Display display;

  // Timing variables
  private long previousTime;
  /**
   * Milliseconds since the previous frame, computed in run(); paint() adds it to whichever screen
   * timer is active.
   */
  private long timeDelta;
  
  /**
   * The loop in run() keeps going only while this still refers to the running thread, so stop()
   * ends it by setting null; volatile makes that write visible to the loop.
   */
  private volatile Thread gameThread = null;

  // Images
  private Image imgSplash1 = null;
  private Image imgSplash2 = null;
  private Image imgTitle = null;
  public Image imgBackground = null;
  public Image imgTiles = null;
  public Image imgFrame = null;
  
  public Image imgCursorArrow = null;
  public Image imgCursorHand = null;
  public Image imgCursorStop = null;
  
  /**
   * Screen-sized black image built by initBackgroundImage() and drawn by drawBackground().
   */
  private Image backgroundImage = null;
  /**
   * Screen-sized off-screen image, with its Graphics in backGraphics, both set up and filled black
   * by initBackBuffer() during loadImages().
   */
  public Image backBuffer;
  public Graphics backGraphics;

  private Font fntTiny;
  private Font fntNormal;
  private Font fntLarge;

  private Random random;

  private long splashTimer = 0;
  /**
   * Each timer sums timeDelta for one timed screen and is reset when that screen ends;
   * initialTimer is not reset anywhere in this class, so the first splash runs only once.
   */
  private long initialTimer = 0;
  private long loseTimer = 0;
  private long winTimer = 0;
  private long titleTimer = 0;
  private long blinkTimer = 0;
  /**
   * Toggled every 500 ms by drawTitle() to flash the prompt under the title image.
   */
  private boolean blink = true;

  // Menu items
  private String[] items = new String [] {
      TextResources.getString(0),
      TextResources.getString(1),
      TextResources.getString(2),
      TextResources.getString(3),
      TextResources.getString(4),
      TextResources.getString(5),
      TextResources.getString(6)
  };

  private NvMenu menu;
  /**
   * Top y of the first credits line; drawCredits() moves it up one pixel per painted frame and
   * wraps it back to the screen height.
   */
  private int   yCredits;
  private NvHighScores high_scores;
  private NvProfile profile;
  
  /**
   * Set by showLoseScreen() and cleared by startGame(); when the credits screen is dismissed it
   * decides whether the high-score check runs.
   */
  private boolean lose = false;

  /**
   * handleMovement() uses index 4 to latch the select key, so a held key selects only one tile.
   */
  private boolean[] firstKeyPressed = new boolean[5];

  /**
   * Left and top edge of the background image when it is centred on the screen; the cursor, the
   * board and the score text are placed relative to these offsets.
   */
  public int m_nOffsetX = 0;
  public int m_nOffsetY = 0;

  /**
   * True from startGame() until a win is recorded or the lose screen times out; showMenu() copies
   * it into menu.hasHeader.
   */
  private boolean playing = false;
  public NvCursor cursor;

  // Game variables
  public Mahmatch board;

  /**
   * Game canvas constructor
   */
  public MahjonggMatchCanvas(MahjonggMatchMIDlet midlet, Display display) {

    this.setFullScreenMode(true);
    
    // Load fonts
    this.fntTiny  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.repaint();
    this.fntNormal = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    this.fntLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    // Program initialization
    this.midlet = midlet;
    this.display = display;
    this.timeDelta = 0;
    
    // Random variable initialization
    this.random = new Random();
  }

  /**
   * Load all images
   */
  private void loadImages() {
    // Load images
    imgSplash1    = MahjonggMatchMIDlet.loadImage("xingmobile");
    imgSplash2    = MahjonggMatchMIDlet.loadImage("condetsoft");
    imgTitle      = MahjonggMatchMIDlet.loadImage("title");

    imgBackground = MahjonggMatchMIDlet.loadImage("bkg");
    imgTiles      = MahjonggMatchMIDlet.loadImage("tartsets");
    imgFrame      = MahjonggMatchMIDlet.loadImage("frame");

    imgCursorArrow = MahjonggMatchMIDlet.loadImage("cursor_arrow");
    imgCursorHand = MahjonggMatchMIDlet.loadImage("cursor_hand");
    imgCursorStop = MahjonggMatchMIDlet.loadImage("cursor_stop");

    // Background image
    initBackgroundImage(this.getWidth(), this.getHeight());

    // Back buffer
    initBackBuffer(this.getWidth(), this.getHeight());

    // Calculate screen offset
    m_nOffsetX = (this.getWidth() - imgBackground.getWidth()) / 2;
    // Example: on a 240 by 320 screen with a 176 by 208 background, the offsets are 32 and 56.
    m_nOffsetY = (this.getHeight() - imgBackground.getHeight()) / 2;

    // Initialize menu
    menu = new NvMenu(items, 7, new NvRectangle(0, 0, this.getWidth(), this.getHeight()), fntTiny);

    profile = new NvProfile(display, this);

    high_scores = new NvHighScores(profile, this.getWidth(), this.getHeight(), fntTiny);

    /**
     * Initialize first key pressed variable array to false
     */
    for(int i = 0; i < 5; ++i)
      firstKeyPressed[i] = false;

    // Must come after the offsets are computed, because the cursor constructor centres itself
    // using m_nOffsetX and m_nOffsetY.
    cursor = new NvCursor(this, imgCursorArrow);

    // The board gets the same offsets and the same 176 by 208 area that NvCursor clamps its
    // movement to.
    board = new Mahmatch(this, m_nOffsetX, m_nOffsetY, 176, 208, 2);
  }

  /**
   * Initialize back buffer
   * @param width int
   * @param height int
   */
  private void initBackBuffer(final int width, final int height) {
    // Back buffer
    backBuffer = Image.createImage(width, height);

    backGraphics = backBuffer.getGraphics();
    backGraphics.setColor(0x000000);
    backGraphics.fillRect(0, 0, width, height);
  }

  /**
   * Initialize background image
   * @param width int
   * @param height int
   */
  private void initBackgroundImage(final int width, final int height) {
    backgroundImage = Image.createImage(width, height);

    Graphics backgroundGraphics = backgroundImage.getGraphics();
    backgroundGraphics.setColor(0x000000);
    backgroundGraphics.fillRect(0, 0, width, height);
  }

  /**
   * Called when application started
   */
  public synchronized void start() {
    // Load images
    loadImages();

    this.gameThread = new Thread(this);
    // Set just before the thread starts so the first timeDelta is measured from here; left at 0,
    // the first delta would be the whole clock value and would end the first splash at once.
    this.previousTime = System.currentTimeMillis();
    this.gameThread.start();
  }

  /**
   * Called when application stopped
   */
  public synchronized void stop() {
    // Clearing the field makes the loop in run() stop at its next check; the thread is not
    // interrupted or joined here.
    this.gameThread = null;

  }

  /**
   * Run game
   */
  public void run()  {
    Thread thisThread = Thread.currentThread();
    long sleepTime = 20;

    // Start with the first splash screen
    gameState = STATE_SPLASH1;

    try {
      while (thisThread == gameThread && thisThread != null) {
        // Set by the Quit menu entry; leaving the loop here leads to midlet.exit() below.
        if(midlet.exiting)
          break;

        long currentTime = System.currentTimeMillis();
        timeDelta = currentTime - previousTime;

        // A pass with no elapsed millisecond is skipped, so previousTime stays put and the next
        // pass measures the full interval.
        if(timeDelta == 0)
          continue;

        previousTime = currentTime;

        // Input is handled before the repaint, so a state change shows in the same frame.
        processPendingActions();

        repaint(0, 0, this.getWidth(), this.getHeight());

        // Flush graphics to screen
        this.serviceRepaints();

        // The wait tops up the time spent on this frame's own work. Example: 8 ms of work waits
        // 12 ms to keep roughly 20 ms per frame.
        long workTime = System.currentTimeMillis() - currentTime;
        if(workTime < sleepTime) {
          synchronized(this) {
            // wait() needs the monitor of this, hence the synchronized block; it returns after the
            // timeout unless something notifies this object.
            wait(sleepTime - workTime);
          }
        }
        else if(thisThread != null) {
          // When the frame's work already took 20 ms or more, no wait happens and other threads
          // just get a chance to run.
          Thread.yield();
        }
      }

      // Reached when the loop ends through Quit or through stop() clearing gameThread; an
      // interrupt during wait() skips this call.
      if(midlet != null) midlet.exit();
    }
    catch (InterruptedException e) {
    }
  }

  /**
   * Draw background image
   * @param g Graphics
   */
  private void drawBackground(final Graphics g) {
    // backgroundImage is still null until loadImages() runs, so this plain black fill covers that
    // case.
    if(backgroundImage == null) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
    else {
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Paint game objects
   * @param g The Graphics object from Canvas.paint() method
   */

  public void paint(final Graphics g) {
    // Screen timers advance here, so they only move when paint() actually runs.
    switch (gameState) {
    case STATE_INIT:
      drawBackground(g);

      this.drawCenteredText(g, TextResources.getString(7), fntTiny);
      break;
      
    case STATE_SPLASH1:
      drawBackground(g);

      this.drawCenteredImage(g, imgSplash1);

      initialTimer += timeDelta;
      // Example: at about 20 ms per frame, 51 frames pass before the total exceeds 1000.
      if(initialTimer > 1000) {
        gameState = STATE_SPLASH2;
        splashTimer = 0;
      }
      break;
    case STATE_SPLASH2:
      drawBackground(g);

      this.drawCenteredImage(g, imgSplash2);

      splashTimer += timeDelta;
      if(splashTimer > 1000) {
        gameState = STATE_TITLE_INIT;
        splashTimer = 0;
      }
      break;

    case STATE_TITLE_INIT:
      drawBackground(g);

      this.drawCenteredText(g, TextResources.getString(8), fntNormal);

      titleTimer += timeDelta;
      if(titleTimer > 1000) {
        showTitle();
        titleTimer = 0;
      }
      break;

      /**
       * Title
       */
    case STATE_TITLE:
      drawBackground(g);

      drawTitle(g);
      break;

      /**
       * Menu
       */
    case STATE_MENU:
      drawBackground(g);

      // Gambar menu (draw menu)
      menu.paint(g);
      break;
    case STATE_GAMEPLAY:
      drawGame(g);

      // Checked after drawing, and a lost board takes precedence over a won one.
      if(board.isLost()) {
        showLoseScreen();
      }
      else if(board.isWon()) {
        showScoreEntry();
      }
      break;
    case STATE_WIN:
      drawGame(g);

      this.drawCenteredText(g, TextResources.getString(10), fntLarge);

      winTimer += timeDelta;
      if(winTimer > 3000) {
        winTimer = 0;

        // A result of -1 sends the player straight to the menu; any other index shows the
        // high-score table.
        if(high_scores.findPlayerIndex() != -1) {
          /**
           * Hi-score
           */
          showHighScores();
        }
        else {
          showMenu();
        }
      }
      break;
    case STATE_LOSE:
      drawGame(g);

      this.drawCenteredText(g, TextResources.getString(9), fntLarge);

      loseTimer += timeDelta;
      if(loseTimer > 3000) {

        loseTimer = 0;
        // The game counts as over only once the lose screen times out, and the credits follow it.
        playing = false;
        showCreditsScroll();
      }
      break;

    case STATE_HELP:
      drawBackground(g);

      drawHelp(g);
      break;

    case STATE_CREDITS:
      drawBackground(g);

      // Gambar logo
      this.drawCenteredImage(g, imgSplash2);

      // Gambar rolling credits
      drawCredits(g);
      break;

    case STATE_HIGH_SCORES:
      drawBackground(g);

      high_scores.paint(g);
      break;

    default:
      break;
    }
  }

  /**
   * Set state to title
   */
  private void showTitle() {
    blinkTimer = 0;
    blink = true;
    // Clears select so that a release made on an earlier screen does not immediately leave the
    // title.
    keyUsed[KEY_SELECT] = false;

    gameState = STATE_TITLE;
  }

  /**
   * Set state to help
   */
  private void showHelp() {
    gameState = STATE_HELP;
  }

  /**
   * Set state to high scores
   */
  private void showHighScores() {
    // Clears select so the release of the last tile's selection does not leave the screen at once.
    keyUsed[KEY_SELECT] = false;
    gameState = STATE_HIGH_SCORES;
  }

  /**
   * Draw title screen
   * @param g Graphics
   */
  private void drawTitle(final Graphics g) {
    int x = (this.getWidth() - imgTitle.getWidth()) / 2;
    int y = (this.getHeight() - imgTitle.getHeight()) / 2;

    g.drawImage(imgTitle, x, y, Graphics.LEFT | Graphics.TOP);

    if(blink) {
      // 88 is half of the 176 width used for the board area, so the prompt is centred on it, 20
      // pixels above the bottom of the background.
      drawShadowedText(g, TextResources.getString(11),
          this.fntTiny, m_nOffsetX + 88, m_nOffsetY + imgBackground.getHeight() - 20);
    }

    blinkTimer += timeDelta;
    // The flag flips only after more than 500 ms have been summed, then the count starts again
    // from zero.
    if(blinkTimer > 500) {
      blink = !blink;
      blinkTimer = 0;
    }
  }

  /**
   * Draw centered image
   * @param g Graphics
   * @param img Image
   */
  private void drawCenteredImage(final Graphics g, final Image img) {
    int x = (this.getWidth() - img.getWidth()) / 2;
    int y = (this.getHeight() - img.getHeight()) / 2;

    g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Print Text with drop shadow, based on center point
   * @param g Graphics
   * @param text String
   * @param x int
   * @param y int
   */
  private void drawShadowedText(final Graphics g, final String text, final Font font, final int x, final int y) {
    // Calculate text position
    int textWidth = font.stringWidth(text) / 2;
    // The text is centred on (x, y). Example: a string 40 wide in a 12-high font at (100, 50) is
    // drawn from (80, 44).
    int textHeight = font.getHeight() / 2;

    int textX = x - textWidth;
    int textY = y - textHeight;

    // Set font
    g.setFont(font);

    // Drop shadow
    g.setColor(0x40, 0x20, 0x00);
    g.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);

    // Text
    g.setColor(0xFF, 0x80, 0x00);
    // The lighter text is drawn over the dark copy, one pixel right and down, so the dark copy
    // shows along the top-left edges.
    g.drawString(text, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Draw centered text with drop shadow
   * @param g
   * @param text
   */
  private void drawCenteredText(final Graphics g, final String text, final Font font) {
    int x = (this.getWidth() - font.stringWidth(text)) / 2;
    int y = (this.getHeight() - font.getHeight()) / 2;

    // Set font
    g.setFont(font);

    // Shadow
    g.setColor(0x40, 0x20, 0x00);
    g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);

    // Text
    g.setColor(0xFF, 0x80, 0x00);
    g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Draw credits
   * @param g
   */
  private void drawCredits(final Graphics g) {
    // Credits
    String[] scrollText = {
        "Mahjongg Match",
        "Version 1.0",
        "",
        "Design & Programming",
        "Jordan Blake",
        "",
        "Arts",
        "Jordan Blake",
        "",
        "Thanks to",
        "Casey & Morgan R.",
    };

    // Get total credits scroll height
    int scrollLength = scrollText.length;
    // Lines plus 3-pixel gaps between them. Example: 11 lines in a 12-pixel font give 132 + 30 =
    // 162.
    int scrollHeight = fntTiny.getHeight() * scrollLength + 3 * (scrollLength - 1);

    int y = yCredits;
    int linespacing = 3;
    int x = 0;

    // Set font
    g.setFont(fntTiny);

    // Draw text
    for (int i = 0; i < scrollText.length; i++) {
      x = (this.getWidth() - fntTiny.stringWidth(scrollText[i])) / 2;

      // Shadow
      g.setColor(0x40, 0x40, 0x20);
      g.drawString(scrollText[i], x, y, Graphics.LEFT | Graphics.TOP);

      // Text
      g.setColor(0xFF, 0x80, 0x00);
      g.drawString(scrollText[i], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

      // Increment starting y
      y += fntTiny.getHeight() + linespacing;
    }

    // The scroll moves one pixel per painted frame, so its speed follows the frame rate rather
    // than timeDelta.
    --yCredits;
    // Once the whole block has passed above the top edge, it restarts from the bottom of the
    // screen.
    if(yCredits <= -scrollHeight) {
      yCredits = this.getHeight();
    }
  }

  /**
   * Draw help
   * @param g Graphics
   */
  private void drawHelp(final Graphics g) {
    String headline = TextResources.getString(12);
    String[] buttons = {
        TextResources.getString(13),
        "2",
        "8",
        "4",
        "6",
        "5",
        "*"};

    String[] description = {
        TextResources.getString(23),
        TextResources.getString(15),
        TextResources.getString(16),
        TextResources.getString(17),
        TextResources.getString(18),
        TextResources.getString(19),
        TextResources.getString(20)};

    // Centres a block 11 font heights plus 10 pixels tall. Example: with a 12-pixel font on a
    // 208-pixel screen, y is (208 - 142) / 2 = 33.
    int y = (this.getHeight() - (fntTiny.getHeight() * 11 + 10)) / 2;
    int x = 0;

    // Set font
    g.setFont(fntTiny);

    // Draw headline
    x = (this.getWidth() - fntTiny.stringWidth(headline)) / 2;

    g.setColor(0x40, 0x20, 0x00);
    g.drawString(headline, x, y, Graphics.LEFT | Graphics.TOP);

    g.setColor(0xFF, 0x80, 0x00);
    g.drawString(headline, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

    y += fntTiny.getHeight();

    // Draw help text
    y += fntTiny.getHeight() * 2 + 1;

    // The description column starts after the first button label plus three spaces, and the whole
    // block is centred on that label plus description[1].
    String buttonText = TextResources.getString(13) + "   " + description[1];
    int spaceWidth = fntTiny.stringWidth(TextResources.getString(13) + "   ");
    int buttonWidth = fntTiny.stringWidth(buttonText);
    x = (this.getWidth() - buttonWidth) / 2;
    int buttonX = x;
    int actionX = buttonX + spaceWidth;

    // Each row draws a button label and its description in the same shadowed style; rows step down
    // by the font height plus 1.
    for (int i = 0; i < buttons.length; i++) {
      // Draw button label
      g.setColor(0x40, 0x20, 0x00);
      g.drawString(buttons[i], buttonX, y, Graphics.LEFT | Graphics.TOP);

      g.setColor(0xFF, 0x80, 0x00);
      g.drawString(buttons[i], buttonX + 1, y + 1, Graphics.LEFT | Graphics.TOP);

      // Draw action label
      g.setColor(0x40, 0x20, 0x00);
      g.drawString(description[i], actionX, y, Graphics.LEFT | Graphics.TOP);

      g.setColor(0xFF, 0x80, 0x00);
      g.drawString(description[i], actionX + 1, y + 1, Graphics.LEFT | Graphics.TOP);

      y += fntTiny.getHeight() + 1;
    }
  }

  /**
   * Start new game
   */

  private void startGame() {
    playing = true;
    lose    = false;

    // Order matters: the board is reset, then its timer is started, and only then does the state
    // switch, so the next paint() sees a fresh board.
    board.newGame();

    board.startTimer();

    gameState = STATE_GAMEPLAY;
  }

  /**
   * Generate random integer
   * @param value int
   * @return int
   */
  public int randomInt(final int value) {
    // value must be positive, since zero throws ArithmeticException; the result then lies from 0
    // to value - 1.
    return Math.abs(random.nextInt()) % value;
  }

  /**
   * Show win screen and record the score
   */
  public void showScoreEntry() {
    playing = false;

    // The score is submitted and saved before the state changes.
    high_scores.submitScore(board.getScore());

    // Save hi-scores
    high_scores.save();

    winTimer = 0;
    // Resetting previousTime keeps the time spent saving from counting toward the next frame's
    // delta and the win timer.
    previousTime = System.currentTimeMillis();
    gameState = STATE_WIN;
  }

  /**
   * Start scrolling credits
   */
  private void showCreditsScroll() {
    this.yCredits = this.getHeight();
    keyUsed[KEY_SELECT] = false;
    gameState = STATE_CREDITS;
  }

  /**
   * Show lose screen and record the score
   */
  public void showLoseScreen() {
    // Read when the credits screen is dismissed, to decide whether the high-score check follows.
    lose = true;

    high_scores.submitScore(board.getScore());

    // Save hi-scores
    high_scores.save();

    this.loseTimer = 0;
    // Resets the frame clock so the time spent saving does not count toward the lose timer.
    previousTime = System.currentTimeMillis();
    gameState = STATE_LOSE;
  }

  /**
   * Process pending actions
   * Called from run()
   */
  private void processPendingActions() {
    // Handle user input here
    if(gameState == STATE_TITLE) {
      if(keyUsed[KEY_SELECT]) {
        keyUsed[KEY_SELECT] = false;
        // Shows the profile screen in place of this canvas; gameState stays at STATE_TITLE.
        MidletWrapper.setCurrent(display, profile);
      }
    }
    else if(gameState == STATE_HIGH_SCORES) {
      if(keyUsed[KEY_SELECT]) {
        keyUsed[KEY_SELECT] = false;
        showMenu();
      }
    }
    else if(gameState == STATE_HELP) {
      if(keyUsed[KEY_SELECT]) {
        keyUsed[KEY_SELECT] = false;
        showMenu();
      }
    }
    else if(gameState == STATE_CREDITS) {
      if(keyUsed[KEY_SELECT]) {
        keyUsed[KEY_SELECT] = false;

        // If hi-score, show high score screen
        if(lose) {
          // After a loss, the high-score table is shown only when findPlayerIndex() finds an
          // entry.
          if(high_scores.findPlayerIndex() != -1) {
            showHighScores();
          }
          else {
            showMenu();
          }
        }
        else {
          showMenu();
        }
      }
    }
    else if(gameState == STATE_MENU) {
      menu.handleInput(this);
    }
    else {
      // User called show menu during game
      if(keyHeldDown[KEY_COMMAND]) {
        lastGameState = gameState;
        showMenu();
      }
      // Returns at once unless a game is being played, so movement keys do nothing on the splash,
      // win and lose screens.
      handleMovement();
    }
  }

  /**
   * Handle cursor movement and tile selection
   */
  private void handleMovement() {
    if(gameState != STATE_GAMEPLAY) return;

    // Each held direction moves the cursor one pixel per frame; holding two directions moves it
    // diagonally.
    if(keyHeldDown[KEY_LEFT]) {
      cursor.move(-1, 0);
    }

    if(keyHeldDown[KEY_RIGHT]) {
      cursor.move(1, 0);
    }

    if(keyHeldDown[KEY_UP]) {
      cursor.move(0, -1);
    }

    if(keyHeldDown[KEY_DOWN]) {
      cursor.move(0, 1);
    }

    // Select only once per key press
    if(keyHeldDown[KEY_SELECT]) {
      // The latch is released only when select is up, so each press selects once, however long it
      // is held.
      if(!firstKeyPressed[4]) {
        // getX() and getY() add small offsets to the cursor image position, so the board is given
        // that point rather than the image corner.
        board.select(cursor.getX(), cursor.getY());

        firstKeyPressed[4] = true;
      }
    }
    else {
      firstKeyPressed[4] = false;
    }
  }

  /**
   * Draw game
   * @param g
   */
  private synchronized void drawGame(final Graphics g) {
    // synchronized on this, the same monitor that start(), stop() and the wait in run() use.
    board.draw(g);
    // Hover is updated after drawing, with the same cursor point that select uses.
    board.hover(cursor.getX(), cursor.getY());

    // Placed at the horizontal centre of the 176-wide board area, with the text's vertical centre
    // 5 pixels plus half a font height below the top.
    this.drawShadowedText(g, TextResources.getString(24) + ": " + board.getScore(), fntNormal, m_nOffsetX + 88,
        m_nOffsetY + 5 + fntNormal.getHeight() / 2);

    cursor.draw(g);
  }

  /**
   *
   * @return boolean
   */
  private boolean isGameActive() {
    return playing;
  }

  /**
   * Show menu
   */
  public void showMenu() {
    // The menu header follows the playing flag, which is set only while a game is in progress.
    menu.hasHeader = isGameActive();
    menu.reset();

    keyUsed[KEY_SELECT] = false;
    gameState = STATE_MENU;
  }

  /**
   * Menu action
   * @param menu int
   */
  public void onMenuSelected(final int menu) {
    switch(menu) {
    case 0: // Continue
      // Returns to the screen that was saved when '*' opened the menu.
      gameState = lastGameState;
      break;

    case 1: // New Game
      startGame();
      break;

    case 2: // High Scores
      showHighScores();
      break;

    case 3: // Help
      showHelp();
      break;

    case 4: // About
      NvHelp.show(display);
      break;

    case 5: // Credits
      showCreditsScroll();
      break;

    case 6: // Quit
      // Nothing stops here; the loop in run() sees the flag on its next pass and calls
      // midlet.exit().
      midlet.exiting = true;
      break;
    }
  }

  /**
   *
   */
  public void commandAction(final Command command, final Displayable displayable) {

  }

  /**
   *
   */
  public void keyPressed(final int keyCode) {
    // Main keys
    switch(getGameAction(keyCode)) {
    case Canvas.FIRE:
      keyHeldDown[KEY_SELECT] = true;
      keyUsed[KEY_SELECT] = false;
      break;

    case Canvas.RIGHT:
      keyHeldDown[KEY_RIGHT] = true;
      keyUsed[KEY_RIGHT] = false;
      break;

    case Canvas.LEFT:
      keyHeldDown[KEY_LEFT] = true;
      keyUsed[KEY_LEFT] = false;
      break;

    case Canvas.UP:
      keyHeldDown[KEY_UP] = true;
      keyUsed[KEY_UP] = false;
      break;

    case Canvas.DOWN:
      keyHeldDown[KEY_DOWN] = true;
      keyUsed[KEY_DOWN] = false;
      break;

    // getGameAction returns 0 for keys with no game action, and those keys fall back to the digit
    // mapping 2, 4, 5, 6 and 8.
    case 0:
      switch(keyCode) {
      case '2':
        keyHeldDown[KEY_UP] = true;
        keyUsed[KEY_UP] = false;
        break;
      case '4':
        keyHeldDown[KEY_LEFT] = true;
        keyUsed[KEY_LEFT] = false;
        break;
      case '5':
        keyHeldDown[KEY_SELECT] = true;
        keyUsed[KEY_SELECT] = false;
        break;
      case '6':
        keyHeldDown[KEY_RIGHT] = true;
        keyUsed[KEY_RIGHT] = false;
        break;
      case '8':
        keyHeldDown[KEY_DOWN] = true;
        keyUsed[KEY_DOWN] = false;
        break;
      }
      break;

    default:
      break;
    }

    // '*' acts as the menu key
    if (keyCode == '*') {
      keyHeldDown[KEY_COMMAND] = true;
      keyUsed[KEY_COMMAND] = false;
    }
    // '#' key
    else if (keyCode == '#') {
      keyHeldDown[KEY_POUND] = true;
      keyUsed[KEY_POUND] = false;
    }
  }

  /**
   *
   */
  public void keyReleased(final int keyCode) {
    // Main keys
    switch(getGameAction(keyCode)) {
    case Canvas.FIRE:
      keyHeldDown[KEY_SELECT] = false;
      // A release ends the hold and marks the press as complete for screens that wait on keyUsed.
      keyUsed[KEY_SELECT] = true;
      break;

    case Canvas.RIGHT:
      keyHeldDown[KEY_RIGHT] = false;
      keyUsed[KEY_RIGHT] = true;
      break;

    case Canvas.LEFT:
      keyHeldDown[KEY_LEFT] = false;
      keyUsed[KEY_LEFT] = true;
      break;

    case Canvas.UP:
      keyHeldDown[KEY_UP] = false;
      keyUsed[KEY_UP] = true;
      break;

    case Canvas.DOWN:
      keyHeldDown[KEY_DOWN] = false;
      keyUsed[KEY_DOWN] = true;
      break;

    case 0:
      switch(keyCode) {
      case '2':
        keyHeldDown[KEY_UP] = false;
        keyUsed[KEY_UP] = true;
        break;
      case '4':
        keyHeldDown[KEY_LEFT] = false;
        keyUsed[KEY_LEFT] = true;
        break;
      case '5':
        keyHeldDown[KEY_SELECT] = false;
        keyUsed[KEY_SELECT] = true;
        break;
      case '6':
        keyHeldDown[KEY_RIGHT] = false;
        keyUsed[KEY_RIGHT] = true;
        break;
      case '8':
        keyHeldDown[KEY_DOWN] = false;
        keyUsed[KEY_DOWN] = true;
        break;
      }
      break;

    default:
      break;
    }

    // '*' acts as the menu key
    if (keyCode == '*') {
      keyHeldDown[KEY_COMMAND] = false;
      keyUsed[KEY_COMMAND] = true;
    }
    // '#' key
    else if (keyCode == '#') {
      keyHeldDown[KEY_POUND] = false;
      keyUsed[KEY_POUND] = true;
    }
  }

  /**
   *
   * @param g
   * @param xDest
   * @param yDest
   * @param width
   * @param height
   * @param image
   * @param xSource
   * @param ySource
   */
  public void drawImageClipped(final Graphics g, final int xDest, final int yDest, final int width, final int height, final Image image, final int xSource, final int ySource) {
    // Draws the width by height region starting at (xSource, ySource) in image to (xDest, yDest).
    // Example: a 16 by 16 cell at source (32, 0) drawn to (10, 10) places the whole image at (-22,
    // 10), clipped to 10..26.
    g.setClip(xDest, yDest, width, height);
    g.drawImage(image, xDest - xSource, yDest - ySource, Graphics.LEFT | Graphics.TOP);
    // The clip is reset to the full canvas afterwards, so any clip the caller had set is replaced.
    g.setClip(0, 0, this.getWidth(), this.getHeight());
  }
}
