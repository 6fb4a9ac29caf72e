/*
 * Plays MainActivity under Robolectric with button clicks and touches sent to single tiles, then
 * checks the board, move counter, clock, score panel and stored best score. board() rebuilds the
 * grid from each tile's posY and posX, and enlarged() recognises the selected mode button by its
 * 64dp size and half-size text. Every press and gesture idles the main looper one second
 * afterwards, and the timing checks add those seconds up. Most tests first press testBtn so that
 * the board starts as ordered(4) and each move has a known outcome.
 */
package com.selribex.fifteen;

import static com.selribex.fifteen.MatrixTest.ordered;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default graphics mode leaves the window GONE, and a chronometer ticks only when shown.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Zero seconds runs only the work that is due now, so each test starts with the clock
        // where setup left it.
        idle(0);
    }

    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // After the clock advances, this second pass runs anything still due at the new time,
        // including tasks posted while idleFor ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void press(int id) {
        activity.findViewById(id).performClick();
        // The fixed one second per press is counted in the clock and score timings below.
        idle(1);
    }

    Game game() {
        FrameLayout gameSpace = activity.findViewById(R.id.gameSpace);
        return (Game) gameSpace.getChildAt(gameSpace.getChildCount() - 1);
    }

    /** The board's values in row-major order, 0 for the blank. */
    int[] board() {
        Game game = game();
        int side = (int) Math.sqrt(game.getChildCount());
        int[] values = new int[side * side];
        for (int i = 0; i < values.length; i++) {
            Tile t = (Tile) game.getChildAt(i);
            // For example, on a 4x4 board the tile at row 3, column 2 lands at index 14.
            values[t.posY * side + t.posX] = t.tileValue;
        }
        return values;
    }

    Tile tile(int value) {
        Game game = game();
        for (int i = 0; i < game.getChildCount(); i++) {
            if (((Tile) game.getChildAt(i)).tileValue == value) return (Tile) game.getChildAt(i);
        }
        throw new AssertionError("no tile " + value);
    }

    /** Touches tile at the given finger positions: down at the first, moves, up at the last. */
    void drag(int value, float... xs) {
        Tile tile = tile(value);
        for (int i = 0; i < xs.length; i++) {
            // Two positions give a down and an up, which is a tap; four give a down, two moves and
            // an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Only x varies and y stays 0, so these gestures run along the x axis in the tile's
            // own coordinates.
            MotionEvent event = MotionEvent.obtain(0, 0, action, xs[i], 0, 0);
            tile.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(1);
    }

    void tap(int value) {
        drag(value, 0, 0);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean enlarged(int id) {
        Button button = activity.findViewById(id);
        float dp64 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, activity.getResources().getDisplayMetrics());
        // The size check compares against the pixel value cast to int, while the text size must
        // equal exactly half of the unrounded value.
        return button.getWidth() == (int) dp64 && button.getHeight() == (int) dp64 && button.getTextSize() == dp64 / 2;
    }

    @Test
    public void startDealsAShuffled4x4Board() {
        int[] values = board();
        // Shuffled here only means different from the ordered board.
        assertTrue(!Arrays.equals(ordered(4), values));
        Arrays.sort(values);
        // After sorting, the values must be exactly 0 to 15, so each value appears once.
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, values);
        assertTrue(enlarged(R.id.tiles15Btn));
        assertEquals("0", text(R.id.tilesMoveCount));
    }

    @Test
    public void modeButtonsDealBoardsOfTheirSizeAndEnlargeOnlyThemselves() {
        press(R.id.testBtn);
        // A move is made first, so the "0" read after switching mode shows that switching resets
        // the counter.
        tap(15);
        press(R.id.tiles8Btn);
        assertEquals(9, board().length);
        assertTrue(enlarged(R.id.tiles8Btn) && !enlarged(R.id.tiles15Btn) && !enlarged(R.id.tiles24Btn));
        assertEquals("0", text(R.id.tilesMoveCount));

        press(R.id.tiles24Btn);
        assertEquals(25, board().length);
        assertTrue(enlarged(R.id.tiles24Btn) && !enlarged(R.id.tiles8Btn));
    }

    @Test
    public void testModeDealsTheOrderedBoard() {
        press(R.id.testBtn);
        assertArrayEquals(ordered(4), board());
        assertTrue(!enlarged(R.id.tiles8Btn) && !enlarged(R.id.tiles15Btn) && !enlarged(R.id.tiles24Btn));
    }

    @Test
    public void tapSlidesTheTilesInLineIntoTheBlankAndStartsTheClock() {
        press(R.id.testBtn);
        // The blank itself and tile 6, which shares neither row nor column with the blank at the
        // bottom right, are both taps that do nothing.
        tap(0);
        tap(6);
        assertArrayEquals(ordered(4), board());
        assertEquals("0", text(R.id.tilesMoveCount));
        assertEquals("00:00", text(R.id.chronometer));

        // Tile 13 shares the bottom row with the blank, so 13, 14 and 15 each slide one cell
        // right, and the three tiles count as one move.
        tap(13);
        int[] expected = ordered(4);
        System.arraycopy(new int[]{0, 13, 14, 15}, 0, expected, 12, 4);
        assertArrayEquals(expected, board());
        assertEquals("1", text(R.id.tilesMoveCount));
        // The clock started with that move: one second from the tap's idle plus three more gives
        // 00:04.
        idle(3);
        assertEquals("00:04", text(R.id.chronometer));
    }

    @Test
    public void dragCommitsForwardAndSnapsBackWhenItEndsGoingBack() {
        press(R.id.testBtn);
        float x = tile(15).getX();
        // Down at 0, moves to 30 and then 20, up at 20: the last movement went back, so the tile
        // returns to its start.
        drag(15, 0, 30, 20, 20);
        assertArrayEquals(ordered(4), board());
        assertEquals(x, tile(15).getX(), 0);
        assertEquals("0", text(R.id.tilesMoveCount));

        // Here the last movement goes forward, from 10 to 30, so the move is committed.
        drag(15, 0, 10, 30, 30);
        // Index 14 becoming blank means tile 15 took the last cell.
        assertEquals(0, board()[14]);
        assertEquals("1", text(R.id.tilesMoveCount));
    }

    @Test
    public void orderingMoveShowsTheScoreAndKeepsTheBestOfTheMode() {
        press(R.id.testBtn);
        // Tile 12 sits just above the blank, so the first tap moves it down and the second moves
        // it back, which restores the ordered board and ends the game.
        tap(12);
        tap(12);
        // 2 moves in 1 s: 10000 / 2 + 10000 / 1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scoreLayout).getVisibility());
        assertEquals("15000", text(R.id.scoreTv));
        assertEquals("15000", text(R.id.hiScoreTv));
        assertEquals(0, activity.findViewById(R.id.onceMoreBtn).getTranslationY(), 0);
        // The best score is saved in a preferences file named after the mode, under the key
        // hi_score.
        assertEquals(15000, activity.getSharedPreferences("game_mode_test", Context.MODE_PRIVATE).getInt("hi_score", 0));

        press(R.id.onceMoreBtn);
        tap(12);
        // With the tap's own idle second, ten seconds pass between the two moves.
        idle(9);
        tap(12);
        // 2 moves in 10 s: 5000 + 1000.
        assertEquals("6000", text(R.id.scoreTv));
        // The lower score leaves the best at 15000, both on screen and in preferences.
        assertEquals("15000", text(R.id.hiScoreTv));
        assertEquals(15000, activity.getSharedPreferences("game_mode_test", Context.MODE_PRIVATE).getInt("hi_score", 0));
    }

    @Test
    public void onceMoreDealsANewBoardOfTheSameMode() {
        press(R.id.testBtn);
        tap(12);
        tap(12);
        press(R.id.onceMoreBtn);
        assertEquals(View.GONE, activity.findViewById(R.id.scoreLayout).getVisibility());
        // Test mode deals the ordered board again, so once more deals a new board in the same
        // mode.
        assertArrayEquals(ordered(4), board());
        assertEquals("0", text(R.id.tilesMoveCount));
    }

    @Test
    public void startLoadsTheBannerOfTheAdUnit() {
        // The banner text is "Ad: " followed by the ad unit string resource, so the ads were
        // started with that id and the banner was loaded.
        assertEquals("Ad: " + activity.getString(R.string.banner_ad_unit_id), text(R.id.adView));
    }
}
