/*
 * Turns local handler messages, received through AsyncWork's handleMessage, into calls on the one
 * OnehopNotifyListener given at construction. Each recognised what code maps to a fixed outgoing
 * type and string: a Byte drag status becomes its decimal text, and two int arguments become a
 * JSON object. One code becomes an onMsgFlag call. Every message is logged by id. When the
 * listener is null, or the code is not recognised, nothing further happens.
 */
package com.hihonor.onehopassistantsdk.onehop;

import android.os.Message;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.utils.AsyncWork;

import org.json.JSONException;
import org.json.JSONObject;

public class OnehopMsgProcessor implements AsyncWork {
    private static final String LOG_TAG = "OnehopMsgProcessor";

    private final OnehopNotifyListener notifyListener;

    public OnehopMsgProcessor(OnehopNotifyListener onehopNotifyListener) {
        notifyListener = onehopNotifyListener;
    }

    @Override
    public void handleMessage(Message msg) {
        OhLog.logInfo(LOG_TAG, "handleMessage id" + msg.what);
        if (notifyListener == null) {
            OhLog.logError(LOG_TAG, "mOnehopNotifyListener is null.");
            return;
        }
        switch (msg.what) {
            // Only a Byte obj is forwarded; any other type, including null, is ignored without a
            // log. Example: obj (byte) 3 gives onMessage(117, "3").
            case 5:
                Object obj = msg.obj;
                if (obj instanceof Byte) {
                    byte dragStatus = (Byte) obj;
                    notifyListener.onMessage(117, Byte.toString(dragStatus));
                }
                break;
            // arg1 goes out as bottom and arg2 as right. Example: arg1 100 and arg2 200 give
            // {"bottom":100,"right":200} under type 118.
            case 6:
                try {
                    JSONObject json = new JSONObject();
                    json.put("bottom", msg.arg1);
                    json.put("right", msg.arg2);
                    notifyListener.onMessage(118, json.toString());
                } catch (JSONException exception) {
                    OhLog.logError(LOG_TAG, "ancher prase json fail");
                }
                break;
            case 7:
                notifyListener.onMessage(119, "MSG_FLAG_LOSE_FOCUS");
                break;
            // Code 1 calls onMsgFlag instead of onMessage, with flag 7 and a null message.
            case 1:
                notifyListener.onMsgFlag(7, null);
                break;
            default:
                break;
        }
    }
}
