/*
 * Builds a fresh entrance animation on each call, and each one ends at the view's resting state:
 * full opacity, no offset, scale 1 and no rotation. Slides start two view widths or heights away,
 * zooms settle about the centre, and rotations turn back to zero. No duration, interpolator or
 * fill setting is applied here.
 */
package com.renbetix.ads.base;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class EntranceAnimations extends AdAnimations {
    @Override
    public Animation fadeIn() {
        return new AlphaAnimation(0, 1);
    }

    @Override
    public Animation fadeOut() {
        return new AlphaAnimation(2, 1);
    }

    @Override
    public Animation slideUp() {
        // Starts two of its own heights below its place and rises into it; slideDown mirrors this
        // from two heights above.
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f);
    }

    @Override
    public Animation slideDown() {
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -2f, Animation.RELATIVE_TO_SELF, 0f);
    }

    @Override
    public Animation slideRight() {
        // Starts two of its own widths to the left and moves right; slideLeft starts two widths to
        // the right.
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -2f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    }

    @Override
    public Animation slideLeft() {
        return new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    }

    @Override
    public Animation zoomIn() {
        // Grows from half size to full size; a pivot of 0.5 of the view's own size is its centre.
        float fromXScale = 0.5f;
        float fromYScale = 0.5f;
        float toXScale = 1.0f;
        float toYScale = 1.0f;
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
        // Shrinks from one and a half times its size down to full size about the centre.
        float fromXScale = 1.5f;
        float fromYScale = 1.5f;
        float toXScale = 1.0f;
        float toYScale = 1.0f;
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
        // Turns from -90 to 0 degrees about the view's top-right corner, with the x pivot at 1.0
        // of its width and the y pivot at 0.
        return new RotateAnimation(-90f, 0f,
                RotateAnimation.RELATIVE_TO_SELF, 1f,
                RotateAnimation.RELATIVE_TO_SELF, 0f);
    }

    @Override
    public Animation rotateLeft() {
        // Uses the two-argument constructor, so it turns from 90 to 0 degrees about the default
        // pivot, the view's top-left corner.
        return new RotateAnimation(90f, 0);
    }
}
