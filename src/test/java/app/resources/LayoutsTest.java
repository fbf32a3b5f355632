/*
 * Inflates the app's layouts under Robolectric with AppTheme and asserts that each listed id
 * resolves, under the inflated root, to a view of the expected class. check does the inflation and
 * hands the id and class pairs to views; titleBar, stub and animated add checks on the returned
 * root: a title bar that is a LinearLayout inside a LinearLayout, a ViewStub whose inflated
 * content is checked next, and a background that is an AnimationDrawable. The last test loads
 * animations by their aliased ids and reads from raw resources. Ids come from R and from the id
 * holder classes imported here.
 */
package app.resources;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syveria.smartmirror.R;
import com.syveria.smartmirror.customview.SlipSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ids.AttrIds;
import app.resources.ids.BoolIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.MipmapIds;
import resources.AnimIds;
import resources.ViewIds;

/**
 * Each layout inflates with every view its screen looks up, of the class the screen casts it to.
 * The screens with custom views (activity_main2, activity_waiting_settings, dialog_update_software and
 * the wheel pickers) are inflated by their screens' job tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * The class each view must be an instance of. isInstance also accepts subclasses, so V only
     * checks that the id exists, and T also passes for a Button or EditText, which extend
     * TextView.
     */
    private static final Class<?> V = View.class, T = TextView.class, E = EditText.class,
            IB = ImageButton.class, IV = ImageView.class, LL = LinearLayout.class,
            RB = RadioButton.class, RG = RadioGroup.class, S = SlipSwitch.class, VS = ViewStub.class;

    /**
     * Wraps the application in AppTheme so layout attributes that point into the theme resolve
     * when inflating.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Inflates the layout and checks each (id, class) pair in it. */
    private View check(int layout, Object... idsAndClasses) {
        // With no parent the layout's own root view is returned, and the layout params written on
        // it are not built.
        View root = LayoutInflater.from(context).inflate(layout, null);
        views(root, idsAndClasses);
        return root;
    }

    private static void views(View root, Object... idsAndClasses) {
        // Arguments alternate id then class; an odd count throws on idsAndClasses[i + 1] rather
        // than failing an assert.
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            int id = (Integer) idsAndClasses[i];
            View v = root.findViewById(id);
            // The entry name is looked up before the null check so a failed assert names the id;
            // an id missing from the resources throws instead.
            String name = root.getResources().getResourceEntryName(id);
            assertNotNull(name + " is missing", v);
            assertTrue(name + " is a " + v.getClass().getSimpleName(),
                    ((Class<?>) idsAndClasses[i + 1]).isInstance(v));
        }
    }

    /** ViewUtils.setTopMargin gives the title bar LinearLayout.LayoutParams, so its parent must take them. */
    private static void titleBar(View root, int id) {
        View bar = root.findViewById(id);
        // A missing bar fails the assert rather than throwing, since null is no instance of
        // LinearLayout.
        assertTrue(bar instanceof LinearLayout && bar.getParent() instanceof LinearLayout);
    }

    private static void stub(View root, int stubId, Object... idsAndClasses) {
        ((ViewStub) root.findViewById(stubId)).inflate();
        // The inflated layout takes the stub's place in its parent, so its views are found from
        // root.
        views(root, idsAndClasses);
    }

    private static void animated(View root, int id) {
        // A view without a background fails too, as null is no AnimationDrawable.
        assertTrue(root.findViewById(id).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void wifiSetupScreens() {
        // titleBar runs on the root check returns, so the bar is looked up in the same tree the
        // pairs were checked in.
        titleBar(check(LayoutIds.activity_smartsetting_wifi, ViewIds.title_bar, V, ViewIds.rootView, V,
                ViewIds.tv_title, T, ViewIds.tv_ssid, T, ViewIds.et_ssid, E, ViewIds.et_password, E,
                ViewIds.tv_save, T, ViewIds.ib_eye, IB, ViewIds.bt_connect, Button.class, ViewIds.bt_wifi, IB,
                ViewIds.sv_main, ScrollView.class, ViewIds.layout_content, LL, ViewIds.layout_focus_holder, LL,
                ViewIds.tv_action, T, ViewIds.rl_back, V, ViewIds.rl_help, V), ViewIds.title_bar);
        // The loading image must have an animated background as well as being an ImageView.
        animated(check(LayoutIds.activity_select_smart_mode, ViewIds.select_smart_modules, V,
                ViewIds.select_smart_ble, V, ViewIds.smart_mode_status, V, ViewIds.config_title, V,
                ViewIds.config_title_name, T, ViewIds.select_smart_ble_tip, T, ViewIds.select_smart_ble_sign, IV,
                ViewIds.select_smart_mode_loading, IV, ViewIds.config_back, V),
                ViewIds.select_smart_mode_loading);
        // This screen takes its view ids from DrawableIds; its loading image must also animate.
        animated(check(LayoutIds.mirror_status_layout, DrawableIds.mirror_button, V, DrawableIds.other_button, V,
                DrawableIds.title_bar_container, V, DrawableIds.title_text, T, DrawableIds.back_button, V,
                DrawableIds.loading_image, IV), DrawableIds.loading_image);
        titleBar(check(LayoutIds.other_mode_layout, DrawableIds.title_bar_id, V, DrawableIds.back_button, V,
                DrawableIds.wifi_button, V, DrawableIds.other_mode_title_bar, V, DrawableIds.title_text, T,
                DrawableIds.wifi_animation_image, IV, DrawableIds.action_text, T), DrawableIds.title_bar_id);
        check(LayoutIds.activity_error, ViewIds.btn_retry, V, ViewIds.btn_retry_mode, V, ViewIds.error_title, V,
                ViewIds.titlebar_right, T, ViewIds.titlebar_left, V, ViewIds.tip, T);
        animated(check(LayoutIds.activity_ez_mode, ViewIds.ok, V, ViewIds.ez_mode_title, V,
                ViewIds.titlebar_title, T, ViewIds.titlebar_back, V, ViewIds.gif, IV), ViewIds.gif);
        check(LayoutIds.a, DrawableIds.S, V, DrawableIds.J1, V, DrawableIds.k2, T, DrawableIds.k, V);
        check(LayoutIds.b, DrawableIds.w1, V, DrawableIds.k2, T, DrawableIds.k, V);
        check(LayoutIds.activity_help, ViewIds.help_title, V, ViewIds.titlebar_title, T, ViewIds.titlebar_back, V);
        check(LayoutIds.problem_layout, DrawableIds.problem_title_bar, V, DrawableIds.title_text, T,
                DrawableIds.back_button, V);
        // privacy_top_view is not among the pairs, so titleBar alone requires it, while the web
        // view and progress bar are checked against their own classes.
        titleBar(check(LayoutIds.privacy_layout, DrawableIds.close_button, V, DrawableIds.privacy_title_bar, V,
                DrawableIds.privacy_title_text, T, DrawableIds.web_view, WebView.class,
                DrawableIds.progress_bar, ProgressBar.class), DrawableIds.privacy_top_view);
    }

    @Test
    public void deviceSettingsScreens() {
        // vs_device_sleep is first checked as an uninflated ViewStub; the stub call below then
        // inflates it and looks for sleep.
        View root = check(LayoutIds.activity_de_set, ViewIds.devicesettings_back, V, ViewIds.titlebar_edit, V,
                ViewIds.app_update, V, ViewIds.weather, V, ViewIds.device_status, V, ViewIds.sleep_mode, V,
                ViewIds.remove, V, ViewIds.devicesettings_title, V, ViewIds.devicesettings_name, T,
                ViewIds.area, T, ViewIds.version, T, ViewIds.red_point, IV, ViewIds.vs_device_sleep, VS);
        titleBar(root, ViewIds.devicesettings_bar);
        stub(root, ViewIds.vs_device_sleep, ViewIds.sleep, T);
        // The title bar is checked first, then this layout's two stubs are inflated into the same
        // tree one after the other.
        root = check(LayoutIds.activity_base_settings, DrawableIds.switch_day_month, S,
                DrawableIds.switch_hour_24, S, DrawableIds.switch_unit, S, DrawableIds.title_back, V,
                DrawableIds.item_brightness, V, DrawableIds.item_ip_address, V, DrawableIds.settings_title_bar, V,
                DrawableIds.brightness_text, T, DrawableIds.title_text, T, DrawableIds.ip_text, T);
        titleBar(root, DrawableIds.settings_layout);
        stub(root, DrawableIds.stub_week_language, DrawableIds.item_week_language, V,
                DrawableIds.week_language_text, T);
        stub(root, DrawableIds.stub_key_sound, DrawableIds.switch_key_sound, S);
        titleBar(check(LayoutIds.activity_brightness, DrawableIds.title_back, V,
                DrawableIds.radio_brightness_low, RB, DrawableIds.radio_brightness_medium, RB,
                DrawableIds.radio_brightness_high, RB, DrawableIds.brightness_title_bar, V,
                DrawableIds.title_text, T, DrawableIds.radio_group_brightness, RG), DrawableIds.brightness_layout);
        titleBar(check(LayoutIds.activity_week_language, ViewIds.back, V,
                ViewIds.activity_device_week_language, V, ViewIds.title_sub, T, ViewIds.language_one, RB,
                ViewIds.language_two, RB, ViewIds.language_group, RG), ViewIds.activity_week_language_back);
        // The roll screen switch must be a SlipSwitch, the app's own view, so inflation also needs
        // that class to construct under Robolectric.
        titleBar(check(LayoutIds.activity_weather_settings, ViewIds.ll_area, V, ViewIds.ll_weather, V,
                ViewIds.ll_server, V, ViewIds.settings_root, V, ViewIds.tv_title, T, ViewIds.sw_rollscreen, S,
                ViewIds.tv_area, T, ViewIds.tv_server, T), ViewIds.tb_weather_settings);
        root = check(LayoutIds.activity_weather_source, ViewIds.back, V, ViewIds.activity_device_weather_source, V,
                ViewIds.title_sub, T);
        titleBar(root, ViewIds.activity_weather_source_back);
        // Both stubs of the weather source screen are inflated into the one root, and the views of
        // each are checked right after its own inflate.
        stub(root, ViewIds.six_stub, ViewIds.six_group, RG, ViewIds.six_one, RB, ViewIds.six_two, RB,
                ViewIds.six_three, RB, ViewIds.six_four, RB, ViewIds.six_five, RB, ViewIds.six_six, RB);
        stub(root, ViewIds.five_stub, ViewIds.five_group, RG, ViewIds.five_one, RB, ViewIds.five_two, RB,
                ViewIds.five_three, RB);
        titleBar(check(LayoutIds.activity_sleep_mode, ViewIds.common_title, V, ViewIds.common_title_name, T,
                ViewIds.sleep_close_time, T, ViewIds.sleep_open_time, T, ViewIds.switch_sleep_mode, S,
                ViewIds.title_bar_back, V), ViewIds.title_bar);
        // The four time stubs are only checked to be ViewStubs; their content is not inflated
        // here.
        titleBar(check(LayoutIds.activity_sleep_time, ViewIds.title_lefticon, V, ViewIds.title_righticon, V,
                ViewIds.title_bar, V, ViewIds.textview, T, ViewIds.time_two_start, VS, ViewIds.time_two_end, VS,
                ViewIds.time_three_start, VS, ViewIds.time_three_end, VS), ViewIds.sleep_time_root);
        titleBar(check(LayoutIds.activity_light, DrawableIds.ib_head_back, V, DrawableIds.light_title_bar, V,
                DrawableIds.tv_light_title, T, DrawableIds.rb_light_low, RB, DrawableIds.rb_light_mid, RB,
                DrawableIds.rb_light_high, RB, DrawableIds.rg_light, RG), DrawableIds.light_top_bar);
        titleBar(check(LayoutIds.activity_delete_device, DrawableIds.title_back, V, DrawableIds.delete_confirm, V,
                DrawableIds.delete_device_title_bar, V, DrawableIds.delete_device_message, T,
                DrawableIds.title_text, T), DrawableIds.delete_device_layout);
        titleBar(check(LayoutIds.c, DrawableIds.j, V, DrawableIds.c0, IB, DrawableIds.F, T, DrawableIds.y1, V,
                DrawableIds.h2, T, DrawableIds.Y, E, DrawableIds.k1, LL, DrawableIds.J0, ListView.class),
                DrawableIds.l0);
        // These two use R ids directly instead of the id holder classes.
        check(R.layout.item_area, R.id.area_city, T);
        check(R.layout.fragment_device, R.id.device_page, LL, R.id.device_name, T, R.id.device_area, T,
                R.id.device_temp, T, R.id.device_humidity, T, R.id.device_state, T);
    }

    @Test
    public void dialogsAndSideMenu() {
        // Dialog layouts get no title bar or animation checks, only their id and class pairs.
        check(LayoutIds.dialog_alert, DrawableIds.tv_alert_title, T, DrawableIds.tv_alert_message, T,
                DrawableIds.tv_alert_cancel, T, DrawableIds.tv_alert_confirm, T);
        check(LayoutIds.layout_sliding_menu, DrawableIds.switch_unit, S, DrawableIds.ib_menu_rate, IB,
                DrawableIds.menu_close, V, DrawableIds.menu_terms, V, DrawableIds.menu_policy, V,
                DrawableIds.menu_feedback, V);
        check(R.layout.layout_no_device, DrawableIds.btn_add_device, V);
        check(LayoutIds.dialog_smartsetting_alert, ViewIds.tv_dialog_title, T, ViewIds.tv_submessage, T,
                ViewIds.tv_cancel, T, ViewIds.tv_ok, T);
        check(LayoutIds.dialog_smartsetting_info, ViewIds.tv_confirm, T, ViewIds.tv_subtitle, T);
        check(LayoutIds.dialog_confirm_create_caption, ViewIds.dialog_title, T, ViewIds.dialog_desc, T,
                ViewIds.dialog_left_btn, T, ViewIds.dialog_right_btn, T);
        check(LayoutIds.activity_linking_loading, ViewIds.activity_linking_loading_img, IV);
        check(LayoutIds.loading_dialog_layout, DrawableIds.dialog_loading_image, IV);
        check(LayoutIds.permission_dialog_layout, DrawableIds.dialog_title, T, DrawableIds.dialog_message, T,
                DrawableIds.positive_button, T, DrawableIds.negative_button, T);
        // tv_content and tv_confirm recur across these dialog layouts; each check looks only
        // inside its own inflated root.
        check(LayoutIds.choice_dialog, ViewIds.tv_content, T, ViewIds.tv_negative, T, ViewIds.tv_positive, T);
        check(LayoutIds.setting_exception_dialog, ViewIds.tv_content, T, ViewIds.tv_confirm, T);
        check(LayoutIds.config_failure_dialog, ViewIds.tv_open, T, ViewIds.tv_retry, T);
        check(LayoutIds.dialog_message, DrawableIds.dialog_message, T, DrawableIds.dialog_button, T);
        check(LayoutIds.dialog_edit_devicename, ViewIds.edittext, E, ViewIds.clear, IB, ViewIds.edit_cancel, T,
                ViewIds.edit_ok, T);
        check(LayoutIds.dialog_bluetooth_wearable, ViewIds.update_cancel, T, ViewIds.update_ok, T,
                ViewIds.message, T);
        check(LayoutIds.dialog_warm_tip, ViewIds.message, T, ViewIds.confirm, T);
        // permissionDialog and dialogBackground are value aliases: aapt takes no camelCase file name.
        check(LayoutIds.permissionDialog, DrawableIds.messageText, T, DrawableIds.confirmButton, T);
        // getDrawable resolves the alias to a drawable; a name that does not resolve throws rather
        // than returning null.
        assertNotNull(context.getDrawable(BoolIds.dialogBackground));
    }

    @Test
    public void aliasedAnimsAndRawFilesLoad() throws Exception {
        // Ids from both AttrIds and AnimIds must name loadable animations; loadAnimation throws on
        // an id it cannot find.
        for (int anim : new int[]{AttrIds.f, AttrIds.page_enter, AttrIds.activityEnterAnim, AttrIds.rotate_anim,
                AnimIds.rotate_clockwise, AnimIds.to_right, AnimIds.expand, AnimIds.hold}) {
            assertNotNull(AnimationUtils.loadAnimation(context, anim));
        }
        for (int raw : new int[]{MipmapIds.a, MipmapIds.b, MipmapIds.c, MipmapIds.d}) {
            // read() gives -1 for an empty stream, so each raw file must hold at least one byte.
            assertTrue(context.getResources().openRawResource(raw).read() >= 0);
        }
    }
}
