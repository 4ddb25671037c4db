/*
 * Gives every subclass the shared social options menu, and returning true from onCreateOptionsMenu
 * is what lets Android show it.
 */
package com.welviro.app.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.welviro.app.R;

/**
 * Screen with the Facebook and Twitter items in its options menu; subclasses handle them.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_social, menu);

        return true;
    }
}
