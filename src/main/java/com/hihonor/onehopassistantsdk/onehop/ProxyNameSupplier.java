package com.hihonor.onehopassistantsdk.onehop;

import java.util.function.Supplier;

public final class ProxyNameSupplier implements Supplier {
    public final String name;

    public ProxyNameSupplier(String name){
        this.name=name;
    }

    @Override
    public final Object get(){
        String value = this.name;
        OnehopClientProxy.access$2100(value);
        return value;
    }
}
