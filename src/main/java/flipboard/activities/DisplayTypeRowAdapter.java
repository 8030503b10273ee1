/*
 * Renders each JsonExplorerActivity.DisplayType entry as a debug row with an image, title and
 * subtext. The data comes from the activity's current item, its current section, or the signed-in
 * user's full section list. Rows are recycled: a view is inflated only when none is passed in, and
 * its three child views are cached in a RowHolder stored as the view's tag, so a reused view skips
 * the findViewById lookups.
 */
package flipboard.activities;

import android.support.v4.content.res.ResourcesCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView2;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.List;

final class DisplayTypeRowAdapter extends ListItemAdapter<JsonExplorerActivity.DisplayType> {
    final JsonExplorerActivity activity;

    public DisplayTypeRowAdapter(JsonExplorerActivity activity, List data) {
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
            // A recycled view must have come from this adapter, since its tag is cast straight to
            // RowHolder.
            holder = (RowHolder) view.getTag();
        }

        JsonExplorerActivity.DisplayType item = getItem(position);
        switch (item) {
            case ITEM: {
                holder.image.setImage(activity.item.getImage());
                holder.title.setText(activity.item.getTitle());

                // dateCreated is treated as seconds and scaled to the milliseconds DateUtils
                // expects; the long literal makes the multiplication run in long arithmetic.
                long date = activity.item.dateCreated * 1000L;
                // Flags 0 gives the default date text, and the second call with FORMAT_SHOW_TIME
                // supplies the time part, producing e.g. "created <date> at <time>".
                String dateStr = DateUtils.formatDateTime(activity, date, 0);
                String timeStr = DateUtils.formatDateTime(activity, date, DateUtils.FORMAT_SHOW_TIME);
                holder.subtext.setText("created " + dateStr + " at " + timeStr);
                break;
            }
            case SECTION: {
                FeedItem coverItem = activity.section.coverItem;
                // The cover item's image is preferred, and the section metadata image is used only
                // when there is no cover item.
                if (coverItem != null) {
                    holder.image.setImage(coverItem.getImage());
                } else {
                    holder.image.setImage(activity.section.meta.getImage());
                }
                holder.title.setText(activity.section.getTitle());
                holder.subtext.setText(activity.section.getItems().size() + " items loaded");
                break;
            }
            case ALL_SECTIONS: {
                holder.title.setText("All Sections");
                int size = FlipboardManager.instance.user.sections.size();
                holder.subtext.setText(size + " Sections");
                // The all-sections row sets the app icon as a placeholder instead of loading an
                // image.
                holder.image.setPlaceholder(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.fl_app_icon, null));
                break;
            }
        }

        return view;
    }
}
