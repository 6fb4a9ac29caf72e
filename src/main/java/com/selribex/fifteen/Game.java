/*
 * Game is a square board of Tile views drawn inside this frame and kept in step with a Matrix that
 * holds the logical grid. setMode must run after the view has been measured: it builds the Matrix,
 * reshuffles values until isSolvable accepts them, and creates tiles that slide in from below. A
 * touch gesture asks the Matrix at ACTION_DOWN which direction the touched tile may move and which
 * tiles move with it. ACTION_MOVE drags those tiles by at most one cell. ACTION_UP either snaps
 * them back or commits the move through Matrix.moveTile, whose listener animates each tile to its
 * new cell, and then counts the move and checks for a solved board.
 */
package com.selribex.fifteen;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;

public class Game extends FrameLayout implements View.OnTouchListener {

    /**
     * Replaced on each setMode; tiles only exist after that call, so touches never reach onTouch
     * while this is null.
     */
    private Matrix matrix;
    /**
     * Side of one tile in pixels: the smaller of width and height divided by the number of tiles
     * per side.
     */
    private int tileSideSize;
    private OnMoveTileListener mMoveTile;
    private OnGameOverListener mGameOver;
    private GameMode gameMode = GameMode.TILES15;
    /**
     * Raw screen coordinates of the previous touch event; each ACTION_MOVE shifts the tiles by the
     * difference from these.
     */
    private float lastX, lastY;
    /**
     * Incremented once per committed gesture, however many tiles slid in it.
     */
    private int tilesMoveCount = 0;
    /**
     * Offsets that centre the grid along the longer side of the view; at most one of them becomes
     * nonzero.
     */
    private int tilePosDX = 0, tilePosDY = 0;
    /**
     * Direction of the latest nonzero drag step in the current gesture; NONE when the gesture did
     * not move any tile.
     */
    private MoveDirection moveDirection = MoveDirection.NONE;
    /**
     * The only direction the touched tile may slide, fixed at ACTION_DOWN; NONE for the blank tile
     * or for a tile not in line with it.
     */
    private MoveDirection availMoveDirection = MoveDirection.NONE;
    /**
     * Tiles from the one next to the blank up to the touched one, which slide together.
     */
    private Tile[] moveTiles;

    public Game(MainActivity activity) {
        super(activity);
    }

    private void doGameOver() {
        if (mGameOver != null) {
            mGameOver.onGameOver();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the touched tile moves under the finger, so
        // coordinates relative to the view would drift during the drag.
        float newX = event.getRawX();
        float newY = event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:  // первое нажатие
                // получаем направление движения
                availMoveDirection = matrix.getMoveDirection((Tile) v);
                // получаем плитки соответствующие этому направлению
                moveTiles = matrix.getMoveTiles((Tile) v);
                // получаем текущую позицию пальца
                lastX = newX;
                lastY = newY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Gestures on the blank tile or on a tile out of line with it are ignored.
                if (availMoveDirection == MoveDirection.NONE) break;
                for (Tile moveTile : moveTiles) {
                    float x = moveTile.getX();
                    float y = moveTile.getY();
                    switch (availMoveDirection) {
                        // Clamped between the current cell and the next one. Example: tileSideSize
                        // 100, tilePosDX 0, posX 1 gives the range [100, 200]; a drag of +30 from
                        // 100 gives 130 and direction RIGHT.
                        case RIGHT:
                            x += newX - lastX;
                            x = Math.min(getRealTilePosX(moveTile.posX + 1), x);
                            x = Math.max(getRealTilePosX(moveTile.posX), x);

                            // Compared against the tile's position before this step, so moving the
                            // finger back flips the direction to the opposite one.
                            if (x < moveTile.getX()) moveDirection = MoveDirection.LEFT;
                            else if (x > moveTile.getX()) moveDirection = MoveDirection.RIGHT;
                            break;
                        case LEFT:
                            x += newX - lastX;
                            x = Math.max(getRealTilePosX(moveTile.posX - 1), x);
                            x = Math.min(getRealTilePosX(moveTile.posX), x);

                            if (x < moveTile.getX()) moveDirection = MoveDirection.LEFT;
                            else if (x > moveTile.getX()) moveDirection = MoveDirection.RIGHT;
                            break;
                        // Vertical cases mirror the horizontal ones, using posY and tilePosDY.
                        case DOWN:
                            y += newY - lastY;
                            y = Math.min(getRealTilePosY(moveTile.posY + 1), y);
                            y = Math.max(getRealTilePosY(moveTile.posY), y);

                            if (y < moveTile.getY()) moveDirection = MoveDirection.UP;
                            else if (y > moveTile.getY()) moveDirection = MoveDirection.DOWN;
                            break;
                        case UP:
                            y += newY - lastY;
                            y = Math.max(getRealTilePosY(moveTile.posY - 1), y);
                            y = Math.min(getRealTilePosY(moveTile.posY), y);

                            if (y < moveTile.getY()) moveDirection = MoveDirection.UP;
                            else if (y > moveTile.getY()) moveDirection = MoveDirection.DOWN;
                            break;
                    }
                    // Only the coordinate of the allowed axis has changed; the other keeps its
                    // value.
                    moveTile.setX(x);
                    moveTile.setY(y);
                }
                // получаем новую позицию пальца
                lastX = newX;
                lastY = newY;
                break;
            case MotionEvent.ACTION_UP:
                if (availMoveDirection == MoveDirection.NONE) break;

                // The tiles snap back only if the last drag step went against the allowed
                // direction. A tap with no drag, where moveDirection is NONE, commits the move
                // like a full slide.
                if (moveDirection != availMoveDirection && moveDirection != MoveDirection.NONE) {
                    for (Tile moveTile : moveTiles) {
                        moveTile.animate()
                                .x(getRealTilePosX(moveTile.posX))
                                .y(getRealTilePosY(moveTile.posY))
                                .setDuration(100)
                                .start();
                    }
                } else {
                    // Tiles are swapped starting next to the blank, so each swap moves the blank
                    // one cell toward the touched tile. Reversing the order would swap the blank
                    // with a tile that is not next to it.
                    for (Tile moveTile : moveTiles) {
                        matrix.moveTile(moveTile);
                    }
                    tilesMoveCount++;
                    if (mMoveTile != null) {
                        // Passes the touched tile, not each tile that moved.
                        mMoveTile.onMoveTile((Tile) v);
                    }
                    if (matrix.isGameOver()) {
                        doGameOver();
                    }
                }
                // Reset so the next gesture starts without a leftover direction.
                moveDirection = MoveDirection.NONE;
                break;
        }
        invalidate();

        // Returning true consumes ACTION_DOWN; without it the view would not receive the later
        // MOVE and UP events.
        return true;
    }

    public void setOnMoveTile(OnMoveTileListener move) {
        mMoveTile = move;
    }

    public void setOnGameOverListener(OnGameOverListener gameOver) {
        mGameOver = gameOver;
    }

    /**
     * The listener built here is called by Matrix for both cells of every swap, the blank
     * included, and animates each one to its new cell in 100 ms.
     */
    public void setMode(final GameMode _gameMode) {
        gameMode = _gameMode;
        matrix = new Matrix(gameMode);

        OnMoveTileListener move = new OnMoveTileListener() {
            @Override
            public void onMoveTile(Tile v) {
                v.animate()
                        .x(getRealTilePosX(v.posX))
                        .y(getRealTilePosY(v.posY))
                        .setDuration(100)
                        .start();
            }
        };
        matrix.setOnMoveTile(move);

        createTiles(matrix);
    }

    public GameMode getMode() {
        return gameMode;
    }

    public int getTilesMoveCount() {
        return tilesMoveCount;
    }

    /**
     * Builds the values 0..tilesCount, where 0 is the blank. In TEST_MODE, moving 0 to the end
     * gives the solved order 1..tilesCount followed by the blank.
     */
    private ArrayList<Integer> shakeTiles() {
        ArrayList<Integer> intList = new ArrayList<>();
        for (int i = 0; i < matrix.tilesCount + 1; i++) intList.add(i);
        if (gameMode == GameMode.TEST_MODE) {
            intList.remove(0);
            intList.add(0);
        } else {
            Collections.shuffle(intList);
        }
        return intList;
    }

    /**
     * Counts inversions among the nonzero values; for an even side it also adds the blank's row
     * counted from 1. An even total is accepted. Example for 4x4 in TEST_MODE: 0 inversions plus
     * blank index 15 giving 15/4+1 = 4, so the total is 4 and the list passes. For 3x3, the list
     * 1,2,3,4,5,6,8,7,0 has 1 inversion and is rejected.
     */
    private boolean isSolvable(ArrayList<Integer> tilesList) {
        int invCount = 0;

        for (int i = 0; i < tilesList.size(); i++) {
            if (tilesList.get(i) == 0) {
                if ((matrix.tilesSideCount & 1) == 0) {
                    invCount += i / matrix.tilesSideCount + 1;
                }
            } else {
                for (int j = i + 1; j < tilesList.size(); j++) {
                    if (tilesList.get(j) != 0 && tilesList.get(i) > tilesList.get(j)) {
                        invCount++;
                    }
                }
            }
        }
        return (invCount & 1) == 0;
    }

    // возвращает координату X плитки с учётом смещения
    private int getRealTilePosX(int col) {
        // Example: col 2, tileSideSize 100 and tilePosDX 40 give 240.
        return col * tileSideSize + tilePosDX;
    }

    // возвращает координату Y плитки с учётом смещения
    private int getRealTilePosY(int row) {
        return row * tileSideSize + tilePosDY;
    }

    /**
     * Reads the measured size, which is zero before layout; then tileSideSize would be 0 and every
     * tile would be stacked at the offset.
     */
    private void createTiles(Matrix matrix) {
        float w = getMeasuredWidth();
        // Integer division. Example: a 1080x1500 view with 4 tiles per side gives min(270, 375) =
        // 270.
        tileSideSize = Math.round(w) / matrix.tilesSideCount;
        float h = getMeasuredHeight();
        tileSideSize = Math.min(Math.round(h) / matrix.tilesSideCount, tileSideSize);

        // Example: 1080x1500 gives tilePosDY = (1500-1080)/2 = 210 and tilePosDX stays 0.
        if (w > h) tilePosDX = (int)((w - h)/2F);
        else if (w < h) tilePosDY = (int) ((h - w)/2F);

        // генерируем массив плиток и проверяем на разрешимость
        ArrayList<Integer> intList = shakeTiles();
        boolean isSolvable = isSolvable(intList);
        // Each retry is a fresh shuffle; the fixed TEST_MODE list passes on the first check.
        while (!isSolvable) {
            intList = shakeTiles();
            isSolvable = isSolvable(intList);
        }
        // создаём плитки
        int count = 0;
        // Row-major order: i is the row (posY), j is the column (posX), and count equals i*side+j,
        // which matches the row that isSolvable computes from the list index.
        for (int i = 0; i < matrix.tilesSideCount; i++) {
            for (int j = 0; j < matrix.tilesSideCount; j++) {
                Tile v = new Tile(getContext());

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tileSideSize, tileSideSize);
                lp.bottomMargin = tileSideSize;
                lp.rightMargin = tileSideSize;
                v.setLayoutParams(lp);
                addView(v);

                // Text size is half the tile side, in pixels.
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileSideSize / 2);
                v.setTileValue(intList.get(count));
                // The blank tile gets the listener too; its gestures end at the NONE check.
                v.setOnTouchListener(this);
                v.posY = i;
                v.posX = j;
                v.setX(getRealTilePosX(j));
                // плитки вылетают снизу
                v.setY(getHeight() + getRealTilePosY(i));
                // анимируем плитки
                v.animate()
                        .x(getRealTilePosX(v.posX))
                        .y(getRealTilePosY(v.posY))
                        .setDuration(100 * i + 300)
                        .start();
                // All cells must be filled before any touch, since Matrix lookups read every cell.
                matrix.tile[i][j] = v;
                count++;
            }
        }
        invalidate();
    }

}
