package flipboard.model;

/**
 * One comment, like or share on an item.
 */
public class Commentary {
    public String id;
    public String type;
    public String text;
    public String authorDisplayName;
}
