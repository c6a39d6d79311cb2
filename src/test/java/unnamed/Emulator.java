package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import wrapper.MidletWrapper;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and drives its canvas as a phone's keys
 * would.
 */
class Emulator {
  static final int FIRE = -5;
  static final int UP = -1;
  static final int DOWN = -2;
  static final int RIGHT = -4;

  static Display display;
  static MahjonggMatchCanvas canvas;

  static void start() {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.MahjonggMatchMIDlet"});
    display = Display.getDisplay(MidletWrapper.midlet);
    for(int i = 0; i < 100 && (canvas == null || canvas.board == null); i++) {
      sleep(50);
      canvas = (MahjonggMatchCanvas) display.getCurrent();
    }
  }

  static void press(final int key) {
    canvas.keyPressed(key);
    sleep(60);
    canvas.keyReleased(key);
    sleep(100);
  }

  static void hold(final int key, final long millis) {
    canvas.keyPressed(key);
    sleep(millis);
    canvas.keyReleased(key);
    sleep(60);
  }

  /**
   * The displayable shown, once the host has had time to show it
   */
  static Displayable current() {
    sleep(200);
    return display.getCurrent();
  }

  /**
   * Enter a name in the name form and confirm it with OK
   */
  static void enter(final NvProfile profile, final String name) {
    ((TextField) profile.get(0)).setString(name);
    profile.commandAction((Command) field(profile, "okCommand"), profile);
  }

  static void sleep(final long millis) {
    try {
      Thread.sleep(millis);
    }
    catch(InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static Object field(final Object object, final String name) {
    try {
      Field field = object.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(object);
    }
    catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  static int state() {
    return ((Integer) field(canvas, "gameState")).intValue();
  }

  static void waitForState(final int state, final long millis) {
    for(long end = System.currentTimeMillis() + millis; state() != state && System.currentTimeMillis() < end;) {
      sleep(20);
    }
    assertEquals(state, state());
  }

  /**
   * Text that one paint of the canvas draws, a line each, with its colour after '@'; drop shadows,
   * the dark copies under the text, are left out
   */
  static String screen() {
    final StringBuffer text = new StringBuffer();
    canvas.paint(new Graphics() {
      private int color;

      public void setColor(final int rgb) {
        color = rgb;
      }

      public void drawString(final String string, final int x, final int y, final int anchor) {
        if(color >= 0x800000) text.append(string).append('@').append(Integer.toHexString(color)).append('\n');
      }

      public void drawImage(final Image image, final int x, final int y, final int anchor) {
      }

      public void setFont(final Font font) {
      }

      public void fillRect(final int x, final int y, final int width, final int height) {
      }
    });
    return text.toString();
  }
}
