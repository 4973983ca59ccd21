package minesweeper;

import com.alleto.newelements.GameContext;

import game.TouchEvent;

/**
 * Player's turn, mode 0: a touch on a cell the player may drop into ends the turn.
 */
public class PlayScreen extends GameScreen
{
    public PlayScreen(GameContext context)
    {
        super(context);
        this.mode = 0;
    }

    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent args)
    {
       Tile tile = this.board.tileAt(x, y);
       // Touches off the board are consumed but do nothing.
       if (tile == null)
            return true;
       if (model.canDrop(tile.row, tile.col, true, model.grid))
       {
           model.drop(tile.row, tile.col, true, model.grid);
           model.countLines();
           // hasNoMove(false) false hands the turn to the computer; if it is true, hasNoMove(true)
           // decides between ending the game and replaying the player's turn with moves shown.
           if (model.hasNoMove(false))
           {
               if (model.hasNoMove(true))
               {
                   this.board.setBoard(model.grid, null, null, false);
                   this.state.currentElement = new EndScreen(this.state);
               }
               else
               {
                   this.board.setBoard(model.grid, model.getMoves(model.grid, true), tile, true);
                   this.playSound();
                   this.state.currentElement = new PlayScreen(this.state);
               }
           }
           else
           {
               this.board.setBoard(model.grid, null, tile, false);
               this.playSound();
               this.state.currentElement = new RevealScreen(this.state);
           }
       }
       return true;
    }

    @Override
    public void onTick()
    {
        super.onTick();
		this.state.background.release();
		board.clear();
    }

}
