package flipboard.activities;

import android.support.v7.widget.RecyclerView;

import flipboard.gui.firstrun.TopicPickerMagazineRow;

/**
 * Holds one magazine row and wires its tile clicks to the picker fragment's selection.
 */
final class MagazineTileHolder extends RecyclerView.ViewHolder {
    final MagazinePickerFragment fragment;

    TopicPickerMagazineRow row;

    public MagazineTileHolder(MagazinePickerFragment magazinePickerFragment, TopicPickerMagazineRow topicPickerRow) {
        super(topicPickerRow);
        fragment = magazinePickerFragment;
        row = topicPickerRow;
        // The listener is set once, when the holder is created, so rebinding the row with another
        // group does not replace it.
        row.setOnMagazineTileClickListener(new MagazineTileHolder$1(this, magazinePickerFragment));
    }

}
