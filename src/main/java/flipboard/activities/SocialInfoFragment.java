package flipboard.activities;

import java.util.Collections;
import java.util.List;

/**
 * The social details of an item.
 */
public class SocialInfoFragment {
    /** Services whose commentary is fetched in full, page by page. */
    public static final List<String> FULL_COMMENTARY_SERVICES = Collections.singletonList("twitter");
}
