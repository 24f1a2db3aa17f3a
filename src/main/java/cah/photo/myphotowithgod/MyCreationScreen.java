/*
 * Shows the jpg images saved in a folder named after the app on external storage, then opens the
 * chosen one in DisplayImageScreen. onCreate sets up an interstitial ad, which reloads after every
 * close, a banner ad and the ImageLoader, then starts LoadCreationsTask. The task scans the folder
 * off the UI thread and, back on the UI thread, shows either the grid or the empty-state text.
 * Tapping a thumbnail starts DisplayImageScreen, finishes this screen and shows the interstitial
 * if one has loaded.
 */
package cah.photo.myphotowithgod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationScreen extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton;
    MyTextView emptyText;
    GridView gridView;
    Context context;
    ImageLoader imageLoader;
    ArrayList<String> creationPaths;
    InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Configures the shared ImageLoader singleton for memory and disk caching and EXIF
     * orientation; CreationAdapter gets this instance.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        ImageLoaderConfiguration configloader = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions).build();

        imageLoader.init(configloader);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btncreationback:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreationscreen);


        MobileAds.initialize(this, getString(R.string.app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Loads a new interstitial as soon as one is closed, so the next tap can show an ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        MobileAds.initialize(this, getString(R.string.app_id));
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());


        context = this;
        initImageLoader();

        backButton = (ImageView) findViewById(R.id.btncreationback);
        emptyText = (MyTextView) findViewById(R.id.txtnoimage);
        gridView = (GridView) findViewById(R.id.mycreationgrid);

        backButton.setOnClickListener(this);

        // The scan runs off the UI thread; creationPaths is set there and read in onPostExecute.
        new LoadCreationsTask().execute();
    }

    private class LoadCreationsTask extends AsyncTask<Void, Void, Boolean> {

        CreationAdapter adapter;
        ProgressDialog progressDialog = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder is the external storage root plus the app_name string.
            final String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
            // A new list on each run, so an empty or missing folder gives an empty list and not
            // null.
            creationPaths = new ArrayList<String>();
            File destination = new File(dirPath);
            if (destination.exists()) {
                // list() gives null when the path is a file or can't be read: nothing to show.
                String[] imageList = destination.list();
                File item;
                for (int i = 0; imageList != null && i < imageList.length; i++) {
                    item = new File(destination.getPath() + "/" + imageList[i]);
                    // Only names ending in lower-case "jpg" count: "a.jpg" matches, while "a.JPG"
                    // and "a.png" do not.
                    if (item.getName().endsWith("jpg"))
                        creationPaths.add(item.getPath());
                }
            }
            // Always true; showResults does not read the result.
            return true;
        }

        protected void showResults(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Reverses the order that File.list gave, so [a, b, c] is shown as c, b, a.
            Collections.reverse(creationPaths);
            // An empty list hides the grid and shows the no-image text.
            if (creationPaths.isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                adapter = new CreationAdapter(MyCreationScreen.this, creationPaths, imageLoader);
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog only while the activity is still alive, because a dialog on a
            // finishing activity can't attach to its window.
            if (!MyCreationScreen.this.isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResults(result);
        }
    }

    public class CreationAdapter extends BaseAdapter {

        private final Context context;
        ArrayList<String> paths = new ArrayList<String>();
        private LayoutInflater inflater;
        ImageLoader imageLoader;
        int thumbWidth = 0;
        int itemSize;

        public CreationAdapter(Context context, ArrayList<String> paths,
                               ImageLoader imageLoader) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Copies the paths into its own list, so later changes to creationPaths do not reach
            // the adapter.
            this.paths.addAll(paths);
            this.imageLoader = imageLoader;

            // Half the screen width in pixels plus 73: on a 1080 px screen thumbWidth is 540 and
            // itemSize 613.
            thumbWidth = (this.context.getResources().getDisplayMetrics().widthPixels) / 2;
            itemSize = thumbWidth + 73;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CreationViewHolder creationViewHolder;

            // Reuses recycled cells and finds their ImageView through the holder stored in the
            // view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mycreationitemfile, null);
                creationViewHolder = new CreationViewHolder();
                creationViewHolder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.ivImageThumb);
                convertView.setTag(creationViewHolder);
            } else {
                creationViewHolder = (CreationViewHolder) convertView.getTag();
            }

            imageLoader.displayImage(Uri.parse(
                    "file://" + paths.get(position)).toString(),
                    creationViewHolder.thumbnail);
            // A new listener is set on each bind, so a recycled cell always opens the path for its
            // current position.
            creationViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes "adpt" as the from extra, together with the image path.
                    Intent intent = new Intent(context, DisplayImageScreen.class);
                    intent.putExtra("from", "adpt");
                    intent.putExtra("imgPath", paths.get(position));
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            });

            return convertView;
        }

        private class CreationViewHolder {

            ImageView thumbnail;
        }

    }
}
