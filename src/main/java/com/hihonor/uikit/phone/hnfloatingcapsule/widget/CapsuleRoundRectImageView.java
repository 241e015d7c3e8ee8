/*
 * An image view clipped to a rounded rectangle whose corner radius comes from the RoundRect
 * cornerRadius attribute, using the outline instead of drawing the corners.
 */
package com.hihonor.uikit.phone.hnfloatingcapsule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.uikit.phone.hnfloatingcapsulepattern.R;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * 一张标准1:1大小的图，抠图时可以不用抠角，直接抠剩余大小就可以，然后切图时按照标准iconshape切
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CapsuleRoundRectImageView extends HwImageView {
    private float cornerRadius;

    /**
     * CapsuleRoundRectImageView
     *
     * @param context context
     * @param attrs attrs
     */
    public CapsuleRoundRectImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // If the TypedArray is null the method returns early, so clipping to the outline is never
        // enabled.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRect);
        if (a == null) {
            return;
        }
        try {
            cornerRadius = a.getDimension(R.styleable.RoundRect_cornerRadius, 0);
        } finally {
            a.recycle();
        }
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is built from the current size each time it is queried, so it
                // follows resizes; a radius of 0 gives a plain rectangle.
                outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
            }
        });
    }
}
