package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.toolbox.SectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A section the user reads: a topic, a magazine or another feed, with the items fetched into it.
 */
public class Section {
    public final Meta meta = new Meta();
    public FeedSectionLink feed;
    public Partner partner;
    public List<FeedItem> items = new ArrayList<>();
    /** The uids of a magazine's contributors. */
    public List<String> contributors;
    /** The item shown on the section's cover, when it has one. */
    public FeedItem coverItem;
    /**
     * Copy-on-write lists let listeners be added while an update is being announced, without a
     * ConcurrentModificationException.
     */
    final transient List<SectionListener> observers = new CopyOnWriteArrayList<>();
    final transient ItemLoader itemLoader = new ItemLoader();
    /**
     * Volatile, so a write on one thread is seen by prepare on any other.
     */
    transient volatile boolean fetching;

    /** Who can see a magazine. */
    public enum MagazineVisibility {
        publicMagazine, privateMagazine
    }

    public Section(String remoteid) {
        meta.remoteid = remoteid;
    }

    /** Told when a load of the section's items is done. */
    public interface ItemsLoadedListener {
        void onItemsLoaded(List<FeedItem> items, Object judgeToken);
    }

    /** Where the section's loaded items are announced. */
    public class ItemLoader {
        final List<ItemsLoadedListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(ItemsLoadedListener listener) {
            listeners.add(listener);
        }
    }

    public ItemLoader getItemLoader() {
        return itemLoader;
    }

    /** Observers are told of each update: a Message, with the section. */
    public void addObserver(SectionListener observer) {
        observers.add(observer);
    }

    /** Called when a fetch of the items is done: the listeners and observers are told. */
    void updated(boolean failed) {
        // This is cleared before any listener runs, so a listener may call prepare again.
        fetching = false;
        // On failure the items listeners are skipped. Each observer gets EXCEPTION and then
        // END_UPDATE, so END_UPDATE ends every update.
        if (!failed) {
            for (ItemsLoadedListener listener : itemLoader.listeners) {
                listener.onItemsLoaded(items, null);
            }
        }
        for (SectionListener observer : observers) {
            if (failed) {
                observer.onEvent(this, Message.EXCEPTION, null);
            }
            observer.onEvent(this, Message.END_UPDATE, null);
        }
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public List<FeedItem> getItems() {
        return items;
    }

    /** Gets the section ready to show: with no items, they are fetched. */
    public void prepare() {
        // A section that already has items is never fetched here. While fetching is true, further
        // calls start no second session.
        if (!hasItems() && !fetching) {
            fetching = true;
            FlapSession session = FlipboardManager.instance.newSession(FlipboardManager.instance.user, false);
            session.addSection(this, null, null);
            session.start();
        }
    }

    /** What the server tells of the section. */
    public static class Meta {
        public String remoteid;
        public String title;
        public String feedType;
        public String imageURL;
        /** A private magazine. */
        public boolean _private;

        public String getImage() {
            return imageURL;
        }
    }

    public String getTitle() {
        return meta.title;
    }

    public boolean isMagazine() {
        // A null feedType gives false, because equals is called on the constant.
        return "magazine".equals(meta.feedType);
    }

    public boolean isTopic() {
        return "topic".equals(meta.feedType);
    }

    /** A section that is neither a magazine nor a topic. */
    public boolean isGenericSection() {
        // A section whose feedType is null counts as generic.
        return !isMagazine() && !isTopic();
    }

    /** The partner that publishes the section. */
    public static class Partner {
        public String partnerId;
    }

    /**
     * What a section tells its observers: an update failed, or an update ended.
     */
    public enum Message {
        EXCEPTION, END_UPDATE
    }
}
