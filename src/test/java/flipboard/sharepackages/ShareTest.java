/*
 * Tests the share flow: ShareLinkResolver fills short and section URLs, ShareTextBuilder writes
 * the text, ShareHelper and ShareIntentHelper start intents to a chat or a mail component,
 * ArticlePackage renders share cards, and sharing a card depends on the storage permission. setUp
 * builds a laid-out activity, a topic section titled "Technology" and the item "tech-1" parsed
 * from the server's JSON. The shared helper waits for the next started activity and takes it, so
 * each call sees the following intent.
 */
package flipboard.sharepackages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import flapserver.FlapServer;
import flipboard.Wait;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.json.JsonUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class ShareTest {
    /**
     * Intents to CHAT are checked as plain text, and those to MAIL as HTML with attachments.
     */
    static final ComponentName CHAT = new ComponentName("com.chat", "com.chat.Share");
    static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");
    FlipboardActivity activity;
    Section section;
    FeedItem item;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        activity.setContentView(new View(activity));
        section = new Section("flipboard/topic%2Ftechnology");
        section.meta.title = "Technology";
        section.meta.feedType = "topic";
        item = JsonUtil.fromJson(FlapServer.shared().findItem("tech-1").toString(), FeedItem.class);
    }

    Intent shared() {
        // peek waits without consuming; get then removes the intent so the next call sees the next
        // one.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksAreShortenedUnlessTheItemIsASection() {
        SharePackage sp = new SharePackage();
        sp.sourceURL = item.sourceURL;
        List<Object> done = new ArrayList<>();
        ((rx.Observable<Object>) new ShareLinkResolver(item, section, activity).call(sp)).subscribe(done::add);
        Wait.until(() -> !done.isEmpty());
        assertSame(sp, done.get(0));
        assertTrue(sp.shortURL, sp.shortURL.startsWith(FlapServer.shared().baseUrl() + "/s/"));
        // The section URL encodes the remote id once more: "/" becomes %2F and the existing %2F
        // becomes %252F.
        assertEquals(FlapServer.shared().baseUrl() + "/section/flipboard%2Ftopic%252Ftechnology", sp.sectionUrl);

        item.type = "section";
        SharePackage own = new SharePackage();
        own.sourceURL = "https://news.example/section";
        // For an item of type "section" the source URL becomes the short URL as it stands, with no
        // subscription or wait.
        new ShareLinkResolver(item, section, activity).call(own);
        assertEquals("https://news.example/section", own.shortURL);
    }

    @Test
    public void textFollowsTheSectionKind() {
        SharePackage sp = new SharePackage();
        sp.shortURL = "S";
        sp.sectionUrl = "T";
        new ShareTextBuilder(activity, section, item).call(sp);
        // A topic section adds "more about" and its title before the section URL.
        assertEquals("S, more about Technology: T", sp.text);
        section.meta.feedType = "magazine";
        new ShareTextBuilder(activity, section, item).call(sp);
        assertEquals("S, from the magazine Technology: T", sp.text);
        section.meta._private = true;
        new ShareTextBuilder(activity, section, item).call(sp);
        // A private magazine gives only the short URL.
        assertEquals("S", sp.text);
        section.meta.feedType = "publisher";
        section.meta._private = false;
        new ShareTextBuilder(activity, section, item).call(sp);
        assertEquals("S, from Technology: T", sp.text);
        sp.sectionUrl = null;
        item.type = "section";
        new ShareTextBuilder(activity, section, item).call(sp);
        // A section item without a section URL gets the "You might like" form.
        assertEquals("You might like S", sp.text);
    }

    @Test
    public void sharesToChatAndMailApps() {
        // false means no card is attached; chat gets plain text, a subject of "Article: " plus the
        // title, and text of the title, a blank line and the short link.
        ShareHelper.shareItem(activity, section, item, CHAT, false);
        Intent chat = shared();
        assertEquals("text/plain", chat.getType());
        assertEquals("Article: Chips get smaller", chat.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(chat.getStringExtra(Intent.EXTRA_TEXT).startsWith("Chips get smaller\n\n" + FlapServer.shared().baseUrl() + "/s/"));

        // Mail gets HTML with the footer and the page, scaled to 600 px, attached.
        ShareHelper.shareItem(activity, section, item, MAIL, false);
        Intent mail = shared();
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Get the app: https://www.app.example/download"));
        assertEquals("cover.jpg", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void subjectsAndBodiesFollowTheItem() {
        // The activity is only created, not set up; startShareIntent still starts the intent
        // directly.
        FlipboardActivity unlaid = Robolectric.buildActivity(FlipboardActivity.class).create().get();
        String[][] cases = {{"video", "Video: Chips get smaller"}, {"image", "Picture: Chips get smaller"}, {"album", "Album: Chips get smaller"},
                {"audio", "Audio: Chips get smaller"}, {"section", "You might like Chips get smaller"}};
        for (String[] kind : cases) {
            item.type = kind[0];
            ShareIntentHelper.startShareIntent(new Intent().setComponent(CHAT), new SharePackage(), unlaid, item);
            assertEquals(kind[1], shadowOf(unlaid).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        }
        item.type = "status";
        item.service = "twitter";
        ShareIntentHelper.startShareIntent(new Intent().setComponent(CHAT), new SharePackage(), unlaid, item);
        Intent status = shadowOf(unlaid).getNextStartedActivity();
        // A status item's subject names its author and the service, and its text is the status
        // then its source URL.
        assertEquals("Tweet by Alice Archer on Twitter", status.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Chips are getting smaller every year\n\nhttps://news.example/chips", status.getStringExtra(Intent.EXTRA_TEXT));

        // Without a page to attach, mail gets the excerpt, cut to 300 characters.
        item.type = "post";
        // Tags are stripped from the excerpt: 297 characters plus "..." make the 300.
        item.excerptText = "<p>" + "e".repeat(400) + "</p>";
        ShareIntentHelper.startShareIntent(new Intent().setComponent(MAIL), new SharePackage(), unlaid, item);
        Intent mail = shadowOf(unlaid).getNextStartedActivity();
        assertEquals("text/html", mail.getType());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("e".repeat(297) + "...\n\nhttps://news.example/chips"));
    }

    @Test
    public void shareCardsShowThePhotoOrThePlainStyleAndAreReadyOnce() {
        ArticlePackage card = (ArticlePackage) LayoutInflater.from(activity).inflate(R.layout.share_package_article, null);
        List<SharePackageView> ready = new ArrayList<>();
        // Ready events are subscribed before bind, so the one emission is not missed.
        card.getReadyEvents().subscribe(ready::add);
        item.flipmagURL = "https://news.example/flipmag";
        item.image = new Image();
        item.image.smallURL = FlapServer.shared().baseUrl() + "/images/chips.png";
        item.image.attribution = "Photo: Bob";
        item.image.original_width = 400;
        item.image.original_height = 300;
        // This item has a photo with attribution and a 400 by 300 size.
        card.bind(section, item);
        assertEquals("Chips get smaller", card.titleView.getText().toString());
        assertEquals("Alice Archer", card.publisherTextView.getText().toString());
        assertEquals("Photo: Bob", card.imageAttributionTextView.getText().toString());
        // With a photo the text sits on a gradient and the image view gets a foreground.
        assertTrue(card.textContainer.getBackground() instanceof GradientDrawable);
        assertNotNull(card.backgroundImageView.getForeground());
        Wait.until(() -> ready.size() == 1);
        assertEquals(1.66f, card.getAspectRatio(), 0.001f);

        // A failing image, or no photo at all, gives the plain grey style, ready once.
        ArticlePackage failed = (ArticlePackage) LayoutInflater.from(activity).inflate(R.layout.share_package_article, null);
        List<SharePackageView> failedReady = new ArrayList<>();
        failed.getReadyEvents().subscribe(failedReady::add);
        item.image.smallURL = FlapServer.shared().baseUrl() + "/missing.png";
        failed.bind(section, item);
        Wait.until(() -> failedReady.size() == 1);
        // After the image fails the card is still ready once, with no foreground, the grey colour
        // and the attribution hidden.
        assertNull(failed.backgroundImageView.getForeground());
        assertEquals(activity.getColor(R.color.gray_share_package), ((ColorDrawable) failed.backgroundImageView.getBackground()).getColor());
        assertEquals(View.GONE, failed.imageAttributionTextView.getVisibility());
    }

    @Test
    public void theCardIsAttachedOnlyWithTheStoragePermission() {
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Asking for a card first requests the storage permission; when it is granted the intent
        // carries a card file named starting "JPEG_SHARE_".
        ShareHelper.shareItem(activity, section, item, CHAT, true);
        Wait.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent withCard = shared();
        assertTrue(((Uri) withCard.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment().startsWith("JPEG_SHARE_"));

        ShareHelper.shareItem(activity, section, item, CHAT, true);
        Wait.until(() -> true);
        activity.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        // When the permission is denied, a toast reports the failure.
        Wait.until(() -> "Sharing failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // Every intent started is drained and checked, so none of them targets CHAT.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(CHAT, next.getComponent());
        }
    }
}
