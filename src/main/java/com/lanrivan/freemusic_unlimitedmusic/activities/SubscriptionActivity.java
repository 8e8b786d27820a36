/*
 * Shows an upgrade screen whose button starts a Play Billing purchase flow. The flow uses the
 * client and SKU details kept as static fields on MainActivity. An image closes the screen. The
 * activity finishes whenever it is paused, including when the billing flow opens over it.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingFlowParams;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.R;

public class SubscriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DarkTheme_FullScreen);
        setContentView(R.layout.activity_subscription);
        Button premiumButton = findViewById(R.id.premium_button);
        ImageView cancelbutton = findViewById(R.id.cancel_button);

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing, with no message, until MainActivity has loaded the
                // purchase data and created the client.
                if (MainActivity.isPurchaseLoaded && MainActivity.billingClient!=null)
                {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(MainActivity.skuDetails)
                            .build();
                    MainActivity.billingClient.launchBillingFlow(SubscriptionActivity.this,flowParams);
                }
            }
        });

        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means returning to the app never shows this screen again.
        finish();
    }
}
