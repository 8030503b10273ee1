/*
 * Picks a share-text template and stores the formatted text in the package. The checks run in
 * order: a sectionUrl together with a public magazine, a topic (privacy not checked), or a public
 * generic section gives a template filled with the short URL, section title and section URL.
 * Otherwise section items and all other items get templates that take the short URL alone.
 */
package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Format;

import rx.functions.Action1;

/**
 * Sets the 'text' share string from a template based on SharePackage contents.
 */
public final class ShareTextBuilder implements Action1 {

    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;

    public ShareTextBuilder(FlipboardActivity activity, Section section, FeedItem item) {
        this.activity = activity;
        this.section = section;
        this.item = item;
    }

    @Override
    public void call(Object o) {
        SharePackage sharePackage = (SharePackage) o;

        String shortUrl = sharePackage.shortURL;
        String sectionUrl = sharePackage.sectionUrl;

        String text;

        // sectionUrl stays null for section items, because ShareLinkResolver skips section
        // shortening for them, so they reach the item.isSection branch; stories in private
        // magazines or private generic sections get the no-section text.
        if (sectionUrl != null && section.isMagazine() && !section.meta._private) {
            text = Format.format(activity.getString(R.string.share_package_story_magazine), shortUrl, section.getTitle(), sectionUrl);
        } else if (sectionUrl != null && section.isTopic()) {
            text = Format.format(activity.getString(R.string.share_package_story_topic), shortUrl, section.getTitle(), sectionUrl);
        } else if (sectionUrl != null && section.isGenericSection() && !section.meta._private) {
            text = Format.format(activity.getString(R.string.share_package_story_generic), shortUrl, section.getTitle(), sectionUrl);
        } else if (item.isSection()) {
            text = Format.format(activity.getString(R.string.you_might_like_section_on_flipboard_format), shortUrl);
        } else {
            text = Format.format(activity.getString(R.string.share_package_story_no_section), shortUrl);
        }

        sharePackage.text = text;
    }
}
