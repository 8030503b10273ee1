package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.io.NetworkManager;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

/**
 * An image view that loads its image from a URL in the background, showing a placeholder until
 * then.
 */
public class FLImageView extends ImageView {
    String url;

    public FLImageView(Context context) {
        super(context);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaceholder(Drawable placeholder) {
        setImageDrawable(placeholder);
    }

    public void setImage(Image image) {
        setImage(image == null ? null : image.getUrl());
    }

    public void setImage(final String imageUrl) {
        url = imageUrl;
        if (imageUrl == null) {
            return;
        }
        FlipboardManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = NetworkManager.instance.readBody(NetworkManager.instance.execute(
                            NetworkManager.instance.newRequestBuilder().url(imageUrl).build(), true));
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    FlipboardManager.log.warning("%s: %-e", imageUrl, e);
                }
                final Bitmap loaded = bitmap;
                FlipboardManager.instance.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageUrl.equals(url) && loaded != null) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
