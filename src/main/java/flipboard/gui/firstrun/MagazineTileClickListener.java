package flipboard.gui.firstrun;

import flipboard.model.Magazine;

/**
 * Told when a magazine tile is tapped.
 */
public interface MagazineTileClickListener {
    /**
     * The group is passed so its selected count can be kept in step.
     */
    void onMagazineTileClick(TopicPickerMagazineTile tile, Magazine magazine, TopicPickerGroup group);
}
