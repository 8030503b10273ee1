package flipboard.activities;

import flipboard.gui.firstrun.MagazineTileClickListener;
import flipboard.gui.firstrun.TopicPickerGroup;
import flipboard.gui.firstrun.TopicPickerMagazineTile;
import flipboard.model.Magazine;

/**
 * Toggles a magazine's selection when its tile is tapped, keyed by the magazine's remoteid.
 */
final class MagazineTileHolder$1 implements MagazineTileClickListener {
    final MagazineTileHolder holder;
    final MagazinePickerFragment fragment;

    MagazineTileHolder$1(MagazineTileHolder magazineTileHolder, MagazinePickerFragment magazinePickerFragment) {
        holder = magazineTileHolder;
        fragment = magazinePickerFragment;
    }

    @Override
    public final void onMagazineTileClick(TopicPickerMagazineTile topicPickerMagazineTile, Magazine magazine, TopicPickerGroup topicPickerGroup) {
        // A second tap on a selected magazine deselects it; the map and the tile state are changed
        // together so they agree.
        if (holder.fragment.selectedMagazines.containsKey(magazine.remoteid)) {
            holder.fragment.selectedMagazines.remove(magazine.remoteid);
            topicPickerMagazineTile.setSelected(false);
        } else {
            holder.fragment.selectedMagazines.put(magazine.remoteid, magazine);
            topicPickerMagazineTile.setSelected(true);
        }
        // The fragment is notified after every toggle, whichever way it went.
        holder.fragment.onSelectionChanged();
    }

}
