/*
 * Handles a broadcast by posting a reminder notification that opens StartingScreen. It reads the
 * "isappopendailykey" value from the "notificationpref" preferences: if it is "no" or missing, the
 * notification is posted; otherwise nothing is shown and the key is set back to "no", so only the
 * next broadcast notifies.
 */
package cah.photo.myphotowithgod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class DaySkipUsingNotificationHandler extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = context.getSharedPreferences("notificationpref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		// A missing key counts as "no", so on a fresh install the first broadcast posts the
		// notification.
		String isappopen = prefs.getString("isappopendailykey", "no");

		if(isappopen.equalsIgnoreCase("no")){
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(context, StartingScreen.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// A random id means a new notification does not replace one still showing.
			int randomNotificationId = new Random().nextInt();

			// From API 26 a notification needs a channel, and the "default" id here must match the
			// one the builder uses below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				CharSequence name = "Channel name";
				String description = "Channel description";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel("default", name, importance);
				mChannel.setDescription(description);
				notificationManager.createNotificationChannel(mChannel);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"default")
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentText("Create your beayutifull image using my photo with gods app")
					.setSound(soundUri)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setAutoCancel(true)
					.setWhen(when)
					.setContentIntent(contentIntent);

			notificationManager.notify(randomNotificationId, builder.build());
		}else{
			// commit writes synchronously, so the reset is on disk before onReceive returns.
			edit.putString("isappopendailykey", "no");
			edit.commit();
		}

	}
}
