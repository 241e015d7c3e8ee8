/*
 * A list row with a title, subtitle, icon and progress bar, whose layout setType inflates; the
 * setters do nothing until setType has bound the views, since the fields start null.
 */
package com.hihonor.uikit.hwlistpattern.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.uikit.hwlistpattern.R;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;

import java.util.Locale;

public class HwListProgressBar extends FrameLayout {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private HwProgressBar progressBar;

    protected HwListProgressBar(Context context) {
        super(context);
    }

    /**
     * Only the language code "ur" gives true; every other locale returns false.
     */
    private boolean isRtl() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return "ur".equals(language);
    }

    private void setTypeInternal(int type) {
        View contentView;
        // Each call replaces the row's children with the chosen layout.
        removeAllViews();
        if (type == 0) {
            // Type 0 inflates the small layout and any other value inflates the large one.
            contentView = LayoutInflater.from(getContext())
                    .inflate(R.layout.hwlistpattern_progressbar_small, this);
        } else {
            contentView = LayoutInflater.from(getContext())
                    .inflate(R.layout.hwlistpattern_progressbar_large, this);
        }
        titleView = contentView.findViewById(R.id.hwlistpattern_progressbar_title);
        subtitleView = contentView.findViewById(R.id.hwlistpattern_progressbar_subtitle);
        iconView = contentView.findViewById(R.id.hwlistpattern_progressbar_icon);
        progressBar = contentView.findViewById(R.id.hwlistpattern_progressbar);

        // Under that locale the title aligns to the start and the subtitle to the end; elsewhere
        // the layout's gravity stays.
        if (isRtl()) {
            titleView.setGravity(Gravity.START);
            subtitleView.setGravity(Gravity.END);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setImageResource(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Each call discards the previous views, so a drawable or progress set earlier is lost and
     * must be set again.
     */
    public void setType(int type) {
        setTypeInternal(type);
    }
}
