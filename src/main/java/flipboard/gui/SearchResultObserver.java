package flipboard.gui;

import flipboard.model.SearchResultCategory;

import java.util.List;

/**
 * Told of a search's progress; start is when the search began, in milliseconds.
 */
public interface SearchResultObserver {
    /**
     * start is the time given when the search began, passed back with results or failure.
     */
    void onSearchResults(List<SearchResultCategory> searchResultCategories, long start);

    void onSearchFailed(long start);

    void onSearchStarted();
}
