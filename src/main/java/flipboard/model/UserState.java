package flipboard.model;

import java.util.List;

/**
 * What a user has set for themselves.
 */
public class UserState {
    /** The sections the user follows. */
    public List<FollowedSection> sections;
    /** The magazines the user owns. */
    public List<Magazine> magazines;
    public boolean privateProfile;
    public List<MutedAuthor> mutedAuthors;
    /** The ids of the items the user hid. */
    public List<String> hiddenItemIds;

    /** A section the user follows; a magazine names its contributors' uids. */
    public static class FollowedSection {
        public String remoteid;
        public String title;
        public String feedType;
        public List<String> contributors;
    }

    /** An author whose comments the user doesn't want to see. */
    public static class MutedAuthor {
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;
    }
}
