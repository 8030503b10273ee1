package flipboard.model;

import java.util.List;

/**
 * The publishers' magazines offered on first launch.
 */
public class FirstLaunchPublisherMagazines {
    /**
     * Read from the publisherMagazines entry of firstLaunchFeedDirect.json.
     */
    public List<Magazine> magazines;
}
