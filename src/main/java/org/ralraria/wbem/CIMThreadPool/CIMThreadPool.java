package org.ralraria.wbem.CIMThreadPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool that runs the listener's connection tasks, one task per connection. It keeps
 * corePoolSize threads, adds threads up to maxPoolSize while all are busy, and only then queues
 * further tasks until a thread is free. Threads beyond corePoolSize end after being idle for
 * keepAliveTimeout. The threads are daemons, so a pool left behind after the listener stops does
 * not keep the JVM alive.
 */
public class CIMThreadPool extends ThreadPoolExecutor {

    /**
     * @param corePoolSize     the number of threads kept
     * @param maxPoolSize      the most threads at once
     * @param keepAliveTimeout milliseconds an idle thread beyond corePoolSize lives
     */
    public CIMThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTimeout) {
        super(corePoolSize, maxPoolSize, keepAliveTimeout, TimeUnit.MILLISECONDS, new TaskQueue());
        ((TaskQueue) getQueue()).pool = this;
        setThreadFactory(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        // Reached when the pool is at maxPoolSize: the task waits in the queue.
        setRejectedExecutionHandler((r, pool) -> ((TaskQueue) pool.getQueue()).queue(r));
    }

    /**
     * @return the number of tasks waiting for a thread
     */
    public int getNumQueuedTasks() {
        return getQueue().size();
    }

    /**
     * @return the keep-alive time of idle threads, in milliseconds
     */
    public long getKeepAliveTime() {
        return getKeepAliveTime(TimeUnit.MILLISECONDS);
    }

    /**
     * ThreadPoolExecutor adds a thread beyond corePoolSize only when the queue refuses a task,
     * so this queue refuses while no thread is idle and the pool can still grow.
     */
    private static class TaskQueue extends LinkedBlockingQueue<Runnable> {
        ThreadPoolExecutor pool;

        @Override
        public boolean offer(Runnable r) {
            int size = pool.getPoolSize();
            // Example with corePoolSize 2 and maxPoolSize 4. With 2 threads both busy, offer
            // refuses, so the executor adds a third thread. With 4 threads all busy, size has
            // reached the maximum, so the task is queued. While any thread is idle, the task is
            // queued for it.
            return (pool.getActiveCount() < size || size >= pool.getMaximumPoolSize()) && super.offer(r);
        }

        void queue(Runnable r) {
            // This bypasses the refusal rule. A LinkedBlockingQueue made without a capacity
            // accepts the task.
            super.offer(r);
        }
    }
}
