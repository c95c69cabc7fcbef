/*
 * Shows the notice layout under an action bar whose up arrow finishes the screen.
 */
package com.project.jjan.supersimplefilter.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.project.jjan.supersimplefilter.R;

/**
 * The drawer's notices screen: the app's notice text, with an up arrow that closes it.
 */
public class EtcActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etc);

        ActionBar ab = getSupportActionBar();
        // The theme may give no action bar; the null check then skips the up arrow and the screen
        // still opens.
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Other items go only to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
