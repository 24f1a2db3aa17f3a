/*
 * Runs the photo editing screen: it shows the image handed over in ImageEraseScreen.secondbitmap
 * above a background, and lets the user add bitmap stickers and draggable text boxes, change
 * opacity, flip, erase or cut the image, and flatten the result into a bitmap. Every toolbar
 * button and taps on the canvas go to onClick, which collapses the other tool panels before
 * opening or toggling one. Sub-screens started for a result hand their output back through static
 * fields or an intent extra, which onActivityResult reads by request code. Text boxes are
 * EditableText views added to mainLayout; refreshTexts deselects them, and the done button
 * captures mainLayout into finalBitmap before starting EditingScreen.
 */
package cah.photo.myphotowithgod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cah.photo.myphotowithgod.Library.HorizontalSlideColorPicker;
import cah.photo.myphotowithgod.addSticker.DrawableSticker;
import cah.photo.myphotowithgod.addSticker.StickerView;
import cah.photo.myphotowithgod.addtext.AutoResizeTextView;
import cah.photo.myphotowithgod.touch.EraseTouchListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageEditingScreen extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so the sticker adapter and every EditableText can clear its selection without a
     * reference to the activity; onCreate assigns it, so it points at the view of the screen
     * created most recently.
     */
    public static StickerView stickerView;
    /**
     * The foreground image as it stands now. Flip, erase and cut each replace it with a new bitmap
     * rather than changing it in place.
     */
    public static Bitmap mainBitmap;
    /**
     * Set true just before each sub-screen is started for a result, and set false when that result
     * arrives as OK or cancelled; any other result code leaves it true.
     */
    public static boolean awaitingResult;
    /**
     * The text box that colour and font picks apply to. It is set when a text is added or tapped
     * and set to null when that text is closed, so both the colour picker and FontAdapter check it
     * for null first.
     */
    public static EditableText activeText;
    /**
     * Cleared only when request code 305 returns, together with awaitingResult.
     */
    public static boolean freeMode;
    /**
     * Snapshot of mainLayout taken by the done button just before EditingScreen is started.
     */
    public static Bitmap finalBitmap;

    LinearLayout stickerLayout;
    RecyclerView stickerRecycler;
    StickerAdapter stickerAdapter;
    ImageLoader imageLoader;
    FontAdapter fontAdapter;
    HorizontalSlideColorPicker colorPicker;
    InterstitialAd interstitialAd;

    ImageView backButton;
    ImageView editButton;
    ImageView backgroundButton;
    ImageView stickerButton;
    ImageView colorButton;
    ImageView adjustButton;
    ImageView doneButton;
    ImageView eraseButton;
    ImageView cutButton;
    ImageView flipButton;
    ImageView mainImageView;
    ImageView backgroundImageView;
    Bitmap backgroundBitmap;
    LinearLayout editLayout;
    LinearLayout adjustLayout;
    LinearLayout fontLayout;
    RecyclerView fontRecycler;
    RelativeLayout mainLayout;
    SeekBar alphaSeekBar;

    private int screenHeight;
    private int screenWidth;
    /**
     * Each sticker tap appends the one shared stickerView, so this list holds one reference to
     * that same view per sticker added.
     */
    private ArrayList<StickerView> addedStickers;
    /**
     * Every box created by addText, including boxes later closed, since the close button only
     * removes the view from its parent. The done button walks this list to blank placeholder
     * texts.
     */
    private ArrayList<EditableText> addedTexts;
    /**
     * Starts at -1 because addText increments before use, so the boxes get view ids 0, 1, 2 and so
     * on; refreshTexts finds boxes again by these ids.
     */
    private int textIdCounter = -1;

    /**
     * Toggle states for the edit, adjust and sticker panels. Each panel case in onClick sets the
     * other two false, so after any click at most one of the three is true.
     */
    boolean editPanelOpen = false;
    boolean adjustPanelOpen = false;
    /**
     * Opacity of the main image, 0 to 255, kept in step with alphaSeekBar.
     */
    int alpha = 255;
    int editMode = 1;
    /**
     * Position of the highlighted cell in FontAdapter; starting at 0 means the first font is
     * highlighted before any tap.
     */
    int selectedFontIndex = 0;


    /**
     * Filled by both loadStickers and loadAssetFonts, each of which clears it first.
     * StickerAdapter keeps a reference to this same list, so whatever either loader last put here
     * is what it binds on the next refresh.
     */
    ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Asset-relative font paths from loadAssetFonts, in the form Typeface.createFromAsset takes;
     * FontAdapter keeps a reference to this same list.
     */
    ArrayList<String> fontPaths = new ArrayList<>();
    boolean stickerPanelOpen = false;
    /**
     * -1 means no sticker cell carries the selection border.
     */
    int selectedStickerIndex = -1;


    /**
     * Mirrors left to right by scaling x by -1 in a Matrix; createBitmap builds a new bitmap of
     * the same width and height with filtering on. Two calls in a row give back the original
     * orientation.
     */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Hides the keyboard for whichever view holds focus. With no focused view getCurrentFocus
     * returns null and the call throws, which the empty catch absorbs, so callers can use it at
     * any time.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces stickerPaths with the absolute path of each entry in the directory, in the order
     * listFiles gives them, and empties fontPaths as well, so after this call the font list is
     * empty until loadAssetFonts runs again.
     */
    private void loadStickers(String str) {
        fontPaths.clear();
        stickerPaths.clear();
        File album = new File(str);
        File[] subFiles = album.listFiles();
        for (int f = 0; f < subFiles.length; f++) {
            File image = subFiles[f];
            stickerPaths.add(image.getAbsolutePath());
        }
    }

    /**
     * Creates a new text box, makes it the active text, sizes and places it from the screen size,
     * and adds it as the top child of mainLayout.
     */
    private void addText() {
        EditableText posterText = new EditableText(ImageEditingScreen.this);
        activeText = posterText;
        // Incremented before setId so ids run 0, 1, 2 and never repeat within one screen.
        textIdCounter++;
        // A fixed opaque colour; setColorText also resets the gradient and reapplies the text
        // effects.
        activeText.setColorText(0xFFFF0000);
        activeText.setId(textIdCounter);
        // Tag 2 marks a text added here: refreshTexts puts the placeholder back into such a text
        // when it is emptied, and the touch handler shows the close button only when the tag is 2.
        activeText.setTagValue(2);
        activeText.setText("Double Tap To Enter Text");
        RelativeLayout.LayoutParams textParams = null;


        // Screens wider than 720 pixels get a 420 by 200 box; others get 320 by 160, the same size
        // the EditableText constructor sets.
        if (screenWidth > 720) {
            Log.e("1080p", "1080p");

            textParams = new RelativeLayout.LayoutParams(420, 200);
        } else {
            Log.e("720p", "720p");
            textParams = new RelativeLayout.LayoutParams(320, 160);
        }

        if (screenWidth > 720) {
            // Margins scale from a 720 by 1280 reference layout. On a 1080 by 1920 screen: left =
            // 1080*200/720 = 300 and top = 1920*260/1280 = 390. Multiplying before dividing keeps
            // integer precision.
            textParams.leftMargin = (screenWidth * 200 / 720);
            textParams.topMargin = (screenHeight * 260 / 1280);
        } else {
            // On a 720 by 1280 screen this branch gives left 180 and top 250 exactly.
            textParams.leftMargin = (screenWidth * 180 / 720);
            textParams.topMargin = (screenHeight * 250 / 1280);
        }

        activeText.setLayoutParams(textParams);
        // Runs before addView, so only the boxes already on the canvas lose their handles and
        // focus; the new box is not among the children yet.
        refreshTexts();
        stickerView.clearSelection();
        mainLayout.addView(posterText);
        addedTexts.add(posterText);
        // Runs when the box's own touch handler calls performClick on touch down: the box becomes
        // active and is raised, then every box has its handles hidden, and the touch handler shows
        // this box's handles again right after.
        posterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditingScreen.activeText = posterText;
                ImageEditingScreen.activeText.bringToFront();
                stickerView.clearSelection();
                refreshTexts();
            }
        });

    }

    private void loadAssetFonts(String path) {
        fontPaths.clear();
        stickerPaths.clear();
        String[] files = null;
        try {
            files = getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < files.length; i++) {
            stickerPaths.add("assets://" + path + "/" + files[i]);
            fontPaths.add(path + "/" + files[i]);
        }

    }

    /**
     * Walks mainLayout's children and, for each EditableText, hides its handles and editing state,
     * puts the placeholder back into an empty tag-2 text, and hides the keyboard. Called when the
     * canvas is tapped, before a box is added or activated, and before the final capture.
     */
    private void refreshTexts() {
        int count = mainLayout.getChildCount();
        for (int k = 0; k < count; k++) {
            if (this.mainLayout.getChildAt(k) instanceof EditableText) {
                // Looks the box up again by the id addText gave it, so this relies on those ids
                // being unique among the activity's views.
                EditableText f = (EditableText) findViewById(this.mainLayout.getChildAt(k).getId());
                f.deselect();
                // The tag is unboxed to an int, so every text must have had setTagValue called
                // before this runs.
                if (f.textView.getText().toString().isEmpty() && (Integer) f.textView.getTag() == 2) {
                    f.setText("Double Tap To Enter Text");
                }
                // Called once per text box found; with no focused view it does nothing.
                ImageEditingScreen.hideKeyboard(this);
            }
        }
    }

    /**
     * Configures the shared ImageLoader singleton with memory and disk caching and EXIF-aware
     * orientation; StickerAdapter draws its thumbnails through it.
     */
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();

        imageLoader.init(config);
    }

    /**
     * Draws mainLayout into its drawing cache and copies that cache into a new bitmap before the
     * cache is destroyed, so the returned bitmap stays valid after destroyDrawingCache. Texts and
     * stickers are children of mainLayout, so they appear in the result.
     */
    public Bitmap captureBitmap() {

        mainLayout.postInvalidate();
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache();
        Bitmap result = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.destroyDrawingCache();
        return result;
    }

    /**
     * Matches results by request code: 302 comes from ImageEraseScreen, 303 from FreeCuttingScreen
     * and 304 from ImageFullBackgroundScreen. An OK result replaces the main image or the
     * background; OK and cancelled both clear awaitingResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 302) {
            if (RESULT_OK == resultCode) {
                // The erase screen hands its output back through its static secondbitmap field,
                // not through the intent.
                mainBitmap = ImageEraseScreen.secondbitmap;
                mainImageView.setImageBitmap(mainBitmap);

                awaitingResult = false;
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }

        if (requestCode == 303) {
            if (RESULT_OK == resultCode) {
                // Likewise the cut screen's output is read from FreeCuttingScreen.croppedBitmap.
                mainBitmap = FreeCuttingScreen.croppedBitmap;
                mainImageView.setImageBitmap(mainBitmap);
                awaitingResult = false;
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }

        }
        if (requestCode == 304) {
            if (RESULT_OK == resultCode) {
                // The background comes back as a file path in the bg_path extra and is decoded at
                // full size, with no sampling options.
                backgroundBitmap = BitmapFactory.decodeFile(data.getStringExtra("bg_path"));
                backgroundImageView.setImageBitmap(backgroundBitmap);
                awaitingResult = false;
            } else if (resultCode == RESULT_CANCELED) {
                awaitingResult = false;
            }
        }

        // Unlike the other codes, OK and cancel are treated the same here, and freeMode is cleared
        // along with awaitingResult.
        if (requestCode == 305) {
            if (RESULT_OK == resultCode || RESULT_CANCELED == resultCode) {
                awaitingResult = false;
                freeMode = false;
            }
        }
    }

    /**
     * Asks before leaving. The positive button is labelled No and only closes the dialog; the
     * negative button is labelled YES and finishes the activity, dropping the work.
     */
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
                        finish();
                        break;
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("Are you sure to discard currently work ?").setPositiveButton("No", dialogClickListener)
                .setNegativeButton("YES", dialogClickListener).show();
        // The dialog's message view and buttons can only be found after show() has built them,
        // which is why styling follows the show call.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        Button no = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button yes = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        messageText.setTextSize(18);
        yes.setTextSize(16);
        no.setTextSize(16);


        // appfont.ttf is loaded from assets each time the dialog opens.
        Typeface customfonts = Typeface.createFromAsset(getAssets(), "appfont.ttf");
        messageText.setTypeface(customfonts);
        no.setTypeface(customfonts);
        yes.setTypeface(customfonts);

        no.setTextColor(Color.BLACK);
        yes.setTextColor(Color.BLACK);
    }

    /**
     * One handler for the toolbar buttons and for taps on mainLayout, chosen by view id. Each
     * panel case first collapses the other panels and resets their icons and backgrounds, then
     * opens or toggles its own.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Text tool: always opens the font strip, reloads the font list and adds a new text
            // box, instead of toggling like the other panels.
            case R.id.btnimgcolor:
                editPanelOpen = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_unpresed);
                editButton.setBackgroundColor(Color.TRANSPARENT);
                adjustPanelOpen = false;


                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_unpresed);
                adjustButton.setBackgroundColor(Color.TRANSPARENT);

                stickerPanelOpen = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_unpresed);
                stickerButton.setBackgroundColor(Color.TRANSPARENT);

                fontLayout.setVisibility(View.VISIBLE);
                colorButton.setImageResource(R.drawable.text_presed);
                colorButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));

                // loadAssetFonts also replaces stickerPaths, so the sticker list shares these
                // entries until the sticker panel reloads it; a new FontAdapter is built over the
                // refreshed fontPaths on every press.
                loadAssetFonts("typeface");
                fontAdapter = new FontAdapter(fontPaths);
                fontRecycler.setAdapter(fontAdapter);
                addText();
                break;

            // A tap on the empty canvas deselects every text box and the sticker selection.
            case R.id.main_rel:
                refreshTexts();
                stickerView.clearSelection();
                break;

            case R.id.btnimgadjust:
                fontLayout.setVisibility(View.GONE);
                colorButton.setBackgroundColor(Color.TRANSPARENT);
                colorButton.setImageResource(R.drawable.text_unpresed);

                editPanelOpen = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_unpresed);
                editButton.setBackgroundColor(Color.TRANSPARENT);

                stickerPanelOpen = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_unpresed);
                stickerButton.setBackgroundColor(Color.TRANSPARENT);

                // A second press on the adjust button closes the panel again.
                if (!adjustPanelOpen) {
                    adjustPanelOpen = true;
                    adjustLayout.setVisibility(View.VISIBLE);
                    adjustButton.setImageResource(R.drawable.adjust_presed);
                    adjustButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                } else {
                    adjustPanelOpen = false;
                    adjustLayout.setVisibility(View.GONE);
                    adjustButton.setImageResource(R.drawable.adjust_unpresed);
                    adjustButton.setBackgroundColor(Color.TRANSPARENT);
                }
                break;

            // Background: closes every panel and opens the background picker; its choice returns
            // under request 304 as a file path.
            case R.id.btnimgbackgroung:
                fontLayout.setVisibility(View.GONE);
                colorButton.setImageResource(R.drawable.text_unpresed);
                colorButton.setBackgroundColor(Color.TRANSPARENT);

                editPanelOpen = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_unpresed);
                editButton.setBackgroundColor(Color.TRANSPARENT);

                adjustPanelOpen = false;
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_unpresed);
                adjustButton.setBackgroundColor(Color.TRANSPARENT);

                stickerPanelOpen = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_unpresed);
                stickerButton.setBackgroundColor(Color.TRANSPARENT);

                Intent i = new Intent(this, ImageFullBackgroundScreen.class);
                awaitingResult = true;
                startActivityForResult(i, 304);
                break;

            case R.id.btnimgsticker:
                fontLayout.setVisibility(View.GONE);
                colorButton.setImageResource(R.drawable.text_unpresed);
                colorButton.setBackgroundColor(Color.TRANSPARENT);

                editPanelOpen = false;
                editLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.edit_unpresed);
                editButton.setBackgroundColor(Color.TRANSPARENT);

                adjustPanelOpen = false;
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_unpresed);
                adjustButton.setBackgroundColor(Color.TRANSPARENT);


                // The sticker list is read again from files/god_data/Sticker each time the panel
                // opens; the adapter keeps a reference to the same list, so it sees the new
                // entries.
                if (!stickerPanelOpen) {

                    loadStickers(getFilesDir() + "/god_data/Sticker");

                    stickerPanelOpen = true;
                    stickerLayout.setVisibility(View.VISIBLE);
                    stickerButton.setImageResource(R.drawable.stickers_presed);
                    stickerButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                } else {
                    stickerPanelOpen = false;
                    stickerLayout.setVisibility(View.GONE);
                    stickerButton.setImageResource(R.drawable.stickers_unpresed);
                    stickerButton.setBackgroundColor(Color.TRANSPARENT);
                }
                break;

            case R.id.btnimgedit:
                fontLayout.setVisibility(View.GONE);
                colorButton.setImageResource(R.drawable.text_unpresed);
                colorButton.setBackgroundColor(Color.TRANSPARENT);

                adjustPanelOpen = false;
                adjustLayout.setVisibility(View.GONE);
                adjustButton.setImageResource(R.drawable.adjust_unpresed);
                adjustButton.setBackgroundColor(Color.TRANSPARENT);


                stickerPanelOpen = false;
                stickerLayout.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.stickers_unpresed);
                stickerButton.setBackgroundColor(Color.TRANSPARENT);


                // Same toggle pattern as adjust, for the edit panel.
                if (!editPanelOpen) {
                    editPanelOpen = true;
                    editLayout.setVisibility(View.VISIBLE);
                    editButton.setImageResource(R.drawable.edit_presed);
                    editButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                } else {
                    editPanelOpen = false;
                    editLayout.setVisibility(View.GONE);
                    editButton.setImageResource(R.drawable.edit_unpresed);
                    editButton.setBackgroundColor(Color.TRANSPARENT);
                }
                break;

            case R.id.btnimgeditback:
                onBackPressed();
                break;

            // Erase and cut open their own screens; on OK their results replace mainBitmap under
            // request codes 302 and 303.
            case R.id.btnimgediterase:
                Intent eraseIntent = new Intent(this, ImageEraseScreen.class);
                awaitingResult = true;
                startActivityForResult(eraseIntent, 302);
                break;
            case R.id.btnimgeditcut:
                Intent cutIntent = new Intent(this, FreeCuttingScreen.class);
                awaitingResult = true;
                startActivityForResult(cutIntent, 303);
                break;
            // Flip replaces mainBitmap with a mirrored copy, so a later erase or cut screen works
            // from the flipped image only if it reads it from here.
            case R.id.btnimgeditflip:
                mainBitmap = flipBitmap(mainBitmap);
                mainImageView.setImageBitmap(mainBitmap);
                break;
            // Done: deselects every text, blanks placeholder texts, clears the sticker selection,
            // captures the canvas into finalBitmap, starts EditingScreen and finishes this screen.
            case R.id.btnimgeditdone:

                refreshTexts();

                // Placeholder texts are blanked so they don't show up in the saved image
                for (int q = 0; q < addedTexts.size(); q++) {
                    // The compare ignores case. A single space, not an empty string, is written so
                    // refreshTexts, which restores the placeholder only when the text is empty,
                    // would leave it blank.
                    if (addedTexts.get(q).getText().equalsIgnoreCase("Double Tap To Enter Text")) {
                        addedTexts.get(q).setText(" ");
                        Log.e("Hello", "In For Loop");
                    }
                }

                stickerView.clearSelection();
                // Captured only after texts and stickers are deselected, so their handles are not
                // in the snapshot.
                finalBitmap = captureBitmap();

                startActivity(new Intent(this, EditingScreen.class));
                finish();
                // The interstitial is shown only if one has already loaded; otherwise the screen
                // moves on without it.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                break;
        }
    }

    /**
     * Sets up ads, reads the screen size, configures the image loader, finds the views, shows the
     * incoming image, fills the sticker strip and wires every listener to this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageeditingscreen);

        MobileAds.initialize(this, getString(R.string.app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));


        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Each time an ad is closed another is requested, so the next done press may find one
        // loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Screen size in pixels, used by addText to choose the size and margins of new text boxes.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        initImageLoader();
        addedStickers = new ArrayList<>();
        addedTexts = new ArrayList<>();

        mainImageView = (ImageView) findViewById(R.id.mainimgedit);
        // The editor starts from the image left in ImageEraseScreen.secondbitmap.
        mainBitmap = ImageEraseScreen.secondbitmap;
        mainImageView.setImageBitmap(mainBitmap);
        backgroundImageView = (ImageView) findViewById(R.id.mainbgedit);
        backButton = (ImageView) findViewById(R.id.btnimgeditback);
        editButton = (ImageView) findViewById(R.id.btnimgedit);
        backgroundButton = (ImageView) findViewById(R.id.btnimgbackgroung);
        stickerButton = (ImageView) findViewById(R.id.btnimgsticker);
        colorButton = (ImageView) findViewById(R.id.btnimgcolor);
        editLayout = (LinearLayout) findViewById(R.id.imgedtlay);
        eraseButton = (ImageView) findViewById(R.id.btnimgediterase);
        cutButton = (ImageView) findViewById(R.id.btnimgeditcut);
        flipButton = (ImageView) findViewById(R.id.btnimgeditflip);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        doneButton = (ImageView) findViewById(R.id.btnimgeditdone);
        adjustButton = (ImageView) findViewById(R.id.btnimgadjust);
        adjustLayout = (LinearLayout) findViewById(R.id.imgadjstlay);
        stickerLayout = (LinearLayout) findViewById(R.id.stickerlay);
        stickerView = (StickerView) findViewById(R.id.img_stckview);
        colorPicker = (HorizontalSlideColorPicker) findViewById(R.id.color_hpicker);
        fontLayout = (LinearLayout) findViewById(R.id.fontlay);
        stickerRecycler = (RecyclerView) findViewById(R.id.stickerdisplayview);
        fontRecycler = (RecyclerView) findViewById(R.id.typeface_view);
        LinearLayoutManager stickerLayoutManager
                = new LinearLayoutManager(ImageEditingScreen.this, LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        // Stickers are listed before the adapter is created, and the adapter wraps this same list.
        loadStickers(getFilesDir() + "/god_data/Sticker");

        stickerAdapter = new StickerAdapter(stickerPaths);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.notifyDataSetChanged();

        LinearLayoutManager fontLayoutManager
                = new LinearLayoutManager(ImageEditingScreen.this, LinearLayoutManager.HORIZONTAL, false);
        fontRecycler.setLayoutManager(fontLayoutManager);

        alphaSeekBar = (SeekBar) findViewById(R.id.sb_opalpha);
        // A range of 0 to 255 matches the integer alpha that ImageView.setAlpha takes; the bar
        // starts at the current alpha of 255.
        alphaSeekBar.setMax(255);
        alphaSeekBar.setProgress(alpha);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        editButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);

        mainImageView.setOnTouchListener(new EraseTouchListener());
        // Colour picks reach only the active text; with no active text they are ignored. The
        // picker reports colours as strings, and Color.parseColor throws IllegalArgumentException
        // on a string it cannot parse.
        colorPicker.setOnColorChangedListener(new HorizontalSlideColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(String color) {
                if (ImageEditingScreen.activeText != null)
                    ImageEditingScreen.activeText.setColorText(Color.parseColor(color));
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_opalpha:
                alpha = progress;
                mainImageView.setAlpha(alpha);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Horizontal sticker strip over a list of file paths. A tap decodes that file, adds it to the
     * shared stickerView and rebinds every cell so the border moves to the tapped one.
     */
    private class StickerAdapter extends RecyclerView.Adapter {

        private List<String> paths;

        public StickerAdapter(ArrayList<String> paths) {
            super();
            this.paths = paths;
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public StickerViewHolder createStickerHolder(ViewGroup parent, int type) {
            View postView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_cell, parent, false);

            return new StickerViewHolder(postView);
        }

        public void bindSticker(StickerViewHolder stickerHolder, int position) {
            imageLoader.displayImage(Uri.parse("file://" + paths.get(position)).toString(), stickerHolder.thumb);
            stickerHolder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one from bind time; notifyDataSetChanged after the tap
                    // rebinds every cell so the selection border is redrawn on this one.
                    selectedStickerIndex = position;
                    Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position));
                    ImageEditingScreen.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(bitmap)));
                    addedStickers.add(stickerView);
                    stickerView.bringToFront();
                    notifyDataSetChanged();
                }
            });
            // Holders are recycled, so the border must be cleared on every cell that is not the
            // selected one, not only set on the selected one.
            if (selectedStickerIndex == position) {
                stickerHolder.border.setBackground(getResources().getDrawable(R.drawable.sel_border));
            } else {
                stickerHolder.border.setBackground(null);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder stickerHolder, int position) {
            bindSticker((StickerViewHolder) stickerHolder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStickerHolder(parent, viewType);
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout border;
            public ImageView thumb;

            public StickerViewHolder(View itemView) {
                super(itemView);
                thumb = (ImageView) itemView.findViewById(R.id._image);
                border = (LinearLayout) itemView.findViewById(R.id.linearLayout1);
            }
        }

    }

    /**
     * Horizontal font strip over asset-relative font paths: each cell shows its label in its own
     * typeface, and a tap applies that typeface to the active text and moves the highlight.
     */
    private class FontAdapter extends RecyclerView.Adapter {

        private List<String> fonts;

        public FontAdapter(ArrayList<String> fonts) {
            super();
            this.fonts = fonts;
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        public FontViewHolder createFontHolder(ViewGroup parent, int type) {
            View postView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fontitem, parent, false);

            return new FontViewHolder(postView);
        }

        public void bindFont(FontViewHolder fontHolder, final int position) {
            // A Typeface is created from assets on every bind, so scrolling creates new ones.
            fontHolder.label.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), fonts.get(position)));
            fontHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFontIndex = position;
                    // With no active text the tap only moves the highlight.
                    if (activeText != null) {
                        activeText.textView.setTypeface(Typeface.createFromAsset(getAssets(), fonts.get(position)));
                    }
                    notifyDataSetChanged();
                }
            });
            // As in StickerAdapter, the background is cleared on every other cell because holders
            // are recycled.
            if (selectedFontIndex == position) {
                fontHolder.label.setBackground(getResources().getDrawable(R.drawable.color_box));
            } else {
                fontHolder.label.setBackground(null);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder fontHolder, int position) {
            bindFont((FontViewHolder) fontHolder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFontHolder(parent, viewType);
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public FontViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.ffont1);
            }
        }

    }

    /**
     * A text box inflated from text_art that the user can drag, resize, rotate, close and edit.
     * The text view handles drag and double tap, and the zoom, rotate, close and edit buttons each
     * have their own handler. The handlers share dragOffsetX and dragOffsetY as scratch for the
     * gesture in progress and do nothing while locked is set.
     */
    public class EditableText extends RelativeLayout {

        public AutoResizeTextView textView;
        /**
         * Copy of the text view's tag, read again on every touch down; a value of 2 shows the
         * close button.
         */
        public int tagValue;
        public LayoutInflater inflater;
        private DoubleTapListener doubleTapListener;
        /**
         * Called, when set, just before the close button removes the box.
         */
        private CloseListener closeListener;
        /**
         * Centre of the box in parent coordinates, fixed at the start of a rotate gesture.
         */
        private int rotateCenterX;
        private int rotateCenterY;
        /**
         * Scratch values whose meaning depends on the gesture: for a drag, the offset from the
         * touch to the box's margins; for zoom, the raw start touch; for rotate, the start touch
         * relative to the centre with y pointing up.
         */
        private int dragOffsetX;
        private int dragOffsetY;
        /**
         * Margins at the start of a zoom; resizing shifts them by the size change so the box grows
         * about its centre.
         */
        private float startLeftMargin;
        private float startTopMargin;
        private RelativeLayout root;
        private RelativeLayout parentLayout;
        private Context context;
        /**
         * When true every gesture and button returns early and the box cannot change; set through
         * setFree.
         */
        private boolean locked = false;
        private Button closeButton;
        private Button rotateButton;
        private Button zoomButton;
        private Button outlineButton;
        private Button editTextButton;
        /**
         * Passed as the first argument to setTextStroke in applyShadow.
         */
        private float scale = 1;
        private int textColor = Color.BLACK;
        /**
         * applyShadow gives strokeColor to setTextShadow and shadowColor to setTextStroke; both
         * start transparent.
         */
        private int strokeColor = Color.TRANSPARENT;
        private int shadowColor = Color.TRANSPARENT;
        private int extraFlag = 0;
        private int shadowRadius = 0;
        private int shadowOffsetX = 5;
        private int shadowOffsetY = 5;
        /**
         * Red, green and blue given to setTextGradient; setColorText resets all three to 0.
         */
        private int shadowRed = 0;
        private int shadowGreen = 0;
        private int shadowBlue = 0;
        /**
         * Rotation at the start of a rotate gesture; the swept angle is added to it.
         */
        private float startRotation;
        /**
         * Width and height at the start of a zoom gesture, the base for the new size.
         */
        private int startWidth;
        private int startHeight;

        @SuppressLint("ClickableViewAccessibility")
        public EditableText(Context context) {
            super(context);
            this.context = context;
            root = this;
            rotateCenterX = rotateCenterY = dragOffsetX = dragOffsetY = 0;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.text_art, this, true);
            LayoutParams lp = new LayoutParams(320, 160);
            root.setLayoutParams(lp);
            textView = (AutoResizeTextView) findViewById(R.id.textviewart);
            textView.setText("Double Tap To Enter Text");
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            textView.setEnableSizeCache(true);
            textView.setTextSize(900);

            closeButton = (Button) findViewById(R.id.close);
            rotateButton = (Button) findViewById(R.id.rotate);
            zoomButton = (Button) findViewById(R.id.zoom);
            outlineButton = (Button) findViewById(R.id.outring);
            editTextButton = (Button) findViewById(R.id.edit_text);
            // Returning false leaves every editor action to the text view's default handling.
            textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {

                    return false;
                }
            });

            textView.setOnTouchListener(new OnTouchListener() {
                // Built once per box. A double tap makes the text view focusable with a visible
                // cursor and clears any of the four placeholder strings so typing starts from
                // empty.
                final GestureDetector gestureDetector = new GestureDetector(
                        context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        textView.setFocusable(true);
                        textView.setFocusableInTouchMode(true);
                        textView.setClickable(true);
                        textView.setSelected(true);
                        textView.setCursorVisible(true);
                        if (textView.getText().toString().equals("Double Tap To Enter His Name") || textView.getText().toString().equals("Double Tap To Enter Text") || textView.getText().toString().equals("Double Tap To Enter Her Name") || textView.getText().toString().equals("Double Tap To Enter Name")) {
                            textView.setText("");
                        }

                        // Reports the double tap as unconsumed; onTouch returns whatever the
                        // detector returns.
                        return false;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // While locked, true is returned so the touch is consumed and nothing moves.
                    if (locked)
                        return locked;
                    stickerView.clearSelection();
                    LayoutParams p = (LayoutParams) root.getLayoutParams();

                    // Once the text has focus after a double tap, touches go to the text view for
                    // editing instead of moving the box.
                    if (textView.isFocused())
                        return false;
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // performClick runs the click listener set in addText, which hides
                            // every box's handles; the lines below then show this box's handles
                            // again.
                            root.performClick();
                            // The tag is set to 2 by addText before the box can be touched.
                            tagValue = (int) textView.getTag();
                            if (tagValue != 2) {
                                closeButton.setVisibility(View.GONE);
                            } else {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                            rotateButton.setVisibility(View.VISIBLE);
                            zoomButton.setVisibility(View.VISIBLE);
                            outlineButton.setVisibility(View.VISIBLE);
                            editTextButton.setVisibility(View.VISIBLE);
                            // Offset from the touch to the top-left margins, so the box keeps the
                            // same point under the finger while it moves.
                            dragOffsetX = (int) (event.getRawX() - p.leftMargin);
                            dragOffsetY = (int) (event.getRawY() - p.topMargin);
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            parentLayout = (RelativeLayout) getParent();

                            // Keep at least a third of the view inside the parent
                            if ((X - dragOffsetX) > -(root.getWidth() * 2 / 3)) {
                                // Example: a box 300 wide in a parent 1080 wide may take left
                                // margins from -199 to 979, leaving at least 101 pixels visible. A
                                // move out of range leaves that axis where it was instead of
                                // clamping it to the edge.
                                if ((X - dragOffsetX) < (parentLayout.getWidth() - root.getWidth() / 3)) {
                                    p.leftMargin = X - dragOffsetX;

                                }
                            }

                            if ((Y - dragOffsetY) > -(root.getHeight() * 2 / 3)) {
                                if ((Y - dragOffsetY) < (parentLayout.getHeight() - root.getHeight() / 3)) {
                                    p.topMargin = Y - dragOffsetY;
                                }
                            }

                            // Large negative right and bottom margins stop those margins from
                            // shrinking the box as it nears the parent's right or bottom edge.
                            p.rightMargin = -1000;
                            p.bottomMargin = -1000;
                            root.setLayoutParams(p);
                            break;
                    }
                    root.invalidate();
                    // The detector sees every event, including moves, so a double tap is still
                    // caught while dragging is active.
                    return this.gestureDetector.onTouchEvent(event);
                }
            });

            // Zoom handle: dragging resizes the box about its centre along its own rotated axes; a
            // width or height of 150 pixels or less is not applied.
            zoomButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (locked)
                        return locked;
                    int X = (int) event.getRawX();
                    int Y = (int) event.getRawY();
                    LayoutParams p = (LayoutParams) root.getLayoutParams();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Start of the drag in raw screen coordinates, the base for every
                            // move.
                            dragOffsetX = X;
                            dragOffsetY = Y;
                            startWidth = root.getWidth();
                            startHeight = root.getHeight();
                            int[] location = new int[2];
                            root.getLocationOnScreen(location);
                            startLeftMargin = p.leftMargin;
                            startTopMargin = p.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Ending the gesture fires a long click on the box.
                            root.performLongClick();
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            root.performLongClick();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Direction of the drag from its start, in degrees from 0 to 360 with
                            // y pointing down, matching the view's clockwise rotation.
                            float angle = (float) Math.toDegrees(Math.atan2(Y - dragOffsetY, X - dragOffsetX));
                            if (angle < 0) {
                                angle += 360;
                            }
                            int dx = X - dragOffsetX;
                            int dy = Y - dragOffsetY;
                            // Project the drag onto the view's rotated axes
                            int changeWidth = (int) (Math.sqrt(
                                    dx * dx + dy * dy)
                                    * Math.cos(Math.toRadians(angle - root.getRotation())));
                            int changeHeight = (int) (Math.sqrt(
                                    dx * dx + dy * dy)
                                    * Math.sin(Math.toRadians(angle - root.getRotation())));
                            // Doubled because the box grows on both sides. Example: a drag of 30
                            // pixels straight right on an unrotated box gives angle 0, changeWidth
                            // 30 and changeHeight 0, so the width grows by 60 and the left margin
                            // moves 30 to the left.
                            int newWidth = startWidth + changeWidth * 2;
                            int newHeight = startHeight + changeHeight * 2;
                            // Minimum size limit; grows on both sides to stay centred
                            if (newWidth > 150) {
                                p.width = newWidth;
                                p.leftMargin = (int) (startLeftMargin - changeWidth);
                            }
                            if (newHeight > 150) {
                                p.height = newHeight;
                                p.topMargin = (int) (startTopMargin - changeHeight);
                            }
                            root.setLayoutParams(p);
                            root.invalidate();
                            break;
                    }
                    root.invalidate();
                    // The text is refitted after every event so it follows the new size.
                    textView.resizeText();
                    textView.invalidate();
                    invalidate();
                    // Always consumes the touch, so the handle keeps receiving the rest of the
                    // gesture.
                    return true;
                }
            });

            // Rotate handle: turns the box about its centre by the angle the finger has swept
            // around that centre since touch down.
            rotateButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (locked)
                        return locked;
                    LayoutParams p = (LayoutParams) root.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    int[] parentLocation = new int[2];
                    parentLayout.getLocationOnScreen(parentLocation);
                    // Touch position in the parent's coordinates, comparable with the box's
                    // margins.
                    int parentX = (int) event.getRawX() - parentLocation[0];
                    int parentY = (int) event.getRawY() - parentLocation[1];

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startRotation = root.getRotation();
                            // getWidth and getHeight here are the box's own, since the listener
                            // has no such methods and the call reaches the enclosing EditableText.
                            rotateCenterX = p.leftMargin + getWidth() / 2;
                            rotateCenterY = p.topMargin + getHeight() / 2;
                            dragOffsetX = parentX - rotateCenterX;
                            // y is taken as centre minus touch so it grows upward, giving atan2
                            // the usual counter-clockwise angles.
                            dragOffsetY = rotateCenterY - parentY;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: a start touch straight right of the centre (angle 0) and a
                            // current touch straight below it (angle -90) give rotation 0 - (-90)
                            // = 90, turning the box 90 degrees clockwise, the direction the finger
                            // moved.
                            int touchCurrentYPos = rotateCenterY - parentY;

                            // Angle between the start touch and the current touch around the view's centre
                            int rotation = (int) (Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX)) -
                                    Math.toDegrees(Math.atan2(touchCurrentYPos, parentX - rotateCenterX)));
                            root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            // The swept angle is added to the rotation at touch down and taken
                            // modulo 360; Java's remainder keeps the sign, so the result can be
                            // negative.
                            root.setRotation((rotation + startRotation) % 360);

                            break;
                    }
                    root.invalidate();
                    textView.invalidate();
                    textView.resizeText();
                    return true;
                }
            });

            // Close: notifies the close listener, clicks the parent so the canvas deselects
            // everything, removes this box, and clears activeText if it pointed here.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locked)
                        return;

                    if (closeListener != null)
                        closeListener.onClose();
                    parentLayout = (RelativeLayout) getParent();
                    // The parent is mainLayout, so this runs the main_rel case of onClick.
                    parentLayout.performClick();
                    parentLayout.removeView(root);
                    // A removed text no longer takes colour or font changes.
                    if (activeText == root)
                        activeText = null;
                }
            });


            // Opens the font strip with a new adapter, closing the other panels as the text tool
            // does, but without adding another text box.
            editTextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (locked)
                        return;

                    editPanelOpen = false;
                    editLayout.setVisibility(View.GONE);
                    editButton.setImageResource(R.drawable.edit_unpresed);
                    editButton.setBackgroundColor(Color.TRANSPARENT);

                    adjustPanelOpen = false;
                    adjustLayout.setVisibility(View.GONE);
                    adjustButton.setImageResource(R.drawable.adjust_unpresed);
                    adjustButton.setBackgroundColor(Color.TRANSPARENT);

                    stickerPanelOpen = false;
                    stickerLayout.setVisibility(View.GONE);
                    stickerButton.setImageResource(R.drawable.stickers_unpresed);
                    stickerButton.setBackgroundColor(Color.TRANSPARENT);

                    fontLayout.setVisibility(View.VISIBLE);
                    colorButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
                    colorButton.setImageResource(R.drawable.text_presed);
                    loadAssetFonts("typeface");
                    fontAdapter = new FontAdapter(fontPaths);
                    fontRecycler.setAdapter(fontAdapter);

                }

            });

        }

        /**
         * Hides the handles, the close button as GONE and the rest as INVISIBLE so they keep their
         * space, and turns off focus and cursor, so onTouch's focus check lets drags through
         * again.
         */
        public void deselect() {
            closeButton.setVisibility(View.GONE);
            rotateButton.setVisibility(View.INVISIBLE);
            zoomButton.setVisibility(View.INVISIBLE);
            outlineButton.setVisibility(View.INVISIBLE);
            editTextButton.setVisibility(View.INVISIBLE);
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
            textView.setClickable(false);
            textView.setSelected(false);
            textView.setCursorVisible(false);
        }

        /**
         * Pushes the stored gradient, shadow and stroke settings to the text view and refits it; a
         * strokeColor of 0 clears the shadow instead of drawing one.
         */
        public void applyShadow() {
            textView.setTextGradient(shadowRed, shadowGreen, shadowBlue);
            if (strokeColor != 0) {
                textView.setTextShadow(10.0f, shadowOffsetX, shadowOffsetY, strokeColor);
            } else {
                textView.clearTextShadow();
            }
            textView.setTextStroke(scale, shadowColor);
            root.invalidate();
            textView.invalidate();
            textView.resizeText();
            invalidate();
        }

        public float getOpacity() {

            return textView.getAlpha();
        }

        public String getText() {
            return textView.getText().toString();
        }

        /**
         * Resets the gradient values to zero and reapplies the effects before the text colour is
         * set.
         */
        public void setColorText(int color) {
            textColor = color;
            shadowRed = 0;
            shadowGreen = 0;
            shadowBlue = 0;

            applyShadow();
            textView.setTextColor(this.textColor);
        }

        /**
         * Refits the text for the new typeface, then fires a long click on the box.
         */
        public void setFont(Typeface font) {
            textView.setTypeface(font);
            textView.resizeText();
            root.performLongClick();
        }

        /**
         * true locks the box against every gesture and button; false unlocks it.
         */
        public void setFree(boolean state) {
            locked = state;
        }

        public void setOnCloseListener(CloseListener onCloseListener) {
            closeListener = onCloseListener;
        }

        public void setOnDoubleTapListener(DoubleTapListener listener) {
            doubleTapListener = listener;
        }

        /**
         * The caller's horizontal gravity is always combined with vertical centring.
         */
        public void setTextGravity(int gravity) {
            textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
            root.performLongClick();
        }

        /**
         * Stored on the text view as an Integer; refreshTexts and the touch handler unbox it.
         */
        public void setTagValue(int num) {
            this.textView.setTag(num);

        }

        public void setText(String text) {
            textView.setText(text);

        }

    }

    /**
     * Run by the close button just before the box is removed from its parent.
     */
    interface CloseListener {
        void onClose();
    }

    public interface DoubleTapListener {
    }

}
