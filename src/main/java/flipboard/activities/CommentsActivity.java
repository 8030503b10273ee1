/*
 * Shows the comments on one item: the item arrives as JSON in the "item" extra and the section id
 * in the "sectionid" extra, and both go to the CommentsView in the comments_screen layout.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.CommentsView;
import flipboard.json.JsonUtil;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The comments on an item of a section.
 */
public class CommentsActivity extends FlipboardActivity {
    public CommentsView commentsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_screen);
        String sectionId = getIntent().getStringExtra("sectionid");
        Section section = FlipboardManager.instance.user.getSection(sectionId);
        commentsView = (CommentsView) findViewById(R.id.comments_view);
        // If the signed-in user has no section with this id, a Section is built from the id, so
        // the view is never given a null section.
        commentsView.setItem(section != null ? section : new Section(sectionId), JsonUtil.fromJson(getIntent().getStringExtra("item"), FeedItem.class));
    }
}
