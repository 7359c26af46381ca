/*
 * Stand-in for the FragmentMaster library (not served): the host activity of every started page.
 * It creates the fragment class named by the Request in its Intent, with the Request's extras as
 * the fragment's arguments (read back by MasterFragment.getRequest()), full screen.
 */
package com.fragmentmaster.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MasterActivity extends MasterFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String className = extras.getString(Request.EXTRA_FRAGMENT_CLASS);
            extras.remove(Request.EXTRA_FRAGMENT_CLASS);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(this, className, extras))
                    .commit();
        }
    }
}
