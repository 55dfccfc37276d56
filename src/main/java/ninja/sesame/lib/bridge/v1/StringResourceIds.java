/*
 * Maps names to fixed int identifiers as a holder of static constants with no behavior; callers
 * read the fields directly, and the only runtime step is the static initializer that sets the
 * first four.
 */
package ninja.sesame.lib.bridge.v1;

@SuppressWarnings("unused")
public final class StringResourceIds {
    /**
     * These four are blank finals, so Java requires the static block below to assign each exactly
     * once; reading one from another class first triggers this class's initialization.
     */
    public static final int __sesame_lib__integrationDialogCancelBtn;
    public static final int __sesame_lib__integrationDialogConfirmBtn;
    public static final int __sesame_lib__integrationDialogMessage;
    public static final int __sesame_lib__integrationDialogTitle;

    /**
     * Fields given a literal here are constant expressions, so the compiler copies their values
     * into any class that uses them; changing a number means recompiling those users too.
     */
    public static final int abc_action_bar_home_description = 2131755016;
    public static final int abc_action_bar_up_description = 2131755017;
    public static final int abc_action_menu_overflow_description = 2131755018;
    public static final int abc_action_mode_done = 2131755019;
    public static final int abc_activity_chooser_view_see_all = 2131755020;
    public static final int abc_activitychooserview_choose_application = 2131755021;
    public static final int abc_capital_off = 2131755022;
    public static final int abc_capital_on = 2131755023;
    public static final int abc_menu_alt_shortcut_label = 2131755024;
    public static final int abc_menu_ctrl_shortcut_label = 2131755025;
    public static final int abc_menu_delete_shortcut_label = 2131755026;
    public static final int abc_menu_enter_shortcut_label = 2131755027;
    public static final int abc_menu_function_shortcut_label = 2131755028;
    public static final int abc_menu_meta_shortcut_label = 2131755029;
    public static final int abc_menu_shift_shortcut_label = 2131755030;
    public static final int abc_menu_space_shortcut_label = 2131755031;
    public static final int abc_menu_sym_shortcut_label = 2131755032;
    public static final int abc_prepend_shortcut_label = 2131755033;
    public static final int abc_search_hint = 2131755034;
    public static final int abc_searchview_description_clear = 2131755035;
    public static final int abc_searchview_description_query = 2131755036;
    public static final int abc_searchview_description_search = 2131755037;
    public static final int abc_searchview_description_submit = 2131755038;
    public static final int abc_searchview_description_voice = 2131755039;
    /**
     * The numbers skip from 2131755039 to 2131755041 here, so no value can be computed from its
     * neighbor plus one; refer to each by name.
     */
    public static final int abc_shareactionprovider_share_with = 2131755041;
    public static final int abc_shareactionprovider_share_with_application = 2131755042;
    public static final int abc_toolbar_collapse_description = 2131755043;
    public static final int search_menu_title = 2131755570;
    public static final int status_bar_notification_info_overflow = 2131755589;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Removing any of these assignments, or moving one out of the static block, fails
        // compilation.
        __sesame_lib__integrationDialogCancelBtn = 2131755008;
        __sesame_lib__integrationDialogConfirmBtn = 2131755009;
        __sesame_lib__integrationDialogMessage = 2131755010;
        __sesame_lib__integrationDialogTitle = 2131755011;
    }
}
