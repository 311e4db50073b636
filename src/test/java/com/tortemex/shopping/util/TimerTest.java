/*
 * Checks util Timer. Its constructor takes a period, an optional cycle count, a callback and an
 * owner, and it starts counting right away. A timer fires once per period for its cycles. -1 loops
 * until stop(), and stop() before the first firing prevents it. A spent timer runs again after
 * proceed() and start(), and several timers fire in deadline order. settle() waits for an exact
 * number of firings.
 */
package com.tortemex.shopping.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TimerTest {

	@Test
	public void firesAfterItsPeriodForItsCycles() throws Exception {
		List<Long> fired = new CopyOnWriteArrayList<Long>();
		long start = System.currentTimeMillis();
		// Three cycles of 100 ms: the first firing comes at least 100 ms after start, and each one
		// after that at least 100 ms after the one before.
		new Timer(100, 3, t -> fired.add(System.currentTimeMillis()), this);
		settle(fired, 3);
		assertTrue(fired.get(0) - start >= 100);
		assertTrue(fired.get(1) - fired.get(0) >= 100);
		assertTrue(fired.get(2) - fired.get(1) >= 100);
	}

	@Test
	public void stopsWhenStopped() throws Exception {
		List<Timer> fired = new CopyOnWriteArrayList<Timer>();
		// No cycle count is given, and the timer is stopped before its first 100 ms have passed.
		Timer never = new Timer(100, t -> fired.add(t), this);
		never.stop();
		// 无限循环，第二次到期时在回调里停止
		new Timer(50, -1, t -> {
			fired.add(t);
			if (fired.size() == 2) {
				t.stop();
			}
		}, this);
		settle(fired, 2);
		assertFalse(fired.contains(never));
	}

	/** A timer whose cycles ran out runs again after proceed and start. */
	@Test
	public void spentTimerRunsAgainAfterProceed() throws Exception {
		List<Timer> fired = new CopyOnWriteArrayList<Timer>();
		Timer once = new Timer(50, t -> fired.add(t), this);
		settle(fired, 1);
		once.proceed(1);
		once.start();
		settle(fired, 2);
	}

	@Test
	public void timersFireInDeadlineOrder() throws Exception {
		List<Object> fired = new CopyOnWriteArrayList<Object>();
		for (long period : new long[] { 150, 50, 100 }) {
			// The owner is the period itself, so the list records firing order: 50, 100, 150,
			// whatever the creation order.
			new Timer(period, t -> fired.add(t.getOwner()), period);
		}
		settle(fired, 3);
		assertEquals(Arrays.asList(50L, 100L, 150L), fired);
	}

	/** Waits for n firings, then a while longer to see that no more come. */
	private static void settle(List<?> fired, int n) throws InterruptedException {
		// Polls up to 150 times every 20 ms, about 3 s. The 250 ms sleep that follows lets any
		// extra firing push the size past n.
		for (int i = 0; i < 150 && fired.size() < n; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(250);
		assertEquals(n, fired.size());
	}
}
