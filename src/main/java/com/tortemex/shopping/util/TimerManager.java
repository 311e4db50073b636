/*
 * Runs every Timer on one background thread: register keeps a shared queue sorted by deadline, run
 * waits on that queue until the head timer is due, then removes it and fires it outside the lock,
 * and exit stops the loop and waits for it to finish. All state is static, and init resets it so
 * that a getInstance after exit starts a fresh thread.
 */
package com.tortemex.shopping.util;

import java.util.Vector;

public class TimerManager implements Runnable {

	private static final Vector<Timer> mQueue = new Vector<Timer>();
	private static boolean mIsExit;
	private static boolean mReadyToExit;
	private static boolean mNewTimerExpireMissed;
	private static Thread mThread;
    private static TimerManager singleton = null;

    public static final synchronized TimerManager getInstance() {
	    if (null == singleton) {
	        init();
	    }
	    return singleton;
    }

    public static final synchronized boolean init() {
        if(null == singleton) {
            singleton = new TimerManager();
            mIsExit = false;
    		mReadyToExit = false;
    		mNewTimerExpireMissed = false;
    		mThread = null;
            singleton.start();
    	}
	    return true;
    }

    private TimerManager() {
    }
	
    @Override
	public void run() {
		Timer task = null;
		long gap = 0;
		
		while (!mIsExit) {
			synchronized (mQueue) {
				// When a new head was registered, the wait is skipped so that the gap is
				// recomputed for the earlier deadline.
				if (!mIsExit && !mNewTimerExpireMissed) {
					try {
						// A positive gap left by the previous pass is the time until the head is
						// due; with a gap of 0 and a non-empty queue the loop does not wait.
						if (gap > 0) {
							mQueue.wait(gap);
						} else if (mQueue.isEmpty()) {
							mQueue.wait();
						}
					} catch (InterruptedException e) {
						// An interrupt ends the loop only when exit was requested; otherwise the
						// queue is checked again.
						if (mIsExit) {
							break;
						}
					}
				}
				
				mNewTimerExpireMissed = false;
				
				if (mQueue.isEmpty()) {
					gap = 0;
					continue;
				}
				
				task = mQueue.elementAt(0);
				gap = task.getTimeout() - System.currentTimeMillis();
				
				if (gap > 0) {
					continue;
				}
				
				mQueue.removeElementAt(0);
			}
			
			task.doTimeout();
			// The next deadline counts from after the callback. A timer stopped during the
			// callback is not re-queued. A timer whose cycles ran out is stopped, so that
			// proceed and start can run it again.
			if (task.decCycles() > 0) {
				task.updateTimeout();
				if (task.isStarted())
					register(task);
			} else {
				task.stop();
			}
		}
		
		mReadyToExit = true;
	}
	
	public void register(Timer tmr) {
		boolean done = false;
		int index = 0;
		
		synchronized (mQueue) {
			for (int i = 0; i < mQueue.size(); i++) {
				Timer qt = mQueue.elementAt(i);
				// The strictly-later comparison puts a timer after others with the same deadline,
				// so two timers due at 1000 fire in registration order.
				if (qt.getTimeout() > tmr.getTimeout()) {
					mQueue.insertElementAt(tmr, i);
					done = true;
					index = i;
					break;
				}
			}
			
			if (!done) {
				mQueue.addElement(tmr);
				index = mQueue.size() - 1;
			}
			
			if (index == 0) {
				mNewTimerExpireMissed = true;
				mQueue.notify();
			}
		}
	}
	
	public void remove(Timer tmr) {
		synchronized (mQueue) {
			if (!mQueue.isEmpty()) {
				mQueue.removeElement(tmr);
			}
		}
	}
	
	public void start() {
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.setPriority(Thread.MAX_PRIORITY);
			mThread.start();
		}
	}
	
	public static void exit() {
		if (mThread != null) {
			mIsExit = true;
			while (true) {
				synchronized (mQueue) {
					mQueue.notify();
				}

				if (mReadyToExit) {
					singleton = null;
					break;
				}

				sleep(50);
			}
		}
	}
	
	private static void sleep(long ms){
		if(ms>0){
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
			}
		}
	}
}
