/*
 * Shows the about text in an alert titled with the About menu string; Alert.FOREVER keeps it on
 * screen until the user dismisses it.
 */
package unnamed;

import wrapper.MidletWrapper;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public class NvHelp {
  private static String helpText =
    TextResources.getString(25);

  private NvHelp() {
  }

  /**
   * Display the about dialog
   */
  public static void show(final Display display) {
    Alert helpAlert = new Alert(TextResources.getString(4));
    helpAlert.setTimeout(Alert.FOREVER);
    helpAlert.setString(helpText);

    MidletWrapper.setCurrent(display, helpAlert);
  }
}
