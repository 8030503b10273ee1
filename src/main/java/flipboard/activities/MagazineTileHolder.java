/*
 * Holds one row of magazine tiles and turns tile clicks into toggles of the fragment's
 * selectedMagazines map, keyed by magazine remoteid. The listener is attached once in the
 * constructor, so a recycled holder keeps it across rebinds. Each click sets the tile's selected
 * state to match the map, then calls onSelectionChanged.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;

import flipboard.gui.firstrun.MagazineTileClickListener;
import flipboard.gui.firstrun.TopicPickerGroup;
import flipboard.gui.firstrun.TopicPickerMagazineRow;
import flipboard.gui.firstrun.TopicPickerMagazineTile;
import flipboard.model.Magazine;

final class MagazineTileHolder extends RecyclerView.ViewHolder {
    final MagazinePickerFragment fragment;

    TopicPickerMagazineRow row;

    public MagazineTileHolder(MagazinePickerFragment magazinePickerFragment, TopicPickerMagazineRow topicPickerRow) {
        super(topicPickerRow);
        fragment = magazinePickerFragment;
        row = topicPickerRow;
        row.setOnMagazineTileClickListener(new TileClickListener(this, magazinePickerFragment));
    }

    static final class TileClickListener implements MagazineTileClickListener {
        final MagazineTileHolder holder;
        final MagazinePickerFragment fragment;

        TileClickListener(MagazineTileHolder magazineTileHolder, MagazinePickerFragment magazinePickerFragment) {
            holder = magazineTileHolder;
            fragment = magazinePickerFragment;
        }

        @Override
        public final void onMagazineTileClick(TopicPickerMagazineTile topicPickerMagazineTile, Magazine magazine, TopicPickerGroup topicPickerGroup) {
            // Presence in the map, not the tile's own state, decides the toggle: an id already
            // present is removed, and an absent one is added.
            if (holder.fragment.selectedMagazines.containsKey(magazine.remoteid)) {
                holder.fragment.selectedMagazines.remove(magazine.remoteid);
                topicPickerMagazineTile.setSelected(false);
            } else {
                holder.fragment.selectedMagazines.put(magazine.remoteid, magazine);
                topicPickerMagazineTile.setSelected(true);
            }
            holder.fragment.onSelectionChanged();
        }

    }
}
