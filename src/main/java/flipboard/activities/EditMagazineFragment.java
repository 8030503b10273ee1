/*
 * Preference screen for editing one magazine, built from the magazine JSON and section id passed
 * in its arguments. Title and description are edited in text dialogs whose OK button writes
 * validated text into the preference summary, and the two switches hold visibility and invite
 * settings. saveChanges copies those summaries and switch states into the magazine and submits an
 * EditMagazineRequest, scheduling a progress dialog that appears only if no result arrives within
 * 500 ms. Results are reposted through FlipboardManager to show a done or failure icon. Other
 * preferences share the section, reset its cover, or delete the magazine after a confirmation.
 */
package flipboard.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.text.InputType;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.ConfirmDialogFragment;
import flipboard.gui.dialog.DialogCallbacks;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.TextDialogFragment;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.json.JsonUtil;
import flipboard.model.Magazine;
import flipboard.service.EditMagazineRequest;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.KeyboardHelper;
import flipboard.toolbox.TextUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.MembersNavigator;
import flipboard.util.SectionActions;

public final class EditMagazineFragment extends FlipboardPreferenceFragment {
    /**
     * Parsed from the arguments in onCreate and changed in place by saveChanges.
     */
    Magazine magazine;
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    private Section section;
    FlipboardActivity activity;
    /**
     * These preferences hold the pending edits in their summaries and checked states until
     * saveChanges copies them into magazine.
     */
    FLSwitchPreference contributorsPreference;
    Preference descriptionPreference;
    Preference titlePreference;
    FLSwitchPreference visibilityPreference;

    /**
     * Applies the edited preferences to the magazine and submits them; the progress
     * dialog only appears if saving takes longer than 500 ms.
     */
    static void saveChanges(EditMagazineFragment fragment) {
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setMessage(R.string.editing_magazine_progress_text);
        // Cancelling the progress dialog only dismisses it; the submitted request and its callback
        // are left running.
        progressDialog.callbacks = new ProgressDialogCallbacks(fragment);
        ShowProgressTask showProgress = new ShowProgressTask(fragment, progressDialog);
        // The show task and dialog are passed to the callback so that, once the request finishes,
        // it can cancel the delayed show or dismiss the dialog.
        SaveCallback callback = new SaveCallback(fragment, showProgress, progressDialog);
        // The title summary must be non-null here, since toString is called on it directly; the
        // description summary goes through TextUtil.asString first.
        fragment.magazine.title = fragment.titlePreference.getSummary().toString().trim();
        fragment.magazine.description = TextUtil.asString(fragment.descriptionPreference.getSummary()).trim();
        // A checked switch maps to publicMagazine and an unchecked one to privateMagazine.
        fragment.magazine.magazineVisibility = fragment.visibilityPreference.isChecked() ? Section.MagazineVisibility.publicMagazine
                : Section.MagazineVisibility.privateMagazine;
        fragment.magazine.magazineContributorsCanInviteOthers = fragment.contributorsPreference.isChecked();
        User user = fragment.flipboardManager.user;
        Magazine edited = fragment.magazine;
        // The user's stored magazine is updated before the request is sent, and updated again in
        // SaveSuccessTask.
        user.updateMagazine(edited);
        FlipboardManager manager = user.manager;
        new EditMagazineRequest(manager, user)
                .submit(edited.magazineTarget, edited.magazineVisibility, edited.title, edited.description, edited.magazineCategory,
                edited.magazineContributorsCanInviteOthers, callback);
        // Scheduled after the request is submitted; if a result arrives first, hideProgress
        // removes this task, so the dialog never shows.
        FlipboardManager.instance.postDelayed(showProgress, 500L);
    }

    /**
     * Packs the two arguments onCreate reads; a null magazineJson leaves the object key out, which
     * onCreate treats as missing.
     */
    public static EditMagazineFragment newInstance(String magazineJson, String sectionId) {
        Bundle bundle = new Bundle(2);
        if (magazineJson != null) {
            bundle.putString("edit_magazine_object", magazineJson);
        }
        bundle.putString("edit_magazine_sectionid", sectionId);
        EditMagazineFragment fragment = new EditMagazineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without the magazine JSON, developer mode throws at once; otherwise an unwanted-usage
        // event is logged and the activity is finished before any preferences are set up.
        if (arguments == null || !arguments.containsKey("edit_magazine_object")) {
            if (FlipboardManager.instance.developerMode) {
                throw new IllegalArgumentException("Missing magazine object json!!");
            }
            UsageTracker.track(UsageEvent.EventAction.unwanted, "missing_magazine_in_edit_magazine");
            getActivity().finish();
            return;
        }
        magazine = JsonUtil.fromJson(arguments.getString("edit_magazine_object"), Magazine.class);
        // The section looked up here is used later for contributors, sharing and cover reset.
        section = flipboardManager.user.getSection(arguments.getString("edit_magazine_sectionid"));
        activity = (FlipboardActivity) getActivity();
        addPreferencesFromResource(R.xml.prefs_magazine);
        titlePreference = findPreference("pref_key_mag_title");
        titlePreference.setSummary(magazine.title);
        descriptionPreference = findPreference("pref_key_mag_description");
        descriptionPreference.setSummary(magazine.description);
        visibilityPreference = (FLSwitchPreference) findPreference("pref_key_mag_discoverable");
        // On a private profile the switch is forced off and disabled, with a fixed message
        // replacing its on/off summaries, so saveChanges saves the magazine as private.
        if (FlipboardManager.instance.user.privateProfile) {
            visibilityPreference.setSummary(R.string.magazine_private_profile_msg);
            visibilityPreference.setSummaryOn(null);
            visibilityPreference.setSummaryOff(null);
            visibilityPreference.setChecked(false);
            visibilityPreference.setEnabled(false);
        } else {
            visibilityPreference.setChecked(magazine.isMagazineVisible());
        }
        contributorsPreference = (FLSwitchPreference) findPreference("pref_key_members_can_invite");
        // The invite-others switch is kept only for public magazines; for any other visibility it
        // is removed from the general category.
        if (magazine.magazineVisibility == Section.MagazineVisibility.publicMagazine) {
            contributorsPreference.setChecked(magazine.magazineContributorsCanInviteOthers);
        } else {
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_members_can_invite"));
        }
        // Manage members is removed when the section has no contributors.
        if (section.contributors == null || section.contributors.isEmpty()) {
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_manage_members"));
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        TextDialogFragment dialog;
        // Cases that open a dialog or start an action return true, while the first three cases
        // break and reach the final return false.
        switch (preference.getKey()) {
            case "pref_key_manage_members":
                if (section.contributors != null && !section.contributors.isEmpty()) {
                    MembersNavigator.showMembers(activity, section.meta.remoteid, "magazine_menu");
                }
                break;
            case "pref_key_invite_people":
                // The boolean argument is the only difference between inviting people and sharing
                // a plain link.
                SectionActions.shareSection(activity, section, true, "magazine_menu");
                break;
            case "pref_key_share_link":
                SectionActions.shareSection(activity, section, false, "magazine_menu");
                break;
            case "pref_key_mag_title":
                dialog = new TextDialogFragment();
                // Input type flags and a 140-character limit with a visible counter for the title.
                dialog.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                dialog.maxLength = 140;
                dialog.showCharacterCount = true;
                dialog.text = preference.getSummary();
                // The validator is given an empty error message, so a failed title shows no error
                // text; the positive callback shakes the field instead.
                dialog.validators.add(new TitleValidator(this, ""));
                showEditDialog(dialog, preference, R.string.edit_magazine_title_placeholder);
                return true;
            case "pref_key_mag_description":
                dialog = new TextDialogFragment();
                dialog.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                // The description has no length limit here, only an eight-line cap on the field.
                dialog.maxLines = 8;
                dialog.text = preference.getSummary();
                showEditDialog(dialog, preference, R.string.edit_magazine_description_placeholder);
                return true;
            case "pref_key_reset_cover":
                SectionActions.resetCover(section, null, new ResetCoverCallback(this));
                return true;
            case "pref_key_members_delete":
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                confirmDialog.title = activity.getString(R.string.delete_section_alert_title);
                confirmDialog.message = Format.format(activity.getString(R.string.delete_section_alert_message_format), magazine.title);
                // Cancel sits on the positive button and delete on the negative one, which is why
                // DeleteDialogCallbacks acts in onNegativeClick.
                confirmDialog.setPositiveButton(R.string.cancel_button);
                confirmDialog.setNegativeButton(R.string.delete_button);
                confirmDialog.callbacks = new DeleteDialogCallbacks(this);
                confirmDialog.show(activity.getSupportFragmentManager(), "delete_magazine_dialog");
                return true;
        }
        return false;
    }

    private void showEditDialog(TextDialogFragment textDialogFragment, final Preference preference, int hintResId) {
        textDialogFragment.setHint(hintResId);
        // With auto-dismiss off, the dialog stays open after OK until EditDialogCallbacks
        // dismisses it following a successful validate.
        textDialogFragment.autoDismiss = false;
        textDialogFragment.setPositiveButton(R.string.ok_button);
        textDialogFragment.setNegativeButton(R.string.cancel_button);
        textDialogFragment.callbacks = new EditDialogCallbacks(this, textDialogFragment, preference);
        textDialogFragment.show(activity, "edit_dialog");
    }

    /**
     * Title validator: text is valid only when it is not empty and shorter than 140 characters, so
     * 139 passes and 140 fails.
     */
    static final class TitleValidator extends METValidator {
        final EditMagazineFragment fragment;

        TitleValidator(EditMagazineFragment editMagazineFragment, String errorMessage) {
            super(errorMessage);
            fragment = editMagazineFragment;
        }

        @Override
        public final boolean isValid(CharSequence text, boolean isEmpty) {
            return !isEmpty && text.length() < 140;
        }

    }

    /**
     * Handles the text dialog's buttons: valid text becomes the preference's summary and closes
     * the dialog, and invalid text shakes the field and leaves it open.
     */
    static final class EditDialogCallbacks extends DialogCallbacks {
        final EditMagazineFragment fragment;
        final TextDialogFragment textDialogFragment;
        final Preference preference;

        EditDialogCallbacks(EditMagazineFragment editMagazineFragment, TextDialogFragment textDialogFragment, Preference preference) {
            fragment = editMagazineFragment;
            this.textDialogFragment = textDialogFragment;
            this.preference = preference;
        }

        @Override
        public final void onPositiveClick(DialogFragment dialog) {
            // If the edit field is not built yet, an OK click does nothing.
            if (textDialogFragment.editText != null) {
                if (textDialogFragment.editText.validate()) {
                    preference.setSummary(textDialogFragment.editText.getText().toString());
                    dialog.dismiss();
                    return;
                }
                KeyboardHelper.shakeAnimator(textDialogFragment.editText).start();
            }
        }

        @Override
        public final void onNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public final void onDismiss(DialogFragment dialog) {
            // The keyboard is hidden on every dismiss, whether it came from OK or from Cancel.
            KeyboardHelper.hideKeyboard(fragment.getActivity());
        }

    }

    static final class ProgressDialogCallbacks extends DialogCallbacks {
        final EditMagazineFragment fragment;

        ProgressDialogCallbacks(EditMagazineFragment editMagazineFragment) {
            fragment = editMagazineFragment;
        }

        @Override
        public final void onCancel(DialogFragment dialog) {
            dialog.dismiss();
        }

    }

    /**
     * Posted with a 500 ms delay by saveChanges and removed again by hideProgress when the result
     * comes back sooner.
     */
    static final class ShowProgressTask implements Runnable {
        final EditMagazineFragment fragment;
        final ProgressDialogFragment dialog;

        ShowProgressTask(EditMagazineFragment editMagazineFragment, ProgressDialogFragment progressDialogFragment) {
            fragment = editMagazineFragment;
            dialog = progressDialogFragment;
        }

        @Override
        public final void run() {
            dialog.show(fragment.activity.getSupportFragmentManager(), "editing_magazine");
        }

    }

    /**
     * Receives the EditMagazineRequest result and hands it to the SaveSuccessTask or
     * SaveFailureTask posted through flipboardManager.
     */
    static final class SaveCallback implements FlapCallback {
        final EditMagazineFragment fragment;
        final Runnable showProgress;
        final ProgressDialogFragment dialog;

        SaveCallback(EditMagazineFragment editMagazineFragment, Runnable showProgress, ProgressDialogFragment progressDialogFragment) {
            fragment = editMagazineFragment;
            this.showProgress = showProgress;
            dialog = progressDialogFragment;
        }

        /** Cancels the pending progress dialog and dismisses it if it is already showing. */
        static void hideProgress(SaveCallback callback) {
            FlipboardManager.instance.removeCallbacks(callback.showProgress);
            // The dialog is dismissed only while the activity is running; the pending show is
            // removed in every case.
            if (callback.fragment.activity.isRunning) {
                callback.dialog.dismiss();
            }
        }

        @Override
        public final void notifySuccess(Object obj) {
            fragment.flipboardManager.post(new SaveSuccessTask(this));
        }

        @Override
        public final void notifyFailure(String errorMessage) {
            // A failure is dropped silently when the fragment has no activity.
            if (fragment.activity != null) {
                fragment.flipboardManager.post(new SaveFailureTask(this));
            }
        }

    }

    static final class SaveSuccessTask implements Runnable {
        final SaveCallback parent;

        SaveSuccessTask(SaveCallback callback) {
            parent = callback;
        }

        @Override
        public final void run() {
            // The user's magazine is refreshed with the submitted values even when the activity is
            // gone; the UI steps run only when it exists.
            parent.fragment.flipboardManager.user.updateMagazine(parent.fragment.magazine);
            if (parent.fragment.activity != null) {
                SaveCallback.hideProgress(parent);
                parent.fragment.activity.getStatusOverlay().showIcon(R.drawable.progress_check, parent.fragment.activity.getString(R.string.done_button));
                // The screen closes after the done icon is shown.
                parent.fragment.activity.finish();
            }
        }
    }

    static final class SaveFailureTask implements Runnable {
        final SaveCallback parent;

        SaveFailureTask(SaveCallback callback) {
            parent = callback;
        }

        @Override
        public final void run() {
            // Unlike the success path, this does not finish the activity, so the edits stay on
            // screen.
            SaveCallback.hideProgress(parent);
            parent.fragment.activity.getStatusOverlay().showIcon(R.drawable.progress_fail, parent.fragment.activity.getString(R.string.edit_magazine_error_message));
        }
    }

    /**
     * Cover reset result: success shows a "done" toast; failure shows nothing.
     */
    static final class ResetCoverCallback implements FlapCallback {
        final EditMagazineFragment fragment;

        ResetCoverCallback(EditMagazineFragment editMagazineFragment) {
            fragment = editMagazineFragment;
        }

        @Override
        public final void notifySuccess(Object obj) {
            FLToast.show(fragment.activity, fragment.activity.getString(R.string.done_button));
        }

        @Override
        public final void notifyFailure(String errorMessage) {
        }

    }

    /**
     * The negative button is the delete action: it deletes by magazineTarget and, if the activity
     * is still running, finishes it with result code 1.
     */
    static final class DeleteDialogCallbacks extends DialogCallbacks {
        final EditMagazineFragment fragment;

        DeleteDialogCallbacks(EditMagazineFragment editMagazineFragment) {
            fragment = editMagazineFragment;
        }

        @Override
        public final void onNegativeClick(DialogFragment dialog) {
            // The base handling runs before the delete request is made.
            super.onNegativeClick(dialog);
            SectionActions.deleteMagazine(fragment.magazine.magazineTarget);
            if (fragment.activity.isRunning) {
                fragment.activity.setResult(1);
                fragment.activity.finish();
            }
        }

    }
}
