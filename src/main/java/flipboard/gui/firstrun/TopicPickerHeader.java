package flipboard.gui.firstrun;

/**
 * The picker's introduction row.
 */
public class TopicPickerHeader extends TopicPickerItem {
    @Override
    public int getViewType() {
        // View type 2 gives the introduction layout.
        return 2;
    }
}
