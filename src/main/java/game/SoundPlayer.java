/*
 * Plays the game's sound effects from a SoundPool. All thirteen clips are loaded when the object
 * is built. The index given to playSound selects the same position in resourceIds, VOLUMES and
 * loadedIds, so the three arrays must stay aligned. playSound does nothing while engine.soundOn is
 * off, and playStream does nothing after release until load is called again.
 */
package game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.R;

public class SoundPlayer 
{
	private Context context;
	SoundPool pool = null;
	private GameContext engine;
	int[] loadedIds = null;

	public static final float[] VOLUMES = { 	0.9f,	// 0
												0.9f,	// 1
												0.9f,	// 2
												0.2f,	// 3
												0.9f,	// 4
												0.9f,	// 5
												0.9f,	// 6
												0.9f,	// 7
												0.9f,	// 8
												0.6f,	// 9
												0.9f,	// 10
												0.6f,	// 11
												0.9f	// 12
											};

	boolean enabled = false; 
	public int streamId = 0;

	int[] resourceIds = {   R.raw.end_game, 		// 0
			R.raw.tyk_tyk, 				// 1
			R.raw.plask,			// 2
			R.raw.bonus,			// 3
			R.raw.kaboom1,			// 4
			R.raw.plum,				// 5
			R.raw.remove,			// 6
			R.raw.drzwi,			// 7
			R.raw.drapanie,			// 8
			R.raw.bonus_mode,		// 9
			R.raw.bonus2,			// 10
			R.raw.prezent,			// 11
			R.raw.kaboom1			// 12
	};	

	public SoundPlayer(GameContext engine)
	{
		context = engine.context;
		
		load();
		
		this.engine = engine;
	}

	public void playSound(int which)
	{
		if (! engine.soundOn)
			return;

		try {
			// Passes false for rememberStream, so calls through playSound never update streamId,
			// and any exception is discarded.
			playStream(which, streamId, false);
		}
		catch (Exception e)
		{
		}
	}

	void playStream(int which, int oldStream, boolean rememberStream)
	{
		if (!enabled)
			return;

		if (oldStream != 0)
			pool.stop(oldStream);    // If any stream already playing

		float vol = VOLUMES[which];

		if (which < 0)
			return;

		// Lower priority for the plask sound
		int priority = 1;
		// Priority 0 lets the sound at index 2 lose out to other sounds when all five streams are
		// busy.
		if (which == 2)
			priority = 0;

		int soundId = loadedIds[which];
		if (soundId == 0)
			return;

		// Plays at the same left and right volume with no looping and normal rate.
		int newStream = pool.play(soundId, vol, vol, priority, 0, 1);
		if (rememberStream)
			streamId = newStream;  // Remember this stream ID
	}

	public void load()
	{
		// Need to cache all these sounds

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		// Need a small array to remember info about each resource being loaded
		loadedIds = new int[resourceIds.length];

		for (int i=0; i<resourceIds.length; i++)
			loadedIds[i] = pool.load(context, resourceIds[i], 1);

		enabled = true;
	}

	public void release()
	{
		if (pool != null)
		{
			pool.release();
			pool = null;
		}

		enabled = false;    // Set the flag
	}

}
