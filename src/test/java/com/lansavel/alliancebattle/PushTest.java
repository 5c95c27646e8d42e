/*
 * Exercises the notification paths: GCM registration and messages handled by GCMIntentService,
 * local notifications scheduled with AlarmManager, and PushService against a real loopback server.
 * Notifications are read back from the NotificationManager shadow as "title|text". Lua calls and
 * UMeng events are read from logs. Work done on worker threads is followed by looper idling or
 * await before anything is asserted.
 */
package com.lansavel.alliancebattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class PushTest extends AppTestBase {

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * Renders a notification in the same "title|text" form that push lines use.
     */
    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE) + "|"
                + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** The host runs the GCM service that the app asked for, on the service's worker thread. */
    private void runStartedGcmService() throws InterruptedException {
        // Builds the service from the intent that GCMPlugin.register started. onHandleIntent runs
        // on a joined worker thread, so the Lua callback's hand-off to the main thread can be
        // observed.
        Intent intent = shadowOf(app).getNextStartedService();
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, intent).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        worker.join();
    }

    @Test
    public void gcmRegisterReportsIdOnceAndLogsEvents() throws InterruptedException {
        // An empty sender id fails with INVALID_SENDER; one failure event is logged and the Lua
        // handle gets no call.
        GCMPlugin.register("", 4);
        runStartedGcmService();
        assertTrue(lua(4).isEmpty());
        assertEquals(Collections.singletonList("gcm_register_fail {error_id=INVALID_SENDER}"),
                logs("MobclickAgent"));

        GCMPlugin.register("12345", 3);
        runStartedGcmService();
        String regId = GCMRegistrar.getRegistrationId(app);
        // The id starts with the sender id and a colon.
        assertTrue(regId.startsWith("12345:"));
        assertTrue(lua(3).isEmpty()); // Lua is called on the game's thread, not the worker
        // Idling the main looper delivers the queued Lua call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("call 3: " + regId, "release 3"), lua(3));
        // Index 1, because entry 0 is the earlier failure event.
        assertEquals("gcm_register_success", logs("MobclickAgent").get(1));

        GCMPlugin.register("12345", 30);
        // Once an id is held, register reports it at once to the new handle without starting the
        // service.
        assertEquals(Arrays.asList("call 30: " + regId, "release 30"), lua(30));
    }

    @Test
    public void gcmMessageShowsNotification() {
        Intent message = new Intent(GCMRegistrar.RECEIVE_ACTION)
                .putExtra("title", "Raid").putExtra("text", "Castle attacked");
        // handleIntent runs on the test thread; the title and text extras become the notification,
        // which carries the app's icon.
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        Notification notification = notifications().get(0);
        assertEquals("Raid|Castle attacked", text(notification));
        assertEquals(R.mipmap.icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void localNotificationFiresAtItsTimeUnlessRemoved() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        // The delay is in seconds, so 2592000 seconds triggers 2592000000 ms after the call; the
        // two bounds below bracket the call.
        GameHelper.addNotification(7, 2592000, "Energy", "Full"); // 30 days
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 2592000000L);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 2592000000L);

        // Firing sends the broadcast to NotificationReceiver, and idling the looper lets it run.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Energy|Full", text(notifications().get(0)));

        GameHelper.addNotification(8, 60, "Energy", "Full");
        GameHelper.removeNotification(8);
        // Empty also because alarm 7 was consumed when it fired.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushServiceShowsServerLines() throws Exception {
        // Port 0 picks a free port, and the server listens on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Makes accept fail rather than hang if the service never connects.
            server.setSoTimeout(5000);
            // The test creates the service itself from the intent that startPushService started.
            GameHelper.startPushService("127.0.0.1", server.getLocalPort(), "u42");
            Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create();
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                // The first line the server reads is the uid.
                assertEquals("u42", in.readLine());
                // Autoflush sends the line at once; the service shows it from its worker thread,
                // so the test polls.
                new PrintWriter(client.getOutputStream(), true).println("News|Event starts");
                await(() -> !notifications().isEmpty());
                assertEquals("News|Event starts", text(notifications().get(0)));
            }
        }
    }

    @Test
    public void pushServiceWithoutServerShowsNothing() throws Exception {
        int port;
        // Binding and then closing gives a port where nothing listens, so the connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        GameHelper.startPushService("127.0.0.1", port, "u42");
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create();
        // The worker's failure log is the only sign that the connect ended.
        await(() -> !logs(PushService.TAG).isEmpty());
        assertTrue(logs(PushService.TAG).get(0).contains("127.0.0.1:" + port));
        assertTrue(notifications().isEmpty());
    }
}
