/*
 * Provides three shared static executors built on separate thread factories, each naming its
 * threads with its own counter. cachedExecutor grows without bound for bursts of short tasks.
 * singleExecutor runs tasks one at a time in submission order. ioExecutor has a fixed size and
 * queues any overflow.
 */
package com.lordara.base.thread;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池对象
 */

public class ThreadPools {

    /** 获取Cpu数量 */
    public final static int cpuCount = Runtime.getRuntime().availableProcessors();

    /** ExecutorService 核心线程数 */
    private static final int corePoolSize = Math.max(4, cpuCount);

    /** IO线程 */
    private static final ThreadFactory ioThreadFactory = new ThreadFactory() {
        // getAndIncrement gives each created thread a distinct number starting at 1, even when
        // threads are created concurrently.
        private final AtomicInteger threadCount = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "XMThreadPool-io #" + threadCount.getAndIncrement());
            // Daemon threads do not keep the JVM from exiting; priority 3 places IO work below
            // normal.
            thread.setPriority(3);
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * 非核心,临时
     */
    private static final ThreadFactory cacheThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "XMThreadPool-cache #" + threadCount.getAndIncrement());
            // Lowest priority and daemon, so cached tasks yield to other work and never hold the
            // process open.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    };


    /**
     * With no core threads and a SynchronousQueue, each task is handed to an idle thread or a new
     * one is created; threads idle for 30 seconds are removed.
     */
    public final static Executor cachedExecutor = new ThreadPoolExecutor(
            //核心池大小
            0,
            //最大线程数
            Integer.MAX_VALUE,
            //保持活跃时间
            30L,
            //时间单位
            TimeUnit.SECONDS,
            //队列
            new SynchronousQueue<Runnable>(),
            //创建工厂
            cacheThreadFactory
    );

    /**
     * 单线程，用于串行的任务
     */
    private final static ThreadFactory singleThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "XMThreadPool-single #" + threadCount.getAndIncrement());
            // Unlike the other factories these threads are not daemon, and priority 4 sits just
            // below normal.
            thread.setPriority(4);
            return thread;
        }
    };

    /**
     * One worker runs tasks strictly in submission order; tasks waiting behind it are queued
     * without limit.
     */
    public final static Executor singleExecutor = Executors.newSingleThreadExecutor(singleThreadFactory);

    /** IO线程池，线程数为CPU核心数与4中的较大值 */
    public final static Executor ioExecutor = createIoExecutor();

    /**
     * 默认IO线程池
     */
    private static Executor createIoExecutor() {
        // Core and max are equal, so the size is max(4, CPUs): 2 CPUs give 4 threads and 8 give 8.
        // Extra tasks wait in the unbounded queue rather than adding threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                //核心
                corePoolSize,
                //最大
                corePoolSize,
                //时间颗粒
                30, TimeUnit.SECONDS,
                //队列
                new LinkedBlockingQueue<Runnable>(),
                //创建的线程工厂
                ioThreadFactory);
        // 允许核心线程超时销毁
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
