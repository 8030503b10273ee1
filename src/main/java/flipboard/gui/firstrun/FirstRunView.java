/*
 * Shows the first-launch cover as a flip page and links its sign-in text to the login screen,
 * choosing a tablet or phone layout. On tablets a task flips off the cover one second after
 * construction. A touch, the start of a flip, a move to any index but 0, or detaching from the
 * window stops that task. While the view is attached it watches config.json, and once the file
 * loads the continue button is enabled and the terms are shown, on the main thread. Each change
 * between cover and category selector is logged as an exit event for the old page type and an
 * enter event for the new one.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.activities.LoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipViewTask;
import flipboard.app.flipping.FlippingPageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.SectionStyles;
import flipboard.service.ConfigListener;
import flipboard.service.ConfigWatcher;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.MathUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.TextClickHelper;

public final class FirstRunView extends FlippingPageView {

    /**
     * The inflated cover layout; showTerms looks up the terms text inside it.
     */
    public View pageView;
    /**
     * Enabled by ConfigLoadedTask after config.json has loaded; until then its state comes from
     * the layout.
     */
    public Button continueButton;

    /**
     * Page type last seen by onPageFlipped or setCurrentViewIndex, compared against the current
     * one to detect a change worth logging.
     */
    private PageType pageType;
    private ConfigListener configListener;
    private ConfigWatcher configWatcher;

    /**
     * Set by the first intercepted touch or by detaching; once true the first-touch offset seeding
     * is skipped and setCurrentViewIndex stops the auto-flip for every index.
     */
    volatile boolean touchHandled = false;

    public enum PageType {
        cover,
        category_selector
    }

    public FirstRunView(Context context) {
        super(context, FlipboardApplication.instance.createFlipConfig());
        canOverflip = false;

        View view;
        // Tablets get the categories layout with a separate underlined sign-in text; phones get
        // the topics layout, where sign-in is a clickable span inside the swipe text.
        if (FlipboardApplication.instance.tabletMode) {
            view = inflate(context, R.layout.first_launch_cover_categories, null);

            // underline the sign-in text
            FLTextView signInView = (FLTextView) view.findViewById(R.id.first_launch_cover_sign_in);
            if (signInView != null) {
                signInView.setPaintFlags(signInView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // SignInClickSpan implements both ClickableSpan and OnClickListener, so the same
                // class serves the plain tablet text and the phone span.
                signInView.setOnClickListener(new SignInClickSpan(this, context));
            }
        } else {
            view = inflate(context, R.layout.first_launch_cover_topics, null);
            FLTextView swipeOrSign = (FLTextView) view.findViewById(R.id.first_launch_cover_swipe_or_sign_in);
            TextClickHelper.applySpan(swipeOrSign, new SignInClickSpan(this, context));
            SectionStyles.applyLinkStyle((TextView) view.findViewById(R.id.first_run_terms));
        }

        if (FlipboardManager.showColorLogo) {
            ImageView logo = (ImageView) view.findViewById(R.id.first_launch_flipboard_logo);
            logo.setImageResource(R.drawable.f_logo_color);
        }

        pageView = view;
        continueButton = (Button) view.findViewById(R.id.first_launch_cover_continue);
        // The whole layout is added as a flip view and marked as the cover.
        addFlipView(view).isCover = true;

        // The task is created on every device so the stop() calls elsewhere always have a task,
        // but it is scheduled, 1000 ms out, only in tablet mode.
        autoFlipTask = new AutoFlipTask(this);
        if (FlipboardApplication.instance.tabletMode) {
            FlipboardManager.instance.schedule(autoFlipTask, 1000);
        }
        // Starting from the current index means the first flip is compared against the cover.
        pageType = getCurrentPageType();
    }

    @Override
    public final void setCurrentViewIndex(int i) {
        super.setCurrentViewIndex(i);
        // Without a touch, only leaving the cover stops the auto-flip; after a touch any index
        // change does.
        if (touchHandled || i != 0) {
            autoFlipTask.stop();
        }
        // Updating pageType here means a later onPageFlipped sees no change for a jump made
        // through this method, so it is not logged.
        pageType = getCurrentPageType();
    }

    private final FlipViewTask autoFlipTask;

    @Override
    protected final void onPageFlipped() {
        super.onPageFlipped();
        PageType now = getCurrentPageType();
        // Flips between category pages keep the same page type, so only crossings between cover
        // and selector produce events.
        if (pageType != now) {
            UsageEvent exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, pageType);
            // Leaving the cover reports success 1 and leaving the category selector reports 0.
            if (pageType == PageType.category_selector) {
                exitEvent.set(UsageEvent.CommonEventData.success, 0);
            } else if (pageType == PageType.cover) {
                exitEvent.set(UsageEvent.CommonEventData.success, 1);
            }
            UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, now);
            // Each return to the cover increments the persisted app_view_count and reports the new
            // value, e.g. a stored 2 becomes 3.
            if (PageType.cover == getCurrentPageType()) {
                int views = FlipboardManager.instance.prefs.getInt("app_view_count", 0) + 1;
                FlipboardManager.instance.prefs.edit().putInt("app_view_count", views).apply();
                enterEvent.set(UsageEvent.CommonEventData.view_count, views);
            }
            boolean newUser = !FlipboardManager.instance.user.isLoggedIn();
            if (newUser) {
                exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            } else {
                exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            }
            exitEvent.submit();
            enterEvent.submit();
            // Recorded last so both events above carry the old type for exit and the new type for
            // enter.
            pageType = now;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first touch is used to seed the flip; later touches go straight to the
        // superclass.
        if (!touchHandled) {
            touchHandled = true;
            autoFlipTask.stop();

            // seed the flip offset from the first touch position
            float midX;
            float delta;
            if (isVertical()) {
                midX = viewHeight / 2;
                delta = ev.getY();
            } else {
                midX = viewWidth / 2;
                delta = ev.getX();
            }
            // The touch becomes a signed distance from the center, clamped to half the view, and
            // the seeded offset is pushed at least a quarter of the view from the center. E.g.
            // with midX 400, a touch at 500 gives delta 100, flipOffset 200 and correction -100; a
            // touch at 100 gives delta -300, flipOffset -300 and correction 0.
            delta = MathUtil.clamp(delta - midX, -midX, midX);
            if (delta >= 0) {
                flipOffset = Math.max(delta, midX / 2);
            } else {
                flipOffset = Math.min(delta, midX / -2);
            }
            flipOffsetCorrection = delta - flipOffset;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected final synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the auto-flip and unregisters the listener created in
        // onAttachedToWindow; the null check keeps a second detach from removing it again.
        autoFlipTask.stop();
        touchHandled = true;
        if (configListener != null) {
            configWatcher.removeListener(configListener);
            configListener = null;
            configWatcher = null;
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener is registered on every attach and released on detach, so at most one is
        // active per attachment.
        configListener = new ConfigLoadedListener(this);
        configWatcher = FlipboardManager.instance.watchConfigFile("config.json", configListener);
    }

    @Override
    public final void onFlipStarted() {
        super.onFlipStarted();
        // Starting any flip, manual or automatic, ends the auto-flip.
        autoFlipTask.stop();
    }

    public final void setButtonEnabled(boolean isEnabled) {
        continueButton.setEnabled(isEnabled);
    }

    public final void showTerms() {
        if (pageView != null) {

            FLTextView view = (FLTextView) pageView.findViewById(R.id.first_run_terms);
            view.setVisibility(VISIBLE);
            SectionStyles.applyLinkStyle(view);
        }
    }

    public final PageType getCurrentPageType() {
        // Index 0 is the cover; every other index counts as the category selector.
        switch (currentViewIndex) {
            case 0:
                return PageType.cover;
            default:
                return PageType.category_selector;
        }
    }

    /**
     * The cover's sign-in link, or the tablet cover's sign-in text: opens the sign-in screen.
     */
    static final class SignInClickSpan extends ClickableSpan implements View.OnClickListener {
        final FirstRunView firstRunView;
        final Context context;

        SignInClickSpan(FirstRunView firstRunView, Context context) {
            this.firstRunView = firstRunView;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Flips off the cover on its own, unless stopped first.
     */
    static final class AutoFlipTask extends FlipViewTask {
        final FirstRunView firstRunView;

        AutoFlipTask(FirstRunView firstRunView) {
            this.firstRunView = firstRunView;
        }

        @Override
        public void run() {
            if (!stopped) {
                firstRunView.flip(true);
            }
        }
    }

    /**
     * Moves the config.json load to the main thread, where ConfigLoadedTask changes the views;
     * load errors and removals do nothing, leaving the button and terms as they were.
     */
    static final class ConfigLoadedListener implements ConfigListener {
        final FirstRunView firstRunView;

        ConfigLoadedListener(FirstRunView firstRunView) {
            this.firstRunView = firstRunView;
        }

        @Override
        public final void onFileLoaded(String filename, byte[] contents, boolean fromNetwork) {
            FlipboardManager.instance.postToMainThread(new ConfigLoadedTask(this));
        }

        @Override
        public final void onFileError(String filename) {

        }

        @Override
        public final void onFileRemoved(String filename) {

        }
    }

    /**
     * With the configuration loaded, first launch can go on: the button is enabled and the terms show.
     */
    static final class ConfigLoadedTask implements Runnable {
        final ConfigLoadedListener parent;

        ConfigLoadedTask(ConfigLoadedListener parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            parent.firstRunView.setButtonEnabled(true);
            parent.firstRunView.showTerms();
        }
    }
}
