/*
 * Supplier that returns a fixed string set at construction; each get call logs that string at info
 * level and returns it unchanged.
 */
package com.hihonor.onehopassistantsdk.onehop;

import com.hihonor.onehopassistantsdk.OhLog;

import java.util.function.Supplier;

public final class ProxyNameSupplier implements Supplier {
    public final String name;

    public ProxyNameSupplier(String name){
        this.name=name;
    }

    @Override
    public final Object get(){
        String value = this.name;
        OhLog.logInfo("OnehopClientProxy", "supply resize data: " + value);
        return value;
    }
}
