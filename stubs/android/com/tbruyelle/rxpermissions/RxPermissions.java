/*
 * Stand-in for the RxPermissions library (not served): request(...) emits whether all the given
 * permissions are granted, asking the activity (through a small invisible fragment) for the ones
 * that are not granted yet, and emitting the answer from the permission result.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        // Each call builds a new object here, unlike the library's getInstance, which keeps one
        // instance for the process.
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (isGranted(permissions)) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else {
                    // The context has to be a FragmentActivity or this cast throws, unlike the
                    // library, which asks through its own activity and accepts any context.
                    FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                    PermissionFragment fragment = new PermissionFragment();
                    fragment.mSubscriber = subscriber;
                    fm.beginTransaction().add(fragment, TAG).commitNow();
                    fragment.requestPermissions(permissions, PermissionFragment.REQUEST_CODE);
                }
            }
        });
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Receives the permission result and removes itself. */
    public static class PermissionFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        Subscriber<? super Boolean> mSubscriber;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mSubscriber != null) {
                mSubscriber.onNext(granted);
                mSubscriber.onCompleted();
            }
        }
    }
}
