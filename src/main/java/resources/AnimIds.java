/*
 * Mirrors R.anim values as static int fields, one per animation, each copied from R.anim when the
 * class initialises. Code can then name animations through this class under the same names.
 */
package resources;

import com.syveria.smartmirror.R;

/**
 * Anims for the screen transitions and the rotating images.
 */
@SuppressWarnings("unused")
public abstract class AnimIds {

    public static int expand = R.anim.expand;

    public static int hold = R.anim.hold;

    public static int rotate_clockwise = R.anim.rotate_clockwise;

    public static int secondary_to_left = R.anim.secondary_to_left;

    public static int secondary_to_right = R.anim.secondary_to_right;

    public static int secondary_to_top = R.anim.secondary_to_top;

    /**
     * The slide_in_*, slide_out_* and slide_out_to_* families are separate R.anim entries and not
     * aliases, so picking the wrong near-name gives a different animation.
     */
    public static int slide_in_from_right = R.anim.slide_in_from_right;

    public static int slide_in_left = R.anim.slide_in_left;

    public static int slide_in_right = R.anim.slide_in_right;

    public static int slide_out_left = R.anim.slide_out_left;

    public static int slide_out_right = R.anim.slide_out_right;

    public static int slide_out_to_left = R.anim.slide_out_to_left;

    public static int slide_out_to_right = R.anim.slide_out_to_right;

    public static int to_down = R.anim.to_down;

    public static int to_left = R.anim.to_left;

    public static int to_right = R.anim.to_right;
}
