/*
 * Inflates the connect_main layout into the inherited view field and adds no widgets, listeners or
 * behaviour of its own; a null inflater leaves the view unset.
 */
package com.hihonor.associateassistant.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;

public class ConnectMainView extends BaseView {
    private static final String TAG = "views." + ConnectMainView.class.getSimpleName();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null) {
            AaLog.error(TAG, "init fail. inflater null.");
            return;
        }
        view = inflater.inflate(R.layout.connect_main, null);
    }

}
