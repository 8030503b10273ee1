package flipboard.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain holder for the spacer row; it has no state of its own.
 */
final class MagazinePickerAdapter$1 extends RecyclerView.ViewHolder {
    final MagazinePickerAdapter parent;

    MagazinePickerAdapter$1(MagazinePickerAdapter magazinePickerAdapter, View view) {
        super(view);
        parent = magazinePickerAdapter;
    }

}
