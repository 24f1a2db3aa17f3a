/*
 * Lets the user erase parts of a bitmap in an EraseView, switching between zoom, manual erase,
 * magic erase and repair modes, and hands the edited bitmap on through the static secondbitmap.
 * onCreate takes the source bitmap from a static field of another screen, chosen by
 * ImageEditingScreen.awaitingResult and EchoMirrorScreen.erasing. After a 20 ms delay it registers
 * a one-shot layout listener on lmain. Once lmain has a measured height, setupEraseView fits the
 * bitmap into the screen width and that height, adds the EraseView and starts in zoom mode.
 * Buttons then change the view's mode and the highlighted button, and seekbars push brush,
 * pointer, smoothing and threshold values into the view.
 */
package cah.photo.myphotowithgod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cah.photo.myphotowithgod.Library.CheckerDrawable;
import cah.photo.myphotowithgod.Library.EraseView;
import cah.photo.myphotowithgod.Library.ScreenUtils;
import cah.photo.myphotowithgod.touch.EraseTouchListener;

public class ImageEraseScreen extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Null until setupEraseView runs, so every click and seekbar handler depends on the delayed
     * setup having finished.
     */
    EraseView eraseView;
    Bitmap bitmap;
    /**
     * Static so the result outlives this activity; every branch of the done button stores the
     * edited bitmap here before finishing.
     */
    public static Bitmap secondbitmap;
    SeekBar sbpointer, sberaserbrushsize, sbcurvesmooth, sbpercentage;
    ImageView btnerasezoom, btnerase, btnredo, btnundo, btnreset, btndone,
            btnmagicerase, btnrepair, btneraseback;
    LinearLayout lrepair, lmagic;
    private RelativeLayout lmain;
    /**
     * Both set in setupEraseView: the display width in pixels and the measured height of lmain,
     * which together give the EraseView's own size.
     */
    int displayWidth, layoutheight;
    /**
     * Measured height of lmain, taken in the layout listener; it stays 0 until that listener runs
     * and caps the fitted image height.
     */
    int image_height = 0;
    private int screenHeight;
    private int screenWidth;

    /**
     * Width of the fitted image, rounded up so it never falls short of the exact scaled width.
     */
    int scaleWidth = 0;

    /**
     * Waits for lmain to be measured before building the EraseView, because the fit needs its real
     * height.
     */
    private void setupViews() {
        final ViewTreeObserver observer = lmain.getViewTreeObserver();
        if (observer.isAlive()) {

            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Removing the listener first keeps later layout passes from adding a second
                    // EraseView; below API 16 it has its older name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        lmain.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    } else {
                        lmain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // lmain's measured height is the room the image can take vertically.
                    image_height = lmain.getMeasuredHeight();
                    Log.e(" FIRST image_height ", "Height is " + image_height);


                    setupEraseView();
                }
            });
            // The first layout pass may have run before this listener was added 20 ms after
            // onCreate, so another pass is asked for.
            lmain.requestLayout();
        }
    }

    /**
     * Called after the view has been measured
     */
    private void setupEraseView() {
        // Posting runs the setup on the UI thread after the current layout pass has finished.
        lmain.post(new Runnable() {
            @Override
            public void run() {
                displayWidth = getResources().getDisplayMetrics().widthPixels;
                layoutheight = image_height;
                Log.e("image_height ", "Height is " + image_height);

                // Height the bitmap would have at full screen width; integer division truncates.
                // With a 1080 px screen and an 800x600 bitmap: 1080*600/800 = 810.
                int fullWidthHeight = (ScreenUtils.getScreenWidth() * bitmap
                        .getHeight()) / bitmap.getWidth();
                // The smaller of the full-width height and the available height wins. With 810
                // against 1500 the height is 810, with 810 against 700 it is 700.
                if (fullWidthHeight <= image_height) {
                    EraseState.fittedHeight = fullWidthHeight;
                } else {
                    EraseState.fittedHeight = image_height;

                }

                // Width keeps the bitmap's aspect ratio at the fitted height: 700*800/600 =
                // 933.33, which ceil turns into 934; at 810 it is exactly 1080.
                float fittedWidth = ((float) EraseState.fittedHeight * bitmap
                        .getWidth()) / bitmap.getHeight();
                scaleWidth = (int) Math.ceil(fittedWidth);

                // The image is drawn at scaleWidth x fittedHeight inside a view that fills
                // displayWidth x layoutheight.
                eraseView = new EraseView(ImageEraseScreen.this, bitmap,
                        scaleWidth, EraseState.fittedHeight, displayWidth,
                        layoutheight);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        displayWidth,
                        layoutheight);

                eraseView.setLayoutParams(params);

                lmain.addView(eraseView);
                // The view passes through MAGIC_MODE and ends in ZOOM_MODE, which the static
                // currentMode also records.
                eraseView.setMode(EraseView.MAGIC_MODE);
                eraseView.setMode(EraseView.ZOOM_MODE);
                EraseView.currentMode = EraseView.ZOOM_MODE;
                // In zoom mode an EraseTouchListener gets the touches; the erase modes later clear
                // it.
                eraseView.setOnTouchListener(new EraseTouchListener());

                // Caches the view's current bitmap in the shared EraseState, and both flags start
                // off for zoom mode.
                EraseState.cachedBitmap = eraseView.getBitmap();

                EraseState.magicEnabled = false;
                EraseState.eraseEnabled = false;
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Leaving with back returns RESULT_CANCELED and no edited bitmap.
        setResult(RESULT_CANCELED, new Intent());
        finish();

    }

    @Override
    public void onClick(View v) {
        // The mode buttons are exclusive: each one highlights itself with whole_presscolor, clears
        // the others and shows the seekbar panel that fits its mode.
        switch (v.getId()) {
            case R.id.btneraseundo:

                eraseView.undo();

                break;
            case R.id.btnmagicerase:
                btnmagicerase.setImageResource(R.drawable.magic_eraser_presed);
                btnmagicerase
                        .setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                btnrepair.setImageResource(R.drawable.repair_unpresed);
                btnrepair.setBackgroundColor(Color.TRANSPARENT);
                btnerasezoom.setImageResource(R.drawable.erasezoom_unpresed);
                btnerasezoom.setBackgroundColor(Color.TRANSPARENT);
                btnerase.setImageResource(R.drawable.eraser_unpresed);
                btnerase.setBackgroundColor(Color.TRANSPARENT);
                lrepair.setVisibility(View.GONE);
                lmagic.setVisibility(View.VISIBLE);

                // With no OnTouchListener, touches go to EraseView's own touch handling instead of
                // the zoom listener.
                eraseView.setOnTouchListener(null);

                eraseView.setMode(EraseView.MAGIC_MODE);

                break;
            case R.id.btnrepair:

                btnerasezoom.setImageResource(R.drawable.erasezoom_unpresed);
                btnerasezoom.setBackgroundColor(Color.TRANSPARENT);
                btnerase.setImageResource(R.drawable.eraser_unpresed);
                btnerase.setBackgroundColor(Color.TRANSPARENT);

                btnmagicerase.setImageResource(R.drawable.magic_eraser_unpresed);
                btnmagicerase.setBackgroundColor(Color.TRANSPARENT);
                btnrepair.setImageResource(R.drawable.repair_presed);
                btnrepair
                        .setBackgroundColor(getResources().getColor(R.color.whole_presscolor));

                lrepair.setVisibility(View.VISIBLE);
                lmagic.setVisibility(View.GONE);

                // Repair mode uses the same brush panel, lrepair, as manual erase.
                eraseView.setOnTouchListener(null);
                eraseView.setMode(EraseView.REPAIR_MODE);

                break;

            case R.id.btneraseredo:

                eraseView.redo();

                break;

            case R.id.btneraseback:
                onBackPressed();
                break;

            case R.id.btnerasereset:

                // Resets the view first, then restores the seekbar defaults from onCreate.
                eraseView.reset();
                // These setProgress calls fire onProgressChanged, which pushes the default brush,
                // pointer, smooth and threshold values into eraseView.
                sbpercentage.setProgress(0);
                sberaserbrushsize.setProgress(40);
                sbpointer.setProgress(100);
                sbcurvesmooth.setProgress(0);
                break;

            case R.id.btnerasezoom:

                // Sets both the instance mode and the static currentMode, then puts the zoom
                // listener back, the same steps setupEraseView runs.
                eraseView.setMode(EraseView.ZOOM_MODE);
                EraseView.currentMode = EraseView.ZOOM_MODE;
                eraseView.setOnTouchListener(new EraseTouchListener());

                // Re-caches the bitmap so EraseState holds the edits made so far.
                EraseState.cachedBitmap = eraseView.getBitmap();

                EraseState.magicEnabled = false;
                EraseState.eraseEnabled = false;

                lrepair.setVisibility(View.GONE);
                lmagic.setVisibility(View.GONE);
                btnmagicerase.setImageResource(R.drawable.magic_eraser_unpresed);
                btnmagicerase.setBackgroundColor(Color.TRANSPARENT);
                btnrepair.setImageResource(R.drawable.repair_unpresed);
                btnrepair.setBackgroundColor(Color.TRANSPARENT);

                btnerasezoom.setImageResource(R.drawable.erasezoom_presed);
                btnerasezoom.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                btnerase.setImageResource(R.drawable.eraser_unpresed);
                btnerase.setBackgroundColor(Color.TRANSPARENT);
                break;

            case R.id.btnerase:

                // Clearing the zoom listener lets the view handle drawing touches directly.
                eraseView.setOnTouchListener(null);
                // mode 0 is the manual erase mode
                eraseView.setMode(0);

                lrepair.setVisibility(View.VISIBLE);
                lmagic.setVisibility(View.GONE);
                btnmagicerase.setImageResource(R.drawable.magic_eraser_unpresed);
                btnmagicerase.setBackgroundColor(Color.TRANSPARENT);
                btnrepair.setImageResource(R.drawable.repair_unpresed);
                btnrepair.setBackgroundColor(Color.TRANSPARENT);

                btnerasezoom.setImageResource(R.drawable.erasezoom_unpresed);
                btnerasezoom.setBackgroundColor(Color.TRANSPARENT);
                btnerase.setImageResource(R.drawable.eraser_presed);
                btnerase.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                break;

            case R.id.btnerasedone:
                // Three outcomes. If the editing screen is waiting for a result, the screen
                // returns RESULT_OK. Otherwise, outside the mirror flow it opens
                // ImageEditingScreen, and inside the mirror flow it returns RESULT_OK. All three
                // store the bitmap and finish.
                if (ImageEditingScreen.awaitingResult) {

                    secondbitmap = eraseView.getBitmap();

                    setResult(RESULT_OK, new Intent());
                } else {
                    if (!EchoMirrorScreen.erasing) {
                        secondbitmap = eraseView.getBitmap();

                        startActivity(new Intent(ImageEraseScreen.this, ImageEditingScreen.class));

                    } else {
                        secondbitmap = eraseView.getBitmap();

                        setResult(RESULT_OK, new Intent());

                    }

                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageerasescreen);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels; screenWidth picks the scale of the bitmap below.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        lmain = (RelativeLayout) findViewById(R.id.mainlayview);

        // Chooses the source: the editing screen's mainBitmap, the mirror screen's bitmap, or the
        // free-cut cropped bitmap.
        if (ImageEditingScreen.awaitingResult) {
            secondbitmap = ImageEditingScreen.mainBitmap;
            // Screens wider than 720 px keep the full bitmap. Narrower ones get half size on each
            // side without filtering, so 1000x800 becomes 500x400.
            if (screenWidth > 720) {
                Log.e("1080p", "1080p");
            } else {
                Log.e("720p", "720p");
                secondbitmap = Bitmap.createScaledBitmap(secondbitmap, secondbitmap.getWidth() / 2,
                        secondbitmap.getHeight() / 2, false);
            }

        } else {
            if (EchoMirrorScreen.erasing) {
                secondbitmap = EchoMirrorScreen.mirrorBitmap;
            } else secondbitmap = FreeCuttingScreen.croppedBitmap;
        }
        // cachedBitmap and bitmap refer to the same Bitmap object.
        EraseState.cachedBitmap = secondbitmap;
        bitmap = EraseState.cachedBitmap;

        // With no source bitmap the setup never runs and eraseView stays null.
        if (EraseState.cachedBitmap != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setupViews();
                }
            }, 20);
        }


        btnerasezoom = (ImageView) findViewById(R.id.btnerasezoom);
        btnerase = (ImageView) findViewById(R.id.btnerase);
        btnredo = (ImageView) findViewById(R.id.btneraseredo);
        btnundo = (ImageView) findViewById(R.id.btneraseundo);
        btnreset = (ImageView) findViewById(R.id.btnerasereset);
        lrepair = (LinearLayout) findViewById(R.id.seekbarlay);
        lmagic = (LinearLayout) findViewById(R.id.magicseekview);
        btndone = (ImageView) findViewById(R.id.btnerasedone);
        btnmagicerase = (ImageView) findViewById(R.id.btnmagicerase);
        btnrepair = (ImageView) findViewById(R.id.btnrepair);
        btneraseback = (ImageView) findViewById(R.id.btneraseback);

        sberaserbrushsize = (SeekBar) findViewById(R.id.eraseseekbrushsize);
        // Brush progress runs 0 to 100 and onProgressChanged adds 30, so sizes run 30 to 130 with
        // a default of 70.
        sberaserbrushsize.setMax(100);
        sberaserbrushsize.setProgress(40);

        sbpointer = (SeekBar) findViewById(R.id.eraseseekpointer);
        // Pointer offset runs 0 to 200, default 100; smoothing runs 0 to 200, default 0.
        sbpointer.setMax(200);
        sbpointer.setProgress(100);

        sbcurvesmooth = (SeekBar) findViewById(R.id.eraseseeksmooth);
        sbcurvesmooth.setMax(200);
        sbcurvesmooth.setProgress(0);

        // Magic threshold runs 0 to 100, default 0.
        sbpercentage = (SeekBar) findViewById(R.id.seekperc);
        sbpercentage.setMax(100);
        sbpercentage.setProgress(0);

        // Listeners are attached after the initial setProgress calls, so those defaults never
        // reach eraseView, which does not exist yet.
        sbpointer.setOnSeekBarChangeListener(this);
        sberaserbrushsize.setOnSeekBarChangeListener(this);
        sbcurvesmooth.setOnSeekBarChangeListener(this);
        sbpercentage.setOnSeekBarChangeListener(this);


        btnerasezoom.setOnClickListener(this);
        btnerase.setOnClickListener(this);
        btnredo.setOnClickListener(this);
        btnundo.setOnClickListener(this);
        btnreset.setOnClickListener(this);
        btndone.setOnClickListener(this);
        btnmagicerase.setOnClickListener(this);
        btnrepair.setOnClickListener(this);
        btneraseback.setOnClickListener(this);

        // Puts a checkerboard behind the view; below API 16 only the older setter exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            lmain.setBackgroundDrawable(CheckerDrawable.create());
        } else {
            lmain.setBackground(CheckerDrawable.create());
        }
    }

    /**
     * Also runs for programmatic setProgress calls, such as the reset button's, not only for user
     * drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.eraseseekbrushsize:

                // Offset of 30 keeps the brush from reaching zero: progress 0 gives 30.
                eraseView.setBrushSize(progress + 30);
                break;

            case R.id.eraseseekpointer:

                // The pointer offset only applies in manual erase (mode 0) and repair mode; in
                // other modes moving it does nothing.
                if (eraseView.getMode() == 0 || EraseView.REPAIR_MODE == eraseView.getMode()) {
                    eraseView.setCircleSpace(progress);
                }
                break;

            case R.id.eraseseeksmooth:
                eraseView.setEraseSmooth(progress);
                break;

            case R.id.seekperc:
                // A new threshold is reapplied at once in magic or smooth mode, then the view
                // redraws in every mode.
                eraseView.setMagicThreshold(progress);
                if (eraseView.getMode() == EraseView.MAGIC_MODE) {
                    eraseView.applyMagicErase();
                } else if (eraseView.getMode() == EraseView.SMOOTH_MODE) {
                    eraseView.applyRepair();
                }
                eraseView.refreshView();

                break;

            default:
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
