/*
 * Loads an image by URL off the main thread and shows it; only the last URL asked for may land.
 * setImage shows the placeholder at once, then fetches and decodes the bytes on the shared
 * executor. It posts the result back to the main thread, where the bitmap is set and the listener
 * is told the size and drawable, or told of an error.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

/**
 * An image view that loads its image from a URL in the background, showing a placeholder until
 * then.
 */
public class FLImageView extends ImageView {
    String url;
    LoadingListener listener;
    boolean disableLoadingView;
    Drawable placeholder;

    /** Told how loading the image went. */
    public interface LoadingListener {
        void onError(Drawable error);

        void onImageAvailable(boolean didLoad, Drawable drawable);

        void onImageDownloaded(int totalBytes);
    }

    public FLImageView(Context context) {
        super(context);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    /** With the loading view disabled, nothing shows while the image loads. */
    public void setDisableLoadingView(boolean disable) {
        disableLoadingView = disable;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        setImageDrawable(placeholder);
    }

    public void setImage(Image image) {
        setImage(image == null ? null : image.getUrl());
    }

    public void setImage(final String imageUrl) {
        // Records the latest request. A download that finishes later checks this field, so a
        // reused view does not show an older image.
        url = imageUrl;
        // Until the image has loaded, and with no image, the placeholder shows, or nothing.
        setImageDrawable(placeholder);
        if (imageUrl == null) {
            return;
        }
        // Network and decoding run on the executor; everything that touches the view is posted
        // back to the main thread below.
        FlipboardManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                int size = 0;
                try {
                    Response response = NetworkManager.instance.execute(NetworkManager.instance.newRequestBuilder().url(imageUrl).build(), true);
                    // Only a 200 response is decoded. Any other code, a thrown error or an
                    // undecodable body leaves bitmap null, and that is reported as an error.
                    if (response.code() == 200) {
                        byte[] bytes = NetworkManager.instance.readBody(response);
                        size = bytes.length;
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    FlipboardManager.log.warning("%s: %-e", imageUrl, e);
                }
                final Bitmap loaded = bitmap;
                final int totalBytes = size;
                FlipboardManager.instance.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer setImage, including one with null (null never equals), makes
                        // this result stale. It is then dropped without telling the listener.
                        if (!imageUrl.equals(url)) {
                            return;
                        }
                        if (loaded == null) {
                            if (listener != null) {
                                // Error reports carry no drawable.
                                listener.onError(null);
                            }
                            return;
                        }
                        setImageBitmap(loaded);
                        if (listener != null) {
                            // The size is reported before availability. totalBytes is the length
                            // of the downloaded body, not the bitmap's memory.
                            listener.onImageDownloaded(totalBytes);
                            listener.onImageAvailable(true, getDrawable());
                        }
                    }
                });
            }
        });
    }
}
