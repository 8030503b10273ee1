package flipboard.model;

/**
 * A magazine: a section that a user curates.
 */
public class Magazine {
    public String remoteid;
    public String title;
    public Image image;
}
