/*
 * Tests Matrix on its own, without an activity. matrix() fills m.tile row by row with tiles made
 * on the Robolectric application, giving each tile the value and position of its cell. The tests
 * cover which way a tile moves and which tiles move with it, that a move of a tile out of line
 * with the blank leaves the grid unchanged, and that isGameOver holds only for the ordered board.
 * ordered() also gives MainActivityTest its expected boards.
 */
package com.selribex.fifteen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest {

    /** A matrix of the mode holding the values row by row. */
    Matrix matrix(GameMode mode, int... values) {
        Matrix m = new Matrix(mode);
        for (int i = 0; i < values.length; i++) {
            Tile t = new Tile(RuntimeEnvironment.getApplication());
            t.setTileValue(values[i]);
            // The side comes from the mode, so a mode of side 4 needs 16 values; fewer would leave
            // null cells.
            t.posY = i / m.tilesSideCount;
            t.posX = i % m.tilesSideCount;
            m.tile[t.posY][t.posX] = t;
        }
        return m;
    }

    /** The goal board of the side, row by row: 1, 2, ... and the blank last. */
    static int[] ordered(int side) {
        int[] values = new int[side * side];
        // The last cell keeps its default 0, so ordered(3) is 1 to 8 followed by the blank.
        for (int i = 0; i < values.length - 1; i++) values[i] = i + 1;
        return values;
    }

    @Test
    public void tilesInLineMoveTowardTheBlankWithTheTilesBetween() {
        int[] values = ordered(5);
        // Swapping 13 with the blank puts the blank in the centre cell, [2][2], two cells from the
        // middle of each edge.
        values[24] = 13;
        values[12] = 0;
        Matrix m = matrix(GameMode.TILES24, values);
        Tile[][] t = m.tile;

        assertEquals(MoveDirection.RIGHT, m.getMoveDirection(t[2][0]));
        // The tiles are listed nearest to the blank first, ending with the touched tile.
        assertArrayEquals(new Tile[]{t[2][1], t[2][0]}, m.getMoveTiles(t[2][0]));
        assertEquals(MoveDirection.LEFT, m.getMoveDirection(t[2][4]));
        assertArrayEquals(new Tile[]{t[2][3], t[2][4]}, m.getMoveTiles(t[2][4]));
        assertEquals(MoveDirection.DOWN, m.getMoveDirection(t[0][2]));
        assertArrayEquals(new Tile[]{t[1][2], t[0][2]}, m.getMoveTiles(t[0][2]));
        assertEquals(MoveDirection.UP, m.getMoveDirection(t[4][2]));
        assertArrayEquals(new Tile[]{t[3][2], t[4][2]}, m.getMoveTiles(t[4][2]));

        // The blank itself moves nowhere, and [0][0] shares neither row nor column with the blank.
        assertEquals(MoveDirection.NONE, m.getMoveDirection(t[2][2]));
        assertEquals(0, m.getMoveTiles(t[2][2]).length);
        assertEquals(MoveDirection.NONE, m.getMoveDirection(t[0][0]));
        assertEquals(0, m.getMoveTiles(t[0][0]).length);
    }

    @Test
    public void moveTileOfAnOutOfLineTileChangesNothing() {
        Matrix m = matrix(GameMode.TILES8, ordered(3));
        Tile out = m.tile[0][0];
        // Cloning each row copies the references, so the deep comparison afterwards shows that no
        // tile changed cells.
        Tile[][] before = {m.tile[0].clone(), m.tile[1].clone(), m.tile[2].clone()};
        m.moveTile(out);
        assertArrayEquals(before, m.tile);
        assertEquals(0, out.posX);
        assertEquals(0, out.posY);
    }

    @Test
    public void gameIsOverOnlyWhenOrderedWithTheBlankLast() {
        assertTrue(matrix(GameMode.TEST_MODE, ordered(4)).isGameOver());
        // The values are in order apart from the blank, which is not last, and that is not a
        // finished game.
        assertFalse(matrix(GameMode.TILES15, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15).isGameOver());
        assertFalse(matrix(GameMode.TILES8, 2, 1, 3, 4, 5, 6, 7, 8, 0).isGameOver());
        // The blank is at [2][1] with 8 to its right at [2][2]; moving 8 left finishes the board.
        Matrix m = matrix(GameMode.TILES8, 1, 2, 3, 4, 5, 6, 7, 0, 8);
        m.moveTile(m.tile[2][2]);
        assertTrue(m.isGameOver());
        // After the move, the blank tile is the one stored at [2][2], so moveTile also updates the
        // grid array.
        assertSame(m.tile[2][2], m.getTile(0));
    }
}
