package com.zenrarex.naquan.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unit conversion and sizing of views from a design drawn at a fixed width (375 in this app).
 * A size s on a design of width w becomes s * screenWidth / w px. Several names do the same:
 * setLayoutSize = scaleLayout (height), scaleSize = scaleView = scaleViewBySize (square).
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sets the view's height to height * screenWidth / designWidth. For example 125 on a 375
     * design gives 360 px on a 1080 px wide screen.
     */
    public static void setLayoutSize(int height, int designWidth, View view, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = scale(height, designWidth, context);
        view.setLayoutParams(params);
    }

    public static void scaleLayout(int height, int designWidth, View view, Context context) {
        setLayoutSize(height, designWidth, view, context);
    }

    /**
     * Sets the view's width to width * screenWidth / designWidth.
     */
    public static void scaleWidth(int width, int designWidth, View view, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = scale(width, designWidth, context);
        view.setLayoutParams(params);
    }

    /**
     * Makes the view a square of side size * screenWidth / designWidth.
     */
    public static void scaleSize(int size, int designWidth, View view, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int side = scale(size, designWidth, context);
        params.width = side;
        params.height = side;
        view.setLayoutParams(params);
    }

    public static void scaleView(int size, int designWidth, View view, Context context) {
        scaleSize(size, designWidth, view, context);
    }

    public static void scaleViewBySize(int size, int designWidth, View view, Context context) {
        scaleSize(size, designWidth, view, context);
    }

    private static int scale(int size, int designWidth, Context context) {
        return size * getScreenWidth(context) / designWidth;
    }
}
