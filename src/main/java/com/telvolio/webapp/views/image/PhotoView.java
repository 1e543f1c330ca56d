/*
 * ImageView that, once enable() has been called, sends all its touches to a ScaleGestureDetector.
 * A pinch zooms the picture around the fingers' focus point. The view switches from its layout
 * scale type to a matrix it keeps itself, and returns to FIT_CENTER when the zoom is back at 1.
 */
package com.telvolio.webapp.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * After enable(), a pinch zooms the picture between its fitted size and MAX_SCALE times that.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private boolean mEnabled;
    /**
     * Zoom relative to the fitted picture, kept within [1, MAX_SCALE].
     */
    private float mScale = 1f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // On the first pinch, and after each return to FIT_CENTER, the fitted matrix on
                // screen is copied so zooming starts from what is shown instead of jumping.
                if (getScaleType() != ScaleType.MATRIX) {
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the target zoom: at mScale 3, a factor of 2 gives min(4, 6) = 4, and a
                // factor of 0.2 gives max(1, 0.6) = 1.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                // mMatrix already holds the earlier zoom, so it is scaled only by the ratio to the
                // new zoom, around the focus; at a clamp the ratio is 1 and nothing moves.
                mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;
                if (scale == 1f) {
                    // Back at 1, FIT_CENTER re-fits the picture and drops any shift the pinch left
                    // behind.
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    public void enable() {
        mEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before enable(), touches go to the normal ImageView handling.
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        // the pager does not swipe while two fingers pinch
        getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        // Once enabled, only the scale detector sees touches, so clicks on this view are not
        // passed to the ImageView's own handling.
        return mScaleDetector.onTouchEvent(event);
    }
}
