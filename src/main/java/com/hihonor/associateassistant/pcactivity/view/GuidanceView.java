/*
 * A novice guide that is shown only when the show-guidance preference asks for it. The preference
 * is cleared at once, so later constructions skip the guide. When shown, the view wires its close
 * button and tells PcScreenManager the guide is on screen. Each press of the close button swaps in
 * the next step's image, title and introduction from three parallel arrays. After the last step, a
 * press posts event 5 on the EventBus.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.pcactivity.PcScreenManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 新手指导类
 */

public class GuidanceView extends RelativeLayout {
    /**
     * The three arrays are indexed together by stepIndex, so each must hold at least stepCount
     * entries.
     */
    private int[] imageIds = new int[]{R.drawable.img_extended_mode_guide, R.drawable.img_sharing_mode_guide};
    private int[] titleIds = new int[]{R.string.novice_guidance_extended, R.string.novice_sharing_extended};
    private int[] introIds = new int[]{R.string.novice_guidance_extended_introduction_update,
            R.string.novice_sharing_extended_introduction_update};
    private int stepIndex = 0;
    /**
     * Two steps by default. The SDK's extra flag cuts this to one, so only the first array entries
     * are shown.
     */
    private int stepCount = 2;
    private ImageView guidanceImage;
    private HwTextView titleText;
    private HwTextView introduceText;
    private HwTextView closeButton;
    private View guidanceLayout;

    public GuidanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        guidanceLayout = inflate(context, R.layout.guidance, this);
        if (SharedPreferencesUtils.isShowGuidance(context)) {
            SharedPreferencesUtils.setShowGuidance(context, false);
            boolean useMagicLink = SdkEnvironment.getInstance().isExtraFlag();
            AaLog.info("GuidanceView", "show guide for isUseMagicLink: " + useMagicLink);

            if (useMagicLink) {
                stepCount = 1;
            }
            guidanceLayout.setVisibility(VISIBLE);
            guidanceImage = guidanceLayout.findViewById(R.id.guidance_image);
            titleText = guidanceLayout.findViewById(R.id.guidance_title_text);
            introduceText = guidanceLayout.findViewById(R.id.guidance_introduce_text);
            closeButton = guidanceLayout.findViewById(R.id.guide_close);

            setListenerGuidance(context);
            PcScreenManager.getInstance().setGuideViewShown(true);
        }
    }

    /**
     * Trace for two steps: the first press shows index 0 and moves to 1, the second shows index 1
     * and moves to 2, and the third posts event 5. With one step, the second press posts. The
     * screen before any press is whatever the layout itself holds.
     */
    private void setListenerGuidance(final Context context){
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepIndex < stepCount) {
                    guidanceImage.setImageDrawable(context.getResources().getDrawable(imageIds[stepIndex]));
                    titleText.setText(context.getResources().getString(titleIds[stepIndex]));
                    introduceText.setText(context.getResources().getString(introIds[stepIndex]));
                    stepIndex++;
                } else {
                    EventBus.getInstance().post(5);
                }
            }
        });
    }
}
