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
    }

    /** The partner that publishes the section. */
    public static class Partner {
        public String partnerId;
    }
}
