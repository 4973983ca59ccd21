/*
 * Tracks a value that starts 10 above its start position and is stepped down toward target by
 * Creature.SPEED. advance reports whether it moved, and settled is only stored.
 */
package game;

import java.io.Serializable;

public class MovingItem implements Serializable 
{
	public float current;
	private int type;
	public float target;
	public boolean settled;
	
	public MovingItem(int type, int target, int start, boolean settled) 
	{
		setType(type);
		this.target = target;
		current = start + 10;
		this.settled = settled;
	}
	
	public boolean advance() 
	{
		// Move item towards target
		if (current != target)
		{
			// Math.max clamps the step at target. If current is below target, it jumps straight to
			// target.
			current = Math.max(target, current - Creature.SPEED);
			return true;
		}
		return false;
	}

	public int getType() 
	{
		return type;
	}

	public void setType(int type) 
	{
		this.type = type;
	}

	public void setTarget(int target) 
	{
		this.target = target;
	}

}
