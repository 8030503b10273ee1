package flipboard.model;

/**
 * A section picked on first launch, to be followed when the user's feed is built.
 */
public class FirstRunSection {
    /**
     * There is no equals or hashCode, so in a hash set two sections with the same remoteid stay
     * separate.
     */
    public String title;
    public String remoteid;
    public String position;
    public String feedType;
}
