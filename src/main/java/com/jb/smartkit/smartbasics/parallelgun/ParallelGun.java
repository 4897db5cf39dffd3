/*
 * Runs Runnables on a fixed number of threads; by default one per entry named cpu followed by
 * digits under /sys/devices/system/cpu. In list mode each thread gets its own job list, filled
 * round-robin by load, by lowest total weight through load with a weight, or by an explicit index
 * through loadForThread. In queue mode, set by loadAll, every thread pops from one shared stack.
 * fire starts the threads, synch joins them, and reload empties the lists and resizes.
 */
package com.jb.smartkit.smartbasics.parallelgun;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

public class ParallelGun {

    /**
     * Counted once, when the class loads.
     */
    private static int CORES = getNumCores();

    private int gunCores;
    private Thread[] threads;
    private List[] threadJobs;
    /**
     * Total weight queued on each thread; a round-robin load adds 1.
     */
    private int[] threadWeights;
    /**
     * Index of the thread that gets the next round-robin job.
     */
    private int threadPointer;
    private boolean queueMode;
    private Stack<Runnable> queuedJobs;

    public ParallelGun() {
        this(CORES);
    }


    public ParallelGun(int numThreads) {
        init(numThreads);
    }

    private void init(int numThreads){
        gunCores = numThreads;
        threads = new Thread[gunCores];
        threadJobs = new List[gunCores];
        threadWeights = new int[gunCores];
        threadPointer = 0;
        for (int i = 0; i < gunCores; i++)
            threadJobs[i] = new LinkedList();
    }

    public void load(Runnable job) {
        threadWeights[threadPointer]++;
        threadJobs[threadPointer].add(job);
        // Wraps around: with 4 threads, a pointer at 3 becomes 0.
        threadPointer = ++threadPointer % gunCores;
    }


    public void load(Runnable job, int weight) {
        // Jobs go to the lightest thread; with weights [3,1,1] the job lands on thread 1, the
        // first of the tied minimums.
        int forThread = getThreadWithMinimumWeight();
        threadWeights[forThread] += weight;
        threadJobs[forThread].add(job);
    }


    public void loadForThread(Runnable job, int thread) {
        loadForThread(job, thread, 1);
    }


    public void loadAll(Stack<Runnable> jobs) {
        // The caller's stack is kept as given, and the workers empty it by popping.
        queuedJobs = jobs;
        queueMode = true;
    }

    /**
     * Synchronized because the worker threads pop from the shared stack at the same time; null once
     * the stack is empty.
     */
    private synchronized Runnable getNextJob() {
        return queuedJobs.isEmpty() ? null : queuedJobs.pop();
    }

    public void loadForThread(Runnable job, int thread, int weight) {
        // Valid indexes run from 0 to the thread count minus one.
        if (thread < 0 || thread >= gunCores)
            throw new IllegalArgumentException("thread argument must be positive and smaller than number of threads");

        threadWeights[thread] += weight;
        threadJobs[thread].add(job);
    }

    public void reloadNatural(){
        reload(CORES);
    }

    public void reload(){
        reload(gunCores);
    }

    public void reload(int numThreads){
        // Clears the old lists before init replaces them with new empty ones and resets the
        // weights and the round-robin pointer.
        for(List l : threadJobs)
            l.clear();
        init(numThreads);
    }

    public void fire() {
        if (queueMode) {
            for (int i = 0; i < gunCores; i++) {
                // In queue mode every thread pops and runs jobs until the shared stack is empty.
                threads[i] = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Runnable job;
                        while ((job = getNextJob()) != null)
                            job.run();
                    }
                });
                threads[i].start();
            }
        } else {
            for (int i = 0; i < gunCores; i++) {
                final int finalI = i;
                threads[i] = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Each thread walks only its own list, in the order the jobs were loaded.
                        Iterator<Runnable> myJobsIterator = threadJobs[finalI].iterator();
                        while (myJobsIterator.hasNext())
                            myJobsIterator.next().run();
                    }
                });
                // A thread with no jobs is created but never started.
                if (threadJobs[i].size() != 0)
                    threads[i].start();
            }
        }
    }

    public void fireSynch() throws InterruptedException {
        fire();
        synch();
    }

    public void synch() throws InterruptedException {
        // join returns at once for a thread that was never started, so idle threads do not block
        // this wait.
        for (Thread t : threads)
            t.join();
    }

    private int getThreadWithMinimumWeight() {
        int minArg = 0;

        // The strict less-than keeps the lowest index among equal weights.
        for (int i = 1; i < gunCores; i++) {
            if (threadWeights[i] < threadWeights[minArg])
                minArg = i;
        }

        return minArg;
    }

    private static int getNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        int cores;

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            cores = files.length;

        } catch (Exception e) {
            cores = 1;
        }

        return cores;
    }
}
