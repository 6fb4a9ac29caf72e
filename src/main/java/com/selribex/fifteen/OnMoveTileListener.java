package com.selribex.fifteen;

/**
 * Слушатель, который сигнализирует об окончании перемещения плитки (соответственно, об изменении
 * её позиции в массиве плиток)
 */
public interface OnMoveTileListener {
    /**
     * Matrix calls it once per repositioned tile. Game calls it once per committed drag.
     */
    void onMoveTile(Tile moveTile);
}
