package flipboard.widget;

import flipboard.model.FeedItem;
import flipboard.model.Image;

/**
 * An item the widget shows, with its image: an album's is its first item's. Shown, it is reserved
 * for a while.
 */
public class WidgetItem {
    final FeedItem item;
    final Image image;
    long reservedUntil;

    WidgetItem(FeedItem item) {
        this.item = item;
        // An album with no items, or a null list, falls back to its own image.
        image = item.isAlbum() && item.items != null && !item.items.isEmpty() ? item.items.get(0).getImage() : item.getImage();
    }

    /** Keeps the item for this long, in milliseconds, from now. */
    void reserve(long millis) {
        // An absolute time: calling again replaces the deadline rather than adding to it.
        reservedUntil = System.currentTimeMillis() + millis;
    }

    static boolean isImageUsable(Image image) {
        return image.hasValidUrl();
    }
}
