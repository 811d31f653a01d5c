/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity
 * when tapped. The payload's "title" and "message" entries fill the text. A non-blank "image-url"
 * entry is downloaded on the calling thread by downloadBitmap and shown as a big picture. On
 * Android O and later, the "admin_channel" channel is created before posting, and the built
 * notification is rebuilt with that channel id. The notificationManager field is assigned in
 * onMessageReceived before createNotificationChannel reads it, so the channel method depends on
 * that call order.
 */
package com.weltaza.video.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MainActivity.class);

        // With CLEAR_TOP, activities above an existing MainActivity in the task are closed, so the
        // tap does not stack them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Random random = new Random();
        // Ids fall in 0 to 59999. Two messages can draw the same id, and posting under an id
        // already shown replaces that notification.
        int notificationId = random.nextInt(60000);
        // The id is also the request code, so each notification has its own one-shot intent and
        // tapping one leaves the others working.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap bitmap = null;
        // A download happens only when image-url is present and not blank. A failed download
        // returns null, which leaves bitmap null and selects the text-only style below.
        if(remoteMessage.getData().get("image-url")!=null && !remoteMessage.getData().get("image-url").trim().equals("")){
            bitmap = downloadBitmap(remoteMessage.getData().get("image-url"));
        }

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This is reassigned on every message. createNotificationChannel relies on it being set
        // first and registers nothing when it is null.
        notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this on every message does not duplicate the channel, because the platform
            // keys channels by id.
            createNotificationChannel();
        }
        NotificationCompat.Builder notificationBuilder;
        // The two builders differ only in the style passed after the title: BigTextStyle with the
        // message when there is no picture, BigPictureStyle with the message and picture otherwise.
        if(bitmap==null)
             notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setLargeIcon(bitmap)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(remoteMessage.getData().get("message")))
                            .setContentText(remoteMessage.getData().get("message"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);


        else
             notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setLargeIcon(bitmap)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .setSummaryText(remoteMessage.getData().get("message"))
                                    .bigPicture(bitmap))
                            .setContentText(remoteMessage.getData().get("message"))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The support library's builder takes no channel, so "admin_channel" is set on the result.
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId("admin_channel").build();
        }
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Fetches the URL with HttpURLConnection on the calling thread and decodes the body into a
     * bitmap. Any exception, such as a malformed URL or a network error, is printed and leaves the
     * result null. BitmapFactory also returns null for data it cannot decode. The connection is
     * disconnected in finally whether or not the fetch succeeded.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bm = null;
        HttpURLConnection conn = null;
        try {
            URL aURL = new URL(url);
            conn= (HttpURLConnection)aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return bm;
    }

    /**
     * Registers "admin_channel" with red lights and vibration, taking its name and description
     * from string resources. The id must match the one set on notifications in onMessageReceived.
     */
    private void createNotificationChannel() {

        CharSequence adminChannelName =
                getString(R.string.notifications_admin_channel_name);
        String adminChannelDescription =
                getString(R.string.notifications_admin_channel_description);

        // At IMPORTANCE_LOW the platform shows this channel's notifications without playing a
        // sound.
        int adminChannelImportance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel adminChannel;
        adminChannel = new NotificationChannel("admin_channel", adminChannelName,
                adminChannelImportance);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }

    }
}
