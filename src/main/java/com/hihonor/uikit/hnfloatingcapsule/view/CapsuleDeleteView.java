/*
 * Container that, once inflated, finds its lid image, inner FrameLayout and two circle views by
 * id. It then gives each circle a drawable to fade in over that circle's background. The getters
 * expose those children and return null until onFinishInflate has run.
 */
package com.hihonor.uikit.hnfloatingcapsule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hihonor.uikit.hnfloatingwindow.R;

/**
 * 胶囊拖动到底部时内部的删除控件
 *
 * @hide
 */
public class CapsuleDeleteView extends FrameLayout {

    /**
     * 大圆背景控件
     */
    private CapsuleDeleteBigCircleView bigBackground;

    /**
     * 小圆背景控件
     */
    private CapsuleDeleteSmallCircleView smallBackground;

    /**
     * 垃圾桶盖
     */
    private ImageView bucketLid;

    /**
     * 删除用FrameLayout
     */
    private FrameLayout deleteView;

    public CapsuleDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapsuleDeleteBigCircleView getBigBackground() {
        return bigBackground;
    }

    public ImageView getBucketLid() {
        return bucketLid;
    }

    public FrameLayout getDeleteView() {
        return deleteView;
    }

    public CapsuleDeleteSmallCircleView getSmallBackground() {
        return smallBackground;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups need the inflated children, so they come after super.onFinishInflate.
        bucketLid = findViewById(R.id.capsule_delete_lid);
        deleteView = findViewById(R.id.delete_view);
        bigBackground = findViewById(R.id.delete_big_background);
        smallBackground = findViewById(R.id.delete_small_background);

        // Each drawable lands on the circle's upper, transparent layer, so it stays hidden until
        // that circle's alpha property is raised.
        bigBackground.setImageDrawable(getResources().getDrawable(R.drawable.delete_big_background_red));
        smallBackground.setImageDrawable(getResources().getDrawable(R.drawable.delete_small_background_red));
    }
}
