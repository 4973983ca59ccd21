package com.alleto.newelements;

import game.Creature;

public class MoveHint {
    protected int row = 0;
    protected int col = 0;
    protected int angle = 0;
    protected boolean highlight = false;

    private boolean found;
    private int mode;
    private int level;
    private boolean blocked = false;

    public MoveHint(int level, int mode) {
        this.level = level;
        this.mode = mode;
    }
    /**
     * Returns the creature's column as the owner id, or -1 for an empty cell.
     */
    private int cellOwner(int r, int c, Creature[][] map) {
        if (map[r][c] != null)
            return map[r][c].column;
        else
            return -1;
    }
    public boolean isFound() {
        // Any failed checkPair or checkColumn hides the hint until a new MoveHint is made;
        // findMove does not clear blocked.
        if (blocked) return false; else return found;
    }
    public void findMove(int column, Creature[][] map) {
        found = false;
        highlight = false;

        // A negative column means no player, so no hint is searched.
        if (column < 0) return;

        // Mode 4 at level 0 first checks for the flank pattern around cell (3,6); the
        // pattern's owner need not equal column.
        if ((mode == 4) && (level == 0)) {
            int own;
            own = cellOwner(3, 6, map);
            if ((own >= 0) && (cellOwner(2, 5, map) == own) &&
                    (cellOwner(4, 5, map) == own)) {
                row = 3;
                col = 6;
                angle = 180;
                highlight = true;
                found = true;
                return;
            }
            own = cellOwner(3, 6, map);
            if ((own >= 0) && (cellOwner(2, 7, map) == own) &&
                    (cellOwner(4, 7, map) == own)) {
                row = 3;
                col = 6;
                angle = 0;
                highlight = true;
                found = true;
                return;
            }
        }

        // Level 0 prefers cell (3,6) when the cells above and below it belong to column.
        if ((level == 0) &&
                (cellOwner(2, 6, map) == column) &&
                (cellOwner(4, 6, map) == column)) {
            found = true;
            row = 3;
            col = 6;
            return;
        }

        // scan each row until a cell of another owner blocks it
        for (int r = 0; r < map.length; r++) {
            for (int c = 0; c < map[r].length; c++) {
                int own = cellOwner(r, c, map);
                // Empty cells are skipped; the hint is the cell left of the first matching cell,
                // and a match in column 0 yields none.
                if ((own < 0) || (own == column)) {
                    if ((own == column) && (c > 0)) {
                        row = r;
                        col = c - 1;
                        found = true;
                        return;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Blocks the hint unless one of the two given cells is the hinted cell.
     */
    public void checkPair(int c1r, int c1c, int c2r, int c2c) {
        if ((c1r == row) && (c1c == col)) return;
        if ((c2r == row) && (c2c == col)) return;
        blocked = true;
    }
    public void checkColumn(int c) {
        // row is the board's first index, the column that addTile drops into (BoardPanel draws it
        // along x), so the drop column is compared with row.
        if (c != row) blocked = true;
    }
}
