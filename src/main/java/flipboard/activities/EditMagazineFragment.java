package flipboard.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialogFragment;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.TextDialogFragment;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.json.JsonUtil;
import flipboard.model.Magazine;
import flipboard.service.EditMagazineRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.TextUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.MembersNavigator;
import flipboard.util.SectionActions;

/**
 * Preference screen for editing one magazine's title, description, visibility and contributor
 * invites; it also gives entries for members, sharing, cover reset and delete.
 */
public final class EditMagazineFragment extends FlipboardPreferenceFragment {
    Magazine magazine;
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    private Section section;
    FlipboardActivity activity;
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
        progressDialog.callbacks = new EditMagazineFragment$3(fragment);
        EditMagazineFragment$4 showProgress = new EditMagazineFragment$4(fragment, progressDialog);
        EditMagazineFragment$5 callback = new EditMagazineFragment$5(fragment, showProgress, progressDialog);
        // The title summary is dereferenced directly, so it must never be null when saving; the
        // description goes through TextUtil.asString before it is trimmed.
        fragment.magazine.title = fragment.titlePreference.getSummary().toString().trim();
        fragment.magazine.description = TextUtil.asString(fragment.descriptionPreference.getSummary()).trim();
        fragment.magazine.magazineVisibility = fragment.visibilityPreference.isChecked() ? Section.MagazineVisibility.publicMagazine
                : Section.MagazineVisibility.privateMagazine;
        fragment.magazine.magazineContributorsCanInviteOthers = fragment.contributorsPreference.isChecked();
        User user = fragment.flipboardManager.user;
        Magazine edited = fragment.magazine;
        // The user's copy is updated before the request is sent; the success runnable updates it
        // again.
        user.updateMagazine(edited);
        FlipboardManager manager = user.manager;
        new EditMagazineRequest(manager, user)
                .submit(edited.magazineTarget, edited.magazineVisibility, edited.title, edited.description, edited.magazineCategory,
                edited.magazineContributorsCanInviteOthers, callback);
        // The progress dialog is only posted; a request that finishes within 500 ms removes it in
        // hideProgress before it can appear.
        FlipboardManager.instance.postDelayed(showProgress, 500L);
    }

    public static EditMagazineFragment newInstance(String magazineJson, String sectionId) {
        Bundle bundle = new Bundle(2);
        // A null magazine JSON is simply left out, so onCreate takes its missing-magazine branch.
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
        // Without the magazine JSON there is nothing to edit: developer builds throw, other builds
        // log the event and close the activity.
        if (arguments == null || !arguments.containsKey("edit_magazine_object")) {
            if (FlipboardManager.instance.developerMode) {
                throw new IllegalArgumentException("Missing magazine object json!!");
            }
            UsageTracker.track(UsageEvent.EventAction.unwanted, "missing_magazine_in_edit_magazine");
            getActivity().finish();
            return;
        }
        magazine = JsonUtil.fromJson(arguments.getString("edit_magazine_object"), Magazine.class);
        section = flipboardManager.user.getSection(arguments.getString("edit_magazine_sectionid"));
        activity = (FlipboardActivity) getActivity();
        addPreferencesFromResource(R.xml.prefs_magazine);
        titlePreference = findPreference("pref_key_mag_title");
        titlePreference.setSummary(magazine.title);
        descriptionPreference = findPreference("pref_key_mag_description");
        descriptionPreference.setSummary(magazine.description);
        visibilityPreference = (FLSwitchPreference) findPreference("pref_key_mag_discoverable");
        // A private profile forces the magazine to stay private: the switch is unchecked,
        // disabled, and its on/off summaries are cleared so the fixed explanation shows.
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
        // Letting contributors invite others only applies to public magazines; for other
        // visibilities the option is removed from the screen.
        if (magazine.magazineVisibility == Section.MagazineVisibility.publicMagazine) {
            contributorsPreference.setChecked(magazine.magazineContributorsCanInviteOthers);
        } else {
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_members_can_invite"));
        }
        // Member management is offered only when the section has at least one contributor.
        boolean z = (section.contributors == null || section.contributors.isEmpty()) ? false : true;
        if (!z) {
            ((PreferenceCategory) findPreference("pref_cat_key_general")).removePreference(findPreference("pref_key_manage_members"));
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        boolean z = true;
        TextDialogFragment newInstance;
        switch (preference.getKey()) {
            case "pref_key_manage_members":
                // The contributor check is made again here as well as when the screen is built.
                if (section.contributors != null && !section.contributors.isEmpty()) {
                    MembersNavigator.showMembers(activity, section.meta.remoteid, "magazine_menu");
                }
                break;
            case "pref_key_invite_people":
                SectionActions.shareSection(activity, section, true, "magazine_menu");
                break;
            case "pref_key_share_link":
                SectionActions.shareSection(activity, section, false, "magazine_menu");
                break;
            case "pref_key_mag_title":
                newInstance = new TextDialogFragment();
                // Fixed input type flags and a 140-character limit with a visible counter for the
                // title.
                newInstance.inputType = 663552;
                newInstance.maxLength = 140;
                newInstance.showCharacterCount = true;
                newInstance.text = preference.getSummary();
                // The validator rejects titles of 140 characters or more.
                newInstance.validators.add(new EditMagazineFragment$1(this, ""));
                showEditDialog(newInstance, preference, R.string.edit_magazine_title_placeholder);
                return z;
            case "pref_key_mag_description":
                newInstance = new TextDialogFragment();
                newInstance.inputType = 147456;
                newInstance.maxLines = 8;
                newInstance.text = preference.getSummary();
                showEditDialog(newInstance, preference, R.string.edit_magazine_description_placeholder);
                return z;
            case "pref_key_reset_cover":
                SectionActions.resetCover(section, null, new EditMagazineFragment$6(this));
                return z;
            case "pref_key_members_delete":
                ConfirmDialogFragment newInstance2 = new ConfirmDialogFragment();
                newInstance2.title = activity.getString(R.string.delete_section_alert_title);
                newInstance2.message = Format.format(activity.getString(R.string.delete_section_alert_message_format), magazine.title);
                newInstance2.setPositiveButton(R.string.cancel_button);
                newInstance2.setNegativeButton(R.string.delete_button);
                newInstance2.callbacks = new EditMagazineFragment$7(this);
                newInstance2.show(activity.getSupportFragmentManager(), "delete_magazine_dialog");
                return z;
        }
        // Keys not handled here return false so the default preference handling runs.
        return false;
    }

    private void showEditDialog(TextDialogFragment textDialogFragment, final Preference preference, int hintResId) {
        textDialogFragment.setHint(hintResId);
        // autoDismiss is off so the dialog stays open when validation fails; the callbacks dismiss
        // it themselves.
        textDialogFragment.autoDismiss = false;
        textDialogFragment.setPositiveButton(R.string.ok_button);
        textDialogFragment.setNegativeButton(R.string.cancel_button);
        textDialogFragment.callbacks = new EditMagazineFragment$2(this, textDialogFragment, preference);
        textDialogFragment.show(activity, "edit_dialog");
    }

}
