/*
 * Hosts a single PexelFragment, created with the argument 2, in container R.id.i5 below a toolbar
 * whose navigation button finishes the activity. onCreate sets the layout first, because both the
 * toolbar and the container are looked up in it, then sets up the toolbar and then the fragment.
 */
package com.torsavia.videotomp3.wallpaper.video;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.PexelFragment;

public class PexelActivity extends AppActivity{
    private Context activityContext;
    private PexelFragment pexelFragment;

    /**
     * Adds the fragment on the first start; a recreated activity keeps the one the system
     * restored.
     */
    private void setupFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Found by its class name, the same tag used when it is first added.
            pexelFragment = (PexelFragment) getSupportFragmentManager().findFragmentByTag(PexelFragment.class.getName());
            return;
        }
        pexelFragment = PexelFragment.newInstance(2);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag is the class name so that the restore path can find this fragment again.
        transaction.add(R.id.i5, pexelFragment, pexelFragment.getClass().getName())
                .show(pexelFragment);
        transaction.commit();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.y9);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // for the up-button and title settings.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.g1);
        actionBar.setTitle("Pexel接口");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.pexel_activity);

        setupToolbar();
        setupFragment(savedInstanceState);
    }
}
