package flipboard.model;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The topics offered on first launch, in tranches: the first shown in order, the second shuffled,
 * the third kept for loading more, and a hierarchy that more topics are drawn from.
 */
public class FirstLaunchTopicInfo {
    public List<TopicInfo> alwaysFirstTrancheTopics;
    public List<TopicInfo> secondTrancheTopics;
    public List<TopicInfo> thirdTrancheTopics;
    public List<TopicInfo> topicHierarchy;

    /** Throws when a topic stands in more than one tranche. */
    public void checkDuplicates() {
        Set<String> ids = new HashSet<>();
        // Only the three tranches are checked, and a missing tranche is skipped. Topics of the
        // hierarchy may repeat them.
        for (List<TopicInfo> tranche : new List[]{alwaysFirstTrancheTopics, secondTrancheTopics, thirdTrancheTopics}) {
            if (tranche != null) {
                for (TopicInfo topic : tranche) {
                    // A repeat within one tranche also throws. Two topics with no remoteid count
                    // as a repeat.
                    if (!ids.add(topic.remoteid)) {
                        throw new IllegalStateException("Duplicate first launch topic: " + topic.remoteid);
                    }
                }
            }
        }
    }
}
