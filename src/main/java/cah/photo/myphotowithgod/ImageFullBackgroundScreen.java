package cah.photo.myphotowithgod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

public class ImageFullBackgroundScreen extends Activity implements View.OnClickListener {

    GridView gridview;
    ImageLoader imageLoader;

    ArrayList<String> imagePaths = new ArrayList<String>();
    ArrayList<String> pathCache = new ArrayList<String>();

    ImageView btnback;

    MyTextView tv_title;

    private AdView mAdView;

    /**
     * Sets up the ImageLoader singleton to cache in memory and on disk and to honour EXIF
     * orientation.
     */
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();

        DisplayImageOptions displayopt = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        ImageLoaderConfiguration configloader = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayopt).build();

        imageLoader.init(configloader);
    }

    /**
     * The folder must exist and be readable, because listFiles returns null otherwise. Paths are
     * kept in whatever order listFiles gives, which is not sorted.
     */
    private void loadBackgroundPaths(String dir_path) {
        pathCache.clear();
        imagePaths.clear();

        File folder = new File(dir_path);

        File[] files = folder.listFiles();

        for (int i = 0; i < files.length; i++) {
            imagePaths.add(files[i].getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {

        this.setResult(Activity.RESULT_CANCELED, new Intent());

        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnfullbgback:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagefullbackgroundscreen);

        MobileAds.initialize(this, getString(R.string.app_id));
        //google ad Mab
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        tv_title = (MyTextView) findViewById(R.id.tv_title);

        initImageLoader();

        loadBackgroundPaths(getFilesDir() + "/god_data/bgcat");

        btnback = (ImageView) findViewById(R.id.btnfullbgback);
        btnback.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.bg_view);


        // The adapter keeps a reference to imagePaths itself, not a copy.
        gridview.setAdapter(new BackgroundAdapter(this, imagePaths));
    }

    class BackgroundAdapter extends BaseAdapter {

        ArrayList<String> paths;
        private LayoutInflater inflater = null;
        Context context;

        ImageLoader imageLoader;

        /**
         * Configures the same ImageLoader singleton again with identical options, this time from
         * the adapter's context.
         */
        public BackgroundAdapter(Context context, ArrayList<String> imagePaths) {
            this.context = context;
            this.paths = imagePaths;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initImageLoader();
        }

        private void initImageLoader() {

            imageLoader = ImageLoader.getInstance();

            DisplayImageOptions displayopt = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true).build();
            ImageLoaderConfiguration configloader = new ImageLoaderConfiguration.Builder(
                    context)
                    .defaultDisplayImageOptions(displayopt).build();

            imageLoader.init(configloader);
        }

        public class BackgroundViewHolder {

            ImageView thumbnail;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the path.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on every call; convertView is never reused.
            BackgroundViewHolder backgroundViewHolder = new BackgroundViewHolder();

            View rowView = inflater.inflate(R.layout.choosesubcateitem, null);
            backgroundViewHolder.thumbnail = (ImageView) rowView
                    .findViewById(R.id.choose_subcat);

            imageLoader.displayImage(Uri.parse(
                    "file://" + paths.get(position)).toString(),
                    backgroundViewHolder.thumbnail);

            backgroundViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tapped path goes back to the caller, which ends this screen.
                    Intent data = new Intent();
                    data.putExtra("bg_path", paths.get(position));
                    setResult(RESULT_OK, data);

                    finish();
                }
            });

            return rowView;
        }
    }

}
