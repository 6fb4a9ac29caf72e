package com.selribex.fifteen;

/**
 * Board state stored as tile[row][col]. The empty cell is the tile with value 0, and tilesCount
 * equals tilesSideCount² - 1.
 */
public class Matrix {
    public final GameMode gameMode;
    public Tile[][] tile;
    public int tilesSideCount;
    public int tilesCount;
    /**
     * Слушатель, что сообщает об изменении позиции плитки в массиве плиток
     */
    public OnMoveTileListener mMoveTile;

    /**
     * Получить плитку по её значению
     *
     * @return плитка с указанным значением или null
     */
    public Tile getTile(int tileValue) {
        // Linear scan over a square grid. Every cell must be filled, because a null entry throws
        // here.
        for (Tile[] a : tile)
            for (int j = 0; j < tile.length; j++)
                if (a[j].tileValue == tileValue) return a[j];
        return null;
    }

    /**
     * Проверка условия окончания игры
     *
     * @return игра закончена или продолжается!
     */
    public boolean isGameOver() {
        // The goal is 1, 2, ... in row-major order. Once every earlier cell matches, the last cell
        // can only hold 0.
        int num = 0;
        for (int i = 0; i < tilesSideCount; i++) {
            for (int j = 0; j < tilesSideCount; j++) {
                num++;
                // все предыдущие ячейки на своих местах, последняя ячейка не проверяется
                if (i == tilesSideCount - 1 && j == (tilesSideCount - 1)) {
                    return true;
                } else if (num != tile[i][j].tileValue) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Возвращает плитки между пустой плиткой и указанной (включая её), которые сдвигаются вместе
     * с указанной плиткой в сторону пустой
     *
     * @return массив плиток
     */
    public Tile[] getMoveTiles(Tile tile) {
        // Tiles run from the one next to the empty cell up to the given tile. Example: empty at
        // column 0 and the tile at column 3 of the same row gives LEFT and columns 1, 2, 3. The
        // empty tile, or a tile out of line, gets an empty array.
        int index = 0;
        if (tile.tileValue == 0) return new Tile[]{};
        Tile emptyTile = getTile(0);
        MoveDirection moveDir = getMoveDirection(tile);

        switch (moveDir) {
            case LEFT:
                Tile[] tileLeft = new Tile[tile.posX - emptyTile.posX];
                for (int x = emptyTile.posX + 1; x < tile.posX + 1; x++) {
                    tileLeft[index] = this.tile[tile.posY][x];
                    index++;
                }
                return tileLeft;
            case RIGHT:
                Tile[] tileRight = new Tile[emptyTile.posX - tile.posX];
                for (int x = emptyTile.posX - 1; x > tile.posX - 1; x--) {
                    tileRight[index] = this.tile[tile.posY][x];
                    index++;
                }
                return tileRight;
            case UP:
                Tile[] tileUp = new Tile[tile.posY - emptyTile.posY];
                for (int y = emptyTile.posY + 1; y < tile.posY + 1; y++) {
                    tileUp[index] = this.tile[y][tile.posX];
                    index++;
                }
                return tileUp;
            case DOWN:
                Tile[] tileDown = new Tile[emptyTile.posY - tile.posY];
                for (int y = emptyTile.posY - 1; y > tile.posY - 1; y--) {
                    tileDown[index] = this.tile[y][tile.posX];
                    index++;
                }
                return tileDown;
        }
        return new Tile[]{};
    }


    /**
     * По позиции в массиве возвращает в каком направлении перемещается плитка относительно пустой плитки
     *
     * @param tile плитка
     * @return направление движения плитки
     */
    public MoveDirection getMoveDirection(Tile tile) {
        // The direction is the way the tile travels toward the empty cell. A tile right of it
        // moves LEFT, and one below it moves UP.
        if (tile.tileValue == 0) return MoveDirection.NONE;

        Tile emptyTile = getTile(0);

        if (tile.posY == emptyTile.posY) {
            if (tile.posX > emptyTile.posX) {
                return MoveDirection.LEFT;
            } else if (tile.posX < emptyTile.posX) {
                return MoveDirection.RIGHT;
            }
        }

        if (tile.posX == emptyTile.posX) {
            if (tile.posY > emptyTile.posY) {
                return MoveDirection.UP;
            } else if (tile.posY < emptyTile.posY) {
                return MoveDirection.DOWN;
            }
        }

        return MoveDirection.NONE;
    }

    /**
     * Установка в плитку координат в массиве
     *
     * @param v плитка
     * @param x - x координата в массиве
     * @param y - y координата в массиве
     */
    private void setTilePos(Tile v, int x, int y) {
        // The grid cell and the tile's posX/posY change together. The listener then animates the
        // tile to its new cell.
        this.tile[y][x] = v;
        v.posX = x;
        v.posY = y;
        if (mMoveTile != null) mMoveTile.onMoveTile(v);
    }

    /**
     * Переместить плитку на место пустой! Плитку можно переместить только в случае, если это возможно!
     * Иными словами, плитка должна быть расположена в одной строке или в одном столбце с пустой плиткой
     *
     * @param move плитка, которую надо переместить до пустой плитки
     */
    public void moveTile(Tile move) {
        // Swaps only with the empty cell. Game calls it in getMoveTiles order, so each swap is
        // between neighbours.
        if (getMoveDirection(move) == MoveDirection.NONE) return;
        Tile empTile = getTile(0);

        // меняем позицию в массиве тек. и перемещаемой
        int x = empTile.posX, y = empTile.posY;
        setTilePos(empTile, move.posX, move.posY);
        setTilePos(move, x, y);
    }

    /**
     * Установим слушатель на изменение позиции плитки в массиве плиток
     *
     * @param move слушатель, который сигнализирует об изменении позиции плитки в массиве плиток
     */
    public void setOnMoveTile(OnMoveTileListener move) {
        mMoveTile = move;
    }

    public Matrix(GameMode _gameMode) {
        gameMode = _gameMode;
        // TEST_MODE uses the 4x4 size of TILES15.
        switch (gameMode) {
            case TILES8:
                tilesSideCount = 3;
                tilesCount = 8;
                break;
            case TILES15:
                tilesSideCount = 4;
                tilesCount = 15;
                break;
            case TILES24:
                tilesSideCount = 5;
                tilesCount = 24;
                break;
            case TEST_MODE:
                tilesSideCount = 4;
                tilesCount = 15;
                break;
        }
        // инициализируем массив плиток
        tile = new Tile[tilesSideCount][tilesSideCount];
    }

}
