package cah.photo.myphotowithgod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * Blur screen. The picture from EditingScreen.currentBitmap shows in a DrawingView whose brush
 * texture is a blurred copy of it, so strokes paint the blurred pixels in place. On done the
 * painted bitmap goes back through EditingScreen.currentBitmap with RESULT_OK.
 */
public class ImageBlurScreen extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    DrawingView drawingView;
    RelativeLayout blurLayout;
    ImageView btnback, btndone, btnundo, btnredo;
    SeekBar sbbrush;
    Bitmap picture;
    Bitmap blurredBitmap;

    /**
     * Box blur over the pixels, one horizontal and one vertical pass with running sums. Colours
     * are weighted by their alpha, so transparent pixels don't darken the edges of the figure.
     */
    static Bitmap boxBlur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blurPass(pixels, temp, w, h, 1, w, radius);
        blurPass(temp, pixels, h, w, w, 1, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction. A line holds len
     * pixels step apart, and the lines start lineStep apart; the window is clamped at the ends.
     */
    private static void blurPass(int[] in, int[] out, int len, int lines, int step, int lineStep,
                                 int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            int count = 0;
            // the window first covers pixels 0..radius-1
            for (int i = 0; i < radius && i < len; i++) {
                int c = in[start + i * step];
                int a = c >>> 24;
                sa += a;
                sr += ((c >> 16) & 0xff) * a;
                sg += ((c >> 8) & 0xff) * a;
                sb += (c & 0xff) * a;
                count++;
            }
            for (int i = 0; i < len; i++) {
                int add = i + radius;
                if (add < len) {
                    int c = in[start + add * step];
                    int a = c >>> 24;
                    sa += a;
                    sr += ((c >> 16) & 0xff) * a;
                    sg += ((c >> 8) & 0xff) * a;
                    sb += (c & 0xff) * a;
                    count++;
                }
                int drop = i - radius - 1;
                if (drop >= 0) {
                    int c = in[start + drop * step];
                    int a = c >>> 24;
                    sa -= a;
                    sr -= ((c >> 16) & 0xff) * a;
                    sg -= ((c >> 8) & 0xff) * a;
                    sb -= (c & 0xff) * a;
                    count--;
                }
                int value = 0;
                if (sa > 0) {
                    value = (int) (sa / count) << 24 | (int) (sr / sa) << 16
                            | (int) (sg / sa) << 8 | (int) (sb / sa);
                }
                out[start + i * step] = value;
            }
        }
    }

    /**
     * Runs once the area between the bars has its size: fits the picture into it, hands the
     * picture and that size to the drawing view before the view's own layout pass, and makes the
     * brush texture a blurred copy at the size the view's bitmap takes.
     */
    private void setupDrawingView() {
        blurLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blurLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float scale = Math.min((float) blurLayout.getWidth() / picture.getWidth(),
                        (float) blurLayout.getHeight() / picture.getHeight());
                int width = Math.round(picture.getWidth() * scale);
                int height = Math.round(picture.getHeight() * scale);

                drawingView.setBitmapAndSize(picture, width, height);

                // DrawingView scales its bitmap to width+1 x height+1, so the texture matches that.
                Bitmap scaled = Bitmap.createScaledBitmap(picture, width + 1, height + 1, true);
                blurredBitmap = boxBlur(scaled, Math.max(2, Math.min(width, height) / 40));
                drawingView.setBrushTexture(blurredBitmap, sbbrush.getProgress() + 10);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                drawingView.setLayoutParams(params);
                drawingView.setVisibility(View.VISIBLE);
            }
        });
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
            case R.id.btnblurback:
                onBackPressed();
                break;
            case R.id.btnblurundo:
                drawingView.undo();
                break;
            case R.id.btnblurredo:
                drawingView.redo();
                break;
            case R.id.btnblurdone:
                EditingScreen.currentBitmap = drawingView.getBitmap();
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
        setContentView(R.layout.imageblurscreen);

        picture = EditingScreen.currentBitmap;

        blurLayout = (RelativeLayout) findViewById(R.id.blurlay);
        // The drawing view starts GONE in the layout, so it is laid out only after it has its
        // bitmap and size.
        drawingView = (DrawingView) findViewById(R.id.blurview);

        btnback = (ImageView) findViewById(R.id.btnblurback);
        btndone = (ImageView) findViewById(R.id.btnblurdone);
        btnundo = (ImageView) findViewById(R.id.btnblurundo);
        btnredo = (ImageView) findViewById(R.id.btnblurredo);
        sbbrush = (SeekBar) findViewById(R.id.sbblurbrush);

        btnback.setOnClickListener(this);
        btndone.setOnClickListener(this);
        btnundo.setOnClickListener(this);
        btnredo.setOnClickListener(this);

        sbbrush.setMax(150);
        sbbrush.setProgress(50);
        sbbrush.setOnSeekBarChangeListener(this);

        setupDrawingView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The brush is at least 10 px wide; strokes drawn before keep their own width.
        drawingView.setBrushTexture(blurredBitmap, progress + 10);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
