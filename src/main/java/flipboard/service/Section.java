package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

import java.util.ArrayList;
import java.util.List;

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

    /** Who can see a magazine. */
    public enum MagazineVisibility {
        publicMagazine, privateMagazine
    }

    public Section(String remoteid) {
        meta.remoteid = remoteid;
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
        return "magazine".equals(meta.feedType);
    }

    public boolean isTopic() {
        return "topic".equals(meta.feedType);
    }

    /** A section that is neither a magazine nor a topic. */
    public boolean isGenericSection() {
        return !isMagazine() && !isTopic();
    }

    /** The partner that publishes the section. */
    public static class Partner {
        public String partnerId;
    }
}
