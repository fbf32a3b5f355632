/*
 * Holds integer resource ids in public static fields, in two blocks. The first block has fields
 * named by a hex tag with a literal value. The second has named fields copied from R.anim when the
 * class initializes. The class is abstract and declares no methods, so code only reads it through
 * its static fields. No field is final, so callers read the current value at run time instead of
 * an inlined constant, any code can reassign a field, and no field can be a switch case label.
 */
package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Suppresses compiler and IDE warnings about unused members in this class.
 */
@SuppressWarnings("unused")
public abstract class AttrIds {

    /**
     * Each literal equals the hex in its name: 0x7f010021 is 2130772001, and 0x7f01002d below is
     * 2130772013, twelve higher just as the tag is.
     */
    public static int id_7f010021 = 2130772001;

    public static int id_7f01002d = 2130772013;

    public static int id_7f01002e = 2130772014;

    public static int id_7f01002f = 2130772015;

    public static int id_7f010030 = 2130772016;

    public static int id_7f010031 = 2130772017;

    public static int id_7f010032 = 2130772018;

    public static int id_7f010033 = 2130772019;

    public static int id_7f010034 = 2130772020;

    // The names the code reads, set from R by the type each is used as.
    public static int activityEnterAnim = R.anim.activityEnterAnim;

    /**
     * Every named field in this block takes its id from R.anim, so each holds an animation id
     * whatever the class name says.
     */
    public static int activityExitAnim = R.anim.activityExitAnim;

    public static int back_enter = R.anim.back_enter;

    public static int back_exit = R.anim.back_exit;

    public static int back_in = R.anim.back_in;

    public static int back_out = R.anim.back_out;

    public static int enter_anim = R.anim.enter_anim;

    public static int exit_anim = R.anim.exit_anim;

    public static int f = R.anim.f;

    public static int fade_in_anim = R.anim.fade_in_anim;

    public static int fade_out_anim = R.anim.fade_out_anim;

    public static int forward_in = R.anim.forward_in;

    public static int forward_out = R.anim.forward_out;

    public static int g = R.anim.g;

    public static int h = R.anim.h;

    public static int i = R.anim.i;

    public static int page_enter = R.anim.page_enter;

    public static int page_exit = R.anim.page_exit;

    public static int rotate_anim = R.anim.rotate_anim;

    public static int settings_enter = R.anim.settings_enter;

    public static int settings_exit = R.anim.settings_exit;

    public static int slide_in_anim = R.anim.slide_in_anim;

    public static int slide_out_anim = R.anim.slide_out_anim;
}
