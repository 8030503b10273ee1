/*
 * Offers three actions on a section that each reach the server. Sharing turns the section's remote
 * id and title into a short link through FlapService and hands it to the system share chooser.
 * Resetting a cover and deleting a magazine go through send, which issues a CuratorRequest for the
 * manager's current user. send logs each outcome under the method name and, when a callback was
 * given, passes the result or message on through FlipboardManager.instance.post instead of calling
 * the callback directly.
 */
package flipboard.util;

import android.content.Intent;
import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.CuratorRequest;
import flipboard.service.FlapCallback;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import rx.functions.Action1;

/**
 * What can be done to a section: share it, reset its cover, delete it.
 */
public final class SectionActions {
    public static final Log log = Log.getLog("section_actions");

    /** Shares the section's short link, as an invitation to contribute or as a plain link. */
    public static void shareSection(final FlipboardActivity activity, final Section section, boolean invite, String navFrom) {
        FlapService.shortenSection(activity, section.meta.remoteid, section.meta.title, null, invite)
                .subscribe(new Action1<Pair<String, String>>() {
                    @Override
                    public void call(Pair<String, String> idAndLink) {
                        // The pair's second value is the link sent as text; the section title
                        // serves both as subject and as chooser title.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, section.meta.title).putExtra(Intent.EXTRA_TEXT, idAndLink.second);
                        activity.startActivity(Intent.createChooser(send, section.meta.title));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed shortening is only logged with the exception's text, so no
                        // chooser opens and nothing is shown to the user.
                        log.warning("%-e", e);
                    }
                });
    }

    /** Asks the server to give the section back its automatic cover, or the item as its cover. */
    public static void resetCover(Section section, FeedItem coverItem, FlapCallback callback) {
        // With no cover item the request still carries an itemid entry, with a null value.
        send("resetCover", callback, "sectionid", section.meta.remoteid, "itemid", coverItem == null ? null : coverItem.id);
    }

    public static void deleteMagazine(String magazineTarget) {
        // No callback is passed, so the outcome only reaches the log.
        send("destroyMagazine", null, "target", magazineTarget);
    }

    /** Calls the method and tells the callback, if any, on the main thread. */
    static void send(final String method, final FlapCallback callback, Object... params) {
        FlipboardManager manager = FlipboardManager.instance;
        // Params are forwarded as the callers lay them out, alternating names and values, such as
        // "target", magazineTarget.
        new CuratorRequest(manager, manager.user).send(method, new FlapCallback<FLObject>() {
            @Override
            public void notifySuccess(final FLObject result) {
                log.info("%s done", method);
                if (callback != null) {
                    // The log line is written at once; only the callback's call is deferred
                    // through post, and the captured final result or message is what it receives.
                    FlipboardManager.instance.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.notifySuccess(result);
                        }
                    });
                }
            }

            @Override
            public void notifyFailure(final String message) {
                log.warning("%s failed: %s", method, message);
                if (callback != null) {
                    FlipboardManager.instance.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.notifyFailure(message);
                        }
                    });
                }
            }
        }, params);
    }
}
