/*
 * Singleton event bus that moves each posted event through Looper-backed stages. A dispatch thread
 * looks up the EventProcessUnits for an event id, or for id -1 the runtime class of the data, and
 * hands each unit to the main thread or to a round-robin worker thread. That thread reflectively
 * calls the unit's method on every instance registered under the unit's receiver class. A result
 * thread then delivers onSuccess, onError or onTimeout to the poster's callback. Event tables come
 * from EventMapImpl classes loaded in start(), which must succeed before any post; stop() quits
 * the dispatch, worker and result threads.
 */
package com.hihonor.eventbus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventBus {

    private static final String TAG = EventBus.class.getSimpleName();

    /**
     * UI线程执行包装类
     */
    private GenericHandlerWrapper<AsyncWorker> uiWrapper;

    /**
     * work线程执行池
     */
    private HandlerPool workerPool;

    /**
     * Event id to the units that handle it, filled by putAll in start() and read by dispatchEvent
     * on the dispatch thread.
     */
    Map<Integer, Set<EventProcessUnit>> idEventMap = new HashMap<>();

    /**
     * Data class to units, used only for anonymous events posted with id -1; lookups match the
     * exact runtime class of the data.
     */
    Map<Class<?>, Set<EventProcessUnit>> classEventMap = new HashMap<>();

    /**
     * Holds sequence numbers, not event ids, of invocations whose timeout already fired. It is
     * touched only in handleResultMessage on the result thread, so a success or error arriving
     * later for such a number is dropped.
     */
    private Set<Integer> timeoutEventIds = new HashSet<>();

    /**
     * Canonical receiver class name to the registered objects or WeakReferences. It is concurrent
     * because register may run on any caller thread while worker and UI threads iterate and prune
     * the same sets.
     */
    private Map<String, Set<Object>> receiversByName = new ConcurrentHashMap<>();

    /**
     * Becomes true only after every wrapper exists, so postEvent, postDelayedEvent and cancelEvent
     * reject calls until start has finished and again once stop begins.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Used only to reach the main looper for uiWrapper; cleared in stop.
     */
    private Context context;

    /**
     * 消息分发包装对象
     */
    private GenericHandlerWrapper<AsyncWorker> dispatchWrapper;

    /**
     * 回调包装类, OnSuccess\OnError\OnTimeout均在此线程执行
     */
    private GenericHandlerWrapper<AsyncWorker> resultWrapper;



    /**
     * Runs on the dispatch thread for every immediate or delayed event.
     */
    private void handleDispatchMessage(Message msg) {
        dispatchEvent(msg);
    }

    /**
     * ui thread message handle
     *
     * @param message message
     */
    private void handleUiMessage(Message message) {
        handleInstanceEvent(message);
    }

    /**
     * worker message handle
     *
     * @param message message
     */
    private void handlePooledMessage(Message message) {
        // UI-thread and worker-thread messages share the same handling; only the thread they run
        // on differs.
        handleInstanceEvent(message);
    }

    /**
     * handle instance event task
     *
     * @param msg message
     */
    private void handleInstanceEvent(Message msg) {
        // msg.obj comes from dispatchToUnit. Its outer RepackagedMsgObj holds the unit as the
        // additional object and, as the original object, the RepackagedMsgObj(data, callback) that
        // postEvent created.
        Object msgObj = msg.obj;
        RepackagedMsgObj repackagedMsgObj = msgObj instanceof RepackagedMsgObj ? (RepackagedMsgObj) msgObj : null;
        if (repackagedMsgObj == null) {
            Log.w(TAG, "withProcessUnit is empty.");
            return;
        }
        EventProcessUnit eventProcessUnit = (EventProcessUnit) repackagedMsgObj.getAdditionalObj();
        if (eventProcessUnit == null) {
            Log.w(TAG, "eventProcessUnit is null.");
            return;
        }

        // This must produce the same string register used as the key, since receivers are stored
        // only by canonical class name.
        String receiverClassName =
                eventProcessUnit.getReceiverClass().getCanonicalName();

        // 只获取指定类的实例, 事件触发消息仅投递到对应的类
        Set<Object> objInstances = receiversByName.get(receiverClassName);

        // 如果没找到指定类的实例, 则直接返回即可
        if (objInstances == null || objInstances.size() == 0) {
            Log.e(TAG, "There is no instance to process the event: " + msg.what
                    + ", receivers is null or empty");
            return;
        }
        // Prunes null entries and WeakReferences whose referent was collected from the shared set
        // itself, so they are also gone for later events.
        objInstances.removeIf(EventBus::isInvalidReceiver);

        // 触发匹配事件处理方法的调用
        String methodName = eventProcessUnit.getMethodName();
        long timeoutMills = eventProcessUnit.getTimeout();

        // 触发方法调用
        Object rawMsgObj = repackagedMsgObj.getOriginalObj();
        // An inner object that is not the postEvent wrapper is dropped without any callback.
        if (!(rawMsgObj instanceof RepackagedMsgObj)) {
            return;
        }
        RepackagedMsgObj<EventProcessCallback> repackagedMsg =
                (RepackagedMsgObj<EventProcessCallback>) rawMsgObj;
        // Every instance is invoked in turn on this thread, so a slow handler method delays the
        // instances after it.
        invokeReceivers(objInstances, methodName, msg.what, timeoutMills, repackagedMsg);
    }

    /**
     * 处理单次结果回和超时通知
     * @param msg message
     */
    private void handleResultMessage(Message msg) {
        Object msgObj = msg.obj;
        InvokeResult invokeResult = msgObj instanceof InvokeResult ? (InvokeResult) msgObj : null;
        if (invokeResult == null) {
            Log.e(TAG, "Eventbus framework error when processing method invoke result.");
            return;
        }

        // Cancels any still-pending TIMEOUT message with the same sequence number. For example,
        // invocation 7 schedules TIMEOUT(7) before its method runs; if SUCCESS(7) is handled
        // first, this removes TIMEOUT(7) and onTimeout never fires.
        resultWrapper.removeMessages(msg.what);
        EventProcessCallback callback = invokeResult.getCallback();
        if (callback == null) {
            Log.e(TAG, "There is no callback for the event:" + invokeResult.getEventId());
            return;
        }
        Log.i(TAG, "result: " + invokeResult.toString());
        String loggingName = getCallbackClassName(callback);
        switch(invokeResult.getType()) {
            case SUCCESS:
                // 超时后成功回调不传递
                if (!timeoutEventIds.contains(msg.what)) {
                    Log.w(TAG, "Execute onSuccess of:" + loggingName);
                    callback.onSuccess(invokeResult.getResultData());
                    timeoutEventIds.remove(msg.what);
                }
                break;
            case ERROR:
                // 超时前的错误回调
                EventBusException eventBusException =
                        invokeResult.getResultData() instanceof EventBusException
                        ? (EventBusException) invokeResult.getResultData() :null;
                // An error reaches onError only if the timeout has not fired; a result whose data
                // is not an EventBusException is ignored.
                if (eventBusException != null && !timeoutEventIds.contains(msg.what)) {
                    Log.w(TAG, "Execute onError of:" + loggingName);
                    callback.onError((EventBusException) invokeResult.getResultData());
                }
                break;
            case TIMEOUT:
                Log.w(TAG, "Execute onTimeout of:" + loggingName);
                callback.onTimeout();
                // Recording the sequence number makes a SUCCESS or ERROR that arrives after this
                // timeout be skipped instead of delivered.
                timeoutEventIds.add(msg.what);
                break;
            default:
                break;
        }
    }

    private String getCallbackClassName(EventProcessCallback callback) {
        return callback.getClass() == null ? "ERROR-CLASS-NAME" :
                callback.getClass().getCanonicalName();
    }

    /**
     * Unwraps a WeakReference to name its referent's class. Anonymous and local classes have a
     * null canonical name, and a collected referent gives no name, so both yield empty and
     * register ignores the object.
     */
    private Optional<String> getReceiverClassName(Object receiver) {
        if (receiver == null) {
            Log.e(TAG, "obj is null.");
            return Optional.empty();
        }

        String name = null;
        if (receiver instanceof WeakReference) {
            WeakReference<?> ref = (WeakReference<?>) receiver;
            if (ref.get() != null) {
                name = ref.get().getClass().getCanonicalName();
            }
        } else {
            name = receiver.getClass().getCanonicalName();
        }

        if (name != null && !"".equals(name)) {
            return Optional.of(name);
        }
        Log.i(TAG, "Failed to get class from receiver.");
        return Optional.empty();
    }



    /**
     * 多项目外部流程发出的事件调用
     * @param eventId eventId
     * @param callback EventProcessCallback
     * @param delayTime in milliseconds
     * @param <T> data type
     */
    private <T> void postDelayedEvent(int eventId,
                              T data,
                              EventProcessCallback callback,
                              long delayTime) {
        if (!started.get()) {
            Log.e(TAG, "EventBus should be started first!");
            return;
        }

        Handler handler = dispatchWrapper.getHandler();
        Log.i(TAG, "handler is " + (handler == null ? null : handler.getClass().getSimpleName()));
        Message message = Message.obtain(handler,
                eventId, new RepackagedMsgObj(data, callback));
        // The message's what is the event id, which is exactly what cancelEvent removes while the
        // delay has not yet passed.
        dispatchWrapper.sendDelayed(message, delayTime);
    }

    private void sendTimeoutResult(
            EventProcessCallback callback, int seqNum, int eventId, long timeout) {
        // A timeout of 0 or less, or a null callback, schedules nothing, so such an invocation can
        // never report a timeout.
        if (callback != null && timeout > 0) {
            Log.i(TAG, "Send timeout-result after: " + timeout + "(ms).");
            // The sequence number is used as what, so handleResultMessage can cancel this delayed
            // message with removeMessages when the real result comes first.
            resultWrapper.sendDelayed(
                    Message.obtain(
                            resultWrapper.getHandler(),
                            seqNum,
                            new InvokeResult(InvokeResult.Type.TIMEOUT, eventId, callback, null)),
                    timeout
            );
        }
    }

    private void sendErrorResult(
            EventProcessCallback callback,
            int seqNum, int eventId,
            InvocationTargetException e) {
        // Only an EventBusException thrown by the receiver method reaches onError. For any other
        // exception invokeMethod only logs, and the callback hears nothing but the timeout, if one
        // was scheduled.
        if (callback != null && e.getCause() instanceof EventBusException) {
            EventBusException ex = (EventBusException) e.getCause();
            resultWrapper.send(
                    Message.obtain(resultWrapper.getHandler(),
                            seqNum,
                            new InvokeResult(InvokeResult.Type.ERROR, eventId, callback, ex))
            );
        }
    }

    private void sendSuccessResult(EventProcessCallback callback,
                                   int seqNum, int eventId, Object resultData) {
        // A result is sent even when resultData is null; for a void handler method, Method.invoke
        // returns null, so onSuccess receives null.
        if (callback != null) {
            resultWrapper.send(
                    Message.obtain(
                            resultWrapper.getHandler(),
                            seqNum,
                            new InvokeResult(InvokeResult.Type.SUCCESS, eventId, callback, resultData))
            );
        }
    }

    /**
     * 消息分发
     *
     * @param message message
     */
    private void dispatchEvent(Message message) {
        Set<EventProcessUnit> processUnitSet;
        // Id -1 marks an anonymous event, resolved by the class of the posted data instead of by
        // an id.
        if (message.what == -1) {
            // message.obj is the RepackagedMsgObj built by postEvent, so the lookup uses the
            // class of the data it wraps.
            Object obj = message.obj instanceof RepackagedMsgObj
                    ? ((RepackagedMsgObj) message.obj).getOriginalObj() : message.obj;
            if (obj == null) {
                Log.e(TAG, "Anonymous event must have event parameter in the event-process-function.");
                return;
            }
            // HashMap lookup on the exact runtime class, so a table entry keyed by a superclass or
            // interface of the data does not match.
            processUnitSet = classEventMap.get(obj.getClass());
        } else {
            processUnitSet = idEventMap.get(message.what);
        }

        if (processUnitSet == null || processUnitSet.size() == 0) {
            Log.e(TAG, "There is no method to process the " + "EVENT[" + message.what + "]");
            return;
        }

        // Each unit gets its own message, so one event fans out to every handler method mapped to
        // it, possibly each on a different thread.
        processUnitSet.stream().filter(Objects::nonNull)
            .forEach(eventProcessUnit -> dispatchToUnit(message, eventProcessUnit));
    }

    /**
     * 原始消息对象与附加数据的包装类
     */
    private class RepackagedMsgObj<T> {
        /**
         * Used at two levels: postEvent pairs the data with the callback, and dispatchToUnit wraps
         * that pair again with the target EventProcessUnit.
         */
        final Object originalObj;
        final T additionalObj;

        RepackagedMsgObj(Object originalObj, T additional) {
            this.originalObj = originalObj;
            this.additionalObj = additional;
        }

        T getAdditionalObj() {
            return additionalObj;
        }

        Object getOriginalObj() {
            return originalObj;
        }

        @Override
        public String toString() {
            return "RepackagedMsgObj{"
                    + "originalMessageObj="
                    + originalObj
                    + ", additional="
                    + additionalObj
                    + '}';
        }
    }

    /**
     * Runs on the dispatch thread. UI units go to the main looper and the others go to the next
     * pool thread in round-robin order. The original message.obj is nested inside, so the data and
     * callback travel with the unit.
     */
    private void dispatchToUnit(
            Message message, EventProcessUnit eventProcessUnit) {
        boolean isUiEvent = eventProcessUnit.isUiEvent();
        int eventId = message.what;
        if (isUiEvent) {
            uiWrapper.send(
                    Message.obtain(uiWrapper.getHandler(),
                            eventId,
                            new RepackagedMsgObj(message.obj, eventProcessUnit))
            );
        } else {
            GenericHandlerWrapper<AsyncWorker> wrapper = workerPool.nextWrapper();
            if (wrapper == null) {
                Log.i(TAG, "Failed to get handler from handler-pool.");
                return;
            }
            wrapper.send(
                    Message.obtain(wrapper.getHandler(),
                            eventId,
                            new RepackagedMsgObj(message.obj, eventProcessUnit))
            );
        }
    }

    /**
     * Serves as the removeIf predicate: true for null and for a WeakReference whose referent was
     * collected, so exactly those entries are removed.
     */
    private static <T> boolean isInvalidReceiver(T receiver) {
        if (receiver == null) {
            Log.e(TAG, "receiver is invalid!!");
            return true;
        }

        // 注册的RECEIVER是GC类型.对应的引用若为空, 直接返回.
        Object realReceiverObj = receiver;
        if (receiver instanceof WeakReference) {
            WeakReference<?> ref = (WeakReference<?>) receiver;
            realReceiverObj = ref.get();
            if (realReceiverObj == null) {
                Log.e(TAG, "receiver is weak-reference and the reference inside is null!!");
                return true;
            }
        }
        return false;
    }

    private void invokeMethod(Object data,
                              int eventId,
                              String methodName,
                              EventProcessCallback callback,
                              long timeoutMills,
                              Object receiver) {
        Object realReceiverObj = receiver;
        if (receiver instanceof WeakReference) {
            WeakReference<?> ref = (WeakReference<?>) receiver;
            realReceiverObj = ref.get();
        }

        // The method is looked up again for each receiver on every call, using the data's runtime
        // class as the parameter type.
        Method method = findMethod(realReceiverObj, data, eventId, methodName);
        // 从映射表中找不到指定方法
        if (method == null) {
            Log.e(TAG, "There is no method named: [" + methodName + "] in class: ["
                    + realReceiverObj.getClass().getSimpleName() + "]");
            return;
        }

        // Lets private handler methods be invoked.
        method.setAccessible(true);
        // 分配序列号, 以确定本次调用的结果接收方
        int seqNum = IndexGenerator.getInstance().next();
        try {
            // The timeout is scheduled before invoking, so it counts from here. A method that runs
            // longer than timeoutMills triggers onTimeout while it is still running, and its later
            // result is then dropped.
            sendTimeoutResult(callback, seqNum, eventId, timeoutMills);
            Object resultData = null;
            // Null data selects the no-argument method, matching how findMethod looked it up.
            if (data == null){
                resultData = method.invoke(realReceiverObj);
            }else{
                resultData = method.invoke(realReceiverObj, data);
            }
            sendSuccessResult(callback, seqNum, eventId, resultData);
        } catch (IllegalAccessException e) {
                // No result message is sent on an access failure, so the callback only learns of
                // it through a scheduled timeout.
                Log.e(TAG, "Have no right to invoke method:" + methodName
                        + ", message: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG,
                    "Failed to invoke method:"
                            + methodName
                            + ", message: "
                            + Log.getStackTraceString(e.getCause()));
            sendErrorResult(callback, seqNum, eventId, e);
        }
    }

    private void invokeReceivers(Set<Object> objInstances,
                                         String methodName,
                                         int eventId,
                                         long timeoutMills,
                                         RepackagedMsgObj<EventProcessCallback> repackagedMsg) {

        if (repackagedMsg == null) {
            Log.w(TAG, "withCallback shell is empty.");
            return;
        }

        EventProcessCallback callback = repackagedMsg.getAdditionalObj();
        Object msg = repackagedMsg.getOriginalObj();
        // Every instance receives the same callback, so one event can produce one result per
        // registered instance.
        objInstances.forEach((objInstance) ->
                invokeMethod(msg, eventId, methodName,
                        callback, timeoutMills, objInstance)
        );
    }

    /**
     * 获取对应回调函数的method引用
     *
     * @param receiver receiver
     * @param data message data
     * @param eventId event id
     * @param methodName method name
     * @return method
     */
    @Nullable
    private Method findMethod(Object receiver, Object data, int eventId, String methodName) {
        // getDeclaredMethod finds only methods declared on the receiver's own class, not inherited
        // ones. It matches the parameter type exactly against the data's runtime class, so a
        // method taking a supertype is not found.
        Method targetMethod = null;
        try {
            Class<?> dataCls;
            // An anonymous event needs data, because the data type is the only thing that selects
            // the method; null data leaves the result null.
            if (eventId == -1) {
                if (data == null) {
                    Log.w(TAG, "You should at least give event-id or event-data!");
                } else {
                    dataCls = data.getClass();
                    targetMethod = receiver.getClass().getDeclaredMethod(methodName, dataCls);
                }
            } else {
                targetMethod = data == null
                        ? receiver.getClass().getDeclaredMethod(methodName)
                        : receiver.getClass().getDeclaredMethod(methodName, data.getClass());
            }
        } catch (NoSuchMethodException e) {
            Log.e(
                    TAG,
                    "Failed to find method by methodName: "
                            + methodName
                            + ", exception message:"
                            + e.getMessage());
        }

        return targetMethod;
    }

    /**
     * 初始化映射
     */
    private boolean initEventMaps(Set<String> projPkgNames) {
        // Each non-null project name is loaded in turn, and a failing project is only logged.
        // start fails only if both tables end up empty.
        projPkgNames.stream().filter(Objects::nonNull).forEach(this::loadEventMap);
        if ((null == idEventMap || idEventMap.size() == 0)
                && (null == classEventMap || classEventMap.size() == 0)) {
            Log.w(TAG, "eventMap is empty!");
            return false;
        }
        return true;
    }

    private void loadEventMap(String eventMapProjectName) {
        try {
            // Expects a class named com.hihonor.eventbus.<project>.EventMapImpl that implements
            // EventMap and has an accessible no-argument constructor.
            Class<?> clazz = Class.forName("com.hihonor.eventbus." + eventMapProjectName + ".EventMapImpl");
            Log.i(TAG, "Going to append .EventMapImpl to event map.");
            EventMap eventMap = (EventMap) clazz.newInstance();
            // putAll replaces whole entries, so when two projects map the same id or class, the
            // one loaded later supplies that key's set instead of the sets being merged.
            idEventMap.putAll(eventMap.getIdEventMap());
            classEventMap.putAll(eventMap.getClassEventMap());
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            Log.e(TAG, "Caught an exception when create eventMap instance, exception:"
                    + e.getClass().getSimpleName());
        }
    }

    /**
     * Carries one invocation outcome to the result thread. resultData is the method's return value
     * for SUCCESS, the EventBusException for ERROR, and null for TIMEOUT.
     */
    private static class InvokeResult {
        final Type type;
        final EventProcessCallback callback;
        final Object resultData;
        final int eventId;

        enum Type {
            SUCCESS,
            ERROR,
            TIMEOUT
        }

        public InvokeResult(
            Type type, int eventId, EventProcessCallback callback, Object resultData) {
            this.type = type;
            this.callback = callback;
            this.resultData = resultData;
            this.eventId = eventId;
        }

        public EventProcessCallback getCallback() {
            return callback;
        }

        public int getEventId() {
            return eventId;
        }

        public Object getResultData() {
            return resultData;
        }

        public Type getType() {
            return type;
        }

        @Override
        public String toString() {
            return "InvokeResult{"
                    + "resultData="
                    + resultData
                    + ", eventId="
                    + eventId
                    + ", type="
                    + type
                    + ", callback="
                    + callback
                    + '}';
        }
    }

    private void registerReceiver(Object obj, String className) {
        // computeIfAbsent on the ConcurrentHashMap creates each class's set once even when
        // registrations race. Two distinct WeakReference objects to the same receiver are still
        // separate entries, so that receiver would be invoked twice.
        Set<Object> objList = receiversByName.computeIfAbsent(className, k -> ConcurrentHashMap.newKeySet());
        // Receivers are stored in a set, so registering the same object twice keeps one entry.
        objList.add(obj);
    }

    /**
     * The instance is created on the first getInstance call, with thread safety coming from class
     * initialization.
     */
    private static class LazyHolder {
        private static final EventBus instance = new EventBus();
    }

    public static EventBus getInstance() {
        return LazyHolder.instance;
    }

    private EventBus() {
    }

    /**
     * 接收事件的订阅方法调用接口
     * @param target 实例对象
     */
    public void register(Object target) {
        // Objects are grouped only by class name, so every registered object of a unit's receiver
        // class is invoked for that unit's events.
        getReceiverClassName(target).ifPresent((name) -> registerReceiver(target, name));
    }

    /**
     * 取消事件发送接口
     * @param eventId eventId
     */
    public void cancelEvent(int eventId) {
        if (!started.get()) {
            Log.e(TAG, "EventBus should be started firstly!");
            return;
        }
        // Removes only dispatch messages with that id that are still queued, such as those from
        // postDelayed. Events already handed to worker or UI threads still run.
        dispatchWrapper.removeMessages(eventId);
    }

    /**
     * start接口
     *
     * @param context context
     * @param projPkgNames projPkgNames
     * @return 启动是否成功
     */
    public boolean start(Context context, Set<String> projPkgNames) {
        // The context is stored before the started check, so a repeated call replaces it even
        // though nothing else changes.
        this.context = context;
        if (started.get()) {
            Log.i(TAG, "EventBusManagerEx is already started.");
            return true;
        }

        if (projPkgNames == null || projPkgNames.isEmpty()) {
            Log.e(TAG, "EventBus can't start with an empty project set.");
            return false;
        }

        if (!initEventMaps(projPkgNames)) {
            Log.e(TAG, "failed to initializeEventMap.");
            return false;
        }

        // dispatch Thread
        dispatchWrapper = new GenericHandlerWrapper<>(this::handleDispatchMessage);
        // ui thread
        uiWrapper = new GenericHandlerWrapper<>(this::handleUiMessage, this.context.getMainLooper());
        // worker thread wrapper
        workerPool = new HandlerPool(5, this::handlePooledMessage);
        // result handle thread
        resultWrapper = new GenericHandlerWrapper<>(this::handleResultMessage);
        Log.i(TAG, "EventBusManagerEx started.");
        // Set last, so callers that see started as true also see every wrapper assigned above.
        started.set(true);
        return true;
    }

    /**
     * 停止方法
     */
    public void stop() {
        if (!started.get()) {
            Log.i(TAG, "EventBus is already stopped.");
            return;
        }
        // Cleared first, so posts arriving during shutdown are rejected instead of being sent to
        // quitting loopers.
        started.set(false);

        // 结束分发线程, 停止事件处理.
        if (dispatchWrapper != null) {
            // quitSafely still delivers messages that are already due but discards pending delayed
            // ones, including unexpired postDelayed events.
            dispatchWrapper.quit();
        }

        // 结束工作线程池中所有线程
        if (workerPool != null) {
            workerPool.releaseAll();
        }
        // 结束结果处理线程
        if (resultWrapper != null) {
            resultWrapper.quit();
        }
        context = null;
    }


    /**
     * 发送不带数据的事件
     */
    public void post(int eventId) {
        // All post overloads forward to postEvent. A null callback means no timeout or result
        // messages are sent for the event.
        postEvent(eventId, null, null);
    }

    public void post(int eventId, EventProcessCallback callback) {
        postEvent(eventId, null, callback);
    }

    /**
     * 发送带数据的事件
     */
    public <T> void post(int eventId, T data) {
        postEvent(eventId, data, null);
    }

    public <T> void post(int eventId, T data, EventProcessCallback callback) {
        postEvent(eventId, data, callback);
    }

    /**
     * 外部流程发出的事件调用
     * @param eventId eventId
     * @param callback EventProcessCallback
     * @param <T> data type
     */
    private <T> void postEvent(int eventId, T data, EventProcessCallback callback) {
        if (!started.get()) {
            Log.e(TAG, "EventBus has not been started. please start the EventBus first.");
            return;
        }
        Handler handler = dispatchWrapper.getHandler();
        // The event id becomes the message's what, which dispatchEvent uses as the table key; data
        // and callback travel together in one RepackagedMsgObj.
        Message message = Message.obtain(handler, eventId, new RepackagedMsgObj(data, callback));
        dispatchWrapper.send(message);
    }

    public void postDelayed(int eventId, long delayTime) {
        // Posts without data or callback; cancelEvent with the same id removes it until the delay
        // ends.
        postDelayedEvent(eventId, null, null, delayTime);
    }
    /**
     * 取消注册
     * @param receiverClass 接收者类
     */
    public void unregister(Class<?> receiverClass) {
        if (receiverClass == null) {
            Log.e(TAG, "type is null.");
            return;
        }
        // Drops every object registered under that class name at once, WeakReferences included.
        receiversByName.remove(receiverClass.getCanonicalName());
    }
}
