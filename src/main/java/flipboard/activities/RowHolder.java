/*
 * Caches a debug row's image, title and subtext views as its tag.
 */
package flipboard.activities;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView2;

final class RowHolder {
    FLImageView image;
    FLTextView2 title;
    FLTextView2 subtext;
}
