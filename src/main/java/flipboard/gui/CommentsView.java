/*
 * Shows an item's comments in a vertical RecyclerView backed by a CommentsAdapter. setItem builds
 * a new adapter for the section and item, then starts a commentary fetch on the background
 * scheduler. On the main thread it appends each visible comment as a CommentItem, then refreshes
 * the list and the header through onCommentsChanged. Row views, as they attach, get a long-press
 * that opens the adapter's options dialog. The adapter field, with its comments list and feedItem,
 * is state that onCommentsChanged and the long-press read, so setItem must run before either.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.UserState;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The comments on an item: a header with its social counts, its caption, then its comments, as
 * the server has them. A long press on a comment, or a tap on its body, offers what can be done.
 */
public class CommentsView extends RecyclerView {
    CommentsAdapter adapter;

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // This runs each time a row view attaches, so recycled rows get the listener again. Only
        // comment rows take it; the header row fails the type check.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                ViewHolder holder = getChildViewHolder(view);
                if (holder instanceof CommentHolder) {
                    final CommentHolder commentHolder = (CommentHolder) holder;
                    commentHolder.bodyContainer.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The adapter field is read at the moment of the press, so after a
                            // later setItem the press goes to the current adapter.
                            return CommentsAdapter.showCommentOptions(adapter, commentHolder);
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** Shows the item's comments, fetched from the server, after its caption. */
    public void setItem(Section section, final FeedItem item) {
        // A fresh adapter for each item, so rows of an earlier item are not carried over.
        adapter = new CommentsAdapter(this, getContext(), section, item);
        setAdapter(adapter);
        FlapService.fetchCommentary(item.service, null, item)
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CommentaryResult.Item>>() {
                    @Override
                    public void call(List<CommentaryResult.Item> results) {
                        // Rows come from item.commentary once the fetch completes. When it is
                        // null, nothing is added, but the list and header still refresh.
                        if (item.commentary != null) {
                            for (Commentary commentary : item.commentary.commentary) {
                                // Only entries of type "comment" become rows; other commentary
                                // types and comments by muted authors are left out.
                                if ("comment".equals(commentary.type) && !isMuted(commentary)) {
                                    adapter.comments.add(commentItem(item, commentary));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        onCommentsChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        FlipboardManager.log.warning("%-e", e);
                    }
                });
    }

    /**
     * A comment is muted when its author's username equals one on the signed-in user's muted list.
     * A mute with a null username never matches, and a null commentary username matches none.
     */
    static boolean isMuted(Commentary commentary) {
        for (UserState.MutedAuthor author : FlipboardManager.instance.user.mutedAuthors) {
            if (author.authorUsername != null && author.authorUsername.equals(commentary.authorUsername)) {
                return true;
            }
        }
        return false;
    }

    /** The row of a comment: the user may delete their own, and block or flag others'. */
    static CommentItem commentItem(FeedItem item, Commentary commentary) {
        User user = FlipboardManager.instance.user;
        // equals is called on the signed-in user's uid, so uid must not be null; a null commentary
        // user id simply counts as not the user's own.
        boolean own = user.uid.equals(commentary.userid);
        CommentItem comment = new CommentItem();
        comment.id = commentary.id;
        comment.userId = commentary.userid;
        comment.service = commentary.service;
        comment.text = commentary.text;
        comment.authorUsername = commentary.authorUsername;
        comment.authorDisplayName = commentary.authorDisplayName;
        comment.authorImage = commentary.authorImage;
        // Converts seconds to milliseconds, e.g. 1,500,000,000 becomes 1,500,000,000,000. The long
        // constant keeps the product in long arithmetic.
        comment.dateCreated = commentary.dateCreated * 1000L;
        comment.sectionLinks = commentary.sectionLinks;
        // Marks comments by the item's own poster; a null commentary user id never counts.
        comment.isFromAuthor = commentary.userid != null && commentary.userid.equals(item.userid);
        comment.canDelete = own;
        // Delete needs the user's own comment, while flag needs someone else's, so a row never
        // offers both. Block also needs someone else's comment and an account that is not
        // anonymous.
        comment.canBlock = !own && !user.isAnonymous();
        comment.canFlag = !own;
        return comment;
    }

    /** Keeps the item's comment count at what the list shows, and shows the header again. */
    public void onCommentsChanged() {
        // Counts only rows that are not the caption, e.g. a caption plus three comments gives 3.
        // With no commentary object there is no count to update.
        if (adapter.feedItem.commentary != null) {
            int count = 0;
            for (CommentItem comment : adapter.comments) {
                count += comment.isCaption ? 0 : 1;
            }
            adapter.feedItem.commentary.commentCount = count;
        }
        // Position 0 is the header, which shows the social counts, so it is rebound to show the
        // new count.
        adapter.notifyItemChanged(0);
    }

    /** The header row. */
    public static class HeaderHolder extends ViewHolder {
        public Section section;
        public FeedItem item;
        final TextView title;
        final TextView reason;
        final View socialButtons;
        final TextView likes;
        final TextView reflips;

        public HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.comments_header_title);
            reason = (TextView) view.findViewById(R.id.comments_header_reason);
            socialButtons = view.findViewById(R.id.comments_header_social_buttons);
            likes = (TextView) view.findViewById(R.id.comments_header_likes);
            reflips = (TextView) view.findViewById(R.id.comments_header_reflips);
        }
    }

    /** A comment's row. */
    public static class CommentHolder extends ViewHolder {
        CommentItem commentItem;
        final FLImageView avatar;
        final TextView name;
        final FrameLayout bodyContainer;
        final TextView body;
        /**
         * Strings, sizes and colors are read once when the holder is made, so binding a row need
         * not look them up again.
         */
        final String authorAndTimestampFormat;
        final int avatarSize;
        final int commentDefaultBackgroundColor;
        final int commentRippleWhite;
        final int commentRippleGrey;
        final int commentTextColorBlack;

        public CommentHolder(View view) {
            super(view);
            avatar = (FLImageView) view.findViewById(R.id.comment_avatar);
            name = (TextView) view.findViewById(R.id.comment_name);
            bodyContainer = (FrameLayout) view.findViewById(R.id.comment_body_container);
            body = (TextView) view.findViewById(R.id.comment_body);
            Context context = view.getContext();
            authorAndTimestampFormat = context.getString(R.string.comment_author_and_time_format);
            avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
            commentDefaultBackgroundColor = ContextCompat.getColor(context, R.color.comment_background);
            commentRippleWhite = ContextCompat.getColor(context, R.color.white);
            commentRippleGrey = ContextCompat.getColor(context, R.color.gray_light);
            commentTextColorBlack = ContextCompat.getColor(context, R.color.text_black);
        }
    }
}
