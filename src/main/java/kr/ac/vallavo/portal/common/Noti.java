/*
 * Posts a notification whose tap opens the given intent, and cancels one by id. Sound follows the
 * stored "noti" preference. On Android O and later, the choice is made through one of two fixed
 * channel ids, and that channel is created before each post. Older versions set the default sound
 * on the builder instead. The same id serves as the PendingIntent request code and as the
 * notification id, so posting again with an id replaces both.
 */
package kr.ac.vallavo.portal.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Status bar notifications for push messages. The "noti" preference picks the channel: "" rings
 * with the default sound, "n" is silent.
 */
public class Noti {
    private static final String CHANNEL_SOUND = "push";
    private static final String CHANNEL_SILENT = "push_silent";

    public static void addNotification(Context context, Intent intent, int id, int iconRes, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sound is chosen only when the stored value equals the empty string; any other value,
        // null included, picks the silent channel.
        boolean sound = "".equals(CommonUtil.getPref(context, "noti"));
        String channelId = sound ? CHANNEL_SOUND : CHANNEL_SILENT;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            if (!sound) {
                // A channel's sound cannot be changed by the app once the channel exists, so
                // silence has to be set here, before createNotificationChannel.
                channel.setSound(null, null);
            }
            // Creating a channel whose id already exists does not fail, so calling this on every
            // post is allowed.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
            if (sound) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        // FLAG_UPDATE_CURRENT makes a repeat post with the same id refresh the extras of the
        // pending intent instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // AutoCancel removes the notification once the user taps it.
        builder.setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    public static void removeNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification that addNotification posted under the same id.
        manager.cancel(id);
    }
}
