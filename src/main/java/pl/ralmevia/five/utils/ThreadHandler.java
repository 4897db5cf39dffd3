/*
 * Keeps a fixed set of threads, each running its own Looper, and spreads posted jobs over them in
 * turn. Each WorkThread creates its Handler once its looper is ready. A post first blocks until
 * that handshake completes, then queues the job. stop tells every thread to quit once its queued
 * jobs have run, and further posts are dropped.
 */
package pl.ralmevia.five.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHandler {
    private static final int DEF_THREADS = 4;
    /**
     * Index of the thread that receives the next job.
     */
    private int currentThread;
    private WorkThread threads[];

    public ThreadHandler() {
        this(DEF_THREADS);
    }

    /**
     * thread_num must be at least 1, because post indexes threads[currentThread]. The threads
     * start immediately.
     */
    public ThreadHandler(int thread_num) {
        threads = new WorkThread[thread_num];
        start();
    }

    private void start() {
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new WorkThread();
            threads[i].start();
        }
    }

    public synchronized void stop() {
        for (WorkThread t : threads) {
            t.stopThread();
        }
    }

    public synchronized void post(Runnable job) {
        // The counter stays an index, so it never wraps to a negative number.
        threads[currentThread].post(job);
        // With four threads, successive jobs go to threads 0, 1, 2, 3 and then 0 again.
        currentThread = (currentThread + 1) % threads.length;
    }

    private static class WorkThread extends Thread {
        /**
         * Volatile so a posting thread sees the handler only after run has created it.
         */
        private volatile boolean isInitializing = true;
        private Object initializeObject = new Object();
        /**
         * Cleared by stopThread; once it is false, post drops jobs without running them.
         */
        private boolean canPost = true;
        private Handler handler;

        @Override
        public void run() {
            super.run();
            Looper.prepare();

            // A Handler created without arguments binds to this thread's looper, prepared just
            // above.
            handler = new Handler();
            isInitializing = false;
            try {
                synchronized (initializeObject) {
                    // Wakes every post call that arrived before the handler existed.
                    initializeObject.notifyAll();
                }
            } catch (Exception ex) {
            }
            synchronized (this) {
                // A stop before the handler existed posted no quit, so the thread ends here.
                if (!canPost) return;
            }
            Looper.loop();
        }

        /**
         * Blocks the caller until the handler exists, then queues the job on this thread's looper.
         */
        public void post(Runnable job) {
            if (canPost) {
                // Wait until the looper thread has created its handler
                synchronized (initializeObject) {
                    while (isInitializing) {
                        try {
                            initializeObject.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                handler.post(job);
            }
        }

        public synchronized void stopThread() {
            canPost = false;
            if (handler != null) {
                // The quit is queued behind jobs already posted, so those still run before the
                // loop ends.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Looper myLooper = Looper.myLooper();
                            myLooper.quit();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Cleared so that no handler is used after stopping.
            handler = null;

        }

    }
}
