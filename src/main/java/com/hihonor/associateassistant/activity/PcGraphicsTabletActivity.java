package com.hihonor.associateassistant.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.activity.livedata.AaDeviceInfo;
import com.hihonor.associateassistant.graphicstablet.PcGTUsbManager;
import com.hihonor.associateassistant.graphicstablet.PcGraphicsTabletView;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.utils.AaLog;

/**
 * The pad as a drawing board of the PC: shows the drawing board beside the sidebar, sized from
 * the PC info, and keeps the draw board connection open while it is shown.
 */
public class PcGraphicsTabletActivity extends BasePresenterActivity<PcGraphicsTabletView> {
    private static final String TAG = "PcGraphicsTabletActivity";

    @Override
    protected Class<PcGraphicsTabletView> getPresenterClass() {
        return PcGraphicsTabletView.class;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AaLog.info(TAG, "onCreate");
        presenter.setScreenRotation(getResources().getConfiguration().orientation);
        PcGTUsbManager.getInstance(getApplicationContext()).connect();
    }

    @Override
    protected void onDeviceInfoChanged(AaDeviceInfo deviceInfo) {
        if (deviceInfo instanceof PcInfoLiveData.PcInfo) {
            presenter.onPcInfoChanged((PcInfoLiveData.PcInfo) deviceInfo);
        }
    }

    /**
     * Shows the sidebar guide again.
     */
    public void refreshView() {
        AaLog.info(TAG, "refreshView");
        presenter.updateSidebarGuide();
    }

    @Override
    protected void onDestroy() {
        AaLog.info(TAG, "onDestroy");
        presenter.resetUsbRect();
        PcGTUsbManager.getInstance(getApplicationContext()).disconnect();
        presenter.onDestroy();
        super.onDestroy();
    }
}
