/*
 * Passes only search results whose category is set and equals the mention category; a null
 * category is rejected before equals is called.
 */
package flipboard.service;

import flipboard.model.SearchResultItem;

import rx.functions.Func1;

public final class MentionFilter implements Func1<SearchResultItem, Boolean> {

    @Override
    public final Boolean call(SearchResultItem searchResultItem) {
        return (searchResultItem.category != null) && searchResultItem.category.equals(SearchResultItem.CATEGORY_MENTION);
    }
}
