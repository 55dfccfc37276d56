/*
 * Builds a lookup table, filled once when the class loads, that turns each listed ActionType into
 * a small case number so code can switch on plain ints.
 */
package app.purchase;

public final class ActionSwitchMap {
    // Maps each ActionType ordinal to its case number in switch statements.
    public static final int[] SWITCH_MAP = new int[ActionType.values().length];

    static {
        // Numbers follow this listing order, not ordinal order, and any constant left unassigned
        // keeps 0, which matches none of these cases.
        SWITCH_MAP[ActionType.BL_ADD.ordinal()] = 1;
        SWITCH_MAP[ActionType.BL_REMOVE.ordinal()] = 2;
        SWITCH_MAP[ActionType.DEFAULT_CLOCK.ordinal()] = 3;
        SWITCH_MAP[ActionType.MEDIA_COLLAPSED.ordinal()] = 4;
        SWITCH_MAP[ActionType.MEDIA_EXPANDED.ordinal()] = 5;
        SWITCH_MAP[ActionType.SUGGESTIONS_REMOVE.ordinal()] = 6;
        SWITCH_MAP[ActionType.SUGGESTIONS_ADD.ordinal()] = 7;
        SWITCH_MAP[ActionType.FAVORITES_ADD.ordinal()] = 8;
        SWITCH_MAP[ActionType.FAVORITES_ADD_FROM_BLACKLIST.ordinal()] = 9;
        SWITCH_MAP[ActionType.FAVORITES_REMOVE.ordinal()] = 10;
        SWITCH_MAP[ActionType.UNINSTALL.ordinal()] = 11;
    }
}
