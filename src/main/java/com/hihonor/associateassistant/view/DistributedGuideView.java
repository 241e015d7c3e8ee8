/*
 * Shows a dismissible guide by inflating one of three layouts into this view: a full-screen
 * variant, or a landscape or portrait small-window variant chosen from the stored orientation.
 * Because the layouts are inflated with this view as the root, LayoutInflater returns this view,
 * so guideLayout and guideView refer to the view itself. The "got" button hides the view and
 * stores distributed_flag as true in shared preferences. setFullScreen and refreshLayout change
 * the mode or orientation, then re-inflate, lay out and redraw.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

/**
 * Displays DistributedGuideView information.
 * This view can display FullScreen view or smallWindow
 *
 */
public class DistributedGuideView extends RelativeLayout {
    private static final String TAG = DistributedGuideView.class.getSimpleName();

    /**
     * Checked before orientation; full-screen mode uses one layout for every orientation.
     */
    private boolean fullScreen = false;

    private RelativeLayout guideLayout;

    private HwButton gotButton;

    /**
     * Only the two Configuration portrait and landscape values select a layout in small-window
     * mode.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private View guideView;

    /**
     * Kept for the click listener, which needs a Context to write the preference after
     * construction.
     */
    private Context context;

    public DistributedGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        // Removes the previous inflation before adding the new one, so repeated refreshes do not
        // stack layouts. For an unsupported orientation the early return below leaves the view
        // empty.
        removeAllViewsInLayout();
        if (fullScreen) {
            guideView = LayoutInflater.from(context).inflate(
                    R.layout.distributed_file_guide_fullscreen_view, this);
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                guideView = inflater.inflate(
                        R.layout.distributed_file_guide_view_land, this);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                guideView = inflater.inflate(
                        R.layout.distributed_file_guide_view, this);
            } else {
                AaLog.error(TAG, "phoneOrientation is error {}", orientation);
                return;
            }
        }

        // With this view passed as the root, inflate returns this RelativeLayout, so this branch
        // runs whenever an inflate happened above.
        if (guideView instanceof RelativeLayout) {
            guideLayout = (RelativeLayout) guideView;
            gotButton = guideLayout.findViewById(R.id.distributed_message_got);
            gotButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a visible guide reacts, so the flag is written once per dismissal and
                    // later taps do nothing.
                    if (guideLayout.getVisibility() == VISIBLE) {
                        guideLayout.setVisibility(GONE);
                        SharedPreferencesUtils.setSharePreferenceFlag(DistributedGuideView.this.context,
                                "distributed_flag", true);
                    }
                }
            });
        } else {
            AaLog.error(TAG, "mDistributedGuideLayout is null");
        }
    }


    /**
     * set Full Screen
     *
     * @param isFullScreen is FullScreen or not
     */
    public void setFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        refreshLayout(orientation);
    }

    /**
     * refresh the layout for the given orientation
     *
     * @param configOrientation  configOrientation
     */
    public void refreshLayout(int configOrientation) {
        // Works only after a successful inflate; if the constructor's inflation found no guide
        // layout, every later refresh returns here.
        if (guideLayout == null) {
            AaLog.error(TAG, "layout is null not need to refresh");
            return;
        }
        // The new orientation is stored before inflating, because inflateLayout reads the field
        // rather than a parameter.
        orientation = configOrientation;
        inflateLayout(context);
        // Asks for a new layout pass and a redraw so the swapped children take effect at once.
        requestLayout();
        invalidate();
    }

    public DistributedGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        // Assigned before the first inflate so the button listener always has a Context to write
        // the preference.
        this.context = context;
        inflateLayout(context);
    }
}
