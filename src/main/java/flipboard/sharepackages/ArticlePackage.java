/*
 * Renders an article share card. After inflation it binds its child views and listens for the
 * background image to load. bind fills in the title and publisher; flipmag items with an image
 * also get a darkened background photo, a gradient behind the text and an attribution line. Each
 * styling path ends in notifyReady: the image becoming available, an image error, or the plain
 * fallback. notifyReady emits this view once on readySubject and completes it. Callers must
 * subscribe through getReadyEvents before that point, since a PublishSubject does not replay.
 */
package flipboard.sharepackages;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.SectionStyles;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

public final class ArticlePackage extends SharePackageView {

    @Bind(R.id.share_package_article_background_image)
    protected FLImageView backgroundImageView;

    @Bind(R.id.share_package_article_flipboard_logo)
    protected ImageView flipboardLogoView;

    @Bind(R.id.share_package_article_image_attribution)
    protected FLTextView imageAttributionTextView;

    @Bind(R.id.share_package_article_publisher)
    protected FLTextView publisherTextView;

    @Bind(R.id.share_package_article_text_container)
    protected LinearLayout textContainer;

    @Bind(R.id.share_package_article_title)
    protected FLTextView titleView;

    public ArticlePackage(Context context) {
        super(context);
    }

    public ArticlePackage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticlePackage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ArticlePackage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();

        // Must run before any field access below, because the bound views stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        backgroundImageView.setDisableLoadingView(true);
        backgroundImageView.setListener(new FLImageView.LoadingListener() {
            @Override
            public void onError(Drawable error) {
                // A failed load falls back to the plain gray style, which also signals ready, so
                // the ready event fires even without an image.
                resetStyle();
            }

            @Override
            public void onImageAvailable(boolean didLoad, Drawable drawable) {
                notifyReady();
            }

            @Override
            public void onImageDownloaded(int totalBytes) {
            }
        });
    }

    /**
     * Emits and then completes, so only the first call reaches subscribers; later calls, such as
     * resetStyle after an image error, emit nothing more.
     */
    final void notifyReady() {
        readySubject.onNext(this);
        readySubject.onCompleted();
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        super.bind(section, item);

        titleView.setText(item.getTitle());
        String publisherName = SectionStyles.getPublisherName(item);
        if (publisherName != null) {
            publisherTextView.setText(publisherName);
        } else {
            // Hiding the view removes the publisher line from the layout rather than leaving an
            // empty row.
            publisherTextView.setVisibility(GONE);
        }

        Image image = item.getImage();
        // Only flipmag items with an image get the photo style, and for them readiness waits on
        // the image listener; every other item goes through resetStyle, which signals ready at
        // once.
        if (image != null && item.isFlipmagItem()) {
            textContainer.setBackgroundDrawable(SectionStyles.createGradient(ContextCompat.getColor(getContext(), R.color.gradient_base), 0x50));
            backgroundImageView.setImage(image);
            backgroundImageView.setForeground(ContextCompat.getDrawable(getContext(), R.color.image_foreground_darkening));

            if (image.attribution != null) {
                imageAttributionTextView.setText(image.attribution);
            } else {
                imageAttributionTextView.setVisibility(GONE);
            }
        } else {
            resetStyle();
        }
    }

    /**
     * Plain style: a gray background with no darkening foreground, a black title and no
     * attribution; it ends by signalling ready.
     */
    final void resetStyle() {
        backgroundImageView.setForeground(null);
        backgroundImageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_share_package));
        titleView.setTextColor(Color.BLACK);
        publisherTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.topic_tag_text));
        imageAttributionTextView.setVisibility(GONE);

        notifyReady();
    }
}
