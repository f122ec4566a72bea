package com.garlara.tbabylistenstory;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Main screen, opened by the splash once the agreement was accepted or the splash ad is over.
 * It starts the interstitial ads and the floating hint.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdvertModel.showInsertAdvert(this);
        AdvertModel.showXToast(this);
    }
}
