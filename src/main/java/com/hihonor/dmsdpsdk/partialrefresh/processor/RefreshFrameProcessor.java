/*
 * Buffers decoded refresh frames and draws them onto a RefreshProcessor from one worker thread.
 * onDataReceived decodes bytes into a frame and adds it to a queue ordered by play time, and
 * setBaseTime records the current base time. Both open frameAvailable to wake the worker. The
 * worker clears the processor when the base time has changed, then draws queued frames whose base
 * time matches and drops older ones. startFrameProcess and stopFrameProcess switch the status and
 * start or stop the worker, and lock guards the processor, the scale matrix and the thread field.
 */
package com.hihonor.dmsdpsdk.partialrefresh.processor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ConditionVariable;

import com.hihonor.dmsdpsdk.HwLog;
import com.hihonor.dmsdpsdk.partialrefresh.constant.RefreshStatus;
import com.hihonor.dmsdpsdk.partialrefresh.decoder.RefreshFrameDecoder;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Refresh frame processor, used to buffer and process frames
 */
public class RefreshFrameProcessor {
    private static final String TAG = "RefreshFrameProcessor";

    /**
     * Serializes access to processor, scaleMatrix and frameThread between the worker and callers
     * on other threads.
     */
    private final Object lock = new Object();

    private AtomicInteger winWidth = new AtomicInteger(0);

    private AtomicInteger winHeight = new AtomicInteger(0);

    private AtomicInteger videoWidth = new AtomicInteger(0);

    private AtomicInteger videoHeight = new AtomicInteger(0);

    private volatile RefreshStatus status = RefreshStatus.STATUS_STOP;

    private AtomicLong baseTime = new AtomicLong(0);

    private AtomicBoolean baseTimeUpdated = new AtomicBoolean(false);

    /**
     * Maps video coordinates to window coordinates, and stays the identity until all four sizes
     * are non-zero.
     */
    private Matrix scaleMatrix = new Matrix();

    /**
     * Opened by new frames, by base time changes and by stop; the worker closes it after each
     * wake-up, so it blocks again until the next event.
     */
    private ConditionVariable frameAvailable = new ConditionVariable(false);

    /**
     * Opened by the worker as it exits, so stopFrameProcess can wait for it.
     */
    private ConditionVariable processDone = new ConditionVariable(false);

    private PriorityBlockingQueue<RefreshFrame> frameQueue =
            new PriorityBlockingQueue<>(100, new Comparator<RefreshFrame>() {
        @Override
        public int compare(RefreshFrame o1, RefreshFrame o2) {
            // Orders by ascending play time, so peek and poll return the earliest frame first.
            return (int) (o1.getPlayTime() - o2.getPlayTime());
        }
    });

    private Thread frameThread;

    private RefreshProcessor processor;

    public static RefreshFrameProcessor getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final RefreshFrameProcessor instance = new RefreshFrameProcessor();
    }

    private RefreshFrameProcessor() {
    }

    private class FrameProcess implements Runnable {

        /**
         * The bitmap is drawn with the unscaled rectangle, while the invalidated area is that
         * rectangle scaled into the window. With video 1920x1080 and window 960x540 the scale is
         * 0.5, so (100,100,300,200) invalidates (50,50,150,100); roundOut widens fractional edges
         * outward.
         */
        private void draw(Bitmap bitmap, Rect rect) {
            synchronized (lock) {
                if (processor == null) {
                    HwLog.d(TAG, "assembleFrame: refreshProcessor is null");
                    return;
                }
                RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
                scaleMatrix.mapRect(rectF);
                Rect rectDraw = new Rect();
                rectF.roundOut(rectDraw);
                processor.drawBitmap(bitmap, rect);
                processor.invalidate(rectDraw);
                HwLog.d(TAG, "postInvalidate: " + rect + " to " + rectF);
            }
        }

        private void assembleFrame(RefreshFrame frame) {
            synchronized (lock) {
                for (RefreshFrame.RectData rectData : frame.getRectDataList()) {
                    draw(rectData.getBitmap(), rectData.getRect());
                }
            }
        }

        private void clearBufferFrames() {
            synchronized (lock) {
                if (processor == null) {
                    HwLog.d(TAG, "clearBufferFrames: refreshProcessor is null");
                    return;
                }
                processor.clear();
            }
        }

        /**
         * Takes frames from the head while their base time is not newer than the current one. A
         * head frame with a newer base time ends the loop and stays queued until setBaseTime
         * catches up. Older frames are dropped and matching ones are drawn, and both have their
         * bitmaps released.
         */
        private void processFrames() {
            for (RefreshFrame frame = frameQueue.peek();
                 frame != null && frame.getBaseTime() <= baseTime.get();
                 frame = frameQueue.peek()) {
                // Polls so the frame is removed from the queue; stopFrameProcess may clear the
                // queue between the peek and the poll, hence the null check.
                frame = frameQueue.poll();
                if (frame == null) {
                    break;
                }
                if (frame.getBaseTime() != baseTime.get()) {
                    HwLog.d(TAG, "Drop Partial refresh frame: " + frame);
                    frame.releaseBitmaps();
                    continue;
                }
                HwLog.d(TAG, "Process Partial refresh frame: " + frame);
                assembleFrame(frame);
                frame.releaseBitmaps();
            }
        }

        @Override
        public void run() {
            HwLog.i(TAG, "FrameProcess thread in");
            while (status == RefreshStatus.STATUS_START) {
                // block until the frame or base time available
                frameAvailable.block();
                // Closing right after waking means events that arrive during processing reopen it
                // and cause one more pass.
                frameAvailable.close();
                // stopFrameProcess opens frameAvailable after setting STATUS_STOP, so the worker
                // exits here without drawing.
                if (status != RefreshStatus.STATUS_START) {
                    break;
                }
                // A new base time makes what is already drawn stale, so the processor is cleared
                // before frames for the new base time are drawn.
                if (baseTimeUpdated.get()) {
                    HwLog.d(TAG, "base time update, clearBufferFrames");
                    clearBufferFrames();
                    baseTimeUpdated.set(false);
                }
                processFrames();
            }
            HwLog.i(TAG, "FrameProcess thread out");
            processDone.open();
        }
    }

    private void updateMatrixScale() {
        // A zero size would give a zero or infinite scale, so the previous matrix is kept instead.
        if (winWidth.get() == 0 || winHeight.get() == 0 || videoWidth.get() == 0 || videoHeight.get() == 0) {
            HwLog.e(TAG, "setMatrixScale failed: winWidth " + winWidth.get()
                    + " ,winHeight " + winHeight.get()
                    + " ,videoWidth " + videoWidth.get()
                    + " ,videoHeight " + videoHeight.get());
            return;
        }
        synchronized (lock) {
            scaleMatrix.setScale((float) winWidth.get() / (float) videoWidth.get(),
                    (float) winHeight.get() / (float) videoHeight.get());
        }
    }

    private void updateWindowSize() {
        if (processor == null) {
            HwLog.e(TAG, "setWindowSize: processor is null");
            return;
        }
        winWidth.set(processor.getWindowWidth());
        winHeight.set(processor.getWindowHeight());
    }

    long getBaseTime() {
        return baseTime.get();
    }

    public int getVideoHeight() {
        return videoHeight.get();
    }

    public int getVideoWidth() {
        return videoWidth.get();
    }

    /**
     * Process received data
     * @param data The data received.
     */
    public void onDataReceived(byte[] data) {
        // Data that arrives while stopped is discarded rather than queued.
        if (status != RefreshStatus.STATUS_START) {
            HwLog.e(TAG, "onDataReceived: currentStatus is " + status.name()
                    + " ,no data need processed");
            return;
        }
        RefreshFrame frame = RefreshFrameDecoder.decodeFrame(data);
        if (frame == null) {
            HwLog.e(TAG, "onDataReceived: decodeFrame failed");
            return;
        }
        frameQueue.add(frame);
        frameAvailable.open();
        HwLog.d(TAG, "onDataReceived: " + frame);
    }

    /**
     * Set the base time of refresh frame to determine the validity of the frame
     * @param baseTime The base time of refresh frame.
     */
    public void setBaseTime(long baseTime) {
        HwLog.d(TAG, "set Current base Time " + baseTime);
        // The value is set before the flag and the wake-up, so the worker reads the new base time
        // when it acts on the flag.
        this.baseTime.set(baseTime);
        baseTimeUpdated.set(true);
        frameAvailable.open();
    }

    /**
     * Set refreshProcessor which to be used after decoding the instruction
     * @param processor The refresh processor used to process the frame instructions
     */
    public void setRefreshProcessor(RefreshProcessor processor) {
        if (processor == null) {
            HwLog.e(TAG, "setRefreshProcessor: processor is null");
            return;
        }
        // The window size and matrix are recomputed under the lock, so the worker never draws with
        // the new processor and an old scale.
        synchronized (lock) {
            this.processor = processor;
            updateWindowSize();
            updateMatrixScale();
        }
        HwLog.d(TAG, "setRefreshProcessor: winWidth " + winWidth.get()
                + " ,winHeight " + winHeight.get());
    }

    /**
     * Start to process frame data received.
     */
    public void startFrameProcess() {
        HwLog.i(TAG, "startFrameProcess");
        synchronized (lock) {
            // processDone is closed so a later stop waits for this worker's exit signal; a thread
            // is created only when none is recorded, so repeated starts reuse it.
            status = RefreshStatus.STATUS_START;
            processDone.close();
            if (frameThread == null) {
                HwLog.d(TAG, "start FrameProcess thread");
                frameThread = new Thread(new FrameProcess());
                frameThread.start();
            }
        }
    }

    /**
     * Stop to process frame data received.
     */
    public void stopFrameProcess() {
        HwLog.i(TAG, "stopFrameProcess begin");
        synchronized (lock) {
            status = RefreshStatus.STATUS_STOP;

            if (frameThread != null) {
                // Wakes the worker so it sees STATUS_STOP, then waits at most 20 ms for it to
                // exit. frameThread is cleared even if the worker has not exited yet, and queued
                // frames are discarded.
                frameAvailable.open();
                processDone.block(20L);
                processDone.close();
                frameThread = null;
            }
            frameQueue.clear();
        }
        HwLog.i(TAG, "stopFrameProcess end");
    }

    /**
     * Update video size
     * @param frame frame which contain size of video from the source display
     */
    public void updateVideoSize(RefreshFrame frame) {
        // Only a change in video size recomputes the window size and the scale matrix.
        if (videoWidth.get() == frame.getVideoWidth() && videoHeight.get() == frame.getVideoHeight()) {
            return;
        }
        videoWidth.set(frame.getVideoWidth());
        videoHeight.set(frame.getVideoHeight());
        updateWindowSize();
        updateMatrixScale();

        HwLog.d(TAG, "Update videoWidth to " + videoWidth.get()
                + " ,videoHeight to " + videoHeight.get());
    }
}
