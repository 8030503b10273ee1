package flipboard.bottomsheet.resources;

/**
 * Color resource values of custom bottom sheet module.
 */
public final class BottomSheetColors {

    /**
     * Fixed color resource values; they must stay in step with the generated resources.
     */
    public static final int divider_gray = 2131820624;

    public static final int text_gray = 2131820789;
}
