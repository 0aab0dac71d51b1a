/*
 * Switches the status bar to dark text and icons on several Android builds. setStatusBarLightMode
 * tries these paths in order: the MIUI extra-flag call when isLightModeSupported holds, the Meizu
 * layout-param flag, the standard light-status-bar flag on Android 6.0 and up, and finally a
 * transparent bar. The MIUI, Meizu and 6.0 paths record themselves in cachedMode as 1, 2 or 3 and
 * are replayed directly on later calls. The vendor paths reach hidden fields and methods through
 * reflection and report false when these are absent. Whenever the standard flag is set, the
 * fullscreen, immersive and navigation flags already on the decor view are carried over.
 */
package app.util;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.shadow.core.runtime.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {

    /**
     * 状态栏亮色模式，设置状态栏黑色文字、图标
     */

    private static boolean setLightStatusBar(Window window, boolean dark) {
        // setSystemUiVisibility replaces all flags, so buildUiFlags re-adds the layout and
        // immersive bits already set. When dark is false, LAYOUT_STABLE stands in for the light
        // flag, which clears it.
        window.getDecorView().setSystemUiVisibility(buildUiFlags(window,
                dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        // On MIUI the vendor flag is set as well as the standard one.
        if (FeatureUtil.isMiui()) {
            setMiuiStatusBar(window, dark);
        }

        // Returns true whatever the flags did, so callers cannot tell whether the change took
        // effect.
        return true;
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param dark true:设置状态栏字体黑色
     */
    public static boolean setMeizuStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            // The standard flag is applied before the Meizu fields are tried, so it is set on the
            // window even when this method returns false.
            setLightStatusBar(window, dark);
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, hence getInt(null); the per-window value comes from
                // this window's LayoutParams.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears only the dark-icon bit and leaves the other vendor bits as they
                // were.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Reapplies the modified LayoutParams so the window takes the new flags.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置状态栏字体图标为深色
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiStatusBar(Window window , boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Throws on builds without this class; the exception is swallowed and false is
                // returned.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // Looked up on the window's runtime class, so it resolves only where that class
                // exposes a public setExtraFlags(int, int).
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 保留窗口当前已开启的全屏、沉浸式和导航栏相关标志
     */
    private static int buildUiFlags(Window window ,int uiFlags) {
        // Each addFlagIfSet call copies one bit group from the decor view's current flags into
        // uiFlags when that group is fully set there.
        uiFlags = addFlagIfSet(window, uiFlags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        uiFlags = addFlagIfSet(window, uiFlags, View.SYSTEM_UI_FLAG_FULLSCREEN);
        uiFlags = addFlagIfSet(window, uiFlags, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        uiFlags = addFlagIfSet(window, uiFlags, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        uiFlags = addFlagIfSet(window, uiFlags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        uiFlags = addFlagIfSet(window, uiFlags, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        return uiFlags;
    }


    /**
     * 通过设置全屏，设置状态栏透明
     *
     */
    public static void setTransparentStatusBar(ShadowActivity activity, boolean showStatusIcon) {
        // Below Lollipop this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Replaces all previous system UI flags so that content lays out under the status bar,
            // and then the bar color is made transparent.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏背景为透明
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private static boolean isLightModeSupported(){
        // MIUI qualifies only below Android 6.0; the other listed vendors qualify on any version.
        return (FeatureUtil.isMiui() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M))
                || FeatureUtil.isFlyme() || FeatureUtil.isOppo() || FeatureUtil.isVivo() || FeatureUtil.isSmartisan();
    }

    public static int addFlagIfSet(Window window, int uiFlags, int flag) {
        final int getUiFlags = window.getDecorView().getSystemUiVisibility();
        // Every bit of flag must already be set; a flag with only some of its bits on is not
        // copied.
        if ((getUiFlags & flag) == flag) {
            uiFlags |= flag;
        }
        return uiFlags;
    }

    /**
     * 设置状态栏黑色字体图标。
     * 适配4.4以上版本MIUIV、Flyme和6.0以上版本其他Android
     */
    public static boolean setStatusBarLightMode(ShadowActivity activity) {
        if (activity == null) {
            return false;
        }
        // Unsupported devices, like null activities, return false before any cache or window work.
        if (FeatureUtil.isUnsupportedDevice()) {
            return false;
        }
        // Once a path has been recorded, it is replayed without trying the others.
        if(cachedMode!=0){
            return applyCachedMode(activity, cachedMode);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            boolean result = false;

            if (isLightModeSupported()) {
                // 小米的MIUUI
                if (result = setMiuiStatusBar(activity.getWindow(), true)) {
                    cachedMode = 1;
                    return true;
                }
            }
            // 魅族的Flyme
            if (result = setMeizuStatusBar(activity.getWindow(), true)) {
                cachedMode = 2;
                return true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0的原生android
                setLightStatusBar(activity.getWindow(), true);
                cachedMode = 3;
                return true;
            } else {
                Log.i("StatusBar", "setStatusBarLightMode: else");
                setTransparentStatusBar(activity, true);
                return true;
            }
        }
        // Below Android 4.4 nothing is changed.
        return false;
    }

    /**
     * Modes other than 1, 2 and 3 return false. cachedMode is not reset when a replay fails.
     */
    private static boolean applyCachedMode(ShadowActivity activity, int mode) {
        if (mode == 1) {
            // 小米的MIUUI
            return setMiuiStatusBar(activity.getWindow(), true);
        } else if (mode == 2) {
            // 魅族的Flyme
            return setMeizuStatusBar(activity.getWindow(), true);
        } else if (mode == 3) {
            // 6.0的原生android
            return setLightStatusBar(activity.getWindow(), true);
        }else{
            return false;
        }
    }

    /**
     * 0 means no path recorded yet; the value is shared across all activities.
     */
    private static int cachedMode = 0;

}
