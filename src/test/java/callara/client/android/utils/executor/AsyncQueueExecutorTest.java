/*
 * Checks the four queueing executors, each taken as its singleton, by handing each one 20 tasks
 * whose sleep shrinks with their index. The test records the order in which the tasks finish and
 * the largest number running at once. A latch lets the test wait up to 10 seconds for all of them.
 * A second test hands the DB queue a task delayed by 100 ms and then an immediate one, and expects
 * the immediate one to run first.
 */
package callara.client.android.utils.executor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The queueing executors run their tasks one at a time, in the order they were handed in, even
 * when an earlier task takes longer than a later one.
 */
public class AsyncQueueExecutorTest {

    private static void assertRunsInOrder(AsyncQueueExecutor executor) throws InterruptedException {
        final int count = 20;
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(count);
        // Task 0 sleeps 20 ms and task 19 sleeps 1 ms. A pool running them together would record
        // 19 before 0, and only a serial queue gives 0, 1, ..., 19.
        for (int i = 0; i < count; i++) {
            final int index = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // maxRunning keeps the largest count of tasks inside run at the same moment,
                    // and two overlapping tasks would raise it to 2.
                    maxRunning.set(Math.max(maxRunning.get(), running.incrementAndGet()));
                    try {
                        // earlier tasks are slower, so a parallel executor would finish them last
                        Thread.sleep(count - index);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that Thread.sleep cleared when it threw. The
                        // task still records its index and counts down, so the latch is not left
                        // waiting.
                        Thread.currentThread().interrupt();
                    }
                    order.add(index);
                    running.decrementAndGet();
                    done.countDown();
                }
            });
        }
        // await returns false on timeout, so a queue that stalls fails here instead of hanging the
        // test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            expected.add(i);
        }
        assertEquals(expected, order);
        assertEquals(1, maxRunning.get());
    }

    @Test
    public void eachQueueRunsItsTasksInOrderOneAtATime() throws InterruptedException {
        assertRunsInOrder(AsyncQueueExecutor.getInstance());
        assertRunsInOrder(AsyncQueueExecutorWithDB.getInstance());
        assertRunsInOrder(AsyncQueueExecutorWithHttp.getInstance());
        assertRunsInOrder(AsyncQueueExecutorWithIO.getInstance());
    }

    @Test
    public void aDelayedTaskJoinsTheQueueAfterItsDelay() throws InterruptedException {
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(2);
        AsyncQueueExecutorWithDB executor = AsyncQueueExecutorWithDB.getInstance();
        executor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                order.add("delayed");
                done.countDown();
            }
        }, 100);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                order.add("now");
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(2, order.size());
        // The delayed task was handed in first but joins the queue only after 100 ms, so "now",
        // queued at once, is expected ahead of it.
        assertEquals("now", order.get(0));
        assertEquals("delayed", order.get(1));
    }
}
