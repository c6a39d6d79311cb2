/*
 * Plays one run of the MIDlet in the emulator, a test per screen, in name order, so that each test
 * starts where the one before left off. The name entered in the profile test is the one the win
 * test finds saved, and the seeded deal from startMidlet is the board the new-game test plays.
 * Helpers drive the menu, move the cursor onto a tile and reach private fields and methods through
 * reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import wrapper.MidletWrapper;

/**
 * The jobs, in the order a player meets them, through one run of the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  private static final int MENU = 5;
  private static final int GAMEPLAY = 6;
  private static final int HIGH_SCORES = 11;

  @BeforeClass
  public static void startMidlet() throws Exception {
    start();
    // A known deal, whose first board has free tiles that match
    Field random = MahjonggMatchCanvas.class.getDeclaredField("random");
    random.setAccessible(true);
    // Random(1) gives the same sequence on every run, so the deals repeat; the field is private,
    // hence the reflection.
    random.set(canvas, new Random(1));
  }

  private static NvMenu menu() {
    return (NvMenu) field(canvas, "menu");
  }

  private static void choose(final int item) {
    // The six items sit at 1 to 6 and wrap, so five DOWN presses reach any of them; the bound of 7
    // ends the loop if the item is never reached, and the assertion then fails.
    for(int i = 0; i < 7 && menu().selected != item; i++) {
      press(DOWN);
    }
    assertEquals(item, menu().selected);
    press(FIRE);
  }

  private static void moveCursorTo(final int tile) {
    Mahmatch board = canvas.board;
    // move takes offsets, so the cursor's current position is subtracted to land 8 pixels inside
    // the tile's top-left.
    canvas.cursor.move(board.tileX(tile) + 8 - canvas.cursor.getX(), board.tileY(tile) + 8 - canvas.cursor.getY());
  }

  /**
   * Leave only the given faces on the bottom row's two ends, and pick both with the cursor
   */
  private static void playLastPair(final int face1, final int face2) {
    int[] tiles = new int[canvas.board.tiles.length];
    Arrays.fill(tiles, -1);
    tiles[0] = face1;
    tiles[7] = face2;
    // At once, so the game never sees a board half cleared
    canvas.board.tiles = tiles;
    moveCursorTo(0);
    // '5' selects just as FIRE does; both tiles sit at a row end of an otherwise empty board, so
    // each is free.
    press('5');
    moveCursorTo(7);
    press(FIRE);
  }

  private static Object call(final Displayable displayable, final String method) {
    try {
      // getDeclaredMethod finds only methods that Displayable declares itself, non-public ones
      // included, and setAccessible then opens them to the call.
      Method m = Displayable.class.getDeclaredMethod(method);
      m.setAccessible(true);
      return m.invoke(displayable);
    }
    catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static String repeat(final String text, final int times) {
    String all = "";
    for(int i = 0; i < times; i++) {
      all += text;
    }
    return all;
  }

  @Test
  public void test01Start() {
    waitForState(2, 3000);
    waitForState(3, 3000);
    assertEquals("Presents@ff8000\n", screen());
    waitForState(4, 3000);
    String blinks = "";
    // The sleep in the update clause spaces the 12 samples 100 ms apart, so a blinking prompt
    // shows both on and off; any other text is kept as it is and fails the match.
    for(int i = 0; i < 12; i++, sleep(100)) {
      String text = screen();
      blinks += text.equals("Press Fire to Start@ff8000\n") ? "on " : text.equals("") ? "off " : text;
    }
    assertTrue(blinks, blinks.matches("(on |off )*") && blinks.contains("on ") && blinks.contains("off "));
  }

  @Test
  public void test02Profile() {
    press(FIRE);
    NvProfile profile = (NvProfile) current();
    assertEquals("High scores", profile.getTitle());
    assertEquals("Enter your name:", ((TextField) profile.get(0)).getLabel());

    enter(profile, "Ann");
    assertEquals("Ann", profile.getPlayerName());
    assertSame(canvas, current());
    waitForState(MENU, 1000);
  }

  @Test
  public void test03Menu() {
    // The selected item is drawn in ffff00 and the rest in ff8000.
    assertEquals("New game@ffff00\nHigh scores@ff8000\nGame controls@ff8000\nHow to play@ff8000\nCredits@ff8000\nQuit@ff8000\n",
        screen());
    press(UP);
    assertEquals(6, menu().selected);
    press(DOWN);
    assertEquals(1, menu().selected);
    // The number keys 8 and 2 move the selection down and up, as DOWN and UP do.
    press('8');
    assertEquals(2, menu().selected);
    press('2');
    assertEquals(1, menu().selected);
  }

  @Test
  public void test04GameControls() {
    choose(3);
    waitForState(9, 1000);
    assertTrue(screen().contains("Move up"));
    press(FIRE);
    waitForState(MENU, 1000);
  }

  @Test
  public void test05HowToPlay() {
    choose(4);
    Alert alert = (Alert) current();
    assertEquals(TextResources.getString(25), alert.getString());

    CommandListener host = (CommandListener) call(alert, "getCommandListener");
    host.commandAction(Alert.DISMISS_COMMAND, alert);
    assertSame(canvas, current());
    assertEquals(MENU, state());
  }

  @Test
  public void test06Credits() {
    choose(5);
    waitForState(10, 1000);
    // yCredits falling over 200 ms shows that the credits scroll up.
    int y = ((Integer) field(canvas, "yCredits")).intValue();
    sleep(200);
    assertTrue(((Integer) field(canvas, "yCredits")).intValue() < y);
    assertTrue(screen().contains("Mahjongg Match"));
    press(FIRE);
    waitForState(MENU, 1000);
  }

  @Test
  public void test07HighScores() {
    choose(2);
    waitForState(HIGH_SCORES, 1000);
    // Six empty rows, each drawn as a name line and a score line.
    assertEquals("High scores@ff8000\n" + repeat("Noname@ff8000\n0@ff8000\n", 6), screen());
    press(FIRE);
    waitForState(MENU, 1000);
  }

  @Test
  public void test08NewGame() {
    choose(1);
    waitForState(GAMEPLAY, 1000);
    Mahmatch board = canvas.board;
    int dealt = 0;
    for(int i = 0; i < board.tiles.length; i++) {
      if(board.tiles[i] != -1) dealt++;
    }
    assertEquals(72, dealt);
    assertTrue(screen().startsWith("Score: 0@ff8000\n"));

    int x = canvas.cursor.getX();
    hold(RIGHT, 300);
    assertTrue(canvas.cursor.getX() > x);
    x = canvas.cursor.getX();
    hold('4', 300);
    assertTrue(canvas.cursor.getX() < x);

    // A free tile, and a free tile of the same face
    int first = -1;
    int second = -1;
    // Only equal faces are sought, so flowers and seasons that match by group are passed over; the
    // outer condition stops once a pair is found, and break leaves the inner loop.
    for(int i = 0; second == -1 && i < board.tiles.length; i++) {
      for(int j = i + 1; j < board.tiles.length; j++) {
        if(board.tiles[i] != -1 && board.tiles[i] == board.tiles[j] && board.isFree(i) && board.isFree(j)) {
          first = i;
          second = j;
          break;
        }
      }
    }
    assertTrue(second != -1);
    moveCursorTo(first);
    sleep(100);
    assertSame(canvas.imgCursorHand, field(canvas.cursor, "image"));
    press(FIRE);
    moveCursorTo(second);
    press('5');
    assertEquals(-1, board.tiles[first]);
    assertEquals(-1, board.tiles[second]);
    assertTrue(board.getScore() > 0);
    assertTrue(screen().startsWith("Score: " + board.getScore() + "@ff8000\n"));
  }

  @Test
  public void test09PauseAndResume() {
    int score = canvas.board.getScore();
    press('*');
    waitForState(MENU, 1000);
    // Pausing puts Resume first and selects it, so FIRE returns to the game with the score kept.
    assertTrue(screen().startsWith("Resume@ffff00\nNew game@ff8000\n"));
    press(FIRE);
    waitForState(GAMEPLAY, 1000);
    assertEquals(score, canvas.board.getScore());
  }

  @Test
  public void test10Win() {
    // Faces 34 and 37 are both flowers, so clearing them empties the board and wins.
    playLastPair(34, 37);
    waitForState(7, 1000);
    assertTrue(screen().endsWith("You Win@ff8000\n"));
    int score = canvas.board.getScore();
    waitForState(HIGH_SCORES, 4000);
    assertTrue(screen().contains("Ann@ffff00\n" + score + "@ffff00\n"));

    // Saved: a table read again from the record store holds the player's score
    NvHighScores saved = new NvHighScores((NvProfile) field(canvas, "profile"), 176, 220, null);
    assertEquals(0, saved.findPlayerIndex());
    assertEquals(score, ((NvHighScore) ((Vector) field(saved, "scores")).elementAt(0)).score);
    press(FIRE);
    waitForState(MENU, 1000);
    assertTrue(screen().startsWith("New game@ffff00\n"));
  }

  @Test
  public void test11Lose() {
    choose(1);
    waitForState(GAMEPLAY, 1000);
    // Faces 0 and 1 differ, so the only two tiles left cannot pair and the game is lost.
    playLastPair(0, 1);
    waitForState(8, 1000);
    assertTrue(screen().endsWith("No More Matches@ff8000\n"));
    // After the loss message the test waits up to 4 seconds for state 10; FIRE then leads to the
    // high scores, and FIRE again to the menu.
    waitForState(10, 4000);
    press(FIRE);
    waitForState(HIGH_SCORES, 1000);
    press(FIRE);
    waitForState(MENU, 1000);
  }

  @Test
  public void test12Quit() {
    assertSame(MidletWrapper.midlet, MIDletBridge.getCurrentMIDlet());
    choose(6);
    sleep(300);
    assertNull(MIDletBridge.getCurrentMIDlet());
  }
}
