package cah.photo.myphotowithgod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cah.photo.myphotowithgod.Library.CutState;
import cah.photo.myphotowithgod.Library.DrawingView;

/**
 * Free cut screen. The picture is fitted into the picture area and a DrawingView of the same size
 * lies over it, so a finger draws an outline in the shown picture's pixels. Cut clips the shown
 * picture to that outline and hands it on through the static croppedBitmap.
 */
public class FreeCuttingScreen extends Activity implements View.OnClickListener {

    /**
     * Static hand-off slot. After cut it holds the cut-out: transparent outside the outline and
     * cropped to the outline's box. ImageEraseScreen, EchoMirrorScreen and ImageEditingScreen
     * read it.
     */
    public static Bitmap croppedBitmap;

    ImageView backButton, cutButton, pictureView, zoomView;
    RelativeLayout pictureLayout;
    DrawingView drawingView;
    /**
     * The picture as loaded, before it is fitted to the picture area.
     */
    Bitmap sourceBitmap;
    /**
     * The picture at the size it is shown. The outline's coordinates are pixels of this bitmap.
     */
    Bitmap shownBitmap;
    /**
     * Who started this screen, told apart by the extra each caller passes: StartingScreen passes
     * fc_isFromMain, EditingScreen's echo passes img_path, ImageEditingScreen passes none.
     */
    boolean fromMain, fromEcho;

    /**
     * Decodes the file at path, halving it while the halved picture still covers the screen's
     * width or height, so it stays large enough to fill the screen when fitted. For example a
     * 4000x3000 photo on a 1080x1920 screen is decoded at 2000x1500. Returns null when the file
     * does not decode.
     */
    private Bitmap decodeForScreen(String path) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= dm.widthPixels
                || options.outHeight / (sampleSize * 2) >= dm.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Runs once the picture area has its size. The picture is scaled to fit inside it at its own
     * aspect ratio, e.g. 2000x1500 into a 1080x1700 area gives 1080x810, and the DrawingView is
     * made exactly that size and centred over it.
     */
    private void setupPicture() {
        float scale = Math.min((float) pictureLayout.getWidth() / sourceBitmap.getWidth(),
                (float) pictureLayout.getHeight() / sourceBitmap.getHeight());
        int shownWidth = Math.round(sourceBitmap.getWidth() * scale);
        int shownHeight = Math.round(sourceBitmap.getHeight() * scale);
        shownBitmap = Bitmap.createScaledBitmap(sourceBitmap, shownWidth, shownHeight, true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(shownWidth, shownHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pictureView.setLayoutParams(params);
        pictureView.setImageBitmap(shownBitmap);
        zoomView.setImageBitmap(shownBitmap);

        drawingView = new DrawingView(this, shownWidth, shownHeight);
        ((RelativeLayout.LayoutParams) drawingView.getLayoutParams())
                .addRule(RelativeLayout.CENTER_IN_PARENT);
        // The view enables cut at the end of each stroke and shows zoomView while a finger is
        // down.
        drawingView.setImageButton(cutButton);
        drawingView.setZoom(zoomView);
        drawingView.setMain(pictureLayout);
        pictureLayout.addView(drawingView);
    }

    /**
     * Clips shownBitmap to the drawn outline and crops it to the outline's box, minX..maxX by
     * minY..maxY inclusive, kept inside the picture. A box from (100,50) to (300,250) gives a
     * 201x201 bitmap. The result goes into croppedBitmap.
     */
    private void cutOutline() {
        // Every entry of strokePaths refers to the same stroke path, which DrawingView closes
        // back to its start point when the finger lifts.
        Path outline = CutState.strokePaths.get(0).first;

        int left = Math.max(CutState.minX, 0);
        int top = Math.max(CutState.minY, 0);
        int right = Math.min(CutState.maxX, shownBitmap.getWidth() - 1);
        int bottom = Math.min(CutState.maxY, shownBitmap.getHeight() - 1);

        Bitmap cut = Bitmap.createBitmap(right - left + 1, bottom - top + 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        canvas.translate(-left, -top);
        // The filled outline is drawn first; SRC_IN then keeps the picture only where that fill
        // is, so everything outside the outline stays transparent.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(outline, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(shownBitmap, 0, 0, paint);
        croppedBitmap = cut;
    }

    /**
     * Back always reports RESULT_CANCELED and leaves croppedBitmap as it is.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnfcback:
                onBackPressed();
                break;
            case R.id.btnfccut:
                cutOutline();
                // From the home screen the cut-out goes on to the erase screen. From the echo
                // flow it goes to EchoMirrorScreen, whose answer comes to onActivityResult. From
                // ImageEditingScreen it is returned as RESULT_OK.
                if (fromMain) {
                    startActivity(new Intent(FreeCuttingScreen.this, ImageEraseScreen.class));
                    finish();
                } else if (fromEcho) {
                    startActivityForResult(new Intent(FreeCuttingScreen.this, EchoMirrorScreen.class), 401);
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
        }
    }

    /**
     * EchoMirrorScreen's RESULT_OK is passed back to EditingScreen. On cancel the user stays here
     * and may cut again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 401 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freecuttingscreen);

        backButton = (ImageView) findViewById(R.id.btnfcback);
        cutButton = (ImageView) findViewById(R.id.btnfccut);
        pictureLayout = (RelativeLayout) findViewById(R.id.fcmainlay);
        pictureView = (ImageView) findViewById(R.id.fcimage);
        zoomView = (ImageView) findViewById(R.id.fczoom);

        backButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        // Cut stays off until DrawingView enables it when the first stroke ends.
        cutButton.setEnabled(false);

        // The extras are checked rather than the callers' static awaitingResult flags, which can
        // be left over from an earlier visit.
        Intent intent = getIntent();
        fromMain = intent.hasExtra("fc_isFromMain");
        fromEcho = intent.hasExtra("img_path");
        if (fromMain) {
            sourceBitmap = decodeForScreen(intent.getStringExtra("fc_isFromMain"));
        } else if (fromEcho) {
            sourceBitmap = decodeForScreen(intent.getStringExtra("img_path"));
        } else {
            sourceBitmap = ImageEditingScreen.mainBitmap;
        }

        // A path that decodes to nothing, including the null path the callers pass when their
        // lookups failed, ends the screen.
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The picture is fitted once the area has been measured; the listener removes itself so
        // later layout passes don't add a second DrawingView.
        pictureLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pictureLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupPicture();
                    }
                });
    }
}
