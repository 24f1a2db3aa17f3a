package cah.photo.myphotowithgod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cah.photo.myphotowithgod.Library.HorizontalSlideColorPicker;

/**
 * Background-colour screen. The picture from EditingScreen.currentBitmap is drawn over the colour
 * picked on the slider, so its transparent parts take that colour. The result is kept in the
 * static coloredBitmap, which EditingScreen reads after RESULT_OK.
 */
public class ColorImageScreen extends Activity implements View.OnClickListener {

    /**
     * The picture over the picked colour; remade at each colour change.
     */
    public static Bitmap coloredBitmap;

    Bitmap picture;
    ImageView preview;
    ImageView btnback, btndone;
    HorizontalSlideColorPicker colorPicker;

    /**
     * Fills a bitmap of the picture's size with the colour, then draws the picture over it:
     * opaque pixels keep their colour, transparent ones show the fill.
     */
    private Bitmap colorBehind(int color) {
        Bitmap out = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(color);
        canvas.drawBitmap(picture, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        return out;
    }

    private void applyColor(int color) {
        coloredBitmap = colorBehind(color);
        preview.setImageBitmap(coloredBitmap);
    }

    @Override
    public void onBackPressed() {
        // EditingScreen does not read coloredBitmap after RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btncolorback:
                onBackPressed();
                break;
            case R.id.btncolordone:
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
        setContentView(R.layout.colorimagescreen);

        picture = EditingScreen.currentBitmap;

        preview = (ImageView) findViewById(R.id.colorpreview);
        colorPicker = (HorizontalSlideColorPicker) findViewById(R.id.color_slider);
        btnback = (ImageView) findViewById(R.id.btncolorback);
        btndone = (ImageView) findViewById(R.id.btncolordone);

        btnback.setOnClickListener(this);
        btndone.setOnClickListener(this);

        applyColor(colorPicker.getColor());
        // The picker reports each new colour as "#aarrggbb".
        colorPicker.setOnColorChangedListener(new HorizontalSlideColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(String color) {
                applyColor(Color.parseColor(color));
            }
        });
    }
}
