/*
 * Turns a SharePackage into an Observable that emits the package once its links are set. Section
 * items reuse their source URL as the short URL, with no network call. Other items run two
 * FlapService requests merged together. One shortens the current section and stores sectionUrl;
 * the other shortens the source URL and stores shortURL. The package is emitted only after both
 * complete, and an error from either fails the whole result.
 */
package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.service.FlapService;
import flipboard.service.Section;
import flipboard.service.ShortUrlFilter;
import flipboard.service.ShortUrlMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Sets the SharePackage's URL based on various options.
 */
public final class ShareLinkResolver implements Func1 {

    final FeedItem item;
    final Section section;
    final FlipboardActivity activity;

    public ShareLinkResolver(FeedItem item, Section section, FlipboardActivity activity) {
        this.item = item;
        this.section = section;
        this.activity = activity;
    }

    @Override
    public Object call(Object o) {
        final SharePackage sharePackage = (SharePackage) o;
        Observable resultObservable;

        if (item.isSection()) {
            sharePackage.shortURL = sharePackage.sourceURL;
            resultObservable = Observable.just(sharePackage);
        } else {
            // Reads section.meta, so section must be non-null for non-section items.
            Observable<ShortenSectionResponse> sectionShortener = FlapService.getNetwork()
                    .shortenSection(
                            section.meta.remoteid,
                            section.getTitle(),
                            section.meta.getImage(),
                            null)
                    .map(new Func1<ShortenSectionResponse, ShortenSectionResponse>() {
                        @Override
                        public ShortenSectionResponse call(ShortenSectionResponse response) {
                            sharePackage.sectionUrl = response.result;
                            return response;
                        }
                    });

            String sourceUrl = sharePackage.sourceURL;
            // No response within 8 seconds turns into an error. A response rejected by
            // ShortUrlFilter is dropped, so shortURL keeps its previous value; if that is null,
            // ShareIntentHelper later falls back to the item's source URL.
            Observable<String> urlShortener = FlapService.getNetwork().shortenURL(sourceUrl)
                    .timeout(8L, TimeUnit.SECONDS)
                    .filter(new ShortUrlFilter())
                    .doOnNext(new ShortUrlMapper())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.lifecycle().<ShortenURLResponse>bindToLifecycle())
                    .map(new Func1<ShortenURLResponse, String>() {
                        @Override
                        public String call(ShortenURLResponse response) {
                            sharePackage.shortURL = response.result;
                            return response.result;
                        }
                    });

            // Both shortener results are written into the SharePackage as side effects; once both
            // are done, the package goes on.
            resultObservable = Observable.<Object>merge(sectionShortener, urlShortener).toList().map(new Func1<List<Object>, SharePackage>() {
                @Override
                public SharePackage call(List<Object> results) {
                    return sharePackage;
                }
            });
        }

        return resultObservable;
    }
}
