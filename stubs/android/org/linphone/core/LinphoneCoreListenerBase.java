package org.linphone.core;

/**
 * Stand-in for Linphone's core listener (the Linphone VoIP engine is not rebuilt here): a class
 * whose callbacks do nothing until overridden. The stand-in core calls them on the main thread.
 */
public class LinphoneCoreListenerBase {
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {
    }

    public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {
    }

    public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
    }
}
