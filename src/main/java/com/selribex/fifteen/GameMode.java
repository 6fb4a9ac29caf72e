/*
 * Board sizes 3x3, 4x4 and 5x5, plus TEST_MODE: a 4x4 board without shuffling.
 */
package com.selribex.fifteen;

public enum GameMode {
    TILES8, TILES15, TILES24, TEST_MODE
}
