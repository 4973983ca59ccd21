package minesweeper;

import com.alleto.newelements.GameContext;

/**
 * Computer's turn, mode 1: a move is found off the UI thread, then dropped.
 */
public class RevealScreen extends GameScreen
{
	private Tile move;
	private volatile boolean ready;

	public RevealScreen(GameContext context)
	{
		super(context);
		this.mode = 1;
		// The move search runs on a worker thread; ready is set only after it finishes and the
		// board stops being busy.
		new Thread() { public void run() {
			move = model.findMove(false, model.grid);
			while (board != null && board.isBusy())
				try { Thread.sleep(10); } catch (Exception e) { }
			ready = true;
		}}.start();
	}

	@Override
	public void onTick()
	{
		super.onTick();
		this.state.background.release();
		board.tick();
		// Waits at least 1000 ms so the move is visible before being applied.
		if (ready && this.elapsedMillis() > 1000)
		 {
			this.model.drop(move.row, move.col, false, model.grid);
			this.model.countLines();
			// Mirrors PlayScreen with the two hasNoMove checks swapped: true continues or ends,
			// false returns to the player.
			if (this.model.hasNoMove(true))
			{
				if (this.model.hasNoMove(false))
				{
					this.board.setBoard(this.model.grid, this.model.getMoves(model.grid, true), this.move, false);
					this.state.currentElement = new EndScreen(this.state);
				}
				else
				{
					this.board.setBoard(this.model.grid, null, this.move, false);
					this.playSound();
					this.state.currentElement = new RevealScreen(this.state);
				}
			}
			else
			{
				this.board.setBoard(this.model.grid, this.model.getMoves(model.grid, true), this.move, true);
				this.playSound();
				this.state.currentElement = new PlayScreen(this.state);
			}
		}
	}

}
