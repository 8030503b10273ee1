/*
 * Exercises FlapService's Observable calls against the local test server: uploading an image,
 * shortening a section link or showing the failure, fetching commentary onto an item, streaming
 * people to mention, and following users. Most results are taken with toBlocking().single(), which
 * needs exactly one emission; shortening is subscribed into a Wait.Result, whose await blocks
 * until success or failure arrives. The follow test checks only the usage events written to the
 * "usage" log tag.
 */
package flipboard.service;

import static org.junit.Assert.*;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import flipboard.Wait;
import flipboard.activities.FlipboardActivity;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SearchResultItem;
import flipboard.util.ImageUploadRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class FlapServiceTest {

    @Test
    public void uploadsAnImageWithItsSize() throws Exception {
        File file = File.createTempFile("upload", ".png");
        // A 30 by 20 PNG is written, so the size query on the returned URL shows the upload sent
        // the image's real dimensions.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageUploadRequest request = new ImageUploadRequest();
        request.path = file.getPath();
        request.caption = "a caption";
        String url = FlapService.uploadImage(request).toBlocking().single();
        assertTrue(url, url.endsWith("?width=30&height=20"));
    }

    @Test
    public void shortensASectionOrShowsTheError() {
        FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        final Wait.Result<Pair<String, String>> shortened = new Wait.Result<>();
        // Success and error are both forwarded into the Wait.Result; first holds the remote id
        // given and second the short link, which contains "/s/".
        FlapService.shortenSection(activity, "flipboard/magazine%2F77", "Picks", null, false)
                .subscribe(shortened::notifySuccess, e -> shortened.notifyFailure(e.getMessage()));
        Pair<String, String> pair = shortened.await().value;
        assertEquals("flipboard/magazine%2F77", pair.first);
        assertTrue(pair.second.contains("/s/"));

        final Wait.Result<Pair<String, String>> failed = new Wait.Result<>();
        // A null remote id fails with "Nothing to shorten", and the activity is then left with a
        // fragment tagged "error".
        FlapService.shortenSection(activity, null, "Picks", null, true)
                .subscribe(failed::notifySuccess, e -> failed.notifyFailure(e.getMessage()));
        assertEquals("Nothing to shorten", failed.await().failure);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("error"));
    }

    @Test
    public void fetchedCommentaryIsStoredOnTheItem() {
        FeedItem item = new FeedItem();
        item.id = "tech-1";
        item.socialId = "social-tech-1";
        item.type = "section";
        item.section = new FeedSectionLink();
        // Three social ids are in play: the item's own has commentary on the server, the section
        // link's is "no-commentary" and the cross post has none, so only the item should be
        // filled.
        item.section.socialId = "no-commentary";
        FeedItem crossPost = new FeedItem();
        crossPost.id = "tech-2";
        item.crossPosts = Collections.singletonList(crossPost);
        // One result comes back, and its commentary is also stored on the item: four entries, the
        // first by the expected author, with a share count of 2.
        List<CommentaryResult.Item> result = FlapService.fetchCommentary("flipboard", null, item).toBlocking().single();
        assertEquals(1, result.size());
        assertEquals(4, item.commentary.commentary.size());
        assertEquals("Bob Baker", item.commentary.commentary.get(0).authorDisplayName);
        assertEquals(2, item.commentary.shareCount);
        assertNull(crossPost.commentary);
        assertNull(item.section.commentary);
        // A full-commentary service's secret fetches through its own endpoint.
        item.commentary = null;
        // Clearing item.commentary first makes the next assertion prove this second fetch, using
        // the "twitter" service id and a secret, stored the commentary again.
        assertEquals(1, FlapService.fetchCommentary("twitter", "secret", item).toBlocking().single().size());
        assertEquals(4, item.commentary.commentary.size());
    }

    @Test
    public void streamsPeopleToMention() {
        // PeopleMentionOnSubscribe emits people matching "ali", MentionFilter keeps the ones to
        // offer, and SearchTermSetter stamps each with the term; toList collects them once the
        // source completes.
        List<SearchResultItem> people = Observable.create(new PeopleMentionOnSubscribe("ali"))
                .filter(new MentionFilter())
                .doOnNext(new SearchTermSetter("ali"))
                .toList().toBlocking().single();
        assertEquals(1, people.size());
        assertEquals("Alice Archer", people.get(0).title);
        assertEquals("ali", people.get(0).searchTerm);
        // With no match the source still completes, so toList yields an empty list and does not
        // block.
        assertTrue(Observable.create(new PeopleMentionOnSubscribe("zzz")).toList().toBlocking().single().isEmpty());
    }

    @Test
    public void followSubmitsOneEventPerUser() {
        // User "2" follows users "1" and "3" from a magazine section whose partner id is "p1".
        FlipboardManager.instance.user = new User("2");
        Section section = new Section("flipboard/magazine%2F77");
        section.feed = new FeedSectionLink();
        section.feed.remoteid = "flipboard/magazine%2F77";
        section.feed.feedType = "magazine";
        section.partner = new Section.Partner();
        section.partner.partnerId = "p1";
        List<String> ids = Arrays.asList("1", "3");
        FlapService.getNetwork().follow(ids, "flipboard", null, new SocialFollowTask(ids, section) {
            @Override
            public String getNavSource() {
                return "profile";
            }
        });
        // Following runs off this thread, so the test waits for two usage events, one per id; the
        // second carries the section's partner id.
        Wait.until(() -> ShadowLog.getLogsForTag("usage").size() == 2);
        assertTrue(ShadowLog.getLogsForTag("usage").get(1).msg.contains("\"partner_id\":\"p1\""));
    }
}
