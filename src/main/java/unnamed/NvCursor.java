package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pointer cursor moved over the board area.
 */

public class NvCursor {
  private int x;
  private int y;

  private MahjonggMatchCanvas canvas;
  private Image image;

  private int width;
  private int height;

  /**
   * Constructor
   * @param canvas MahjonggMatchCanvas
   * @param image Image
   */
  public NvCursor(final MahjonggMatchCanvas canvas, final Image image) {
    this.canvas = canvas;

    this.setImage(image);

    // Runs after setImage, because centring needs the image size.
    center();
  }

  /**
   * Set cursor position to center
   */
  public void center() {
    // Centres the image within the 176x208 play area.
    this.x = this.canvas.m_nOffsetX + (176 - width) / 2;
    this.y = this.canvas.m_nOffsetY + (208 - height) / 2;
  }

  /**
   * Set cursor image
   * @param image
   */
  public void setImage(final Image image) {
    // Size is refreshed but the position is not re-clamped; the next move() does that.
    this.image = image;

    width = this.image.getWidth();
    height = this.image.getHeight();
  }

  /**
   * Get cursor X
   * @return int
   */
  public int getX() {
    // Hotspot lies 3 px right and 1 px down from the image corner; selection and hover use this
    // point.
    return x + 3;
  }

  /**
   * Get cursor Y
   * @return int
   */
  public int getY() {
    return y + 1;
  }

  /**
   * Move cursor
   * @param dx int
   * @param dy int
   */
  public void move(final int dx, final int dy) {
    // Clamp keeps the whole image inside the play area. Example: a 16 px wide image gives x from
    // offset to offset+160.
    int maxX = this.canvas.m_nOffsetX + (176 - width);
    int maxY = this.canvas.m_nOffsetY + (208 - height);

    x += dx;
    y += dy;

    if(x < this.canvas.m_nOffsetX) x = this.canvas.m_nOffsetX;
    if(x > maxX) x = maxX;
    if(y < this.canvas.m_nOffsetY) y = this.canvas.m_nOffsetY;
    if(y > maxY) y = maxY;
  }

  /**
   * Draw cursor
   * @param g Graphics
   */
  public void draw(final Graphics g) {
    g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
  }
}
