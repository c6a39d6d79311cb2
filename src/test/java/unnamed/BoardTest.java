/*
 * Checks dealing, freedom, selection, scoring and the end of the game on a two-layer board. Each
 * test starts from a fresh deal, which leave may replace with a hand-placed layout so that each
 * pick can be traced.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The board's rules. A tile's position is layer * 48 + row * 8 + column; the upper layer covers
 * rows 1 to 4 and columns 1 to 6 of the bottom one.
 */
public class BoardTest {
  private Mahmatch board;

  @BeforeClass
  public static void startMidlet() {
    start();
  }

  @Before
  public void deal() {
    board = new Mahmatch(canvas, canvas.m_nOffsetX, canvas.m_nOffsetY, 176, 208, 2);
    board.newGame();
    board.startTimer();
  }

  /**
   * Reads position and face alternately: {0, 34} puts face 34 at position 0 and leaves every other
   * position empty.
   */
  private void leave(final int[] positionsAndFaces) {
    for(int i = 0; i < board.tiles.length; i++) {
      board.tiles[i] = -1;
    }
    for(int i = 0; i < positionsAndFaces.length; i += 2) {
      board.tiles[positionsAndFaces[i]] = positionsAndFaces[i + 1];
    }
  }

  private void pick(final int tile) {
    board.select(board.tileX(tile) + 10, board.tileY(tile) + 14);
  }

  @Test
  public void newGameDealsMatchingPairs() {
    int[] faces = new int[42];
    int dealt = 0;
    for(int i = 0; i < board.tiles.length; i++) {
      if(board.tiles[i] != -1) {
        faces[board.tiles[i]]++;
        dealt++;
      }
    }
    // 36 pairs fill the 72 positions, so only half of the 72 pairs in the set are dealt.
    assertEquals(72, dealt);
    for(int face = 0; face < 34; face++) {
      assertEquals(0, faces[face] % 2);
    }
    // Flowers, and seasons, match among themselves
    assertEquals(0, (faces[34] + faces[35] + faces[36] + faces[37]) % 2);
    assertEquals(0, (faces[38] + faces[39] + faces[40] + faces[41]) % 2);
    // The upper layer stands on the middle of the bottom one
    assertEquals(-1, board.tiles[48]);
    assertTrue(board.tiles[57] != -1);
  }

  @Test
  public void tileIsFreeWhenUncoveredWithASideOpen() {
    assertTrue(board.isFree(0));
    assertTrue(board.isFree(7));
    // Tiles 2 and 4 are filled on both sides of tile 3, so neither side is open even though
    // nothing lies on it.
    assertFalse(board.isFree(3));

    // Emptying tile 8 opens tile 9's left side, yet tile 57 still lies on tile 9 until it is
    // removed too.
    board.tiles[8] = -1;
    assertFalse(board.isFree(9));
    board.tiles[57] = -1;
    assertTrue(board.isFree(9));

    board.hover(board.tileX(9) + 10, board.tileY(9) + 14);
    assertSame(canvas.imgCursorHand, field(canvas.cursor, "image"));
    board.hover(board.tileX(3) + 10, board.tileY(3) + 14);
    assertSame(canvas.imgCursorStop, field(canvas.cursor, "image"));
    board.hover(canvas.m_nOffsetX + 2, canvas.m_nOffsetY + 2);
    assertSame(canvas.imgCursorArrow, field(canvas.cursor, "image"));
  }

  @Test
  public void selectionMatchesTakesOverAndDrops() {
    // Flowers 34 and 37, seasons 38 and 41, plain faces 0 and 1; tile 25 is hemmed in
    leave(new int[] {0, 34, 7, 37, 40, 38, 47, 41, 16, 0, 23, 1, 24, 2, 25, 0, 26, 2});

    // Tile 25 is hemmed in, so picking it is ignored; face 1 at 23 does not match face 0 at 16, so
    // 23 takes the selection.
    pick(16);
    assertEquals(16, board.selected);
    pick(25);
    assertEquals(16, board.selected);
    pick(23);
    assertEquals(23, board.selected);
    pick(23);
    assertEquals(-1, board.selected);

    pick(0);
    pick(40);
    assertEquals(40, board.selected);
    pick(47);
    assertEquals(-1, board.tiles[40]);
    assertEquals(-1, board.tiles[47]);
    // Seasons 38 and 41 match; under a second has passed since startTimer, so the pair earns the
    // full 100.
    assertEquals(100, board.getScore());

    // A point less for each second since the previous pair
    sleep(1100);
    pick(0);
    pick(7);
    assertEquals(-1, board.tiles[0]);
    assertEquals(-1, board.tiles[7]);
    // After 1.1 seconds the flowers earn 100 - 1 = 99, for 199 in all.
    assertEquals(199, board.getScore());
    assertEquals(0, board.tiles[16]);
    assertEquals(0, board.tiles[25]);
  }

  @Test
  public void wonWhenClearedLostWhenNoFreeTilesMatch() {
    leave(new int[] {});
    assertTrue(board.isWon());
    assertFalse(board.isLost());

    leave(new int[] {0, 5, 1, 6, 2, 5});
    assertFalse(board.isWon());
    assertFalse(board.isLost());

    // The other 5 is hemmed in
    leave(new int[] {0, 5, 1, 6, 2, 5, 3, 7});
    // Tile 3 closes tile 2's right side, which leaves only tile 0 (face 5) and tile 3 (face 7)
    // free.
    assertTrue(board.isLost());
  }
}
