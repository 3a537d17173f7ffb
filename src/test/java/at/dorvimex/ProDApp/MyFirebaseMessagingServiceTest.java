/*
 * Drives the messaging service directly through onMessageReceived and onNewToken and checks what
 * it posts and what it registers. receive clears all notifications first and expects exactly one
 * afterwards, so each message must post a single notification. The token tests run a local HTTPS
 * server in the same JVM and read its Registrations map right after onNewToken, so the
 * registration must have arrived by the time that call returns.
 */
package at.dorvimex.ProDApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import at.dorvimex.ProDApp.globals.GlobalMethods;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private final NotificationManager notifications =
            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification receive(String message) {
        // Clearing first means the count below sees only this message's notification.
        notifications.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("ProDApp").addData("message", message).build());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void dataMessagePostsNotificationThatOpensMainActivity() {
        Notification plain = receive("Hallo");
        assertEquals("ProDApp", plain.extras.getString(Notification.EXTRA_TITLE));
        // A plain message is shown as the data map's toString, braces included.
        assertEquals("{message=Hallo}", plain.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(service.getString(R.string.default_notification_channel_id), plain.getChannelId());
        assertEquals(R.drawable.notificationicon, plain.getSmallIcon().getResId());
        // The last of the saved intents is the one that opens, and it must carry Move set to
        // message.
        Intent[] opened = shadowOf(plain.contentIntent).getSavedIntents();
        Intent last = opened[opened.length - 1];
        assertEquals(MainActivity.class.getName(), last.getComponent().getClassName());
        assertEquals("message", last.getStringExtra("Move"));

        // The text after the MMMSYNC prefix is shown URL-decoded, without the prefix.
        Notification sync = receive("MMMSYNCNeue%20Auftr%C3%A4ge%21");
        assertEquals("Neue Aufträge!", sync.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithoutDataPostsNothing() {
        // A message without data posts nothing, not even an empty notification.
        service.onMessageReceived(new RemoteMessage.Builder("ProDApp").build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsSavedAndRegisteredAtThePushServer() throws Exception {
        GlobalMethods global = (GlobalMethods) RuntimeEnvironment.getApplication();
        PushServer server = new PushServer(new File("target"));
        try {
            service.onNewToken("token-1");
            // The token is written to PushReg.txt exactly as received, with no line break.
            assertEquals("token-1", new String(Files.readAllBytes(new File(global.AppDataFolder, "PushReg.txt").toPath()), StandardCharsets.UTF_8));
            // With no user settings file, the user goes as LEER and cust gets the same value as
            // mcust.
            assertEquals(Map.of("user", "LEER", "os", "AN", "regid", "token-1", "cust", "DORVIMEX", "mcust", "DORVIMEX"),
                    server.Registrations.get("token-1"));

            // A user settings file changes user and cust, while mcust stays the same.
            Files.write(new File(global.AppDataFolder, "UserSettings.txt").toPath(), "UserName=Maier\nPushKunde=K4711\n".getBytes(StandardCharsets.UTF_8));
            service.onNewToken("token-2");
            assertEquals(Map.of("user", "Maier", "os", "AN", "regid", "token-2", "cust", "K4711", "mcust", "DORVIMEX"),
                    server.Registrations.get("token-2"));
        } finally {
            // Stopped in finally so that port 443 is free for the next server.
            server.Stop();
        }
        // The test JVM trusts the stand-in's key in target (pom.xml), not this other self-signed one.
        PushServer untrusted = new PushServer(new File("target/untrusted"));
        try {
            service.onNewToken("token-3");
            assertFalse(untrusted.Registrations.containsKey("token-3"));
        } finally {
            untrusted.Stop();
        }
    }
}
