/*
 * Marks the given FLBitmapView as loaded; any other type throws ClassCastException.
 */
package flipboard.sharepackages;

import flipboard.gui.FLBitmapView;
import flipboard.util.ObjectConsumer;

public final class LoadedFlagSetter implements ObjectConsumer {

    @Override
    public void accept(Object obj) {
        ((FLBitmapView) obj).loaded = true;
    }
}
