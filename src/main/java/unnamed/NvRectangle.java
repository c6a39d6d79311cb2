/*
 * Holds a rectangle's top-left corner in public fields that callers may change, and a width and
 * height fixed once constructed.
 */
package unnamed;

/**
 * Rectangle given by its top-left corner and size
 */
public class NvRectangle {
  public int x;
  public int y;
  private int width;
  private int height;

  public NvRectangle(final int x, final int y, final int width, final int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
