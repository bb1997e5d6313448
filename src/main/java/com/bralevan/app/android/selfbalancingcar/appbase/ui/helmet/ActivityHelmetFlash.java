/*
 * Brief transition screen: it shows HelmetFlashFragment in the container and, 2000 ms later, opens
 * ActivityHelmet and finishes. The delayed task is posted on the container view and removed in
 * onDestroy, so leaving early does not start ActivityHelmet.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;

public class ActivityHelmetFlash extends AbstractAppCompatActivity {
    private View itemView;
    private Runnable openHelmetTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helmet_flash);
        itemView = findViewById(R.id.container);
        replaceFragment(R.id.container, new HelmetFlashFragment(), HelmetFlashFragment.TAG);
        openHelmetTask = new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(ActivityHelmetFlash.this, ActivityHelmet.class);
                startActivity(i);
                finish();
            }
        };
        // Runs on the main thread through the view's queue; onDestroy removes it if the screen
        // closes first.
        itemView.postDelayed(openHelmetTask, 2000);
    }

    @Override
    protected void onDestroy() {
        if (itemView != null) {
            // Removed before super.onDestroy so the pending task cannot open ActivityHelmet from a
            // destroyed screen.
            itemView.removeCallbacks(openHelmetTask);
        }
        super.onDestroy();
    }
}
