/*
 * Feeds the magazine picker RecyclerView from the fragment's rows list, where each row reports its
 * own view type: 1 for a row of magazine tiles, 2 for the introduction header, and 3 for a blank
 * spacer. The adapter keeps no state of its own. Binding a tile row records the id of each
 * magazine it shows in the fragment's displayedMagazineIds and binds the row against the
 * fragment's selectionState.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.firstrun.TopicPickerGroup;
import flipboard.gui.firstrun.TopicPickerItem;
import flipboard.gui.firstrun.TopicPickerMagazineRow;
import flipboard.model.Magazine;

final class MagazinePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final MagazinePickerFragment fragment;

    MagazinePickerAdapter(MagazinePickerFragment magazinePickerFragment) {
        fragment = magazinePickerFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topic_picker_introduction_row, viewGroup, false);
            return new MagazinePickerFragment.HeaderRowViewHolder(view);
        }
        if (viewType == 3) {
            view = new View(viewGroup.getContext());
            // The spacer is a blank view whose height is set to the bottom bar height.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, viewGroup.getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height)));
            return new SpacerHolder(this, view);
        } else if (viewType != 1) {
            // Any view type other than 1, 2 or 3 gets no holder.
            return null;
        } else {
            TopicPickerMagazineRow topicPickerRow = (TopicPickerMagazineRow) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topic_picker_magazine_row, viewGroup, false);
            ((ViewGroup.MarginLayoutParams) topicPickerRow.getLayoutParams()).bottomMargin = viewGroup.getResources().getDimensionPixelSize(R.dimen.topic_picker_magazine_row_gap);
            return new MagazineTileHolder(fragment, topicPickerRow);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only tile rows carry data to bind; header and spacer rows are left as created.
        if (getItemViewType(position) == 1) {
            MagazineTileHolder magazineTileHolder = (MagazineTileHolder) viewHolder;
            TopicPickerGroup topicPickerGroup = (TopicPickerGroup) fragment.rows.get(position);
            for (Magazine magazine : topicPickerGroup.magazines) {
                // Ids are added each time a row is bound, including when a recycled row is bound
                // again after scrolling.
                magazineTileHolder.fragment.displayedMagazineIds.add(magazine.remoteid);
            }
            magazineTileHolder.row.bind(topicPickerGroup, magazineTileHolder.fragment.selectionState);
        }
    }

    @Override
    public final int getItemCount() {
        return fragment.rows.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return ((TopicPickerItem) fragment.rows.get(position)).getViewType();
    }

    static final class SpacerHolder extends RecyclerView.ViewHolder {
        final MagazinePickerAdapter parent;

        SpacerHolder(MagazinePickerAdapter magazinePickerAdapter, View view) {
            super(view);
            parent = magazinePickerAdapter;
        }

    }
}
