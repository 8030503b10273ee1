package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results of one category, in the order the server gave them.
 */
public class SearchResultCategory {
    public String category;
    /**
     * Empty, not null, when built here.
     */
    public List<SearchResultItem> searchResultItems = new ArrayList<>();
}
