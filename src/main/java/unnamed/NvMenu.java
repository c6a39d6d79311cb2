/*
 * Lays out a vertical list of text items centered in a rectangle, tracks which item is selected,
 * and moves the selection in response to the canvas's key flags. hasHeader decides whether item 0
 * takes part: when false, item 0 is neither drawn nor selectable, and the selection runs from 1 to
 * count - 1. computeStartY and updateSelection both depend on hasHeader, so reset() has to be
 * called after changing it and before the next paint or input.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class NvMenu {
    private String[] items;
    /**
     * Index into items of the highlighted entry; this is the value the canvas receives on select.
     */
    public int selected = 0;
    private int count;
    private NvRectangle bounds;
    private Font font;
    private int startY;
    /**
     * Vertical gap in pixels between rows.
     */
    private final int spacing = 5;
    public boolean hasHeader = false;

    public NvMenu(String[] menuItems, int count, NvRectangle menuBoundaries, Font menuFont) {
        items = menuItems;
        this.count = count;
        bounds = menuBoundaries;
        font = menuFont;
        // The menu starts without item 0, so updateSelection sets the first selection to 1.
        hasHeader = false;
        computeStartY();
        updateSelection();
    }

    public void updateSelection() {
        if (hasHeader) {
            selected = 0;
        } else {
            selected = 1;
        }
    }

    /**
     * Recompute the start row and the selection for the current hasHeader
     */
    public void reset() {
        computeStartY();
        updateSelection();
    }

    private void computeStartY() {
        // With hasHeader, count rows and count - 1 gaps are centered; without it, count - 1 rows
        // are centered and item 0 is left out. Example: bounds height 100 at y 20, font height 12,
        // count 5, no header: 4*12 + 3*5 = 63, then (100 - 63) / 2 = 18, plus 20 gives 38.
        if (hasHeader) {
            startY = (bounds.getHeight() - ((font.getHeight() * count) + (spacing * (count - 1)))) / 2;
        } else {
            startY = (bounds.getHeight() - ((font.getHeight() * (count - 1)) + (spacing * ((count - 2))))) / 2;
        }

        startY += bounds.y;
    }

    /**
     * Each key flag is cleared when handled, so one press acts once. KEY_UP moves the selection
     * back and KEY_DOWN moves it forward, both wrapping around. KEY_SELECT passes the selected
     * index to the canvas.
     */
    public void handleInput(MahjonggMatchCanvas canvas) {

        if (hasHeader) {
            if (canvas.keyUsed[MahjonggMatchCanvas.KEY_UP]) {
                canvas.keyUsed[MahjonggMatchCanvas.KEY_UP] = false;

                selected--;
                if (selected < 0) {
                    selected = count - 1;
                }
            }
            if (canvas.keyUsed[MahjonggMatchCanvas.KEY_DOWN]) {
                canvas.keyUsed[MahjonggMatchCanvas.KEY_DOWN] = false;
                selected++;
                if (selected >= count) {
                    selected = 0;
                }
            }
            if (canvas.keyUsed[MahjonggMatchCanvas.KEY_SELECT]) {
                canvas.keyUsed[MahjonggMatchCanvas.KEY_SELECT] = false;
                canvas.onMenuSelected(selected);
            }

        } else {
            if (canvas.keyUsed[MahjonggMatchCanvas.KEY_UP]) {
                canvas.keyUsed[MahjonggMatchCanvas.KEY_UP] = false;

                selected--;
                // Example with count 5: up from 1 wraps to 4 and down from 4 wraps to 1, so item 0
                // is never reached.
                if (selected < 1) {
                    selected = count - 1;
                }
            }
            if (canvas.keyUsed[MahjonggMatchCanvas.KEY_DOWN]) {
                canvas.keyUsed[MahjonggMatchCanvas.KEY_DOWN] = false;
                selected++;
                if (selected >= count) {
                    selected = 1;
                }
            }
            if (canvas.keyUsed[MahjonggMatchCanvas.KEY_SELECT]) {
                canvas.keyUsed[MahjonggMatchCanvas.KEY_SELECT] = false;
                canvas.onMenuSelected(selected);
            }
        }

    }

    public void paint(Graphics g) {
        int offsetY = startY;
        int offsetX;
        int i = 1;
        if (hasHeader) {
            i = 0;
        }
        for (; i < count; i++) {
            // Each item is centered horizontally within the bounds.
            offsetX = bounds.x + ((bounds.getWidth() - font.stringWidth(items[i])) / 2);

            g.setFont(font);
            if (i == selected) {
                g.setColor(64, 64, 0);
                g.drawString(items[i], offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 255, 0);
                g.drawString(items[i], offsetX + 1, offsetY + 1, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(64, 32, 0);
                g.drawString(items[i], offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 128, 0);
                g.drawString(items[i], offsetX + 1, offsetY + 1, Graphics.LEFT | Graphics.TOP);
            }
            offsetY += font.getHeight() + spacing;
        }
    }
}
