// Stand-in for the pen kit's interface manager: a function of a module is valid when the module's
// implementation here (<module>Impl in this package) has a public method of that name.
package com.hihonor.penkit.impl.adapter;

import java.lang.reflect.Method;

public class HnStylusInterfaceManager {
    private static final HnStylusInterfaceManager INSTANCE = new HnStylusInterfaceManager();

    private HnStylusInterfaceManager() {
    }

    public static HnStylusInterfaceManager getInstance() {
        return INSTANCE;
    }

    public boolean checkFunctionValid(String moduleName, String funcName) {
        try {
            Class<?> impl = Class.forName(HnStylusInterfaceManager.class.getPackage().getName() + "." + moduleName
                + "Impl");
            for (Method method : impl.getMethods()) {
                if (method.getName().equals(funcName)) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
        return false;
    }
}
