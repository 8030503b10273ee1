/*
 * Stamps each passing search result with the term given at construction, overwriting any earlier
 * value.
 */
package flipboard.service;

import flipboard.model.SearchResultItem;

import rx.functions.Action1;

public final class SearchTermSetter implements Action1<SearchResultItem> {
    final String term;

    public SearchTermSetter(String searchTerm) {
        this.term = searchTerm;
    }

    @Override
    public final void call(SearchResultItem searchResultItem) {
        searchResultItem.searchTerm = term;
    }
}
