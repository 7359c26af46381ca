package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for Linphone's video window (the Linphone VoIP engine is not rebuilt here; it draws no
 * frames). It reports the creation and destruction of the rendering and preview surfaces to the
 * listener until release(). It sets no GL renderer on the rendering GLSurfaceView, so no GL thread
 * is started: the host (Robolectric) runs GLSurfaceView.onPause/onResume without one.
 */
public class AndroidVideoWindowImpl {
    private final SurfaceView mVideoView;
    private final SurfaceView mPreviewView;
    private final SurfaceHolder.Callback mVideoCallback;
    private final SurfaceHolder.Callback mPreviewCallback;

    public AndroidVideoWindowImpl(SurfaceView video, SurfaceView preview, final VideoWindowListener listener) {
        mVideoView = video;
        mPreviewView = preview;
        mVideoCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, mVideoView);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
            }
        };
        mPreviewCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, mPreviewView);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
            }
        };
        mVideoView.getHolder().addCallback(mVideoCallback);
        mPreviewView.getHolder().addCallback(mPreviewCallback);
    }

    public void release() {
        mVideoView.getHolder().removeCallback(mVideoCallback);
        mPreviewView.getHolder().removeCallback(mPreviewCallback);
    }

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }
}
