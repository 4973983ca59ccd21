package effects;

import android.graphics.Canvas;

import java.util.ArrayList;

import app.graphics.BitmapSprite;

/**
 * Bursts of particles for the live wallpaper. Each spawn throws a ring of particles out from a
 * point; they slow down, sink and fade out over LIFE frames. Offsets are kept in units of the
 * particle size that draw is given, so a burst looks the same on any screen.
 */
public class ParticleSystem {
    private static final int BURST = 12;
    private static final int LIFE = 40;
    private final ArrayList<Particle> particles = new ArrayList<Particle>();

    private static class Particle {
        float x, y, dx, dy, vx, vy;
        int age = 0;
    }

    public void spawn(float x, float y) {
        for (int i = 0; i < BURST; i++) {
            // Particles are spaced evenly round the circle, and each one is turned up to 0.4
            // radians further at random.
            double angle = 2 * Math.PI * i / BURST + Math.random() * 0.4;
            // Speed is between 0.15 and 0.30 particle sizes per frame.
            float speed = 0.15f + 0.15f * (float) Math.random();
            Particle p = new Particle();
            p.x = x;
            p.y = y;
            p.vx = (float) Math.cos(angle) * speed;
            p.vy = (float) Math.sin(angle) * speed;
            particles.add(p);
        }
    }

    /**
     * One frame: moves every particle, slows it, pulls it down a little and drops the expired.
     */
    public void update() {
        // Walks backwards so that removing a particle does not skip the next one.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.dx += p.vx;
            p.dy += p.vy;
            p.vx *= 0.92f;
            // Speed drops by 8% each frame, and 0.01 pulls the particle downward because screen y
            // grows downward. Over 40 frames a particle travels about 12 times its starting speed.
            p.vy = p.vy * 0.92f + 0.01f;
            if (++p.age >= LIFE) particles.remove(i);
        }
    }

    /**
     * Draws each particle as the sprite scaled to size pixels wide, shrinking and fading with age.
     */
    public void draw(Canvas canvas, int size, BitmapSprite sprite) {
        for (Particle p : particles) {
            float life = 1.0f - (float) p.age / LIFE;
            // At age 39 of 40, life is 0.025, so the particle is drawn at about half size with
            // alpha 6.
            float scale = size * (0.5f + 0.5f * life) / sprite.getWidth();
            sprite.drawScaledRotatedAlpha(canvas, p.x + p.dx * size, p.y + p.dy * size, p.age * 0.1f, scale, (int) (255 * life));
        }
    }

    public int activeCount() {
        return particles.size();
    }
}
