/*
 * Holds a set of paints sized from the board cell size. drawBoard uses them to paint the board
 * straight into the board band of the background scroller. It first takes the band's canvas
 * through lockTopCanvas and returns without drawing when the lock is refused. Coordinates are
 * therefore relative to that band, so y starts at 0, or at the scroller's padding when align is 0.
 * It draws a rounded shaded backing, a checkerboard, an inset outline and small crosses at the
 * inner grid points.
 */
package game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.BoardPanel;

public class BoardPainter {
    transient public Paint fillPaint;
    transient public Paint strokePaint;
    transient public Paint redPaint;
    transient public Paint shadePaint;
    transient public Paint darkPaint;
    transient public Paint outlinePaint;
    transient public Paint highlightPaint;
    transient public Paint gridPaint;
    final boolean enabled ;
    public BoardPainter(GameContext state) {
        enabled = true;
            outlinePaint = new Paint();
            outlinePaint.setColor(0xffaff6f6);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setAntiAlias(true);
            // Stroke widths scale with the cell size: a 100-pixel cell gives a 2.5-pixel outline,
            // about 3.6 for gridPaint and 5 for strokePaint.
            outlinePaint.setStrokeWidth(BoardPanel.cellSize / 40.0F);

            shadePaint = new Paint();
            shadePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            shadePaint.setAntiAlias(true);

            darkPaint = new Paint();
            darkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            darkPaint.setAntiAlias(true);
            shadePaint.setColor(0xaa3cc6ef);
            darkPaint.setColor(0x01999999);

            redPaint = new Paint();
            redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            redPaint.setColor(0xfffdf7af);

            highlightPaint = new Paint();
            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            highlightPaint.setAntiAlias(true);
            highlightPaint.setColor(0xffeca9cd);

            gridPaint = new Paint();
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(BoardPanel.cellSize / 28.0F);
            gridPaint.setAntiAlias(true);
            gridPaint.setColor(0xffdf66a7);

            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setColor(0xfffdf7af);
            fillPaint.setStrokeWidth(0.0F);

            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(BoardPanel.cellSize / 20.0F);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(0xffaff6f6);

    }

    public void drawBoard(GameContext state, float cellSize, float left, int columns, int rows, int align)
    {
        // The returned canvas draws into the scroller's board-band bitmap, so the painting shows
        // on the next background draw.
        Canvas surface = state.background.lockTopCanvas();
        if(surface == null)
            return;

        float padding = cellSize / 20f;
        float top = 0f;
        if(align == 0)
            top = top + state.background.padding;
        RectF board = new RectF(left, top, cellSize*columns+left, cellSize*rows+top);
        float radius = cellSize / 10f;
        // The paints are read from state.boardPainter, not from this instance's fields.
        surface.drawRoundRect(board, radius, radius, state.boardPainter.shadePaint);

        // darken every other cell in a checkerboard pattern
        for(int i = 0; i < columns; i++)
        {
            for(int j = 0; j < rows; j++)
            {
                float x = i * cellSize + left;
                float y = j * cellSize + top;
                float x2 = x + cellSize;
                float y2 = y + cellSize;
                // Cells with an odd i + j are skipped, so only cells with an even sum get the
                // extra layer.
                if((i + j) % 2 != 0)
                {
                    continue;
                }
                surface.save();
                surface.clipRect(x, y, x2, y2);
                // Each cell is darkened by filling the whole rounded board clipped to that cell.
                // Corner cells therefore keep the rounded corners. save and restore drop the clip
                // before the next cell.
                surface.drawRoundRect(new RectF(left, top, cellSize*columns+left, cellSize*rows+top), radius, radius, state.boardPainter.darkPaint);
                surface.restore();
            }
        }

        // The outline is inset by a twentieth of a cell on each side, which is 5 pixels for a
        // 100-pixel cell.
        board = new RectF(left + padding, top + padding, cellSize * columns + left - padding, cellSize * rows + top - padding);
        surface.drawRoundRect(board, radius, radius, state.boardPainter.outlinePaint);

        // small crosses on the inner grid intersections
        Paint gridPaint = new Paint();
        // A new local Paint is built on each call for the crosses, separate from the gridPaint
        // field.
        gridPaint.setColor(0xffaff6f6);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(cellSize/40f);
        gridPaint.setAntiAlias(true);
        // Both loops start at 1, so only interior intersections get a cross. An 8 by 8 board gets
        // 7 × 7 = 49 crosses, each with arms a quarter cell long.
        for(int i = 1; i < columns; i++) {
            for(int j = 1; j < rows; j++)
            {
                float x0 = left + i * cellSize;
                float y0 = top + j * cellSize;

                surface.drawLine(x0 - cellSize/4f, y0, x0 + cellSize/4f, y0, gridPaint);
                surface.drawLine(x0, y0 - cellSize/4f, x0, y0 + cellSize/4f, gridPaint);
            }
        }

    }

}
