/*
 * Feeds a RecyclerView with one header row about the feed item, followed by one row per
 * CommentItem; when the item's own caption is shown, it is the first comment. Adapter position 0
 * is always the header, so comment index i sits at position i + 1, and any removal must notify
 * with that offset. The static helpers act on a long-pressed comment: showCommentOptions builds a
 * dialog whose CommentOptionsListener receives the index of each offered action, and
 * removeComment, flagComment and blockUser each send a FlapService request on the background
 * scheduler, bound to the comments view. Removals change the shared comments list through
 * DeleteCommentSubscriber or RemoveCommentSubscriber, which then notify the adapter.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.OptionsDialog;
import flipboard.gui.section.SectionStyles;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserState;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.KeyboardHelper;
import flipboard.toolbox.MathUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.DrawableUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Container adapter for comments.
 */
public final class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bound into every network call through RxLifecycle.bindView, and told by
     * DeleteCommentSubscriber when the list changes.
     */
    final CommentsView commentsView;
    final Section section;
    final FeedItem feedItem;
    /**
     * Backing list for the comment rows: index i is shown at adapter position i + 1. The
     * subscribers change it in place, and every change must be followed by an adapter
     * notification.
     */
    final List<CommentItem> comments;
    List<UserState.MutedAuthor> mutedAuthors;

    /**
     * Resolved once in the constructor. blockLabel is a format string that showCommentOptions
     * fills with the author's display name.
     */
    String flagLabel, removeLabel, blockLabel;

    private final LayoutInflater inflater;

    /**
     * Asks the server to remove the comment; the subscriber drops it from the list once done.
     */
    static void removeComment(CommentsAdapter adapter, FlipboardActivity activity, CommentItem commentItem) {
        // Runs on the background scheduler but delivers on the main thread, because
        // DeleteCommentSubscriber edits the comments list and notifies the adapter.
        FlapService.getNetwork().removeComment(adapter.feedItem.getSocialId(), commentItem.id)
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindView(adapter.commentsView))
                .subscribe(new DeleteCommentSubscriber(adapter, activity, commentItem));
    }

    /**
     * Reports the comment, mutes its author and removes the author's comments from the list.
     */
    static void flagComment(CommentsAdapter adapter, CommentItem commentItem) {
        Section section = adapter.section;
        FeedItem item = adapter.feedItem;
        String commentId = commentItem.id;
        // The feed item can name its own section to report. Otherwise the section's remote id is
        // used.
        String sectionIdToReport = item.getSectionIdToReportWhenFlagged();
        String sectionId = sectionIdToReport == null ? section.meta.remoteid : sectionIdToReport;
        // The result is handed to a plain SimpleSubscriber, so local muting and removal below do
        // not wait for the server.
        FlapService.getNetwork().flagComment(item.getSocialId(), sectionId, item.sourceURL, "reportComment", commentId)
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .compose(RxLifecycle.bindView(adapter.commentsView))
                .subscribe(new SimpleSubscriber());

        // The author is muted from the comment's own fields. The MutedAuthor key is the username,
        // display name and service, not the user id used for filtering below.
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorUsername = commentItem.authorUsername;
        author.authorDisplayName = commentItem.authorDisplayName;
        author.serviceName = commentItem.service;
        FlipboardManager.instance.user.muteAuthors(Collections.singletonList(author), null);

        String userId = commentItem.userId;
        // Without commentary there is nothing to prune locally, and the list is left unchanged.
        if (adapter.feedItem.commentary != null) {
            // Observable.from with no scheduler runs synchronously on the calling thread.
            // AuthorCommentFilter is built from the flagged comment's user id, and
            // RemoveCommentSubscriber refreshes the whole adapter once the stream completes.
            Observable.from(adapter.feedItem.commentary.commentary)
                    .filter(new AuthorCommentFilter(adapter, userId))
                    .subscribe(new RemoveCommentSubscriber(adapter));
        }
    }

    /**
     * Shows the options available for a long-pressed comment.
     */
    static boolean showCommentOptions(CommentsAdapter adapter, CommentsView.CommentHolder holder) {
        CommentItem commentItem = holder.commentItem;
        // Counts one entry per allowed action plus one for copy. For example, canDelete false,
        // canBlock true and canFlag true give 0 + 1 + 1 + 1 = 3 options.
        int optionCount = (commentItem.canDelete ? 1 : 0) + (commentItem.canBlock ? 1 : 0)
                + (commentItem.canFlag ? 1 : 0) + 1;
        CharSequence[] options = new CharSequence[optionCount];
        int index = 0;

        // Absent actions keep index -1, so the listener never matches them to a clicked row. In
        // the example above, block is 0, flag is 1, copy is 2 and remove stays -1.
        int removeIndex = -1;
        if (commentItem.canDelete) {
            options[index] = adapter.removeLabel;
            removeIndex = index;
            index++;
        }
        int blockIndex = -1;
        if (commentItem.canBlock) {
            options[index] = Format.format(adapter.blockLabel, commentItem.authorDisplayName);
            blockIndex = index;
            index++;
        }
        int flagIndex = -1;
        if (commentItem.canFlag) {
            options[index] = adapter.flagLabel;
            flagIndex = index;
            index++;
        }
        // "copy" is always the last option
        int copyIndex = index;
        options[copyIndex] = adapter.commentsView.getResources().getString(R.string.copy_button);

        // The item view's context must resolve to a FlipboardActivity, because the dialog is shown
        // on it and the listener gets it.
        FlipboardActivity activity = (FlipboardActivity) KeyboardHelper.getActivity(holder.itemView.getContext());
        OptionsDialog dialog = new OptionsDialog();
        dialog.items = options;
        dialog.listener = new CommentOptionsListener(adapter, flagIndex, holder, activity, removeIndex, blockIndex, copyIndex);
        dialog.show(activity, "comment_options");
        return optionCount != 0;
    }

    static void blockUser(CommentsAdapter adapter, CommentItem commentItem) {
        // Blocks by the comment's user id only. The comment rows are not changed here.
        FlapService.getNetwork().block(Collections.singletonList(commentItem.userId), "flipboard")
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindView(adapter.commentsView))
                .subscribe(new SimpleSubscriber());
    }

    /**
     * The labels are read here, and the caption row is added now, before any binding.
     */
    public CommentsAdapter(CommentsView commentsView, Context context, Section section, FeedItem item) {
        this.commentsView = commentsView;
        inflater = LayoutInflater.from(context);
        this.section = section;
        this.feedItem = item;
        Resources resources = context.getResources();
        flagLabel = resources.getString(R.string.flag_inappropriate);

        removeLabel = resources.getString(R.string.action_sheet_remove_comment);

        blockLabel = resources.getString(R.string.block_user_with_name);

        // Ids are positions, which shift when a comment is removed, so they are not stable.
        setHasStableIds(false);

        comments = new ArrayList<>();

        String captionText = item.getPlainText();
        // The caption becomes a comment only when the item does not hide it and its plain text is
        // non-empty. Otherwise the list starts empty, and only the header row shows.
        if (!item.hideCaptionInAttribution && (captionText != null && captionText.length() > 0)) {
            CommentItem commentItem = new CommentItem();
            commentItem.isFromAuthor = true;
            commentItem.isCaption = true;
            commentItem.service = item.service;
            commentItem.authorImage = SectionStyles.getAuthorImage(item.authorImage, commentItem.service);
            commentItem.authorUsername = item.authorUsername;
            commentItem.userId = item.userid;
            // The caption takes the feed item's id. RemoveCommentSubscriber checks isCaption so
            // that this shared id never removes it.
            commentItem.id = item.id;
            commentItem.text = captionText;
            commentItem.authorDisplayName = item.authorDisplayName;
            // Stored as the feed item's value times 1000 (for example 1700 becomes 1700000), since
            // comment dates are passed to TimeUtil.formatRelative unchanged at bind time.
            commentItem.dateCreated = item.dateCreated * 1000L;
            commentItem.authorSectionLink = item.getAuthorSectionLink();
            comments.add(commentItem);
            // Set after adding, which still affects the stored object. It is never deletable,
            // flaggable or blockable, so its bubble is not long-clickable.
            commentItem.canDelete = false;
            commentItem.canFlag = false;
            commentItem.canBlock = false;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whether or not any comments exist. getItemCount adds one row
        // for it.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // Matches type 0 from getItemViewType. Any other type inflates a comment row.
            case 0: // header
                viewHolder = new CommentsView.HeaderHolder(inflater.inflate(R.layout.comments_header_view, parent, false));
                break;
            default: // body
                viewHolder = new CommentsView.CommentHolder(inflater.inflate(R.layout.comment_view, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                CommentsView.HeaderHolder holder = (CommentsView.HeaderHolder) viewHolder;
                Section section = this.section;
                FeedItem item = this.feedItem;
                holder.section = section;
                holder.item = item;

                Resources resources = holder.itemView.getResources();
                // Stays null when the item has no author section link, so the title then carries
                // no magazine byline.
                CharSequence strToc = null;
                FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
                if (authorSectionLink != null) {
                    String tocinfo = Format.format(holder.itemView.getResources().getString(R.string.toc_magazine_byline), authorSectionLink.title);
                    strToc = FLTextUtil.linkify(tocinfo, Collections.singletonList(authorSectionLink), "socialCard", false);
                }
                CharSequence nameandurl = SectionStyles.getFlipAttribution(item, section, "socialCard", ContextCompat.getColor(holder.itemView.getContext(), R.color.link_blue), false, false);
                CharSequence flippedInToc;
                // With an attribution, the title reads header text, a space, the attribution, then
                // a space and the byline if present. Without one, only the byline is shown, which
                // may be null.
                if (!TextUtils.isEmpty(nameandurl)) {
                    flippedInToc = TextUtils.concat(resources.getString(R.string.social_flipped_in_header), " ", nameandurl, strToc == null ? "" : TextUtils.concat(" ", strToc));
                } else {
                    flippedInToc = strToc;
                }
                holder.title.setText(flippedInToc);
                // LinkMovementMethod is needed so the linkified spans in the title respond to
                // taps.
                holder.title.setMovementMethod(LinkMovementMethod.getInstance());
                CharSequence attribution = SectionStyles.getReasonText(item, section, "socialCard", false);
                // The reason row is hidden when empty and shown again when set, because header
                // holders can be reused.
                if (TextUtils.isEmpty(attribution)) {
                    holder.reason.setVisibility(View.GONE);
                } else {

                    holder.reason.setVisibility(View.VISIBLE);
                    holder.reason.setText(attribution);
                }

                if (item.commentary == null) {
                    holder.socialButtons.setVisibility(View.GONE);
                } else {
                    holder.socialButtons.setVisibility(View.VISIBLE);
                    int likeCount = item.commentary.likeCount;
                    int reflipCount = item.commentary.shareCount;
                    // Only a count of exactly 1 takes the singular format: 0 or 3 likes use the
                    // plural one.
                    String likesFormat = resources.getString(likeCount == 1 ?
                            R.string.liked_this_inline_n_person_format : R.string.liked_this_inline_n_people_format);
                    String likesString = Format.format(likesFormat, likeCount);
                    holder.likes.setText("\u2661 " + likesString);
                    // In restricted mode the reflip count is hidden entirely, and only likes are
                    // shown.
                    if (FlipboardManager.instance.isRestrictedMode()) {
                        holder.reflips.setVisibility(View.GONE);
                    } else {
                        holder.reflips.setVisibility(View.VISIBLE);
                        String reflipsFormat = resources.getString(reflipCount == 1 ?
                                R.string.reflip_single_inline_format : R.string.reflips_multiple_inline_format);
                        String reflipsString = Format.format(reflipsFormat, reflipCount);
                        holder.reflips.setText("+ " + reflipsString);
                    }
                    // A count of zero leaves nothing to open, so the view is not clickable.
                    holder.likes.setClickable(likeCount != 0);
                    holder.reflips.setClickable(reflipCount != 0);
                }
            } break;
            default: {
                CommentsView.CommentHolder holder = (CommentsView.CommentHolder) viewHolder;
                // Shifted by one for the header, so position 1 shows comments[0].
                CommentItem item = comments.get(position - 1);
                holder.commentItem = item;

                Context context = holder.itemView.getContext();
                holder.name.setText(Format.format(holder.authorAndTimestampFormat, item.authorDisplayName, TimeUtil.formatRelative(context, item.dateCreated, true)));
                // The color comes from the display name's hash, so the same name always gets the
                // same avatar color. Author bubbles reuse that color below.
                int avatarBackgroundColor = SectionStyles.getAvatarColor(item.authorDisplayName.hashCode());
                Drawable placeholderDrawable = SectionStyles.createAvatarPlaceholder(holder.itemView.getContext(), item.authorDisplayName, holder.avatarSize, avatarBackgroundColor);
                holder.avatar.setPlaceholder(placeholderDrawable);
                holder.avatar.setImage(item.authorImage);
                if (FlipboardManager.instance.isRestrictedMode()) {
                    holder.avatar.setClickable(false);
                }
                // Long texts are cut to at most 1500 characters before linkifying.
                String message = MathUtil.truncate(item.text, 1500);
                holder.body.setText(FLTextUtil.linkify(message, item.sectionLinks, "sectionLink", item.isFromAuthor));

                Drawable curvedBackground = ContextCompat.getDrawable(context, R.drawable.comment_bubble);
                // Author comments are tinted with the author's avatar color, with white text and a
                // white ripple. Other comments use the holder's default background, black text and
                // a grey ripple.
                DrawableUtil.tint(curvedBackground, item.isFromAuthor ? avatarBackgroundColor : holder.commentDefaultBackgroundColor);
                KeyboardHelper.setBackground(holder.bodyContainer, curvedBackground);

                int rippleColor = item.isFromAuthor ? holder.commentRippleWhite : holder.commentRippleGrey;
                holder.bodyContainer.setForeground(SectionStyles.createRippleDrawable(rippleColor, curvedBackground));
                holder.body.setTextColor(item.isFromAuthor ? Color.WHITE : holder.commentTextColorBlack);

                // Long-clickable when the comment can be deleted or flagged, or its author blocked
                holder.bodyContainer.setLongClickable(item.canDelete || item.canFlag || item.canBlock);
                // The click listener is attached only when the container already reports
                // clickable. Otherwise any listener left on a reused holder is cleared.
                if (holder.bodyContainer.isClickable()) {
                    holder.bodyContainer.setOnClickListener(new BodyClickListener(this, holder));
                } else {
                    holder.bodyContainer.setOnClickListener(null);
                }
            } break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty comment list still yields a count of 1.
        return comments.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
