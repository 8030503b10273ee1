package flipboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.flipping.FlippingPageView;

/**
 * Runs the app: starts the API server's replacement (through TestFlipboardApplication, which
 * points server_baseurl at it), launches the manifest's LAUNCHER activity under Robolectric, and
 * prints what the screen shows, then flips to the next page and prints that too.
 * Run it with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The launcher activity is looked up from the manifest instead of being named here.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        // setup() takes the activity through create, start and resume before the screen is read.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // The enabled continue button marks the cover as ready to be printed and clicked.
        Wait.until(() -> root.findViewById(flipboard.app.R.id.first_launch_cover_continue).isEnabled());
        System.out.println("== " + activity.getClass().getSimpleName() + ", the cover:\n" + screen(root));
        root.findViewById(flipboard.app.R.id.first_launch_cover_continue).performClick();
        // Waits until the next page shows its text, loaded from the replacement server.
        Wait.until(() -> screen(root).contains("Technology"));
        // Assumes the content view's first child is the FlippingPageView; any other root makes
        // this cast fail.
        System.out.println("== after a flip, page " + ((FlippingPageView) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0)).getCurrentViewIndex() + ":\n" + screen(root));
    }

    /** The texts of the shown views, a line each. */
    static String screen(View view) {
        // A hidden view contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView is a leaf here: its own children are not visited, and empty text gives no
        // line.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "  " + view.getClass().getSimpleName() + ": " + text + "\n";
        }
        StringBuilder lines = new StringBuilder();
        // The instanceof test in the condition makes a plain View yield an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lines.append(screen(((ViewGroup) view).getChildAt(i)));
        }
        return lines.toString();
    }
}
