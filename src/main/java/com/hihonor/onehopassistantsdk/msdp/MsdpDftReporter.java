/*
 * Turns handler messages into error reports. Subclasses fill codeMap, and a message whose what is
 * a key reports the mapped code with the fixed id 907701002; other messages are ignored.
 */
package com.hihonor.onehopassistantsdk.msdp;

import android.os.Message;

import com.hihonor.onehopassistantsdk.dft.DftReporter;
import com.hihonor.onehopassistantsdk.utils.AsyncWork;

import java.util.HashMap;
import java.util.Map;

public abstract class MsdpDftReporter implements AsyncWork {
    protected Map<Integer, Integer> codeMap;

    public MsdpDftReporter() {
        this.codeMap = new HashMap<>(8);
    }

    @Override
    public void handleMessage(Message message) {
        if (this.codeMap.containsKey(message.what)) {
            DftReporter.reportErrorCode(907701002, this.codeMap.get(message.what));
        }
    }
}
