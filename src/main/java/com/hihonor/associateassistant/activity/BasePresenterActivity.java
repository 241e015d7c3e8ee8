package com.hihonor.associateassistant.activity;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.livedata.AaDeviceInfo;
import com.hihonor.associateassistant.activity.livedata.AaViewModel;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.views.AaView;
import com.hihonor.associateassistant.views.AaViewModelView;

/**
 * An activity whose screen is a presenter (AaView). onCreate prepares the message sender, builds
 * the presenter of getPresenterClass, gives it the sender, creates its view and shows it. A
 * presenter that names a view model gets it, and the activity observes its device info LiveData
 * before loading it. The presenter is destroyed by the subclass.
 *
 * @param <T> the presenter type
 */
public abstract class BasePresenterActivity<T extends AaView> extends FragmentActivity {
    private static final String TAG = "BasePresenterActivity";

    protected T presenter;

    protected ManagerMsgSender msgSender;

    protected AaViewModel viewModel;

    /**
     * The presenter class, built with its no-argument constructor.
     *
     * @return presenter class
     */
    protected abstract Class<? extends T> getPresenterClass();

    /**
     * Runs before the presenter is built. By default UI messages of the presenter go to the
     * activity manager's UI handler.
     */
    protected void onPrepare() {
        msgSender = AaActivityManager.getInstance().getMsgSender();
    }

    /**
     * Device info posted into the view model's LiveData.
     *
     * @param deviceInfo device info
     */
    protected void onDeviceInfoChanged(AaDeviceInfo deviceInfo) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        try {
            presenter = getPresenterClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("create presenter failed", e);
        }
        presenter.setMsgSender(msgSender);
        presenter.createView(getLayoutInflater(), null);
        setContentView(presenter.getView());
        presenter.onViewShown();
        if (presenter instanceof AaViewModelView) {
            viewModel = new ViewModelProvider(this).get(((AaViewModelView) presenter).getViewModelClass());
            viewModel.getPhoneInfoLiveData().observe(this, this::onDeviceInfoChanged);
            viewModel.load();
        }
    }

    /**
     * Gives the activity the AA event bus, so its presenter's events reach the bus.
     *
     * @param eventBusUtil the event bus util
     */
    public void registerEventBusHandler(EventBusManager.EventBusUtil eventBusUtil) {
        if (eventBusUtil == null || msgSender == null) {
            AaLog.error(TAG, "registerEventBusHandler util or sender null!");
            return;
        }
        msgSender.setEventBusUtil(eventBusUtil);
    }

    /**
     * Posts an event from a view to the event bus of the activity it is shown in.
     *
     * @param context the view's context
     * @param event the event
     */
    public static void dispatchEvent(Context context, AaEvent event) {
        if (!(context instanceof BasePresenterActivity)) {
            AaLog.error(TAG, "dispatchEvent context is not a presenter activity");
            return;
        }
        ManagerMsgSender sender = ((BasePresenterActivity<?>) context).msgSender;
        if (sender == null) {
            AaLog.error(TAG, "dispatchEvent sender is null");
            return;
        }
        sender.postEvent(event);
    }

    /**
     * The freeform stack is made visible before the task is brought to the front with a scale-in
     * animation.
     */
    public void bringTaskToFront() {
        int task = getTaskId();
        ActivityManagerEx.setFreeformStackVisibility(-1, new int[]{task}, true);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.moveTaskToFront(task, ActivityManager.MOVE_TASK_NO_USER_ACTION,
                ActivityOptions.makeCustomAnimation(this, R.anim.scale_in, 0).toBundle());
            AaLog.debug(TAG, "moveFromBack : " + task);
        } else {
            AaLog.warn(TAG, "ActivityManager is null, moveTaskToFront not execute");
        }
    }
}
