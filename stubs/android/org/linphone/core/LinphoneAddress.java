package org.linphone.core;

/**
 * Stand-in for Linphone's SIP address (the Linphone VoIP engine is not rebuilt here): user, domain
 * (host:port), transport and display name. The user and display names are read only by the tests
 * and the start example.
 */
public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp
    }

    private final String mUserName;
    private final String mDomain;
    private final TransportType mTransport;
    private final String mDisplayName;

    public LinphoneAddress(String userName, String domain, TransportType transport, String displayName) {
        mUserName = userName;
        mDomain = domain;
        mTransport = transport;
        mDisplayName = displayName;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getDomain() {
        return mDomain;
    }

    public TransportType getTransport() {
        return mTransport;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
