package com.selribex.fifteen;

/**
 * В каком направлении двигаются плитки.<br>
 * LEFT - Влево<br>
 * RIGHT - Вправо<br>
 * UP - Вверх<br>
 * DOWN - Вниз<br>
 * NONE - Не двигаются никуда
 */
public enum MoveDirection {
    /**
     * NONE also marks a touched tile that cannot move at all.
     */
    NONE, LEFT, RIGHT, UP, DOWN
}
