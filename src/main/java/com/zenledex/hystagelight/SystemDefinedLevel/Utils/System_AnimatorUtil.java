/*
 * Flashes a target's background between two colors with an object animator.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 动画工具类。
 */
public class System_AnimatorUtil {
    /*
     * 通用的动画。
     * 实现背景颜色的动态渲染。
     */
    public static void startCommAnimator(Object target,int strColor,int endColor){
        // The property name makes the animator call setBackgroundColor on the target by
        // reflection, so the target needs such a method that takes an int.
        ValueAnimator animator = ObjectAnimator.ofInt(target, "backgroundColor", strColor, endColor);
        animator.setDuration(100);
        animator.setEvaluator(new ArgbEvaluator());
        // Five repeats give six 100 ms runs, 600 ms in all; with REVERSE, the sixth run goes
        // backwards, so the animation ends on strColor, not endColor.
        animator.setRepeatCount(5);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
