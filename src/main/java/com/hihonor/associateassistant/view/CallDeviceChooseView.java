/*
 * Builds the panel where the user picks which device handles a call. The constructor only stores
 * the context and sender, so bindViews must be called with the inflated root before anything
 * works. Tapping a row sends the choice through OnehopSdkAdapter and posts a call event. Both a
 * row tap and the button send a message with Boolean.FALSE for the call prompt view, and the lock
 * state from StateManager decides whether the button is visible.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.android.widget.ListView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.CallListViewAdapter;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.manager.event.phonecall.PhoneCallStateEventHandler;
import com.hihonor.associateassistant.manager.state.PhoneStateManager;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Choose alert dialog with button
 *
 */
public class CallDeviceChooseView extends RelativeLayout {

    private static final String TAG = CallDeviceChooseView.class.getSimpleName();

    private ListView listView;

    private HwButton callButton;

    /**
     * Both click handlers call this directly, so it must be non-null by the time a click arrives.
     */
    private ManagerMsgSender msgSender;

    private Context context;

    public CallDeviceChooseView(Context context, ManagerMsgSender msgSender) {
        super(context);
        this.msgSender = msgSender;
        this.context = context;
    }

    /**
     * A root that is not a RelativeLayout returns early, leaving listView and callButton unset and
     * no listeners bound.
     */
    protected void bindViews(View rootCallDeviceChooseView) {
        if (!(rootCallDeviceChooseView instanceof RelativeLayout)) {
            return;
        }
        listView = rootCallDeviceChooseView.findViewById(R.id.call_prompt_list_view);
        callButton = rootCallDeviceChooseView.findViewById(R.id.call_device_choose_button);
        // Both views must be found first, because the bind and setup calls use them straight away.
        bindButtonClick();
        setupListView();

        // The lock state is read only once, when the views are bound, so a later lock change does
        // not update the button.
        if (StateManager.getInstance().isLocked()) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindButtonClick() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hang-up event is posted first, and then the FALSE flag is sent for the call
                // prompt view.
                msgSender.postEvent(new AaEvent(PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_HAND_UP_BY_PHONE));
                msgSender.sendMessage(
                    UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(), Boolean.FALSE);
            }
        });
    }

    private void setupListView() {
        List<Map<String, Object>> listItems = buildListItems();
        CallListViewAdapter listViewAdapter = new CallListViewAdapter(context, listItems);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AaLog.debug(TAG, "choose {}", position);
                // With a null row view the device choice is skipped, but the prompt message below
                // is still sent.
                if (view != null) {
                    chooseCallDevice(position);
                    ImageView imageView = view.findViewById(R.id.call_prompt_list_item_image);
                    // Only the tapped row switches to the on drawable; the other rows keep the off
                    // drawable set in buildListItems.
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.radio_button_on, null));
                } else {
                    AaLog.error(TAG, "item in answerPhoneWithoutButton is null");
                }
                msgSender.sendMessage(UiMessage.MESSAGE_SHOW_CALL_PROMPT_VIEW.getMessageType(),
                        Boolean.FALSE);
            }
        });
    }

    private void chooseCallDevice(int pos) {
        // Ready is cleared first, and only position 0 sets it back to true, so picking position 1
        // leaves it false. Both branches post the same event; only the string sent through
        // OnehopSdkAdapter differs.
        PhoneStateManager.getInstance().setReady(false);
        // answer on the phone
        if (pos == 0) {
            OnehopSdkAdapter.getInstance().sendCommonMessage("PHONE", "");
            msgSender.postEvent(new AaEvent(PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_CALL_BY_PHONE));
            PhoneStateManager.getInstance().setReady(true);
        } else {
            OnehopSdkAdapter.getInstance().sendCommonMessage("PAD", "");
            msgSender.postEvent(new AaEvent(PhoneCallStateEventHandler.CommandEventType.MSG_FLAG_CALL_BY_PHONE));
        }
    }

    private List<Map<String, Object>> buildListItems() {
        // This first map becomes list position 0, which chooseCallDevice handles as its first
        // branch.
        Map<String, Object> pad = new HashMap<>(10);
        pad.put("text", getResources().getString(R.string.answer_phone_dialog_item1));
        int id = R.drawable.radio_button_off;
        pad.put("imageView", id);
        // With multi-window on and isSwitchToPad false, this row's prompt is true and the second
        // row's is false; with multi-window off both are false, so at most one row is flagged.
        pad.put("prompt", PhoneStateManager.getInstance()
            .getMultiWindow() && !AaNotificationManager.getInstance().isSwitchToPad());
        Map<String, Object> phone = new HashMap<>(10);
        phone.put("text", getResources().getString(R.string.answer_phone_dialog_item2));
        phone.put("imageView", id);
        phone.put("prompt", PhoneStateManager.getInstance()
            .getMultiWindow() && AaNotificationManager.getInstance().isSwitchToPad());
        List<Map<String, Object>> listItems = new ArrayList<>(10);
        listItems.add(pad);
        listItems.add(phone);

        return listItems;
    }
}
