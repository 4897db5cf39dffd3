/*
 * Checks that all jobs loaded onto ParallelGun from a stack have run once fireSynch returns, and
 * that reload drops jobs loaded before it.
 */
package com.jb.smartkit.smartbasics.parallelgun;

import org.junit.Test;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

public class ParallelGunTest {

    @Test
    public void queuedJobsAllRunOnTheThreads() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        Stack<Runnable> jobs = new Stack<>();
        for (int i = 0; i < 5; i++)
            jobs.push(runs::incrementAndGet);
        ParallelGun gun = new ParallelGun(2);
        gun.loadAll(jobs);
        gun.fireSynch();
        assertEquals(5, runs.get());
    }

    @Test
    public void reloadWithFewerThreadsStartsRoundRobinAgain() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        ParallelGun gun = new ParallelGun(3);
        gun.load(runs::incrementAndGet);
        gun.load(runs::incrementAndGet);
        // The test expects reload(2) to discard the two jobs loaded on the three-thread gun, so
        // only the job loaded after it runs.
        gun.reload(2);
        gun.load(runs::incrementAndGet);
        gun.fireSynch();
        assertEquals(1, runs.get());
    }
}
