/*
 * Schedules repeated callbacks through the shared TimerManager: start stamps an absolute deadline
 * of now plus the period and registers it, the manager thread calls doTimeout when it is due, and
 * decCycles then decides whether the timer is re-armed or stopped. The lock guards the cycle count
 * and the started flag.
 */
package com.tortemex.shopping.util;

public class Timer {
	private final Object lock = new Object();
    private long mTimeout;
    private long mPeriod;
    private int mCycles;
    private TimerManager mManager;
    private ITimer mCallback;
    private Object mOwner;
    private boolean mStarted;

    
    /**
     * One-shot timer that starts at once.
     */
    public Timer(long period, ITimer callback, Object owner) {
        this(period, 1, callback, owner);
    }
    
    public Timer(long period, int cycles, ITimer callback, Object owner) {
        this(period, cycles, callback, owner, true);
    }
    
    public Timer(long period, int cycles, ITimer callback, Object owner, boolean autorun) {
        if(callback==null) {
            throw new IllegalArgumentException("Timer: callback cannot be null");
        }
     
        mPeriod = period;
        mCycles = cycles;
        mCallback = callback;
        mOwner = owner;
        mStarted = false;
        mManager = TimerManager.getInstance();
        
        if(autorun) {
            start();
        }
    }
            
    public long getTimeout() {
        return mTimeout;
    }
    
    public Object getOwner() {
        return mOwner;
    }

    public void updateTimeout() {
        mTimeout = System.currentTimeMillis() + mPeriod;
    }

    public int decCycles() {
    	synchronized (lock) {
            // A positive count is decremented and returned, so cycles=3 fires three times; a count
            // of 0 or below returns 1 without changing, so a negative count repeats until stop.
            return (mCycles > 0) ? --mCycles : 1;
    	}
    }
        
    public void doTimeout() {
        try {
            // Exceptions from the callback are swallowed so the manager thread keeps running.
            if(mCallback!=null) {
                mCallback.doTimeout(this);
            }
        }
        catch(Exception e) {
            
        }
    }

    /**
     * Extend the expiration cycles of this timer.
     * @param cycles,
     * 	      the number of cycles to proceed.
     *        0 -- No Op.
     *        >0 -- Increase the number of cycles.
     *        <0 -- Reset the number of cycles.
     */
    public void proceed(int cycles) {
    	if (cycles == 0)
    		return;
    	
    	synchronized (lock) {
			if (cycles > 0) {
				mCycles += cycles;
			} else {
				mCycles = cycles;
			}
		}
    }
    
    public void start() {
    	synchronized (lock) {
    		// A count of 0 never starts, and the deadline must be set before register because the
    		// queue is ordered by it.
    		if (!mStarted && mCycles != 0) {
    			updateTimeout();
    			mStarted = true;
    			mManager.register(this);
    		}
		}
    }

    public void stop() {
    	synchronized (lock) {
    		mManager.remove(this);
    		mStarted = false;
		}
    }
    
    public boolean isStarted() {
    	synchronized (lock) {
    		return mStarted;
		}
    }
}
