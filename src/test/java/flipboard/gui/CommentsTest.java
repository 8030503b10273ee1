/*
 * Robolectric tests for the comments screen opened on an item held by the replacement server, with
 * a header row at position 0 and one row per comment after it. open builds the screen and waits
 * for a given number of rows, text reads a view inside a row, and longPress opens a row's options
 * dialog by its fragment tag. The tests check the header, how comment bodies look, which options
 * each comment offers, and what removing, blocking and flagging do to the adapter, the signed-in
 * user and the server data.
 */
package flipboard.gui;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flapserver.FlapServer;
import flipboard.Wait;
import flipboard.activities.CommentsActivity;
import flipboard.app.R;
import flipboard.gui.dialog.OptionsDialog;
import flipboard.service.FlipboardManager;

import java.util.Arrays;

/**
 * The tall screen matters: open counts laid-out child views, so every row must fit on screen to be
 * counted and reachable by position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class CommentsTest {

    @Before
    public void setUp() {
        // Each test runs signed in as user 1, with that user's followed sections loaded. The
        // options a comment offers depend on who is signed in.
        FlipboardManager.instance.signIn("1");
        Wait.until(FlipboardManager.instance.user::hasFollowedSections);
    }

    /** The comments screen for the item, once its comments have loaded. */
    static CommentsView open(String itemId, int rows) {
        // The item is passed as the server's current JSON for it, so changes a test makes to that
        // JSON before opening show up on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("sectionid", "flipboard/topic%2Ftechnology").putExtra("item", FlapServer.shared().findItem(itemId).toString());
        CommentsView view = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get().commentsView;
        // Waits for the header row plus one row per comment.
        Wait.until(() -> view.getChildCount() == rows);
        return view;
    }

    static String text(CommentsView view, int position, int id) {
        // Throws NullPointerException if no row at that position is laid out.
        return ((android.widget.TextView) view.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static OptionsDialog longPress(CommentsView view, int position) {
        CommentsView.CommentHolder holder = (CommentsView.CommentHolder) view.findViewHolderForAdapterPosition(position);
        holder.bodyContainer.performLongClick();
        Wait.until(() -> true);
        // The dialog is found by its fragment tag after the long press and a pass through
        // Wait.until, and returned for its items and listener.
        return (OptionsDialog) ((flipboard.activities.FlipboardActivity) view.getContext()).getSupportFragmentManager().findFragmentByTag("comment_options");
    }

    @Test
    public void showsTheHeaderCaptionAndComments() {
        CommentsView view = open("tech-1", 5);
        assertEquals("Flipped by Alice Archer in Alice's Tech Picks", text(view, 0, R.id.comments_header_title));
        assertEquals("Because you follow Technology", text(view, 0, R.id.comments_header_reason));
        assertEquals("\u2661 1 like", text(view, 0, R.id.comments_header_likes));
        assertEquals("+ 2 reflips", text(view, 0, R.id.comments_header_reflips));
        assertEquals("Chips are getting smaller every year", text(view, 1, R.id.comment_body));
        assertTrue(text(view, 2, R.id.comment_name).startsWith("Bob Baker · "));
        Spanned body = (Spanned) ((android.widget.TextView) view.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.comment_body)).getText();
        // The link in this comment body opens its section, with these query parameters.
        assertEquals("section://flipboard/topic%2Ftechnology?nav_from=sectionLink&from_author=false", body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
        // The author's own comment is white on their colour.
        assertEquals(Color.WHITE, ((android.widget.TextView) view.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.comment_body)).getCurrentTextColor());

        // With restricted mode on, the reflip count in the header is hidden.
        FlipboardManager.instance.prefs.edit().putBoolean("restricted_mode", true).commit();
        CommentsView restricted = open("tech-1", 5);
        assertEquals(View.GONE, restricted.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comments_header_reflips).getVisibility());
        // The second item has no comments, so only the header shows: the title leaves out the
        // magazine and the social buttons are hidden.
        FlapServer.shared().findItem("tech-2").addProperty("authorDisplayName", "Bob Baker");
        CommentsView noCommentary = open("tech-2", 1);
        assertEquals("Flipped by Bob Baker", text(noCommentary, 0, R.id.comments_header_title));
        assertEquals(View.GONE, noCommentary.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comments_header_social_buttons).getVisibility());
    }

    @Test
    public void optionsFollowWhatTheUserMayDo() {
        CommentsView view = open("tech-1", 5);
        // Another user's comment offers block and flag, while the user's own comment offers
        // removal instead.
        assertEquals(Arrays.asList("Block Bob Baker", "Flag as inappropriate", "Copy"), Arrays.asList(longPress(view, 2).items));
        OptionsDialog own = longPress(view, 3);
        assertEquals(Arrays.asList("Remove comment", "Copy"), Arrays.asList(own.items));
        // For the own comment, item 1 copies the body to the clipboard and item 0 removes it. That
        // leaves three entries in the adapter and drops that comment's id from the server item.
        own.listener.onClick(null, 1);
        assertEquals("Agreed", ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        own.listener.onClick(null, 0);
        Wait.until(() -> view.adapter.comments.size() == 3);
        assertFalse(FlapServer.shared().findItem("tech-1").toString().contains("\"c2\""));
        // Removing it again fails on the server: the message bar tells.
        CommentsAdapter.removeComment(view.adapter, (flipboard.activities.FlipboardActivity) view.getContext(), view.adapter.comments.get(1));
        CommentsAdapter.removeComment(view.adapter, (flipboard.activities.FlipboardActivity) view.getContext(), view.adapter.comments.get(1));
        Wait.until(() -> ((flipboard.activities.FlipboardActivity) view.getContext()).getMessageBar().getVisibility() == View.VISIBLE);
        assertEquals("Could not Remove. Please try again.", ((flipboard.activities.FlipboardActivity) view.getContext()).getMessageBar().textView.getText().toString());

        // A tap on a body offers the same options: the caption can only be copied.
        view.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_body_container).performClick();
        Wait.until(() -> true);
        assertEquals(Arrays.asList("Copy"), Arrays.asList(((OptionsDialog) ((flipboard.activities.FlipboardActivity) view.getContext())
                .getSupportFragmentManager().findFragmentByTag("comment_options")).items));
    }

    @Test
    public void flaggingMutesTheAuthorAndDropsTheirComments() {
        CommentsView view = open("tech-1", 5);
        // Row 4 belongs to another user. Option 0 blocks its author on the server, and option 1
        // then flags the comment.
        OptionsDialog options = longPress(view, 4);
        options.listener.onClick(null, 0);
        Wait.until(() -> FlapServer.shared().findUser("uid", "1").has("blocked"));
        options.listener.onClick(null, 1);
        // Flagging drops that author's comments locally, leaving two, and adds the author to the
        // user's muted list. The server item gets a reportComment flag.
        Wait.until(() -> view.adapter.comments.size() == 2);
        assertEquals("Agreed", view.adapter.comments.get(1).text);
        assertEquals("bob", FlipboardManager.instance.user.mutedAuthors.get(0).authorUsername);
        Wait.until(() -> FlapServer.shared().findItem("tech-1").has("flags"));
        assertEquals("reportComment", FlapServer.shared().findItem("tech-1").getAsJsonArray("flags").get(0).getAsString());
    }
}
