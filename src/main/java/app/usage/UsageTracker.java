/*
 * Tracks per-position progress in a five-column table kept in a private app file named from the
 * store id. The constructor sizes the table to rowCount, overlays whatever the file holds, then
 * migrates the legacy per-index preference values once. record, reset and markPresent grow the
 * table on demand, and record and reset save only when asked. isAvailable decides unlocking from
 * the row's own flag and the previous row.
 */
package app.usage;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import support.PrefsStore;

public class UsageTracker {
    private long lastUpdated;
    private int columns = 0;
    private int defaultValue = 0;
    private Context context = null;
    private int storeId = 0;
    int[][] counts;

    private String fileName;

    public UsageTracker(Context context, int storeId, int rowCount, PrefsStore prefs, String pref, String extraPref, boolean is_bar)
    {
        this.context = context;
        columns = 5;
        this.storeId = storeId;
        //0 record count, 1 hit count, 2 unlocked flag, 3 best value, 4 extra value
        fileName = "save"+storeId+"saveee.dat";

        // Sized from the rowCount argument, while the best-value column uses defaultValue, which
        // is 0 here.
        counts = new int[rowCount][columns];
        for(int i = 0; i < counts.length; i++)
        {
            counts[i][3] =this.defaultValue;
        }

        // A missing or unreadable file is ignored, leaving the freshly sized table.
        try{
            load(context);
        }catch(Exception e)
        {}
        // The pref flag marks the migration as done, so the legacy keys pref+i and extraPref+i are
        // read only once.
        if(!prefs.getBoolean(pref)) {
            for (int i = 0; i < rowCount; i++) {
                int value = prefs.getIntOr(pref + i, -1);
                int extra = prefs.getIntOr(extraPref + i, -1);
                // A value of 0 or more marks the row unlocked. A positive value, or 0 for a bar,
                // is recorded as a hit without saving each time, and the save below writes
                // everything once. For example, value 7 sets hits to 1 and best to 7.
                if (value >= 0)
                    markPresent(i);
                if (value == 0 && is_bar)
                    record(i, value, true, false);
                if (value > 0)
                    record(i, value, true, false);
                if (extra >= 0)
                    setExtra(i, extra);
            }
            save();
            prefs.setBoolean(pref, true);
        }
    }

    private synchronized void growTable(int minSize)
    {
        // Same growth rule as in UsageHistory: rows become minSize+1 and the new rows are zero,
        // which matches defaultValue.
        int[][] newCounts = new int[minSize+1][columns];
        for(int i = 0; i < counts.length; i++)
        {
            for(int j = 0; j < counts[i].length; j++) {
                newCounts[i][j] = counts[i][j];
            }
        }
        counts = newCounts;
    }

    public int getMaxCount(int index)
    {
        if(counts.length > index && counts[index][1] >= 0) {
            return counts[index][3];
        }else
        {
            return -1;
        }
    }

    public int getExtra(int index)
    {
        if(counts.length > index) {
            return counts[index][4];
        }else
        {
            return 0;
        }
    }

    private void load(Context context) throws IOException
    {
        DataInputStream in = new DataInputStream(context.openFileInput(fileName));
        try {
            readFrom(in);
        } finally {
            in.close();
        }
    }

    private void writeTo(DataOutputStream stream) throws IOException
    {
        stream.writeInt(0);//version
        stream.writeInt(columns);
        stream.writeLong(lastUpdated);
        stream.writeInt(counts.length);
        stream.writeInt(counts[0].length);
        for(int i = 0; i < counts.length; i++)
        {
            for(int j = 0; j < counts[i].length; j++)
                stream.writeInt(counts[i][j]);
        }
    }

    public int lastActiveIndex()
    {
        int i;
        int curMax = 0;
        for(i = 0; i < counts.length; i++)
        {
            // Returns one past the last index with hits, or 0 when no row has one; for example,
            // hits at rows 0 and 2 give 3.
            if(hasHits(i))
                curMax = i + 1;
        }
        return curMax;
    }

    public void readFrom(DataInputStream stream) throws IOException
    {
        stream.readInt();//version
        columns = stream.readInt();
        lastUpdated = stream.readLong();
        int rows = stream.readInt();
        stream.readInt();//column count
        // The table only grows to fit the file and never shrinks, so rows the file lacks keep
        // their constructor values. For example, a file with 8 rows grows a 5-row table to 8.
        if(rows > counts.length)
            growTable(rows - 1);
        // Cells are consumed row by row for the file's rows only, each row using the table's
        // current width.
        for(int i = 0; i < counts.length; i++)
        {
            for(int j = 0; j < counts[i].length; j++)
                if(i<rows)//hacky
                    counts[i][j] = stream.readInt();
        }
    }

    public synchronized void save()
    {
        // Write errors are swallowed, so callers get no sign that the file was not updated.
        try {
            DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                writeTo(out);
                out.flush();
            } finally {
                out.close();
            }
        }catch(Exception e)
        {}
    }

    public int getTotal()
    {
        int total = 0;
        for(int i = 0; i < counts.length; i++) {
            if (counts[i][1] >= 0)
                total += counts[i][3];
        }
        return total;
    }

    public synchronized void reset(int position, boolean store)
    {
        if(position >= counts.length)
            growTable(position);
        // Clears every cell of the row, then restores the best value to defaultValue; saves only
        // when store is true.
        for(int i = 0; i < counts[position].length; i++)
            counts[position][i] = 0;
        counts[position][3] = defaultValue;
        if(store)
            save();
    }

    public synchronized void record(int position, int value, boolean hit, boolean store)
    {
        if(position >= counts.length)
            growTable(position);
        counts[position][0]++;//number of records
        if(hit)
        {
            // A hit raises the best value only if the new value is higher, counts the hit and
            // marks the row unlocked; a miss only counts the record.
            counts[position][3] = Math.max(value, counts[position][3]);
            counts[position][1]++;
            counts[position][2] = 1;
        }
        lastUpdated = System.currentTimeMillis();
        //autostore
        if(store)
            save();
    }

    public void markPresent(int position)
    {
        if(position >= counts.length)
            growTable(position);
        counts[position][2] = 1;
    }

    public void setExtra(int position, int value)
    {
        // Positions past the table are ignored rather than grown, unlike in record and
        // markPresent.
        if(position < counts.length)
            counts[position][4] = value;
    }

    public boolean isAvailable(int position)
    {
        // Position 0 is always open. Any other row opens when it is marked unlocked itself, or
        // when the previous row has a hit or is unlocked; for example, row 3 opens after a hit on
        // row 2.
        if(position == 0)
            return true;
        if(counts[position][2] > 0)
            return true;
        if(position > 0 && counts[position - 1][1] > 0)
            return true;
        else if(position > 0 && counts[position - 1][2] > 0)
            return true;
        else
            return false;
    }

    public boolean hasHits(int position)
    {
        return (counts[position][1] > 0);
    }
}
