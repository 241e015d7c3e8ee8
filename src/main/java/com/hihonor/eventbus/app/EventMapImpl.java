/*
 * Builds a fixed routing table that ties integer event ids to the target classes and names that
 * should process them, and hands it to the event bus through the EventMap interface. Both tables
 * are static and filled once when the class initializes; the id table is built with double-brace
 * initialization, an anonymous HashMap subclass whose instance initializer runs every put. Each id
 * gets a fresh HashSet of EventProcessUnit entries, so callers look up an id and get back the set
 * of units registered for it. The class-keyed table is never filled, so id lookup is the only
 * route this class supplies.
 */
package com.hihonor.eventbus.app;

import com.hihonor.associateassistant.activity.PhoneScreenNewActivity;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeDragDropEventProcess;
import com.hihonor.associateassistant.manager.event.basicmode.KeyMouseEventProcess;
import com.hihonor.associateassistant.manager.event.basicmode.KeyMouseManager;
import com.hihonor.associateassistant.manager.event.sharescreen.PadPcShareScreenHandler;
import com.hihonor.associateassistant.service.PcPadAssistService;
import com.hihonor.eventbus.EventMap;
import com.hihonor.eventbus.EventProcessUnit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every instance returns the same two static maps, so creating several EventMapImpl objects does
 * not create separate tables; a change made through one instance's getter is seen through all of
 * them.
 */
public final class EventMapImpl implements EventMap {

    /**
     * The anonymous subclass has an empty body, so no entries are added and the map stays empty
     * unless a caller of getClassEventMap puts into it. A lookup by class against this map as
     * shown yields null from HashMap.get.
     */
    private static Map<Class<?>, Set<EventProcessUnit>> classProcessUnits = new HashMap<Class<?>, Set<EventProcessUnit>>() {

    };

    /**
     * The int literals passed to put are autoboxed to Integer keys. Every id below appears once; a
     * second put with the same id would silently replace the earlier set rather than merge with
     * it, so a new unit for an existing id belongs inside that id's set. The map is a plain
     * HashMap with no synchronization, so it carries no locking of its own if callers change it
     * after class initialization.
     */
    private static Map<Integer, Set<EventProcessUnit>> eventProcessUnits = new HashMap<Integer, Set<EventProcessUnit>>() {
        {
            // 订阅者注册
            put(1024, new HashSet<EventProcessUnit>() {
                {
                    // Each EventProcessUnit takes a class, a name string, a boolean and a long.
                    // Every entry in this table passes 300000L as the long, while the boolean is
                    // true for some entries and false for others. The name string is a plain
                    // literal, so the compiler does not check it against the class, and renaming a
                    // member there will not flag this line.
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "shareScreenProjectionSucceed", true
                            , 300000L));
                }
            });
            // Id 1026 has no entry, so the sequence jumps from 1025 to 1027; looking up 1026 in
            // this map returns null.
            put(1025, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(OnehopSdkAdapter.class, "queryDeviceInfo", false
                            , 300000L));
                }
            });
            put(1027, new HashSet<EventProcessUnit>() {
                {
                    // The same class and name are also registered under id 1007 further down, so
                    // two different ids reach this target through separate sets.
                    add(new EventProcessUnit(OnehopSdkAdapter.class, "initMsdp", false
                            , 300000L));
                }
            });
            put(1028, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class, "msdpDisconnected", false
                            , 300000L));
                }
            });
            // Id 4 sits far below the 1000-range ids around it. Because HashMap placement depends
            // on the key's hash and not on the order of put calls, its position in this block has
            // no effect on lookup. Id 1034 registers the same class and name.
            put(4, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class, "disconnectDone", true
                            , 300000L));
                }
            });
            put(1029, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "updateConnectionNotification", true
                            , 300000L));
                }
            });
            // Id 5, like id 4, is outside the 1000 range; the key is matched only by exact integer
            // value, so 5 and 1005 are unrelated entries.
            put(5, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "showSiderbarGuideview", true
                            , 300000L));
                }
            });
            put(1030, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "processDisconnect", true
                            , 300000L));
                }
            });
            // disconnectAndExitApp is the target of several ids: 1031, 1043, 1049, 1050, 1052, 1053 and 1063.
            // Each id gets its own HashSet, so removing the handler from one id leaves the others
            // untouched.
            put(1031, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class, "disconnectAndExitApp", false
                            , 300000L));
                }
            });
            // Shares its class and name with id 4 but gets its own HashSet, so editing the set for
            // 1034 does not change what id 4 dispatches to.
            put(1034, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class, "disconnectDone", true
                            , 300000L));
                }
            });
            put(1035, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "setLockScreenView", true
                            , 300000L));
                }
            });

            // Ids 1032 and 1033 have no entry, so the sequence goes from 1031 to 1034 and 1036
            // follows 1035.
            put(1036, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class,
                            "onPadScreenInfoChanged", false
                            , 300000L));
                }
            });
            put(1037, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class,
                            "processCollapsPanel", true
                            , 300000L));
                }
            });
            put(1038, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "handleSwitchProjection", true
                            , 300000L));
                }
            });
            put(1039, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "virtualDisplayStackEmpty", true
                            , 300000L));
                }
            });
            put(1040, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "setSystemUiStatus", true
                            , 300000L));
                }
            });
            put(1041, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "sendSwitchProjectionMsg", false
                            , 300000L));
                }
            });
            put(1042, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "resizeSurfaceView", true
                            , 300000L));
                }
            });
            put(1043, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "disconnectAndExitApp", false
                            , 300000L));
                }
            });
            // Id 1044 is the only id in this table whose set gets two units, one per add call.
            // HashSet does not keep insertion order, so the order in which a caller iterating this
            // set meets the two units is not the order written here.
            put(1044, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "disconnectForNextConnection", true
                            , 300000L));
                    // The name matches the one registered under ids 4 and 1034, but the class
                    // differs and the boolean is false here while those entries pass true, so this
                    // is a separate unit.
                    add(new EventProcessUnit(KeyMouseEventProcess.class,
                            "disconnectDone", false
                            , 300000L));
                }
            });
            put(1045, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "updateExtendSupportState", true
                            , 300000L));
                }
            });
            put(1046, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(OnehopSdkAdapter.class,
                            "startProjection", false
                            , 300000L));
                }
            });
            put(1047, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "onTrustChoice", false
                            , 300000L));
                }
            });
            put(1048, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "onWaitForTrustChoice", false
                            , 300000L));
                }
            });
            put(1049, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "disconnectAndExitApp", false
                            , 300000L));
                }
            });
            put(1050, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "disconnectAndExitApp", false
                            , 300000L));
                }
            });
            // Id 1051 has no entry between 1050 and 1052; a lookup of 1051 returns null.
            put(1052, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "disconnectAndExitApp", false
                            , 300000L));
                }
            });
            put(1053, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "disconnectAndExitApp", false
                            , 300000L));
                }
            });
            put(1054, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class,
                            "processHoldScreenOn", true
                            , 300000L));
                }
            });
            // Id 1055 has no entry, so 1056 follows 1054 directly.
            put(1056, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "onSurfaceViewTouchDown", true
                            , 300000L));
                }
            });
            // Id 100001 is placed between 1056 and 1057 in the source, but put order does not
            // affect the map, so moving this block elsewhere in the initializer changes nothing
            // for callers.
            put(100001, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class,
                            "processSidebarCommand", false
                            , 300000L));
                }
            });
            put(1057, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "hidePausedView", true
                            , 300000L));
                }
            });
            // Id 33 is another key well below the 1000 range; it is independent of 1033, which has
            // no entry.
            put(33, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(OnehopSdkAdapter.class,
                            "handleGetDeviceInfoResponseForPcPadAssist", false
                            , 300000L));
                }
            });
            put(1058, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "updateAppSwitchStatus", true
                            , 300000L));
                }
            });
            put(1059, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "onSendInputTypeReport", false
                            , 300000L));
                }
            });
            put(1060, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "setTrustDeviceOnce", false
                            , 300000L));
                }
            });
            put(1061, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class,
                            "processShortcutClosePcDialog", false
                            , 300000L));
                }
            });
            put(1062, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class,
                            "movePcScreenViewFront", true
                            , 300000L));
                }
            });
            // This is the last of the seven ids (1031, 1043, 1049, 1050, 1052, 1053, 1063) whose
            // sets each hold a separate unit for this same class and name.
            put(1063, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "disconnectAndExitApp", false
                            , 300000L));
                }
            });
            put(1064, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class,
                            "onHideLoadingView", false
                            , 300000L));
                }
            });
            put(1065, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PhoneScreenNewActivity.class,
                            "loseInputMethodFocus", true
                            , 300000L));
                }
            });

            // 投拖消息分发订阅事件
            put(2000, new HashSet<EventProcessUnit>() {
                {
                    // Ids 2000 through 2002 form a contiguous block, and all three target the same
                    // class with the boolean set to false.
                    add(new EventProcessUnit(OnehopSdkAdapter.class, "handleLaunchUI",
                            false
                            , 300000L));
                }
            });
            put(2001, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(OnehopSdkAdapter.class, "handleStartPlaySuccess",
                            false
                            , 300000L));
                }
            });
            put(2002, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(OnehopSdkAdapter.class,
                            "handleDisplayServicePlaying", false
                            , 300000L));
                }
            });
            // Ids 1001 through 1017 are contiguous, and 1018 has no entry before 1019 resumes the
            // sequence further down. Ids 1001 to 1005 all target one class with five different
            // names.
            put(1001, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class,
                            "shuttleStart", false
                            , 300000L));
                }
            });
            put(1002, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class,
                            "shuttleStartResponse", false
                            , 300000L));
                }
            });
            put(1003, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class,
                            "shuttleStop", false
                            , 300000L));
                }
            });
            put(1004, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class,
                            "shuttleStopResponse", false
                            , 300000L));
                }
            });
            put(1005, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class,
                            "shuttleStopFailed", false
                            , 300000L));
                }
            });
            put(1006, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class,
                            "updateResolutionInfo", false
                            , 300000L));
                }
            });
            // Duplicates the class and name of id 1027, each in its own set.
            put(1007, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(OnehopSdkAdapter.class, "initMsdp",
                            false
                            , 300000L));
                }
            });
            put(1008, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class, "onInitMode",
                            false
                            , 300000L));
                }
            });
            put(1009, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PcPadAssistService.class, "onExitMode",
                            false
                            , 300000L));
                }
            });
            put(1010, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "updateSidebarCmd",
                            false
                            , 300000L));
                }
            });
            put(1011, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "registerPcLiveDataInfo",
                            false
                            , 300000L));
                }
            });
            put(1012, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "unRegisterPcLiveDataInfo",
                            false
                            , 300000L));
                }
            });
            // The only entry in this table that targets KeyMouseManager; all other key-and-mouse
            // entries use KeyMouseEventProcess.
            put(1013, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseManager.class, "onScreenStatusChanged",
                            false
                            , 300000L));
                }
            });
            put(1014, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(OnehopSdkAdapter.class, "handlePcWifiP2p",
                            false
                            , 300000L));
                }
            });
            // Ids 1015, 1016, 1017, 1019, 1020 and 1021 all target BasicModeDragDropEventProcess,
            // each with a different name; with no 1018 entry, that id falls through to a null
            // lookup.
            put(1015, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(BasicModeDragDropEventProcess.class, "processSendDragText",
                            false
                            , 300000L));
                }
            });
            put(1016, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(BasicModeDragDropEventProcess.class, "processDragTextNotify",
                            false
                            , 300000L));
                }
            });
            put(1017, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(BasicModeDragDropEventProcess.class, "processSendDragFile",
                            false
                            , 300000L));
                }
            });
            put(1019, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(BasicModeDragDropEventProcess.class, "processDragReleased",
                            false
                            , 300000L));
                }
            });
            put(1020, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(BasicModeDragDropEventProcess.class, "processDragReleasedNotify",
                            false
                            , 300000L));
                }
            });
            put(1021, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(BasicModeDragDropEventProcess.class, "processDragRequestDragNotify",
                            false
                            , 300000L));
                }
            });
            // Uses the same class as the 1001 to 1005 block but a different name, so 1003 and 1022
            // reach different targets.
            put(1022, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(KeyMouseEventProcess.class, "pcShuttleStop",
                            false
                            , 300000L));
                }
            });
            // Last put in the initializer; after it runs, the map holds 66 ids, and the anonymous
            // subclass's initializer ends there.
            put(1023, new HashSet<EventProcessUnit>() {
                {
                    add(new EventProcessUnit(PadPcShareScreenHandler.class, "updatePcSurfaceViewVisible",
                            false
                            , 300000L));
                }
            });
        }
    };

    /**
     * Returns the static map itself rather than a copy, so anything a caller puts into it stays
     * there for every later caller. As initialized here it has no entries.
     */
    @Override
    public Map<Class<?>, Set<EventProcessUnit>> getClassEventMap() {
        return classProcessUnits;
    }

    /**
     * Returns the same static map instance on every call, not a copy, so changes a caller makes to
     * it or to any of its sets are seen by every later caller. An id that is not among the 66 keys
     * gives null from get, not an empty set, so callers need to handle null.
     */
    @Override
    public Map<Integer, Set<EventProcessUnit>> getIdEventMap() {
        return eventProcessUnits;
    }
}
