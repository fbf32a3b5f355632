/*
 * Holds integer resource ids as public static fields, in two blocks. The first block is named by
 * hex tags whose literals all lie between 0x7f08004f and 0x7f0802d8. The second has named fields
 * copied from R when the class initializes, most from R.id and a few from R.drawable. The class is
 * abstract and has no methods, so it works only as a static lookup table. No field is final, so
 * readers get values at run time, any code can overwrite them, and none can be a switch case
 * label.
 */
package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Suppresses compiler and IDE warnings about unused members in this class.
 */
@SuppressWarnings("unused")
public abstract class DrawableIds {

    /**
     * Literal values match the hex in the name: 0x7f080086 is 2130706432 plus 0x80086 (524422),
     * giving 2131230854.
     */
    public static int id_7f080086 = 2131230854;

    /**
     * Declaration order is not value order. 0x7f080086 is followed by 0x7f080142, 0x7f080264 and
     * 0x7f0802bf before 0x7f080087 appears, so a search by value has to scan every field rather
     * than stop at the first larger one.
     */
    public static int id_7f080142 = 2131231042;

    public static int id_7f080264 = 2131231332;

    public static int id_7f0802bf = 2131231423;

    /**
     * The interleaving shows here: 0x7f080087 is one above 0x7f080086 four fields back, so its
     * value 2131230855 is one more than 2131230854.
     */
    public static int id_7f080087 = 2131230855;

    public static int id_7f08014c = 2131231052;

    public static int id_7f080265 = 2131231333;

    public static int id_7f0802c0 = 2131231424;

    public static int id_7f080088 = 2131230856;

    public static int id_7f08014d = 2131231053;

    public static int id_7f080266 = 2131231334;

    public static int id_7f0802c1 = 2131231425;

    public static int id_7f080089 = 2131230857;

    public static int id_7f08014e = 2131231054;

    public static int id_7f080267 = 2131231335;

    public static int id_7f0802c2 = 2131231426;

    public static int id_7f08008a = 2131230858;

    public static int id_7f08014f = 2131231055;

    public static int id_7f080268 = 2131231336;

    public static int id_7f0802c3 = 2131231427;

    public static int id_7f08008b = 2131230859;

    public static int id_7f080150 = 2131231056;

    public static int id_7f080269 = 2131231337;

    public static int id_7f0802c4 = 2131231428;

    public static int id_7f08008c = 2131230860;

    public static int id_7f080151 = 2131231057;

    public static int id_7f08026a = 2131231338;

    public static int id_7f0802c5 = 2131231429;

    public static int id_7f08008d = 2131230861;

    public static int id_7f080152 = 2131231058;

    public static int id_7f08026b = 2131231339;

    public static int id_7f0802c6 = 2131231430;

    public static int id_7f08008e = 2131230862;

    public static int id_7f080153 = 2131231059;

    public static int id_7f08026c = 2131231340;

    public static int id_7f0802c7 = 2131231431;

    public static int id_7f08008f = 2131230863;

    public static int id_7f080154 = 2131231060;

    public static int id_7f08026d = 2131231341;

    public static int id_7f0802c8 = 2131231432;

    /**
     * 0x7f080090 is 2131230864. In the run beside it the tag jumps from 0x7f080154 to 0x7f0801c2,
     * so the runs are not contiguous.
     */
    public static int id_7f080090 = 2131230864;

    public static int id_7f0801c2 = 2131231170;

    public static int id_7f08026e = 2131231342;

    public static int id_7f0802c9 = 2131231433;

    public static int id_7f080091 = 2131230865;

    public static int id_7f0801c6 = 2131231174;

    public static int id_7f08026f = 2131231343;

    public static int id_7f0802ca = 2131231434;

    public static int id_7f080092 = 2131230866;

    public static int id_7f0801ca = 2131231178;

    public static int id_7f080270 = 2131231344;

    public static int id_7f0802cc = 2131231436;

    public static int id_7f080093 = 2131230867;

    public static int id_7f0801cf = 2131231183;

    public static int id_7f080271 = 2131231345;

    public static int id_7f0802cd = 2131231437;

    public static int id_7f080094 = 2131230868;

    public static int id_7f0801d0 = 2131231184;

    public static int id_7f080272 = 2131231346;

    public static int id_7f0802d4 = 2131231444;

    public static int id_7f080095 = 2131230869;

    public static int id_7f0801d1 = 2131231185;

    public static int id_7f080273 = 2131231347;

    public static int id_7f0802d5 = 2131231445;

    public static int id_7f080096 = 2131230870;

    public static int id_7f0801d2 = 2131231186;

    public static int id_7f080274 = 2131231348;

    public static int id_7f0802d6 = 2131231446;

    public static int id_7f080097 = 2131230871;

    public static int id_7f0801d3 = 2131231187;

    public static int id_7f080275 = 2131231349;

    public static int id_7f0802d7 = 2131231447;

    public static int id_7f080098 = 2131230872;

    public static int id_7f0801d4 = 2131231188;

    /**
     * The third run steps from 0x7f080275 to 0x7f080277, skipping one tag; 0x7f080277 is
     * 2131230720 plus 631, giving 2131231351.
     */
    public static int id_7f080277 = 2131231351;

    public static int id_7f0802d8 = 2131231448;

    public static int id_7f080099 = 2131230873;

    public static int id_7f0801d5 = 2131231189;

    public static int id_7f080278 = 2131231352;

    /**
     * The fourth run ended two fields up at 0x7f0802d8 (2131231448, the largest literal here).
     * From here until 0x7f08004f the fields repeat in groups of three instead of four.
     */
    public static int id_7f08009a = 2131230874;

    public static int id_7f0801d6 = 2131231190;

    public static int id_7f080279 = 2131231353;

    public static int id_7f08009b = 2131230875;

    public static int id_7f0801d7 = 2131231191;

    public static int id_7f080286 = 2131231366;

    public static int id_7f08009c = 2131230876;

    public static int id_7f0801d8 = 2131231192;

    public static int id_7f080289 = 2131231369;

    /**
     * 0x7f0800bb is 2131230720 plus 187, giving 2131230907.
     */
    public static int id_7f0800bb = 2131230907;

    public static int id_7f0801d9 = 2131231193;

    public static int id_7f08028a = 2131231370;

    public static int id_7f0800f0 = 2131230960;

    public static int id_7f0801da = 2131231194;

    public static int id_7f08028b = 2131231371;

    public static int id_7f0800f1 = 2131230961;

    public static int id_7f0801db = 2131231195;

    public static int id_7f08028c = 2131231372;

    /**
     * 0x7f08004f (2131230799) is the smallest literal in the class, yet it sits mid-block, so the
     * first field does not give the lower bound.
     */
    public static int id_7f08004f = 2131230799;

    public static int id_7f0800f2 = 2131230962;

    public static int id_7f0801dc = 2131231196;

    public static int id_7f08028d = 2131231373;

    public static int id_7f080056 = 2131230806;

    public static int id_7f080116 = 2131230998;

    public static int id_7f0801dd = 2131231197;

    public static int id_7f08028e = 2131231374;

    public static int id_7f080067 = 2131230823;

    public static int id_7f080117 = 2131230999;

    public static int id_7f0801de = 2131231198;

    public static int id_7f08028f = 2131231375;

    public static int id_7f080068 = 2131230824;

    public static int id_7f080118 = 2131231000;

    public static int id_7f0801df = 2131231199;

    public static int id_7f080290 = 2131231376;

    public static int id_7f08006f = 2131230831;

    public static int id_7f080119 = 2131231001;

    public static int id_7f0801e4 = 2131231204;

    public static int id_7f080291 = 2131231377;

    public static int id_7f080070 = 2131230832;

    public static int id_7f08011a = 2131231002;

    public static int id_7f0801e5 = 2131231205;

    public static int id_7f080292 = 2131231378;

    public static int id_7f080071 = 2131230833;

    public static int id_7f08012a = 2131231018;

    public static int id_7f0801e6 = 2131231206;

    public static int id_7f080293 = 2131231379;

    public static int id_7f080072 = 2131230834;

    public static int id_7f08012b = 2131231019;

    public static int id_7f0801e7 = 2131231207;

    public static int id_7f080295 = 2131231381;

    public static int id_7f080073 = 2131230835;

    public static int id_7f08012c = 2131231020;

    public static int id_7f0801e8 = 2131231208;

    public static int id_7f080297 = 2131231383;

    public static int id_7f080075 = 2131230837;

    public static int id_7f08012d = 2131231021;

    public static int id_7f0801ed = 2131231213;

    public static int id_7f080298 = 2131231384;

    public static int id_7f080076 = 2131230838;

    public static int id_7f08012e = 2131231022;

    public static int id_7f0801ef = 2131231215;

    public static int id_7f08029a = 2131231386;

    public static int id_7f080077 = 2131230839;

    public static int id_7f080133 = 2131231027;

    public static int id_7f0801f0 = 2131231216;

    public static int id_7f08029b = 2131231387;

    public static int id_7f080078 = 2131230840;

    public static int id_7f080134 = 2131231028;

    public static int id_7f0801fd = 2131231229;

    public static int id_7f08029d = 2131231389;

    public static int id_7f080079 = 2131230841;

    public static int id_7f080135 = 2131231029;

    /**
     * 0x7f08020a is 2131230720 plus 522, giving 2131231242.
     */
    public static int id_7f08020a = 2131231242;

    public static int id_7f08029e = 2131231390;

    public static int id_7f08007a = 2131230842;

    public static int id_7f080136 = 2131231030;

    public static int id_7f080216 = 2131231254;

    public static int id_7f08029f = 2131231391;

    public static int id_7f08007b = 2131230843;

    public static int id_7f080137 = 2131231031;

    public static int id_7f080234 = 2131231284;

    public static int id_7f0802a0 = 2131231392;

    public static int id_7f08007c = 2131230844;

    public static int id_7f080138 = 2131231032;

    public static int id_7f080235 = 2131231285;

    public static int id_7f0802a1 = 2131231393;

    /**
     * 0x7f08007d has the value 2131230845, which is the base 2131230720 plus 125.
     */
    public static int id_7f08007d = 2131230845;

    public static int id_7f080139 = 2131231033;

    public static int id_7f080236 = 2131231286;

    public static int id_7f0802a2 = 2131231394;

    public static int id_7f08007e = 2131230846;

    public static int id_7f08013a = 2131231034;

    public static int id_7f080237 = 2131231287;

    public static int id_7f0802a3 = 2131231395;

    public static int id_7f08007f = 2131230847;

    public static int id_7f08013b = 2131231035;

    public static int id_7f080238 = 2131231288;

    public static int id_7f0802a4 = 2131231396;

    public static int id_7f080080 = 2131230848;

    public static int id_7f08013c = 2131231036;

    public static int id_7f080239 = 2131231289;

    public static int id_7f0802a5 = 2131231397;

    public static int id_7f080081 = 2131230849;

    public static int id_7f08013d = 2131231037;

    public static int id_7f08023b = 2131231291;

    public static int id_7f0802ac = 2131231404;

    public static int id_7f080082 = 2131230850;

    public static int id_7f08013e = 2131231038;

    public static int id_7f080260 = 2131231328;

    public static int id_7f0802ad = 2131231405;

    public static int id_7f080083 = 2131230851;

    public static int id_7f08013f = 2131231039;

    public static int id_7f080261 = 2131231329;

    /**
     * 0x7f0802ba is 2131231418. The next value in its run, 0x7f0802bd, is three higher at
     * 2131231421.
     */
    public static int id_7f0802ba = 2131231418;

    public static int id_7f080084 = 2131230852;

    public static int id_7f080140 = 2131231040;

    public static int id_7f080262 = 2131231330;

    public static int id_7f0802bd = 2131231421;

    public static int id_7f080085 = 2131230853;

    public static int id_7f080141 = 2131231041;

    public static int id_7f080263 = 2131231331;

    /**
     * Last hex field: 0x7f0802be is 2131231422, 702 above the base 2131230720.
     */
    public static int id_7f0802be = 2131231422;

    // The names the code reads, set from R by the type each is used as.
    public static int F = R.id.F;

    /**
     * F above and the fields from here take view ids from R.id, except six taken from R.drawable:
     * arrow_right, dialog_shape, eye_closed, eye_open, wifi and wifi_setting. Both kinds share one
     * class, so the R class on the right-hand side, not this class's name, tells which kind a
     * field holds.
     */
    public static int J0 = R.id.J0;

    public static int J1 = R.id.J1;

    public static int S = R.id.S;

    public static int Y = R.id.Y;

    public static int action_text = R.id.action_text;

    /**
     * Takes a drawable id from R.drawable, not a view id like its neighbours.
     */
    public static int arrow_right = R.drawable.arrow_right;

    public static int back_button = R.id.back_button;

    public static int brightness_layout = R.id.brightness_layout;

    public static int brightness_text = R.id.brightness_text;

    public static int brightness_title_bar = R.id.brightness_title_bar;

    public static int btn_add_device = R.id.btn_add_device;

    public static int c0 = R.id.c0;

    public static int close_button = R.id.close_button;

    public static int confirmButton = R.id.confirmButton;

    public static int delete_confirm = R.id.delete_confirm;

    public static int delete_device_layout = R.id.delete_device_layout;

    /**
     * Holds R.id.delete_device_message. StringIds has a field of the same name holding
     * R.string.delete_device_message, so references must name the class.
     */
    public static int delete_device_message = R.id.delete_device_message;

    public static int delete_device_title_bar = R.id.delete_device_title_bar;

    public static int dialog_button = R.id.dialog_button;

    public static int dialog_loading_image = R.id.dialog_loading_image;

    /**
     * Holds R.id.dialog_message, while LayoutIds.dialog_message holds R.layout.dialog_message. A
     * static import of both fields would make the simple name ambiguous.
     */
    public static int dialog_message = R.id.dialog_message;

    /**
     * dialog_shape is one of the R.drawable fields, not a view id.
     */
    public static int dialog_shape = R.drawable.dialog_shape;

    public static int dialog_title = R.id.dialog_title;

    /**
     * eye_closed and eye_open both come from R.drawable, so they are images rather than view ids.
     */
    public static int eye_closed = R.drawable.eye_closed;

    public static int eye_open = R.drawable.eye_open;

    public static int h2 = R.id.h2;

    public static int ib_head_back = R.id.ib_head_back;

    public static int ib_head_left = R.id.ib_head_left;

    public static int ib_head_question = R.id.ib_head_question;

    public static int ib_menu_rate = R.id.ib_menu_rate;

    public static int ip_text = R.id.ip_text;

    public static int item_brightness = R.id.item_brightness;

    public static int item_ip_address = R.id.item_ip_address;

    public static int item_week_language = R.id.item_week_language;

    public static int j = R.id.j;

    public static int k = R.id.k;

    public static int k1 = R.id.k1;

    public static int k2 = R.id.k2;

    public static int l0 = R.id.l0;

    public static int light_title_bar = R.id.light_title_bar;

    public static int light_top_bar = R.id.light_top_bar;

    public static int ll_content_layout = R.id.ll_content_layout;

    public static int loading_image = R.id.loading_image;

    public static int main_title_bar = R.id.main_title_bar;

    public static int main_top_bar = R.id.main_top_bar;

    public static int menu_close = R.id.menu_close;

    public static int menu_feedback = R.id.menu_feedback;

    public static int menu_policy = R.id.menu_policy;

    public static int menu_terms = R.id.menu_terms;

    public static int messageText = R.id.messageText;

    public static int mirror_button = R.id.mirror_button;

    public static int negative_button = R.id.negative_button;

    public static int other_button = R.id.other_button;

    public static int other_mode_title_bar = R.id.other_mode_title_bar;

    public static int positive_button = R.id.positive_button;

    public static int privacy_title_bar = R.id.privacy_title_bar;

    public static int privacy_title_text = R.id.privacy_title_text;

    public static int privacy_top_view = R.id.privacy_top_view;

    public static int problem_title_bar = R.id.problem_title_bar;

    public static int progress_bar = R.id.progress_bar;

    public static int radio_brightness_high = R.id.radio_brightness_high;

    public static int radio_brightness_low = R.id.radio_brightness_low;

    public static int radio_brightness_medium = R.id.radio_brightness_medium;

    public static int radio_group_brightness = R.id.radio_group_brightness;

    public static int rb_light_high = R.id.rb_light_high;

    public static int rb_light_low = R.id.rb_light_low;

    public static int rb_light_mid = R.id.rb_light_mid;

    public static int rg_light = R.id.rg_light;

    public static int settings_layout = R.id.settings_layout;

    public static int settings_title_bar = R.id.settings_title_bar;

    public static int stb_condition_pages = R.id.stb_condition_pages;

    public static int stub_key_sound = R.id.stub_key_sound;

    public static int stub_week_language = R.id.stub_week_language;

    public static int switch_day_month = R.id.switch_day_month;

    public static int switch_hour_24 = R.id.switch_hour_24;

    public static int switch_key_sound = R.id.switch_key_sound;

    public static int switch_unit = R.id.switch_unit;

    /**
     * title_back is its own R.id entry, separate from back_button and ib_head_back, so the three
     * fields hold different values.
     */
    public static int title_back = R.id.title_back;

    public static int title_bar_container = R.id.title_bar_container;

    public static int title_bar_id = R.id.title_bar_id;

    public static int title_text = R.id.title_text;

    public static int tv_alert_cancel = R.id.tv_alert_cancel;

    public static int tv_alert_confirm = R.id.tv_alert_confirm;

    public static int tv_alert_message = R.id.tv_alert_message;

    public static int tv_alert_title = R.id.tv_alert_title;

    public static int tv_light_title = R.id.tv_light_title;

    public static int tv_main_title = R.id.tv_main_title;

    public static int v_stub_navigation_bar = R.id.v_stub_navigation_bar;

    public static int v_stub_no_device = R.id.v_stub_no_device;

    public static int vp_condition_pages = R.id.vp_condition_pages;

    public static int w1 = R.id.w1;

    public static int web_view = R.id.web_view;

    public static int week_language_text = R.id.week_language_text;

    /**
     * wifi takes R.drawable.wifi, while wifi_animation_image and wifi_button just above take R.id
     * entries.
     */
    public static int wifi = R.drawable.wifi;

    public static int wifi_animation_image = R.id.wifi_animation_image;

    public static int wifi_button = R.id.wifi_button;

    /**
     * wifi_setting is the last of the six R.drawable fields in this class.
     */
    public static int wifi_setting = R.drawable.wifi_setting;

    /**
     * Last field: y1 takes R.id.y1. Like every field here it is written once during class
     * initialization and keeps that value unless other code reassigns it.
     */
    public static int y1 = R.id.y1;
}
