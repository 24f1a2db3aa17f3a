/*
 * Home screen: the user takes a camera photo or picks one from the gallery, and both paths end by
 * starting FreeCuttingScreen with the image's file path under "fc_isFromMain"; it also opens
 * MyCreationScreen, a navigation drawer with store, share and privacy links, and an exit dialog.
 * On API 23 and up, the camera, gallery and creations actions first pass through
 * ensurePermissions. Its request code (1, 2, 3, or 7 for extraction) lets
 * onRequestPermissionsResult resume the action, and the follow-up intents use activity request
 * codes 4 and 5, which onActivityResult handles. On creation it also unpacks the bundled
 * god_data.zip asset into getFilesDir() through UnzipTask, which blocks the screen with a progress
 * dialog and finishes the activity if extraction fails.
 */
package cah.photo.myphotowithgod;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity is the single click listener for all eight views bound in onCreate, and onClick
 * dispatches on the view id.
 */
public class StartingScreen extends AppCompatActivity implements View.OnClickListener {

    ImageView cameraButton, galleryButton, creationButton, drawerIcon;
    /**
     * Camera output target, chosen in onCreate. Its Uri goes out as EXTRA_OUTPUT, and its path is
     * what case 4 of onActivityResult forwards, so both must refer to this same file.
     */
    File tempPhotoFile;
    /**
     * Static, so it outlives this activity instance; it is set to true just before
     * FreeCuttingScreen starts, from either the camera or the gallery result.
     */
    public static Boolean imageChosen = false;
    private AdView adView;

    //drawer Layout Component
    DrawerLayout drawerLayout;
    /**
     * Drawer entries; each one's click handler closes the drawer after launching its target.
     */
    LinearLayout moreAppsLayout, rateUsLayout, shareAppLayout,privacyPolicyLayout;

    /**
     * Writes the whole stream to getFilesDir()/file_name and returns that File. FileOutputStream
     * truncates an existing file of that name, so a stale copy is overwritten. It takes over
     * inputStream and closes it; after an IOException it logs and returns null instead of a File.
     */
    private File copyToFilesDir(InputStream inputStream, String file_name)
    {
        File file;
        try {
            file = new File(this.getFilesDir() + "/" + file_name);
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int size = 0;

            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream. Both
            // streams are closed even when a read or write throws.
            try {
                while ((size = inputStream.read(buffer)) > 0)
                {
                    output.write(buffer, 0, size);
                }
            } finally {
                output.close();
                inputStream.close();
            }
        }
        catch (IOException e) {
            Log.e("error", e.getMessage());
            return null;
        }
        return file;
    }


    /**
     * Reads the DATA column of the first row. It throws when the column is absent or the query
     * gives no cursor; onActivityResult only calls it after resolveUriPath has thrown. The cursor
     * is closed either way.
     */
    public static String queryDataPath(final Context context, final Uri uri) {
        // Only the DATA column is requested, so the cursor holds nothing else.
        final String[] projection = {MediaStore.Images.Media.DATA};
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On an empty result moveToFirst returns false and the getString below throws, which
            // onActivityResult turns into the failure toast.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    public static String resolveUriPath(final Context context, final Uri uri) {
        final Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                return cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
            } finally {
                // Runs in finally so the cursor is released even when getString throws.
                cursor.close();
            }
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it ask whether to leave.
     */
    @Override
    public void onBackPressed() {
        // Check if navigation drawer is opened.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawers();

        }
        else {
            showExitDialog();
        }
    }


    /**
     * Shows a title-less dialog with a transparent window background, so only exit_layout's own
     * artwork is visible. Yes finishes this activity and No cancels the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.exit_layout);
        ImageView btnYes = (ImageView) dialog.findViewById(R.id.btndi_yes);
        ImageView btnNo = (ImageView) dialog.findViewById(R.id.btndi_no);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Copies the asset to getFilesDir()/zipName, extracts it into getFilesDir(), then deletes the
     * copy. Returns true only if no exception was thrown on the way. It runs on the UnzipTask
     * worker thread.
     */
    public boolean extractAssetZip(String assetName, String zipPassword, String zipName)
    {
        boolean extracted = false;
        Log.e("unzipfile", "is : " + "");
        File file;
        InputStream input;
        try {
            // A missing asset throws IOException here, which is caught below and leaves extracted
            // false.
            input = getAssets().open(assetName);
            // zip4j's ZipFile is built from a File, not a stream, so the asset is first copied to
            // disk under zipName.
            file = copyToFilesDir(input, zipName);
            try {
                ZipFile zipFile = new ZipFile(file);
                // The password is applied only when the archive reports encryption, so a plain
                // archive extracts without it.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(zipPassword);
                }
                // Entries are written under getFilesDir(), keeping the paths they have inside the
                // archive.
                zipFile.extractAll(this.getFilesDir() + "/");
                Log.e("zipFile", "is : " + this.getFilesDir() + "/");
                // The copy goes only now, so while it is there onCreate knows extraction is
                // unfinished.
                file.delete();
                extracted = true;
            }
            catch (ZipException e) {
                Log.e("error", e.getMessage());
                extracted = false;
            }
        }
        catch (IOException e) {
            Log.e("error", e.getMessage());
            extracted = false;
        }
        return extracted;
    }

    /**
     * Runs extractAssetZip off the UI thread. onPreExecute shows the progress dialog on the UI
     * thread, doInBackground extracts on a worker, and onPostExecute, back on the UI thread,
     * reports failure and closes the dialog. Asset and zip names come through the constructor; the
     * varargs given to execute are not read.
     */
    public class UnzipTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog progressDialog;
        /**
         * Written by doInBackground and read in onPostExecute; AsyncTask runs the two in that
         * order, so the result is seen on the UI thread.
         */
        Boolean extracted = false;
        String assetName, zipPassword, zipName;

        UnzipTask(String assetName, String zipPassword, String zipName)
        {
            this.assetName = assetName;
            this.zipPassword = zipPassword;
            this.zipName = zipName;
        }

        @Override
        protected String doInBackground(String... params) {
            // The returned String is always null; success travels only through the extracted
            // field.
            extracted = extractAssetZip(assetName, zipPassword, zipName);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure a toast shows and the activity is finished; the dialog is dismissed in
            // both cases.
            if(!extracted) {
                Toast.makeText(StartingScreen.this,"File Not Found",Toast.LENGTH_SHORT).show();
                finish();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A Dialog needs an activity context to show its window, hence StartingScreen.this
            // rather than the application context.
            progressDialog = new ProgressDialog(StartingScreen.this);
            progressDialog.setMessage("Preparing data...");
            // Not cancelable, so Back cannot dismiss it while extraction is still running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE and CAMERA are both already granted. Otherwise
     * it requests just the missing ones under requestCode and returns false, and callers stop
     * there; the answer reaches onRequestPermissionsResult with the same code. For example, with
     * camera granted but storage denied, the request holds only WRITE_EXTERNAL_STORAGE.
     */
    boolean ensurePermissions(int requestCode) {
        int hasWriteExternalStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

        List<String> permissions = new ArrayList<>();
        if(hasWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(hasCamera != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.CAMERA);
        }
        if(!permissions.isEmpty()) {
            // Need to explicitly request permission for new versions of Android phones
            String[] params = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(this, params, requestCode);
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Only RESULT_OK is handled, so a cancelled capture or pick does nothing. Codes 4 and 5
        // are the ones onClick and onRequestPermissionsResult pass to startActivityForResult.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                // Camera result: the photo was written to tempPhotoFile through EXTRA_OUTPUT, so
                // dataIntent is not read and that file's path is forwarded.
                case 4: {
                    imageChosen = true;
                    Intent freecutting = new Intent(StartingScreen.this,FreeCuttingScreen.class);
                    freecutting.putExtra("fc_isFromMain",tempPhotoFile.getAbsolutePath());
                    startActivity(freecutting);
                    break;
                }
                case 5: {
                    if(dataIntent != null) {
                        String photopath = null;
                        // Content Uri of the picked image. It is turned into a file path, first by
                        // resolveUriPath and, if that throws, by queryDataPath.
                        Uri selectedImage = dataIntent.getData();
                        try {
                            photopath = resolveUriPath(this.getApplicationContext(), selectedImage);
                        } catch (Exception e) {
                            try {
                                photopath = queryDataPath(this.getApplicationContext(), selectedImage);
                            } catch (Exception e3) {
                                Toast.makeText(this.getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // When both lookups failed, the toast shows and FreeCuttingScreen is not
                        // started.
                        try {
                            // The path found by either lookup is handed on as the same
                            // "fc_isFromMain" extra the camera case uses.
                            imageChosen = true;
                            Intent freecutting = new Intent(StartingScreen.this,FreeCuttingScreen.class);
                            freecutting.putExtra("fc_isFromMain",photopath);
                            startActivity(freecutting);

                        } catch (Exception e) {
                            // An exception while starting the activity is only logged; the user
                            // gets no message.
                            Log.e("err1", e.getMessage() + "-");
                        }
                    }
                    break;
                }
            }
        }
    }
    /**
     * On API 23 and up, the camera, gallery and creations buttons first call ensurePermissions
     * with codes 1, 2 and 3. When it returns false the click ends there, and
     * onRequestPermissionsResult repeats the same step once permissions are answered. Below API 23
     * permissions come with the install, so the intent is built directly.
     */
    @Override
    public void onClick(View view) {
        // handle clicks
        switch (view.getId()) {

            case R.id.btncamera: {
                Intent pictureIntent = null;
                int requestCode = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ensurePermissions(1)) {
                        pictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera app stores its full-size image in
                        // tempPhotoFile instead of returning a thumbnail in the result.
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tempPhotoFile));
                        requestCode = 4;
                    }
                    else {
                        return;
                    }
                }
                else {
                    // Needed to support older versions of Android phones
                    pictureIntent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(tempPhotoFile));
                    requestCode = 4;
                }

                // Request code 4 routes the result to the camera case in onActivityResult.
                startActivityForResult(pictureIntent,
                        requestCode);

                break;
            }

            case R.id.btngallery: {
                Intent pickPhoto = null;
                int requestCode = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ensurePermissions(2)) {
                        pickPhoto = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        requestCode = 5;
                    }
                    else {
                        return;
                    }
                }
                else {
                    // Needed to support older versions of Android phones
                    pickPhoto = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    requestCode = 5;
                }

                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, requestCode);


                break;
            }
            case R.id.btncreation: {
                Intent mycreation = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ensurePermissions(3)) {
                        mycreation = new Intent(StartingScreen.this,MyCreationScreen.class);
                    }
                    else {
                        return;
                    }
                }
                else {
                    mycreation = new Intent(StartingScreen.this,MyCreationScreen.class);
                }
                if(mycreation != null) {
                    startActivity(mycreation);
                }

                break;
            }
            case R.id.draweriv: {
                // Opens the drawer from the start edge; onBackPressed closes it again.
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            }

            case R.id.moreapps_ly: {
                // Opens a Google Play developer page in whichever app handles the link, then
                // closes the drawer.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio"));
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
            case R.id.privacypolicy_ly: {
                Intent intent = new Intent(StartingScreen.this,PrivacyPolicyActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.rateus_ly: {
                // The listing link is built from getPackageName(), so it always points at this
                // app's own store page.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.shareapp_ly: {
                // Share text combines the app_name resource with the same store link used for
                // rating.
                String shareBodyText = "Try this awesome application "
                        + this.getResources().getString(R.string.app_name)
                        + " .click the link to download now "
                        + "http://play.google.com/store/apps/details?id="
                        + this.getPackageName();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                // createChooser makes the app picker appear every time, even when the user has a
                // default app for text/plain.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawerpage);

        // Ads are initialised before the banner's loadAd, as the Mobile Ads SDK expects.
        MobileAds.initialize(this, getString(R.string.app_id));

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The camera output goes to the external storage root when external storage is mounted,
        // and otherwise falls back to the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpeg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpeg");
        }


        // Extraction runs here below API 23, where permissions come with the install, and from API
        // 23 with both permissions already held. When they are missing, request code 7 makes
        // onRequestPermissionsResult run it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ensurePermissions(7)){
            final String unzipPath = this.getFilesDir() + "/god_data";

            File file = new File(unzipPath);
            Log.e("File", "is : " + file.getAbsolutePath());
            // An existing god_data directory skips extraction, unless the archive's copy is
            // still there: extractAssetZip deletes it only once all is extracted, so a launch
            // after a failed or cut-short extraction runs it again.
            if(!file.exists() || new File(getFilesDir(), "god_data.zip").exists()){
                // Creates god_data ahead of extraction; mkdir does nothing when the directory
                // already exists.
                file.mkdir();
                // Runs asynchronously, so the views below are bound while extraction proceeds
                // behind the non-cancelable progress dialog.
                new UnzipTask("god_data.zip", "god789", "god_data.zip").execute();
            }
        }

        cameraButton = (ImageView) findViewById(R.id.btncamera);
        galleryButton = (ImageView) findViewById(R.id.btngallery);
        creationButton = (ImageView) findViewById(R.id.btncreation);
        drawerIcon = (ImageView) findViewById(R.id.draweriv);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        moreAppsLayout = (LinearLayout) findViewById(R.id.moreapps_ly);
        rateUsLayout = (LinearLayout) findViewById(R.id.rateus_ly);
        shareAppLayout = (LinearLayout) findViewById(R.id.shareapp_ly);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.privacypolicy_ly);

        // Every bound view shares this activity as listener, so a new clickable view needs both a
        // binding here and a case in onClick.
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        creationButton.setOnClickListener(this);
        drawerIcon.setOnClickListener(this);
        moreAppsLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
    }

    /**
     * Resumes the action behind request codes 1 to 3 once every permission asked for was granted
     * (an empty answer is a cancelled request), or the extraction behind 7.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Continue with the action that requested the permissions
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            Intent mycreation = null;
            Intent pictureIntent = null;
            int requestCodeScreen = 0;
            // Rebuilds the intent onClick would have built for that code, with the same activity
            // request codes 4 and 5.
            switch (requestCode) {
                case 1: {
                    pictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(tempPhotoFile));
                    requestCodeScreen = 4;
                    break;
                }
                case 2: {
                    pictureIntent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pictureIntent.setType("image/*");
                    requestCodeScreen = 5;
                    break;
                }

                // Creations needs no result, so it starts directly and returns before
                // startActivityForResult.
                case 3: {
                    mycreation=new Intent(StartingScreen.this,MyCreationScreen.class);
                    startActivity(mycreation);
                    return;
                }

                default: {
                    return;
                }
            }

            // Only cases 1 and 2 reach this point, and both set pictureIntent.
            startActivityForResult(pictureIntent, requestCodeScreen);
        }
        else if(requestCode == 7) {
            final String unzipPath = this.getFilesDir() + "/god_data";

            File file = new File(unzipPath);
            Log.e("File", "is : " + file.getAbsolutePath());
            if(!file.exists() || new File(getFilesDir(), "god_data.zip").exists()){
                file.mkdir();
                new UnzipTask("god_data.zip", "god789", "god_data.zip").execute();
            }
        }
    }

}
