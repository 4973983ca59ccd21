/*
 * Keeps a list of short-lived sprite particles that move, wobble sideways and shrink as they age.
 * Particles are added in groups of four, either at a given point or at x = 5. `update` advances
 * and removes them, and `draw` scales each one.
 */
package game;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;
import support.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ParticleEffect implements Serializable {
  private ArrayList<Particle> particles;
  private float[] waveTable = new float[100];

  public ParticleEffect() {
    // damped sine offsets for the horizontal wobble of each particle
    for (int i = 0; i < waveTable.length; i++) {
      // Values fall from 0 at i = 0, with i = 3 giving sin(1.5)·e^-0.15 ≈ 0.86. The index `value +
      // age` used in `draw` must stay below 100.
      waveTable[i] = (float) (Math.sin(((float) 0.5) * i) * Math.exp(-i / 20.0f));
    }

    particles = new ArrayList<Particle>();
  }

  public void spawn(float x, float y, int type) {
    // A random start in 0..7 plus offsets 0, 7, 2 and 7 puts the four particles at different
    // phases of the wobble table.
    int v = RandomUtil.nextInt(8);
    particles.add(new Particle(x, y, 0, 0, v + 0, type));
    particles.add(new Particle(x, y, -2, 0, v + 7, type));
    particles.add(new Particle(x, y, -4, 1, v + 2, type));
    particles.add(new Particle(x, y, -6, 1, v + 7, type));

  }

  public void update(boolean newParticle, int y) {
    if (newParticle) {
      particles.add(new Particle(5, y, 0, 0, 0 + 0, true));
      particles.add(new Particle(5, y, -2, 0, 0 + 7, true));
      particles.add(new Particle(5, y, -4, 1, 0 + 2, true));
      particles.add(new Particle(5, y, -6, 1, 0 + 7, true));
    }

    // The loop runs backwards so removing a finished particle does not skip the one after it.
    for (int i = particles.size() - 1; i >= 0; i--) {
      if (particles.get(i).step()) {
        particles.remove(i);
      }

    }
  }

  public void draw(Canvas canvas, float offx, float offy, float scale, BitmapSprite[][] gfx) {
    for (Particle particle : particles) {
      // Particles with negative age are kept but not drawn yet.
      if (particle.age < 0) continue;
      float ox = scale / 2.0f;
      float px = particle.x * scale + offx + ox + waveTable[particle.value + particle.age] * scale / 4;
      float py = particle.y * scale + offy + ox;
      // Scale shrinks from about 0.3 at age 0 toward zero at the end of the particle's life, 20
      // steps or 60 for a long-lived one.
      int life = particle.longLife ? 60 : 20;
      // For a life of 20, age 0 gives 21·0.3/20 = 0.315 and age 20 gives 0.015.
      gfx[particle.type][0].drawTransformed(canvas, px, py, 0, (life - particle.age + 1) * (float) 0.3 / life);
    }

  }
}
