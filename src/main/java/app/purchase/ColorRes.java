/*
 * Gives int constants that name colour resources, one field per colour, listed in alphabetical
 * order. Code passes these values wherever a colour resource id is expected, instead of writing
 * the numbers out. Every field is static and final, but only the field set in the static block is
 * not a compile-time constant.
 */
package app.purchase;

public final class ColorRes {
    /**
     * Values rise in step with the alphabetical order of the names, but not by one each time. For
     * example, abc_color_highlight_material is 2131099652 and the next field is 2131099655. Code
     * must not work out one id from another by adding or subtracting.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
    public static final int abc_background_cache_hint_selector_material_light = 2131099649;
    public static final int abc_btn_colored_borderless_text_material = 2131099650;
    public static final int abc_btn_colored_text_material = 2131099651;
    public static final int abc_color_highlight_material = 2131099652;
    public static final int abc_hint_foreground_material_dark = 2131099655;
    public static final int abc_hint_foreground_material_light = 2131099656;
    public static final int abc_primary_text_disable_only_material_dark = 2131099657;
    public static final int abc_primary_text_disable_only_material_light = 2131099658;
    public static final int abc_primary_text_material_dark = 2131099659;
    public static final int abc_primary_text_material_light = 2131099660;
    public static final int abc_search_url_text = 2131099661;
    public static final int abc_search_url_text_normal = 2131099662;
    public static final int abc_search_url_text_pressed = 2131099663;
    public static final int abc_search_url_text_selected = 2131099664;
    public static final int abc_secondary_text_material_dark = 2131099665;
    public static final int abc_secondary_text_material_light = 2131099666;
    public static final int abc_tint_btn_checkable = 2131099667;
    public static final int abc_tint_default = 2131099668;
    public static final int abc_tint_edittext = 2131099669;
    public static final int abc_tint_seek_thumb = 2131099670;
    public static final int abc_tint_spinner = 2131099671;
    public static final int abc_tint_switch_track = 2131099672;
    /**
     * The gap from 2131099672 to 2131099674 is another case where the next name does not get the
     * next number, so each id has to be read from its own field.
     */
    public static final int accent_material_dark = 2131099674;
    public static final int accent_material_light = 2131099675;
    public static final int androidx_core_ripple_material_light = 2131099676;
    public static final int androidx_core_secondary_text_default_material_light = 2131099677;
    public static final int background_floating_material_dark = 2131099679;
    public static final int background_floating_material_light = 2131099680;
    public static final int background_material_dark = 2131099682;
    public static final int background_material_light = 2131099683;
    public static final int bright_foreground_disabled_material_dark = 2131099689;
    public static final int bright_foreground_disabled_material_light = 2131099690;
    public static final int bright_foreground_inverse_material_dark = 2131099691;
    public static final int bright_foreground_inverse_material_light = 2131099692;
    public static final int bright_foreground_material_dark = 2131099693;
    public static final int bright_foreground_material_light = 2131099694;
    public static final int button_material_dark = 2131099699;
    public static final int button_material_light = 2131099700;
    public static final int dim_foreground_disabled_material_dark = 2131099757;
    public static final int dim_foreground_disabled_material_light = 2131099758;
    public static final int dim_foreground_material_dark = 2131099759;
    public static final int dim_foreground_material_light = 2131099760;
    public static final int error_color_material_dark = 2131099761;
    public static final int error_color_material_light = 2131099762;
    /**
     * This field has no initializer. Java requires a blank static final to be assigned exactly
     * once in a static initializer, and the static block below does that.
     */
    public static final int expandableTextBackgroundColorDefault;
    public static final int foreground_material_dark = 2131099764;
    public static final int foreground_material_light = 2131099765;
    public static final int highlighted_text_material_dark = 2131099776;
    public static final int highlighted_text_material_light = 2131099777;
    public static final int material_blue_grey_800 = 2131099780;
    public static final int material_blue_grey_900 = 2131099781;
    public static final int material_blue_grey_950 = 2131099782;
    public static final int material_deep_teal_200 = 2131099783;
    public static final int material_deep_teal_500 = 2131099784;
    public static final int material_grey_100 = 2131099785;
    public static final int material_grey_300 = 2131099786;
    public static final int material_grey_50 = 2131099787;
    public static final int material_grey_600 = 2131099788;
    public static final int material_grey_800 = 2131099789;
    public static final int material_grey_850 = 2131099790;
    public static final int material_grey_900 = 2131099791;
    /**
     * The jump from 2131099791 to 2131099872 shows again that neighbouring constants can be far
     * apart.
     */
    public static final int notification_action_color_filter = 2131099872;
    public static final int notification_icon_bg_color = 2131099873;
    public static final int primary_dark_material_dark = 2131099887;
    public static final int primary_dark_material_light = 2131099888;
    public static final int primary_material_dark = 2131099889;
    public static final int primary_material_light = 2131099890;
    public static final int primary_text_default_material_dark = 2131099892;
    public static final int primary_text_default_material_light = 2131099893;
    public static final int primary_text_disabled_material_dark = 2131099894;
    public static final int primary_text_disabled_material_light = 2131099895;
    public static final int ripple_material_dark = 2131099898;
    public static final int ripple_material_light = 2131099899;
    public static final int secondary_text_default_material_dark = 2131099906;
    public static final int secondary_text_default_material_light = 2131099907;
    public static final int secondary_text_disabled_material_dark = 2131099908;
    public static final int secondary_text_disabled_material_light = 2131099909;
    public static final int switch_thumb_disabled_material_dark = 2131099915;
    public static final int switch_thumb_disabled_material_light = 2131099916;
    public static final int switch_thumb_material_dark = 2131099917;
    public static final int switch_thumb_material_light = 2131099918;
    public static final int switch_thumb_normal_material_dark = 2131099919;
    public static final int switch_thumb_normal_material_light = 2131099920;
    public static final int tooltip_background_dark = 2131099923;
    public static final int tooltip_background_light = 2131099924;

    static {
        // Because the value is set here rather than in the declaration, the field is not a
        // compile-time constant. Callers read it at run time instead of having it inlined, and it
        // cannot be used as a switch case label. Its value falls between the two error_color
        // fields and foreground_material_dark, so the alphabetical order is kept.
        expandableTextBackgroundColorDefault = 2131099763;
    }
}
