package com.hihonor.associateassistant.activity.livedata;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.hihonor.associateassistant.manager.event.DataRepository;

/**
 * 数据模型
 *
 */
public abstract class AaViewModel extends ViewModel implements DataRepository {
    /**
     * 获取 MutableLiveData
     *
     * @return MutableLiveData<? extends AaDeviceInfo>
     */
    public abstract MutableLiveData<? extends AaDeviceInfo> getPhoneInfoLiveData();
}
