/*
 * Stand-in for the FragmentMaster library (not served): a page fragment. Started pages run in
 * MasterActivity; results travel as activity results and come back through onFragmentResult.
 */
package com.fragmentmaster.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class MasterFragment extends Fragment {
    private Request mRequest;

    /** The request this page was started with (its extras are the fragment's arguments). */
    public Request getRequest() {
        if (mRequest == null) {
            mRequest = new Request(getArguments());
        }
        return mRequest;
    }

    public FragmentMaster getFragmentMaster() {
        return new FragmentMaster(getActivity());
    }

    public void startFragment(Class<?> cls) {
        startFragment(new Request(cls));
    }

    public void startFragment(Request request) {
        startActivity(request.toIntent(getActivity()));
    }

    public void startFragmentForResult(Request request, int requestCode) {
        startActivityForResult(request.toIntent(getActivity()), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onFragmentResult(requestCode, resultCode, data == null ? null : new Request(data.getExtras()));
    }

    public void onFragmentResult(int requestCode, int resultCode, Request data) {
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    public void setResult(int resultCode, Request data) {
        getActivity().setResult(resultCode, new Intent().putExtras(data.getExtras()));
    }

    /** Closes this page, and with it the activity that hosts it. */
    public void finish() {
        getActivity().finish();
    }

    public void onBackPressed() {
        finish();
    }
}
