/*
 * Holds integer string resource ids as public static fields, in two blocks. The first block is
 * named by hex tags whose literals lie between 0x7f100024 and 0x7f100177. The second has fields
 * copied from R.string when the class initializes. The class is abstract and has no methods, so
 * code only reads it through its static fields. No field is final, so values are fetched at run
 * time, any code can reassign them, and none can be a switch case label.
 */
package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Suppresses compiler and IDE warnings about unused members in this class.
 */
@SuppressWarnings("unused")
public abstract class StringIds {

    /**
     * Literals match the hex in the name: 0x7f10006a is 2130706432 plus 0x10006a (1048682), giving
     * 2131755114.
     */
    public static int id_7f10006a = 2131755114;

    /**
     * Fields alternate between two ascending runs. This one starts at 0x7f100141 (2131755329) and
     * the other at 0x7f10006a, so each pair holds one value from each run and the block is not
     * sorted.
     */
    public static int id_7f100141 = 2131755329;

    public static int id_7f10006d = 2131755117;

    public static int id_7f100142 = 2131755330;

    public static int id_7f100072 = 2131755122;

    public static int id_7f100143 = 2131755331;

    public static int id_7f100073 = 2131755123;

    public static int id_7f100144 = 2131755332;

    public static int id_7f100074 = 2131755124;

    public static int id_7f100145 = 2131755333;

    public static int id_7f100075 = 2131755125;

    public static int id_7f100146 = 2131755334;

    /**
     * The lower run jumps here from 0x7f100075 to 0x7f10009c, that is from 2131755125 to
     * 2131755164, so its values are not contiguous.
     */
    public static int id_7f10009c = 2131755164;

    public static int id_7f100147 = 2131755335;

    public static int id_7f1000dd = 2131755229;

    public static int id_7f100148 = 2131755336;

    public static int id_7f1000df = 2131755231;

    public static int id_7f100149 = 2131755337;

    public static int id_7f1000e0 = 2131755232;

    public static int id_7f10014b = 2131755339;

    public static int id_7f1000e2 = 2131755234;

    public static int id_7f10015b = 2131755355;

    public static int id_7f1000e5 = 2131755237;

    public static int id_7f10015f = 2131755359;

    public static int id_7f1000e8 = 2131755240;

    public static int id_7f100160 = 2131755360;

    public static int id_7f1000f6 = 2131755254;

    public static int id_7f100163 = 2131755363;

    public static int id_7f1000f7 = 2131755255;

    public static int id_7f100164 = 2131755364;

    public static int id_7f1000f9 = 2131755257;

    public static int id_7f100165 = 2131755365;

    /**
     * 0x7f100100 is 2131755008 plus 256, giving 2131755264.
     */
    public static int id_7f100100 = 2131755264;

    public static int id_7f100166 = 2131755366;

    public static int id_7f100101 = 2131755265;

    public static int id_7f100167 = 2131755367;

    public static int id_7f100102 = 2131755266;

    public static int id_7f100169 = 2131755369;

    public static int id_7f100103 = 2131755267;

    public static int id_7f10016a = 2131755370;

    public static int id_7f100104 = 2131755268;

    public static int id_7f100170 = 2131755376;

    public static int id_7f100105 = 2131755269;

    public static int id_7f100171 = 2131755377;

    public static int id_7f100109 = 2131755273;

    public static int id_7f100173 = 2131755379;

    public static int id_7f10010e = 2131755278;

    public static int id_7f100174 = 2131755380;

    public static int id_7f100113 = 2131755283;

    public static int id_7f100175 = 2131755381;

    public static int id_7f100118 = 2131755288;

    /**
     * 0x7f100177 (2131755383) is the largest literal in the class and ends the upper run.
     */
    public static int id_7f100177 = 2131755383;

    /**
     * Both runs restart here. The lower one starts at 0x7f100024 (2131755044, the smallest
     * literal). On the next field the upper one starts at 0x7f100119, below values declared
     * earlier.
     */
    public static int id_7f100024 = 2131755044;

    public static int id_7f100119 = 2131755289;

    public static int id_7f100025 = 2131755045;

    public static int id_7f100121 = 2131755297;

    public static int id_7f100026 = 2131755046;

    public static int id_7f100125 = 2131755301;

    public static int id_7f100027 = 2131755047;

    public static int id_7f100126 = 2131755302;

    public static int id_7f100029 = 2131755049;

    public static int id_7f100128 = 2131755304;

    public static int id_7f10002a = 2131755050;

    public static int id_7f100129 = 2131755305;

    public static int id_7f10002b = 2131755051;

    public static int id_7f10012a = 2131755306;

    public static int id_7f10002c = 2131755052;

    public static int id_7f10012c = 2131755308;

    /**
     * 0x7f10002d is 2131755053. The next lower-run value, 0x7f100030, is three higher at
     * 2131755056.
     */
    public static int id_7f10002d = 2131755053;

    public static int id_7f10012e = 2131755310;

    public static int id_7f100030 = 2131755056;

    public static int id_7f10012f = 2131755311;

    public static int id_7f100036 = 2131755062;

    public static int id_7f100130 = 2131755312;

    public static int id_7f100037 = 2131755063;

    public static int id_7f100131 = 2131755313;

    public static int id_7f100041 = 2131755073;

    public static int id_7f100132 = 2131755314;

    public static int id_7f100047 = 2131755079;

    public static int id_7f100133 = 2131755315;

    public static int id_7f100049 = 2131755081;

    public static int id_7f100134 = 2131755316;

    public static int id_7f10004c = 2131755084;

    public static int id_7f100135 = 2131755317;

    public static int id_7f10004f = 2131755087;

    public static int id_7f100136 = 2131755318;

    public static int id_7f100051 = 2131755089;

    public static int id_7f100137 = 2131755319;

    /**
     * 0x7f100053 is 2131755008 plus 83, giving 2131755091.
     */
    public static int id_7f100053 = 2131755091;

    public static int id_7f100139 = 2131755321;

    public static int id_7f100054 = 2131755092;

    public static int id_7f10013a = 2131755322;

    public static int id_7f100059 = 2131755097;

    public static int id_7f10013b = 2131755323;

    public static int id_7f10005b = 2131755099;

    public static int id_7f10013c = 2131755324;

    public static int id_7f10005c = 2131755100;

    public static int id_7f10013d = 2131755325;

    public static int id_7f10005d = 2131755101;

    public static int id_7f10013e = 2131755326;

    public static int id_7f100065 = 2131755109;

    public static int id_7f10013f = 2131755327;

    public static int id_7f100066 = 2131755110;

    /**
     * Last hex field: 0x7f100140 (2131755328) is one below 0x7f100141 near the top, so the two
     * parts of the upper run meet there.
     */
    public static int id_7f100140 = 2131755328;

    // The names the code reads, set from R by the type each is used as.
    public static int D = R.string.D;

    /**
     * D above and every field from here take their ids from R.string, the one- and two-letter
     * names included, so each refers to a string resource.
     */
    public static int H = R.string.H;

    public static int I = R.string.I;

    public static int J = R.string.J;

    public static int R0 = R.string.R0;

    public static int Z = R.string.Z;

    public static int agreement_title = R.string.agreement_title;

    /**
     * alert_cancel, cancel and prompt_cancel are three separate R.string entries, and using one
     * does not select the others.
     */
    public static int alert_cancel = R.string.alert_cancel;

    public static int alert_confirm = R.string.alert_confirm;

    public static int am = R.string.am;

    public static int bleNotConnected = R.string.bleNotConnected;

    public static int ble_configuring = R.string.ble_configuring;

    public static int ble_permission_tip = R.string.ble_permission_tip;

    public static int bluetooth_connected = R.string.bluetooth_connected;

    public static int bluetooth_disable_tip = R.string.bluetooth_disable_tip;

    public static int bluetooth_location_setting = R.string.bluetooth_location_setting;

    public static int brightness_high = R.string.brightness_high;

    public static int brightness_low = R.string.brightness_low;

    public static int brightness_medium = R.string.brightness_medium;

    public static int brightness_title = R.string.brightness_title;

    public static int cancel = R.string.cancel;

    public static int checking_network_instead = R.string.checking_network_instead;

    public static int common_btn_setting = R.string.common_btn_setting;

    public static int confirm = R.string.confirm;

    public static int default_server = R.string.default_server;

    /**
     * Shares its simple name with DrawableIds.delete_device_message, which holds an R.id value, so
     * name the class when reading either.
     */
    public static int delete_device_message = R.string.delete_device_message;

    public static int delete_device_title = R.string.delete_device_title;

    public static int device_deleted = R.string.device_deleted;

    public static int device_latest_status = R.string.device_latest_status;

    public static int device_state_ble = R.string.device_state_ble;

    public static int device_state_wifi = R.string.device_state_wifi;

    public static int dialog_close = R.string.dialog_close;

    public static int dialog_language_title = R.string.dialog_language_title;

    public static int end_server = R.string.end_server;

    public static int err_login_timeout = R.string.err_login_timeout;

    public static int err_login_unexpected_wifi = R.string.err_login_unexpected_wifi;

    public static int err_network_timeout = R.string.err_network_timeout;

    public static int errors = R.string.errors;

    public static int gps_close = R.string.gps_close;

    public static int gps_close_tip = R.string.gps_close_tip;

    public static int hint = R.string.hint;

    public static int ip_address_message = R.string.ip_address_message;

    public static int later = R.string.later;

    public static int light_title = R.string.light_title;

    /**
     * local_permission_tip, locationPermissionTip and tip_location_permission are separate
     * R.string entries despite their similar names.
     */
    public static int local_permission_tip = R.string.local_permission_tip;

    public static int locationPermissionTip = R.string.locationPermissionTip;

    public static int location_permission_disable = R.string.location_permission_disable;

    public static int lower_version_warning = R.string.lower_version_warning;

    public static int main_title = R.string.main_title;

    public static int manual_input = R.string.manual_input;

    public static int manual_input_guide = R.string.manual_input_guide;

    public static int mirror_status_text = R.string.mirror_status_text;

    public static int n0 = R.string.n0;

    public static int nearby_device_permission_disable = R.string.nearby_device_permission_disable;

    public static int no_ble_device = R.string.no_ble_device;

    public static int no_reading = R.string.no_reading;

    public static int no_wifi = R.string.no_wifi;

    public static int not_static_tip = R.string.not_static_tip;

    public static int o0 = R.string.o0;

    public static int oidc_m1_uart_server = R.string.oidc_m1_uart_server;

    public static int oidc_server = R.string.oidc_server;

    public static int ok = R.string.ok;

    public static int one_server = R.string.one_server;

    public static int one_server_m1_uart = R.string.one_server_m1_uart;

    public static int other_mode_title = R.string.other_mode_title;

    public static int p0 = R.string.p0;

    public static int permission_disable = R.string.permission_disable;

    public static int permission_message = R.string.permission_message;

    public static int permission_settings_text = R.string.permission_settings_text;

    public static int permission_title = R.string.permission_title;

    public static int permission_wifi = R.string.permission_wifi;

    public static int phone_save_tip = R.string.phone_save_tip;

    public static int phone_unsave_tip = R.string.phone_unsave_tip;

    public static int pm = R.string.pm;

    public static int privacy_agree = R.string.privacy_agree;

    public static int privacy_content_end = R.string.privacy_content_end;

    public static int privacy_content_head = R.string.privacy_content_head;

    public static int privacy_content_tips = R.string.privacy_content_tips;

    public static int privacy_dialog_title = R.string.privacy_dialog_title;

    public static int privacy_disagree = R.string.privacy_disagree;

    public static int privacy_policy_link = R.string.privacy_policy_link;

    public static int privacy_service_link = R.string.privacy_service_link;

    public static int privacy_title = R.string.privacy_title;

    public static int privacy_type = R.string.privacy_type;

    public static int problem_title = R.string.problem_title;

    public static int prompt_cancel = R.string.prompt_cancel;

    public static int prompt_confirm = R.string.prompt_confirm;

    public static int prompt_ok = R.string.prompt_ok;

    public static int prompt_settings = R.string.prompt_settings;

    public static int pwd_hint = R.string.pwd_hint;

    public static int pwd_tip = R.string.pwd_tip;

    public static int retry_area_settings = R.string.retry_area_settings;

    public static int set_feedback_help_center = R.string.set_feedback_help_center;

    public static int set_go = R.string.set_go;

    public static int setting_ok_entry_main = R.string.setting_ok_entry_main;

    public static int settings_rollscreen = R.string.settings_rollscreen;

    public static int settings_sleep_mode_policy_task = R.string.settings_sleep_mode_policy_task;

    public static int settings_title = R.string.settings_title;

    public static int show_tip = R.string.show_tip;

    public static int sleep_setting_light_screen = R.string.sleep_setting_light_screen;

    public static int sleep_time = R.string.sleep_time;

    public static int software_update_message = R.string.software_update_message;

    public static int sure_configuration_smart = R.string.sure_configuration_smart;

    public static int tip_bluetooth_off = R.string.tip_bluetooth_off;

    public static int tip_bluetooth_permission = R.string.tip_bluetooth_permission;

    public static int tip_connect_ap_again = R.string.tip_connect_ap_again;

    public static int tip_device_connect_app = R.string.tip_device_connect_app;

    public static int tip_gps_off = R.string.tip_gps_off;

    public static int tip_location_permission = R.string.tip_location_permission;

    public static int tip_name_cannot_be_empty = R.string.tip_name_cannot_be_empty;

    public static int tip_password = R.string.tip_password;

    public static int update = R.string.update;

    /**
     * waiting_setting and waiting_settings, two fields below, differ by one letter and map to
     * separate R.string entries, as does waiting_setting_ble between them.
     */
    public static int waiting_setting = R.string.waiting_setting;

    public static int waiting_setting_ble = R.string.waiting_setting_ble;

    public static int waiting_settings = R.string.waiting_settings;

    public static int wakeup_no = R.string.wakeup_no;

    public static int warn = R.string.warn;

    public static int weather_source_title = R.string.weather_source_title;

    public static int week_language_alternative = R.string.week_language_alternative;

    public static int week_language_default = R.string.week_language_default;

    /**
     * wifiNotConnected and wifi_not_connected_text at the end are separate R.string entries.
     */
    public static int wifiNotConnected = R.string.wifiNotConnected;

    public static int wifi_config = R.string.wifi_config;

    public static int wifi_connected_text = R.string.wifi_connected_text;

    public static int wifi_disconnect = R.string.wifi_disconnect;

    public static int wifi_disconnect_tip = R.string.wifi_disconnect_tip;

    /**
     * Last field. It is set during class initialization like the rest and keeps that value unless
     * other code reassigns it.
     */
    public static int wifi_not_connected_text = R.string.wifi_not_connected_text;
}
