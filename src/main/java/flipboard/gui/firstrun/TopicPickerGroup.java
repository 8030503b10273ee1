package flipboard.gui.firstrun;

import flipboard.model.Magazine;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of magazines: the publishers' row, or the magazines recommended for a topic.
 */
public class TopicPickerGroup extends TopicPickerItem {
    public String title;
    public String topicId;
    public boolean isPublisherRow;
    public final List<Magazine> magazines = new ArrayList<>();
    boolean isLoading;
    boolean isLoaded;
    /** How many of the row's magazines are selected. */
    int selectedCount;

    @Override
    public int getViewType() {
        // View type 1 gives the magazine row layout in the cloud.
        return 1;
    }
}
