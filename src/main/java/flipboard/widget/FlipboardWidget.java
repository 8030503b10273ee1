/*
 * Builds each home-screen widget's views in two steps. onUpdate first pushes the title and a tap
 * intent with updateAppWidget, then fetches the item's image on FlipboardManager.executor and adds
 * it with partiallyUpdateAppWidget, so the text appears without waiting on the network. Subclasses
 * supply only the layout and the type string that tags the launch intent. Items and the section
 * come from the shared FlipboardWidgetManager, whose updating flag keeps the section fetch from
 * being started twice.
 */
package flipboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.squareup.okhttp.Response;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;

/**
 * A home-screen widget: each widget shows the manager's next item, its title and then its image;
 * a tap opens the app with the widget's extras.
 */
public abstract class FlipboardWidget extends AppWidgetProvider {
    public static final String EXTRA_TYPE = "widget_type";
    public static final String EXTRA_METHOD = "widget_method";

    /**
     * Layout resource inflated into a fresh RemoteViews for every widget of this kind.
     */
    abstract int getLayout();

    /**
     * Value put under EXTRA_TYPE in the launch intent, such as "small" or "medium".
     */
    abstract String getType();

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
        // With nothing to show, the cover stories are fetched, once in the manager's life: the
        // fetch's END_UPDATE updates the widgets again, and a failed or unusable one starts no other.
        if (!manager.hasWidgetItems() && !manager.updating) {
            // The flag is set before getSection, so an update arriving while the fetch runs does
            // not start another one.
            manager.updating = true;
            manager.getSection();
        }
        for (final int widgetId : appWidgetIds) {
            // A null item leaves the layout's own title and image, and the tap opens the app
            // without the section and item extras.
            WidgetItem widgetItem = manager.nextItem(widgetId);
            final RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    .putExtra("launch_from", "widget").putExtra(EXTRA_TYPE, getType()).putExtra(EXTRA_METHOD, "tap")
                    .putExtra("extra_opened_from_widget", true);
            if (widgetItem != null) {
                views.setTextViewText(R.id.widget_title, widgetItem.item.getTitle());
                open.putExtra("widget_section_id", manager.section.meta.remoteid).putExtra("widget_item_id", widgetItem.item.id);
            }
            // The widget id is the request code, so each widget keeps its own PendingIntent;
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, widgetId, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(widgetId, views);
            if (widgetItem != null) {
                // The background task captures only the url, the views and the widget id.
                final String url = widgetItem.image.getUrl();
                FlipboardManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Response response = NetworkManager.instance.execute(NetworkManager.instance.newRequestBuilder().url(url).build(), true);
                            byte[] bytes = NetworkManager.instance.readBody(response);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // Both a 200 status and a decodable bitmap are needed; otherwise the
                            // widget keeps what the full update set, and no log line is written.
                            if (response.code() == 200 && bitmap != null) {
                                views.setImageViewBitmap(R.id.widget_image, bitmap);
                                // A partial update adds the image to the views already sent
                                // instead of replacing them.
                                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
                            }
                        } catch (Exception e) {
                            // Network or decoding errors are logged with the url and the
                            // exception's text and otherwise dropped.
                            FlipboardWidgetManager.log.warning("%s: %-e", url, e);
                        }
                    }
                });
            }
        }
    }
}
