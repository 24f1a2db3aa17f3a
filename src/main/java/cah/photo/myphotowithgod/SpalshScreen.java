package cah.photo.myphotowithgod;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Opens an interstitial, saves today's date as the last open date, schedules a daily alarm, and
 * after three seconds hands over to StartingScreen.
 */
public class SpalshScreen extends Activity {

    InterstitialAd interstitialAd;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalshscreen);

        MobileAds.initialize(this, getString(R.string.app_id));

        interstitialAd = new InterstitialAd(SpalshScreen.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        // Request an ad
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The date goes in as day-month-year text under "isappopendailykey". Each launch
        // overwrites it, so it only ever holds the latest open.
        SharedPreferences sharedPreferences = getSharedPreferences("notificationpref",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = dateFormat.format(calendar.getTime());
        editor.putString("isappopendailykey",dateString);
        editor.commit();

        // The alarm time is the next 10:10:00: today's, or tomorrow's once today's has passed, as a
        // trigger time in the past would make the alarm fire at once. Then it repeats every
        // INTERVAL_DAY.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 10);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(this,DaySkipUsingNotificationHandler.class);
        // Every launch builds the same request code 0 and the same intent with
        // FLAG_UPDATE_CURRENT, so setRepeating replaces the earlier alarm instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY ,pendingIntent);

        // After 3000 ms StartingScreen starts and this screen is finished before the interstitial
        // check below runs. Leaving the splash before then cancels it in onDestroy.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {


                startActivity(new Intent(SpalshScreen.this, StartingScreen.class));
                finish();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
