/*
 * Builds a MaterialEditText from the public fields, which must be set before the dialog is shown,
 * and puts it into the ConfirmDialogFragment builder as its view, so the title, message and
 * buttons still apply. The editText field keeps the view so callbacks can read what was typed.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.activities.FlipboardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that edits a text in a MaterialEditText, checked by its validators.
 */
public class TextDialogFragment extends ConfirmDialogFragment {
    public int inputType;
    public int maxLength;
    public int maxLines;
    public boolean showCharacterCount;
    public CharSequence text;
    public final List<METValidator> validators = new ArrayList<>();
    public MaterialEditText editText;
    int hint;

    public void setHint(int hintId) {
        hint = hintId;
    }

    public void show(FlipboardActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = new MaterialEditText(getActivity());
        editText.setInputType(inputType);
        editText.setText(text);
        // A hint id of 0 means no hint, since 0 is never a valid resource id.
        if (hint != 0) {
            editText.setHint(hint);
        }
        // A maxLines of 0 or less leaves the line count at the view's default.
        if (maxLines > 0) {
            editText.setMaxLines(maxLines);
        }
        if (maxLength > 0) {
            // The length filter stops input past maxLength characters and replaces any filters the
            // view had.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            // The counter needs a positive maxLength; showCharacterCount alone shows nothing.
            if (showCharacterCount) {
                editText.setMaxCharacters(maxLength);
            }
        }
        for (METValidator validator : validators) {
            editText.addValidator(validator);
        }
        return builder().setView(editText).create();
    }
}
