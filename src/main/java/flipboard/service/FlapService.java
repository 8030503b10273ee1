/*
 * Builds the backend Retrofit client once and wraps several calls in RxJava pipelines that share
 * it. getNetwork caches the FlapNetwork in a static field, so every helper uses the same
 * interceptor and converter. uploadImage and shortenSection subscribe on the io scheduler, and
 * shortenSection then moves to the main thread for its error dialog. fetchCommentary gathers ids
 * from a feed item, writes each result back onto the matching object, and collects the results.
 */
package flipboard.service;

import android.support.v4.util.ArrayMap;
import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SocialInfoFragment;
import flipboard.io.NetworkManager;
import flipboard.json.GsonConverter;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.util.ImageUploadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class FlapService {
    /**
     * Null until the first getNetwork call creates the client.
     */
    private static FlapNetwork network;


    public static FlapNetwork getNetwork() {
        if (network == null) {
            RestAdapter.Builder builder = new RestAdapter.Builder();
            builder.setClient(new OkClient(NetworkManager.instance.okHttpClient));
            builder.setEndpoint(FlipboardManager.instance.prefs.getString("server_baseurl", "https://api.backend.example"));
            builder.setExecutors(FlipboardManager.executor, FlipboardManager.executor);
            if (FlipboardManager.instance.debug) {
                builder.setLogLevel(RestAdapter.LogLevel.FULL);
            }
            builder.setConverter(new GsonConverter());
            // Every request made through this client gets the user, device and locale parameters
            // that RequestParamsInterceptor adds.
            builder.setRequestInterceptor(new RequestParamsInterceptor());
            network = builder.build().create(FlapNetwork.class);
        }
        return network;
    }

    public static Observable<String> uploadImage(final ImageUploadRequest request) {
        // Starting from just(request) on the io scheduler keeps ImageUploadFunc's file and
        // bitmap-bounds reads off the caller's thread.
        return Observable.just(request)
                .subscribeOn(FlipboardManager.ioScheduler)
                .flatMap(new ImageUploadFunc())
                .map(new ExtractStringFunc());
    }

    /**
     * Shortens the section and returns a pair of the section id and the permalink.
     * An error dialog is shown on failure.
     */
    public static Observable<Pair<String, String>> shortenSection(final FlipboardActivity activity, String sectionId, String title, String imageUrl, boolean isRequestContribution) {

        // observeOn comes before doOnError, so ShareErrorAction shows its dialog on the main
        // thread, including for failures that ShortenSectionFunc throws.
        return getNetwork()
                .shortenSection(sectionId, title, imageUrl, isRequestContribution ? "inviteToContribute" : null)
                .subscribeOn(FlipboardManager.ioScheduler)
                .map(new ShortenSectionFunc())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new ShareErrorAction(activity))
                .compose(activity.lifecycle().<Pair<String, String>>bindToLifecycle());
    }

    public static Observable<List<CommentaryResult.Item>> fetchCommentary(String socialKey, String socialSecret, FeedItem... itemContainers) {
        // containerMap links each requested id to the object that will receive its commentary, and
        // ids keeps request order; a repeated id is overwritten in the map but kept twice in the
        // list.
        Map containerMap = new ArrayMap<>();
        List<String> ids = new ArrayList<>();

        // only the first item is looked up
        for (int i = 0; i <= 0; i++) {
            // At least one argument is required, because an empty array throws
            // ArrayIndexOutOfBoundsException here.
            FeedItem item = itemContainers[0];
            containerMap.put(item.getItemActivityId(), item);
            ids.add(item.getItemActivityId());

            if (item.isSection() && item.section != null && item.section.socialId != null) {
                containerMap.put(item.section.socialId, item.section);
                ids.add(item.section.socialId);
            }

            if (item.crossPosts != null && item.crossPosts.size() > 0) {
                for (FeedItem crossPost : item.crossPosts) {
                    containerMap.put(crossPost.getItemActivityId(), crossPost);
                    ids.add(crossPost.getItemActivityId());
                }
            }
        }
        boolean hasFullCommentary = SocialInfoFragment.FULL_COMMENTARY_SERVICES.contains(socialKey);
        // Both a listed service and a secret are needed; a listed key with a null secret falls
        // back to the plain commentary call.
        final boolean fullCommentary = hasFullCommentary && socialSecret != null;
        Observable<CommentaryResult> result;
        if (fullCommentary) {
            result = getNetwork().fullCommentary(socialKey, socialSecret, ids);
        } else {
            result = getNetwork().commentary(ids);
        }
        // Empty responses and items without commentary are dropped, each remaining item is set on
        // its object, and all of them are emitted as one list when the response completes.
        return result
                .filter(new HasItemsFilter())
                .flatMap(new CommentaryItemsFunc())
                .filter(new HasCommentaryFilter())
                .doOnNext(new CommentarySetter(containerMap, fullCommentary))
                .toList()
                ;
    }
}
