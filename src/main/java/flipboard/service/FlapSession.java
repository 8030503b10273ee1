/*
 * Sections are queued with addSection before start, which registers the session with flap and
 * hands it to the executor. run calls updateFeed for each section in turn and starts no new fetch
 * once cancel sets the flag. A reply replaces the section's items and calls updated(false); a
 * failure calls updated(true) and passes the message on. The session leaves the pending set when
 * the loop ends, whether it was cancelled or not.
 */
package flipboard.service;

import flipboard.json.JsonUtil;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the items of sections into them. Flap keeps the session among its pending sessions while
 * it runs, so that it can be cancelled.
 */
public class FlapSession extends FlapRequest {
    final boolean isRefresh;
    /**
     * These are parallel lists: index i of sections, pageKeys and callbacks describes one queued
     * fetch.
     */
    final List<Section> sections = new ArrayList<>();
    final List<String> pageKeys = new ArrayList<>();
    final List<FlapCallback<Section>> callbacks = new ArrayList<>();
    volatile boolean cancelled;

    FlapSession(Flap flap, User user, boolean isRefresh) {
        super(flap, user);
        this.isRefresh = isRefresh;
    }

    /** Adds a section to fetch, from the page after pageKey when one is given. */
    public void addSection(Section section, String pageKey, FlapCallback<Section> callback) {
        sections.add(section);
        pageKeys.add(pageKey);
        callbacks.add(callback);
    }

    public void start() {
        synchronized (flap.pendingSessions) {
            flap.pendingSessions.add(this);
        }
        FlipboardManager.executor.execute(this);
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        for (int i = 0; i < sections.size() && !cancelled; i++) {
            final Section section = sections.get(i);
            final FlapCallback<Section> callback = callbacks.get(i);
            Flap.executeFlapRequest(new FlapCallback<FLObject>() {
                @Override
                public void notifySuccess(FLObject result) {
                    // A success that arrives after cancel is dropped and leaves the section's
                    // items untouched. Failures are still reported.
                    if (!cancelled) {
                        // Arrays.asList gives a fixed-size list, so the items are copied into an
                        // ArrayList to keep the section's list growable.
                        section.items = new ArrayList<>(Arrays.asList(JsonUtil.fromJson(JsonUtil.toJson(result.get("items")), FeedItem[].class)));
                        section.updated(false);
                        if (callback != null) {
                            callback.notifySuccess(section);
                        }
                    }
                }

                @Override
                public void notifyFailure(String message) {
                    section.updated(true);
                    if (callback != null) {
                        callback.notifyFailure(message);
                    }
                }
            }, flap.buildServerUrl("/v1/users/updateFeed", user, "sections", section.meta.remoteid, "pageKey", pageKeys.get(i), "refresh", isRefresh));
        }
        synchronized (flap.pendingSessions) {
            flap.pendingSessions.remove(this);
        }
    }
}
