/*
 * A SwitchPreference with the two-argument constructor that inflation from preference XML needs;
 * it adds no behaviour.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * The app's on/off setting.
 */
public class FLSwitchPreference extends SwitchPreference {
    public FLSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
