/*
 * Builds the first-run view in code and adds a second flip page that hosts a
 * TopicMagazinePickerFragment. It tells the picker whether its page is visible as the user flips,
 * and as the activity resumes and pauses. When the screen is launched from the widget, it also
 * reports which item was tapped.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.app.flipping.FlippingPageView;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.widget.FlipboardWidgetManager;

/**
 * The app's start: the first-run flow, whose cover flips to the first-launch topic picker.
 */
public class FirstRunActivity extends FlipboardActivity {
    public FirstRunView firstRunView;
    TopicMagazinePickerFragment picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstRunView = new FirstRunView(this);
        FrameLayout pickerPage = new FrameLayout(this);
        // The container needs this id before the transaction below can add the picker into it.
        pickerPage.setId(R.id.fragment_container);
        firstRunView.addFlipView(pickerPage);
        picker = TopicMagazinePickerFragment.newInstance(false, "first_launch");
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, picker).commit();
        firstRunView.setOnPageChangeListener(new FlippingPageView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int oldIndex, int newIndex) {
                // Index 1 is the picker's page: flipping to it shows the picker and flipping away
                // hides it. Flips between other pages are ignored.
                if (newIndex == 1) {
                    picker.onPageShown(true);
                } else if (oldIndex == 1) {
                    picker.onPageHidden(false);
                }
            }
        });
        // The continue button may be absent; when it is present, it flips forward to the picker
        // page.
        if (firstRunView.continueButton != null) {
            firstRunView.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstRunView.flip(true);
                }
            });
        }
        setContentView(firstRunView);
        if (getIntent().getBooleanExtra("extra_opened_from_widget", false)) {
            String itemId = getIntent().getStringExtra("widget_item_id");
            FeedItem tapped = null;
            // Keeps the last item in the user's section whose id matches; if none matches, tapped
            // stays null and is reported as null.
            for (FeedItem item : FlipboardManager.instance.user.section.getItems()) {
                tapped = item.id.equals(itemId) ? item : tapped;
            }
            FlipboardWidgetManager.trackTap(getIntent(), getIntent().getStringExtra("widget_section_id"), itemId, tapped);
        }
    }

    /** The picker's page is shown while the activity is resumed on it, as GenericFragmentActivity shows its page. */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstRunView.getCurrentViewIndex() == 1) {
            picker.onPageShown(false);
        }
    }

    @Override
    protected void onPause() {
        // Hides the picker before super.onPause, the counterpart of the show in onResume.
        if (firstRunView.getCurrentViewIndex() == 1) {
            picker.onPageHidden(false);
        }
        super.onPause();
    }
}
