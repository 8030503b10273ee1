package flipboard.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import flipboard.model.FeedSectionLink;

import java.util.List;

public final class FLTextUtil {

    /**
     * The text with each section link's title made a link to its section. The link carries where
     * it was tapped from; fromAuthor marks links in the item author's own text.
     */
    public static CharSequence linkify(String text, List<FeedSectionLink> links, String navFrom, boolean fromAuthor) {
        SpannableString result = new SpannableString(text);
        if (links != null) {
            for (FeedSectionLink link : links) {
                // Only the first place the title appears is linked. A null title, or one not found
                // in the text, is skipped.
                int start = link.title == null ? -1 : text.indexOf(link.title);
                if (start >= 0) {
                    result.setSpan(new URLSpan("section://" + link.remoteid + "?nav_from=" + navFrom + "&from_author=" + fromAuthor),
                            start, start + link.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return result;
    }
}
