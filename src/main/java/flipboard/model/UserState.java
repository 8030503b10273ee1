package flipboard.model;

/**
 * What a user has set for themselves.
 */
public class UserState {

    /** An author whose comments the user doesn't want to see. */
    public static class MutedAuthor {
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;
    }
}
