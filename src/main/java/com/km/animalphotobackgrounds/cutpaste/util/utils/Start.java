/*
 * Entry screen for the cut flow. onCreate reads the isTrim and isPaste extras and loads ads,
 * onResume skips the screen when the cut folder already holds images, and onCut opens the gallery
 * for a result. The picked path comes back through onActivityResult with request code 200 and is
 * forwarded to CutActivity together with any licence string.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdInterstitial;
import com.dexati.adclient.AdLoader;
import com.km.animalphotobackgrounds.FrameSelectionScreen;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;

import java.io.File;

public class Start extends Activity {
    static int counterOne = 0;
    static int counterTwo = 0;
    Uri sourceUri = null;
    String selectedPath;
    private boolean isPaste;
    private boolean isCutSelected;
    private String licenseKey;
    private boolean isCollage;
    private boolean isTrim = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        isTrim = getIntent().getBooleanExtra("isTrim", false);
        isPaste = getIntent().getBooleanExtra("isPaste", false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixel sizes divided by density give dp; e.g. 1920 px at density 3 is 640 dp, half is
        // 320, and the large ad is chosen. At 132 dp or less no banner is requested.
        int height = (int) (metrics.heightPixels / metrics.density);
        int width = (int) (metrics.widthPixels / metrics.density);
        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewBottom);
        Log.v("KM", "Loading   w= " + width + " ,h= " + height);

        // Pick the ad size that fits into half of the screen height (in dp)
        if(height/2 > 250)
        AdLoader.loadAd(getApplication(), layout, "middlepage_largead", width ,height/2);

        else if(height/2 > 132)
        AdLoader.loadAd(getApplication(), layout, "middlepage_mediumad", width ,height/2);

        // An interstitial is shown on open and again on back, whenever one is available.
        if (AdInterstitial.isAvailable(getApplication())) {
            AdInterstitial.show();
        }


    }

    @Override
    protected void onResume() {

        // Runs on every return to this screen, not only the first, so once the folder holds files
        // each resume leaves this screen.
        File file = new File(AppConfig.cutDirectory);

        // Skip this screen once cut images already exist; a directory that cannot be listed
        // counts as empty.
        File[] cuts = file.listFiles();
        // Paste takes priority over trim when both extras are true.
        if (file.exists() && cuts != null && cuts.length > 0) {
            if (isPaste) {
                openFrameSelection();
            } else if (isTrim) {
                Intent intent = new Intent();
                intent.setClass(this, EditGalleryActivity.class);

                startActivity(intent);
            }
            finish();
        }
        super.onResume();
    }

    public void openFrameSelection() {
        Intent intent = new Intent(this, FrameSelectionScreen.class);
        intent.putExtra("paste_photo", true);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {

        if (AdInterstitial.isAvailable(getApplication())) {
            AdInterstitial.show();
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cleared first so a licence from an earlier result is never forwarded with a new pick.
        licenseKey = null;
        try {
            if (resultCode == RESULT_OK) {
                Log.e("Result", "Ok");
                switch (requestCode) {
                    // 200 matches the request code used by openCutGallery.
                    case 200:
                        if (data != null) {
                            selectedPath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licenseKey = data.getStringExtra("licence");
                                Log.e("license", "" + licenseKey);
                            }
                            Log.e("GalleryImagePath", selectedPath);

                            Intent intent = new Intent();
                            intent.setClass(this, CutActivity.class);
                            intent.putExtra("url", selectedPath);
                            // isTrim is true here when the pick began from onCut, which sets it
                            // before opening the gallery.
                            intent.putExtra("iscut", isTrim);
                            intent.putExtra("licence", licenseKey);
                            intent.putExtra("iscollage", isCollage);

                            startActivity(intent);

                        } else {
                            // A successful result without data reports cancellation to whoever
                            // started this screen for a result.
                            setResult(RESULT_CANCELED);
                        }
                        break;

                }
            }
        } catch (final Exception e) {
            // Any failure while forwarding is logged and swallowed, leaving the user on this
            // screen.
            e.printStackTrace();
        }
    }

    /**
     * Button handler taking the clicked View; it sets the mode to trim, not collage, before the
     * gallery opens so the result handler forwards these flags.
     */
    public void onCut(View v) {
        isTrim = true;
        isCollage = false;
        isCutSelected = true;
        openCutGallery();
    }

    public void openCutGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        // Returns through onActivityResult with request code 200.
        intent.putExtra("isCutSelected", isCutSelected);
        intent.putExtra("cutpastescreen", true);
        startActivityForResult(intent, 200);
    }
}
