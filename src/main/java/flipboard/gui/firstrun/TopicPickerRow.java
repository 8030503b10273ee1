/*
 * Holds one row's topics for the picker list and reports the topic view type.
 */
package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of topics, as many as its width holds.
 */
public class TopicPickerRow extends TopicPickerItem {
    final PickerList pickerList;
    final List<TopicInfo> topics = new ArrayList<>();
    int width;

    TopicPickerRow(PickerList pickerList) {
        this.pickerList = pickerList;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean containsTopic(TopicInfo topic) {
        // The lookup uses TopicInfo.equals, which is object identity unless TopicInfo overrides
        // it.
        return topics.contains(topic);
    }
}
