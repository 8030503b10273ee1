package flipboard.service;

import flipboard.model.FeedItem;

/**
 * Which items the home-screen widget can show: titled posts, videos and pictures.
 */
public final class WidgetItemChecker {

    public static boolean isEligible(FeedItem item) {
        // An item without a title is never eligible, whatever its kind.
        return item.getTitle() != null && (item.isPost() || item.isVideo() || item.isImage());
    }
}
