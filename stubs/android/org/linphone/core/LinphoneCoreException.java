package org.linphone.core;

/**
 * Stand-in for Linphone's core exception (the Linphone VoIP engine is not rebuilt here).
 */
public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
