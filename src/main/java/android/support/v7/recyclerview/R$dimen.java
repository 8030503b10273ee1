package android.support.v7.recyclerview;

public final class R$dimen
{
    /**
     * Id 0x7F0E014A: its type byte 0x0E differs from the strings' 0x0A.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131624266;
}
