/*
 * Lays out a full-screen image ad with a 40dp close button pinned 20dp from the top right corner.
 * Taps on the image go to the controller's onClick, and taps on the button go to onDismiss. The ad
 * supplies the bitmap and scale type for the current orientation. With parallax on, the image is
 * sized to the screen in pixels, and onDraw shifts the canvas by offsets that updateParallax works
 * out. Each offset follows how far a reported position has moved since its first reading and is
 * capped at parallaxRange.
 */
package com.renbetix.ads.fullscreen.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renbetix.ads.base.CloseIconProvider;
import com.renbetix.ads.fullscreen.model.FullscreenAd;
import com.renbetix.ui.UiUtils;

public class FullscreenLayout
        extends RelativeLayout
        implements OrientationAware {

    public FullscreenLayout(Activity activity, FullscreenAd ad, final FullscreenAdController controller, boolean parallax, int range) {
        // Field initializers such as startX = -999 and parallaxEnabled = false run right after
        // this call, before the assignments below.
        super(activity);
        this.ad = ad;
        parallaxEnabled = parallax;
        // Caps the range at maxParallax: a requested 40 becomes 28, while 10 stays 10.
        parallaxRange = range > maxParallax ? maxParallax : range;
        if (parallax) {
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            baseX = 0;
            offsetX = baseX;
            baseY = 0;
            offsetY = baseY;
            // A ViewGroup skips onDraw by default; clearing this flag lets the parallax
            // translation in onDraw run.
            setWillNotDraw(false);
            adLayoutParams.leftMargin = 0;
            adLayoutParams.topMargin = 0;
            setGravity(Gravity.TOP);
            addView(createAdView(controller), adLayoutParams);
        } else {
            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(createAdView(controller), adLayoutParams);
        }
        int sizePx = UiUtils.dpToPx(activity, 40);
        LayoutParams params = new LayoutParams(sizePx, sizePx);
        params.topMargin = params.rightMargin = UiUtils.dpToPx(activity, 20);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_TOP);
        View closeView = createCloseButton(controller);
        addView(closeView, params);
    }

    @Override
    public void updateOrientation() {
        // Does nothing until createAdView has created the image.
        if (adImage != null) {
            int orientation = getResources().getConfiguration().orientation;
            adImage.setImageBitmap(ad.getImage(orientation));
            if (ad.shouldStretch()) {
                adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    private View createAdView(final FullscreenAdController controller) {
        // adImage must be assigned before updateOrientation runs, because that method reads it.
        adImage = new ImageView(getContext());

        updateOrientation();

        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.onClick();
            }
        });
        return adImage;
    }

    private View createCloseButton(final FullscreenAdController controller) {
        ImageView close = new ImageView(getContext());
        close.setImageDrawable(CloseIconProvider.getCloseIcon());
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.onDismiss();
            }
        });
        return close;
    }

    private ImageView adImage;
    private FullscreenAd ad;
    /**
     * Upper bound for parallaxRange, in pixels, since the offsets are passed to canvas.translate.
     */
    private static final int maxParallax = 28;
    private int screenHeight;
    private int screenWidth;
    private int offsetX;
    private int baseX;
    private int offsetY;
    private int baseY;
    /**
     * The value -999 marks that no first position has been recorded yet; the first updateParallax
     * call stores its x and y here.
     */
    private int startX = -999;
    private int startY = -999;
    private boolean parallaxEnabled = false;
    private int parallaxRange = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        if (parallaxEnabled) {
            // Applied before super.onDraw so that drawing uses the shifted canvas.
            canvas.translate(offsetX, offsetY);
        }
        super.onDraw(canvas);
    }

    public void updateParallax(int x, int y) {
        if (parallaxEnabled) {
            if (startX == -999) {
                startX = x;
            }
            if (startY == -999) {
                startY = y;
            }
            // compute parts of movement relative to the first recorded position
            int curX = x - startX;
            // The offset moves opposite to the movement and is clamped to base ± parallaxRange.
            // With a range of 28 and startX 100, x = 110 gives curX 10 and an offset of -10. x =
            // 150 gives curX 50, which shifts to -50 and is clamped to -28. x = 80 gives curX -20
            // and an offset of 20.
            if (curX >= 0) // right positive
            {
                int distance = Math.abs(curX);
                int shifted = baseX - distance;
                offsetX = Math.max(baseX - parallaxRange, shifted);
            } else {
                int distance = Math.abs(curX);
                int shifted = baseX + distance;
                offsetX = Math.min(baseX + parallaxRange, shifted);
            }

            // The vertical axis follows the same rule: moving down shifts the offset up, capped at
            // parallaxRange.
            int curY = y - startY;
            if (curY >= 0) { // down
                int distance = Math.abs(curY);
                int shifted = baseY - distance;
                offsetY = Math.max(baseY - parallaxRange, shifted);
            } else { // up
                int distance = Math.abs(curY);
                int shifted = baseY + distance;
                offsetY = Math.min(baseY + parallaxRange, shifted);
            }
            // invalidate must be called on the UI thread; postInvalidate queues the redraw there
            // from any other thread.
            if (UiUtils.isUiThread()) {
                invalidate();
            } else {
                postInvalidate();
            }
        }
    }
}
