/*
 * A row inflated from a layout that holds a title view and a tiles container; each bind sets the
 * title and rebuilds the tiles from the group's magazines. Taps go to the listener that the cloud
 * sets when it creates the row.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.Magazine;

import java.util.Set;

/**
 * A row of magazine tiles under its title.
 */
public class TopicPickerMagazineRow extends LinearLayout {
    MagazineTileClickListener listener;

    public TopicPickerMagazineRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMagazineTileClickListener(MagazineTileClickListener listener) {
        this.listener = listener;
    }

    /** Shows the group's magazines; those whose ids are in selectedIds show as selected. */
    public void bind(final TopicPickerGroup group, Set<String> selectedIds) {
        ((TextView) findViewById(R.id.topic_picker_magazine_row_title)).setText(group.title);
        LinearLayout tiles = (LinearLayout) findViewById(R.id.topic_picker_magazine_row_tiles);
        // Rows are recycled, so tiles from the previous group are cleared first.
        tiles.removeAllViews();
        for (final Magazine magazine : group.magazines) {
            final TopicPickerMagazineTile tile = new TopicPickerMagazineTile(getContext());
            tile.setText(magazine.title);
            // Selection comes from the ids passed in, not from the tile's earlier state, so a
            // rebound tile matches the picker's selection.
            tile.setSelected(selectedIds.contains(magazine.remoteid));
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it must be set before any tile is
                    // tapped.
                    listener.onMagazineTileClick(tile, magazine, group);
                }
            });
            // A width of 0 with a weight of 1 splits the row equally, so three magazines take a
            // third of the width each; height comes from a dimension.
            tiles.addView(tile, new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.topic_picker_tile_height), 1));
        }
    }
}
