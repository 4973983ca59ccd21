/*
 * Keeps per-position counters for records, hits and best value in an int table saved to a private
 * app file named from the store id. The constructor loads the file and falls back to a single
 * empty row if loading fails. record grows the table as needed, updates a row and saves the whole
 * table at once, while the getters read the in-memory table. readFrom and writeTo share one
 * layout: version, column count, timestamp, row and column counts, then the cells row by row.
 */
package app.usage;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UsageHistory {
    private long lastUpdated;
    private int columns = 3;
    private Context context = null;
    private int storeId = 0;
    private String fileName;
    //0 record count, 1 hit count, 2 best value
    int[][] counts;

    public UsageHistory(Context context, int storeId) {
        this.context = context;
        this.storeId = storeId;
        // Each store id gets its own file; for example, id 4 gives save4saveee.dat.
        fileName = "save" + storeId + "saveee.dat";
        try {
            load(context);
        }catch(Exception e)
        {
            counts = null;
        }
        if(counts == null) {
            columns = 3;
            counts = new int[1][3];
        }
    }

    private synchronized void growTable(int minSize)
    {
        // The new table has minSize+1 rows, so index minSize becomes valid; existing cells are
        // copied and new rows start at zero. For example, a 2-row table grown with growTable(5)
        // ends with 6 rows.
        int[][] newCounts = new int[minSize+1][columns];
        for(int i = 0; i < counts.length; i++)
        {
            for(int j = 0; j < counts[i].length; j++) {
                    newCounts[i][j] = counts[i][j];
            }
        }
        counts = newCounts;
    }

    public int getBest(int index)
    {
        // A position past the end of the table gives -1.
        if(counts.length > index && counts[index][1] >= 0) {
            return counts[index][2];
        }else
        {
            return -1;
        }
    }

    public void load(Context context) throws IOException {
        DataInputStream in = new DataInputStream(context.openFileInput(fileName));
        try {
            readFrom(in);
        } finally {
            in.close();
        }
    }

    public void readFrom(DataInputStream stream) throws IOException
    {
        stream.readInt();//version
        columns = stream.readInt();
        lastUpdated = stream.readLong();
        int rows = stream.readInt();
        int cols = stream.readInt();
        // The table takes the stored row and column counts and replaces any previous table.
        counts = new int[rows][cols];
        for(int i = 0; i < counts.length; i++)
        {
            for(int j = 0; j < counts[i].length; j++)
                counts[i][j] = stream.readInt();
        }
    }

    public int lastActiveIndex()
    {
        int i;
        int curMax = 0;
        for(i = 0; i < counts.length; i++)
        {
            // Returns the highest index with at least one hit, or 0 when no row has one; for
            // example, hits at rows 1 and 3 give 3.
            if(counts[i][1] > 0)
                curMax = i;
        }
        return curMax;
    }

    public void save(Context context)
    {
        // Write failures are swallowed, so a failed save leaves only the in-memory table updated.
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

    public void writeTo(DataOutputStream stream) throws IOException
    {
        stream.writeInt(0);//version
        stream.writeInt(columns);
        stream.writeLong(lastUpdated);
        stream.writeInt(counts.length);
        // The column count is taken from row 0, because every row is created with the same width.
        stream.writeInt(counts[0].length);
        for(int i = 0; i < counts.length; i++)
        {
            for(int j = 0; j < counts[i].length; j++)
                stream.writeInt(counts[i][j]);
        }
    }

    public int getTotal()
    {
        int total = 0;
        for(int i = 0; i < counts.length; i++) {
            if (counts[i][1] >= 0)
                total += counts[i][2];
        }
        return total;
    }

    public synchronized void record(int position, int value, boolean hit)
    {
        if(position >= counts.length)
            growTable(position);
        counts[position][2] = Math.max(value, counts[position][2]);
        counts[position][0]++;//number of records
        if(hit)
        {
            counts[position][2] = Math.max(value, counts[position][2]);
            counts[position][1]++;
        }
        lastUpdated = System.currentTimeMillis();
        save(context);
    }

    public boolean hasHits()
    {
        for(int i = 0; i < counts.length; i++)
        {
            if(counts[i][1] > 0)
                return true;
        }
        return false;
    }

    public int getStoreId()
    {
        return storeId;
    }

}
