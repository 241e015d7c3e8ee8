/*
 * Maps intent actions to handler instances in a static table filled when the class loads;
 * getHandler looks the action up and returns empty for a null intent, an empty action or an
 * unregistered action. Each handler instance is created once and reused by every lookup of its
 * action.
 */
package com.hihonor.associateassistant;

import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The component for creating IntentHandler
 */
public class IntentHandlerFactory {
    private static final String TAG = "IntentHandlerFactory";

    private static Map<String, IntentHandler> handlerMap = new HashMap<>(10);

    static {
        // Three actions route to ShowOutWindowHandler, each through its own instance.
        handlerMap.put(Intent.ACTION_MAIN, new ShowOutWindowHandler());
        handlerMap.put("com.hihonor.associateassistant.ASSOCIATE_WINDOW_EXPAND",
                new ShowOutWindowHandler());
        handlerMap.put("com.hihonor.associateassistant.TRANSFERCENTER_ASYNC_CONNECTING_WINDOW",
                new ShowOutWindowHandler());

        handlerMap.put("com.hihonor.associateassistant.WRITE_DATA_AND_OPEN", new SaveFileHandler());
        handlerMap.put("com.hihonor.associateassistant.NFC_CONNECT_WINDOW_EXPAND", new NfcConnectHandler());
        handlerMap.put("com.hihonor.associateassistant.SHORTCUT_CLOSE", new ShortcutCloseHandler());
        handlerMap.put("com.hihonor.associateassistant.SHORTCUT_CLOSE_PC", new ShortcutClosePcHandler());
        handlerMap.put("com.hihonor.associateassistant.HIPLAY_CONNECTING_WINDOW", new HiPlayConnectHandler());
        handlerMap.put("com.hihonor.associateassistant.PC_EXTERNED_SCREEN_WINDOW", new ShowPcExtScreenHandler());
        handlerMap.put("com.hihonor.associateassistant.SHOW_DISCONNECTVIEW", new ShowDisConnectViewHandler());
        handlerMap.put("com.hihonor.associateassistant.APPLYFOR_BLUETOOTH", new BluetoothPerMissionHandler());
    }

    /**
     * Private; the class is used only through its static method.
     */
    private IntentHandlerFactory() {
    }

    /**
     * Create IntentHandler by the Intent
     *
     * @param intent the intent
     * @return Optional of IntentHandler
     */
    public static Optional<IntentHandler> getHandler(Intent intent) {
        if (intent == null) {
            AaLog.error(TAG, "intent is null");
            // Callers receive an empty Optional rather than null in every failure case.
            return Optional.empty();
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            AaLog.error(TAG, "action is empty");
            return Optional.empty();
        }
        AaLog.info(TAG, "Create IntentHandler by action : {}", AaUtil.normalizeBrandName(action));
        // ofNullable turns an unregistered action into an empty Optional; matching is exact and
        // case-sensitive, as HashMap keys are.
        return Optional.ofNullable(handlerMap.get(action));
    }
}
