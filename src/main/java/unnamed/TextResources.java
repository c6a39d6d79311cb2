/*
 * Fixed lookup table of user-facing text that other classes read by index, for example 2 for the
 * high-score title, 21 for the name prompt and 22 for the OK label.
 */
package unnamed;

public class TextResources {

    /**
     * Two rows that hold the same 26 strings in the same order. A string's position is its index
     * for getString, so inserting or reordering entries shifts every later index. Entry 25 is the
     * instructions text, with \n marking its line breaks.
     */
    private static final String[][] strings = {
        {
            "Resume",
            "New game",
            "High scores",
            "Game controls",
            "How to play",
            "Credits",
            "Quit",
            "Loading, please wait...",
            "Presents",
            "No More Matches",
            "You Win",
            "Press Fire to Start",
            "Controls",
            "Keys",
            "Actions",
            "Move up",
            "move down",
            "Move left",
            "Move right",
            "Select",
            "Menu",
            "Enter your name",
            "OK",
            "Actions",
            "Score",
            "The objective of the Mahjongg Match is to remove tiles."+"\n"+
            "Play Mahjongg Match by clicking on pairs of "+
            "matching free tiles. A tile is free if it can"+
            " slide to the left or to the right without pushing"+
            " another tile."+"\n"+
            "The cursor shape also indicates whether the "+
            "tile is free or not. When you see two free tiles that"+
            " match, click on one of them, then click on the other."+
            " They will be removed."+"\n"+
            "There are some tiles that don't look the same, but will"+
            " match each other anyway: The flower tiles match each other, "+
            "and the season tiles match each other."

        },
        {
            "Resume",
            "New game",
            "High scores",
            "Game controls",
            "How to play",
            "Credits",
            "Quit",
            "Loading, please wait...",
            "Presents",
            "No More Matches",
            "You Win",
            "Press Fire to Start",
            "Controls",
            "Keys",
            "Actions",
            "Move up",
            "move down",
            "Move left",
            "Move right",
            "Select",
            "Menu",
            "Enter your name",
            "OK",
            "Actions",
            "Score",
            "The objective of the Mahjongg Match is to remove tiles."+"\n"+
            "Play Mahjongg Match by clicking on pairs of "+
            "matching free tiles. A tile is free if it can"+
            " slide to the left or to the right without pushing"+
            " another tile."+"\n"+
            "The cursor shape also indicates whether the "+
            "tile is free or not. When you see two free tiles that"+
            " match, click on one of them, then click on the other."+
            " They will be removed."+"\n"+
            "There are some tiles that don't look the same, but will"+
            " match each other anyway: The flower tiles match each other, "+
            "and the season tiles match each other."
        }
    };

    /**
     * Reads from the first row only; an index outside 0 to 25 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getString(int index) {
        return strings[0][index];
    }
}
