/*
 * Builds a fresh exit animation on each call, and each one starts from the view's resting state
 * and moves the view away. Slides end two view widths or heights off in their direction, zooms
 * scale about the centre, and rotations use the default top-left pivot. No duration, interpolator
 * or fill setting is applied here.
 */
package com.renbetix.ads.base;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ExitAnimations extends AdAnimations {

    @Override
    public Animation fadeIn() {
        return new AlphaAnimation(1, 2);
    }

    @Override
    public Animation fadeOut() {
        return new AlphaAnimation(1, 0);
    }

    @Override
    public Animation slideUp() {
        // Moves from rest to two of its own heights above; slideDown ends two heights below.
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -2f);
    }

    @Override
    public Animation slideDown() {
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
    }

    @Override
    public Animation slideRight() {
        // Moves from rest to two of its own widths to the right; slideLeft ends two widths to the
        // left.
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    }

    @Override
    public Animation slideLeft() {
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -2f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    }

    @Override
    public Animation zoomIn() {
        // Grows from full size to one and a half times its size about the centre, the reverse of
        // the entrance zoomOut.
        float fromXScale = 1.0f;
        float fromYScale = 1.0f;
        float toXScale = 1.5f;
        float toYScale = 1.5f;
        float pivotXValue = 0.5f;
        float pivotYValue = 0.5f;
        int fromXPivotValue = Animation.RELATIVE_TO_SELF;
        int fromYPivotValue = Animation.RELATIVE_TO_SELF;
        return new ScaleAnimation(
                fromXScale, toXScale, fromYScale, toYScale,
                fromXPivotValue, pivotXValue, fromYPivotValue, pivotYValue);
    }

    @Override
    public Animation zoomOut() {
        // Shrinks from full size to half size, the reverse of the entrance zoomIn.
        float fromXScale = 1.0f;
        float fromYScale = 1.0f;
        float toXScale = 0.5f;
        float toYScale = 0.5f;
        float pivotXValue = 0.5f;
        float pivotYValue = 0.5f;
        int fromXPivotValue = Animation.RELATIVE_TO_SELF;
        int fromYPivotValue = Animation.RELATIVE_TO_SELF;
        return new ScaleAnimation(
                fromXScale, toXScale, fromYScale, toYScale,
                fromXPivotValue, pivotXValue, fromYPivotValue, pivotYValue);
    }

    @Override
    public Animation rotateRight() {
        // Positive angles turn clockwise on Android, so this turns 90 degrees to the right;
        // rotateLeft turns the same amount counter-clockwise.
        return new RotateAnimation(0, 90);
    }

    @Override
    public Animation rotateLeft() {
        return new RotateAnimation(0, -90);
    }
}
