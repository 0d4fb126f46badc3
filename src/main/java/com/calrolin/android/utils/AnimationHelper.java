/*
 * Loads an animation resource by name from the app package and sets its duration, 300 ms unless
 * one is given.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {
    public static Animation loadAnimation(Context context, String anim_name, Long duration) {
        int anim_id = ResourceUtil.getIdentifier(context, "anim", anim_name);
        Animation out = AnimationUtils.loadAnimation(context, anim_id);
        // The duration replaces any set in the animation XML; a null duration fails on unboxing.
        out.setDuration(duration);
        return out;
    }

    public static Animation loadAnimation(Context context, String anim_name) {
        return loadAnimation(context, anim_name, 300L);
    }

}
