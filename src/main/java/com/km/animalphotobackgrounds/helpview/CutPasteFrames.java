/*
 * Runs the cut-and-paste start screen, which plays a looping help animation and launches the cut,
 * paste, advanced and settings flows. HelpCutView traces a scripted outline and calls back
 * onSelectionFinished, which swaps in a cut-out picture, then after one second the final picture,
 * then after another second resetScreen restarts the demo. onCut opens GalleryActivity for a
 * result with request code 200, and onActivityResult forwards the chosen path to CutActivity or
 * StickerActivity depending on cutMode. onPause frees the demo bitmap and stops its timer;
 * onResume calls resetScreen, which reloads it.
 */
package com.km.animalphotobackgrounds.helpview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.km.animalphotobackgrounds.FrameSelectionScreen;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.util.utils.AppConfig;
import com.km.animalphotobackgrounds.cutpaste.util.utils.CutActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.EditGalleryActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.SettingScreen;
import com.km.animalphotobackgrounds.cutpaste.util.utils.Start;
import com.km.animalphotobackgrounds.cutpaste.util.utils.StickerActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;

import java.io.File;
import java.util.List;

public class CutPasteFrames extends Activity implements HelpCutView.CutSelectionListener {

    /**
     * Path returned by the gallery in the "path" extra, forwarded to the next screen as "url".
     */
    String selectedPath;

    private LinearLayout animationLayout, finalImageLayout;
    private ImageView finalImage;
    private HelpCutView helpCutView;
    private boolean cutSelected;
    private String licence;
    private boolean collage;

    private Handler delayHandler;
    private Handler animationHandler;

    /**
     * Chooses the screen opened after a gallery pick: true, set by onCut, opens CutActivity;
     * false, set by onPaste and the default, opens StickerActivity. It is also forwarded as
     * "iscut".
     */
    private boolean cutMode = false;


    /**
     * Second stage of the demo's ending: shows the final picture one second after the cut-out,
     * then schedules resetView one second later on a new handler kept in animationHandler so
     * resetScreen can cancel it.
     */
    private Runnable showFinalImage = new Runnable() {
        @Override
        public void run() {
            finalImage.setImageResource(R.drawable.help_wildanimal_wildanimal);
            animationHandler = new Handler();
            animationHandler.postDelayed(resetView, 1000);
        }
    };

    /**
     * Last stage of the demo's ending: starts it over through resetScreen.
     */
    private Runnable resetView = new Runnable() {
        @Override
        public void run() {
            resetScreen();
        }
    };

    public CutPasteFrames() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cp);
        bindViews();


        // An ad is shown only if the ad client reports one ready; otherwise creation goes on
        // without it.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }


    }

    @Override
    public void onBackPressed() {

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /*
     * Simply checks for null intent (that means no image selected) and starts
	 * the Cut or Sticker Activity
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every result so a licence from an earlier pick is not sent along with a later
        // one.
        licence = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 200 is the request code used by openCutGallery.
                case 200:
                    try {

                        if (data != null) {
                            selectedPath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();
                            if (cutMode) {
                                intent.setClass(CutPasteFrames.this, CutActivity.class);
                            } else {
                                intent.setClass(CutPasteFrames.this, StickerActivity.class);
                            }
                            intent.putExtra("url", selectedPath);
                            intent.putExtra("iscut", cutMode);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", collage);
                            startActivity(intent);

                        } else {
                            // With no data the pick counts as cancelled: this screen's own result
                            // is set to RESULT_CANCELED and nothing is launched.
                            setResult(RESULT_CANCELED);
                        }

                    } catch (Exception e) {
                        // Failures while reading the result or starting the next screen are only
                        // printed, leaving the user on this screen.
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    /**
     * Cut button: marks a cut rather than a collage and opens the gallery; the pick comes back
     * through onActivityResult.
     */
    public void onCut(View v) {


        cutMode = true;
        collage = false;
        cutSelected = true;

        openCutGallery();


    }

    // Opens the Gallery view

    public void openCutGallery() {

        // isCutSelected carries the flag set by onCut, and cutpastescreen is always passed as
        // true.
        Intent intent = new Intent(this,
                GalleryActivity.class);
        intent.putExtra("isCutSelected",
                cutSelected);
        intent.putExtra("cutpastescreen",
                true);
        startActivityForResult(intent, 200);


    }

    /**
     * Advanced button: with at least one file in the cut directory it opens EditGalleryActivity,
     * otherwise Start with isTrim set to true.
     */
    public void onAdvanced(View view) {
        File cutDir = new File(AppConfig.cutDirectory);
        File[] cuts = cutDir.listFiles();
        if (cutDir.exists() && cuts != null && cuts.length > 0) {
            Intent intent = new Intent();
            intent.setClass(CutPasteFrames.this, EditGalleryActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, Start.class);
            intent.putExtra("isTrim", true);
            startActivity(intent);
        }
    }


    public void onPaste(View v) {
        File cutDir = new File(AppConfig.cutDirectory);
        // Pasting needs an existing cut, so with no files in the cut directory the user is sent to
        // Start with isPaste instead. A directory that cannot be listed counts as empty.
        File[] cuts = cutDir.listFiles();
        if (cutDir.exists() && cuts != null && cuts.length > 0) {
            cutMode = false;
            collage = false;
            cutSelected = false;
            openFrameSelection();
        } else {
            Intent intent = new Intent(this, Start.class);
            intent.putExtra("isPaste", true);
            startActivity(intent);
        }

    }

    /**
     * Opens FrameSelectionScreen with paste_photo set to true.
     */
    public void openFrameSelection() {
        Intent intent = new Intent(this, FrameSelectionScreen.class);
        intent.putExtra("paste_photo", true);
        startActivity(intent);
    }


    public void onClickSetting(View view) {
        Intent intent = new Intent(this, SettingScreen.class);
        startActivity(intent);
    }

    /**
     * Looks up the views and registers this activity as the demo's listener. It has to run before
     * resetScreen, which uses both layouts without null checks; onCreate runs it before the first
     * onResume.
     */
    private void bindViews() {
        finalImageLayout = (LinearLayout) findViewById(R.id.linearFinalImage);
        animationLayout = (LinearLayout) findViewById(R.id.layoutAnimation);
        finalImage = (ImageView) findViewById(R.id.imageViewFinal);
        helpCutView = (HelpCutView) findViewById(R.id.sticker);
        helpCutView.setOnActionListener(this);
    }

    @Override
    public void onSelectionFinished(RectF bounds, Path edgePath, List<Point> edgePoints) {
        animationLayout.setVisibility(View.GONE);
        finalImageLayout.setVisibility(View.VISIBLE);
        finalImage.setImageResource(R.drawable.help_wildanimal_transprant);
        delayHandler = new Handler();
        delayHandler.postDelayed(showFinalImage, 1000);
    }

    @Override
    protected void onPause() {
        // Frees the demo bitmap and stops the outline timer while the screen is hidden.
        helpCutView.releaseBitmap();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts the demo each time the screen comes back, including the first time after
        // onCreate.
        resetScreen();
        super.onResume();
    }

    /**
     * Clears the outline, cancels any pending showFinalImage or resetView step, shows the
     * animation layout again and re-initializes the view. initialize reloads the bitmap only if
     * releaseBitmap dropped it, which makes the next draw start the outline timer again.
     */
    public void resetScreen() {
        if (helpCutView != null)
            helpCutView.resetEdge();
        if (animationHandler != null) {
            animationHandler.removeCallbacks(resetView);
            animationHandler = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacks(showFinalImage);
            delayHandler = null;
        }
        animationLayout.setVisibility(View.VISIBLE);
        finalImageLayout.setVisibility(View.GONE);
        helpCutView.initialize();


    }
}
