/*
 * Holds the process-wide application instance and passes string commands to PersistentService over
 * an AIDL binding. requestService queues each message. When no connection is held, it starts and
 * binds the service. Otherwise it flushes the queue immediately. Every successful connection is
 * one-shot: it registers an empty callback, drains the queue, unregisters, unbinds and clears
 * remoteService, so the next request binds again. checkHandler adds a delayed "loadSleepMode"
 * request that stopCheckBackgroundApp can cancel.
 */
package kr.ac.vallavo.portal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import kr.ac.vallavo.portal.common.LogEx;
import kr.ac.vallavo.portal.common.yutil.Yfunction;
import kr.ac.vallavo.portal.common.yutil.aidl.RequestApp;
import kr.ac.vallavo.portal.common.yutil.aidl.RequestService;
import kr.ac.vallavo.portal.service.PersistentService;

public class PotalApp extends Application {

    public static int ReConnectCount = 0;

    private static PotalApp instance;
    public RequestService remoteService;
    ServiceConnection serviceConnection;
    /**
     * Any message on this handler queues "loadSleepMode". It runs on the thread that created the
     * application, and returning false changes nothing else about delivery.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            requestService("loadSleepMode");
            return false;
        }
    });
    
    private BlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();

    Intent serviceIntent = null;
    private boolean serviceBound = false;

    public PotalApp() {

    }

    public static PotalApp getAppContext() {
        return PotalApp.instance;
    }

    /*
     * Methods for managing local ServiceConnection
     */

    public void ConnectionService() {

        // Skips binding only while a live binder is held. After a flush, remoteService is null
        // again, so a later request always rebinds.
        if (remoteService != null) { return; }
        if (serviceBound == false) {
            serviceBound = true;
        }

        serviceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className, IBinder service) {
                serviceBound = true;

                remoteService = RequestService.Stub.asInterface(service);
                if (remoteService != null) {
                    RequestApp.Stub callback = new RequestApp.Stub() {
                        public void receiveServiceMessage(String message) throws RemoteException {

                        }
                    };
                    try {
                        remoteService.registerCallback(callback);

                        // Drains everything queued before and during the binding.
                        // sendQueuedMessages catches its own exceptions, so the unregister and
                        // unbind below still run when a send fails.
                        sendQueuedMessages();
                        remoteService.unregisterCallback(callback);

                        android.app.Application app = PotalApp.this;
                        app.unbindService(this);

                        remoteService = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onServiceDisconnected(ComponentName className) {
                serviceBound = false;
            }
        };
        // serviceIntent is built in onCreate, which runs before any requestService call can reach
        // this method.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        try {
            // Loading the class here runs its static initialization on the thread executing
            // onCreate. A missing class is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        LogEx.DEBUG = false;

        serviceIntent = new Intent(instance, PersistentService.class);
    }

    /**
     * Synchronized on the application object, like sendQueuedMessages, so a flush started from
     * onServiceConnected and a new request do not interleave on the queue.
     */
    public synchronized void requestService(String message) {

        messageQueue.add(message);
        if (Yfunction.isRunningService(PotalApp.this) == false || remoteService == null) {
            ConnectionService();
        } else {
            sendQueuedMessages();
        }
    }

    /**
     * 3초 뒤 loadSleepMode 요청을 서비스로 보낸다.
     */
    public void startCheckBackgroundApp() {
        // Message code 0 is the only one used, and stopCheckBackgroundApp removes it by that code.
        // Calling this again before the delay ends queues a second request.
        checkHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * 대기 중인 loadSleepMode 요청을 취소한다.
     */
    public void stopCheckBackgroundApp() {
        checkHandler.removeMessages(0);
    }

    private synchronized void sendQueuedMessages() {
        RequestService lo_RequestService = null;

        try {
            lo_RequestService = remoteService;        //대기행렬에 들어간 문자열 Svc로 전송
            String ls_request = "";
            // Sends in first-in, first-out order. If receiveAppMessage throws, the message already
            // polled is dropped, and the messages behind it stay queued for the next connection.
            while (messageQueue.size() != 0) {
                ls_request = messageQueue.poll();
                lo_RequestService.receiveAppMessage(ls_request);
            }
            if (serviceBound == true) { serviceBound = false; }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
