package flipboard.abtest;

/* 
 * Book-keeping class for storing experiment settings related logic.
 */
public final class ExperimentFlags {
    /**
     * True when experiment 78 is in group 2.
     */
    public static boolean experiment78Enabled = false;

    /**
     * True when experiment 85 is in group 2.
     */
    public static boolean experiment85Enabled;

    /**
     * Mode chosen by the group of experiment 108.
     */
    public static int experiment108Mode = 1;

    /**
     * True when experiment 112 is in group 3, 4 or 5.
     */
    static boolean experiment112Enabled = false;

    /**
     * Set when experiment 133 is in group 3.
     */
    static boolean experiment133Enabled = false;

    /**
     * False when experiment 186 is in group 1 or 2.
     */
    public static boolean experiment186Enabled = true;

    /**
     * True when experiment 186 is in group 3.
     */
    public static boolean experiment186Variant = false;
}
