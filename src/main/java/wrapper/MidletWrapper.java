package wrapper;

import unnamed.MahjonggMatchMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet's link to its host
 */
public class MidletWrapper {
  /**
   * Set by the MIDlet's constructor
   */
  public static MahjonggMatchMIDlet midlet;

  /**
   * Started by startApp
   */
  public static final Launcher launcher = new Launcher();

  public static class Launcher {
    /**
     * Show the game canvas
     */
    public void launch() {
      try {
        midlet.startCanvas();
      }
      catch(MIDletStateChangeException e) {
        System.out.println(e);
      }
    }
  }

  /**
   * Show a screen
   * @param display Display
   * @param displayable Displayable
   */
  public static void setCurrent(final Display display, final Displayable displayable) {
    display.setCurrent(displayable);
  }

  /**
   * Tell the host that the MIDlet has ended
   */
  public static void destroy() {
    midlet.notifyDestroyed();
  }
}
