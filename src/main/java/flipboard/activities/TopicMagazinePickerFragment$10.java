package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.abtest.testcase.FirstLaunchMagazinesTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.MessageToast;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardBuilder;
import flipboard.util.MembersNavigator;
import flipboard.util.TextClickHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Done handler for the picker. It stores the selections for the onboarding flow or follows them
 * directly in the in-app picker.
 */
final class TopicMagazinePickerFragment$10 implements View.OnClickListener {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragment$10(TopicMagazinePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Saved on the fragment before the checks below, so the minimum warning can be skipped for
        // existing users.
        fragment.isExistingUser = FlipboardManager.instance.user.isExistingUser();

        Map<String, TopicInfo> selectedTopics = fragment.cloud.getSelectedTopics();
        Collection<TopicInfo> topics = selectedTopics.values();
        Map<String, Magazine> selectedMagazines = fragment.cloud.getSelectedMagazines();
        Collection<Magazine> magazines = selectedMagazines.values();

        // A negative value means more than the minimum was picked and is treated like zero.
        int remaining = fragment.minimumTopicCount - topics.size();

        if (remaining > 0) {
            // Existing users get no warning and nothing happens, so the button silently does
            // nothing below the minimum.
            if (!fragment.isExistingUser) {
                String s = remaining == 1 ?
                                   fragment.getResources().getString(R.string.follow_1_more_topic) :
                                   Format.format(fragment.getResources().getString(R.string.follow_n_more_topics), remaining);
                MessageToast.showWarning((FlipboardActivity) fragment.getActivity(), s);
            }
        } else {
            // Set before navigating so onPageHidden logs success 1.
            fragment.completed = true;
            int b = 0;
            if (flipboardManager.user.isExistingUser()) {
                b = R.string.following_topics;
            } else if (FlipboardManager.instance.skipAccountCreation) {
                b = R.string.building_your_flipboard;
            }
            if (b != 0) {
                ((FlipboardActivity) fragment.getActivity()).newToast().setText(b).show();
            }

            // Positions keep selection order across both loops. Topics come first, then magazines
            // continue the same counter.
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
            if ( ! fragment.isInAppPicker) {
                // First launch only stores the sections. A later step uses them, so this
                // assignment must happen before the next screen starts.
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
                        Intent intent;
                        intent = MembersNavigator.createIntent((FlipboardActivity) fragment.getActivity(), true, null, fragment.navFrom);
                        // The result comes back to this fragment's onActivityResult under the same
                        // request code.
                        fragment.startActivityForResult(intent, 7737);
                    }
                }
            } else {
                Observable.from(new User[]{FlipboardManager.instance.user})
                        .subscribeOn(FlipboardManager.backgroundScheduler)
                        .flatMap(new Func1<User, Observable<User>>() {
                            @Override
                            public Observable<User> call(User u) {
                                // Follows the sections for the current user. The activity is
                                // finished only after this chain completes.
                                return u.followSections(sections, null);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                FragmentActivity activity = fragment.getActivity();
                                // The activity may already be gone by the time the follow
                                // finishes.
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
