/*
 * Static rules for a grid of tiles indexed [column][row], where moving down means a larger row
 * index. applyGravity closes gaps in each column and gives moved tiles screen targets. hasMatch
 * and resolveMatches find runs of three or more same-type tiles, and resolveMatches also scores
 * and marks them. findMatchShape, markAdjacentPair and markCluster stop at the first qualifying
 * spot and can flag one tile as shaking, while countRegion measures a connected same-type area.
 * Each method reads squareList[0], so the grid needs at least one column, and no flag set on a
 * tile is reset here.
 */
package game2;

import java.util.ArrayList;

public class BoardRules {
    // Rules for tiles on the board (falling, finding and resolving matches, etc.)
    public static int[][] patternOffsets = {{0, 0, 1, 0, 2, 0},
            {0, 0, 1, 0, 2, 1}, {0, 0, 1, 1, 2, 0}, {0, 0, 1, 1, 2, 1},
            {0, 0, 1, 0, 2, -1}, {0, 0, 1, -1, 2, 0}, {0, 0, 1, -1, 2, -1},
            {0, 0, 0, 1, 0, 2}, {0, 0, 0, 1, 1, 2}, {0, 0, 1, 1, 0, 2},
            {0, 0, 1, 1, 1, 2}, {0, 0, 0, 1, -1, 2}, {0, 0, -1, 1, 0, 2},
            {0, 0, -1, 1, -1, 2}};
    /**
     * Parallel to patternOffsets, each entry says which pair (0, 1 or 2) of that row is flagged,
     * so row {0,0,1,0,2,1} with anchor 2 flags (x+2, y+1). Both arrays must keep the same length
     * and order.
     */
    public static int[] patternAnchors = {0, 2, 1, 0, 2, 1, 0,
            0, 2, 1, 0, 2, 1, 0};
    /**
     * Right, down-right, down and up-right. These let markAdjacentPair reach every touching pair,
     * diagonals included, from one of its two cells.
     */
    public static int[][] forwardDirs = {{1, 0}, {1, 1}, {0, 1}, {1, -1}};
    public static final int[][] neighbourDirs = {{1, 0}, {-1, 0}, {0, -1}, {0, 1}};
    public static final int[][] axisDirs = {{1, 0}, {0, 1}};
    public static boolean changedFlag = false;

    /**
     * For each column, sweeps from the last row up to row 1, moving any tile down into an empty
     * cell directly below it, and repeats until a sweep moves nothing, so all gaps end up above
     * the tiles. For a column A, null, null, sweep one moves A to row 1, sweep two moves it to row
     * 2 and sweep three moves nothing. Moved tiles get their new cell's screen position through
     * setTarget, and the method returns true if anything moved.
     */
    public static boolean applyGravity(Tile[][] squareList, Board board) {
        int sizeX = squareList.length;
        int sizeY = squareList[0].length;
        boolean changed = false;
        for (int x = 0; x < sizeX; x++) {
            boolean movedInPass = false;
            do {
                movedInPass = false;
                for (int y = sizeY; --y > 0; ) {
                    if (squareList[x][y] == null && squareList[x][y - 1] != null) {
                        squareList[x][y] = squareList[x][y - 1];
                        squareList[x][y - 1] = null;
                        squareList[x][y].setTarget(board.columnX(x),
                                board.rowY(y));
                        changed = true;
                        movedInPass = true;
                    }
                }
            } while (movedInPass);
        }
        return (changed);
    }

    /**
     * Returns true at the first non-null tile followed, to the right or downward, by two or more
     * tiles of its type that are non-null and not cleared. The start tile's own cleared flag is
     * not checked.
     */
    public static boolean hasMatch(Tile[][] squareList) {
        int countX;
        int countY;
        int sizeX = squareList.length;
        int sizeY = squareList[0].length;
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                if (squareList[x][y] == null) {
                    continue;
                }
                int color = squareList[x][y].type;
                for (countX = 0; x + countX + 1 < sizeX; countX++) {
                    if (squareList[x + countX + 1][y] == null
                            || squareList[x + countX + 1][y].cleared
                            || squareList[x + countX + 1][y].type != color) {
                        break;
                    }
                }
                for (countY = 0; y + countY + 1 < sizeY; countY++) {
                    if (squareList[x][y + countY + 1] == null
                            || squareList[x][y + countY + 1].cleared
                            || squareList[x][y + countY + 1].type != color) {
                        break;
                    }
                }
                if (countX >= 2) {
                    return true;
                }
                if (countY >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first cell, in column-then-row order, where a patternOffsets shape or a four-cell
     * line has enough tiles of that cell's type, and returns true there. Only when setFlag is set
     * does it mark one tile as shaking. Only null tiles are skipped, so cleared tiles count.
     */
    public static boolean findMatchShape(Tile[][] squareList, boolean setFlag) {
        int sizeX = squareList.length;
        int sizeY = squareList[0].length;
        boolean found = false;
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                if (squareList[x][y] == null) {
                    continue;
                }
                int color = squareList[x][y].type;
                patternLoop: for (int pattern = 0; pattern < patternOffsets.length; pattern++) {
                    for (int idx = 1; idx < 3; idx++) {
                        int offsetX = x + patternOffsets[pattern][idx * 2];
                        int offsetY = y + patternOffsets[pattern][idx * 2 + 1];
                        if ((offsetX < 0) || (offsetY < 0) || (offsetX >= sizeX)
                                || (offsetY >= sizeY)) {
                            continue patternLoop;
                        }
                        if (squareList[offsetX][offsetY] == null
                                || squareList[offsetX][offsetY].type != color) {
                            continue patternLoop;
                        }
                    }
                    // patternAnchors picks the flagged cell, which need not be the start cell.
                    if (setFlag) {
                        int centerX = x
                                + patternOffsets[pattern][patternAnchors[pattern] * 2];
                        int centerY = y
                                + patternOffsets[pattern][patternAnchors[pattern] * 2 + 1];
                        squareList[centerX][centerY].shaking = true;
                    }
                    found = true;
                    return found;
                }
                // Scans at most three cells to the right, stopping at the edge or at a null.
                // matchLenX counts start-type tiles including the start, and breakX keeps the last
                // differing offset: A, A, B, A gives matchLenX 3 and breakX 2.
                int matchLenX = 1;
                int breakX = 0;
                for (int k = 1; k <= 3; k++) {
                    int posX = x + k;
                    if (posX >= sizeX || squareList[posX][y] == null) {
                        break;
                    }
                    if (squareList[posX][y].type == color) {
                        matchLenX++;
                    } else {
                        breakX = k;
                    }
                }
                if (matchLenX >= 3) {
                    if (setFlag) {
                        int posX;
                        // The flagged tile follows the gap. A, B, A, A (breakX 1) flags the start
                        // cell, A, A, B, A (breakX 2) flags the tile at x+3, and any other case
                        // flags x+breakX.
                        if (breakX == 1) {
                            posX = x;
                        } else if ((breakX == 2) && (x + 3 < sizeX)
                                && (squareList[x + 3][y] != null)) {
                            squareList[x + 3][y].shaking = true;
                            found = true;
                            return found;
                        } else {
                            posX = x + breakX;
                        }
                        squareList[posX][y].shaking = true;
                    }
                    found = true;
                    return found;
                }
                // Same four-cell scan downward, with breakY picking the flagged tile as in the
                // horizontal case.
                int matchLenY = 1;
                int breakY = 0;
                for (int k = 1; k <= 3; k++) {
                    int posY = y + k;
                    if (posY >= sizeY || squareList[x][posY] == null) {
                        break;
                    }
                    if (squareList[x][posY].type == color) {
                        matchLenY++;
                    } else {
                        breakY = k;
                    }
                }
                if (matchLenY >= 3) {
                    if (setFlag) {
                        int posY;
                        if (breakY == 1) {
                            posY = y;
                        } else if ((breakY == 2) && (y + 3 < sizeY)
                                && (squareList[x][y + 3] != null)) {
                            squareList[x][y + 3].shaking = true;
                            found = true;
                            return found;
                        } else {
                            posY = y + breakY;
                        }
                        squareList[x][posY].shaking = true;
                    }
                    found = true;
                    return found;
                }
            }
        }
        return found;
    }

    /**
     * Returns true at the first tile that has a same-type tile at one of the forwardDirs steps.
     * With setFlag, it marks that neighbour as shaking rather than the tile itself.
     */
    public static boolean markAdjacentPair(Tile[][] squareList, boolean setFlag) {
        int sizeX = squareList.length;
        int sizeY = squareList[0].length;
        boolean found = false;
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                if (squareList[x][y] == null) {
                    continue;
                }
                int color = squareList[x][y].type;
                for (int dir = 0; dir < forwardDirs.length; dir++) {
                    int neighborX = x + forwardDirs[dir][0];
                    int neighborY = y + forwardDirs[dir][1];
                    if ((neighborX < 0) || (neighborY < 0)
                            || (neighborX >= sizeX) || (neighborY >= sizeY)) {
                        continue;
                    }
                    if ((squareList[neighborX][neighborY] != null)
                            && (squareList[neighborX][neighborY].type == color)) {
                        if (setFlag) {
                            squareList[neighborX][neighborY].shaking = true;
                        }
                        found = true;
                        return found;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns true at the first tile with at least two orthogonal neighbours of its type, such as
     * the middle of three in a line or the corner of an L. With setFlag, that tile itself is
     * marked as shaking.
     */
    public static boolean markCluster(Tile[][] squareList, boolean setFlag) {
        int sizeX = squareList.length;
        int sizeY = squareList[0].length;
        boolean found = false;
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                if (squareList[x][y] == null) {
                    continue;
                }
                int color = squareList[x][y].type;
                int neighbours = 0;
                for (int dir = 0; dir < neighbourDirs.length; dir++) {
                    int neighborX = x + neighbourDirs[dir][0];
                    int neighborY = y + neighbourDirs[dir][1];
                    if ((neighborX < 0) || (neighborY < 0)
                            || (neighborX >= sizeX) || (neighborY >= sizeY)) {
                        continue;
                    }
                    if ((squareList[neighborX][neighborY] != null)
                            && (squareList[neighborX][neighborY].type == color)) {
                        neighbours++;
                        if (neighbours >= 2) {
                            if (setFlag) {
                                squareList[x][y].shaking = true;
                            }
                            found = true;
                            return found;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Works in two passes. The first treats every tile as a run start and counts matching tiles to
     * the right (matchRight) and downward (matchDown); a run of n tiles has count n-1, stored on
     * all its tiles as scoreBase for horizontal runs or scoreBonus for vertical ones. The second
     * pass derives matchCount, queues counts of three or more, calls startPop on every non-null
     * tile and sets cleared on tiles in any run.
     */
    public static void resolveMatches(Tile[][] gemMap, ScoreQueue scoreQueue) {
        int width = gemMap.length;
        int height = gemMap[0].length;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (gemMap[x][y] == null) {
                    continue;
                }
                int type = gemMap[x][y].type;
                int matchRight = 0;
                int matchDown = 0;
                // Stopping at tiles whose scoreBase is set keeps a run from being counted again
                // from inside it. For A, A, A, A, the first tile gets matchRight 3, and the scan
                // from the second tile stops at the already-marked third.
                for (int nx = x + 1; nx < width; nx++) {
                    if (gemMap[nx][y] == null
                            || gemMap[nx][y].scoreBase > 0
                            || gemMap[nx][y].type != type) {
                        break;
                    }
                    matchRight++;
                }
                for (int ny = y + 1; ny < height; ny++) {
                    if (gemMap[x][ny] == null
                            || gemMap[x][ny].scoreBonus > 0
                            || gemMap[x][ny].type != type) {
                        break;
                    }
                    matchDown++;
                }
                if (matchRight >= 2) {
                    // Only a line of four or more that does not also start a vertical run of three
                    // writes matchCount here. Four in a row gives 3 on the first tile, which the
                    // second pass queues.
                    if (matchRight > 2 && matchDown < 2) {
                        gemMap[x][y].matchCount = matchRight;
                    }
                    for (int k = 0; k <= matchRight; k++) {
                        gemMap[x + k][y].scoreBase = matchRight;
                    }
                }
                if (matchDown >= 2) {
                    if (matchDown > 2 && matchRight < 2) {
                        gemMap[x][y].matchCount = matchDown;
                    }
                    for (int k = 0; k <= matchDown; k++) {
                        gemMap[x][y + k].scoreBonus = matchDown;
                    }
                }
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (gemMap[x][y] == null) {
                    continue;
                }
                // A tile in both a horizontal and a vertical run gets the sum, so two crossing
                // runs of three give 2 + 2 = 4. This method never writes matchCount for a plain
                // run of three.
                if (gemMap[x][y].scoreBase > 0 && gemMap[x][y].scoreBonus > 0) {
                    gemMap[x][y].matchCount = gemMap[x][y].scoreBase
                            + gemMap[x][y].scoreBonus;
                }
                if (gemMap[x][y].matchCount >= 3) {
                    scoreQueue.add(gemMap[x][y].matchCount);
                }
                gemMap[x][y].startPop();
                if ((gemMap[x][y].scoreBase > 0) || (gemMap[x][y].scoreBonus > 0)) {
                    gemMap[x][y].cleared = true;
                }
            }
        }
    }

    /**
     * Breadth-first flood fill over orthogonal neighbours of the start cell's type, using each
     * tile's selected flag as the visited mark; the start cell must be non-null. Tiles already
     * selected before the call block the fill, and every reached tile stays selected on return.
     * For two A tiles side by side, starting from the left one, it counts that tile, queues the
     * right one, counts it, and returns 2.
     */
    public static int countRegion(Tile[][] squareList, int startX, int startY) {
        int sizeX = squareList.length;
        int sizeY = squareList[0].length;
        int count = 0;
        int color = squareList[startX][startY].type;
        ArrayList<int[]> list = new ArrayList<int[]>();
        list.add(new int[]{startX, startY});
        while (list.size() > 0) {
            int[] coord = list.get(0);
            for (int dir = 0; dir < neighbourDirs.length; dir++) {
                int neighborX = coord[0] - neighbourDirs[dir][0];
                int neighborY = coord[1] - neighbourDirs[dir][1];
                if ((neighborX < 0) || (neighborY < 0) || (neighborX >= sizeX)
                        || (neighborY >= sizeY)) {
                    continue;
                }
                if (squareList[neighborX][neighborY] == null) {
                    continue;
                }
                if (squareList[neighborX][neighborY].selected == true
                        || squareList[neighborX][neighborY].type != color) {
                    continue;
                }
                // A tile that borders two queued cells can be queued twice, and the selected check
                // below counts it only once. The count == 0 case lets the start cell count even if
                // it was already selected.
                list.add(new int[]{neighborX, neighborY});
            }
            if (count == 0 || squareList[coord[0]][coord[1]].selected == false) {
                count++;
            }
            squareList[coord[0]][coord[1]].selected = true;
            list.remove(0);
        }
        return count;
    }
}
