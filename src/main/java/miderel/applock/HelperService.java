/*
 * Posts a foreground notification showing the app name, then at once removes it and stops itself,
 * so each start finishes inside one onStartCommand call. On Oreo and later the notification uses a
 * "default" channel that is created on every start. Older releases use the compat builder with no
 * channel. While the notification is shown, tapping it opens MideRelActivity. Other components
 * start the service through the static launch helper.
 */
package miderel.applock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import renlevio.galleryvault.calculatorvault.MideRelActivity;
import renlevio.galleryvault.calculatorvault.R;

import java.util.Date;

public class HelperService extends Service {

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast gives a
		// non-negative int id; for example 2,147,483,650 seconds becomes 3.
		int notification_id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

		String title = this.getString(R.string.app_name);
		String text = this.getString(R.string.app_name);
		Intent notificationIntent = new Intent(this, MideRelActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		// The id of the channel.
		String CHANNEL_ID = "default";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// The channel has to exist before a notification built with CHANNEL_ID can be posted,
			// so it is created ahead of the builder.
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, title, importance);
			mChannel.enableLights(true);
			mChannel.setShowBadge(true);
			mNotificationManager.createNotificationChannel(mChannel);
			notification = new Notification.Builder(this, CHANNEL_ID)
					.setContentTitle(title)
					.setSmallIcon(R.drawable.ic_transparent)
	                .setContentTitle(title)
	                .setContentText(text)
	                .setWhen(System.currentTimeMillis())
	                .setContentIntent(contentIntent)
	                .setOngoing(true)
	                .setPriority(Notification.PRIORITY_DEFAULT)
	                .build();
		}else{
			// below Oreo the compat builder is used
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_transparent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_DEFAULT);
             // Both branches assign notification, so it is always set before startForeground reads
             // it.
             notification = notificationBuilder.build();
		}
		// enter the foreground briefly, then drop the notification and stop
		startForeground(notification_id, notification);
		// Passing true removes the notification as the service leaves the foreground, so it is
		// visible only for an instant.
		stopForeground(true);
		stopSelf();
		// The service has already stopped itself, and START_NOT_STICKY keeps the system from
		// recreating it after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder interface is returned.
		return null;
	}

	/**
	 * Helper function to conveniently launch the service from an activity
	 * @param context
	 */
	public static void launch(Context context){
		// Starts the service with an explicit intent; each call runs onStartCommand once more.
		context.startService(new Intent(context, HelperService.class));
	}
}
