/*
 * Form that asks for the player's name, keeps the last accepted name, and hands control back to
 * the canvas when OK is pressed.
 */
package unnamed;

import wrapper.MidletWrapper;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * This class is responsible for managing the user's profile
 */
public class NvProfile extends Form implements CommandListener {

    /**
     * Stays "Player" until OK is pressed, and falls back to "Player" when the field is left empty.
     */
    private String playerName;
    private Command okCommand;
    private Display display;
    private MahjonggMatchCanvas canvas;
    private TextField nameField;

    public NvProfile(Display display, MahjonggMatchCanvas canvas) {
        super(TextResources.getString(2));
        this.display = display;
        this.canvas = canvas;
        setCommandListener(this);

        playerName = "Player";

        // The field accepts at most 11 characters of any kind, and its label is string 21 followed
        // by a colon.
        nameField = new TextField(TextResources.getString(21) + ":", "", 11, TextField.ANY);
        append(nameField);
        clearName();


        okCommand = new Command(TextResources.getString(22), Command.OK, 1);
        addCommand(okCommand);
    }

    /**
     * On OK, stores the entered name, has the canvas show its menu, then switches the display back
     * to the canvas. Other commands are ignored.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            readName();
            canvas.showMenu();
            MidletWrapper.setCurrent(display, canvas);
        }
    }

    /**
     * Clear user name
     */
    private void clearName() {
        // Empties the field only; the stored playerName is not changed.
        nameField.setString("");
    }

    private void readName() {
        playerName = nameField.getString();
        if (playerName.length() == 0) {
            playerName = "Player";
        }
    }

    public String getPlayerName() {
        return playerName;
    }
}
