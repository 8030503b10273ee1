/*
 * Robolectric tests for the first-run cover, started from the manifest's launcher intent. drag
 * sends touch sequences along the view's flip axis, and ShadowLooper idling lets timed behaviour
 * run. On a phone the cover stays put and offers sign-in through a link span. On a tablet it flips
 * on its own unless touched first. The last test follows the first touch, later flips, the view
 * count pref and the order of usage log lines.
 */
package flipboard.gui.firstrun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import flipboard.Wait;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /** The manifest's launcher activity, started as the system starts it. */
    static FirstRunActivity launch() {
        // The launcher intent comes from the manifest, so setup runs the same start path as a real
        // launch.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        return (FirstRunActivity) Robolectric.buildActivity(FirstRunActivity.class, launcher).setup().get();
    }

    static FirstRunView firstRunView(FirstRunActivity activity) {
        return activity.firstRunView;
    }

    /** A drag along the view's flip axis. */
    static void drag(FirstRunView view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // Four events share one timestamp: down at from, two moves at the midpoint, up at to. For
        // example, on a vertical view drag(v, 510, 460) sends y = 510, 485, 485, 460 at x = 10.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float at = action == MotionEvent.ACTION_DOWN ? from : action == MotionEvent.ACTION_UP ? to : (from + to) / 2;
            // Vertical views are dragged along y with x fixed at 10; horizontal ones along x at
            // half the view's height.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.isVertical() ? 10 : at, view.isVertical() ? at : view.getHeight() / 2f, 0));
        }
    }

    @Test
    public void phoneCoverSignsInAndAppliesTheConfig() {
        // The static flag is set only around launch, so setup sees it when picking the logo and
        // later tests do not.
        FlipboardManager.showColorLogo = true;
        FirstRunActivity activity = launch();
        FlipboardManager.showColorLogo = false;
        FirstRunView view = firstRunView(activity);
        assertTrue(view.isVertical());
        assertEquals(R.drawable.f_logo_color, shadowOf(((ImageView) activity.findViewById(R.id.first_launch_flipboard_logo)).getDrawable()).getCreatedFromResId());
        TextView swipe = (TextView) activity.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
        Spanned text = (Spanned) swipe.getText();
        ClickableSpan[] signIn = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("sign in", text.subSequence(text.getSpanStart(signIn[0]), text.getSpanEnd(signIn[0])).toString());
        // Clicking the "sign in" span starts LoginActivity.
        signIn[0].onClick(swipe);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // config.json from the server enables the button and shows the terms as links.
        Wait.until(() -> view.continueButton.isEnabled());
        TextView terms = (TextView) activity.findViewById(R.id.first_run_terms);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(2, ((Spanned) terms.getText()).getSpans(0, terms.length(), android.text.style.URLSpan.class).length);
        // Two seconds of main-looper time pass without a flip: the phone cover stays on its first
        // view.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, view.getCurrentViewIndex());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp")
    public void tabletCoverFlipsOffByItself() {
        FirstRunActivity activity = launch();
        FirstRunView view = firstRunView(activity);
        // The tablet-sized qualifier lays the view out horizontally and uses a separate,
        // underlined sign-in text.
        assertFalse(view.isVertical());
        TextView signIn = (TextView) activity.findViewById(R.id.first_launch_cover_sign_in);
        assertTrue((signIn.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        signIn.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One second of idle time is enough for the tablet cover to flip to view 1 by itself.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, view.getCurrentViewIndex());
        // A first touch right of the centre grips only its own gesture: a drag right then flips back.
        int mid = view.getWidth() / 2;
        // A zero-length drag right of centre takes the grip. The drag that follows, from left of
        // centre to right, flips back to 0.
        drag(view, mid + 100, mid + 100);
        drag(view, mid - 100, mid + 100);
        assertEquals(0, view.getCurrentViewIndex());

        // A touch first stops it.
        FirstRunActivity touched = launch();
        // A fresh activity touched before its timer runs is still on view 0 after the same second.
        drag(firstRunView(touched), 100, 100);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, firstRunView(touched).getCurrentViewIndex());
    }

    @Test
    public void flipsFollowTheSeededOffsetAndSubmitUsage() {
        FirstRunActivity activity = launch();
        FirstRunView view = firstRunView(activity);
        int mid = view.getHeight() / 2;
        // The first touch, just below the centre, grips a quarter view away: a short drag up
        // doesn't take it past the centre.
        drag(view, mid + 10, mid - 40);
        assertEquals(0, view.getCurrentViewIndex());
        // The grip served only that gesture: later drags flip past the slop.
        drag(view, mid + 10, mid - 40);
        // The same drag now flips to view 1.
        assertEquals(1, view.getCurrentViewIndex());
        Wait.until(() -> true);
        // A downward drag of 40 flips back. After one flip away and back, the view count pref
        // stands at 1.
        drag(view, mid, mid + 40);
        assertEquals(0, view.getCurrentViewIndex());
        assertEquals(1, FlipboardManager.instance.prefs.getInt("app_view_count", 0));

        List<ShadowLog.LogItem> usage = ShadowLog.getLogsForTag("usage");
        // Usage lines in order: picker enter from first launch, cover exit as a new user, picker
        // enter with a method. Index 4 is a picker line with success 0, and index 5 is a cover
        // line carrying view count 1.
        assertTrue(usage.get(0).msg.contains("\"action\":\"enter\",\"category\":\"firstlaunch\",\"type\":\"category_selector\",\"nav_from\":\"first_launch\""));
        assertTrue(usage.get(1).msg.contains("\"action\":\"exit\",\"category\":\"firstlaunch\",\"type\":\"cover\",\"success\":1,\"method\":\"new_user\""));
        assertTrue(usage.get(2).msg.contains("\"action\":\"enter\",\"category\":\"firstlaunch\",\"type\":\"category_selector\",\"method\""));
        assertTrue(usage.get(4).msg.contains("\"type\":\"category_selector\",\"success\":0"));
        assertTrue(usage.get(5).msg.contains("\"type\":\"cover\",\"view_count\":1"));
    }
}
