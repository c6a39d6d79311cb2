package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Mahjongg board: layers of tiles, each upper layer centred on the one below, so that its tiles
 * cover the tiles under them.
 */
public class Mahmatch {
  // Bottom layer size in tiles; each upper layer is one tile smaller on every side
  private static final int COLUMNS = 8;
  private static final int ROWS = 6;
  private static final int LAYER_SIZE = COLUMNS * ROWS;

  // Room left above the tiles for the "Score" line
  private static final int SCORE_HEIGHT = 24;
  // Each layer is drawn this many pixels up and left of the one below
  private static final int LAYER_SHIFT = 2;

  // Faces in tartsets.png, 9 a row: three suits of 9, 4 winds, 3 dragons, 4 flowers, 4 seasons
  private static final int FACE_COLUMNS = 9;
  private static final int FACE_ROWS = 5;
  private static final int FACE_KINDS = 34;
  private static final int FIRST_FLOWER = 34;
  private static final int FIRST_SEASON = 38;
  // The classic set of 144 tiles in pairs: two pairs of each kind, then flowers and seasons
  private static final int PAIRS = 72;

  // A pair scores MAX_POINTS less a point a second since the previous pair, at least MIN_POINTS
  private static final int MAX_POINTS = 100;
  private static final int MIN_POINTS = 10;

  // No tile, as a face and as a position
  private static final int EMPTY = -1;

  private final MahjonggMatchCanvas canvas;
  private final int x;
  private final int y;

  // Top-left of the bottom layer
  private final int originX;
  private final int originY;

  private final int tileWidth;
  private final int tileHeight;
  private final int faceWidth;
  private final int faceHeight;

  /**
   * Face of the tile at layer * LAYER_SIZE + row * COLUMNS + column, or EMPTY
   */
  int[] tiles;
  int selected = EMPTY;

  private int score;
  private long lastMatchTime;

  /**
   * Set when the tiles change, so draw renders them to the canvas back buffer again
   */
  private boolean changed = true;

  /**
   * Constructor
   * @param canvas MahjonggMatchCanvas
   * @param x int
   * @param y int
   * @param width int
   * @param height int
   * @param layers int
   */
  public Mahmatch(final MahjonggMatchCanvas canvas, final int x, final int y, final int width, final int height, final int layers) {
    this.canvas = canvas;
    this.x = x;
    this.y = y;

    tileWidth = canvas.imgFrame.getWidth();
    tileHeight = canvas.imgFrame.getHeight();
    faceWidth = canvas.imgTiles.getWidth() / FACE_COLUMNS;
    faceHeight = canvas.imgTiles.getHeight() / FACE_ROWS;

    // Centred in the play area below the "Score" line
    originX = x + (width - COLUMNS * tileWidth) / 2;
    originY = y + SCORE_HEIGHT + (height - SCORE_HEIGHT - ROWS * tileHeight) / 2;

    tiles = new int[layers * LAYER_SIZE];
  }

  /**
   * Deal a new board
   */
  public void newGame() {
    int[] positions = new int[tiles.length];
    int count = 0;

    for(int i = 0; i < tiles.length; i++) {
      int layer = i / LAYER_SIZE;
      int row = i / COLUMNS % ROWS;
      int column = i % COLUMNS;

      tiles[i] = EMPTY;
      if(row >= layer && row < ROWS - layer && column >= layer && column < COLUMNS - layer) {
        positions[count++] = i;
      }
    }

    // Random pairs of the classic set, each tile to a random position
    int[] pairs = new int[PAIRS];
    for(int i = 0; i < PAIRS; i++) {
      pairs[i] = i;
    }

    int pairsLeft = PAIRS;
    while(count > 0) {
      int index = canvas.randomInt(pairsLeft);
      int pair = pairs[index];
      pairs[index] = pairs[--pairsLeft];

      for(int j = 0; j < 2; j++) {
        int face = pair < 2 * FACE_KINDS ? pair / 2 : FIRST_FLOWER + 2 * (pair - 2 * FACE_KINDS) + j;
        int position = canvas.randomInt(count);

        tiles[positions[position]] = face;
        positions[position] = positions[--count];
      }
    }

    selected = EMPTY;
    score = 0;
    changed = true;
  }

  /**
   * Start the game clock
   */
  public void startTimer() {
    lastMatchTime = System.currentTimeMillis();
  }

  /**
   * Act on the topmost tile under a point
   * @param x int
   * @param y int
   */
  public void select(final int x, final int y) {
    int tile = tileAt(x, y);

    if(tile == EMPTY || !isFree(tile)) return;

    if(tile == selected) {
      selected = EMPTY;
    }
    else if(selected != EMPTY && matches(tiles[tile], tiles[selected])) {
      tiles[tile] = EMPTY;
      tiles[selected] = EMPTY;
      selected = EMPTY;

      long now = System.currentTimeMillis();
      int points = MAX_POINTS - (int) ((now - lastMatchTime) / 1000);
      score += Math.max(points, MIN_POINTS);
      lastMatchTime = now;
    }
    else {
      selected = tile;
    }

    changed = true;
  }

  /**
   * Set the cursor image for what lies under a point
   * @param x int
   * @param y int
   */
  public void hover(final int x, final int y) {
    int tile = tileAt(x, y);

    if(tile == EMPTY) {
      canvas.cursor.setImage(canvas.imgCursorArrow);
    }
    else if(isFree(tile)) {
      canvas.cursor.setImage(canvas.imgCursorHand);
    }
    else {
      canvas.cursor.setImage(canvas.imgCursorStop);
    }
  }

  /**
   * Draw board
   * @param g Graphics
   */
  public void draw(final Graphics g) {
    if(changed) {
      changed = false;

      Graphics buffer = canvas.backGraphics;
      buffer.drawImage(canvas.imgBackground, x, y, Graphics.LEFT | Graphics.TOP);

      // Lower layers first, so upper tiles cover them
      for(int i = 0; i < tiles.length; i++) {
        if(tiles[i] == EMPTY) continue;

        int tileX = tileX(i);
        int tileY = tileY(i);

        buffer.drawImage(canvas.imgFrame, tileX, tileY, Graphics.LEFT | Graphics.TOP);
        canvas.drawImageClipped(buffer, tileX + (tileWidth - faceWidth) / 2, tileY + (tileHeight - faceHeight) / 2,
            faceWidth, faceHeight, canvas.imgTiles,
            tiles[i] % FACE_COLUMNS * faceWidth, tiles[i] / FACE_COLUMNS * faceHeight);

        if(i == selected) {
          buffer.setColor(0xFF0000);
          buffer.drawRect(tileX, tileY, tileWidth - 1, tileHeight - 1);
          buffer.drawRect(tileX + 1, tileY + 1, tileWidth - 3, tileHeight - 3);
        }
      }
    }

    g.drawImage(canvas.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Get score
   * @return int
   */
  public int getScore() {
    return score;
  }

  /**
   * No tile is left
   * @return boolean
   */
  public boolean isWon() {
    for(int i = 0; i < tiles.length; i++) {
      if(tiles[i] != EMPTY) return false;
    }

    return true;
  }

  /**
   * Tiles are left, but no two free tiles match
   * @return boolean
   */
  public boolean isLost() {
    for(int i = 0; i < tiles.length; i++) {
      if(tiles[i] == EMPTY || !isFree(i)) continue;

      for(int j = i + 1; j < tiles.length; j++) {
        if(tiles[j] != EMPTY && isFree(j) && matches(tiles[i], tiles[j])) return false;
      }
    }

    return !isWon();
  }

  /**
   * A tile is free when no tile lies on it and it can slide to the left or to the right
   * @param tile int
   * @return boolean
   */
  boolean isFree(final int tile) {
    int column = tile % COLUMNS;

    if(tile + LAYER_SIZE < tiles.length && tiles[tile + LAYER_SIZE] != EMPTY) return false;

    return column == 0 || tiles[tile - 1] == EMPTY || column == COLUMNS - 1 || tiles[tile + 1] == EMPTY;
  }

  /**
   * Same face; any flower matches any flower, and any season any season
   * @param face1 int
   * @param face2 int
   * @return boolean
   */
  private static boolean matches(final int face1, final int face2) {
    return face1 == face2
        || (face1 >= FIRST_SEASON && face2 >= FIRST_SEASON)
        || (face1 >= FIRST_FLOWER && face1 < FIRST_SEASON && face2 >= FIRST_FLOWER && face2 < FIRST_SEASON);
  }

  /**
   * Topmost tile under a point
   * @param x int
   * @param y int
   * @return int the tile's position, or EMPTY
   */
  int tileAt(final int x, final int y) {
    for(int i = tiles.length - 1; i >= 0; i--) {
      if(tiles[i] != EMPTY && x >= tileX(i) && x < tileX(i) + tileWidth && y >= tileY(i) && y < tileY(i) + tileHeight) {
        return i;
      }
    }

    return EMPTY;
  }

  int tileX(final int tile) {
    return originX + tile % COLUMNS * tileWidth - tile / LAYER_SIZE * LAYER_SHIFT;
  }

  int tileY(final int tile) {
    return originY + tile / COLUMNS % ROWS * tileHeight - tile / LAYER_SIZE * LAYER_SHIFT;
  }
}
