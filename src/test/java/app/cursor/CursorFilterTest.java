/*
 * Tests CursorFilter against an in-memory source whose query keeps the names that start with the
 * constraint, and whose swapCursor stores the new cursor in the current field. The filter helper
 * starts a filtering run and polls until the completion callback fires. Between polls it idles the
 * main looper, so work posted there runs before the test asserts. One test checks that a narrowed
 * cursor is swapped in. The other checks that a null query result leaves the original cursor in
 * place.
 */
package app.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorFilterTest {
    private static final String[] NAMES = {"apple", "banana", "avocado"};
    private final MatrixCursor all = new MatrixCursor(new String[] {"_id", "name"});
    private Cursor current = all;

    private final CursorFilter filter = new CursorFilter(new CursorFilter.CursorSource() {
        @Override
        public Cursor runQuery(CharSequence constraint) {
            // A null constraint makes the query return no cursor, which the second test uses to
            // check that the current cursor is kept.
            if (constraint == null) {
                return null;
            }
            MatrixCursor found = new MatrixCursor(new String[] {"_id", "name"});
            for (int i = 0; i < NAMES.length; i++) {
                // Matching is a prefix match on the raw names: "a" keeps apple (id 0) and avocado
                // (id 2) but not banana.
                if (NAMES[i].startsWith(constraint.toString())) {
                    found.addRow(new Object[] {i, NAMES[i]});
                }
            }
            return found;
        }

        @Override
        public void swapCursor(Cursor cursor) {
            current = cursor;
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Column 1 is "name", so a row converts to its name.
            return cursor.getString(1);
        }

        @Override
        public Cursor getCursor() {
            return current;
        }
    });

    private void filter(CharSequence constraint) throws InterruptedException {
        // A one-element array lets the callback lambda record completion.
        boolean[] done = {false};
        filter.filter(constraint, count -> done[0] = true);
        // This allows at most 500 rounds of 10 ms, about five seconds, before the assertion below
        // fails.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    @Test
    public void filtersTheCursorThroughItsSource() throws InterruptedException {
        filter("a");
        assertEquals(2, current.getCount());
        // Rows are added in the order of NAMES, so the last of the two "a" rows is avocado.
        current.moveToLast();
        assertEquals("avocado", filter.convertResultToString(current));
    }

    @Test
    public void noQueryResultKeepsTheCurrentCursor() throws InterruptedException {
        filter(null);
        assertSame(all, current);
    }
}
