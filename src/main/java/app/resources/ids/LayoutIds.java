/*
 * Holds integer layout resource ids as public static fields, in two blocks. The first block is
 * named by hex tags whose literals lie between 0x7f0b001c and 0x7f0b00aa. The second has fields
 * copied from R.layout when the class initializes. The class is abstract with no methods, so code
 * uses it only for its static fields. No field is final, so values are read at run time, any code
 * can reassign them, and none can be a switch case label.
 */
package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Suppresses compiler and IDE warnings about unused members in this class.
 */
@SuppressWarnings("unused")
public abstract class LayoutIds {

    /**
     * Literals match the hex in the name: 0x7f0b004b is 2130706432 plus 0xb004b (720971), giving
     * 2131427403.
     */
    public static int id_7f0b004b = 2131427403;

    public static int id_7f0b004e = 2131427406;

    public static int id_7f0b0054 = 2131427412;

    public static int id_7f0b0063 = 2131427427;

    /**
     * The tags jump here from 0x7f0b0063 to 0x7f0b0093. The first ten fields also hold values
     * above those declared later, so the block is not sorted.
     */
    public static int id_7f0b0093 = 2131427475;

    public static int id_7f0b0095 = 2131427477;

    public static int id_7f0b0099 = 2131427481;

    public static int id_7f0b00a7 = 2131427495;

    public static int id_7f0b00a8 = 2131427496;

    public static int id_7f0b00aa = 2131427498;

    /**
     * The next twenty fields run from 0x7f0b001c (2131427356, the smallest literal) to 0x7f0b002f
     * (2131427375), each one higher than the last.
     */
    public static int id_7f0b001c = 2131427356;

    public static int id_7f0b001d = 2131427357;

    public static int id_7f0b001e = 2131427358;

    public static int id_7f0b001f = 2131427359;

    public static int id_7f0b0020 = 2131427360;

    public static int id_7f0b0021 = 2131427361;

    public static int id_7f0b0022 = 2131427362;

    public static int id_7f0b0023 = 2131427363;

    public static int id_7f0b0024 = 2131427364;

    public static int id_7f0b0025 = 2131427365;

    public static int id_7f0b0026 = 2131427366;

    public static int id_7f0b0027 = 2131427367;

    public static int id_7f0b0028 = 2131427368;

    public static int id_7f0b0029 = 2131427369;

    public static int id_7f0b002a = 2131427370;

    public static int id_7f0b002b = 2131427371;

    public static int id_7f0b002c = 2131427372;

    public static int id_7f0b002d = 2131427373;

    public static int id_7f0b002e = 2131427374;

    public static int id_7f0b002f = 2131427375;

    /**
     * A second consecutive run, from 0x7f0b0042 to 0x7f0b0045, holds 2131427394 to 2131427397.
     */
    public static int id_7f0b0042 = 2131427394;

    public static int id_7f0b0043 = 2131427395;

    public static int id_7f0b0044 = 2131427396;

    public static int id_7f0b0045 = 2131427397;

    public static int id_7f0b0049 = 2131427401;

    public static int id_7f0b004a = 2131427402;

    // The names the code reads, set from R by the type each is used as.
    public static int a = R.layout.a;

    /**
     * Every field in this block takes its id from R.layout, the one-letter names included, so each
     * refers to a layout resource rather than a view.
     */
    public static int activity_base_settings = R.layout.activity_base_settings;

    public static int activity_brightness = R.layout.activity_brightness;

    public static int activity_de_set = R.layout.activity_de_set;

    public static int activity_delete_device = R.layout.activity_delete_device;

    public static int activity_error = R.layout.activity_error;

    public static int activity_ez_mode = R.layout.activity_ez_mode;

    public static int activity_help = R.layout.activity_help;

    public static int activity_light = R.layout.activity_light;

    public static int activity_linking_loading = R.layout.activity_linking_loading;

    public static int activity_main2 = R.layout.activity_main2;

    public static int activity_select_smart_mode = R.layout.activity_select_smart_mode;

    public static int activity_sleep_mode = R.layout.activity_sleep_mode;

    public static int activity_sleep_time = R.layout.activity_sleep_time;

    public static int activity_smartsetting_wifi = R.layout.activity_smartsetting_wifi;

    public static int activity_waiting_settings = R.layout.activity_waiting_settings;

    public static int activity_weather_settings = R.layout.activity_weather_settings;

    public static int activity_weather_source = R.layout.activity_weather_source;

    public static int activity_week_language = R.layout.activity_week_language;

    public static int b = R.layout.b;

    public static int c = R.layout.c;

    public static int choice_dialog = R.layout.choice_dialog;

    public static int config_failure_dialog = R.layout.config_failure_dialog;

    public static int dialog_alert = R.layout.dialog_alert;

    public static int dialog_bluetooth_wearable = R.layout.dialog_bluetooth_wearable;

    public static int dialog_confirm_create_caption = R.layout.dialog_confirm_create_caption;

    public static int dialog_edit_devicename = R.layout.dialog_edit_devicename;

    /**
     * Shares its simple name with DrawableIds.dialog_message, which holds R.id.dialog_message. The
     * two come from different resource types, so name the class when reading either.
     */
    public static int dialog_message = R.layout.dialog_message;

    public static int dialog_smartsetting_alert = R.layout.dialog_smartsetting_alert;

    public static int dialog_smartsetting_info = R.layout.dialog_smartsetting_info;

    public static int dialog_update_software = R.layout.dialog_update_software;

    public static int dialog_warm_tip = R.layout.dialog_warm_tip;

    public static int fragment_device = R.layout.fragment_device;

    public static int item_area = R.layout.item_area;

    public static int layout_sliding_menu = R.layout.layout_sliding_menu;

    public static int loading_dialog_layout = R.layout.loading_dialog_layout;

    public static int mirror_status_layout = R.layout.mirror_status_layout;

    public static int other_mode_layout = R.layout.other_mode_layout;

    /**
     * permissionDialog and permission_dialog_layout below are two separate R.layout entries with
     * separate values.
     */
    public static int permissionDialog = R.layout.permissionDialog;

    public static int permission_dialog_layout = R.layout.permission_dialog_layout;

    public static int privacy_layout = R.layout.privacy_layout;

    public static int problem_layout = R.layout.problem_layout;

    /**
     * Last field. It is assigned during class initialization like the rest and keeps that value
     * unless other code overwrites it.
     */
    public static int setting_exception_dialog = R.layout.setting_exception_dialog;
}
