/*
 * Shows the text passed as "license" in a scrolling view, with its web addresses turned into
 * tappable links.
 */
package com.km.animalphotobackgrounds.flickr;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the licence of the background photo ("license").
 */
public class PhotoLicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getIntent().getStringExtra("license"));
        // Finds web addresses in the text and makes them open when tapped.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
