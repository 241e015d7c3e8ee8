package com.hihonor.associateassistant.pcactivity;

import com.hihonor.onehopassistantsdk.model.PcScreenState;
import com.hihonor.onehopassistantsdk.model.SideBarState;
import com.hihonor.onehopassistantsdk.model.StartReason;
import com.hihonor.onehopassistantsdk.utils.EnumUtil;

import java.util.Optional;

/**
 * store and get the state of pc.
 */
public class PcStateManager {
    /**
     * how the PC window is started.
     */
    private StartReason startReason;

    /**
     * state of pc screen activity or service.
     */
    private PcScreenState pcScreenState;

    /**
     * state of side bar in pc.
     */
    private SideBarState sideBarState;

    private PcStateManager() {
    }

    /**
     * The holder class is loaded on first getInstance, so the single instance is created lazily,
     * and class initialisation makes that creation thread-safe.
     */
    private static class LazyHolder {
        private static final PcStateManager INSTANCE = new PcStateManager();
    }

    /**
     * get instance of PcStateManager.
     *
     * @return PcStateManager
     */
    public static PcStateManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * get start reason of pc.
     *
     * @return starReason
     */
    public StartReason getStartReason() {
        return this.startReason;
    }

    /**
     * get state of pc screen.
     *
     * @return pcScreenState
     */
    public PcScreenState getPcScreenState() {
        return this.pcScreenState;
    }

    /**
     * get state of side bar.
     *
     * @return sideBarState state of side bar
     */
    public SideBarState getSideBarState() {
        return sideBarState;
    }

    /**
     * set start reason of pc.
     */
    public void setStartReason(StartReason startReason) {
        this.startReason = startReason;
    }

    /**
     * set state of pc screen.
     */
    public void setPcScreenState(PcScreenState pcScreenState) {
        this.pcScreenState = pcScreenState;
    }

    /**
     * set state of sidebar by its id.
     */
    public void setSideBarStateByValue(int index) {
        // An id with no matching SideBarState leaves the stored state unchanged instead of
        // clearing it.
        Optional<SideBarState> sideBarStateOptional = EnumUtil.findById(SideBarState.class, index);
        sideBarStateOptional.ifPresent(sideBarState -> updateSideBarState(sideBarStateOptional, sideBarState));
    }

    private void updateSideBarState(Optional<SideBarState> sideBarStateOptional, SideBarState sideBarState) {
        this.sideBarState = sideBarStateOptional.get();
    }
}
