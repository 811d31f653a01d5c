/*
 * Exercises the two Firebase services directly, with no real delivery. A data message with a title
 * and message posts a notification on admin_channel whose tap opens MainActivity. Two messages
 * give two notifications whose intents can both be sent in turn. A token refresh stores the
 * current instance-ID token in the default shared preferences under FIREBASE_TOKEN.
 */
package com.weltaza.video.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void messagePostsANotificationThatOpensTheHomeScreen() {
        // setupService creates the service and runs onCreate. The message is then handed straight
        // to onMessageReceived.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "New themes");
        data.put("message", "Ten new birthday themes");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getAllNotifications lists what is still posted, and here that is only this one
        // notification.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("admin_channel", notification.getChannelId());
        assertEquals("New themes", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new birthday themes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives back the Intent wrapped by the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void eachOfSeveralNotificationsStillOpensTheAppAfterAnotherWasTapped() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "New themes");
        // The same data is sent twice with no message text. Two entries below show that the second
        // notification did not replace the first, since the same id and tag would overwrite it.
        service.onMessageReceived(new RemoteMessage(data));
        service.onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // A tap on an intent that is used up throws CanceledException.
        posted.get(0).contentIntent.send();
        // Sending the second after the first checks that one tap does not use up the other's
        // intent.
        posted.get(1).contentIntent.send();
    }

    @Test
    public void tokenRefreshStoresTheToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // Compares with whatever FirebaseInstanceId reports in this run, so the test does not
        // depend on a fixed token value.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("FIREBASE_TOKEN", null));
    }
}
