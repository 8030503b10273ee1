package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlapService;
import flipboard.service.Section;
import flipboard.service.ShortUrlFilter;
import flipboard.service.ShortUrlMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.internal.operators.as;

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

    /**
     * Returns an Observable: sections reuse their own URL; otherwise the section and source URLs
     * are shortened in parallel.
     */
    @Override
    public Object call(Object o) {
        final SharePackage sharePackage = (SharePackage) o;
        Observable resultObservable;

        if (item.isSection()) {
            // A section item is shared by its source URL without shortening.
            sharePackage.shortURL = sharePackage.sourceURL;
            resultObservable = Observable.b(sharePackage);
        } else {
            Observable<FeedItem> sectionShortener = FlapService.getNetwork()
                    .shortenSection(
                            section.meta.remoteid,
                            section.getTitle(),
                            section.meta.getImage(),
                            null)
                    .d(new Func1<List<FeedItem>, FeedItem>() {
                        @Override
                        public FeedItem call(List<FeedItem> feedItems) {
                            // Only the first returned item is used; an empty list throws here and
                            // fails the stream.
                            FeedItem userSection = feedItems.get(0);
                            sharePackage.sectionUrl = userSection.shortURL;
                            return userSection;
                        }
                    });

            String sourceUrl = sharePackage.sourceURL;
            // Shortening gives up after 8 seconds and delivers on the main thread, bound to the
            // activity's lifecycle.
            Observable<String> urlShortener = FlapService.getNetwork().shortenURL(sourceUrl)
                    .b(8l, TimeUnit.SECONDS)
                    .a(new ShortUrlFilter())
                    .b(new ShortUrlMapper())
                    .a(AndroidSchedulers.mainThread())
                    .a(activity.getObservableBinder().bindTransformer())
                    .d(new Func1<String, String>() {
                        @Override
                        public String call(String shortUrl) {
                            sharePackage.shortURL = shortUrl;
                            return shortUrl;
                        }
                    });

            // Both shortener results are written into the SharePackage as side effects, so
            // downstream should read the package, not the emitted values.
            resultObservable = Observable.a(sectionShortener, urlShortener).a(as.a);
        }

        return resultObservable;
    }
}
