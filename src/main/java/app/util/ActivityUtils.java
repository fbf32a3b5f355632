/*
 * Provides static helpers for Android activity work: reading device traits (menu and back keys,
 * status bar height, language), restarting or ending the app, and launching or returning from
 * activities with one optional int, Entity or String extra. Every launch and result helper follows
 * the same steps. It builds an Intent to the given class, adds the extra only when a key is given,
 * starts the activity or sets the result, and optionally finishes the caller. It applies a custom
 * transition only when at least one animation id is nonzero. restartOnFontScaleChange leads to
 * restartApp, which always ends with killApp.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.syveria.smartmirror.entity.Entity;

import app.core.ActivityStack;

public abstract class ActivityUtils {

    /**
     * 是否既没有硬件菜单键也没有返回键
     */
    public static boolean hasNoHardwareMenuKey(Context context)
    {
        // The result is true only when the device reports neither a permanent menu key nor a back
        // key; either key alone gives false.
        boolean hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if(!hasPermanentMenuKey && !deviceHasKey){
            return true;
        }
        return false;
    }

    public static int getStatusBarHeight(){
        Resources resources = Resources.getSystem();
        // The dimension is looked up by name in the platform's own resources, so the value is the
        // system status bar height in pixels, not one defined by this app.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(id);
    }

    /**
     * 获取设备语言
     */
    public static String getLanguageCode(Context pContext){
        // Reads the language of the context's configured locale, e.g. "en"; the region and script
        // are not included.
        return pContext.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * APP退出
     */
    private static void killApp() {
        // Finishes the activities that ActivityStack tracks before ending this process;
        // System.exit(1) then ends it with a nonzero status.
        ActivityStack.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * APP重启
     *
     * @param pContext 上下文
     */
    private static void restartApp(Context pContext) {
        // Builds the intent the launcher uses for this package. pContext must be an Activity,
        // because the transition override below casts it.
        Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(
                pContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The start request goes to the system before killApp ends the process, and the fade
        // transition is set on the outgoing activity.
        pContext.startActivity(intent);
        ((Activity)pContext).overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        killApp();
    }

    public static void restartOnFontScaleChange(Context pContext){
        Configuration configuration = pContext.getResources().getConfiguration();
        Logger.d("SystemTools", "fontScale:" + configuration.fontScale);
        // fontScale is 1 at the default system font size; any other value, e.g. 1.15, triggers a
        // full restart.
        if (configuration.fontScale != 1) {//非默认值
            restartApp(pContext);
        }
    }

    public static void startActivityWithIntExtra(Context context, Class clazz,
                                                 int pEnterAnim, int pExitAnim, int extra, String keyOfExtra, boolean isFinish){
        // With both animation ids at 0, no transition is overridden and the context is cast to
        // Activity only when isFinish is set, so a non-Activity context works here if isFinish is
        // false. The other branch may cast even when isFinish is false.
        if(pEnterAnim == 0 && pExitAnim == 0){
            Intent intent = new Intent(context, clazz);
            // A null key adds no extra, so the int value is then ignored.
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            context.startActivity(intent);
            if(isFinish){
                ((Activity)context).finish();
            }
        }else{
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            context.startActivity(intent);

            // The transition is overridden after finish, so when the caller finishes the custom
            // animation also covers its exit.
            if(isFinish){
                ((Activity)context).finish();
            }
            ((Activity)context).overridePendingTransition(pEnterAnim, pExitAnim);
        }
    }

    /**
     * Follows the same flow as startActivityWithIntExtra, but the extra is the Entity object, and
     * putExtra picks its overload from Entity's declared type.
     */
    public static void startActivityWithEntityExtra(Context context, Class clazz,
                                                 int pEnterAnim, int pExitAnim, Entity entity, String keyOfExtra, boolean isFinish){
        if(pEnterAnim == 0 && pExitAnim == 0){
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, entity);
            }
            context.startActivity(intent);
            if(isFinish){
                ((Activity)context).finish();
            }
        }else{
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, entity);
            }
            context.startActivity(intent);

            if(isFinish){
                ((Activity)context).finish();
            }
            ((Activity)context).overridePendingTransition(pEnterAnim, pExitAnim);
        }
    }

    /**
     * The result of clazz returns to the calling activity's onActivityResult with requestCode. The
     * context is cast to Activity in both branches, so it must be one.
     */
    public static void startActivityForResultWithIntExtra(Context context, Class clazz,
                                                          int pEnterAnim, int pExitAnim, int extra, String keyOfExtra, int requestCode){
        if(pEnterAnim == 0 && pExitAnim == 0){
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            ((Activity)context).startActivityForResult(intent, requestCode);
        }else{
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            Activity activity = (Activity)context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(pEnterAnim, pExitAnim);
        }
    }

    /**
     * Entity variant of startActivityForResultWithIntExtra, with the same branching on animation
     * ids and the same need for an Activity.
     */
    public static void startActivityForResultWithEntityExtra(Context context, Class clazz,
                                                          int pEnterAnim, int pExitAnim, Entity entity, String keyOfExtra, int requestCode){
        if(pEnterAnim == 0 && pExitAnim == 0){
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, entity);
            }
            ((Activity)context).startActivityForResult(intent, requestCode);
        }else{
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, entity);
            }
            Activity activity = (Activity)context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(pEnterAnim, pExitAnim);
        }
    }

    /**
     * Sets the caller's result to pResultCode with an intent carrying the int extra. clazz only
     * fills the intent's component; the receiver reads the extra in onActivityResult. Nothing is
     * started.
     */
    public static void setResultWithIntExtra(Context context, Class clazz,
                                             int pEnterAnim, int pExitAnim, int extra, String keyOfExtra, int pResultCode, boolean isFinish) {

        if(pEnterAnim == 0 && pExitAnim == 0){
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            Activity activity = (Activity)context;
            activity.setResult(pResultCode, intent);

            if(isFinish){
                activity.finish();
            }
        }else{
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            Activity activity = (Activity)context;
            activity.setResult(pResultCode, intent);

            // Finishing before the override lets the given animations replace the default close
            // transition of the finishing activity.
            if(isFinish){
                activity.finish();
            }

            activity.overridePendingTransition(pEnterAnim, pExitAnim);
        }
    }

    /**
     * Entity variant of setResultWithIntExtra, with the same order of setResult, finish and
     * transition.
     */
    public static void setResultWithEntityExtra(Context context, Class clazz,
                                             int pEnterAnim, int pExitAnim, Entity entity, String keyOfExtra, int pResultCode, boolean isFinish) {

        if(pEnterAnim == 0 && pExitAnim == 0){
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, entity);
            }
            Activity activity = (Activity)context;
            activity.setResult(pResultCode, intent);

            if(isFinish){
                activity.finish();
            }
        }else{
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, entity);
            }
            Activity activity = (Activity)context;
            activity.setResult(pResultCode, intent);

            if(isFinish){
                activity.finish();
            }

            activity.overridePendingTransition(pEnterAnim, pExitAnim);
        }
    }

    /**
     * String variant. A null extra with a non-null key stores that key with a null value.
     */
    public static void setResultWithStringExtra(Context context, Class clazz,
                                                int pEnterAnim, int pExitAnim, String extra, String keyOfExtra, int pResultCode, boolean isFinish) {

        if(pEnterAnim == 0 && pExitAnim == 0){
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            Activity activity = (Activity)context;
            activity.setResult(pResultCode, intent);

            if(isFinish){
                activity.finish();
            }
        }else{
            Intent intent = new Intent(context, clazz);
            if(keyOfExtra != null){
                intent.putExtra(keyOfExtra, extra);
            }
            Activity activity = (Activity)context;
            activity.setResult(pResultCode, intent);

            if(isFinish){
                activity.finish();
            }

            activity.overridePendingTransition(pEnterAnim, pExitAnim);
        }
    }
}
