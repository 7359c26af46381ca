/*
 * Stand-in for the FragmentMaster library (not served): the base of the activities that host
 * FragmentMaster pages; a back press goes to the page shown full screen, if any.
 */
package com.fragmentmaster.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class MasterFragmentActivity extends FragmentActivity {

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof MasterFragment) {
            ((MasterFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
