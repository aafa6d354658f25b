/*
 * Each side of a duel runs one of these: AcceptThread waits on a server socket, ConnectThread
 * dials a chosen device, and whichever succeeds first passes its socket to connected(), which
 * closes the other attempts and starts ConnectedThread to read lines. The thread fields and state
 * are guarded by the service's own lock, and a thread compares itself with those fields before
 * reporting, so one that was replaced or closed stays silent. A failed or lost connection reports
 * a toast and falls back to listening through start(). write() ends each message with the newline
 * the reader splits on.
 */
package io.cyneria.apps.lightsaber.Multiplayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The duel's Bluetooth link: listens for or makes one RFCOMM connection and carries the JSON
 * messages of FragPlayMultiplayer, one a line. Everything is reported to the Handler: 1 on each
 * state change, 4 with "device_name" once connected, 5 with "toast" when a connection fails or is
 * lost, and each message that arrives under its type (an invite and an answer both as 3).
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    private static final String NAME = "LightsaberDuel";
    /**
     * The listening side registers this UUID and the dialling side connects to it, so both devices
     * must use the same value.
     */
    private static final UUID MY_UUID = UUID.fromString("5c2b0a2e-8f3d-4b71-9a36-2f1e6d8c4b90");

    // States
    public static final int STATE_NONE = 0;       // doing nothing
    public static final int STATE_LISTEN = 1;     // waiting for an incoming connection
    public static final int STATE_CONNECTING = 2; // connecting to a device
    public static final int STATE_CONNECTED = 3;  // connected to a device

    // Handler message types, as FragPlayMultiplayer reads them
    private static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Values 2, 3, 6 and 7 are also the "type" numbers read from the incoming JSON.
     */
    private static final int MESSAGE_USER_INVITE = 2;
    private static final int MESSAGE_USER_INVITE_RESPONSE = 3;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_TOAST = 5;
    private static final int MESSAGE_USER_SCORE = 6;
    private static final int MESSAGE_USER_SETUP = 7;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Changed only through setState, so each change also reaches the Handler.
     */
    private int state = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    private synchronized void setState(int state) {
        this.state = state;
        // arg1 carries the new state; arg2 is unused.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Listens for an incoming connection.
     */
    public synchronized void start() {
        // Closes any dialling or connected socket but keeps an accept thread that already runs, so
        // calling start again opens no second server socket.
        cancelConnecting();
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        // The accept thread keeps running, so an incoming connection can still arrive while this
        // one dials; whichever reaches connected() first wins.
        cancelConnecting();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // Cancelling the accept thread closes its server socket, which makes its blocked accept()
        // throw and ends its run.
        cancelConnecting();
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);

        Bundle data = new Bundle();
        // getName can return null, which is then what the Handler receives.
        data.putString("device_name", device.getName());
        send(MESSAGE_DEVICE_NAME, data);
    }

    public synchronized void stop() {
        cancelConnecting();
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Sends one message; nothing is sent while not connected.
     */
    public void write(byte[] out) {
        // The thread is read under the lock but written to outside it, so a slow socket write does
        // not hold up the synchronized methods.
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Not synchronized itself, but each caller is. Closing a socket makes its thread's blocked
     * connect or readLine throw, and nulling the field makes that thread's later failed() call
     * return without effect.
     */
    private void cancelConnecting() {
        if (connectThread != null) {
            close(connectThread.socket);
            connectThread = null;
        }
        if (connectedThread != null) {
            close(connectedThread.socket);
            connectedThread = null;
        }
    }

    /**
     * A connection that failed or was lost is told, and the service listens again. A thread that
     * was cancelled tells nothing.
     */
    private synchronized void failed(Thread from, String text) {
        // A thread that is in neither field was cancelled or replaced, so its failure is ignored.
        // After stop(), for example, the reader's lost-connection call does nothing.
        if (from != connectThread && from != connectedThread) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("toast", text);
        send(MESSAGE_TOAST, data);
        // The lock is reentrant, so start() can run here; it closes the failed socket again, which
        // close tolerates.
        start();
    }

    private void send(int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Hands one JSON message from the opponent on to the Handler.
     */
    private void receive(String line) {
        // Runs on the reader thread. The type decides which keys are copied; an unknown type is
        // dropped, and a missing key or malformed line ends in the catch and is only logged.
        // {"type":6,"score":40} becomes message 6 with score 40; {"type":2,"boolean":true} becomes
        // message 3 with that boolean.
        try {
            JSONObject json = new JSONObject(line);
            int type = json.getInt("type");
            Bundle data = new Bundle();
            if (type == MESSAGE_USER_SETUP) {
                data.putString("hilt", json.getString("hilt"));
                data.putString("saber", json.getString("saber"));
                data.putString("background", json.getString("background"));
            } else if (type == MESSAGE_USER_SCORE) {
                data.putInt("score", json.getInt("score"));
            } else if (type == MESSAGE_USER_INVITE || type == MESSAGE_USER_INVITE_RESPONSE) {
                type = MESSAGE_USER_INVITE_RESPONSE;
                data.putBoolean("boolean", json.getBoolean("boolean"));
            } else {
                return;
            }
            send(type, data);
        } catch (JSONException e) {
            Log.d(TAG, "unreadable message: " + line);
        }
    }

    /**
     * Accepts null, so callers need not check whether a socket was ever created.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "close() failed", e);
        }
    }

    private class AcceptThread extends Thread {
        /**
         * Stays null when listening failed; run then returns at once without any report.
         */
        private BluetoothServerSocket serverSocket;

        AcceptThread() {
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
        }

        public void run() {
            while (serverSocket != null && BluetoothChatService.this.getState() != STATE_CONNECTED) {
                BluetoothSocket socket;
                try {
                    // Blocks until a device connects or the server socket is closed; a close
                    // throws and ends the thread.
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    return;
                }
                connected(socket, socket.getRemoteDevice());
            }
        }

        void cancel() {
            close(serverSocket);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
            try {
                socket = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
        }

        public void run() {
            // An ongoing discovery slows a connection, so it is stopped before dialling.
            adapter.cancelDiscovery();
            try {
                socket.connect();
            } catch (IOException | NullPointerException e) {
                close(socket);
                failed(this, "Unable to connect device");
                return;
            }
            synchronized (BluetoothChatService.this) {
                // Cleared first so the cancelConnecting call inside connected() does not close the
                // socket that was just connected.
                connectThread = null;
            }
            connected(socket, device);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                // readLine returns null when the stream ends and throws once the socket is closed;
                // either way the loop ends.
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    receive(line);
                }
            } catch (IOException e) {
                Log.d(TAG, "read() failed", e);
            }
            // Reached however the loop ended; the report goes out only if this thread is still the
            // current reader.
            failed(this, "Device connection was lost");
        }

        void write(byte[] buffer) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(buffer);
                // The newline ends each message, so the bytes passed in must contain none, or the
                // reader splits them into unreadable lines.
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "write() failed", e);
            }
        }
    }
}
