package unnamed;

import wrapper.MidletWrapper;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point
 */
public class MahjonggMatchMIDlet extends MIDlet {
  private MahjonggMatchCanvas canvas;
  /**
   * Guards initCanvas, so the canvas is built once across repeated startCanvas calls.
   */
  private boolean initialized;

  public boolean exiting = false;

  /**
   * Initialize canvas
   */
  public void initCanvas() {
    this.exiting = false;

    this.canvas = new MahjonggMatchCanvas(this, Display.getDisplay(this));
  }

  /**
   * Show canvas screen
   * @throws MIDletStateChangeException
   */
  public void startCanvas() throws MIDletStateChangeException {
    // Initialize canvas
    if(!this.initialized) {
      this.initialized = true;

      initCanvas();
    }

    // Show canvas and start the game thread
    this.exiting = false;

    MidletWrapper.setCurrent(Display.getDisplay(this), canvas);
    // Each call reloads all images and starts a new game thread; the older thread then ends.
    canvas.start();
  }

  /**
   *
   */
  public void pauseApp() {
  }

  /**
   *
   * @param unconditional boolean
   */
  public void destroyApp(boolean unconditional) {
    // Shutdown game engine
    if(canvas != null)
      canvas.stop();

    MidletWrapper.destroy();
  }

  /**
   * Graceful shutdown
   */
  public void exit() {
    destroyApp(true);
    MidletWrapper.destroy();
  }

  /**
   * Load image from resource
   * @param name String
   * @return Image
   */
  public static Image loadImage(final String name) {
    Image image = null;

    try {
      // Resources live at the jar root as name.png. On an IOException null is returned, and
      // callers get null.
      image = Image.createImage("/" + name + ".png");
    }
    catch(IOException ioe) {
      System.out.println("Image " + name + " could not be loaded.");
    }

    return image;
  }

  /**
   * Called when application started
   */
  public void startApp() {
    MidletWrapper.launcher.launch();
  }

  public MahjonggMatchMIDlet() {
    // Registers the instance with the wrapper before any lifecycle call.
    MidletWrapper.midlet = this;
  }

}
