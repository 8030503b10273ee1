package flipboard.service;

import flipboard.model.SearchResultCategory;

import java.util.List;

/**
 * Receives the results of a search, with the time the search started.
 */
public interface SearchListener {
    /**
     * startTime is the value the request carried, so a listener can match each result to the
     * search that began it.
     */
    void notifySuccess(List<SearchResultCategory> results, long startTime);

    void notifyFailure(String message, long startTime);
}
