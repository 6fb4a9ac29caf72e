/*
 * Deals thirty boards in each of the three sized modes and checks every deal against the parity
 * rule for sliding puzzles. It reads child index i as board row i / side and column i % side, so
 * it relies on a freshly dealt game keeping its children in row-major order. The inversion count
 * skips the blank, and the blank's row is counted upward from 1 at the bottom.
 */
package com.selribex.fifteen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void everyDealtBoardIsSolvable() {
        // create() alone gives the Context that Game needs, without laying out the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        for (GameMode mode : new GameMode[]{GameMode.TILES8, GameMode.TILES15, GameMode.TILES24}) {
            for (int deal = 0; deal < 30; deal++) {
                Game game = new Game(activity);
                game.setMode(mode);
                // TILES8, TILES15 and TILES24 give 9, 16 and 25 children, so sides of 3, 4 and 5.
                int side = (int) Math.sqrt(game.getChildCount());
                int inversions = 0, blankRowFromBottom = 0;
                for (int i = 0; i < side * side; i++) {
                    int value = ((Tile) game.getChildAt(i)).tileValue;
                    // For example, on a 4x4 board a blank at index 13 lies in row 3 from the top,
                    // so it gets 4 - 3 = 1, the bottom row.
                    if (value == 0) blankRowFromBottom = side - i / side;
                    // Counts each later nonzero value that is smaller than this one; the value !=
                    // 0 guard stops the blank from being counted as the earlier tile.
                    for (int j = i + 1; j < side * side && value != 0; j++) {
                        int later = ((Tile) game.getChildAt(j)).tileValue;
                        if (later != 0 && later < value) inversions++;
                    }
                }
                // Odd width: even inversions. Even width: inversions plus the blank's row, counted
                // from 1 at the bottom, is odd.
                boolean solvable = side % 2 == 1 ? inversions % 2 == 0 : (inversions + blankRowFromBottom) % 2 == 1;
                assertTrue(mode + " deal " + deal, solvable);
            }
        }
    }
}
