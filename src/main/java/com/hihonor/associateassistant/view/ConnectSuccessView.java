/*
 * Shows the "connected" panel as a plain full-window layout with no buttons of its own. init must
 * run first: it inflates the panel and records the available height and the phone window width.
 * The BaseView hooks then wire the panel for clicks and touches and publish it as contentView. If
 * the inflated root is not a LinearLayout, contentLayout stays null, so no listeners are set and
 * contentView becomes null.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.ViewCommonUtil;

/**
 * connect success view
 *
 */
public class ConnectSuccessView extends BaseView {
    private static final String TAG = ConnectSuccessView.class.getSimpleName();

    private LinearLayout contentLayout;
    private View rootView;

    public ConnectSuccessView(Context context) {
        this(context, null);
    }

    /**
     * Fills contentLayout only when the layout root is a LinearLayout; otherwise it logs and
     * leaves the field null.
     */
    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.phone_screen_connect_success, null);
        if (!(rootView instanceof LinearLayout)) {
            AaLog.error(TAG, "initConnectsuccessLayout fail");
            return;
        }
        contentLayout = (LinearLayout) rootView;
    }

    @Override
    protected void initContentView() {
        // Skips the wiring when inflation failed. Making the panel clickable, with this view as
        // the listener, lets the panel take taps that would otherwise reach views beneath it.
        if (contentLayout != null) {
            contentLayout.setClickable(true);
            contentLayout.setOnClickListener(this);
            contentLayout.setOnTouchListener(this);
        }
    }

    @Override
    public void init(ManagerMsgSender msgSender) {
        super.init(msgSender);
        initLayout();
        // The size is read after initLayout, from ViewCommonUtil, and not measured from the
        // inflated layout.
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
    }

    @Override
    public void createContentView() {
        contentView = contentLayout;
    }

    public ConnectSuccessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors arrive here with defStyleAttr 0 and defStyleRes 0.
     */
    public ConnectSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }
}
