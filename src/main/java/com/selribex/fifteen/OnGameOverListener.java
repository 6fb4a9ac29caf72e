package com.selribex.fifteen;

/**
 * Слушатель, который реагирует на сборку всех плиток в соответствии с номерами
 */
public interface OnGameOverListener {
    /**
     * Game calls it from onTouch right after the move that orders the board.
     */
    void onGameOver();
}
