package flipboard.sharepackages;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.FixedAspectRatioFrameLayout;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A base class for layouts that encompass all of the "sharable" content.
 * Bind it using the share-to {@link FeedItem} and {@link Section}.
 */
public abstract class SharePackageView extends FixedAspectRatioFrameLayout {

    /**
     * Fires when the view has finished binding and rendering; see notifyReady in subclasses.
     */
    protected PublishSubject<SharePackageView> readySubject = PublishSubject.create();

    public SharePackageView(Context context) {
        super(context);
    }

    public SharePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SharePackageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Get a subscribable event to know when this view has fully bound the model
     * and rendered its view elements.
     *
     * @return Observable that will emit a SharePackageView and complete.
     */
    public Observable<SharePackageView> getReadyEvents() {
        // Subscribers see only what the subject emits after they subscribe, so subscribe before
        // calling bind.
        return readySubject.asObservable();
    }

    /**
     * Set the share-to model.
     * @param section The Section you're sharing
     * @param item The FeedItem you're sharing
     */
    public void bind(Section section, FeedItem item) {
        // Portrait flipmag images get a square card (1.0); everything else uses the wider 1.66
        // ratio.
        setAspectRatio(item.hasImage() && item.isFlipmagItem() && !item.getImage().isLandscape() ? 1.0f : 1.66f);
    }
}
