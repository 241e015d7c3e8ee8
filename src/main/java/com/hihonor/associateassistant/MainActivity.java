package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hihonor.associateassistant.utils.AaLog;

import java.util.Optional;

/**
 * The launcher and the entry of the app's actions, with no screen of its own. It gets the handler
 * of the intent's action from IntentHandlerFactory, asks for the permission the handler needs if
 * it is missing (drawing over other apps: settings result 1234; Bluetooth connect: request code
 * 1), has the handler handle the intent once the permission is there, and finishes.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1234;

    private static final int PERMISSION_REQUEST_CODE = 1;

    private IntentHandler pendingHandler;

    private Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AaLog.info(TAG, "onCreate");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AaLog.info(TAG, "onNewIntent");
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Optional<IntentHandler> handler = IntentHandlerFactory.getHandler(intent);
        if (!handler.isPresent()) {
            AaLog.error(TAG, "no handler for the intent");
            finish();
            return;
        }
        if (handler.get().hasPermission(this)) {
            handler.get().handle(intent, this);
            finish();
            return;
        }
        // The intent waits for the permission result.
        AaLog.info(TAG, "request permission");
        pendingHandler = handler.get();
        pendingIntent = intent;
        pendingHandler.requestPermission(this);
    }

    private void onPermissionResult() {
        if (pendingHandler != null) {
            if (pendingHandler.hasPermission(this)) {
                pendingHandler.handle(pendingIntent, this);
            } else {
                AaLog.warn(TAG, "permission denied");
            }
        }
        pendingHandler = null;
        pendingIntent = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AaLog.info(TAG, "onActivityResult requestCode: {}", requestCode);
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            onPermissionResult();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AaLog.info(TAG, "onRequestPermissionsResult requestCode: {}", requestCode);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            onPermissionResult();
        }
    }
}
