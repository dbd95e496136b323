/*
 * Home screen: it shows a full-screen layout with a cross-promotion strip and sends button taps to
 * the cut-paste, frame, sticker, creations and wallpaper screens. The cut-paste, frame and sticker
 * buttons go through openFeature, which checks the storage write permission first. The feature
 * number also serves as the permission request code, so onRequestPermissionsResult can open the
 * same screen once access is granted. The sticker path opens the gallery for a result under code
 * 200, and onActivityResult passes the picked path to the sticker editor. A back press shows an
 * interstitial ad instead of closing whenever one is loaded.
 */
package com.km.animalphotobackgrounds;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.CrossPromotion;
import com.km.animalphotobackgrounds.cutpaste.util.utils.ImageListActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.StickerActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.helpview.CutPasteFrames;
import com.km.lwp.WallpaperMainActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * These three arrays and iconResIds in onCreate line up by index, with 12 entries each:
     * "snapphoto", "Snap Photo", its package and R.drawable.snapphoto all describe one item.
     * Adding or removing an item means editing all four arrays at the same position.
     */
    private static String[] featureKeys = new String[]{"snapphoto", "doubleit",
            "sixpack", "repeater", "crazyhair",
            "carframes", "ghostinpic", "callerlocation",
            "cutpaste", "faceswap", "nameart", "quotes"
    };

    private static String[] featureTitles = new String[]{"Snap Photo", "Twin Photo", "6 Pack Photo", "Repeat Mirror", "Crazy Hair", "Car Frames", "Ghost in Photo", "Caller Location", "Cut Paste Pro", "Face Swap", "Name Art", "Picture Quotes"
    };

    private static String[] featurePackages = new String[]{"com.km.snapphotoeffects", "com.km.doublemyphoto", "com.km.sixpackbody", "com.km.repeater", "com.km.crazyhairbooth", "com.km.carframes", "com.prankdesk.ghostinphotoprank", "com.mah.calldetailscreen", "com.km.cutpaste.util", "com.km.faceswap", "com.km.nameart", "com.km.picturequotes"
    };

    /**
     * The value is percent-encoded: %3D is "=" and %26 is "&", so it carries utm_source and an
     * open utm_medium whose value must be appended after this suffix.
     */
    final String referrerSuffix = "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        // AdManager is initialized before the promotion strip is filled here and before
        // onBackPressed asks it for an interstitial.
        AdManager.init(getApplication());
        LinearLayout bounceView = (LinearLayout) findViewById(R.id.adViewBottom);

        Integer[] iconResIds = new Integer[]{
                R.drawable.snapphoto,
                R.drawable.doubleit,
                R.drawable.sixpack,
                R.drawable.repeater,
                R.drawable.crazyhair,
                R.drawable.carframes,
                R.drawable.ghostinpic,
                R.drawable.callerlocation,
                R.drawable.cutpaste,
                R.drawable.faceswap,
                R.drawable.nameart,
                R.drawable.quotes
        };
        CrossPromotion.show(getApplication(), bounceView, 6, featureKeys, featureTitles, featurePackages, iconResIds);
    }

    /**
     * The View parameter lets this method act as a click handler; the other button methods below
     * take one for the same reason.
     */
    public void openCutPhoto(View view) {
        openFeature(352);
    }

    /**
     * feature is both the switch key and the permission request code; only 352, 546 and 690 open
     * anything. Without the permission, the user either sees an indefinite snackbar whose action
     * sends the request, or the request is sent directly. The answer then arrives in
     * onRequestPermissionsResult under the same code. With the permission already granted, any
     * other value does nothing.
     */
    private void openFeature(int feature) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The anonymous listener reads feature from the enclosing method,
                                // so the parameter must stay effectively final.
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature);
            }
        } else {
            switch (feature) {
                case 352:
                    Intent intent = new Intent(this, CutPasteFrames.class);
                    startActivity(intent);
                    break;
                case 546:
                    intent = new Intent(this, FrameSelectionScreen.class);
                    intent.putExtra("isCollage", false);
                    startActivity(intent);
                    break;
                case 690:
                    intent = new Intent(this, GalleryActivity.class);
                    intent.putExtra("isCutSelected", false);
                    intent.putExtra("cutpastescreen", false);
                    // Request code 200 must match the case in onActivityResult, or the picked
                    // photo is never handed on.
                    startActivityForResult(intent, 200);
            }
        }
    }

    public void onPhotoFrames(View view) {
        openFeature(546);
    }

    public void onSvgStickerClick(View v) {
        openFeature(690);
    }

    /**
     * Creations and wallpaper open without any storage permission check.
     */
    public void onCreations(View v) {
        startActivity(new Intent(this, ImageListActivity.class));
    }

    public void onWallpaper(View v) {
        startActivity(new Intent().setClass(MainActivity.this, WallpaperMainActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled, so backing out of the gallery does nothing here.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 200:
                        if (intent != null) {
                            // The picked photo becomes the background for stickers, text and cut-outs.
                            String imagePath = intent.getStringExtra("path");
                            Intent sticker = new Intent(this, StickerActivity.class);
                            sticker.putExtra("url", imagePath);
                            sticker.putExtra("iscut", false);
                            startActivity(sticker);
                        } else {
                            // This sets MainActivity's own result, which only a caller that
                            // started it for a result would see.
                            setResult(RESULT_CANCELED);
                        }
                        break;
                }
            } catch (Exception e) {
                // A failure while starting the sticker screen is printed and swallowed, so the
                // user stays on the home screen.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When an ad is shown, super.onBackPressed is not called, so this press does not close the
        // activity.
        if (AdManager.isInterstitialLoaded(getApplication())) {
            AdManager.showInterstitial(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // For 352, 546 and 690, a grant opens the same screen that openFeature would have opened,
        // and a denial does nothing. An empty grantResults, as from an interrupted request, counts
        // as a denial. For 123, a grant shows a short confirmation and a denial shows a snackbar
        // linking to the app settings.
        switch (requestCode) {

            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permision_available_rw, Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .show();
                }
                // Returning here means code 123 never reaches the superclass handler at the end.
                return;
            case 352:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CutPasteFrames.class);
                    startActivity(intent);
                }
                break;
            case 546:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, FrameSelectionScreen.class);
                    intent.putExtra("isCollage", false);
                    startActivity(intent);
                }
                break;
            case 690:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, GalleryActivity.class);
                    intent.putExtra("isCutSelected", false);
                    intent.putExtra("cutpastescreen", false);
                    startActivityForResult(intent, 200);
                }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the system app-details screen for this package through a "package:" URI. It is static
     * so any activity can call it. FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own
     * task.
     */
    public static void openAppSettings(final Activity activity) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }
}
