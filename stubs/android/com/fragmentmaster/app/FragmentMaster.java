/*
 * Stand-in for the FragmentMaster library (not served): here each page runs in its own
 * MasterActivity, so a fragment is in the master while it is added to a live host activity.
 */
package com.fragmentmaster.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class FragmentMaster {
    private final Activity mActivity;

    FragmentMaster(Activity activity) {
        mActivity = activity;
    }

    public boolean isInFragmentMaster(Fragment fragment) {
        return mActivity != null && fragment.getActivity() == mActivity && fragment.isAdded()
                && !mActivity.isFinishing();
    }
}
