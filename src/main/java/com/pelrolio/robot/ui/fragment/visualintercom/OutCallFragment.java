/*
 * Runs the screen for an outgoing intercom call: the callee's title, account and call version come
 * from the request, the call is dialed through the Linphone core when the screen resumes with no
 * call up, and the call is hung up in onStop. A core listener drives the rest: ring-back on
 * OutgoingRinging, then video, an open mic and the talk timer on the first StreamsRunning after
 * Connected, and closing the screen on CallEnd or CallReleased. An AndroidVideoWindowImpl passes
 * the surfaces to the core as they appear and vanish. The static isHangUp gates both hangUp and
 * the timer.
 */
package com.pelrolio.robot.ui.fragment.visualintercom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oeasy.visalintercom.utils.CallUtils;
import com.oeasy.visalintercom.utils.SettingsUtils;
import com.pelrolio.robot.R;
import com.pelrolio.robot.base.CommunityFragment;

import org.linphone.CallManager;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class OutCallFragment extends CommunityFragment implements View.OnClickListener {
    /**
     * MSG_REF is the one-second talk-timer tick handled by handler; performAnswer schedules the
     * first one.
     */
    private static final int MSG_REF = 2000;
    private static final int MSG_CALL_TIMEOUT = 2001;

    /**
     * Set in onCreateView and cleared in onDestroy, so getInstence returns null before the view
     * exists and after the fragment is destroyed.
     */
    private static OutCallFragment instance = null;
    private TextView mTxtTitle;
    private TextView mTxtTime;
    private ImageView mImageViewHangUp;
    /**
     * Static, so shared by every instance. hangUp sets it, and onResume clears it before dialing,
     * as does showVideo. The timer handler stops re-posting its tick while it is true.
     */
    public static boolean isHangUp = false;
    /**
     * True from OutgoingInit until CallEnd or CallReleased.
     */
    public static boolean isCalling = false;
    private SurfaceView mVideoView;
    private SurfaceView mCaptureView;
    private AndroidVideoWindowImpl androidVideoWindowImpl;
    private LinphoneCoreListenerBase mListener;
    /**
     * Static copies of the request extras. onResume dials curAccunt, so a later resume redials the
     * last callee.
     */
    static String curTitleName;
    static String curAccunt;
    static int callVersion;
    private ImageView imgIncallL;
    private ImageView imgIncallR;
    private ImageView imgIncallM;
    private ImageView imgLock;
    private View vBg;
    /**
     * Built once and acquired on each onResume, then released in onPause, so every acquire is
     * paired with the next pause.
     */
    private PowerManager.WakeLock mIncallWakeLock;
    private AnimationDrawable anim;

    public static OutCallFragment getInstence() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talkback_layout_outcall_fragment, container, false);
        instance = this;

        // callVersion falls back to 3 when the request has no such extra; onResume passes it to
        // newOutgoingCall.
        curTitleName = getRequest().getStringExtra("title_name");
        curAccunt = getRequest().getStringExtra("accunt");
        callVersion = getRequest().getIntExtra("callVersion", 3);
        Log.i("kpl", "OutCallFragment curTitleName:" + curTitleName + " curAccunt:" + curAccunt);

        mTxtTitle = (TextView) view.findViewById(R.id.txt_call_title);
        mTxtTime = (TextView) view.findViewById(R.id.tv_talk_time);
        mImageViewHangUp = (ImageView) view.findViewById(R.id.iv_hang_up);
        mImageViewHangUp.setOnClickListener(this);
        mTxtTitle.setText(curTitleName);

        mVideoView = (SurfaceView) view.findViewById(R.id.videoSurface);
        mCaptureView = (SurfaceView) view.findViewById(R.id.videoCaptureSurface);
        mCaptureView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        fixZOrder(mVideoView, mCaptureView);

        // Each surface that becomes ready is handed to the core and written back into the field
        // that showVideo and onPause use. Each destroyed surface is detached from the core, but
        // only when the core exists.
        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                android.util.Log.i("kpl", "OutCallFragment onVideoRenderingSurfaceReady");
                LinphoneManager.getLc().setVideoWindow(vw);
                mVideoView = surface;
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                mCaptureView = surface;
                LinphoneManager.getLc().setPreviewWindow(mCaptureView);
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setPreviewWindow(null);
                }
            }
        });

        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message) {
                Log.i("kpl OutCallFragmet LinphoneCoreListenerBase state:" + state.toString() + " message:" + message);
                // Error messages are matched exactly. "Busy here" shows the already-in-call text,
                // while "Not found", "Request timeout" and "Bad Extension" show the generic error
                // text. Any other message shows nothing.
                if (state == LinphoneCall.State.Error) {
                    if ("Busy here".equals(message)) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.talkback_err_is_calling), Toast.LENGTH_LONG).show();
                    }
                    if ("Not found".equals(message) || "Request timeout".equals(message) || "Bad Extension".equals(message)) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.talkback_err_exception), Toast.LENGTH_LONG).show();
                    }
                }

                if (state == LinphoneCall.State.OutgoingInit) {
                    isCalling = true;
                }

                // Ring-back plays locally on the speaker while the far side rings. It is stopped
                // by hangUp, by the DTMF answer or by showVideo.
                if (state == LinphoneCall.State.OutgoingRinging) {
                    Log.i("kpl OutCallFragmet OutgoingRinging in");
                    LinphoneManager.getInstance().startRinging();
                    LinphoneManager.getLc().enableSpeaker(true);
                    Log.i("kpl OutCallFragmet OutgoingRinging out");
                }

                // Runs once after Connected has set isConnected. isConnected is cleared here, so the
                // StreamsRunning that follows the renegotiation in showVideo does not run this block
                // again.
                if (state == LinphoneCall.State.StreamsRunning && isConnected) {
                    isConnected = false;
                    Log.i("kpl OutCallFragmet StreamsRunning showVideoFragment in");
                    showVideo();
                    Log.i("kpl OutCallFragmet StreamsRunning muteMic");
                    // The mic was muted in onCreateView and is opened only here, once media is
                    // running, so nothing is sent while the far side rings.
                    lc.muteMic(false);
                    Log.i("kpl OutCallFragmet StreamsRunning enableSpeaker");
                    lc.enableSpeaker(true);
                    Log.i("kpl OutCallFragmet StreamsRunning showVideoFragment out");
                    performAnswer();
                }

                if (state == LinphoneCall.State.Connected) {
                    Log.i("kpl OutCallFragmet Connected in");
                    isConnected = true;
                    Log.i("kpl OutCallFragmet Connected out");
                }

                // Both end states reach this block, so it can run twice per call. finish runs only
                // while the fragment master still holds this fragment. At CallEnd, "Call
                // declined." shows the same already-in-call text as "Busy here".
                if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
                    android.util.Log.i("kpl", "OutCallFragmet state CallEnd in");
                    if (state == LinphoneCall.State.CallEnd &&
                            "Call declined.".equals(message)) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.talkback_err_is_calling), Toast.LENGTH_LONG).show();
                    }
                    isCalling = false;
                    android.util.Log.i("kpl", "OutCallFragmet state CallEnd out");
                    if (getFragmentMaster().isInFragmentMaster(OutCallFragment.this)) {
                        finish();
                    }
                }
            }

            @Override
            public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {

            }

            @Override
            public void dtmfReceived(LinphoneCore lc, final LinphoneCall call, int dtmf) {
                android.util.Log.e("wmz", "dtmfReceived dtmf = " + dtmf);
                // DTMF '0' from the remote side marks the call as answered
                if (dtmf == '0') {
                    // isAnswered makes repeated '0' digits a no-op. Only the first one shows the
                    // time view, stops ringing and sets up video.
                    if (!isAnswered) {
                        isAnswered = true;
                        mTxtTime.setVisibility(View.VISIBLE);
                        LinphoneManager.getInstance().stopRinging();
                        showVideo();
                    }
                }
            }
        };

        // The call starts with the mic muted; the first StreamsRunning after Connected unmutes it.
        toggleMicro();
        LinphoneManager.getLc().enableSpeaker(true);

        // The broadcast is sent synchronously, so local receivers of this action run before the
        // view is returned. onDestroy sends the matching hang-up action.
        Intent  callIntent = new Intent();
        callIntent.setAction("com.pelrolio.robot.CALL.TALK");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(callIntent);

        return view;
    }

    /**
     * Keeps the local preview above the remote video: the preview goes on top as a media overlay
     * and the remote surface stays below it.
     */
    private void fixZOrder(SurfaceView video, SurfaceView preview) {
        video.setZOrderOnTop(false);
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true);
    }

    /**
     * Shows the time view and schedules the first tick one second later, so the display reads
     * 00:00 after a second. Any pending MSG_CALL_TIMEOUT is dropped.
     */
    private void performAnswer() {
        mTxtTime.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_REF, 1000);
        if (handler.hasMessages(MSG_CALL_TIMEOUT)) {
            handler.removeMessages(MSG_CALL_TIMEOUT);
        }
    }

    /**
     * Counts the seconds since the timer started. Each refreshTime call reads it and then
     * increments it.
     */
    int mTimeCount = 0;

    /**
     * Formats mTimeCount as mm:ss, padding each part to two digits, then counts one more second.
     * For example, 75 gives sec 15 and min 1 and shows 01:15. Minutes are not capped, so 6000
     * shows 100:00.
     */
    private void refreshTime() {
        Log.i("OutCallFragment refreshtime mTimeCount:" + mTimeCount);
        int sec = mTimeCount % 60;
        int min = mTimeCount / 60;
        String secStr = "" + sec;
        String minStr = "" + min;
        if (secStr.length() < 2) {
            secStr = "0" + secStr;
        }
        if (minStr.length() < 2) {
            minStr = "0" + minStr;
        }
        Log.i("OutCallFragment refreshtime minStr:" + minStr + " secStr:" + secStr);
        mTxtTime.setText(minStr + ":" + secStr);
        mTimeCount++;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.talkback_layout_outcall_fragment;
    }


    /**
     * Mutes the microphone. It is called before the call is placed.
     */
    private void toggleMicro() {
        LinphoneManager.getLc().muteMic(true);
    }

    private void toggleSpeaker() {
        LinphoneManager.getLc().enableSpeaker(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_hang_up) {
            hangUp();
        }

    }

    /**
     * The static isHangUp guard means a button press followed by onStop ends the call only once,
     * and onResume clears the flag before it dials. Ringing is stopped first when the manager
     * reports that it is ringing.
     */
    public void hangUp() {
        if(!isHangUp) {
            LinphoneManager manager = LinphoneManager.getInstance();
            Log.i("kpl OutCallFragmet hangUp in isRinging:" + (manager != null && manager.isRinging));
            if (manager != null && manager.isRinging) {
                LinphoneManager.getInstance().stopRinging();
            }
            CallUtils.hangUp();
            // Setting the flag also ends the talk timer, because the handler re-posts its tick
            // only while isHangUp is false.
            isHangUp = true;
            Log.i("kpl OutCallFragmet hangUp out");
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // A null core, or a call still up (the screen was only paused), means no listener is
        // attached and no call is placed. The wake lock is still taken below.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && lc.getCurrentCall() == null) {
            lc.addListener(mListener);
            String displayName = SettingsUtils.getPropAccuntId(getActivity());
            LinphonePreferences pref = LinphonePreferences.instance();
            pref.setDefaultAccount(0);
            Log.i("kpl", "OutCallFragmet onResume 1 displayName:" + displayName);
            pref.setAccountDisplayName(0, displayName);
            isHangUp = false;
            // A resume after onStop, which always hangs up, dials a new call.
            LinphoneManager.getInstance().newOutgoingCall(curAccunt,displayName,callVersion);
        }

        // The lock turns the screen on and keeps it dimly lit during the call. It is built once
        // and reused across resumes.
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if (mIncallWakeLock == null) {
            mIncallWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "CallListActivity");
        }
        mIncallWakeLock.acquire();

    }

    /**
     * Does nothing unless a call exists and the far side's parameters have video enabled; in that
     * case it only logs. Otherwise it turns the camera on, adds video and updates the call,
     * resumes the GL surface, attaches the video window, stops ring-back and raises voice-call
     * volume to its maximum.
     */
    private void showVideo() {
        Log.i("kpl OutCallFragmet showVideo in");
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

        if (call != null) {
            LinphoneCallParams params = call.getRemoteParams();
            Log.i("kpl OutCallFragmet showVideo VideoEnabled:" + params.getVideoEnabled());
            if (!params.getVideoEnabled()) {
                Log.i("kpl OutCallFragmet showVideo getVideoEnabled is false");
            } else {
                Log.i("kpl OutCallFragmet showVideo 111");
                LinphoneManager.getLc().getCurrentCall().enableCamera(true);
                LinphoneManager.getInstance().addVideo();
                CallManager.getInstance().updateCall();
                Log.i("kpl OutCallFragmet showVideo 222");
                if (mVideoView != null) {
                    Log.i("kpl OutCallFragmet showVideo 333");
                    ((GLSurfaceView) mVideoView).onResume();
                }
                if (androidVideoWindowImpl != null) {
                    // Locks on the same window object as onPause, so attaching here and detaching
                    // there cannot interleave.
                    synchronized (androidVideoWindowImpl) {
                        Log.i("kpl OutCallFragmet showVideo 444");
                        LinphoneManager.getLc().setVideoWindow(androidVideoWindowImpl);
                    }
                }
                Log.i("kpl OutCallFragmet showVideo isRinging:" + LinphoneManager.getInstance().isRinging);
                if (LinphoneManager.getInstance().isRinging) {
                    LinphoneManager.getInstance().stopRinging();
                }
                AudioManager audioManager =
                        (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

                // Clearing the flag lets the talk timer keep ticking for this call.
                isHangUp = false;
                Log.i("kpl OutCallFragmet showVideo out");
            }
        }
    }

    @Override
    public void onPause() {
        // Pairs with the acquire in onResume.
        if (mIncallWakeLock != null) {
            mIncallWakeLock.release();
        }
        Log.i("kpl OutCallFragmet onPause in");
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            // Detaches the video window under the lock that showVideo uses, then pauses the GL
            // surface. Both steps run only while the core exists.
            if (androidVideoWindowImpl != null) {
                synchronized (androidVideoWindowImpl) {
                    LinphoneManager.getLc().setVideoWindow(null);
                }
            }
            if (mVideoView != null) {
                ((GLSurfaceView) mVideoView).onPause();
            }
        }
        Log.i("kpl OutCallFragmet onPause out");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("kpl OutCallFragmet onStop in");
        super.onStop();
        // The listener stays through a pause, so a call that ends meanwhile still closes the
        // screen. It goes here, before the hang-up.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        // Leaving the screen always ends the call. hangUp does nothing if it has already run.
        hangUp();
        Log.i("kpl OutCallFragmet onStop out");
    }

    @Override
    public void onDestroy() {
        Log.i("kpl OutCallFragmet onDestroy in");
        instance = null;

        // Matches the talk action sent in onCreateView. It is sent synchronously, before the views
        // and the video window are released.
        Intent  handUpIntet = new Intent();
        handUpIntet.setAction("com.pelrolio.robot.CALL.HANDUP");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(handUpIntet);

        mCaptureView = null;
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
            mVideoView = null;
        }
        // Releases the video window and nulls the field, so the null checks in showVideo and
        // onPause skip it afterwards.
        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }
        Log.i("kpl OutCallFragmet onDestroy out");
        super.onDestroy();
    }

    // Updates the talk time once a second until the call is hung up
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_REF is handled. Each tick updates the display and posts the next tick a
            // second later. Once isHangUp is true, the tick is dropped and the chain ends.
            switch (msg.what) {
                case MSG_REF:
                    if (!isHangUp) {
                        refreshTime();
                        // Clearing any queued tick before posting keeps at most one tick pending.
                        if (handler.hasMessages(MSG_REF)) {
                            handler.removeMessages(MSG_REF);
                        }
                        handler.sendEmptyMessageDelayed(MSG_REF, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // Set once the call reaches Connected
    private boolean isConnected = false;
    /**
     * Set by the first DTMF '0' and never cleared in this fragment, so it holds for the rest of
     * the instance's life.
     */
    private boolean isAnswered = false;
}
