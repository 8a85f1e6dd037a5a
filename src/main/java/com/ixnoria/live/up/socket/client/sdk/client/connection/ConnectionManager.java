/*
 * Each connect creates a Session that owns one socket, its write queue and its reader and writer
 * threads. mSession points to that session until it fails or closes; clearing it lets connect
 * start again. Every listener callback is delivered under mCallbackLock, and the session's own
 * monitor makes sure a disconnection is reported at most once. The PulseManager is built with a
 * reference back to this manager and is told dead on close. Callers must connect and wait for
 * onSocketConnectionSuccess before sending, because earlier sends are dropped.
 */
package com.ixnoria.live.up.socket.client.sdk.client.connection;

import com.ixnoria.live.up.socket.client.sdk.client.ConnectionInfo;
import com.ixnoria.live.up.socket.client.sdk.client.action.SocketActionListener;
import com.ixnoria.live.up.socket.core.iocore.interfaces.IPulseSendable;
import com.ixnoria.live.up.socket.core.iocore.interfaces.ISendable;
import com.ixnoria.live.up.socket.core.log.SocketLog;
import com.ixnoria.live.up.socket.core.pojo.OriginalData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A TCP client. connect opens the socket on its own thread; then a reader thread turns the stream
 * into frames and a writer thread writes what send queues. Frames are a 15-byte header, the body
 * and a 2-byte CRC; header bytes 2..5 hold the whole frame length, big-endian. The manager does not
 * reconnect by itself: after a failure or a disconnection, connect may be called again.
 */
public class ConnectionManager {
    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_RESPONSE = "action_read_response";
    public static final String ACTION_WRITE_RESPONSE = "action_write_response";
    /**
     * The start and shutdown actions let onSocketIOThreadStart and onSocketIOThreadShutdown tell
     * the reader thread from the writer thread.
     */
    public static final String ACTION_READ_THREAD_START = "action_read_thread_start";
    public static final String ACTION_READ_THREAD_SHUTDOWN = "action_read_thread_shutdown";
    public static final String ACTION_WRITE_THREAD_START = "action_write_thread_start";
    public static final String ACTION_WRITE_THREAD_SHUTDOWN = "action_write_thread_shutdown";

    /**
     * A frame length of 17 (15 header plus 2 tail) means an empty body.
     */
    private static final int HEAD_LENGTH = 15;
    private static final int TAIL_LENGTH = 2;
    /**
     * The 4-byte length starts right after the two 0xCC magic bytes at header indexes 0 and 1.
     */
    private static final int LENGTH_OFFSET = 2;
    /**
     * 16 MiB cap on the declared frame length, so a corrupt header cannot make the reader allocate
     * a huge body.
     */
    private static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    private final ConnectionInfo mInfo;
    private final PulseManager mPulseManager;
    /**
     * Copy-on-write, so register and unregister can run while a callback loop iterates without a
     * ConcurrentModificationException.
     */
    private final List<SocketActionListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Callbacks are delivered under this lock, so listeners never run on two threads at once.
     */
    private final Object mCallbackLock = new Object();
    /**
     * The current session, or null. It is written only under this manager's monitor (connect,
     * clearSession) and is volatile so send, isConnect and disconnect can read it without the
     * lock.
     */
    private volatile Session mSession;

    /**
     * Pulses every 5 seconds; 5 pulses without a feed drop the connection.
     */
    public ConnectionManager(ConnectionInfo info) {
        this(info, 5 * 1000, 5);
    }

    public ConnectionManager(ConnectionInfo info, long pulseFrequencyMs, int pulseLostTimes) {
        this.mInfo = info;
        this.mPulseManager = new PulseManager(this, pulseFrequencyMs, pulseLostTimes);
    }

    public ConnectionInfo getConnectionInfo() {
        return mInfo;
    }

    public PulseManager getPulseManager() {
        return mPulseManager;
    }

    public void registerReceiver(SocketActionListener listener) {
        // Null and duplicates are ignored, so a listener registered twice still gets one call per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterReceiver(SocketActionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * True from the connection success until the disconnection.
     */
    public boolean isConnect() {
        // Read once into a local, so the null check and both flag reads see the same session even
        // if another thread replaces mSession.
        Session session = mSession;
        return session != null && session.connected && !session.closed;
    }

    /**
     * Starts connecting unless a connection is already open or being opened. The outcome arrives
     * as onSocketConnectionSuccess or onSocketConnectionFailed.
     */
    public synchronized void connect() {
        // Non-null covers both connecting and connected. Only clearSession, after a failure or a
        // close, resets it, so until then this call does nothing.
        if (mSession != null) {
            SocketLog.w("connect ignored: already connecting or connected to " + mInfo);
            return;
        }
        final Session session = new Session();
        // Set before the thread starts, so a concurrent send or disconnect sees the pending
        // session at once.
        mSession = session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                session.open();
            }
        }, "socket-connect").start();
    }

    /**
     * Closes the connection; listeners get onSocketDisconnection. Does nothing when not connected.
     */
    public void disconnect() {
        Session session = mSession;
        if (session != null) {
            // Also works while connecting: close marks the session closed and closes the socket,
            // and open then reports onSocketConnectionFailed instead of a disconnection.
            session.close(new IOException("disconnected by the app"));
        }
    }

    /**
     * Queues the frame for the writer thread. Dropped when the connection is not open.
     */
    public void send(ISendable sendable) {
        Session session = mSession;
        // Also drops while still connecting, because connected is set only after the socket has
        // opened.
        if (sendable == null || session == null || !session.connected || session.closed) {
            SocketLog.w("send dropped, not connected: " + sendable);
            return;
        }
        // The LinkedBlockingQueue is unbounded, so offer does not refuse the frame. The writer
        // takes frames in FIFO order.
        session.queue.offer(sendable);
    }

    /**
     * Called by the pulse manager when too many pulses went unanswered.
     */
    void dropForLostPulse(int lostTimes) {
        // Same path as disconnect, with a cause naming the count: 5 gives "no pulse answer after 5
        // pulses".
        Session session = mSession;
        if (session != null) {
            session.close(new IOException("no pulse answer after " + lostTimes + " pulses"));
        }
    }

    private synchronized void clearSession(Session session) {
        // Clears only if the field still holds this session, so a late close of an old session
        // cannot wipe out a newer one from a later connect.
        if (mSession == session) {
            mSession = null;
        }
    }

    /**
     * One socket and its two threads. It is closed once and never reused.
     */
    private class Session {
        final BlockingQueue<ISendable> queue = new LinkedBlockingQueue<>();
        final Socket socket = new Socket();
        /**
         * Both flags are written under this session's monitor in open and close and are read
         * without it elsewhere. Once closed is true it stays true.
         */
        volatile boolean connected;
        volatile boolean closed;
        /**
         * Volatile because close may run on the reader thread. close interrupts the writer to wake
         * it from queue.take.
         */
        volatile Thread writer;

        void open() {
            Exception failure = null;
            try {
                // Blocks up to CONNECT_TIMEOUT_MS. A close during this wait closes the socket,
                // which makes connect throw.
                socket.connect(new InetSocketAddress(mInfo.getHost(), mInfo.getPort()), CONNECT_TIMEOUT_MS);
                // Turns Nagle off, so small frames such as pulses go out without delay.
                socket.setTcpNoDelay(true);
            } catch (Exception e) {
                failure = e;
            }
            // A close racing with connect either runs first, sees connected false and leaves the
            // cleanup to open, or runs after connected is set and performs a full disconnection.
            synchronized (this) {
                // The socket opened, but close already ran during the wait, so this counts as a
                // failure.
                if (failure == null && closed) {
                    failure = new IOException("disconnected by the app while connecting");
                }
                closed = failure != null;
                connected = failure == null;
            }
            if (failure != null) {
                // On failure, listeners get onSocketConnectionFailed and never
                // onSocketDisconnection, and the cleared session lets connect be called again.
                closeSocket();
                clearSession(this);
                SocketLog.e("connect failed " + mInfo + ": " + failure);
                synchronized (mCallbackLock) {
                    for (SocketActionListener listener : mListeners) {
                        listener.onSocketConnectionFailed(mInfo, ACTION_CONNECTION_FAILED, failure);
                    }
                }
                return;
            }
            // Success is delivered before either thread starts, so it precedes every thread, read
            // and write callback.
            synchronized (mCallbackLock) {
                for (SocketActionListener listener : mListeners) {
                    listener.onSocketConnectionSuccess(mInfo, ACTION_CONNECTION_SUCCESS);
                }
            }
            // The writer is stored before the reader starts, so a close triggered from the reader
            // can interrupt it.
            writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeLoop();
                }
            }, "socket-writer");
            writer.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, "socket-reader").start();
        }

        void readLoop() {
            threadStarted(ACTION_READ_THREAD_START);
            Exception cause;
            try {
                // DataInputStream.readFully blocks until the exact byte count arrives, or throws
                // EOFException at end of stream.
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] head = new byte[HEAD_LENGTH];
                    in.readFully(head);
                    // Any other magic ends the connection with an IOException; the loop makes no
                    // attempt to find the next frame.
                    if (head[0] != (byte) 0xCC || head[1] != (byte) 0xCC) {
                        throw new IOException("bad frame magic");
                    }
                    // Big-endian, the ByteBuffer default. Header bytes 00 00 00 20 give 32, so the
                    // body is 32 - 15 - 2 = 15 bytes.
                    int frameLength = ByteBuffer.wrap(head, LENGTH_OFFSET, 4).getInt();
                    if (frameLength < HEAD_LENGTH + TAIL_LENGTH || frameLength > MAX_FRAME_LENGTH) {
                        throw new IOException("bad frame length " + frameLength);
                    }
                    byte[] body = new byte[frameLength - HEAD_LENGTH - TAIL_LENGTH];
                    in.readFully(body);
                    // The 2 tail bytes are read and discarded; the CRC is not checked here.
                    in.readFully(new byte[TAIL_LENGTH]);
                    OriginalData data = new OriginalData();
                    data.setHeadBytes(head);
                    data.setBodyBytes(body);
                    synchronized (mCallbackLock) {
                        // Checked under the callback lock so no read callback is delivered once
                        // the session is closed. The break then leads to a close call that does
                        // nothing.
                        if (closed) {
                            break;
                        }
                        for (SocketActionListener listener : mListeners) {
                            listener.onSocketReadResponse(mInfo, ACTION_READ_RESPONSE, data);
                        }
                    }
                }
                cause = new IOException("connection closed");
            } catch (Exception e) {
                // End of stream, a socket closed by close, a bad magic or length, or an exception
                // thrown by a listener all end the reader here.
                cause = e;
            }
            // close reports the disconnection unless another thread closed first; the thread
            // shutdown callback follows either way.
            close(cause);
            threadShutdown(ACTION_READ_THREAD_SHUTDOWN, cause);
        }

        void writeLoop() {
            threadStarted(ACTION_WRITE_THREAD_START);
            Exception cause;
            try {
                OutputStream out = socket.getOutputStream();
                // closed is checked before each take; a close while take is waiting interrupts it
                // instead.
                while (!closed) {
                    ISendable sendable = queue.take();
                    out.write(sendable.parse());
                    // One flush per frame, so each frame leaves at once and the callback below
                    // runs only after its bytes were handed to the socket.
                    out.flush();
                    synchronized (mCallbackLock) {
                        for (SocketActionListener listener : mListeners) {
                            if (sendable instanceof IPulseSendable) {
                                listener.onPulseSend(mInfo, (IPulseSendable) sendable);
                            } else {
                                listener.onSocketWriteResponse(mInfo, ACTION_WRITE_RESPONSE, sendable);
                            }
                        }
                    }
                }
                cause = new IOException("connection closed");
            } catch (InterruptedException e) {
                // close interrupts take only after marking the session closed, so the close call
                // below does nothing.
                cause = new IOException("connection closed");
            } catch (Exception e) {
                cause = e;
            }
            close(cause);
            threadShutdown(ACTION_WRITE_THREAD_SHUTDOWN, cause);
        }

        /**
         * The first call on an open connection closes the socket, stops the pulse and reports the
         * disconnection; later calls do nothing.
         */
        void close(Exception cause) {
            // The check and the set of closed happen together under the same monitor open uses, so
            // only the first call proceeds.
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                if (!connected) {
                    // Still connecting: closing the socket makes open report the failure.
                    closeSocket();
                    return;
                }
            }
            // Outside the monitor: closing the socket makes the reader's readFully throw, and the
            // interrupt wakes the writer, so both threads end.
            closeSocket();
            if (writer != null) {
                writer.interrupt();
            }
            // Frames still queued are dropped and never sent.
            queue.clear();
            mPulseManager.dead();
            // Cleared before listeners run, so a listener may call connect from
            // onSocketDisconnection and get a new session.
            clearSession(this);
            SocketLog.w("disconnected from " + mInfo + ": " + cause);
            synchronized (mCallbackLock) {
                for (SocketActionListener listener : mListeners) {
                    listener.onSocketDisconnection(mInfo, ACTION_DISCONNECTION, cause);
                }
            }
        }

        private void closeSocket() {
            try {
                // An error while closing is ignored; the socket is being dropped either way.
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void threadStarted(String action) {
            synchronized (mCallbackLock) {
                for (SocketActionListener listener : mListeners) {
                    listener.onSocketIOThreadStart(action);
                }
            }
        }

        private void threadShutdown(String action, Exception cause) {
            synchronized (mCallbackLock) {
                for (SocketActionListener listener : mListeners) {
                    listener.onSocketIOThreadShutdown(action, cause);
                }
            }
        }
    }
}
