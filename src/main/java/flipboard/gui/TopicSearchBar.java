/*
 * Each edit of the text, once trimmed and non-empty, tells the observer a search began and starts
 * a server search with a new QueryListener that remembers that query. The listener keeps the
 * answer from the search callback, then posts itself through FlipboardManager and reports the
 * answer from there. It drops the answer unless the bar's trimmed text still matches its query, so
 * a slow answer to an earlier keystroke cannot replace a newer one. A back-key release seen before
 * the keyboard gets it is passed to the keyboard-close listener.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import flipboard.model.SearchResultCategory;
import flipboard.service.FlipboardManager;
import flipboard.service.SearchListener;
import flipboard.service.SearchType;

import java.util.List;

/**
 * The picker's search field: each change of its text searches the server and reports to the
 * observer the answer for the text it still shows.
 */
public class TopicSearchBar extends EditText {
    SearchResultObserver observer;
    KeyBoardCloseListener keyBoardCloseListener;

    /** Told when the keyboard closes. */
    public interface KeyBoardCloseListener {
        void onKeyBoardCloseListener(boolean isKeyBoardClose);
    }

    public TopicSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes "  cat " and "cat" the same query, and text of only spaces leaves
                // an empty query that starts nothing.
                String query = s.toString().trim();
                // Without an observer no search is made at all, so the observer must be set before
                // the user types.
                if (observer != null && query.length() > 0) {
                    observer.onSearchStarted();
                    // Each search gets its own listener holding its query; this is what lets run()
                    // tell a current answer from a stale one.
                    FlipboardManager.instance.search(FlipboardManager.instance.user, query, SearchType.ALL, new QueryListener(query), null, 0);
                }
            }
        });
    }

    public void setSearchResultObserver(SearchResultObserver observer) {
        this.observer = observer;
    }

    public void setKeyBoardCloseListener(KeyBoardCloseListener listener) {
        keyBoardCloseListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is reported, so one press of back notifies the listener once rather than
        // on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyBoardCloseListener != null) {
            keyBoardCloseListener.onKeyBoardCloseListener(true);
        }
        // The event is not consumed here, so the default back handling still closes the keyboard.
        return super.onKeyPreIme(keyCode, event);
    }

    /** Hands the answer for its query on, on the main thread, while the bar still shows that query. */
    class QueryListener implements SearchListener, Runnable {
        final String query;
        /** The answer's results; null when the search failed. */
        List<SearchResultCategory> results;
        long startTime;

        QueryListener(String query) {
            this.query = query;
        }

        @Override
        public void notifySuccess(List<SearchResultCategory> results, long startTime) {
            // A failed search never sets results, so it stays null and run() reads that as a
            // failure.
            this.results = results;
            this.startTime = startTime;
            FlipboardManager.instance.post(this);
        }

        @Override
        public void notifyFailure(String message, long startTime) {
            this.startTime = startTime;
            FlipboardManager.instance.post(this);
        }

        @Override
        public void run() {
            // Typing "ca" and then "cat" starts two searches; if the answer for "ca" arrives after
            // the text reads "cat", it returns here unreported.
            if (!query.equals(getText().toString().trim())) {
                return;
            }
            if (results != null) {
                observer.onSearchResults(results, startTime);
            } else {
                observer.onSearchFailed(startTime);
            }
        }
    }
}
