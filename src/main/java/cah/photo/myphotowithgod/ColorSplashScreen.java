package cah.photo.myphotowithgod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Colour-splash screen. It shows a grey copy of EditingScreen.currentBitmap in a
 * CustomColorSplashView, and strokes paint the picture's own colours back onto it. On done, the
 * painted bitmap goes back through EditingScreen.currentBitmap with RESULT_OK.
 */
public class ColorSplashScreen extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * The picture in colour; the brush paints its pixels.
     */
    public static Bitmap originalBitmap;
    /**
     * Grey copy of originalBitmap, the starting point of the edited bitmap.
     */
    public static Bitmap grayBitmap;

    CustomColorSplashView splashView;
    ImageView btnback, btndone, btncolor, btnmove;
    SeekBar sbbrush;

    /**
     * Draws the bitmap through a zero-saturation colour matrix, so each pixel's red, green and
     * blue become the same luminance value while its alpha is kept.
     */
    private Bitmap toGray(Bitmap src) {
        Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return gray;
    }

    @Override
    public void onBackPressed() {
        // EditingScreen.currentBitmap is left untouched.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsplashback:
                onBackPressed();
                break;
            case R.id.btnsplashcolor:
                // touch mode 0: strokes paint the colour back
                splashView.touchMode = 0;
                break;
            case R.id.btnsplashmove:
                // touch mode 1: a drag pans the picture
                splashView.touchMode = 1;
                break;
            case R.id.btnsplashdone:
                EditingScreen.currentBitmap = splashView.editedBitmap;
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorsplashscreen);

        originalBitmap = EditingScreen.currentBitmap;
        grayBitmap = toGray(originalBitmap);

        // initBitmaps must run before the first layout pass and before any touch.
        splashView = (CustomColorSplashView) findViewById(R.id.splashview);
        splashView.initBitmaps();

        btnback = (ImageView) findViewById(R.id.btnsplashback);
        btndone = (ImageView) findViewById(R.id.btnsplashdone);
        btncolor = (ImageView) findViewById(R.id.btnsplashcolor);
        btnmove = (ImageView) findViewById(R.id.btnsplashmove);
        sbbrush = (SeekBar) findViewById(R.id.sbsplashbrush);

        btnback.setOnClickListener(this);
        btndone.setOnClickListener(this);
        btncolor.setOnClickListener(this);
        btnmove.setOnClickListener(this);

        sbbrush.setMax(150);
        sbbrush.setProgress((int) splashView.brushSize - 10);
        sbbrush.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The brush is at least 10 px wide in bitmap pixels.
        splashView.brushSize = progress + 10;
        splashView.updateBrushWidth();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
