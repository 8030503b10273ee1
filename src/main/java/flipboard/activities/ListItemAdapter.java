/*
 * Backs a BaseAdapter with a list: the count and the items are read straight from the list, and
 * each row's id is its position.
 */
package flipboard.activities;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over its items; subclasses make the rows.
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
    final Context context;
    final List<T> items;

    public ListItemAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is stored as given, not copied, so later changes to it appear once the adapter
        // is told its data changed.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
