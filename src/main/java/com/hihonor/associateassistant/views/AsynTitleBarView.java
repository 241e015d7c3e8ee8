/*
 * A title bar that acts as the click listener for its hide and exit buttons, told apart by
 * resource ID. Hide moves the free-form window to the back through a reflective ActivityManagerEx
 * call and falls back to moving the whole task back. Exit posts an app-exit AaEvent on the event
 * bus. The activity is captured only when the constructing context is an Activity.
 */
package com.hihonor.associateassistant.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.UiMessage;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AsynTitleBarView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = AsynTitleBarView.class.getSimpleName();

    /**
     * Stays null when the view is built with a context that is not an Activity.
     */
    private Activity activity;

    protected AsynTitleBarView() {
        super(null);
    }

    public AsynTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * 响应退出点击事件，并退出应用
     */
    private void exitApp() {
        final EventBusManager.EventBusUtil eventBusUtil = EventBusManager.getInstance().getEventBusUtil();
        // With no event bus util the exit click is only logged and nothing is posted.
        if (eventBusUtil != null) {
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_APP_EXIT)));
        } else {
            AaLog.warn(TAG, "eventBusUtil is null");
        }
    }

    /**
     * 响应隐藏点击事件，将界面移到后台
     */
    private void moveToBack() {
        // 通过反射将自由窗口移到后台，失败时移动整个任务
        try {
            Class<?> cls = ActivityManagerEx.class;
            // The method is found by name at runtime with an (Activity, boolean) signature and
            // invoked as static, hence the null receiver.
            Method method =
                    cls.getMethod("moveHwFreeFormToBack", Activity.class, boolean.class);
            Object object = method.invoke(null, activity, true);
            AaLog.debug(TAG, "moveFreeFormToBack result is " + object);
        } catch (NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException
                | IllegalArgumentException e) {
            // Errors thrown inside the called method arrive wrapped in InvocationTargetException,
            // so they also lead to the fallback.
            AaLog.debug(TAG, "moveFreeFormToBack exception... ");
            // The fallback moves the entire task to the back, not just the free-form window.
            activity.moveTaskToBack(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_screen_hide:
                AaLog.info(TAG, "share_screen_hide");
                moveToBack();
                break;
            case R.id.share_screen_exit:
                AaLog.info(TAG, "share_screen_exit");
                exitApp();
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
