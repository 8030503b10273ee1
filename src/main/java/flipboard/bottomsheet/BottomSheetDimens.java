package flipboard.bottomsheet;

/**
 * Dimension resource values of custom bottom sheet module.
 */
public final class BottomSheetDimens {
    /**
     * Fixed resource value; it must match the value the resource build assigns to this dimension.
     */
    public static final int bottomsheet_default_sheet_width = 2131624010;
}
