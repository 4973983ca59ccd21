/*
 * Holds one board square, either kind 0 or kind 1, with an optional `Creature` and a face-up flag.
 * Kind 0 squares start face down and flip freely when empty. Kind 1 squares never flip and always
 * give up their piece. Placing a piece turns the square face down, and taking one turns it face up
 * again.
 */
package game;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;

import java.io.Serializable;

public class BoardCell implements Serializable {
  private int kind;
  private boolean faceUp = true;
  private Creature piece;
  public BoardCell(int kind, Creature piece) {
    this.kind = kind;
    this.piece = piece;
    if(kind == 0) {
      faceUp = false;
    }
  }

  /**
   * Only an empty, face-up kind 0 square is available; kind 0 starts face down, so it must be
   * flipped first.
   */
  public boolean isAvailable(){
    if(kind!=0) return false;
    return piece == null && faceUp;
  }

  /**
   * Kind 1 never flips and returns false. A face-down square holding a piece stays as it is but
   * still returns true.
   */
  public boolean flip() {
    if(kind == 1){
      return false;
    }
    if(faceUp || piece == null) {
      faceUp = !faceUp;
    } else {
      return true;
    }
    return true;
  }

  public void draw(Canvas canvas, BitmapSprite[][] gfx, int offx, int offy, int spacing, int column, int row) {

    // The piece is drawn first, so the square sprite, 20 for kind 0 and 21 for kind 1, is drawn
    // over it at the same centre.
    if (piece != null) {
      Creature.drawFrame(canvas, gfx,spacing / 2 + column * spacing + offx, spacing / 2 + row * spacing + offy, piece.column, piece.mirrored);
    }

    int element = 20;
    if(kind == 1) {
      element = 21;
    }
    int variant = 0;
    if(!faceUp && kind == 0) {
      variant = 1;
    }
    gfx[element][variant].drawCentered(canvas, spacing / 2 + column * spacing + offx, spacing / 2 + row * spacing + offy);

  }

  public Creature takePiece(){
    Creature result = piece;
    // A face-up kind 0 square hands out its piece but keeps it. Otherwise the piece is snapped,
    // removed and the square turned face up.
    if((faceUp && kind != 1) || result == null){
      return result;
    }

    result.snapToTarget();
    piece = null;
    faceUp = true;
    return result;
  }

  public void setPiece(Creature creature) {
    piece = creature;
    if(creature != null ) {
      faceUp = false;
    }
  }

  /**
   * An empty square reports 0, the same as a piece whose column is 0.
   */
  public int getPieceKind(){
    return piece != null ?
            piece.column : 0;
  }

  public boolean isFixed(){
    return kind == 0;
  }

  public boolean holdsKind(int kind){
    return piece != null &&
            piece.column == kind;
  }

  public boolean hasPiece(){
    return piece != null;
  }

  public boolean isSourcePiece() {
    return piece != null && kind == 1;

  }

  public boolean isSourceOfKind(int kind) {
    return piece != null && this.kind == 1 && piece.column == kind;

  }
}
