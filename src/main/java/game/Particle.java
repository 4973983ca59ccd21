/*
 * A drifting particle that lowers y by its drag on each step and reports when its time is up. step
 * returns true once age reaches 20, or 60 for long-lived particles. A negative starting age delays
 * the particle without moving it. The float constructor takes a type, while the int constructor
 * fixes type 17 and sets longLife.
 */
package game;

import java.io.Serializable;
import support.RandomUtil;

public class Particle implements Serializable {
	// The value the class had while longLife was private, so saved games keep loading.
	private static final long serialVersionUID = -8518387950113213164L;
	public int age, lifespan;
	public float x, y;
	public int value;
	public int type;
	private float drag = 0.08f;
	
	public Particle(float x, float y, int age, int lifespan, int value, int type) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.age = age;
		this.lifespan = lifespan;
		this.value = value;
		// Random drag of 0.05 plus nextValue/50; the int constructor uses /30 for long-lived
		// particles and otherwise keeps 0.08.
		drag = (float) (0.05 + RandomUtil.nextValue() / 50.0f);
	}

	public boolean step() {
		age++;
		// For example, a particle starting at age -10 stays still for nine steps and reports done
		// on the 30th.
		if (age < 0)
			return false;
		y-=drag;
		if (longLife) {
			if (age >= 60)
				return true;
		}
		else {
			if (age >= 20)
				return true;
		}
		return false;
	}

	public Particle(int x, int y, int age, int lifespan, int value, boolean longLife) {
		type = 17;
		this.x = x;
		this.y = y;
		this.age = age;
		this.lifespan = lifespan;
		this.value = value;
		this.longLife = longLife;
		if (longLife)
		drag = (float) (0.05 + RandomUtil.nextValue() / 30.0f);
	}

	/**
	 * This initializer runs before either constructor body, so the assignment in the int
	 * constructor takes effect.
	 */
	boolean longLife = false;
}
