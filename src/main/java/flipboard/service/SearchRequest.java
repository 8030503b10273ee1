/*
 * Runs a section search on a background thread and hands the results to a listener, grouped by
 * category. start reads query, type, sectionId and offset to build the URL, so these must be set
 * before it is called. It then queues this request on the shared executor, which calls run. run
 * reports either the categories or a failure message, and passes startTime back unchanged so the
 * listener can tell which search answered.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonObjectIterator;
import flipboard.json.JsonUtil;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Searches sections; the server streams the results, which are grouped by category.
 */
public class SearchRequest extends FlapRequest {
    String query;
    SearchType type;
    SearchListener listener;
    String sectionId;
    int offset;
    long startTime;

    SearchRequest(Flap flap, User user) {
        super(flap, user);
    }

    void start() {
        // The "categories" value is "topic" only for TOPIC searches and null otherwise; offset is
        // sent as "start" for paging.
        url = flap.buildServerUrl("/v1/social/sectionSearch", user, "q", query,
                "categories", type == SearchType.TOPIC ? "topic" : null, sectionId != null, "start", offset);
        // The network call is blocking, so it is kept off the calling thread.
        FlipboardManager.executor.execute(this);
    }

    @Override
    public void run() {
        try {
            Response response = NetworkManager.instance.execute(NetworkManager.instance.newRequestBuilder().url(url).build(), false);
            if (response.code() != 200) {
                listener.notifyFailure("Unexpected response from flap: " + response.message(), startTime);
                return;
            }
            // LinkedHashMap keeps categories in the order they first appear: items in categories
            // a, b, a give [a with 2 items, b with 1].
            Map<String, SearchResultCategory> categories = new LinkedHashMap<>();
            // The whole body is read into memory before the JSON objects are iterated one by one.
            JsonObjectIterator<SearchResultItem> items = JsonUtil.iterate(new ByteArrayInputStream(NetworkManager.instance.readBody(response)), SearchResultItem.class);
            while (items.hasNext()) {
                SearchResultItem item = items.next();
                // Each item keeps the query that found it.
                item.searchTerm = query;
                SearchResultCategory category = categories.get(item.category);
                if (category == null) {
                    category = new SearchResultCategory();
                    category.category = item.category;
                    categories.put(item.category, category);
                }
                category.searchResultItems.add(item);
            }
            listener.notifySuccess(new ArrayList<>(categories.values()), startTime);
        } catch (IOException | RuntimeException e) {
            // Parse errors are reported like network errors, as the exception's text.
            listener.notifyFailure(e.toString(), startTime);
        }
    }
}
