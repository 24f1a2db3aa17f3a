/*
 * Hosts the photo editing screen: a main image, an overlaid echo image and a row of buttons, each
 * launching another screen for a result or acting in place. Results come back through
 * onActivityResult, keyed by request code, and most take their bitmap from static fields rather
 * than from the Intent, so currentBitmap and the other screens' static bitmaps are the shared
 * state. Camera and gallery picks both lead into FreeCuttingScreen, whose result (104) fills the
 * echo image. Saving renders the whole edit layout to a JPEG in the app folder, registers it with
 * the media scanner and moves on to DisplayImageScreen.
 */
package cah.photo.myphotowithgod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import cah.photo.myphotowithgod.touch.EraseTouchListener;

@SuppressWarnings("deprecation")
public class EditingScreen extends AppCompatActivity implements OnClickListener {

    /**
     * Static flag, set to true just before a child screen is launched and set back to false only
     * when that screen returns RESULT_CANCELED; a successful result leaves it true.
     */
    public static boolean awaitingResult = false;
    /**
     * Static, so it outlives this activity instance; it starts as ImageEditingScreen.finalBitmap
     * and is reassigned from the results of request codes 103 and 105 and by the reset button.
     */
    public static Bitmap currentBitmap;
    /**
     * Where the camera writes its capture; the same path is handed to FreeCuttingScreen when
     * request code 4 succeeds.
     */
    File tempFile;
    /**
     * Folder chosen once in onCreate by getAppDirectory; saveImage writes into it.
     */
    File appDir;
    Uri savedUri;
    /**
     * Set by saveImage and passed to DisplayImageScreen as the "imgPath" extra.
     */
    String savedPath;
    ImageView mainImage;
    ImageView echoImage;
    ImageView backButton;
    ImageView resetButton;
    ImageView saveButton;
    ImageView splashButton;
    ImageView blurButton;
    ImageView echoButton;
    ImageView bgChangeButton;
    ImageView bgColorButton;
    ImageView cameraButton;
    ImageView galleryButton;
    ImageView closeButton;
    RelativeLayout editLayout;

    /**
     * Expects a non-null cursor with at least one row and a DATA column; otherwise this throws,
     * and the gallery handler catches it. The cursor is closed either way.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj,
                null, null, null);
        String result;
        try {
            // Throws IllegalArgumentException when the DATA column is absent, which the gallery
            // handler treats as a failed lookup.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return result;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String filePath;
        // A null projection asks for every column, so the DATA column is looked up by name
        // afterwards.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    // asks before replacing the background
    private void showBackgroundChangeDialog() {
        // The buttons are crossed over: the positive button is labelled CANCEL and only closes the
        // dialog, while the negative one, labelled OK, opens ImageFullBackgroundScreen with
        // request code 105.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Intent i = new Intent(EditingScreen.this, ImageFullBackgroundScreen.class);
                        startActivityForResult(i, 105);
                        break;
                }
            }
        };

        AlertDialog alert = new AlertDialog.Builder(this).setMessage("If you change background, your previous changes will be Discarded.").setPositiveButton("CANCEL", dialogClickListener).setNegativeButton("OK", dialogClickListener).show();
        // The message view and buttons are looked up after show(), since the dialog builds its
        // views only once it is shown; before that these lookups would find nothing to style.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        TextView positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        Typeface font = Typeface.createFromAsset(getAssets(), "appfont.ttf");
        messageText.setTypeface(font);
        positiveButton.setTypeface(font);
        negativeButton.setTypeface(font);

        messageText.setTextSize(17);
        negativeButton.setTextSize(15);
        positiveButton.setTextSize(15);
        positiveButton.setTextColor(Color.BLACK);
        negativeButton.setTextColor(Color.BLACK);
    }

    private void showPhotoInitPopup() {
        final Dialog dialog = new Dialog(EditingScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the popup layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.photo_init_popup);

        cameraButton = (ImageView) dialog.findViewById(R.id.btn_camera);
        galleryButton = (ImageView) dialog.findViewById(R.id.btn_gallery);
        closeButton = (ImageView) dialog.findViewById(R.id.btn_close);

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full picture to tempFile instead of
                // returning a thumbnail in the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, 4);
                dialog.dismiss();
            }
        });
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                // Request code 5; the chosen image's Uri comes back in data.getData().
                startActivityForResult(galleryIntent, 5);
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean saveImage() {
        File imageFile = null;
        // imageFile stays null when appDir is null or missing; the first use of it below then
        // throws inside the try, so the method returns false.
        if (null != appDir && appDir.exists()) {
            imageFile = new File(appDir, "god_" + System.currentTimeMillis() + ".jpg");
        }
        try {
            Bitmap saveImg = captureEditedBitmap();

            assert imageFile != null;
            // Both fields are set before anything is written, so they name the target file even
            // when the write fails.
            savedUri = Uri.parse("file://" + imageFile.getPath());
            savedPath = imageFile.getPath();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // JPEG at quality 70 of 100; the stream is closed in finally even if compress or
                // flush throws.
                saveImg.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            // Registers the new file with the media store so galleries list it without waiting for
            // a full rescan.
            MediaScannerConnection.scanFile(EditingScreen.this, new String[]{imageFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private File getAppDirectory() {
        File directory = Environment.getExternalStorageDirectory();
        // This branch calls the same method again, so it returns the same value that was just
        // tested.
        if (directory == null) {
            return Environment.getExternalStorageDirectory();
        }
        File file = new File(directory, getResources().getString(R.string.app_name));
        // Uses an existing folder named after the app, else tries to create it, and if mkdirs
        // fails falls back to the external storage root.
        if (file.exists()) {
            directory = file;
        } else if (file.mkdirs()) {
            directory = file;
        } else {
            directory = Environment.getExternalStorageDirectory();
        }

        return directory;
    }

    public Bitmap captureEditedBitmap() {
        editLayout.postInvalidate();
        // The layout's drawing cache holds everything drawn inside editLayout, both the main and
        // the echo image, so the saved picture matches what is on screen.
        editLayout.setDrawingCacheEnabled(true);
        editLayout.buildDrawingCache();
        // The bitmap is taken from the cache before destroyDrawingCache is called; reversing these
        // two steps would leave nothing to build it from.
        Bitmap bitmap = Bitmap.createBitmap(editLayout.getDrawingCache());
        editLayout.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Request codes are 101 colour splash, 102 blur, 103 background colour, 104 free cutting, 105
     * full background, 4 camera and 5 gallery.
     * awaitingResult is set before each launch and cleared only on cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For codes 101 and 102 this method does not assign currentBitmap; it shows whatever
        // currentBitmap holds when the result arrives.
        if (requestCode == 101) {
            if (RESULT_OK == resultCode) {
                mainImage.setImageBitmap(currentBitmap);
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }
        if (requestCode == 102) {
            if (RESULT_OK == resultCode) {
                mainImage.setImageBitmap(currentBitmap);
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }
        if (requestCode == 103) {
            if (RESULT_OK == resultCode) {
                // The colour screen hands its output back through its static coloredBitmap, which
                // becomes the new currentBitmap.
                currentBitmap = ColorImageScreen.coloredBitmap;
                mainImage.setImageBitmap(currentBitmap);
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }
        if (requestCode == 104) {
            if (RESULT_OK == resultCode) {
                // FreeCuttingScreen is the screen launched with 104, yet the bitmap shown comes
                // from EchoMirrorScreen's static mirrorBitmap, and it goes to the echo layer, not
                // the main image.
                echoImage.setImageBitmap(EchoMirrorScreen.mirrorBitmap);
                Log.e("main", "Return");
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }

        if (requestCode == 4) {

            if (RESULT_OK == resultCode) {
                // A successful capture goes straight on to FreeCuttingScreen with the temp file's
                // path, under request code 104 so its result lands in the echo image.
                Intent i = new Intent(EditingScreen.this, FreeCuttingScreen.class);
                awaitingResult = true;
                i.putExtra("img_path", tempFile.getAbsolutePath());
                startActivityForResult(i, 104);
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }

        if (requestCode == 5) {
            if (RESULT_OK == resultCode) {
                // When both path lookups fail, the toast shows and FreeCuttingScreen is not
                // started.
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    String selectedpath = null;
                    try {
                        // The null-projection lookup runs first; if it throws, the DATA-only
                        // lookup is tried, and only when both throw does the toast appear. A null
                        // data Intent skips the whole branch silently.
                        selectedpath = EditingScreen.getPathFromUri(getApplicationContext(), selectedImageUri);
                    } catch (Exception ex1) {
                        try {
                            selectedpath = EditingScreen.getRealPathFromUri(getApplicationContext(), selectedImageUri);
                        } catch (Exception ex2) {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    try {
                        Intent i = new Intent(EditingScreen.this, FreeCuttingScreen.class);
                        awaitingResult = true;
                        i.putExtra("img_path", selectedpath);
                        startActivityForResult(i, 104);
                    } catch (Exception es) {
                        // A failed launch is only logged; awaitingResult has already been set to
                        // true by then.
                        Log.e("err1", es.getMessage() + "-");
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }

        if (requestCode == 105) {
            if (RESULT_OK == resultCode) {
                // On RESULT_OK, data must carry a "bg_path" extra.
                currentBitmap = BitmapFactory.decodeFile(data.getStringExtra("bg_path"));
                mainImage.setImageBitmap(currentBitmap);
            }
        }

    }

    @Override
    public void onBackPressed() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        EditingScreen.this.finish();
                        break;
                }
            }
        };
        // As in the background dialog, the negative button, labelled YES, is the one that finishes
        // the activity; the positive No only closes the dialog.
        android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(this).setMessage("Are you sure to exit without saving work ?").setPositiveButton("No", dialogClickListener).setNegativeButton("YES", dialogClickListener).show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        TextView positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        messageText.setTextSize(18);
        negativeButton.setTextSize(16);
        positiveButton.setTextSize(16);
        Typeface font = Typeface.createFromAsset(getAssets(), "appfont.ttf");
        messageText.setTypeface(font);
        positiveButton.setTypeface(font);
        negativeButton.setTypeface(font);
        positiveButton.setTextColor(Color.BLACK);
        negativeButton.setTextColor(Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnbgchange:

                showBackgroundChangeDialog();
                break;
            case R.id.btnbgcolor:

                // Request codes 101 to 103 differ only in the screen launched; each sets
                // awaitingResult before starting.
                Intent i = new Intent(EditingScreen.this, ColorImageScreen.class);
                awaitingResult = true;
                startActivityForResult(i, 103);
                break;
            case R.id.btnblur:

                Intent i1 = new Intent(EditingScreen.this, ImageBlurScreen.class);
                awaitingResult = true;
                startActivityForResult(i1, 102);
                break;
            case R.id.btncolorsplash:

                Intent i2 = new Intent(EditingScreen.this, ColorSplashScreen.class);
                awaitingResult = true;
                startActivityForResult(i2, 101);
                break;
            case R.id.btnecho:
                // The echo button does not launch a screen itself; it opens the camera or gallery
                // popup, which leads on to request code 4 or 5.
                showPhotoInitPopup();
                break;
            case R.id.btnedtreset:
                // Reset points currentBitmap back at ImageEditingScreen.finalBitmap, the same
                // source onCreate starts from; the echo image is left as it is.
                currentBitmap = ImageEditingScreen.finalBitmap;
                mainImage.setImageBitmap(currentBitmap);
                break;
            case R.id.btneditback:
                onBackPressed();
                break;
            case R.id.btnsave:
                // The screen moves on to the display screen and finishes only when the save
                // succeeded; a failed save leaves the user here with a message.
                if (saveImage()) {
                    Toast.makeText(getApplicationContext(), "Save", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(EditingScreen.this, DisplayImageScreen.class);
                    intent.putExtra("imgPath", savedPath);
                    startActivity(intent);
                    EditingScreen.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Save failed. Try again", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editingscreen);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // When external storage is mounted the temp capture goes to its root; otherwise it goes to
        // the app's private files folder.
        tempFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(
                Environment.getExternalStorageDirectory(), "temp_photo.jpeg")
                : new File(getFilesDir(), "temp_photo.jpeg");
        appDir = getAppDirectory();

        mainImage = (ImageView) findViewById(R.id.mainimg);
        // The screen starts from ImageEditingScreen's static result, so that field must be set
        // before this activity is created.
        currentBitmap = ImageEditingScreen.finalBitmap;
        mainImage.setImageBitmap(currentBitmap);

        echoImage = (ImageView) findViewById(R.id.echoimages);
        backButton = (ImageView) findViewById(R.id.btneditback);

        splashButton = (ImageView) findViewById(R.id.btncolorsplash);
        blurButton = (ImageView) findViewById(R.id.btnblur);
        echoButton = (ImageView) findViewById(R.id.btnecho);
        bgChangeButton = (ImageView) findViewById(R.id.btnbgchange);
        bgColorButton = (ImageView) findViewById(R.id.btnbgcolor);
        saveButton = (ImageView) findViewById(R.id.btnsave);
        editLayout = (RelativeLayout) findViewById(R.id.maineditlay);
        resetButton = (ImageView) findViewById(R.id.btnedtreset);

        splashButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        echoButton.setOnClickListener(this);
        bgChangeButton.setOnClickListener(this);
        bgColorButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // touch handling for the echo image
        echoImage.setOnTouchListener(new EraseTouchListener());

    }

}
