/*
 * A list row around a seek bar, built by setType from one of four layouts that differ in which
 * title, subtitle and side icons they show. Progress and listener calls go to whichever seek bar
 * the last valid setType bound, and do nothing before the first one.
 */
package com.hihonor.uikit.hwlistpattern.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.uikit.hwlistpattern.R;
import com.hihonor.uikit.hwseekbar.widget.HwSeekBar;

import java.util.Locale;

public class HwListSeekBar extends FrameLayout {
    private TextView titleView;
    private TextView subtitleView;
    private HwSeekBar seekBar;

    protected HwListSeekBar(Context context) {
        super(context);
    }

    /**
     * Only the language code "ur" gives true.
     */
    private boolean isRtl() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return "ur".equals(language);
    }

    private void setTypeInternal(int type) {
        View contentView;
        // Types 0 to 3 replace the row's children with their layout. Any other value inflates
        // nothing and leaves the children and all fields as they were.
        switch (type) {
            case 0:
                removeAllViews();
                // inflate with this as root attaches the layout and returns this row, so
                // contentView is the row itself and the lookups search everything just inflated.
                contentView = LayoutInflater.from(getContext())
                        .inflate(R.layout.hwlistpattern_seekbar_one, this);
                // Type 0 binds no subtitle, so subtitleView keeps a removed view from any earlier
                // type 1 or 2 call.
                titleView = contentView.findViewById(R.id.hwlistpattern_seekbar_title);
                ImageView iconLeft = contentView.findViewById(R.id.hwlistpattern_seekbar_icon_left);
                seekBar = contentView.findViewById(R.id.hwlistpattern_seekbar);
                // Under that locale the title aligns to the start; other locales keep the layout's
                // gravity.
                if (isRtl()) {
                    titleView.setGravity(Gravity.START);
                }
                break;
            case 1:
                removeAllViews();
                contentView = LayoutInflater.from(getContext())
                        .inflate(R.layout.hwlistpattern_seekbar_two, this);
                // Types 1 and 2 bind the same three views and differ only in the layout they
                // inflate.
                titleView = contentView.findViewById(R.id.hwlistpattern_seekbar_title);
                subtitleView = contentView.findViewById(R.id.hwlistpattern_seekbar_subtitle);
                seekBar = contentView.findViewById(R.id.hwlistpattern_seekbar);
                if (isRtl()) {
                    titleView.setGravity(Gravity.START);
                    // The subtitle aligns to the end, opposite the title, under that locale.
                    subtitleView.setGravity(Gravity.END);
                }
                break;
            case 2:
                removeAllViews();
                contentView = LayoutInflater.from(getContext())
                        .inflate(R.layout.hwlistpattern_seekbar_three, this);
                titleView = contentView.findViewById(R.id.hwlistpattern_seekbar_title);
                subtitleView = contentView.findViewById(R.id.hwlistpattern_seekbar_subtitle);
                seekBar = contentView.findViewById(R.id.hwlistpattern_seekbar);
                if (isRtl()) {
                    titleView.setGravity(Gravity.START);
                    subtitleView.setGravity(Gravity.END);
                }
                break;
            // Type 3 has no title or subtitle, so those fields keep the removed views an earlier
            // call set.
            case 3:
                removeAllViews();
                contentView = LayoutInflater.from(getContext())
                        .inflate(R.layout.hwlistpattern_seekbar_four, this);
                ImageView iconLeftFour = contentView.findViewById(R.id.hwlistpattern_seekbar_icon_left);
                ImageView iconRightFour = contentView.findViewById(R.id.hwlistpattern_seekbar_icon_right);
                seekBar = contentView.findViewById(R.id.hwlistpattern_seekbar);
                break;
        }
    }

    public void setOnSeekBarChangeListener(HwSeekBar.OnSeekBarChangeListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (seekBar != null && listener != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * After a type change the new seek bar has neither the listener nor the progress set on the
     * old one, so both need setting again.
     */
    public void setType(int type) {
        setTypeInternal(type);
    }
}
