/*
 * Runs submitted tasks on a ThreadPoolExecutor that is built on the first submit and rebuilt
 * whenever the previous pool has been shut down. The core and maximum sizes come from the
 * constructor. Because the work queue is unbounded, the pool never grows past corePoolSize, and
 * the discard policy matters only after shutdown.
 */
package com.talvelio.api.b;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * volatile, so a pool built under the lock is visible to threads doing the unlocked first
     * check.
     */
    volatile ThreadPoolExecutor executor;
    private int corePoolSize;
    private int maxPoolSize;

    public TaskExecutor(int corePoolSize, int maxPoolSize) {

        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    // Lazily (re)creates the pool when it is missing or has been shut down.
    private void ensureExecutor() {

        if (null == this.executor || this.executor.isShutdown() || this.executor.isTerminated()) {
            // The lock is on the class, so every instance shares it. The re-check stops two
            // threads from building two pools.
            synchronized(TaskExecutor.class) {
                if(null == this.executor || this.executor.isShutdown() || this.executor.isTerminated()) {
                    long keepAliveTime = 3000;
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    BlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
                    this.executor = new ThreadPoolExecutor(this.corePoolSize,this.maxPoolSize, keepAliveTime, unit, queue, threadFactory, handler);
                }
            }
        }
    }
    
    public Future<?> submit(Runnable task) {
        
        ensureExecutor();
        return this.executor.submit(task);
    } 
}
