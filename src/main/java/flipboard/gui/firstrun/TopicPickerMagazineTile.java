package flipboard.gui.firstrun;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import flipboard.app.R;

/**
 * A magazine's tile: its title on a background that shows whether it is selected.
 */
public class TopicPickerMagazineTile extends TextView {
    public TopicPickerMagazineTile(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The background shows selection through the view's selected state, which setSelected
        // changes.
        setBackgroundResource(R.drawable.topic_picker_tile);
        setTextColor(getResources().getColor(R.color.white));
    }
}
