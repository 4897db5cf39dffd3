/*
 * Runs one Parse query in the background with a time limit and hands at most one result to the
 * caller's callback. Each request method stores the caller's callback and starts the query with an
 * inner callback. It then starts a watchdog thread that sleeps for the timeout and cancels the
 * query. Whichever side takes the lock first wins. A real result interrupts the watchdog and
 * clears query, while the watchdog cancels, clears query and posts a TIMEOUT ParseException to the
 * main looper. A Thread can be started only once, so each wrapper serves a single request.
 */
package pl.ralmevia.five.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Collections;
import java.util.List;

public class ParseQueryWrapper<T extends ParseObject> {
    private static final String TAG = "PQW";

    private ParseQuery<T> query;
    /**
     * Milliseconds, since it is passed straight to Thread.sleep in the watchdog.
     */
    private final long timeout;
    /**
     * Created unstarted by the constructor and started by whichever request method is called.
     */
    private final Thread thread;
    /**
     * Only the field matching the request method that was called is set; the others stay null.
     */
    private FindCallback<T> findCallback;
    private GetCallback<T> getCallback;
    private LogOutCallback logOutCallback;

    /**
     * Guards query and the stored callbacks, which the Parse callback, the watchdog and the
     * request methods all touch.
     */
    private final Object lock = new Object();
    /**
     * Holds the last callback passed to a request method. Its runtime type decides in cancelQuery
     * whether a timeout is reported as a find, get or log-out result.
     */
    private Object typeOfCallback;


    public ParseQueryWrapper(ParseQuery<T> query, long timeout) {
        this.query = query;
        this.timeout = timeout;

        // Cancels the query if it doesn't finish within the timeout
        thread = new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "anti-stuck");
                // If the real result has already interrupted this thread, no timeout is raised. An
                // interrupt that lands later makes sleep throw, and the thread returns without
                // cancelling.
                if(!isInterrupted()) {
                    try {
                        Thread.sleep(ParseQueryWrapper.this.timeout);
                    } catch (InterruptedException e) {
                        return;
                    }
                    cancelQuery();
                }
            }
        };

    }
    public void find(FindCallback<T> callback){
        synchronized (lock){

            typeOfCallback = callback;
            findCallback = callback;
            query.findInBackground(new FindCallback<T>(){
                @Override
                public void done(List<T> objects, ParseException e) {
                    synchronized (lock) {
                    // A query the timeout has already answered gives no second answer.
                    if (query == null) return;
                    // Stops the watchdog so cancelQuery does not run for this request.
                    thread.interrupt();
                    query = null;
                    findCallback.done(objects, e);
                    Log.d(TAG, "Query done");
                }
            }
            });

            // The watchdog starts while the lock is still held, and the inner callback also needs
            // that lock. So a fast result cannot interrupt the thread before it has started, which
            // would have no effect.
            thread.start();
        }
    }

    public void getFirstInBackground(String objectId, GetCallback<T> callback){
        Log.d(TAG, "getFirst");
        synchronized (lock){

            typeOfCallback = callback;
            getCallback = callback;
            query.getFirstInBackground(new GetCallback<T>() {
                @Override
                public void done(T object, ParseException e) {
                    synchronized (lock) {
                        if (query == null) return;
                        thread.interrupt();
                        query = null;
                        getCallback.done(object, e);
                        Log.d(TAG, "Query done");
                    }
                }
            });

            thread.start();
        }
    }

    public void logOutInBackground(String objectId, LogOutCallback callback){
        Log.d(TAG, "getFirst");
        synchronized (lock){

            typeOfCallback = callback;
            // This path runs getFirstInBackground but completes through the LogOutCallback, so a
            // timeout cancels it as a get query.
            logOutCallback = callback;
            query.getFirstInBackground(new GetCallback<T>() {
                @Override
                public void done(T object, ParseException e) {
                    synchronized (lock) {
                        if (query == null) return;
                        thread.interrupt();
                        query = null;
                        // Only the error reaches the log-out callback; the fetched object is
                        // dropped.
                        logOutCallback.done(e);
                        Log.d(TAG, "Query done");
                    }
                }
            });

            thread.start();
        }
    }

    private void cancelQuery() {
        // Runs on the watchdog thread. A callback of none of the three types leaves the query
        // running and reports nothing.
        if (typeOfCallback instanceof FindCallback)
            cancelFindQuery();
        else if (typeOfCallback instanceof GetCallback || typeOfCallback instanceof LogOutCallback)
            cancelGetQuery();
    }

    private void cancelFindQuery() {
        synchronized (lock) {
            if (query != null) {
                // Clearing query here as well keeps a late real callback from reaching the caller
                // after the timeout error.
                query.cancel();
                query = null;
                Log.d(TAG, "Query canceled because of timeout");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A timeout is reported with an empty list rather than null, together with
                        // a TIMEOUT error.
                        findCallback.done(Collections.<T>emptyList(), new ParseException(ParseException.TIMEOUT, ""));
                    }
                });
            }
        }
    }

    private void cancelGetQuery() {
        synchronized (lock){
            if(query != null){
                query.cancel();
                query = null;
                Log.d(TAG, "Query canceled because of timeout");
                // The watchdog is a plain thread with no looper, so the result is posted to the
                // main looper instead.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Log-out callers get only the TIMEOUT error; get callers receive a null
                        // object with it.
                        if (typeOfCallback instanceof LogOutCallback)
                            logOutCallback.done(new ParseException(ParseException.TIMEOUT, ""));
                        else
                            getCallback.done(null, new ParseException(ParseException.TIMEOUT, ""));
                    }
                });
            }
        }
    }

}
