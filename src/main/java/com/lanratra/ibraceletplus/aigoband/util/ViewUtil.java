package com.lanratra.ibraceletplus.aigoband.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 介面工具: sizes, the number typeface, compound drawables and the sync and background animations.
 */
public class ViewUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getScreen(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The typeface of the large numbers.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * Puts the drawable resId (0 for none) on side position of textView: 0 left, 1 top, 2 right,
     * 3 bottom.
     */
    public static void setDrawable(Context context, TextView textView, int resId, int position) {
        Drawable drawable = null;
        if (resId != 0) {
            drawable = ContextCompat.getDrawable(context, resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = new Drawable[4];
        drawables[position] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Spins the view (the sync icon) until stopAnim.
     */
    public static void startRotate(ImageView view) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public static void stopAnim(ImageView view) {
        view.clearAnimation();
    }

    /**
     * Lets the background view drift slowly sideways and back.
     */
    public static void translate(Context context, View view) {
        TranslateAnimation translate = new TranslateAnimation(0, -dp2px(context, 40), 0, 0);
        translate.setDuration(10000);
        translate.setRepeatCount(Animation.INFINITE);
        translate.setRepeatMode(Animation.REVERSE);
        view.startAnimation(translate);
    }
}
