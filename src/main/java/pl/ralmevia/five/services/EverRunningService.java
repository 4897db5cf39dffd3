/*
 * Runs the subclass's onLoop repeatedly on one background handler thread. onStartCommand posts a
 * single message, and handleMessage then loops on onLoop with five-second sleeps until onLoop
 * returns false or onDestroy asks it to stop. A start command that arrives while a loop is queued
 * or running is ignored, and preLoop runs only for accepted starts. Binding is not supported, and
 * START_NOT_STICKY keeps the system from recreating the service after killing it.
 */
package pl.ralmevia.five.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

public abstract class EverRunningService extends Service {

    /**
     * Sleep between two onLoop calls, in milliseconds.
     */
    private static final long LOOPING_INTERVAL_MS = 5000;

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    private final class ServiceHandler extends Handler {

        /**
         * The only message type used, which lets hasMessages tell whether a loop is still queued.
         */
        private static final int MESSAGE_WHAT = 1;

        private boolean mHandlingMessage;
        /**
         * Volatile because onDestroy sets it on the main thread while the loop reads it on the
         * handler thread.
         */
        private volatile boolean mStopHandlingMessageRequested;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Synchronized so two callers cannot both see an idle handler and queue two loops.
         */
        public synchronized boolean sendMessage(int startId, Intent intent) {

            boolean approved = true;
            if (!isHandlingMessage()) {
                log("Handler approved send message with id " + startId + " and intent " + intent);

                Message msg = obtainMessage(MESSAGE_WHAT);
                msg.arg1 = startId;
                msg.obj = intent;
                sendMessage(msg);
            } else {
                log("Handler ignored send message with id " + startId + " and intent " + intent);
                approved = false;
            }

            return approved;
        }

        public boolean isHandlingMessage() {
            // A queued message also counts, because mHandlingMessage is only set once
            // handleMessage starts on the handler thread.
            boolean handlingMessage = mHandlingMessage || hasMessages(MESSAGE_WHAT);
            log("Handler is handling message? " + handlingMessage);
            return handlingMessage;
        }

        public void stopHandlingMessage() {
            log("Handler stop handling message requested");
            mStopHandlingMessageRequested = true;
        }

        public boolean stopHandlingMessageRequested() {
            return mStopHandlingMessageRequested;
        }

        @Override
        public void handleMessage(Message msg) {
            mHandlingMessage = true;
            // Holds the handler thread for the whole loop. The flag is checked once per round, so
            // a stop takes effect after the current onLoop and sleep end.
            while (!mStopHandlingMessageRequested) {
                log("Handler looping with id " + msg.arg1);
                if (!onLoop())
                    break;
                SystemClock.sleep(LOOPING_INTERVAL_MS);
            }
            log("Handler looping with id " + msg.arg1 + " stopped (with request? " + mStopHandlingMessageRequested + ")");
            // Both flags are reset so a later start command can run a new loop.
            mStopHandlingMessageRequested = false;
            mHandlingMessage = false;
        }
    }

    @Override
    public void onCreate() {
        log("Service created");

        HandlerThread thread = new HandlerThread("CheckMessagesServiceHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("Service started with id " + startId + " and intent " + intent);
        // For example, start id 1 queues the loop and calls preLoop. Start id 2 a moment later
        // finds it running and is neither queued nor passed to preLoop.
        if (mServiceHandler.sendMessage(startId, intent))
            preLoop();

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hook run on the caller's thread right after a loop was queued. It is empty here.
     */
    public void preLoop() {

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        log("Service task removed");
    }

    @Override
    public void onDestroy() {
        log("Service destroyed");
        // Asks the loop to stop; the handler thread ends once it has, as its looper is quit.
        mServiceHandler.stopHandlingMessage();
        mServiceLooper.quit();
    }

    /**
     * Logs under the CheckMessagesService class name whatever the subclass is, and skips null
     * values.
     */
    public static void log(Object whatToLog) {
        if (whatToLog != null) {
            Log.d(CheckMessagesService.class.getName(), whatToLog.toString());
        }
    }

    /**
     * Return true to sleep and run again, or false to end the current loop.
     */
    public abstract boolean onLoop();

}
