package flipboard.sharepackages;

/**
 * What a share sends: the item's URL, its short URL, its section's short URL and the text.
 */
public class SharePackage {
    /**
     * ShareHelper sets sourceURL from the item first. The other fields start as null.
     */
    public String sourceURL;
    public String shortURL;
    public String sectionUrl;
    public String text;
}
