/*
 * Drives a page where the user picks topics and magazines. The cloud view shows the choices, and
 * the search bar swaps the cloud's list for search results. A bottom bar shows progress toward a
 * minimum topic count and holds the done button. Search mode starts only on a touch down in the
 * search bar, while cloud touches, keyboard closing, selection changes, the exit button, back
 * presses and page hiding all lead to exitSearchMode, so inSearchMode is the one flag both paths
 * share. Views are bound in onCreateView, which must run before the bottom bar, search callbacks
 * or done listener are used. On done, the selections become FirstRunSection entries that are
 * either stored for the first-launch flow or followed at once in in-app mode.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.abtest.testcase.FirstLaunchMagazinesTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.IconButton;
import flipboard.gui.MessageToast;
import flipboard.gui.SearchResultObserver;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.PickerList;
import flipboard.gui.firstrun.TopicMagazinePickerCloud;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardBuilder;
import flipboard.util.MembersNavigator;
import flipboard.util.TextClickHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Registered as a back-press handler only between onStart and onStop, and as the search bar's
 * result observer in onCreateView; back presses are consumed only while search mode is active.
 */
public class TopicMagazinePickerFragment extends PageFragment implements BackPressHandler, SearchResultObserver {
    @Bind(R.id.picker_topic_cloud) TopicMagazinePickerCloud cloud;
    @Bind(R.id.picker_search_bar) TopicSearchBar searchBar;
    @BindDimen(R.dimen.topic_picker_bottom_bar_height) int bottomBarHeight;
    @Bind(R.id.picker_bottom_bar_container) View bottomBarContainer;
    @Bind(R.id.picker_bottom_bar_progress) ProgressBar bottomProgressBar;
    @Bind(R.id.picker_bottom_bar_border) View bottomBorderView;
    @Bind(R.id.picker_bottom_bar_text) TextView bottomTextView;
    @Bind(R.id.picker_bottom_bar_done_button) IconButton bottomDoneButton;
    @Bind(R.id.picker_exit_search_button) ImageView exitSearchButton;
    /**
     * Read from the arguments in onCreate and passed on in usage events and in the members intent
     * built on done.
     */
    String navFrom;
    /**
     * Set only when done is tapped; it decides whether a shortfall below the minimum shows a
     * warning toast.
     */
    boolean isExistingUser;
    int searchRequestCount;
    /**
     * Reset to false each time the page is shown and set true when done passes the minimum; it
     * feeds the success field of exit events and decides whether hasLoggedUsage latches.
     */
    boolean completed;
    /**
     * Zero for users who already follow sections, otherwise the configured minimum; it gates the
     * done button styling, the progress bar and the done action.
     */
    int minimumTopicCount;
    /**
     * From the arguments; in-app mode loads recommended topics, keeps the bottom bar visible with
     * nothing selected, and follows the chosen sections directly instead of taking the
     * first-launch route.
     */
    boolean isInAppPicker;
    boolean inSearchMode = false;

    /**
     * Once true, enter and exit events stop; it is set after a completed hide and cleared when the
     * members flow returns without OK and without the 101 extra.
     */
    private boolean hasLoggedUsage;

    public TopicMagazinePickerFragment() {}

    /**
     * The init flag is stored as the in-app picker flag. onCreate reads both arguments back, so
     * the fragment must be created through this method for getArguments to hold them.
     */
    public static TopicMagazinePickerFragment newInstance(boolean init, String navFrom) {
        TopicMagazinePickerFragment fragment = new TopicMagazinePickerFragment();
        Bundle args = new Bundle(2);
        args.putString("argument_nav_from", navFrom);
        args.putBoolean("argument_is_inapp_picker", init);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.navFrom = args.getString("argument_nav_from");
        this.isInAppPicker = args.getBoolean("argument_is_inapp_picker");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Panning instead of resizing keeps the cloud and bottom bar from being squeezed when the
        // keyboard opens, and the keyboard starts hidden until the search bar takes focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_magazine_picker_page, container, false);
        ButterKnife.bind(this, view);

        bottomDoneButton.setOnClickListener(doneClickListener);
        // Users who already follow sections see "done" and need no minimum; others must reach the
        // configured count and see "next".
        if (FlipboardManager.instance.user.hasFollowedSections()) {
            bottomDoneButton.setText(getResources().getString(R.string.done_button));
            minimumTopicCount = 0;
        } else {
            minimumTopicCount = FlipboardManager.instance.getConfig().MinimumTopicPickerCount;
            bottomDoneButton.setText(getResources().getString(R.string.next_button));
        }
        // Runs after minimumTopicCount is set, because refreshBottomBar divides by it whenever it
        // is not zero.
        refreshBottomBar();

        searchBar.setSearchResultObserver(this);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The first touch down is consumed so the bar enters search mode and takes focus
                // itself; later touches return false and reach the text field normally.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!inSearchMode) {
                        enterSearchMode();
                        searchBar.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        cloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes the touch only when a search was active, so ordinary taps on the cloud
                // pass through when not searching.
                return exitSearchMode();
            }
        });

        searchBar.setKeyBoardCloseListener(new TopicSearchBar.KeyBoardCloseListener() {
            @Override
            public void onKeyBoardCloseListener(boolean isKeyBoardClose) {
                // Leaves search only when the field is empty, so a typed query and its results
                // survive the keyboard closing.
                if (isKeyBoardClose && searchBar.getText().length() == 0) {
                    exitSearchMode();
                }
            }
        });

        cloud.setOnSelectedTopicsChangedListener(new TopicMagazinePickerCloud.OnSelectedTopicsChangedListener() {
            @Override
            public void onSelectedTopicsChangedListener() {
                // Any selection change, including picking a search result, updates the counts and
                // returns to the full cloud.
                refreshBottomBar();
                exitSearchMode();
            }
        });

        exitSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSearchMode();
            }
        });

        cloud.requestFocus();
        // Signed-in users of the in-app picker get recommended topics fetched on a background
        // scheduler, abandoned after one second, and tied to the cloud view so delivery stops once
        // it detaches; anonymous users and first launch load the default topics.
        if (isInAppPicker && !FlipboardManager.instance.user.isAnonymous()) {
            FlapService.getNetwork().getRecommendedTopics(true, 400)
                    .subscribeOn(FlipboardManager.backgroundScheduler)
                    .timeout(1L, TimeUnit.SECONDS)
                    .compose(RxLifecycle.bindView(cloud))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TopicMagazinePickerCloud.RecommendedTopicsSubscriber(cloud));
        } else {
            cloud.loadTopics();
        }

        return view;
    }

    /**
     * Hides the topics and shows the search exit button while the user is searching
     */
    private void enterSearchMode() {
        // The flag is set before updateBottomBarVisibility because that method reads it to slide
        // the bar away during search.
        cloud.pickerList.setDisplayState(PickerList.DisplayState.HIDE_ALL);
        exitSearchButton.setVisibility(View.VISIBLE);
        inSearchMode = true;
        updateBottomBarVisibility();
    }

    /**
     * Rebuilds the bottom bar from the current selection count: message, done button styling and
     * progress. It runs at creation and after every selection change.
     */
    final void refreshBottomBar() {
        Resources resources = getResources();
        int selectedTopicsSize = cloud.getSelectedTopics().size();
        String bottomTextString;

        if (isInAppPicker) {
            bottomTextString = (selectedTopicsSize == 0) ?
                                       resources.getString(R.string.follow_some_topics) :
                                       Format.format(resources.getString(R.string.following_n_topics),
                                                     selectedTopicsSize
                                       );
        } else {
            // First launch uses a ladder: 0 and 1 share the first encouragement, 2, 3 and 4 each
            // have their own, and 5 or more show the formatted count.
            bottomTextString = (selectedTopicsSize == 0 || selectedTopicsSize == 1) ?
                                       resources.getString(R.string.first_launch_pick_topics_encouragement_1) :
                                       selectedTopicsSize == 2 ?
                                               resources.getString(R.string.first_launch_pick_topics_encouragement_2) :
                                               selectedTopicsSize == 3 ?
                                                       resources.getString(R.string.first_launch_pick_topics_encouragement_3) :
                                                       selectedTopicsSize == 4 ?
                                                               resources.getString(R.string.first_launch_pick_topics_encouragement_4) :
                                                               Format.format(resources.getString(R.string.following_n_topics), selectedTopicsSize);
        }
        bottomTextView.setText(bottomTextString);

        // With a minimum of 3, two selections leave the button gray with no background and the
        // third turns it white on blue; a minimum of 0 keeps it active.
        if (selectedTopicsSize >= minimumTopicCount) {
            bottomDoneButton.setTextColor(resources.getColor(R.color.white));
            bottomDoneButton.setBackgroundColor(resources.getColor(R.color.link_blue));
        } else {
            bottomDoneButton.setTextColor(resources.getColor(R.color.gray_light));
            bottomDoneButton.setBackgroundResource(0);
        }

        if (minimumTopicCount == 0) {
            bottomProgressBar.setVisibility(View.GONE);
            bottomBorderView.setVisibility(View.VISIBLE);
        } else {
            bottomBorderView.setVisibility(View.GONE);
            bottomProgressBar.setVisibility(View.VISIBLE);
            // Multiplying before dividing keeps precision: with a max of 100, a minimum of 3 and 2
            // selected, 100*2/3 gives 66, whereas dividing first would give 0 until the minimum is
            // reached. Counts above the minimum exceed the max, and ProgressBar clamps them.
            int progress = bottomProgressBar.getMax() * selectedTopicsSize / minimumTopicCount;
            bottomProgressBar.setProgress(progress);
        }
        updateBottomBarVisibility();
    }

    final void updateBottomBarVisibility() {
        // The bar shows only outside search mode; at first launch it also waits for one selection,
        // while in-app it stays up even at zero.
        boolean show = !inSearchMode && (isInAppPicker || cloud.getSelectedTopics().size() > 0);
        if (show) {
            // Both end and cancel settle the final state, so an interrupted slide still leaves the
            // bar visible and at rest.
            bottomBarContainer.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    bottomBarContainer.setVisibility(View.VISIBLE);
                    bottomBarContainer.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBarContainer.setVisibility(View.VISIBLE);
                    bottomBarContainer.setTranslationY(0);
                }
            });
        } else {
            // Slides down by the bar's own height, then marks it GONE and resets the offset to
            // zero.
            bottomBarContainer.animate().translationY(bottomBarHeight).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    bottomBarContainer.setVisibility(View.GONE);
                    bottomBarContainer.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBarContainer.setVisibility(View.GONE);
                    bottomBarContainer.setTranslationY(0);
                }
            });
        }
    }

    /**
     * One listener instance is shared; it is a static nested class that reaches the fragment
     * through its stored reference.
     */
    View.OnClickListener doneClickListener = new DoneClickListener(this);

    @Override
    public void onStart() {
        super.onStart();
        // Registered on start and removed in onStop, so back presses reach this fragment only
        // while it is started.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.addBackPressHandler(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7737 is the request code DoneClickListener uses for the members intent. A signed-in OK
        // result posts the build step, while an anonymous OK does nothing here.
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                if (!FlipboardManager.instance.user.isAnonymous()) {
                    FlipboardManager.instance.post(new Runnable() {
                        @Override
                        public void run() {
                            FlipboardBuilder.build((FlipboardActivity) TopicMagazinePickerFragment.this.getActivity());
                        }
                    });
                }
            } else if (data != null && data.getIntExtra("result", 0) == 101) {
                // show the login screen
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10612);
            } else {
                // log the picker usage again the next time it is shown
                hasLoggedUsage = false;
            }
        }
        // Every request code still reaches the superclass, including 7737.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Can possibly exit search mode when touches happen outside the search box
     */
    public final boolean exitSearchMode() {
        // Returns true only when it actually left search mode, which lets handleBackPressed and
        // the cloud touch listener consume the event; the null check covers calls made before
        // views are bound.
        if (cloud != null && inSearchMode) {
            searchBar.setText("");
            cloud.pickerList.restoreOriginalList();
            exitSearchButton.setVisibility(View.GONE);
            inSearchMode = false;
            updateBottomBarVisibility();
            return true;
        }
        return false;
    }

    @Override
    public final void onSearchResults(List<SearchResultCategory> searchResultCategories, long start) {
        // Only categories named "topic", in any case, become TopicInfo entries; the others count
        // only toward the category total. With categories of 1, 3 and 2 items where the second is
        // topic, topicsCount is 3 and the size is 3.
        long elapsed = System.currentTimeMillis() - start;
        int searchResultCategoriesSize = searchResultCategories.size();
        int topicsCount = 0;
        final ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
        for (SearchResultCategory category : searchResultCategories) {
            if (category.category.equalsIgnoreCase("topic")) {
                topicsCount += category.searchResultItems.size();
                for (SearchResultItem item : category.searchResultItems) {
                    TopicInfo topicInfo = new TopicInfo();
                    topicInfo.feedType = "topic";
                    // The id is cast, so topic results must carry string ids.
                    topicInfo.remoteid = (String) item.remoteid;
                    topicInfo.title = item.title;
                    topics.add(topicInfo);
                }
            }
        }
        // An empty list yields false, so get(0) is not called on it.
        boolean topResultOffered = searchResultCategories.isEmpty() ?
                false :
                searchResultCategories.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);
        logInitialSearch(elapsed, searchBar.getText().toString(), topicsCount, topResultOffered, searchResultCategoriesSize, true);
        // Logging runs on the calling thread, but the list update is posted to the UI thread, so
        // this callback may arrive on any thread.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cloud.pickerList.setSearchResults(topics);
            }
        });
    }

    @Override
    public final void onSearchFailed(long start) {
        // Failures are logged with zero counts and success 0; the list stays hidden as
        // onSearchStarted left it.
        long elapsed = System.currentTimeMillis() - start;
        String searchTerm = searchBar.getText().toString();
        logInitialSearch(elapsed, searchTerm, 0, false, 0, false);
    }

    @Override
    public final void onSearchStarted() {
        // Hides the list while the query runs, posted to the UI thread like the results.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cloud.pickerList.setDisplayState(PickerList.DisplayState.HIDE_ALL);
            }
        });
    }

    @Override
    public final boolean handleBackPressed() {
        return exitSearchMode();
    }

    @Override
    public final void onPageShown(boolean firstView) {
        super.onPageShown(firstView);
        // Reset so each visit's exit event reports that visit alone; enter events stop once
        // hasLoggedUsage is set, and the magazine event is sent only when the test enables
        // magazines.
        completed = false;
        if (!hasLoggedUsage) {
            UsageEvent.MethodEventData methodEventData;
            if (FlipboardManager.instance.user.isExistingUser()) {
                methodEventData = UsageEvent.MethodEventData.existing_user;
            } else {
                methodEventData = UsageEvent.MethodEventData.new_user;
            }
            // log the event for the topic picker
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, methodEventData)
                    .submit();

            if (FirstLaunchMagazinesTest.showMagazinesInTopicPicker()) {
                // log the event for the Magazine picker
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                        .set(UsageEvent.CommonEventData.type, "magazine_selector")
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .set(UsageEvent.CommonEventData.method, methodEventData)
                        .submit();
            }
        }
    }

    @Override
    public final void onPageHidden(boolean firstView) {
        super.onPageHidden(firstView);

        // Make sure our search box is clear before we exit
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        exitSearchMode();

        // The exit event records how many items were selected, how many were shown and whether
        // done succeeded on this visit.
        if (!hasLoggedUsage) {
            UsageEvent.MethodEventData methodEventData;
            if (FlipboardManager.instance.user.isExistingUser()) {
                methodEventData = UsageEvent.MethodEventData.existing_user;
            } else {
                methodEventData = UsageEvent.MethodEventData.new_user;
            }

            // log the exit usage event for the topic picker
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, methodEventData)
                    .set(UsageEvent.CommonEventData.tap_count, cloud.getSelectedTopics().size())
                    .set(UsageEvent.CommonEventData.number_items, cloud.getShownTopicsCount())
                    .set(UsageEvent.CommonEventData.success, completed ? 1 : 0)
                    .submit();

            if (FirstLaunchMagazinesTest.showMagazinesInTopicPicker()) {
                // log the exit usage event for the magazine picker
                UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                        .set(UsageEvent.CommonEventData.type, "magazine_selector")
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .set(UsageEvent.CommonEventData.method, methodEventData)
                        .set(UsageEvent.CommonEventData.tap_count, cloud.getSelectedMagazines().size())
                        .set(UsageEvent.CommonEventData.number_items, cloud.getShownMagazinesCount())
                        .set(UsageEvent.CommonEventData.success, completed ? 1 : 0)
                        .submit();
            }
        }
        // Latches only on completion, so an abandoned visit is logged again on the next show.
        if (completed) {
            hasLoggedUsage = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.removeBackPressHandler(this);
        }
    }

    /**
     * number_items counts only topic items, while number_categories counts every category
     * returned, topic or not.
     */
    private static void logInitialSearch(long elapsed, String searchTerm, int topicsCount, boolean topResultOffered, int searchResultCategories, boolean success) {
        UsageEvent eventLog = UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
                .set(UsageEvent.CommonEventData.number_items, topicsCount)
                .set(UsageEvent.CommonEventData.item_type, "initial_search")
                .set(UsageEvent.CommonEventData.nav_from, "topic_picker")
                .set(UsageEvent.CommonEventData.success, success ? 1 : 0)
                .set(UsageEvent.CommonEventData.time_spent, elapsed)
                .set(UsageEvent.CommonEventData.search_term, searchTerm)
                .set("top_result_offered", topResultOffered ? 1 : 0)
                .set("number_categories", searchResultCategories);

        eventLog.submit();
    }

    /**
     * Holds the fragment strongly and reads its package fields directly, so it must be used only
     * while the fragment is attached.
     */
    static final class DoneClickListener implements View.OnClickListener {
        final TopicMagazinePickerFragment fragment;

        DoneClickListener(TopicMagazinePickerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            FlipboardManager flipboardManager = FlipboardManager.instance;
            // Refreshed on each tap rather than cached from creation.
            fragment.isExistingUser = FlipboardManager.instance.user.isExistingUser();

            Map<String, TopicInfo> selectedTopics = fragment.cloud.getSelectedTopics();
            Collection<TopicInfo> topics = selectedTopics.values();
            Map<String, Magazine> selectedMagazines = fragment.cloud.getSelectedMagazines();
            Collection<Magazine> magazines = selectedMagazines.values();

            // Only topics count toward the minimum; magazines do not. With a minimum of 3, one
            // topic gives 2 and the plural warning, and two topics give 1 and the singular one.
            int remaining = fragment.minimumTopicCount - topics.size();

            if (remaining > 0) {
                if (!fragment.isExistingUser) {
                    String warning = remaining == 1 ?
                                       fragment.getResources().getString(R.string.follow_1_more_topic) :
                                       Format.format(fragment.getResources().getString(R.string.follow_n_more_topics), remaining);
                    MessageToast.showWarning((FlipboardActivity) fragment.getActivity(), warning);
                }
            } else {
                // Set before any navigation, so the exit event sent when the page hides reports
                // success.
                fragment.completed = true;
                // Existing users see "following topics" and new users skipping account creation
                // see "building"; otherwise 0 marks that no toast is shown.
                int toastText = 0;
                if (flipboardManager.user.isExistingUser()) {
                    toastText = R.string.following_topics;
                } else if (FlipboardManager.instance.skipAccountCreation) {
                    toastText = R.string.building_your_flipboard;
                }
                if (toastText != 0) {
                    ((FlipboardActivity) fragment.getActivity()).newToast().setText(toastText).show();
                }

                // Topics and magazines share one counter, so two topics and one magazine get
                // positions "0", "1" and "2"; the position field keeps the order the HashSet does
                // not.
                int i = 0;
                final Set<FirstRunSection> sections = new HashSet<FirstRunSection>();
                for (TopicInfo topicInfo : topics) {
                    FirstRunSection section = new FirstRunSection();
                    section.title = topicInfo.title;
                    section.remoteid = topicInfo.remoteid;
                    section.position = String.valueOf(i++);
                    section.feedType = topicInfo.feedType;
                    sections.add(section);
                }
                for (Magazine magazine : magazines) {
                    FirstRunSection section = new FirstRunSection();
                    section.title = magazine.title;
                    section.remoteid = magazine.remoteid;
                    section.position = String.valueOf(i++);
                    section.feedType = "magazine";
                    sections.add(section);
                }
                // First launch stores the sections on the manager, then either opens the magazine
                // picker, launches the text-click helper, builds at once when account creation is
                // skipped, or opens the members flow.
                if ( ! fragment.isInAppPicker) {
                    FlipboardManager.instance.firstRunSections = sections;
                    if (FirstLaunchMagazinesTest.showMagazinePicker()) {
                        Context context = fragment.getActivity();
                        Intent intent = GenericFragmentActivity.createIntent(context, null, 20, "first_launch");
                        context.startActivity(intent);
                    } else {
                        if (!FlipboardApplication.instance.isAfterCutoff()) {
                            TextClickHelper.launch((FlipboardActivity) fragment.getActivity());
                        } else if (FlipboardManager.instance.skipAccountCreation) {
                            FlipboardBuilder.build((FlipboardActivity) fragment.getActivity());
                        } else {
                            Intent intent = MembersNavigator.createIntent((FlipboardActivity) fragment.getActivity(), true, null, fragment.navFrom);
                            // Started from the fragment with 7737, so the result returns to this
                            // fragment's onActivityResult.
                            fragment.startActivityForResult(intent, 7737);
                        }
                    }
                } else {
                    // In-app mode follows the sections for the current user on the background
                    // scheduler, then finishes the activity on the main thread once the follow
                    // completes, checking that the activity still exists.
                    Observable.from(new User[]{FlipboardManager.instance.user})
                            .subscribeOn(FlipboardManager.backgroundScheduler)
                            .flatMap(new Func1<User, Observable<User>>() {
                                @Override
                                public Observable<User> call(User u) {
                                    return u.followSections(sections, null);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    FragmentActivity activity = fragment.getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                            .subscribe();
                }
            }
        }
    }
}
