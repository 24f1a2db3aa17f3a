/*
 * Shows one image, taken from FreeCuttingScreen.croppedBitmap, as many repeated and partly faded
 * tiles in an inflated echoview layout, next to twelve effect panels of which OnClickmirror shows
 * one at a time. The user can flip the image, erase parts of it in ImageEraseScreen, switch a
 * touch listener onto every tile, and finally save the result. onCreate inflates echoview without
 * a parent, looks up every tile, panel and button inside it, paints the tiles with
 * applyMirrorBitmap, and only then attaches the tree to echoLayout. The static mirrorBitmap is the
 * shared state: onCreate, flip and a successful erase each replace it, and each replacement is
 * followed by applyMirrorBitmap to repaint every tile. On done, the touchable layout is rendered
 * to a bitmap, trimmed to its drawn bounds and stored back in mirrorBitmap, and the activity
 * finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package cah.photo.myphotowithgod;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cah.photo.myphotowithgod.Library.EchoView;
import cah.photo.myphotowithgod.touch.EraseTouchListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The activity is the one click listener for the mirror, flip, erase, lock, done and back buttons,
 * and onClick tells them apart by view id. OnClickmirror is a separate public handler that takes a
 * View in the same way and picks an effect panel.
 */
public class EchoMirrorScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tile views of the inflated echoview tree, each bound in onCreate to the view whose id has
     * the same name. applyMirrorBitmap gives them all the same bitmap, and enableImageTouch and
     * disableImageTouch switch their touch listeners together. A tile added here must therefore
     * also be added to each of those methods and to the lookup in onCreate.
     */
    ImageView imageAa, imageAb, imageAc, imageAd, imageAe, imageAf, imageBa, imageBb, imageBc, imageBd, imageBe,
            imageBf, imageCa, imageCb, imageCc, imageCd, imageCe, imageDa, imageDb, imageDc, imageDd, imageDe, imageEa,
            imageEb, imageEc, imageEd, imageEe, imageEf, imageEg, imageEh, imageEi, imageFa, imageFb, imageFc,
            imageGa, imageGb, imageGc, imageHa, imageHb, imageHc, imageHd, imageHe, imageHf, imageHg, imageHh,
            imageHi, imageIa, imageIb, imageIc, imageId, imageIe, imageIf, imageJa, imageJb, imageJc, imageJd,
            imageJe, imageJf, imageKa, imageKb, imageKc, imageKd, imageKe, imageKf, imageKg, imageKh, imageKi,
            imageLa, imageLb, imageLc, imageLd, imageLe, imageLf, imageLg, imageLh, imageLi;
    /**
     * mirrorEffect1 to mirrorEffect12 are the twelve panels that OnClickmirror switches between.
     * selectedEffect points at the panel the last frame click chose and stays null until the first
     * such click. touchableLayout is the view that captureTouchableView renders when done is
     * pressed.
     */
    RelativeLayout mainLayout, mirrorEffect1, mirrorEffect2, mirrorEffect3, mirrorEffect4, mirrorEffect5, mirrorEffect6,
            mirrorEffect7, mirrorEffect8, mirrorEffect9, mirrorEffect10, mirrorEffect11, mirrorEffect12, touchableLayout,selectedEffect;
    /**
     * mirrorDoneButton is found in the activity's own layout, while movableButton and
     * mirrorEraseButton come from the echoview tree. closeButton is bound again each time
     * showMirrorPopup builds its dialog, because the button lives in the popup layout.
     */
    ImageView movableButton, mirrorDoneButton, mirrorEraseButton, closeButton;

    /**
     * backButton is found in the activity layout, while mirrorButton and flipButton are found
     * inside the inflated echoview tree.
     */
    ImageView mirrorButton, backButton, flipButton,somecenterImage1,somecenterImage2,somecenterImage3,somecenterImage4,somecenterImage5;

    /**
     * Host view declared in the activity layout. The inflated echoview tree is added to it as the
     * last layout step of onCreate, so nothing from that tree is on screen before then.
     */
    EchoView echoLayout;

    /**
     * True while each tile can be moved, scaled and rotated by touch. Toggled only by the movable
     * button.
     */
    boolean locked=false;

    /**
     * For Mirror Erase
     */
    public static Bitmap mirrorBitmap;
    /**
     * Set to true by the erase button just before ImageEraseScreen is started. onActivityResult
     * clears it when that screen returns RESULT_OK or RESULT_CANCELED. Any other result code
     * leaves it true.
     */
    public static boolean erasing;
    /**
     * Created and loaded in onCreate, and reloaded by its listener after each close. It is shown
     * only from the done branch of onClick, and only when an ad has already loaded.
     */
    InterstitialAd interstitialAd;
    /**
     * Strip of frame thumbnails. The mirror button switches it between VISIBLE and GONE, so while
     * it is hidden it takes no space in the layout.
     */
    private HorizontalScrollView framesScroll;
    private RelativeLayout rootLayout;


    /**
     * Crops a bitmap to the smallest rectangle that holds every pixel whose ARGB value is not 0,
     * which drops fully transparent borders. All pixels are read once into an array, and then the
     * four edges are found in turn, each search narrowed by the edges already found. When no pixel
     * is drawn, every search fails, the bounds keep their starting values of 0 and the full size,
     * and the whole bitmap comes back uncropped.
     */
    static Bitmap trimBitmap(Bitmap bmp) {

//LOOP THROUGH AND FIGURE OUT THE BOUNDING BOX FOR THE DRAWING

        int smallX = 0;
        // largeX and largeY are exclusive bounds, one past the last drawn column or row. That is
        // why they start at the full width and height rather than at width minus one.
        int largeX  = bmp.getWidth();
        int smallY = 0;
        int largeY = bmp.getHeight();

// FIRST FIND THE SMALLEST X
        int [] pixels = new int[bmp.getWidth()*bmp.getHeight()];
        // Copies the pixels in row-major order with a stride equal to the width, so pixel (x, y)
        // sits at index x + y * width; in a 10 pixel wide bitmap, (3, 2) is at index 23. A pixel
        // counts as drawn when its whole ARGB int is non-zero, so a transparent pixel that has
        // colour bits set still counts.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());


        // Walks the columns from the left and, inside each column, from top to bottom; the first
        // column that holds a drawn pixel becomes smallX. The labelled break leaves both loops at
        // once. A plain break would end only the inner loop and let a later column overwrite
        // smallX.
        outerloop:
        for(int x = 0; x < bmp.getWidth();x++){
            for(int y = 0; y < bmp.getHeight();y++){
                if(pixels[x+(y*bmp.getWidth())] != 0){
                    smallX = x;
                    break outerloop;
                }
            }
        }
        // Walks the rows from the top and, inside a row, only from smallX to the right, because
        // columns left of smallX were shown to be empty. The first row with a drawn pixel becomes
        // smallY. The label name can be reused because each label covers only its own loop
        // statement.
        outerloop:
        for(int y = smallY; y < bmp.getHeight();y++){
            for(int x = smallX; x < bmp.getWidth();x++){
                if(pixels[x+(y*bmp.getWidth())] != 0){
                    smallY = y;
                    break outerloop;
                }
            }
        }
        // Scans from the right edge back to smallX, ignoring rows above smallY, since those were
        // already shown to be empty. For a drawing in columns 2 to 5, largeX becomes 6, one past
        // the last drawn column.
        outerloop:
        for(int x = bmp.getWidth()-1; x >= smallX;x--){
            for(int y = bmp.getHeight()-1; y >= smallY;y--){
                if(pixels[x+(y*bmp.getWidth())] != 0){
                    largeX = x + 1;
                    break outerloop;
                }
            }
        }
        // Scans rows upward from the bottom to find largeY, one past the lowest row with a drawn
        // pixel, limited to columns from smallX and rows from smallY.
        outerloop:
        for(int y = bmp.getHeight()-1; y >= smallY;y--){
            for(int x = bmp.getWidth()-1; x >= smallX;x--){
                if(pixels[x+(y*bmp.getWidth())] != 0){
                    largeY = y + 1;
                    break outerloop;
                }
            }
        }
        // The crop starts at (smallX, smallY) and its size is the difference of the bounds.
        // Columns 2 to 5 give a crop 4 pixels wide that starts at column 2.
        return Bitmap.createBitmap(bmp, smallX, smallY,largeX-smallX,largeY-smallY);

    }

    /**
     * Flipping Image
     **/
    public static Bitmap flipBitmap(Bitmap src) {
        // A scale of -1 on x and 1 on y mirrors the image left to right. createBitmap with the
        // full source size applies the matrix, shifts the mirrored result back into positive
        // coordinates, and returns a bitmap of the same width and height with filtering on.
        // Pressing flip twice therefore gives back the original orientation.
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);

    }

    /**
     * Showing the mirror popup with a close button
     **/

    private void showMirrorPopup() {

        // A new dialog is built on every call. In the shown code, onCreate is the only caller.
        final Dialog dialog = new Dialog(EchoMirrorScreen.this);
        // The title bar is removed before setContentView, because a window accepts feature
        // requests only before its content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only what the popup layout draws itself appears,
        // with no default dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable: the back key and taps outside do not dismiss it, so the close button
        // wired below is the only way to close the popup.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mirror_popup);

        // The button is looked up through the dialog and not the activity, because it belongs to
        // the popup layout that was just set as the dialog's content.
        closeButton = (ImageView) dialog.findViewById(R.id.btn_close);
        // if close button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });

        // show does not block, so onCreate carries on binding views while the popup is on screen.
        dialog.show();
    }

    //mirror click
    public void OnClickmirror(View v) {
// Every panel is hidden first, so that after the switch only the chosen panel is made visible
// again.
hideAllFrames();
        // Each case gives its own thumbnail the color_box background and clears the other eleven
        // with resource 0, which removes their backgrounds. It then records the matching panel, so
        // frameN always maps to mirrorEffectN. An id that matches no case leaves selectedEffect at
        // its earlier value.
        switch (v.getId()) {
            case R.id.frame1:

                findViewById(R.id.frame1).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect1;
                break;
            case R.id.frame2:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect2;
                break;
            case R.id.frame3:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect3;
                break;
            case R.id.frame4:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect4;
                break;
            case R.id.frame5:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect5;
                break;
            case R.id.frame6:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect6;
                break;
            case R.id.frame7:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect7;
                break;
            case R.id.frame8:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect8;
                break;
            case R.id.frame9:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect9;
                break;
            case R.id.frame10:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect10;
                break;
            case R.id.frame11:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffect=mirrorEffect11;
                break;
            case R.id.frame12:

                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(R.drawable.color_box);
                selectedEffect=mirrorEffect12;
                break;

        }
        // hideAllFrames has just made every panel INVISIBLE, so this call leaves exactly one panel
        // on screen.
        selectedEffect.setVisibility(View.VISIBLE);

    }

    /**
     * Apply mirror
     **/


    public void applyMirrorBitmap() {
        // Every tile gets the same bitmap object. A change to mirrorBitmap reaches the tiles only
        // through another call here, which is why onCreate, flip and the erase result each call
        // this right after assigning it.
        imageAa.setImageBitmap(mirrorBitmap);
        imageAb.setImageBitmap(mirrorBitmap);
        imageAc.setImageBitmap(mirrorBitmap);
        imageAd.setImageBitmap(mirrorBitmap);
        imageAe.setImageBitmap(mirrorBitmap);
        imageAf.setImageBitmap(mirrorBitmap);
        imageBa.setImageBitmap(mirrorBitmap);
        imageBb.setImageBitmap(mirrorBitmap);
        imageBc.setImageBitmap(mirrorBitmap);
        imageBd.setImageBitmap(mirrorBitmap);
        imageBe.setImageBitmap(mirrorBitmap);
        imageBf.setImageBitmap(mirrorBitmap);
        imageCa.setImageBitmap(mirrorBitmap);
        imageCb.setImageBitmap(mirrorBitmap);
        imageCc.setImageBitmap(mirrorBitmap);
        imageCd.setImageBitmap(mirrorBitmap);
        imageCe.setImageBitmap(mirrorBitmap);
        imageDa.setImageBitmap(mirrorBitmap);
        imageDb.setImageBitmap(mirrorBitmap);
        imageDc.setImageBitmap(mirrorBitmap);
        imageDd.setImageBitmap(mirrorBitmap);
        imageDe.setImageBitmap(mirrorBitmap);
        imageEa.setImageBitmap(mirrorBitmap);
        imageEb.setImageBitmap(mirrorBitmap);
        imageEc.setImageBitmap(mirrorBitmap);
        imageEd.setImageBitmap(mirrorBitmap);
        imageEe.setImageBitmap(mirrorBitmap);
        imageEf.setImageBitmap(mirrorBitmap);
        imageEg.setImageBitmap(mirrorBitmap);
        imageEh.setImageBitmap(mirrorBitmap);
        imageEi.setImageBitmap(mirrorBitmap);
        imageFa.setImageBitmap(mirrorBitmap);
        imageFb.setImageBitmap(mirrorBitmap);
        imageFc.setImageBitmap(mirrorBitmap);
        imageGa.setImageBitmap(mirrorBitmap);
        imageGb.setImageBitmap(mirrorBitmap);
        imageGc.setImageBitmap(mirrorBitmap);
        imageHa.setImageBitmap(mirrorBitmap);
        imageHb.setImageBitmap(mirrorBitmap);
        imageHc.setImageBitmap(mirrorBitmap);
        imageHd.setImageBitmap(mirrorBitmap);
        imageHe.setImageBitmap(mirrorBitmap);
        imageHf.setImageBitmap(mirrorBitmap);
        imageHg.setImageBitmap(mirrorBitmap);
        imageHh.setImageBitmap(mirrorBitmap);
        imageHi.setImageBitmap(mirrorBitmap);
        imageIa.setImageBitmap(mirrorBitmap);
        imageIb.setImageBitmap(mirrorBitmap);
        imageIc.setImageBitmap(mirrorBitmap);
        imageId.setImageBitmap(mirrorBitmap);
        imageIe.setImageBitmap(mirrorBitmap);
        imageIf.setImageBitmap(mirrorBitmap);
        imageJa.setImageBitmap(mirrorBitmap);
        imageJb.setImageBitmap(mirrorBitmap);
        imageJc.setImageBitmap(mirrorBitmap);
        imageJd.setImageBitmap(mirrorBitmap);
        imageJe.setImageBitmap(mirrorBitmap);
        imageJf.setImageBitmap(mirrorBitmap);
        imageKa.setImageBitmap(mirrorBitmap);
        imageKb.setImageBitmap(mirrorBitmap);
        imageKc.setImageBitmap(mirrorBitmap);
        imageKd.setImageBitmap(mirrorBitmap);
        imageKe.setImageBitmap(mirrorBitmap);
        imageKf.setImageBitmap(mirrorBitmap);
        imageKg.setImageBitmap(mirrorBitmap);
        imageKh.setImageBitmap(mirrorBitmap);
        imageKi.setImageBitmap(mirrorBitmap);
        imageLa.setImageBitmap(mirrorBitmap);
        imageLb.setImageBitmap(mirrorBitmap);
        imageLc.setImageBitmap(mirrorBitmap);
        imageLd.setImageBitmap(mirrorBitmap);
        imageLe.setImageBitmap(mirrorBitmap);
        imageLf.setImageBitmap(mirrorBitmap);
        imageLg.setImageBitmap(mirrorBitmap);
        imageLh.setImageBitmap(mirrorBitmap);
        imageLi.setImageBitmap(mirrorBitmap);
        // Fades chosen tiles with setAlpha on a 0 to 255 scale, where 255 is opaque. At 210 about
        // 82 percent shows, at 167 about 65, at 127 about half and at 100 about 39. Tiles not
        // listed keep whatever alpha they already have. A repeat call sets the same values, so
        // repainting after a flip or an erase does not fade tiles any further.
        imageAc.setAlpha(210);
        imageAd.setAlpha(167);
        imageAe.setAlpha(127);
        imageAf.setAlpha(100);
        imageBc.setAlpha(210);
        imageBd.setAlpha(167);
        imageBe.setAlpha(127);
        imageBf.setAlpha(127);
        imageCc.setAlpha(210);
        imageCd.setAlpha(127);
        imageCe.setAlpha(100);
        imageDc.setAlpha(210);
        imageDd.setAlpha(127);
        imageDe.setAlpha(100);
        imageEa.setAlpha(127);
        imageEb.setAlpha(180);
        imageEc.setAlpha(180);
        imageEd.setAlpha(210);
        imageEe.setAlpha(210);
        // The H row steps down in pairs, from 220 through 180 to 127.
        imageHd.setAlpha(220);
        imageHe.setAlpha(220);
        imageHf.setAlpha(180);
        imageHg.setAlpha(180);
        imageHh.setAlpha(127);
        imageHi.setAlpha(127);


    }

    /**
     * For capturing the touchable view and creating a bitmap image
     **/
    public Bitmap captureTouchableView() {
        // postInvalidate only queues a redraw for later. The bitmap itself is produced by
        // buildDrawingCache, which draws the layout's current state right away.
        touchableLayout.postInvalidate();
        // Caching is switched on before the cache is built, because getDrawingCache returns null
        // while caching is disabled.
        touchableLayout.setDrawingCacheEnabled(true);
        touchableLayout.buildDrawingCache();
        // createBitmap runs on the cache before destroyDrawingCache releases it. The caller, the
        // done branch of onClick, then trims the returned bitmap.
        Bitmap bm = Bitmap.createBitmap(touchableLayout.getDrawingCache());
        touchableLayout.destroyDrawingCache();
        return bm;
    }

    /**
     * For Hiding All Mirror Frames
     */

    public void hideAllFrames() {

        // INVISIBLE rather than GONE, so each panel keeps its place in the layout and showing one
        // again does not shift the others.
        mirrorEffect1.setVisibility(View.INVISIBLE);
        mirrorEffect2.setVisibility(View.INVISIBLE);
        mirrorEffect3.setVisibility(View.INVISIBLE);
        mirrorEffect4.setVisibility(View.INVISIBLE);
        mirrorEffect5.setVisibility(View.INVISIBLE);
        mirrorEffect6.setVisibility(View.INVISIBLE);
        mirrorEffect7.setVisibility(View.INVISIBLE);
        mirrorEffect8.setVisibility(View.INVISIBLE);
        mirrorEffect9.setVisibility(View.INVISIBLE);
        mirrorEffect10.setVisibility(View.INVISIBLE);
        mirrorEffect11.setVisibility(View.INVISIBLE);
        mirrorEffect12.setVisibility(View.INVISIBLE);

    }

    /**
     * Gives every tile its own new EraseTouchListener, so no listener object is shared between
     * tiles, and a repeat call replaces each listener with a fresh one. Only the lock branch of
     * onClick calls this, when locked goes from false to true.
     */
    public void enableImageTouch() {
        imageAa.setOnTouchListener(new EraseTouchListener());
        imageAb.setOnTouchListener(new EraseTouchListener());
        imageAc.setOnTouchListener(new EraseTouchListener());
        imageAd.setOnTouchListener(new EraseTouchListener());
        imageAe.setOnTouchListener(new EraseTouchListener());
        imageAf.setOnTouchListener(new EraseTouchListener());
        imageBa.setOnTouchListener(new EraseTouchListener());
        imageBb.setOnTouchListener(new EraseTouchListener());
        imageBc.setOnTouchListener(new EraseTouchListener());
        imageBd.setOnTouchListener(new EraseTouchListener());
        imageBe.setOnTouchListener(new EraseTouchListener());
        imageBf.setOnTouchListener(new EraseTouchListener());
        imageCa.setOnTouchListener(new EraseTouchListener());
        imageCb.setOnTouchListener(new EraseTouchListener());
        imageCc.setOnTouchListener(new EraseTouchListener());
        imageCd.setOnTouchListener(new EraseTouchListener());
        imageCe.setOnTouchListener(new EraseTouchListener());
        imageDa.setOnTouchListener(new EraseTouchListener());
        imageDb.setOnTouchListener(new EraseTouchListener());
        imageDc.setOnTouchListener(new EraseTouchListener());
        imageDd.setOnTouchListener(new EraseTouchListener());
        imageDe.setOnTouchListener(new EraseTouchListener());
        imageEa.setOnTouchListener(new EraseTouchListener());
        imageEb.setOnTouchListener(new EraseTouchListener());
        imageEc.setOnTouchListener(new EraseTouchListener());
        imageEd.setOnTouchListener(new EraseTouchListener());
        imageEe.setOnTouchListener(new EraseTouchListener());
        imageEf.setOnTouchListener(new EraseTouchListener());
        imageEg.setOnTouchListener(new EraseTouchListener());
        imageEh.setOnTouchListener(new EraseTouchListener());
        imageEi.setOnTouchListener(new EraseTouchListener());
        imageFa.setOnTouchListener(new EraseTouchListener());
        imageFb.setOnTouchListener(new EraseTouchListener());
        imageFc.setOnTouchListener(new EraseTouchListener());
        imageGa.setOnTouchListener(new EraseTouchListener());
        imageGb.setOnTouchListener(new EraseTouchListener());
        imageGc.setOnTouchListener(new EraseTouchListener());
        imageHa.setOnTouchListener(new EraseTouchListener());
        imageHb.setOnTouchListener(new EraseTouchListener());
        imageHc.setOnTouchListener(new EraseTouchListener());
        imageHd.setOnTouchListener(new EraseTouchListener());
        imageHe.setOnTouchListener(new EraseTouchListener());
        imageHf.setOnTouchListener(new EraseTouchListener());
        imageHg.setOnTouchListener(new EraseTouchListener());
        imageHh.setOnTouchListener(new EraseTouchListener());
        imageHi.setOnTouchListener(new EraseTouchListener());
        imageIa.setOnTouchListener(new EraseTouchListener());
        imageIb.setOnTouchListener(new EraseTouchListener());
        imageIc.setOnTouchListener(new EraseTouchListener());
        imageId.setOnTouchListener(new EraseTouchListener());
        imageIe.setOnTouchListener(new EraseTouchListener());
        imageIf.setOnTouchListener(new EraseTouchListener());
        imageJa.setOnTouchListener(new EraseTouchListener());
        imageJb.setOnTouchListener(new EraseTouchListener());
        imageJc.setOnTouchListener(new EraseTouchListener());
        imageJd.setOnTouchListener(new EraseTouchListener());
        imageJe.setOnTouchListener(new EraseTouchListener());
        imageJf.setOnTouchListener(new EraseTouchListener());
        imageKa.setOnTouchListener(new EraseTouchListener());
        imageKb.setOnTouchListener(new EraseTouchListener());
        imageKc.setOnTouchListener(new EraseTouchListener());
        imageKd.setOnTouchListener(new EraseTouchListener());
        imageKe.setOnTouchListener(new EraseTouchListener());
        imageKf.setOnTouchListener(new EraseTouchListener());
        imageKg.setOnTouchListener(new EraseTouchListener());
        imageKh.setOnTouchListener(new EraseTouchListener());
        imageKi.setOnTouchListener(new EraseTouchListener());
        imageLa.setOnTouchListener(new EraseTouchListener());
        imageLb.setOnTouchListener(new EraseTouchListener());
        imageLc.setOnTouchListener(new EraseTouchListener());
        imageLd.setOnTouchListener(new EraseTouchListener());
        imageLe.setOnTouchListener(new EraseTouchListener());
        imageLf.setOnTouchListener(new EraseTouchListener());
        imageLg.setOnTouchListener(new EraseTouchListener());
        imageLh.setOnTouchListener(new EraseTouchListener());
        imageLi.setOnTouchListener(new EraseTouchListener());

    }

    /**
     * Removes the touch listener from each tile that enableImageTouch covers, so the tiles stop
     * handling touches after unlocking. The two methods must list the same tiles, or a tile would
     * keep its listener when the lock is released.
     */
    public void disableImageTouch() {
        imageAa.setOnTouchListener(null);
        imageAb.setOnTouchListener(null);
        imageAc.setOnTouchListener(null);
        imageAd.setOnTouchListener(null);
        imageAe.setOnTouchListener(null);
        imageAf.setOnTouchListener(null);
        imageBa.setOnTouchListener(null);
        imageBb.setOnTouchListener(null);
        imageBc.setOnTouchListener(null);
        imageBd.setOnTouchListener(null);
        imageBe.setOnTouchListener(null);
        imageBf.setOnTouchListener(null);
        imageCa.setOnTouchListener(null);
        imageCb.setOnTouchListener(null);
        imageCc.setOnTouchListener(null);
        imageCd.setOnTouchListener(null);
        imageCe.setOnTouchListener(null);
        imageDa.setOnTouchListener(null);
        imageDb.setOnTouchListener(null);
        imageDc.setOnTouchListener(null);
        imageDd.setOnTouchListener(null);
        imageDe.setOnTouchListener(null);
        imageEa.setOnTouchListener(null);
        imageEb.setOnTouchListener(null);
        imageEc.setOnTouchListener(null);
        imageEd.setOnTouchListener(null);
        imageEe.setOnTouchListener(null);
        imageEf.setOnTouchListener(null);
        imageEg.setOnTouchListener(null);
        imageEh.setOnTouchListener(null);
        imageEi.setOnTouchListener(null);
        imageFa.setOnTouchListener(null);
        imageFb.setOnTouchListener(null);
        imageFc.setOnTouchListener(null);
        imageGa.setOnTouchListener(null);
        imageGb.setOnTouchListener(null);
        imageGc.setOnTouchListener(null);
        imageHa.setOnTouchListener(null);
        imageHb.setOnTouchListener(null);
        imageHc.setOnTouchListener(null);
        imageHd.setOnTouchListener(null);
        imageHe.setOnTouchListener(null);
        imageHf.setOnTouchListener(null);
        imageHg.setOnTouchListener(null);
        imageHh.setOnTouchListener(null);
        imageHi.setOnTouchListener(null);
        imageIa.setOnTouchListener(null);
        imageIb.setOnTouchListener(null);
        imageIc.setOnTouchListener(null);
        imageId.setOnTouchListener(null);
        imageIe.setOnTouchListener(null);
        imageIf.setOnTouchListener(null);
        imageJa.setOnTouchListener(null);
        imageJb.setOnTouchListener(null);
        imageJc.setOnTouchListener(null);
        imageJd.setOnTouchListener(null);
        imageJe.setOnTouchListener(null);
        imageJf.setOnTouchListener(null);
        imageKa.setOnTouchListener(null);
        imageKb.setOnTouchListener(null);
        imageKc.setOnTouchListener(null);
        imageKd.setOnTouchListener(null);
        imageKe.setOnTouchListener(null);
        imageKf.setOnTouchListener(null);
        imageKg.setOnTouchListener(null);
        imageKh.setOnTouchListener(null);
        imageKi.setOnTouchListener(null);
        imageLa.setOnTouchListener(null);
        imageLb.setOnTouchListener(null);
        imageLc.setOnTouchListener(null);
        imageLd.setOnTouchListener(null);
        imageLe.setOnTouchListener(null);
        imageLf.setOnTouchListener(null);
        imageLg.setOnTouchListener(null);
        imageLh.setOnTouchListener(null);
        imageLi.setOnTouchListener(null);
    }

    /**
     * Handles only request code 302, the code the erase button uses. Any other request code falls
     * through to default and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // With RESULT_OK, the erased image from ImageEraseScreen.secondbitmap replaces
            // mirrorBitmap and every tile is repainted. RESULT_CANCELED keeps the current bitmap.
            // Any other result code returns early, which skips the reset below, so erasing stays
            // true.
            case 302:
                if (resultCode == RESULT_OK) {
                    mirrorBitmap = ImageEraseScreen.secondbitmap;
                    applyMirrorBitmap();
                } else if (resultCode != RESULT_CANCELED) {
                    return;
                }
                // Reached for both OK and cancelled results. The erase screen has closed, so the
                // flag set by the erase button is cleared.
                erasing = false;
                break;
            default:
                break;
        }
    }

    /**
     * Sends RESULT_CANCELED with an empty intent and finishes without calling super. mirrorBitmap
     * keeps any flip or erase already applied, so only the result code tells the caller that the
     * edit was abandoned.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Dispatches on the clicked view's id. The cases cover the six buttons that onCreate
     * registers, and any other id does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnmirror: {

                // Toggles the frame strip. When it is visible, it is set to GONE and the button
                // gets its unpressed image on a transparent background. Otherwise the strip is
                // shown and the button gets the pressed image and the press colour.
                if (framesScroll.getVisibility() == View.VISIBLE) {
                    mirrorButton.setImageResource(R.drawable.mirror_unpresed);
                    mirrorButton.setBackgroundColor(Color.TRANSPARENT);
                    framesScroll.setVisibility(View.GONE);

                } else {
                    mirrorButton.setImageResource(R.drawable.mirror_presed);
                    mirrorButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                    framesScroll.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.btnmovableimg: {

                // Toggles locked. Going from false to true attaches an EraseTouchListener to every
                // tile and gives the button its pressed look. Going back removes those listeners
                // and restores the unpressed look. touchableLayout has its touch listener cleared
                // in both branches.
                if (!locked) {

                    locked = true;


                    enableImageTouch();
                    touchableLayout.setOnTouchListener(null);

                    movableButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                    movableButton.setImageResource(R.drawable.lock_presed);

                } else {
                    locked = false;

                    disableImageTouch();
                    touchableLayout.setOnTouchListener(null);
                    movableButton.setBackgroundColor(Color.TRANSPARENT);
                    movableButton.setImageResource(R.drawable.lock_unpresed);
                }

            }
            break;

            case R.id.flip:

                // Replaces the shared bitmap with a mirrored one and repaints every tile, so
                // repeated presses alternate between the two orientations.
                mirrorBitmap = flipBitmap(mirrorBitmap);
                applyMirrorBitmap();
                break;
            case R.id.btnmirerase:
                // erasing is set before the screen starts, so the flag is already true while
                // ImageEraseScreen runs. Request code 302 is the code onActivityResult matches
                // when the screen returns.
                Intent eraseScreen = new Intent(EchoMirrorScreen.this, ImageEraseScreen.class);
                erasing = true;
                startActivityForResult(eraseScreen, 302);
                break;
            case R.id.btnechomirrordone:
                // Renders touchableLayout as it appears, with the chosen panel and every faded
                // tile, then trims its transparent borders. The trimmed image replaces
                // mirrorBitmap, and as a static field it stays readable after this activity
                // finishes.
                mirrorBitmap = trimBitmap(captureTouchableView());
                // The intent carries no data; the image reaches other code only through
                // mirrorBitmap.
                setResult(RESULT_OK, new Intent());
                finish();


                // finish does not destroy the activity at once, so this code still runs after the
                // result is set and can show the ad. If no ad has loaded yet, the press only logs
                // a message and no ad is shown.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }


                break;
            // Reuses onBackPressed, so the back button on screen and the system back key both
            // finish with RESULT_CANCELED.
            case R.id.btnechoback:
                onBackPressed();
                break;
        }
    }

    /**
     * Initially bitmap will set here and showing the popup of screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echomirrorscreen);


        // The ads library is initialised with the app id resource before the interstitial is
        // created, given its unit id and loaded.
        MobileAds.initialize(this, getString(R.string.app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));

        // The first ad is requested right away, so it may be ready by the time done is pressed.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Set an AdListener that requests a new interstitial.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Each close requests the next ad, so isLoaded can be true again for a later done
                // press.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        // Starts from the bitmap that FreeCuttingScreen left in its static field. It must be
        // assigned before applyMirrorBitmap paints the tiles further down.
        mirrorBitmap = FreeCuttingScreen.croppedBitmap;

        // The host comes from the echomirrorscreen layout set above, and the echoview tree is
        // added to it at the end of this method.
        echoLayout = (EchoView) findViewById(R.id.tagLayout);
        // The inflated layout has no parent yet, so its views are found through echoView and not
        // through the activity's findViewById. Only the done and back buttons come from the
        // activity's own layout.
        View echoView = getLayoutInflater().inflate(R.layout.echoview, null, false);

        // The view that the done button later renders and trims into the saved image.
        touchableLayout = (RelativeLayout) echoView.findViewById(R.id.touchable_view);

        // The same bitmap object is also stored in AppState.bitmapCache.
        AppState.bitmapCache = mirrorBitmap;

        mainLayout = (RelativeLayout) echoView.findViewById(R.id.main);
        // The popup does not depend on the views bound below, so showing it here does not
        // interfere with the lookups that follow.
        showMirrorPopup();
        framesScroll = (HorizontalScrollView) echoView.findViewById(R.id.Frames_Scroll);

        rootLayout = (RelativeLayout) echoView.findViewById(R.id.rootRelative);

        mirrorEffect1 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe1);
        mirrorEffect2 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe2);
        mirrorEffect3 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe3);
        mirrorEffect4 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe4);
        mirrorEffect5 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe5);
        mirrorEffect6 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe6);
        mirrorEffect7 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe7);
        mirrorEffect8 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe8);
        mirrorEffect9 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe9);
        mirrorEffect10 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe10);
        mirrorEffect11 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe11);
        mirrorEffect12 = (RelativeLayout) echoView.findViewById(R.id.relmirrorEffe12);
        mirrorButton = (ImageView) echoView.findViewById(R.id.btnmirror);
        flipButton = (ImageView) echoView.findViewById(R.id.flip);
        mirrorEraseButton = (ImageView) echoView.findViewById(R.id.btnmirerase);

        mirrorDoneButton = (ImageView) findViewById(R.id.btnechomirrordone);


        backButton = (ImageView) findViewById(R.id.btnechoback);
        movableButton = (ImageView) echoView.findViewById(R.id.btnmovableimg);


        // Panel 1 starts visible and the rest hidden. selectedEffect stays null until a frame
        // thumbnail is clicked.
        mirrorEffect1.setVisibility(View.VISIBLE);
        mirrorEffect2.setVisibility(View.INVISIBLE);
        mirrorEffect3.setVisibility(View.INVISIBLE);
        mirrorEffect4.setVisibility(View.INVISIBLE);
        mirrorEffect5.setVisibility(View.INVISIBLE);
        mirrorEffect6.setVisibility(View.INVISIBLE);
        mirrorEffect7.setVisibility(View.INVISIBLE);
        mirrorEffect8.setVisibility(View.INVISIBLE);
        mirrorEffect9.setVisibility(View.INVISIBLE);
        mirrorEffect10.setVisibility(View.INVISIBLE);
        mirrorEffect11.setVisibility(View.INVISIBLE);
        mirrorEffect12.setVisibility(View.INVISIBLE);

        // Each tile is found inside echoView by the id of the same name. An id missing from the
        // layout would leave its field null, and the first tile call in applyMirrorBitmap would
        // then throw.
        imageAa = (ImageView) echoView.findViewById(R.id.imageAa);
        imageAb = (ImageView) echoView.findViewById(R.id.imageAb);
        imageAc = (ImageView) echoView.findViewById(R.id.imageAc);
        imageAd = (ImageView) echoView.findViewById(R.id.imageAd);
        imageAe = (ImageView) echoView.findViewById(R.id.imageAe);
        imageAf = (ImageView) echoView.findViewById(R.id.imageAf);
        imageBa = (ImageView) echoView.findViewById(R.id.imageBa);
        imageBb = (ImageView) echoView.findViewById(R.id.imageBb);
        imageBc = (ImageView) echoView.findViewById(R.id.imageBc);
        imageBd = (ImageView) echoView.findViewById(R.id.imageBd);
        imageBe = (ImageView) echoView.findViewById(R.id.imageBe);
        imageBf = (ImageView) echoView.findViewById(R.id.imageBf);
        imageCa = (ImageView) echoView.findViewById(R.id.imageCa);
        imageCb = (ImageView) echoView.findViewById(R.id.imageCb);
        imageCc = (ImageView) echoView.findViewById(R.id.imageCc);
        imageCd = (ImageView) echoView.findViewById(R.id.imageCd);
        imageCe = (ImageView) echoView.findViewById(R.id.imageCe);
        imageDa = (ImageView) echoView.findViewById(R.id.imageDa);
        imageDb = (ImageView) echoView.findViewById(R.id.imageDb);
        imageDc = (ImageView) echoView.findViewById(R.id.imageDc);
        imageDd = (ImageView) echoView.findViewById(R.id.imageDd);
        imageDe = (ImageView) echoView.findViewById(R.id.imageDe);
        imageEa = (ImageView) echoView.findViewById(R.id.imageEa);
        imageEb = (ImageView) echoView.findViewById(R.id.imageEb);
        imageEc = (ImageView) echoView.findViewById(R.id.imageEc);
        imageEd = (ImageView) echoView.findViewById(R.id.imageEd);
        imageEe = (ImageView) echoView.findViewById(R.id.imageEe);
        imageEf = (ImageView) echoView.findViewById(R.id.imageEf);
        imageEg = (ImageView) echoView.findViewById(R.id.imageEg);
        imageEh = (ImageView) echoView.findViewById(R.id.imageEh);
        imageEi = (ImageView) echoView.findViewById(R.id.imageEi);
        imageFa = (ImageView) echoView.findViewById(R.id.imageFa);
        imageFb = (ImageView) echoView.findViewById(R.id.imageFb);
        imageFc = (ImageView) echoView.findViewById(R.id.imageFc);
        imageGa = (ImageView) echoView.findViewById(R.id.imageGa);
        imageGb = (ImageView) echoView.findViewById(R.id.imageGb);
        imageGc = (ImageView) echoView.findViewById(R.id.imageGc);
        imageHa = (ImageView) echoView.findViewById(R.id.imageHa);
        imageHb = (ImageView) echoView.findViewById(R.id.imageHb);
        imageHc = (ImageView) echoView.findViewById(R.id.imageHc);
        imageHd = (ImageView) echoView.findViewById(R.id.imageHd);
        imageHe = (ImageView) echoView.findViewById(R.id.imageHe);
        imageHf = (ImageView) echoView.findViewById(R.id.imageHf);
        imageHg = (ImageView) echoView.findViewById(R.id.imageHg);
        imageHh = (ImageView) echoView.findViewById(R.id.imageHh);
        imageHi = (ImageView) echoView.findViewById(R.id.imageHi);
        imageIa = (ImageView) echoView.findViewById(R.id.imageIa);
        imageIb = (ImageView) echoView.findViewById(R.id.imageIb);
        imageIc = (ImageView) echoView.findViewById(R.id.imageIc);
        imageId = (ImageView) echoView.findViewById(R.id.imageId);
        imageIe = (ImageView) echoView.findViewById(R.id.imageIe);
        imageIf = (ImageView) echoView.findViewById(R.id.imageIf);
        imageJa = (ImageView) echoView.findViewById(R.id.imageJa);
        imageJb = (ImageView) echoView.findViewById(R.id.imageJb);
        imageJc = (ImageView) echoView.findViewById(R.id.imageJc);
        imageJd = (ImageView) echoView.findViewById(R.id.imageJd);
        imageJe = (ImageView) echoView.findViewById(R.id.imageJe);
        imageJf = (ImageView) echoView.findViewById(R.id.imageJf);
        imageKa = (ImageView) echoView.findViewById(R.id.imageKa);
        imageKb = (ImageView) echoView.findViewById(R.id.imageKb);
        imageKc = (ImageView) echoView.findViewById(R.id.imageKc);
        imageKd = (ImageView) echoView.findViewById(R.id.imageKd);
        imageKe = (ImageView) echoView.findViewById(R.id.imageKe);
        imageKf = (ImageView) echoView.findViewById(R.id.imageKf);
        imageKg = (ImageView) echoView.findViewById(R.id.imageKg);
        imageKh = (ImageView) echoView.findViewById(R.id.imageKh);
        imageKi = (ImageView) echoView.findViewById(R.id.imageKi);
        imageLa = (ImageView) echoView.findViewById(R.id.imageLa);
        imageLb = (ImageView) echoView.findViewById(R.id.imageLb);
        imageLc = (ImageView) echoView.findViewById(R.id.imageLc);
        imageLd = (ImageView) echoView.findViewById(R.id.imageLd);
        imageLe = (ImageView) echoView.findViewById(R.id.imageLe);
        imageLf = (ImageView) echoView.findViewById(R.id.imageLf);
        imageLg = (ImageView) echoView.findViewById(R.id.imageLg);
        imageLh = (ImageView) echoView.findViewById(R.id.imageLh);
        imageLi = (ImageView) echoView.findViewById(R.id.imageLi);
        somecenterImage1=(ImageView)echoView.findViewById(R.id.somecenter1);
        somecenterImage2=(ImageView)echoView.findViewById(R.id.somecenter2);
        somecenterImage3=(ImageView)echoView.findViewById(R.id.somecenter3);
        somecenterImage4=(ImageView)echoView.findViewById(R.id.somecenter4);
        somecenterImage5=(ImageView)echoView.findViewById(R.id.somecenter5);
        // Paints every tile before the tree is attached, so the first frame drawn already shows
        // the image with its fades.
        applyMirrorBitmap();
        // Attaching echoView to the host puts every bound view on screen. From here on, the
        // activity's findViewById can also reach views of the echoview tree.
        echoLayout.addView(echoView);

        /*
        * button functionality
        * */
        mirrorButton.setOnClickListener(this);
        // Listeners are attached last, after every field that onClick uses has been bound.
        flipButton.setOnClickListener(this);
        mirrorEraseButton.setOnClickListener(this);
        mirrorDoneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        movableButton.setOnClickListener(this);



    }
}
