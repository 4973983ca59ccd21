/*
 * Base type for serializable game saves, with static helpers that keep one save per slot in a
 * private app file named "savegame" plus the slot number. slotOf maps modes to slots, so modes 0
 * to 3 share one file. loadSave reads a save only behind a preference marker that holds the
 * Android release, and it marks what it reads as fromStorage. saveGame writes with Java
 * serialization, or deletes the file once the save reports that it is completed.
 */
package game;

import android.content.Context;
import android.os.Build;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class SaveGame implements Serializable {
	/**
	 * Set by loadSave on saves read from a file; it stays false for saves created in memory.
	 */
	public boolean fromStorage = false;


	public abstract void restore(GameContext state);
	

	public abstract boolean isCompleted();

	public abstract void setElapsed(long elapsed);

	public static void deleteSave(Context context, int mode)
	{
		// Missing files and delete errors are ignored.
		int slot = slotOf(mode);
		try
		{		    
		    context.deleteFile("savegame" + slot);
		} catch(Exception e) 
		{
			
		}
	}

	/**
	 * Modes 0 to 3 share one title, and mode 9 and unknown modes get an empty string.
	 */
	public static String getTitle(Context context, int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
                return context.getString(R.string.napis_classic);
        case 4:
                return context.getString(R.string.napis_slider);
        case 5:
                return context.getString(R.string.napis_pair_match);
        case 6:
                return context.getString(R.string.napis_marker);
        case 7:
                return context.getString(R.string.napis_match_3);
        case 8:
                return context.getString(R.string.napis_popper);
        case 10:
                return context.getString(R.string.napis_15_puzzle);
        case 11:
                return context.getString(R.string.napis_4_in_a_line);
        default:
                return "";
        }
	}

	private static SaveGame readSave(FileInputStream stream) throws IOException, ClassNotFoundException
	{
		// Closing the object stream also closes the file stream under it.
		ObjectInputStream ois = new ObjectInputStream(stream);
		SaveGame save = (SaveGame)ois.readObject();
		ois.close();
		return save;
	}

	public static SaveGame loadSave(Context context, GameContext state, int mode)
	{
		int slot = slotOf(mode);
		String savedRelease = state.prefs.getStringOr("AndVER", "");
		// A null release is replaced by "err" so the comparison below has a value to use.
		String release = Build.VERSION.RELEASE;
        if (release == null)
        	release = "err";
        SaveGame save = null; 
		// The marker stays set if reading the save crashes the app, so the next start skips the save.
		if (savedRelease.compareTo(release)!= 0)
		{
			state.prefs.setString("AndVER", release);
			try (FileInputStream stream = context.openFileInput("savegame" + slot))
			{
				save = readSave(stream);
			} catch(Exception e)
			{
				
			}
			state.prefs.setString("AndVER", "");
		}
		// Any read failure leaves save null, and callers get that null back.
		if (save != null)
			save.fromStorage = true;
		return save;
	}
	private void writeSave(FileOutputStream stream) throws IOException
	{
		ObjectOutputStream oos = new ObjectOutputStream(stream);
		oos.writeObject(this);
		oos.flush();
		oos.close();
	}

    public static void saveGame(Context context, SaveGame save, int mode) {
    	int slot = slotOf(mode);
		// A null save is ignored.
		if (save == null)
			return;
        if (save.isCompleted()) {
        	// Passes a slot where a mode is expected. slotOf returns any slot number unchanged, so
        	// the right file is deleted.
        	deleteSave(context, slot);
        	return;
        }
        try (FileOutputStream stream = context.openFileOutput("savegame" + slot, Context.MODE_PRIVATE))
        {
			save.writeSave(stream);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
    }

	// Modes 1 to 3 share the save slot of mode 0.
	private static int slotOf(int mode)
	{
		if (mode == 1)
			return 0;
		if (mode == 2)
			return 0;
		if (mode == 3)
			return 0;
		return mode;
	}
}
