package flipboard.sharepackages;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.MessageToast;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;

/**
 * Shares an item of a section with the app the user picked: resolves its links, sets its text and
 * starts the share. With a share card, the card is drawn, saved with the storage permission and
 * attached.
 */
public final class ShareHelper {
    /** The width the share card is drawn at, in pixels. */
    static final int CARD_WIDTH = 600;

    public static void shareItem(final FlipboardActivity activity, final Section section, final FeedItem item,
                                 ComponentName target, boolean withCard) {
        final Intent intent = new Intent(Intent.ACTION_SEND).setComponent(target);
        final SharePackage sharePackage = new SharePackage();
        sharePackage.sourceURL = item.getSourceURL();
        // The item's link is resolved and the text built on the same package that is later handed
        // to the share intent.
        Observable<SharePackage> share = Observable.just(sharePackage)
                .flatMap(new ShareLinkResolver(item, section, activity))
                .doOnNext(new ShareTextBuilder(activity, section, item));
        if (withCard) {
            ArticlePackage card = (ArticlePackage) LayoutInflater.from(activity).inflate(R.layout.share_package_article, null);
            // The card may be ready while it binds, so its ready event is kept from before.
            ReplaySubject<SharePackageView> ready = ReplaySubject.create();
            // This subscribes before bind, so a ready event sent during bind is not lost.
            card.getReadyEvents().subscribe(ready);
            card.bind(section, item);
            // Each ready card goes through the permission step, then is drawn, saved to a
            // temporary file and attached to the intent.
            Observable<Object> cardSaved = ((Observable<Object>) ready.flatMap(new PermissionRequester(activity)))
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object view) {
                            Uri uri = ShareIntentHelper.saveBitmapToTempFile(activity, draw((SharePackageView) view));
                            // If the card cannot be saved, the share still goes ahead, with text
                            // only.
                            if (uri != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                            return view;
                        }
                    });
            // zip waits for both the text and the saved card, so the intent holds its stream
            // before the share starts. An error from either side reaches the warning below.
            share = Observable.zip(share, cardSaved, new rx.functions.Func2<SharePackage, Object, SharePackage>() {
                @Override
                public SharePackage call(SharePackage sharePackage, Object view) {
                    return sharePackage;
                }
            });
        }
        // The intent is started and the toast shown on the main thread.
        share.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SharePackage>() {
            @Override
            public void call(SharePackage sharePackage) {
                ShareIntentHelper.startShareIntent(intent, sharePackage, activity, item);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                FlipboardActivity.log.warning("%-E", e);
                MessageToast.showWarning(activity, activity.getString(R.string.share_error_generic));
            }
        });
    }

    /** The card laid out at the card width and drawn into a bitmap. */
    static Bitmap draw(SharePackageView card) {
        // The width is fixed at CARD_WIDTH, and the height is whatever the card needs. For
        // example, an 800 pixel tall card gives a 600 by 800 ARGB_8888 bitmap of 1,920,000 bytes
        // at 4 bytes per pixel.
        card.measure(View.MeasureSpec.makeMeasureSpec(CARD_WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The card must be laid out before it is drawn, or it draws at zero size.
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(card.getMeasuredWidth(), card.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        return bitmap;
    }
}
