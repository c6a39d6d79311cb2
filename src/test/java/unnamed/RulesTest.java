/*
 * Checks the menu's wrapping, the name form's default and the high-score table's submit, save and
 * load rules, apart from a played game. The table tests share one profile whose name enter changes
 * before each submit. rows renders a table as "name score, " per row, so whole tables compare as
 * one string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Emulator.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import wrapper.MidletWrapper;

/**
 * The rules that the menu, the name form and the high-score table rest on
 */
public class RulesTest {
  private static NvProfile profile;

  @BeforeClass
  public static void startMidlet() {
    start();
    profile = new NvProfile(display, canvas);
  }

  @Test
  public void menuWrapsAroundWithAndWithoutHeader() {
    // A canvas that is never started, for its key flags alone
    MahjonggMatchCanvas keys = new MahjonggMatchCanvas(MidletWrapper.midlet, display);
    // Seven items, all null, on the full 176 by 220 screen; only the selection index is checked.
    NvMenu menu = new NvMenu(new String[7], 7, new NvRectangle(0, 0, 176, 220), Font.getDefaultFont());

    assertEquals(1, menu.selected);
    keys.keyUsed[MahjonggMatchCanvas.KEY_UP] = true;
    menu.handleInput(keys);
    // Without a header the selection runs from 1 to 6 and wraps; handleInput clears the key flag
    // it consumes, so each key acts once.
    assertEquals(6, menu.selected);
    assertFalse(keys.keyUsed[MahjonggMatchCanvas.KEY_UP]);
    keys.keyUsed[MahjonggMatchCanvas.KEY_DOWN] = true;
    menu.handleInput(keys);
    assertEquals(1, menu.selected);

    menu.hasHeader = true;
    menu.reset();
    // With a header, reset starts at item 0, and wrapping joins 0 and 6.
    assertEquals(0, menu.selected);
    keys.keyUsed[MahjonggMatchCanvas.KEY_UP] = true;
    menu.handleInput(keys);
    assertEquals(6, menu.selected);
    keys.keyUsed[MahjonggMatchCanvas.KEY_DOWN] = true;
    menu.handleInput(keys);
    assertEquals(0, menu.selected);
  }

  @Test
  public void emptyNameBecomesPlayer() {
    enter(profile, "");
    assertEquals("Player", profile.getPlayerName());
  }

  private static String rows(final NvHighScores table) {
    Vector scores = (Vector) field(table, "scores");
    String rows = "";
    for(int i = 0; i < scores.size(); i++) {
      NvHighScore score = (NvHighScore) scores.elementAt(i);
      rows += score.name + " " + score.score + ", ";
    }
    return rows;
  }

  @Test
  public void highScoreSubmitRules() throws Exception {
    // Deleting the store first gives a table of six Noname 0 rows, whatever earlier tests saved.
    RecordStore.deleteRecordStore("mahmatch.hsc");
    NvHighScores table = new NvHighScores(profile, 176, 220, null);
    String nonames = "Noname 0, Noname 0, Noname 0, Noname 0, ";
    enter(profile, "Ann");
    table.submitScore(50);
    assertEquals("Ann 50, Noname 0, " + nonames, rows(table));

    // A known player, whatever the case, moves only on a higher score
    enter(profile, "ANN");
    table.submitScore(40);
    // ANN is taken for Ann, but 40 does not beat her 50, so nothing changes.
    assertEquals("Ann 50, Noname 0, " + nonames, rows(table));
    table.submitScore(60);
    // 60 does, and the row takes the newly entered spelling.
    assertEquals("ANN 60, Noname 0, " + nonames, rows(table));

    // A new player must beat the last row, which then drops
    enter(profile, "Bob");
    table.submitScore(0);
    // A score of 0 only ties the last row, which is not enough.
    assertEquals("ANN 60, Noname 0, " + nonames, rows(table));
    table.submitScore(10);
    // Bob's 10 goes in after ANN's 60, and one Noname row drops, so six rows remain.
    assertEquals("ANN 60, Bob 10, " + nonames, rows(table));
  }

  @Test
  public void highScoresSurviveSaveAndLoad() {
    NvHighScores table = new NvHighScores(profile, 176, 220, null);
    enter(profile, "Cy");
    table.submitScore(70);
    enter(profile, "Dee");
    table.submitScore(30);
    table.save();
    // A second table built on the same profile reads back what save wrote, row for row.
    assertEquals(rows(table), rows(new NvHighScores(profile, 176, 220, null)));
  }

  @Test
  public void highScoresFallBackWhenTheStoreCannotOpen() {
    Common host = (Common) MIDletBridge.getMicroEmulator();
    final RecordStoreManager stores = host.getRecordStoreManager();
    // A device whose storage is full: every store fails to open
    host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {RecordStoreManager.class}, new InvocationHandler() {
          public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            if(method.getName().equals("openRecordStore")) throw new RecordStoreFullException();
            return method.invoke(stores, args);
          }
        }));
    try {
      enter(profile, "Eve");
      NvHighScores table = new NvHighScores(profile, 176, 220, null);
      // The table still starts with six Noname 0 rows, and submit and save raise no exception.
      assertEquals("Noname 0, Noname 0, Noname 0, Noname 0, Noname 0, Noname 0, ", rows(table));
      table.submitScore(5);
      table.save();
      assertEquals("Eve 5, Noname 0, Noname 0, Noname 0, Noname 0, Noname 0, ", rows(table));
    }
    finally {
      // Puts the real manager back, so later tests open stores normally.
      host.setRecordStoreManager(stores);
    }
  }
}
