/*
 * Drives MainActivity through a script read from the play system property and then reports what
 * the game shows. Each action is either a view id name, clicked only when the view is shown, or a
 * tile value whose optional legs become one touch sequence on that tile: a down at the tile's
 * origin, five moves per leg and an up at the summed end point. The main looper is advanced two
 * seconds after every action so posted work settles before the next one. Afterwards the board is
 * rebuilt from each tile's own position rather than child order, and the decor view is rendered to
 * a PNG.
 */
package com.selribex.fifteen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric hosts MainActivity and plays the actions of -Dplay in order. A tile's
 * number taps it, a button's id name presses it, N:dx,dy drags tile N (more :dx,dy legs may
 * follow). It then prints the board, the counter and the score panel, and draws the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    MainActivity activity;

    @Test
    public void play() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the layout and
        // the game views exist before any lookup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // An unset or blank property splits to a single empty string, which the isEmpty check
        // skips; trim keeps leading spaces from producing an empty first token.
        for (String action : System.getProperty("play", "").trim().split("\\s+")) {
            if (action.isEmpty()) continue;
            String[] legs = action.split(":");
            // Only an all-digit part before the first colon marks a tile action; anything else is
            // resolved as an id name using the whole action text.
            if (!legs[0].matches("\\d+")) {
                View button = activity.findViewById(activity.getResources().getIdentifier(action, "id", activity.getPackageName()));
                if (button.isShown()) button.performClick();
                else System.out.println(action + " is not shown");
                idle();
                continue;
            }
            Tile tile = tile(Integer.parseInt(legs[0]));
            // Positions are in the tile's own coordinates, because events are dispatched straight
            // to the tile, so every gesture starts at its origin.
            float x = 0, y = 0;
            touch(tile, MotionEvent.ACTION_DOWN, x, y);
            for (int i = 1; i < legs.length; i++) {
                String[] d = legs[i].split(",");
                float dx = Float.parseFloat(d[0]), dy = Float.parseFloat(d[1]);
                // Each leg is split into five equal moves, for example a leg of 30,0 sends moves
                // at x 6, 12, 18, 24 and 30.
                for (int step = 1; step <= 5; step++) {
                    touch(tile, MotionEvent.ACTION_MOVE, x + dx * step / 5, y + dy * step / 5);
                }
                // Legs accumulate, so "15:30,0:-10,0" moves out to 30 and then back to 20, where
                // the up is sent.
                x += dx;
                y += dy;
            }
            touch(tile, MotionEvent.ACTION_UP, x, y);
            idle();
        }

        Game game = game();
        // The board is taken to be square, so 16 children give side 4; with no game the side is 0
        // and nothing is printed.
        int side = game == null ? 0 : (int) Math.round(Math.sqrt(game.getChildCount()));
        String[][] board = new String[side][side];
        System.out.println();
        for (int i = 0; i < side * side; i++) {
            Tile t = (Tile) game.getChildAt(i);
            // Cells are filled by posY and posX, so the printout follows board position even where
            // child order differs; the blank prints as ".".
            board[t.posY][t.posX] = t.tileValue == 0 ? "." : String.valueOf(t.tileValue);
        }
        for (String[] row : board) System.out.println(String.join("\t", row));
        System.out.println("moves: " + text(R.id.tilesMoveCount));
        if (activity.findViewById(R.id.scoreLayout).getVisibility() == View.VISIBLE) {
            System.out.println("score: " + text(R.id.scoreTv) + "  hi score: " + text(R.id.hiScoreTv));
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and NATIVE graphics mode makes the
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath());
    }

    void idle() {
        // idleFor advances the main looper's clock by two seconds and runs every task that falls
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    Game game() {
        FrameLayout gameSpace = activity.findViewById(R.id.gameSpace);
        // The last child of gameSpace is taken as the current game, so a game added later takes
        // over from earlier ones.
        return (Game) gameSpace.getChildAt(gameSpace.getChildCount() - 1);
    }

    Tile tile(int value) {
        Game game = game();
        for (int i = 0; i < game.getChildCount(); i++) {
            if (((Tile) game.getChildAt(i)).tileValue == value) return (Tile) game.getChildAt(i);
        }
        throw new IllegalArgumentException("no tile " + value);
    }

    void touch(Tile tile, int action, float x, float y) {
        // Down and event times are both zero and meta state is empty; only action and position
        // matter to the tile.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Dispatching to the tile itself skips the parent's hit testing, which is why coordinates
        // are tile-local.
        tile.dispatchTouchEvent(event);
        event.recycle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
