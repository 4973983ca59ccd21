/*
 * Lets a widget filter a cursor-backed source: the query runs in performFiltering, the new cursor
 * goes back to the source through swapCursor in publishResults, and the source supplies the
 * display string for a row.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filter that queries a CursorSource and hands the resulting cursor back to it.
 */
class CursorFilter extends Filter {
	/**
	 * Provides cursors for filtering and receives the filtered result.
	 */
	interface CursorSource {
		Cursor runQuery(CharSequence constraint);
		void swapCursor(Cursor cursor);
		CharSequence convertToString(Cursor cursor);
		Cursor getCursor();
	}

	CursorFilter(CursorSource source) {
		this.source = source;
	}

	CursorSource source;

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		Cursor cursor = source.runQuery(constraint);
		FilterResults results = new FilterResults();
		if (cursor != null) {
			results.count = cursor.getCount();
			results.values = cursor;
		} else {
			results.count = 0;
			results.values = null;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		final Cursor oldCursor = source.getCursor();
		// A null result swaps nothing, so the old cursor stays, and a cursor identical to the
		// current one is not swapped onto itself.
		if (results.values != null && results.values != oldCursor) {
			source.swapCursor((Cursor)results.values);
		}
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		// resultValue must be a Cursor, or the cast throws ClassCastException.
		return source.convertToString(((Cursor) resultValue));
	}


}
