/*
 * Mirrors R.id values as static int fields, one per view id, each copied from R.id when the class
 * initialises. Screens can then look views up through this class under the same names as the
 * layouts.
 */
package resources;

import com.syveria.smartmirror.R;

/**
 * View ids, by the names the screens look them up under.
 */
@SuppressWarnings("unused")
public abstract class ViewIds {

    /**
     * Ids named after the device screen's weather-source and week-language entries, followed by
     * the back ids of those two screens.
     */
    public static int activity_device_weather_source = R.id.activity_device_weather_source;

    public static int activity_device_week_language = R.id.activity_device_week_language;

    public static int activity_linking_loading_img = R.id.activity_linking_loading_img;

    public static int activity_weather_source_back = R.id.activity_weather_source_back;

    public static int activity_week_language_back = R.id.activity_week_language_back;

    public static int app_update = R.id.app_update;

    public static int area = R.id.area;

    public static int back = R.id.back;

    /**
     * Button ids use both the bt_ and btn_ prefixes; each is kept exactly as R names it.
     */
    public static int bt_connect = R.id.bt_connect;

    public static int bt_wifi = R.id.bt_wifi;

    public static int btn_retry = R.id.btn_retry;

    public static int btn_retry_mode = R.id.btn_retry_mode;

    public static int btn_scan = R.id.btn_scan;

    public static int clear = R.id.clear;

    /**
     * The common_, config_ and devicesettings_ title ids, like title_bar and titlebar_ further
     * down, each map to their own id. Similar names are not interchangeable, and a view looked up
     * under the wrong one is not found.
     */
    public static int common_title = R.id.common_title;

    public static int common_title_name = R.id.common_title_name;

    public static int config_back = R.id.config_back;

    public static int config_title = R.id.config_title;

    public static int config_title_name = R.id.config_title_name;

    public static int confirm = R.id.confirm;

    public static int device_area = R.id.device_area;

    public static int device_humidity = R.id.device_humidity;

    public static int device_name = R.id.device_name;

    public static int device_page = R.id.device_page;

    public static int device_state = R.id.device_state;

    public static int device_status = R.id.device_status;

    public static int device_temp = R.id.device_temp;

    public static int devicesettings_back = R.id.devicesettings_back;

    public static int devicesettings_bar = R.id.devicesettings_bar;

    public static int devicesettings_name = R.id.devicesettings_name;

    public static int devicesettings_title = R.id.devicesettings_title;

    /**
     * The dialog_ ids are distinct from tv_dialog_title, tv_positive and tv_negative below. A
     * layout uses one set or the other, not both.
     */
    public static int dialog_desc = R.id.dialog_desc;

    public static int dialog_left_btn = R.id.dialog_left_btn;

    public static int dialog_right_btn = R.id.dialog_right_btn;

    public static int dialog_title = R.id.dialog_title;

    public static int edit_cancel = R.id.edit_cancel;

    public static int edit_ok = R.id.edit_ok;

    public static int edittext = R.id.edittext;

    public static int error_title = R.id.error_title;

    /**
     * Text-entry ids for the network name and password, with ib_eye listed beside them.
     */
    public static int et_password = R.id.et_password;

    public static int et_ssid = R.id.et_ssid;

    public static int ez_mode_title = R.id.ez_mode_title;

    /**
     * A group id, three member ids and a stub id share the five_ prefix. The six_ block below
     * follows the same pattern with six members, one to six.
     */
    public static int five_group = R.id.five_group;

    public static int five_one = R.id.five_one;

    public static int five_stub = R.id.five_stub;

    public static int five_three = R.id.five_three;

    public static int five_two = R.id.five_two;

    public static int gif = R.id.gif;

    public static int help_title = R.id.help_title;

    /**
     * Hour and minute view ids, with period_ variants of both and a period_view further down.
     */
    public static int hour_view = R.id.hour_view;

    public static int ib_eye = R.id.ib_eye;

    public static int language_group = R.id.language_group;

    public static int language_one = R.id.language_one;

    public static int language_two = R.id.language_two;

    public static int layout_content = R.id.layout_content;

    public static int layout_focus_holder = R.id.layout_focus_holder;

    public static int ll_area = R.id.ll_area;

    public static int ll_server = R.id.ll_server;

    public static int ll_weather = R.id.ll_weather;

    public static int message = R.id.message;

    public static int minute_view = R.id.minute_view;

    public static int ok = R.id.ok;

    public static int period_hour_view = R.id.period_hour_view;

    public static int period_minute_view = R.id.period_minute_view;

    public static int period_view = R.id.period_view;

    public static int progress = R.id.progress;

    public static int progress_bar = R.id.progress_bar;

    public static int red_point = R.id.red_point;

    public static int remove = R.id.remove;

    public static int rl_back = R.id.rl_back;

    public static int rl_help = R.id.rl_help;

    public static int rootView = R.id.rootView;

    public static int select_smart_ble = R.id.select_smart_ble;

    public static int select_smart_ble_sign = R.id.select_smart_ble_sign;

    public static int select_smart_ble_tip = R.id.select_smart_ble_tip;

    public static int select_smart_mode_loading = R.id.select_smart_mode_loading;

    public static int select_smart_modules = R.id.select_smart_modules;

    public static int settings_root = R.id.settings_root;

    public static int six_five = R.id.six_five;

    public static int six_four = R.id.six_four;

    public static int six_group = R.id.six_group;

    public static int six_one = R.id.six_one;

    public static int six_six = R.id.six_six;

    public static int six_stub = R.id.six_stub;

    public static int six_three = R.id.six_three;

    public static int six_two = R.id.six_two;

    /**
     * The sleep_ ids here, together with switch_sleep_mode and vs_device_sleep further down, carry
     * the sleep names.
     */
    public static int sleep = R.id.sleep;

    public static int sleep_close_time = R.id.sleep_close_time;

    public static int sleep_light = R.id.sleep_light;

    public static int sleep_mode = R.id.sleep_mode;

    public static int sleep_open_time = R.id.sleep_open_time;

    public static int sleep_time_root = R.id.sleep_time_root;

    public static int smart_mode_status = R.id.smart_mode_status;

    public static int sv_main = R.id.sv_main;

    public static int sw_rollscreen = R.id.sw_rollscreen;

    public static int switch_sleep_mode = R.id.switch_sleep_mode;

    public static int tb_waiting_settings = R.id.tb_waiting_settings;

    public static int tb_weather_settings = R.id.tb_weather_settings;

    public static int textview = R.id.textview;

    /**
     * time_two and time_three each have a start and an end id, and each of those has a matching
     * _layout id, eight fields in all.
     */
    public static int time_three_end = R.id.time_three_end;

    public static int time_three_end_layout = R.id.time_three_end_layout;

    public static int time_three_start = R.id.time_three_start;

    public static int time_three_start_layout = R.id.time_three_start_layout;

    public static int time_two_end = R.id.time_two_end;

    public static int time_two_end_layout = R.id.time_two_end_layout;

    public static int time_two_start = R.id.time_two_start;

    public static int time_two_start_layout = R.id.time_two_start_layout;

    public static int tip = R.id.tip;

    /**
     * title_bar and title_bar_back sit beside the titlebar_ and title_ ids; all of them are
     * separate entries in R.id.
     */
    public static int title_bar = R.id.title_bar;

    public static int title_bar_back = R.id.title_bar_back;

    public static int title_lefticon = R.id.title_lefticon;

    public static int title_righticon = R.id.title_righticon;

    public static int title_sub = R.id.title_sub;

    public static int titlebar_back = R.id.titlebar_back;

    public static int titlebar_edit = R.id.titlebar_edit;

    public static int titlebar_left = R.id.titlebar_left;

    public static int titlebar_right = R.id.titlebar_right;

    public static int titlebar_title = R.id.titlebar_title;

    /**
     * The tv_ ids cover text views across several screens; the same short names such as tv_ok and
     * ok both exist and stay distinct.
     */
    public static int tv_action = R.id.tv_action;

    public static int tv_area = R.id.tv_area;

    public static int tv_cancel = R.id.tv_cancel;

    public static int tv_confirm = R.id.tv_confirm;

    public static int tv_content = R.id.tv_content;

    public static int tv_dialog_title = R.id.tv_dialog_title;

    public static int tv_negative = R.id.tv_negative;

    public static int tv_ok = R.id.tv_ok;

    public static int tv_open = R.id.tv_open;

    public static int tv_positive = R.id.tv_positive;

    public static int tv_retry = R.id.tv_retry;

    public static int tv_save = R.id.tv_save;

    public static int tv_server = R.id.tv_server;

    public static int tv_ssid = R.id.tv_ssid;

    public static int tv_submessage = R.id.tv_submessage;

    public static int tv_subtitle = R.id.tv_subtitle;

    public static int tv_tip_content = R.id.tv_tip_content;

    public static int tv_title = R.id.tv_title;

    /**
     * update_cancel and update_ok go with app_update and version above.
     */
    public static int update_cancel = R.id.update_cancel;

    public static int update_ok = R.id.update_ok;

    public static int version = R.id.version;

    public static int vs_device_sleep = R.id.vs_device_sleep;

    public static int waiting_view = R.id.waiting_view;

    public static int weather = R.id.weather;
}
