package minesweeper;

import com.alleto.newelements.GameContext;

/**
 * Computer's turn, mode 1: a hint is found off the UI thread, then revealed.
 */
public class RevealScreen extends GameScreen
{
	private Tile hintTile;
	private volatile boolean ready;

	public RevealScreen(GameContext context)
	{
		super(context);
		this.mode = 1;
		// The hint search runs on a worker thread; ready is set only after it finishes and the
		// board stops being busy.
		new Thread() { public void run() {
			hintTile = model.findHint(false, model.grid);
			while (board != null && board.isBusy())
				try { Thread.sleep(10); } catch (Exception e) { }
			ready = true;
		}}.start();
	}

	@Override
	public void onTick()
	{
		super.onTick();
		this.state.resourceLoader.release();
		board.tick();
		// Waits at least 1000 ms so the move is visible before being applied.
		if (ready && this.elapsedMillis() > 1000)
		 {
			this.model.reveal(hintTile.row, hintTile.col, false, model.grid);
			this.model.propagate();
			// Mirrors PlayScreen with the two isSolved checks swapped: true continues or ends,
			// false returns to the player.
			if (this.model.isSolved(true))
			{
				if (this.model.isSolved(false))
				{
					this.board.setBoard(this.model.grid, this.model.getReveals(model.grid, true), this.hintTile, false);
					this.state.currentElement = new EndScreen(this.state);
				}
				else
				{
					this.board.setBoard(this.model.grid, null, this.hintTile, false);
					this.playSound();
					this.state.currentElement = new RevealScreen(this.state);
				}
			}
			else
			{
				this.board.setBoard(this.model.grid, this.model.getReveals(model.grid, true), this.hintTile, true);
				this.playSound();
				this.state.currentElement = new PlayScreen(this.state);
			}
		}
	}

}
