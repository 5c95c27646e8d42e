/*
 * init must run before the service is created, because onCreate's worker thread reads the static
 * host, port and uid. The thread holds a single connection. It reads until the server closes the
 * stream, and any connect or read failure is logged and ends the thread. Nothing reconnects
 * afterwards, and the service cannot be bound.
 */
package com.lansavel.alliancebattle;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * Keeps a connection to the game's push server on a worker thread. The uid is sent as the first
 * line; each line received, "title|text", is shown as a notification.
 */
public class PushService extends Service {

    public static final String TAG = "PushService";

    /**
     * Static, so values passed to init before startService reach the instance that the system
     * creates.
     */
    private static String s_host;
    private static int s_port;
    private static String s_uid;

    public static void init(String host, int port, String uid) {
        s_host = host;
        s_port = port;
        s_uid = uid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the socket both when the server closes the stream and
                // when an IOException ends the loop.
                try (Socket socket = new Socket(s_host, s_port)) {
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    out.write(s_uid + "\n");
                    // Flushes so the uid reaches the server before the thread blocks on the first
                    // read.
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        // Splits at the first bar only, so "A|b|c" gives title "A" and text "b|c";
                        // a line with no bar is skipped.
                        int bar = line.indexOf('|');
                        if (bar >= 0) {
                            GameHelper.showNotification(PushService.this, line.substring(0, bar), line.substring(bar + 1));
                        }
                    }
                } catch (IOException e) {
                    // The message includes host:port, which PushTest checks when nothing is
                    // listening.
                    Log.w(TAG, "push server " + s_host + ":" + s_port + ": " + e);
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
