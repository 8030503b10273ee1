/*
 * Builds and launches the share intent for a feed item. startShareIntent picks the link, which is
 * the package's short URL or else the item's source URL, and a subject based on the item kind. It
 * then branches on whether the target component's name contains "mail". Mail targets get HTML text
 * plus a footer, with either an attached cover of the current page or a trimmed excerpt; other
 * targets get plain text. saveBitmapToTempFile writes a bitmap to a uniquely named JPEG in the
 * public Downloads directory and returns its file Uri, or null.
 */
package flipboard.sharepackages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.flipping.PageBitmap;
import flipboard.app.flipping.PageBitmapPool;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.TextScanner;
import flipboard.util.FlipboardUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ShareIntentHelper {

    /**
     * Fill the share intent with subject and text (and, for mail apps, a cover image or excerpt), then start it.
     */
    static void startShareIntent(Intent intent, SharePackage sharePackage, FlipboardActivity activity, FeedItem item) {
        // Shortening can leave shortURL null, for example when the shortener response was filtered
        // out, so the item's source URL is used instead.
        String shortURL;
        if (sharePackage.shortURL != null) {
            shortURL = sharePackage.shortURL;
        } else {
            shortURL = item.getSourceURL();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_TEXT, shortURL);

        String title;
        String subject;
        // Status items name the author and service in the subject, and title stays null for them.
        if (item.isStatus()) {
            String format = activity.getString(R.string.tweet_by_name_on_service_format);
            String authorDisplayName = item.authorDisplayName;
            String serviceName = StringUtil.capitalize(item.service);
            // equalsIgnoreCase makes the capitalization of the service name irrelevant here:
            // service "twitter" gets the tweet wording, and any other service gets the status
            // update wording.
            if ("twitter".equalsIgnoreCase(serviceName)) {
                subject = Format.format(format, activity.getString(R.string.tweet), authorDisplayName, serviceName);
                title = null;
            } else {
                subject = Format.format(format, activity.getString(R.string.status_update), authorDisplayName, serviceName);
                title = null;
            }
        } else {
            title = item.title;
            if (title == null) {
                title = "";
            }
            if (item.isPost()) {
                subject = Format.format("%s: %s", activity.getString(R.string.article), title);
            } else if (item.isVideo()) {
                subject = Format.format("%s: %s", activity.getString(R.string.video), title);
            } else if (item.isImage()) {
                subject = Format.format("%s: %s", activity.getString(R.string.picture), title);
            } else if (item.isAlbum()) {
                subject = Format.format("%s: %s", activity.getString(R.string.album), title);
            } else if (item.isAudio()) {
                subject = Format.format("%s: %s", activity.getString(R.string.audio), title);
            } else if (item.isSection()) {
                subject = Format.format(activity.getString(R.string.you_might_like_section_on_flipboard_format), title);
            } else {
                // Items of no listed kind get no subject extra.
                subject = null;
            }
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        String body = null;
        boolean isMail;
        // Requires an explicit intent, because getComponent() must be non-null here; any component
        // whose name contains "mail", in any case, is treated as a mail app.
        if (intent.getComponent().toString().toLowerCase(Locale.US).contains("mail")) {
            boolean attachedCover = false;
            PageBitmap pageBitmap = activity.getCurrentPageBitmap();
            if (pageBitmap != null) {
                File externalCacheDir = activity.getExternalCacheDir();
                if (externalCacheDir != null) {
                    File file = new File(externalCacheDir + "/cover.jpg");
                    // Scale the cover down to at most 600 pixels
                    if (pageBitmap.width > 600) {
                        Matrix matrix = new Matrix();
                        matrix.setScale(600.0F / pageBitmap.width, 600.0F / pageBitmap.width);
                        Bitmap bitmap = pageBitmap.toBitmap(matrix);
                        FlipboardUtil.writeBitmapToFile(bitmap, file);
                        bitmap.recycle();
                    } else {
                        FlipboardUtil.writeBitmapToFile(pageBitmap.toBitmap(null), file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    attachedCover = true;
                }
                // The pooled page bitmap is returned whether or not it was scaled or written.
                PageBitmapPool.release(pageBitmap);
            }
            // There is no cover when no page bitmap or no external cache dir is available. The
            // text excerpt is used instead, and only then is the type set to text/html.
            if (!attachedCover) {
                String strippedExcerptText = item.getStrippedExcerptText();
                if (!TextUtils.isEmpty(strippedExcerptText)) {
                    intent.setType("text/html");
                    // Drop soft hyphens and shorten long excerpts
                    body = strippedExcerptText.replaceAll("\u00ad", "");
                    // Example: a 450-character excerpt keeps its first 297 characters plus "...",
                    // for 300 characters in all.
                    if (body.length() > 300) {
                        body = Format.format("%s...", body.substring(0, 297));
                    }
                }
            }
            isMail = true;
        } else {
            // For non-mail targets the body is the status text or the item title.
            body = item.isStatus() ? item.getPlainText() : item.title;
            intent.setType("text/plain");
            isMail = false;
        }

        // The final text has three cases. With no body it is just the link, wrapped as an anchor
        // for mail. A body without links is joined with the link. A body that already contains a
        // link is sent alone, without the URL.
        if (TextUtils.isEmpty(body)) {
            if (isMail) {
                if (item.isSection()) {
                    shortURL = Format.format(activity.getString(R.string.check_out_section_format), title, shortURL, shortURL);
                } else {
                    shortURL = Format.format("<a href=%s>%s</a>", shortURL, shortURL);
                }
            }
        } else if (TextScanner.findLinks(body, 0).isEmpty()) {
            if (isMail) {
                if (item.isSection()) {
                    shortURL = Format.format("%s<br/><br/>%s",
                            Format.format(activity.getString(R.string.check_out_section_format), title, shortURL, shortURL), body);
                } else {
                    shortURL = Format.format("%s<br/><br/><a href=%s>%s</a>", body, shortURL, shortURL);
                }
            } else {
                shortURL = Format.format("%s\n\n%s", body, shortURL);
            }
        } else {
            shortURL = body;
        }

        // Mail text goes through Html.fromHtml so the anchors and breaks become styled text; the
        // footer format is filled with two URLs.
        if (isMail) {
            String footerFormat = activity.getString(R.string.email_body_footer_format);
            intent.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(Format.format("%s<br/><br/>%s", shortURL, Format.format(footerFormat, "http://www.app.example", FlipboardManager.getAppDownloadUrl()))));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, shortURL);
        }
        activity.startActivity(intent);
    }

    /**
     * Save a bitmap to a file.
     */
    static Uri saveBitmapToTempFile(FlipboardActivity activity, Bitmap bitmap) {
        // Returns null when the bitmap is null, the external cache dir is unavailable, or creating
        // the file throws IOException.
        Uri result = null;
        if (bitmap != null && activity.getExternalCacheDir() != null) {
            try {
                // Create an image file name
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imageFileName = "JPEG_SHARE_" + timestamp + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                storageDir.mkdirs();
                // createTempFile inserts a random part between the prefix and the suffix, so two
                // shares within the same second still get distinct files.
                File image = File.createTempFile(imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        storageDir      /* directory */
                );

                FlipboardUtil.writeBitmapToFile(bitmap, image);

                result = Uri.fromFile(image);
            } catch (IOException e) {

            }
        }
        return result;
    }
}
