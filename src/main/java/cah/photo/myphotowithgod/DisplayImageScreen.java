/*
 * Shows a saved image whose file path arrives as the "imgPath" extra and offers share, delete and
 * back buttons. Delete asks for confirmation, removes the file, tells the media scanner and then
 * leaves through onBackPressed. Leaving may show a rating dialog, decided at random and by counts
 * of "never" and "rate" taps stored in the "apprater" preferences. When the "from" extra is
 * "adpt", every exit path opens MyCreationScreen before finishing.
 */
package cah.photo.myphotowithgod;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Random;

public class DisplayImageScreen extends AppCompatActivity implements View.OnClickListener {
    ImageView displayImageView, shareButton, deleteButton, backButton, rateNowButton, neverButton;
    String imgPath;
    Dialog ratingDialog;
    Bitmap photoBitmap;
    private AdView adView;
    String source = null;
    int neverCount, rateCount;
    boolean neverShown = false;

    /**
     * The scan broadcast lets the media store update its record of a file that was just deleted.
     */
    private static void notifyMediaScanner(String filePath, Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayimagescreen);



        MobileAds.initialize(this, getString(R.string.app_id));
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        displayImageView = findViewById(R.id.display_image);
        Bundle bundle = getIntent().getExtras();
        // imgPath is the file shown, shared and deleted; source only decides where the screen
        // returns to.
        imgPath = bundle.getString("imgPath");
        source = bundle.getString("from");
        photoBitmap = BitmapFactory.decodeFile(imgPath);
        displayImageView.setImageBitmap(photoBitmap);
        shareButton = findViewById(R.id.btndisimgshare);
        deleteButton = findViewById(R.id.btndisimgdelte);
        backButton = findViewById(R.id.btndisimgback);

        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it; both are handled in onClick,
     * which also updates the stored counts.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(DisplayImageScreen.this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setCancelable(false);
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.setContentView(R.layout.rating_layout);
        neverButton = ratingDialog.findViewById(R.id.neverdi);
        rateNowButton = ratingDialog.findViewById(R.id.rate_nowdi);
        rateNowButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
        ratingDialog.show();
    }

    @Override
    public void onClick(View src) {
        Handler handler;
        Runnable runnable;
        switch (src.getId()) {
            case R.id.btndisimgback:
                onBackPressed();
                break;
            case R.id.btndisimgdelte:

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String strDeleteGalFilePath1 = getIntent().getExtras().getString("imgPath");
                                File delFile1 = new File(strDeleteGalFilePath1);
                                if (delFile1.exists()) {
                                    if (delFile1.delete()) {
                                        Toast.makeText(DisplayImageScreen.this, "Delete", Toast.LENGTH_SHORT).show();
                                        notifyMediaScanner(imgPath, DisplayImageScreen.this);
                                    } else {
                                        Log.e("-->", "file not Deleted :" + strDeleteGalFilePath1);
                                    }
                                }
                                // Leaving after either outcome of the delete runs the rating logic
                                // in onBackPressed.
                                onBackPressed();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.cancel();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayImageScreen.this);
                builder.setMessage("Do you want to delete image ?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener);
                AlertDialog alert = builder.show();
                // The button and message views are looked up after show, because the dialog only
                // has them once it is shown.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                TextView positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                TextView negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                messageText.setTextSize(18);
                negativeButton.setTextSize(16);
                positiveButton.setTextSize(16);

                Typeface typeface = Typeface.createFromAsset(getAssets(), "appfont.ttf");
                messageText.setTypeface(typeface);
                positiveButton.setTypeface(typeface);
                negativeButton.setTypeface(typeface);
                positiveButton.setTextColor(Color.BLACK);
                negativeButton.setTextColor(Color.BLACK);
                break;

            case R.id.neverdi:
                // neverCount already holds the stored value here, because the dialog only opens
                // from onBackPressed, which loads it first. A stored 4 becomes 5 and sets
                // "shownever", which stops the dialog from appearing again.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        neverCount++;
                        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("show_never", neverCount);
                        if (neverCount == 5) {
                            edit.putBoolean("shownever", true);
                        }
                        edit.apply();
                        ratingDialog.dismiss();
                        if (source != null) {
                            if (source.equalsIgnoreCase("adpt")) {
                                startActivity(new Intent(DisplayImageScreen.this, MyCreationScreen.class));
                            }
                        }
                        finish();
                    }
                };

                handler.postDelayed(runnable, 50);
                break;

            // Same as the never case, except two taps, not five, set "shownever", and the store
            // page opens after the screen closes.
            case R.id.rate_nowdi:
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        rateCount++;
                        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("show_rate", rateCount);
                        if (rateCount == 2) {
                            edit.putBoolean("shownever", true);
                        }
                        edit.apply();
                        ratingDialog.dismiss();
                        if (source != null) {
                            if (source.equalsIgnoreCase("adpt")) {
                                startActivity(new Intent(DisplayImageScreen.this, MyCreationScreen.class));
                            }
                        }
                        finish();
                        openPlayStore();
                    }
                };

                handler.postDelayed(runnable, 50);
                break;

            case R.id.btndisimgshare:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The share target gets a file Uri that points straight at the saved image.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
                startActivity(Intent.createChooser(shareIntent, "Share Photo via"));
                break;
        }
    }

    /**
     * Opens this app's own store listing, built from its package name.
     */
    public void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // The counts are loaded here so the dialog buttons, which can only appear after this call,
        // increment the stored totals.
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        neverCount = prefs.getInt("show_never", 0);
        rateCount = prefs.getInt("show_rate", 0);
        neverShown = prefs.getBoolean("shownever", false);

        if (!neverShown) {
            if (neverCount < 5) {
                // nextInt(100) returns 0 to 99, of which 50 values are even, so the dialog shows
                // on exactly half of the exits that reach this draw.
                int val = new Random().nextInt(100);
                Log.e("num", "is " + val);
                if (val % 2 == 0) {
                    showRatingDialog();
                } else {
                    if (source != null) {
                        if (source.equalsIgnoreCase("adpt")) {
                            startActivity(new Intent(DisplayImageScreen.this, MyCreationScreen.class));
                        }
                    }
                    finish();
                }
            } else {
                // With five or more never taps but "shownever" still false, only the rate count
                // decides; once it reaches 2 neither branch runs and the screen stays open.
                if (rateCount < 2) {
                    int val = new Random().nextInt(100);
                    Log.e("num", "is " + val);
                    if (val % 2 == 0) {
                        showRatingDialog();
                    } else {
                        if (source != null) {
                            if (source.equalsIgnoreCase("adpt")) {
                                startActivity(new Intent(DisplayImageScreen.this, MyCreationScreen.class));
                            }
                        }
                        finish();
                    }
                }
            }

        } else {
            // Once "shownever" is set the dialog never shows and back always leaves the screen.
            if (source != null) {
                if (source.equalsIgnoreCase("adpt")) {
                    startActivity(new Intent(DisplayImageScreen.this, MyCreationScreen.class));
                }
            }
            finish();
        }
    }

}
