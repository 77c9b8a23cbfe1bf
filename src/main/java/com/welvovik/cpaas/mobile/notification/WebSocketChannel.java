/*
 * Keeps one WebSocket open to the notification URL that the NotificationReceiver supplies, passes
 * its text messages to that receiver, and reconnects after drops. connect dispatches the socket
 * creation to a ThreadManager worker, and the inner WebSocket reports open, message and close
 * events back to the outer channel. The outer instance's monitor guards socket creation and
 * teardown, and a non-null reconnectTimer marks a channel that should stay up. A traffic timer
 * closes the socket when no frame arrives within a window derived from the configured idle
 * timeout. A close with code 1000 or 1006 counts as DISCONNECTED and any other code as FAILED.
 */
package com.welvovik.cpaas.mobile.notification;

import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.security.CertificateValues;
import com.welvovik.cpaas.mobile.utilities.security.TLSSocketFactory;

import java.io.FileInputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

class WebSocketChannel {
    private String TAG = "NotificationEngine.WebSocketChannel";

    private NotificationReceiver notificationReceiver;
    /**
     * Current client, replaced on each connect once the old one is closed; disconnect sets it to
     * null, so readers must null-check it.
     */
    private WebSocket socket = null;
    /**
     * Works as a run flag as well as a timer: connect sets it and disconnect clears it, and both
     * the pending connect task and the reconnect path stop when it is null.
     */
    private Timer reconnectTimer = null;
    /**
     * Last state reported to the receiver; informStateChanged compares new reports with it to tell
     * a real change from a repeat.
     */
    private ChannelState channelState = ChannelState.DISCONNECTED;

    WebSocketChannel(NotificationReceiver notificationReceiver){
        this.notificationReceiver = notificationReceiver;
    }

    void connect() {
        LogManager.log(LogLevel.TRACE, TAG, "WebSocketChannel is connecting");
        // The timer is set before the task is dispatched, so a disconnect that runs before the
        // task clears it and the task then aborts at the null check.
        reconnectTimer = new Timer();
        ThreadManager.getInstance().dispatch(() -> {
            // Same monitor as the synchronized disconnect, so creating a socket and tearing it
            // down never interleave.
            synchronized (WebSocketChannel.this) {
                if (reconnectTimer == null) return;
                // Prevents a second client while one is still connecting, open or closing, for
                // example when a scheduled reconnect and an explicit connect overlap.
                if (socket != null && socket.isClosed() == false) {
                    LogManager.log(LogLevel.WARNING, TAG, "Already has a websocket in state: " + socket.getReadyState());
                    return;
                }
                LogManager.log(LogLevel.INFO, TAG,"Creating WebSocket");
                socket = new WebSocket(notificationReceiver.getNotificationUrl());
                LogManager.log(LogLevel.TRACE, TAG, "Websocket(" + socket.WSID + ") is opening: " + socket.getURI().toString());
                // Returns without waiting; the result arrives later through onOpen or onClose on
                // the inner client.
                socket.connect();
            }
        });
    }

    void sendTestPing(){
        // A ping is sent only while the socket is open or connecting; the socket must be non-null
        // here, or isConnecting throws.
        if(isConnected() || isConnecting()){
            LogManager.log(LogLevel.TRACE, TAG, "Test ping sent for is alive check.");
            socket.send("ping");
        }
    }

    /**
     * Must only be called after connect, because the timer is used without a null check.
     */
    synchronized void disconnect(){
        LogManager.log(LogLevel.TRACE, TAG, "WebSocketChannel is disconnecting");
        reconnectTimer.cancel();
        reconnectTimer = null;
        LogManager.log(LogLevel.INFO, TAG,"Websocket is disconnecting");
        if (socket != null) {
            // Code 1000 is a normal closure, so onClose reports DISCONNECTED, and because
            // reconnectTimer is already null no reconnect is scheduled.
            socket.close(1000, "WebSocket is locally closed");
            socket = null;
        }
    }

    boolean isConnected(){
        // Reads the field once so the null check and isOpen apply to the same client even if
        // disconnect clears the field in between.
        WebSocket current = socket;
        return current != null && current.isOpen();
    }

    private boolean isConnecting(){
        return socket.isConnecting();
    }

    private void informStateChanged(ChannelState state){
        int reconnectInterval = 1;

        // A repeated report does not notify the receiver again; only a repeated DISCONNECTED acts,
        // by scheduling a reconnect. Example: the initial state is DISCONNECTED, so a first
        // attempt that closes with 1006 schedules a retry, while CONNECTED followed by a 1006
        // close only records DISCONNECTED and notifies.
        if(channelState == state) {
            switch (state){
                case DISCONNECTED: {
                    // A null timer means disconnect was called, so the channel stays down.
                    if (reconnectTimer == null) return;
                    LogManager.log(LogLevel.INFO, TAG, "Will reconnect after " + reconnectInterval + " sec");
                    // A new Timer is used here because connect and disconnect may have cancelled
                    // the previous one, and a cancelled java.util.Timer rejects new tasks.
                    reconnectTimer = new Timer();
                    reconnectTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }, reconnectInterval * 1000);
                    break;
                }
                default:
                    break;
            }
            return;
        }
        channelState = state;
        // The receiver callback runs on a ThreadManager worker, so it does not block the socket
        // thread or the timer thread that reported the state.
        ThreadManager.getInstance().dispatch(() -> {
            LogManager.log(LogLevel.INFO, TAG, "WebSocketChannel new state " + state);
            notificationReceiver.onChannelStateChanged(state);
        });
    }

    private void informReceivedMessage(String message) throws JSONException {

        // Matches the quoted token "connCheck" anywhere in the raw text, without parsing the JSON.
        if(isConnCheckMessage(message)){
            LogManager.log(LogLevel.TRACE,TAG, "connCheck message received: " + message);
            // The ack goes straight back on this socket, and the receiver gets a generic connCheck
            // event rather than the raw message.
            socket.send(NotificationHelper.getConnCheckAckResponse(message));
            LogManager.log(LogLevel.TRACE,TAG,"Responding with connAck: " + NotificationHelper.getConnCheckAckResponse(message));
            notificationReceiver.onMessageReceived(NotificationHelper.getConnCheckEventMessage());
        } else {
            notificationReceiver.onMessageReceived(message);
        }
    }

    private boolean isConnCheckMessage(String message) {
        return message.contains("\"connCheck\"");
    }

    private  class WebSocket extends WebSocketClient{
        /**
         * Random seeded with the current time; the remainder keeps the sign of nextInt, so IDs
         * range from -99999 to 99999 and only label log lines.
         */
        Integer WSID = new Random(System.currentTimeMillis()).nextInt() % 100000;
        private String TAG = "NotificationEngine.WebSocket";
        /**
         * Idle watchdog. It is scheduled when the socket opens and rescheduled on every message,
         * so a silent connection is closed.
         */
        private Timer socketTrafficWatcher = new Timer();

        WebSocket(String notificationUrl){
            // Uses the RFC 6455 handshake draft, no extra HTTP headers and a 10 second connect
            // timeout.
            super(URI.create(notificationUrl), new Draft_17(), null , 10*1000);

            // When the certificate values are present, one keystore supplies both the client key
            // and the trusted certificates. When they are absent, the platform default managers
            // are used.
            if(Configuration.getInstance().isUseSecureConnection()){
                try{
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    CertificateValues certificateValues = Configuration.getInstance().getCertificateValues();
                    if (certificateValues != null){
                        KeyStore ks = KeyStore.getInstance(certificateValues.STORE_TYPE);
                        ks.load(new FileInputStream(certificateValues.KEY_STORE_FILE), certificateValues.STORE_PASSWORD.toCharArray());

                        KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                        kmf.init(ks, certificateValues.KEY_PASSWORD.toCharArray());

                        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                        tmf.init(ks);
                        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                    } else {
                        sslContext.init(null,null, null);
                    }

                    // Any exception while building the TLS socket is only logged, and the client
                    // keeps its default socket.
                    SSLSocketFactory factory  = new TLSSocketFactory(sslContext.getSocketFactory());
                    this.setSocket(factory.createSocket());
                } catch(Exception ex){
                    LogManager.log(LogLevel.ERROR, TAG, "Secure WebSocket connection can not be established: " + ex.getLocalizedMessage());
                }
            }
        }

        private void resetTrafficTimer(){
            int timeout = Configuration.getInstance().getWebSocketIdleTimeout();

            // Allows the configured idle time plus a margin. For example, a timeout of 10 s gives
            // a 20 s window, and 30 s gives 45 s. A timeout of 0 gives a delay of 0, which only
            // stops the watchdog.
            if(timeout <= 15){
                resetTrafficTimer(2*timeout);
            } else {
                resetTrafficTimer(15 + timeout);
            }
        }

        private void resetTrafficTimer(long delayInSeconds){
            try {
                // The old timer is cancelled and replaced, because a cancelled java.util.Timer
                // cannot schedule again.
                socketTrafficWatcher.cancel();
                socketTrafficWatcher = new Timer();
                if(delayInSeconds == 0){
                    LogManager.log(LogLevel.TRACE, TAG, "Stopping traffic timer");
                    return;
                }
                LogManager.log(LogLevel.TRACE, TAG, "Resetting traffic timer to:" + delayInSeconds + " sec");
                socketTrafficWatcher.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A normal closure code, so onClose treats a watchdog expiry as
                        // DISCONNECTED.
                        closeConnection(1000, "WebSocket closed because of not receiving connCheck");
                    }
                }, delayInSeconds * 1000);
            } catch (InternalError ie){
                LogManager.log(LogLevel.ERROR, TAG, "Reset Traffic Timer Error occured: " + ie.getMessage());
                // Retries with the same delay after an InternalError while creating the timer.
                resetTrafficTimer(delayInSeconds);
            }
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake){
            LogManager.log(LogLevel.INFO, TAG, "Websocket opened");
            LogManager.log(LogLevel.INFO, TAG, "ServerHandshake : " + serverHandshake.getHttpStatus() + " - " + serverHandshake.getHttpStatusMessage());
            // The watchdog starts before CONNECTED is reported, so an open connection is guarded
            // from the first moment.
            resetTrafficTimer();
            ThreadManager.getInstance().dispatch(() -> {
                informStateChanged(ChannelState.CONNECTED);
            });
        }

        @Override
        public void onMessage(String message){
            // Any inbound message counts as traffic and pushes the watchdog deadline back.
            resetTrafficTimer();
            ThreadManager.getInstance().dispatch(() -> {
                try {
                    informReceivedMessage(message);
                } catch (JSONException e) {
                    LogManager.log(LogLevel.ERROR, TAG, "Not a valid message", e);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote){
            LogManager.log(LogLevel.INFO, TAG, "WebSocket(" + WSID + ") is closed with code " + code + " reason " + reason + " remote " + remote);
            // A new Timer delays close handling by 100 ms, off the socket thread, before the
            // watchdog stops and the state is reported.
            Timer t  = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogManager.log(LogLevel.TRACE, TAG, "WebSocket on close with code:" + code);

                    resetTrafficTimer(0);

                    // 1000 is a normal closure and 1006 an abnormal closure without a close frame.
                    // Both lead to DISCONNECTED, and a repeated DISCONNECTED lets a reconnect be
                    // scheduled. Any other code reports FAILED, which never triggers a reconnect.
                    if (code == 1000 || code == 1006) {
                        informStateChanged(ChannelState.DISCONNECTED);
                    } else {
                        informStateChanged(ChannelState.FAILED);
                    }
                }
            }, 100);
        }

        @Override
        public void onError(Exception e){
            LogManager.log(LogLevel.ERROR, TAG, "WebSocket(" + WSID + ") connection error: " + e.getMessage());
        }

    }
}
