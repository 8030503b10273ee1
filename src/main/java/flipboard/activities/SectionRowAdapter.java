/*
 * Lists Section objects in the JSON explorer as debug rows, recycling views through a RowHolder
 * tag in the same way as DisplayTypeRowAdapter.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView2;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

/**
 * JSON explorer: for showing sections
 */
final class SectionRowAdapter extends ListItemAdapter<Section> {
    final JsonExplorerActivity activity;

    public SectionRowAdapter(JsonExplorerActivity activity, List data) {
        super(activity, data);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        RowHolder holder;

        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.debug_item_row, null);
            holder = new RowHolder();
            holder.image = (FLImageView) view.findViewById(R.id.debug_item_row_image);
            holder.title = (FLTextView2) view.findViewById(R.id.debug_item_row_title);
            holder.subtext = (FLTextView2) view.findViewById(R.id.debug_item_row_subtext);
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }

        // items is the list given to the ListItemAdapter constructor.
        Section section = items.get(position);
        FeedItem coverItem = section.coverItem;
        // The cover item's image is preferred, and the metadata image is used when the section has
        // no cover item.
        if (coverItem != null) {
            holder.image.setImage(coverItem.getImage());
        } else {
            holder.image.setImage(section.meta.getImage());
        }
        holder.title.setText(section.getTitle());

        int size = section.getItems().size();

        // A section with no loaded items shows a prompt to fetch; otherwise the count is shown,
        // for example 3 gives "3 items loaded".
        if (size == 0) {
            holder.subtext.setText("Select to fetch new items");
        } else {
            holder.subtext.setText(size + " items loaded");
        }

        return view;
    }

}
