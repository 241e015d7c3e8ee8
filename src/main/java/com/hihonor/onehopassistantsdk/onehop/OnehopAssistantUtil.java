/*
 * Groups two nested classes that, like the outer class, have private constructors, so no other
 * file can instantiate any of them.
 */
package com.hihonor.onehopassistantsdk.onehop;

public class OnehopAssistantUtil {
    public static class OnehopConnFailInfo {
        private OnehopConnFailInfo() {
        }
    }

    public static class OnehopDragFailInfo {
        private OnehopDragFailInfo() {
        }
    }

    private OnehopAssistantUtil() {
    }
}
