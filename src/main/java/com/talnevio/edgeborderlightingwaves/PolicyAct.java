/*
 * Activity that only inflates the policy layout and keeps no state of its own.
 */
package com.talnevio.edgeborderlightingwaves;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's privacy policy, opened from the home screen's menu.
 */
public class PolicyAct extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
