/*
 * Keeps a table of eight score entries, together with lastInserted, a seed and a start time, in a
 * private app file whose name is "gemtris_save" with the level number appended when the level is
 * positive. The constructor loads the file. On any failure it clears the table and writes it back,
 * so a file exists afterwards. readFrom and writeTo must keep the same field order. insertEntry
 * only changes memory, and save must be called to keep it.
 */
package game;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HighScores {
    public int lastInserted, lastLevel = 0, highlightIndex = -1;
    public long seed = 0L, startTime;
    private String fileName = "gemtris_save";
    private LevelInfo[] entries;

    public HighScores(Context context, int level)
    {
        // Level 3 uses "gemtris_save3"; level 0 or below uses the base name.
        if(level > 0)
            fileName += level;
        clearLastInserted();
        // A random seed of at least 1 is used only when loading fails, because readFrom replaces
        // it.
        seed = (long)(Math.random() * 9.223372036854776E16) + 1L;
        startTime = System.currentTimeMillis();
        boolean reset = false;
        try
        {
            load(context);
            // A successful load returns here, so the file is not rewritten.
            return;
        }
        catch(Exception ignored)
        {
            entries = null;
            clearLastInserted();
            reset();
            reset = true;
        }
        if(reset)
            save(context);
    }

    public void insertEntry(int score, String name, int bonus, int moves, int timeTaken, int extra)
    {
        int place = entries.length;
        // Scanning from the end keeps the highest position whose score is strictly beaten. With
        // [500, 300, 300, 0, …], a score of 300 lands at position 3, below the equal scores.
        for(int pos = place-1; pos >= 0; pos--)
        {
            if(score > entries[pos].score)
                place = pos;
        }
        if(place < entries.length)
        {
            // Entries shift down one place from the insert point, and the last entry is dropped.
            for(int pos = entries.length - 2; pos >= place; pos--)
                entries[pos+1] = entries[pos];
            entries[place] = new LevelInfo(name, score, bonus, moves, timeTaken, extra);
            lastInserted = place;
            highlightIndex = place;
        }
    }

    public void reset()
    {
        clearHighlight();
        // An existing array is reused, keeping its length, and only a missing one gets eight new
        // entries.
        if(entries != null)
        {
            for(int pos = 0; pos < entries.length; pos++)
                entries[pos] = new LevelInfo();
            return;
        }
        entries = new LevelInfo[8];
        for(int pos = 0; pos < 8; pos++)
            entries[pos] = new LevelInfo();
    }

    public boolean hasScores()
    {
        // Only entry 0 is checked, which relies on the table being sorted highest first.
        return entries != null && entries.length > 0 && entries[0] != null && entries[0].score > 0;
    }

    public void load(Context context) throws IOException {
        FileInputStream fis = context.openFileInput(fileName);
        try (DataInputStream is = new DataInputStream(fis)) {
            readFrom(is);
        }
    }

    public void readFrom(DataInputStream is) throws IOException
    {
        lastInserted = is.readInt();
        seed = is.readLong();
        startTime = is.readLong();
        entries = new LevelInfo[8];
        for(int pos = 0; pos < 8; pos++)
        {
            // Java evaluates arguments left to right, so the reads follow the order writeTo wrote
            // them: name, score, bonus, moves, timeTaken, extra.
            entries[pos] = new LevelInfo(is.readUTF(), is.readInt(), is.readInt(), is.readInt(),
                    is.readInt(), is.readInt());
        }
    }

    public void save(Context context)
    {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             DataOutputStream os = new DataOutputStream(fos)) {
            writeTo(os);
            os.flush();
        } catch (Exception e) {
        }
    }

    public void writeTo(DataOutputStream os) throws IOException
    {
        os.writeInt(lastInserted);
        os.writeLong(seed);
        os.writeLong(startTime);
        // The number of entries written follows the array length, while readFrom always reads
        // exactly eight.
        for(int pos = 0; pos < entries.length; pos++)
        {
            os.writeUTF(entries[pos].name);
            os.writeInt(entries[pos].score);
            os.writeInt(entries[pos].bonus);
            os.writeInt(entries[pos].moves);
            os.writeInt(entries[pos].timeTaken);
            os.writeInt(entries[pos].extra);
        }
    }

    private void clearLastInserted()
    {
        lastInserted = -1;
    }

    public void clearHighlight()
    {
        highlightIndex = -1;
    }

    public LevelInfo[] getEntries()
    {
        return entries;
    }
}
