package flipboard.gui.section;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

/**
 * The app's text and section styles.
 */
public final class SectionStyles {

    /** Shows the links in the text in the link colour, and makes them tappable. */
    public static void applyLinkStyle(TextView view) {
        view.setLinkTextColor(view.getResources().getColor(R.color.link_blue));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Who published the item. */
    public static String getPublisherName(FeedItem item) {
        return item.authorDisplayName;
    }

    /** A gradient from the colour, at the alpha, at the bottom to clear at the top. */
    public static Drawable createGradient(int color, int alpha) {
        // Keeps the colour's RGB and puts alpha in the top byte: colour 0xFF336699 with alpha 0x80
        // gives 0x80336699. alpha is taken as 0 to 255; 256 would shift out to 0.
        int bottom = (color & 0x00FFFFFF) | (alpha << 24);
        // The top end is the same colour at alpha 0, e.g. 0x00336699, so the fade does not pass
        // through another colour.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{bottom, color & 0x00FFFFFF});
    }

    /** The image shown for an author of the service. */
    public static Image getAuthorImage(Image authorImage, String service) {
        return authorImage;
    }

    /** Who flipped the item, in the given colour; null when nobody did. */
    public static CharSequence getFlipAttribution(FeedItem item, Section section, String navFrom, int color, boolean bold, boolean inverted) {
        // No author name means no attribution.
        if (item.authorDisplayName == null) {
            return null;
        }
        SpannableString name = new SpannableString(item.authorDisplayName);
        // EXCLUSIVE_EXCLUSIVE: text later inserted at either end of the name is not coloured.
        name.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return name;
    }

    /** Why the item is shown: the section the user follows; null outside a titled section. */
    public static CharSequence getReasonText(FeedItem item, Section section, String navFrom, boolean inverted) {
        // A non-null section must have meta set.
        return section == null || section.meta.title == null ? null
                : FlipboardApplication.instance.getString(R.string.reason_follow_format, section.meta.title);
    }

    /** One of the avatar colours, always the same for the same hash. */
    public static int getAvatarColor(int hash) {
        int[] colors = FlipboardApplication.instance.getResources().getIntArray(R.array.avatar_colors);
        // Java's % keeps the sign of the hash, so -7 % 5 is -2 and abs gives index 2; an empty
        // array throws ArithmeticException.
        return colors[Math.abs(hash % colors.length)];
    }

    /** A round placeholder of the colour, for an avatar that has no image yet. */
    public static Drawable createAvatarPlaceholder(Context context, String name, int size, int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        // The intrinsic size, in pixels, lets the circle be sized without bounds set by a view.
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        return circle;
    }

    /** A ripple of the colour, shaped as the drawable. */
    public static Drawable createRippleDrawable(int color, Drawable shape) {
        // With no content, the shape only serves as the mask that bounds the ripple;
        // RippleDrawable needs API 21.
        return new RippleDrawable(ColorStateList.valueOf(color), null, shape);
    }
}
