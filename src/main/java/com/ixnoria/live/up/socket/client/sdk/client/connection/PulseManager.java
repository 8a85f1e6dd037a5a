package com.ixnoria.live.up.socket.client.sdk.client.connection;

import com.ixnoria.live.up.socket.core.iocore.interfaces.IPulseSendable;
import com.ixnoria.live.up.socket.core.log.SocketLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the pulse frame of its connection at a fixed period once pulse is called. Every pulse
 * sent counts as missed until feed is called (on the server's answer); when lostTimes pulses in a
 * row go unanswered the connection is dropped. The pulse stops when the connection closes.
 */
public class PulseManager {
    private final ConnectionManager mManager;
    private final long mFrequencyMs;
    private final int mLostTimes;
    private final AtomicInteger mMissed = new AtomicInteger();
    private volatile IPulseSendable mSendable;
    private ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mTask;

    PulseManager(ConnectionManager manager, long frequencyMs, int lostTimes) {
        this.mManager = manager;
        this.mFrequencyMs = frequencyMs;
        this.mLostTimes = lostTimes;
    }

    public PulseManager setPulseSendable(IPulseSendable sendable) {
        this.mSendable = sendable;
        return this;
    }

    /**
     * Sends a pulse now and then every period, restarting the period and the missed count.
     */
    public synchronized void pulse() {
        if (mSendable == null) {
            SocketLog.w("pulse ignored: no pulse sendable set");
            return;
        }
        dead();
        mMissed.set(0);
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "socket-pulse");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        mTask = mExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                beat();
            }
        }, 0, mFrequencyMs, TimeUnit.MILLISECONDS);
    }

    /**
     * The server answered: the count of unanswered pulses goes back to 0.
     */
    public void feed() {
        mMissed.set(0);
    }

    /**
     * Stops sending pulses.
     */
    public synchronized void dead() {
        if (mTask != null) {
            mTask.cancel(false);
            mTask = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    private void beat() {
        if (mMissed.getAndIncrement() >= mLostTimes) {
            SocketLog.e("pulse lost " + mLostTimes + " times");
            dead();
            mManager.dropForLostPulse(mLostTimes);
            return;
        }
        IPulseSendable sendable = mSendable;
        if (sendable != null) {
            mManager.send(sendable);
        }
    }
}
