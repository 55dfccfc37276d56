/*
 * Gives each LauncherCommand a small case number through an array indexed by ordinal. The static
 * block fills the array once, when the class is first used. After that, code reads it by indexing
 * with a command's ordinal() and switches on the stored number.
 */
package app.purchase;

/**
 * The case numbers here must match the switch labels that read this array. The array is sized from
 * LauncherCommand.values(), so adding a constant cannot overflow it. Reordering constants is also
 * harmless, because ordinals are read at class load.
 */
public final class LauncherCommandSwitchMap {

    // Maps each LauncherCommand ordinal to its case index in switch statements.
    public static final int[] $SwitchMap$app$purchase$LauncherCommand = new int[LauncherCommand.values().length];

    static {
        // Numbering starts at 1 because 0 is the array default. Any LauncherCommand without an
        // entry here maps to 0 and so matches no case.
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SCROLL_TO_TOP.ordinal()] = 1;
        // Each number from 1 to 30 is used exactly once here; a repeated number would send two
        // commands to the same case.
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.BLOCK_TOUCH_INTERCEPTION.ordinal()] = 2;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.ALLOW_TOUCH_INTERCEPTION.ordinal()] = 3;
        // Case numbers follow the order of these lines, which need not be the order in which
        // LauncherCommand declares its constants.
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.START_DRAG.ordinal()] = 4;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.LAUNCH_SETTINGS.ordinal()] = 5;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SMOOTH_SCROLL_TO_TOP.ordinal()] = 6;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SCROLL_CANCEL.ordinal()] = 7;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SCROLL_RECYCLER_VIEW_CANCEL.ordinal()] = 8;
        // For example, if SCROLL_TO_ITEM_INFO had ordinal 4, slot 4 would hold 9 and a switch on
        // it would take case 9.
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SCROLL_TO_ITEM_INFO.ordinal()] = 9;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.REQUEST_SHORTCUT.ordinal()] = 10;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.CLEAR_WALLPAPER_OFFSETS.ordinal()] = 11;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.RECREATE_HOME_ACTIVITY.ordinal()] = 12;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.CREATE_OR_UPDATE_WIDGET.ordinal()] = 13;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.PEEK_STATUSBAR.ordinal()] = 14;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.HIDE_STATUSBAR.ordinal()] = 15;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.LAUNCH_STREAM.ordinal()] = 16;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.LAUNCH_PRO_UPGRADE.ordinal()] = 17;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.LAUNCH_SESAME_DIALOG.ordinal()] = 18;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.MAKE_SCREENSHOT.ordinal()] = 19;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.TAP_ON_WALLPAPER.ordinal()] = 20;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.INSERT_SMART_REPLY.ordinal()] = 21;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.CONFIGURE_SHORTCUT.ordinal()] = 22;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.OPEN_LOCATION_CHOOSER.ordinal()] = 23;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SHOW_EDIT_ICON_OR_NAME_DIALOG.ordinal()] = 24;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.OPEN_RENAME_ACTIVITY.ordinal()] = 25;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.OPEN_CUSTOM_ICON_DIALOG.ordinal()] = 26;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SHOW_ACCESSIBILITY_SERVICE_BROKEN_DIALOG.ordinal()] = 27;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG.ordinal()] = 28;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SHOW_LOCK_SCREEN_ROOT_DENIED_DIALOG.ordinal()] = 29;
        $SwitchMap$app$purchase$LauncherCommand[LauncherCommand.SHOW_HIDE_DIALOG.ordinal()] = 30;
    }
}
