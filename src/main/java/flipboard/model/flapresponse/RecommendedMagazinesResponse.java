package flipboard.model.flapresponse;

import flipboard.model.Magazine;

import java.util.List;

/**
 * Magazines the server recommends for each of several topics.
 */
public class RecommendedMagazinesResponse extends FlipboardBaseResponse {
    List<TopicMagazines> results;

    static class TopicMagazines {
        String remoteid;
        List<Magazine> magazines;
    }

    /** The magazines recommended for the topic, or null. */
    public List<Magazine> getResultsForTopic(String topicId) {
        // The first entry whose remoteid equals topicId wins. Returns null when no results came,
        // none matches, or topicId is null.
        if (results != null) {
            for (TopicMagazines result : results) {
                if (result.remoteid.equals(topicId)) {
                    return result.magazines;
                }
            }
        }
        return null;
    }
}
