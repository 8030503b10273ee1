package flipboard.toolbox;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Finds things in text.
 */
public final class TextScanner {

    /** The web links in the text from the index on. */
    public static List<String> findLinks(String text, int from) {
        List<String> links = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        // find(from) resets the matcher and starts at that index. Going on from the last match end
        // keeps a link from being found twice.
        while (matcher.find(from)) {
            links.add(matcher.group());
            from = matcher.end();
        }
        return links;
    }
}
