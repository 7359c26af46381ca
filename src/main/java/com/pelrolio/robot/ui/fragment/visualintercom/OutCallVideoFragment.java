/*
 * Shows the remote video and local preview of an outgoing call, and tracks the call's state
 * through a Linphone core listener attached in onCreateView and removed in onDestroy. It does not
 * dial; the account and call version come from the fragment arguments. Video is set up on
 * Connected, again on the first StreamsRunning after it, and on the first DTMF '0' from the far
 * side. CallEnd and CallReleased hang up. onPause detaches the video window, and onDestroy
 * releases it and clears the static vfInstence.
 */
package com.pelrolio.robot.ui.fragment.visualintercom;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.oeasy.visalintercom.utils.CallUtils;
import com.oeasy.visalintercom.utils.SettingsUtils;
import com.pelrolio.robot.R;
import com.pelrolio.robot.base.LazyFragment;

import org.linphone.CallManager;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class OutCallVideoFragment extends LazyFragment {
    /**
     * Set at the end of onCreateView and cleared in onDestroy, and read through getInstence.
     */
    public static OutCallVideoFragment vfInstence = null;
    private SurfaceView mVideoView;
    private SurfaceView mCaptureView;
    private LinphoneCoreListenerBase mListener;
    /**
     * Static and separate from OutCallFragment.isHangUp. hangUp sets it and showVideo clears it.
     */
    public static boolean isHangUp = false;
    private AndroidVideoWindowImpl androidVideoWindowImpl;
    public static OutCallVideoFragment getInstence(){
        return vfInstence;
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.talkback_layout_outcall_video_fragment;
    }

    @Override
    public void refreshContentView() {

    }
    static String curAccunt;
    static int callVersion;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("kpl","OutCallVideoFragment oncreate in");
        View view = inflater.inflate(R.layout.talkback_layout_outcall_video_fragment, container, false);
        // The fragment must be created with arguments, since getArguments returns null otherwise
        // and this line throws. callVersion is 0 when the argument is absent.
        curAccunt = getArguments().getString("accunt");
        callVersion = getArguments().getInt("callVersion");
        Log.e("kpl","OutCallVideoFragment oncreate curAccunt:"+curAccunt + " callVersion:"+callVersion);
        mVideoView = (SurfaceView) view.findViewById(R.id.out_call_videoSurface);
        mCaptureView = (SurfaceView) view.findViewById(R.id.out_call_videoCaptureSurface);
        mCaptureView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Keeps the preview above the remote video as a media overlay.
        mVideoView.setZOrderOnTop(false);
        mCaptureView.setZOrderOnTop(true);
        mCaptureView.setZOrderMediaOverlay(true);
        mListener = new LinphoneCoreListenerBase() {

            @Override
            public void callState(LinphoneCore lc, final LinphoneCall call,
                                  LinphoneCall.State state, String message) {
                org.linphone.mediastream.Log.i("kpl InCallFragment LinphoneCoreListenerBase state:" + state.toString() + " message:" + message);

                // CallReleased hangs up and returns, so it skips the end-state block below.
                // CallEnd reaches that block instead, so each end state calls hangUp once.
                if (state == LinphoneCall.State.CallReleased) {
                    Log.i("kpl", "InCallFragment state CallReleased 111 popBackStack in");
                    hangUp();
                    Log.i("kpl","InCallFragment state CallReleased 111 popBackStack out");
                    return;
                }
                if (state == LinphoneCall.State.OutgoingRinging) {
                    org.linphone.mediastream.Log.i("kpl InCallFragment OutgoingRinging in");
                    LinphoneManager.getInstance().startRinging();
                    LinphoneManager.getLc().enableSpeaker(true);
                    org.linphone.mediastream.Log.i("kpl InCallFragment OutgoingRinging out");
                }

                // Once after Connected has set isConnected. Connected itself already calls showVideo,
                // so video setup runs at both points. isConnected is cleared here, so the
                // StreamsRunning that follows a renegotiation in showVideo does not run this block
                // again.
                if (state == LinphoneCall.State.StreamsRunning && isConnected) {
                    isConnected = false;
                    org.linphone.mediastream.Log.i("kpl InCallFragment StreamsRunning showVideoFragment in");
                    showVideo();
                    org.linphone.mediastream.Log.i("kpl InCallFragment StreamsRunning showVideoFragment out");
                    // The timeout setting must be a decimal integer string; anything else makes
                    // parseInt throw NumberFormatException inside this callback. The value is only
                    // logged.
                    int iTimeOut = Integer.parseInt(SettingsUtils.getPropTimeOut(getActivity()));
                    org.linphone.mediastream.Log.i("kpl InCallFragment StreamsRunning iTimeOut:"+iTimeOut);

                }

                if (state == LinphoneCall.State.Connected) {
                    org.linphone.mediastream.Log.i("kpl InCallFragment Connected showVideoFragment in");
                    showVideo();
                    isConnected = true;
                    org.linphone.mediastream.Log.i("kpl InCallFragment Connected out");
                }

                if (state == LinphoneCall.State.CallEnd
                        || state == LinphoneCall.State.CallReleased) {
                    Log.i("kpl","InCallFragment state CallEnd popBackStack in");
                    hangUp();
                    Log.i("kpl","InCallFragment state CallEnd popBackStack in isAnswered:"+isAnswered);

                    Log.i("kpl","InCallFragment state CallEnd popBackStack out");
                }
            }

            @Override
            public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {

            }


            @Override
            public void dtmfReceived(LinphoneCore lc, final LinphoneCall call, int dtmf) {
                Log.e("wmz", "dtmfReceived dtmf = " + dtmf);
                // DTMF '0' from the remote side marks the call as answered
                if(dtmf == '0') {
                    // isAnswered stops repeated '0' digits from setting up video again. The flag
                    // is never cleared in this fragment.
                    if(!isAnswered) {
                        isAnswered = true;
                        LinphoneManager.getInstance().stopRinging();
                        showVideo();
                    }
                }
            }
        };

        // Each surface that becomes ready is handed to the core and written back into the field
        // that showVideo and onPause use. Each destroyed surface is detached from the core, but
        // only when the core exists.
        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                LinphoneManager.getLc().setVideoWindow(vw);
                mVideoView = surface;
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) lc.setVideoWindow(null);
            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                mCaptureView = surface;
                LinphoneManager.getLc().setPreviewWindow(mCaptureView);
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) lc.setPreviewWindow(null);
            }
        });

        // The listener is attached here rather than in onResume, so it keeps receiving call states
        // while the fragment is paused, until onDestroy removes it.
        LinphoneManager.getLc().addListener(mListener);
        vfInstence = this;
        Log.e("kpl","VideoFragment oncreate out");
        return view;
    }

    @Override
    public void initContentView() {

    }

    @Override
    public void onPause() {
        Log.e("kpl","VideoFragment onPause in");
        // Detaches the video window under the lock that showVideo uses, and only when the core
        // exists. The GL surface is paused afterwards.
        if (androidVideoWindowImpl != null && LinphoneManager.getLc() != null) {
            synchronized (androidVideoWindowImpl) {
                LinphoneManager.getLc().setVideoWindow(null);
            }
        }
        if (mVideoView != null) {
            ((GLSurfaceView) mVideoView).onPause();
        }
        Log.e("kpl","VideoFragment onPause in");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.e("kpl","VideoFragment onDestroy in");
        mCaptureView = null;
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
            mVideoView = null;
        }
        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }
        // Pairs with the addListener in onCreateView. It runs after the video window has been
        // released.
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) lc.removeListener(mListener);
        vfInstence = null;
        Log.e("kpl","VideoFragment onDestroy in");
        super.onDestroy();
    }
    /**
     * Does nothing unless a call exists and the far side's parameters have video enabled.
     * Otherwise it adds video, turns on the camera and updates the call, resumes the GL surface,
     * attaches the window under the lock shared with onPause, and stops any ring-back.
     */
    private void showVideo() {
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

        if (call != null) {
            LinphoneCallParams params = call.getRemoteParams();
            org.linphone.mediastream.Log.i("kpl OutCallVideoFragment showVideo VideoEnabled:" + params.getVideoEnabled());
            if (!params.getVideoEnabled()) {
                org.linphone.mediastream.Log.i("kpl OutCallVideoFragment showVideo isAnswered" + isAnswered);
            } else {
                org.linphone.mediastream.Log.i("kpl OutCallVideoFragment showVideo 111");
                LinphoneManager.getInstance().addVideo();
                LinphoneManager.getLc().getCurrentCall().enableCamera(true);
                CallManager.getInstance().updateCall();
                if (mVideoView != null) {
                    ((GLSurfaceView) mVideoView).onResume();
                }
                if (androidVideoWindowImpl != null) {
                    synchronized (androidVideoWindowImpl) {
                        LinphoneManager.getLc().setVideoWindow(androidVideoWindowImpl);
                    }
                }
                if (LinphoneManager.getInstance().isRinging) {
                    LinphoneManager.getInstance().stopRinging();
                }
                isHangUp = false;
            }
        }
    }

    /**
     * Has no guard flag, so every call reaches CallUtils.hangUp. Ring-back is stopped first when
     * the manager reports that it is ringing.
     */
    public void hangUp() {
        LinphoneManager manager = LinphoneManager.getInstance();
        org.linphone.mediastream.Log.i("kpl InCallFragmet hangUp in isRinging:" + (manager != null && manager.isRinging));
        if (manager != null && manager.isRinging) {
            LinphoneManager.getInstance().stopRinging();
        }
        CallUtils.hangUp();
        isHangUp = true;
    }
    // Set once the call reaches Connected
    private boolean isConnected = false;
    /**
     * Set by the first DTMF '0'. showVideo only logs it when the far side has no video.
     */
    private boolean isAnswered = false;
}
