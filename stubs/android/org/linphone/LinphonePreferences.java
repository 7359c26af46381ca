package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Linphone's preferences (the Linphone VoIP engine is not rebuilt here): the SIP
 * accounts, kept in memory for the life of the process. The engine has no media and no registrar,
 * so call settings and an account's password, contact parameters and expiry are not kept.
 */
public class LinphonePreferences {
    private static LinphonePreferences instance;
    private final List<AccountBuilder> mAccounts = new ArrayList<>();
    private int mDefaultAccount;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public synchronized int getAccountCount() {
        return mAccounts.size();
    }

    public synchronized void deleteAccount(int n) {
        mAccounts.remove(n);
    }

    public synchronized void setDefaultAccount(int n) {
        mDefaultAccount = n;
    }

    /**
     * The index is kept as set, starting at 0 with no account and left unchanged by deleteAccount,
     * unlike Linphone, which reads it from the core's default proxy config and gives -1 when there
     * is none.
     */
    public synchronized int getDefaultAccountIndex() {
        return mDefaultAccount;
    }

    public synchronized void setAccountDisplayName(int n, String displayName) {
        if (n < mAccounts.size()) {
            mAccounts.get(n).mDisplayName = displayName;
        }
    }

    /** 第 n 个账号的地址（用户名、服务器、传输方式、显示名），没有时为 null */
    public synchronized LinphoneAddress getAccountAddress(int n) {
        if (n >= mAccounts.size()) {
            return null;
        }
        AccountBuilder a = mAccounts.get(n);
        return new LinphoneAddress(a.mUsername, a.mDomain, a.mTransport, a.mDisplayName);
    }

    public void setEchoCancellation(boolean enable) {
    }

    public void setInitiateVideoCall(boolean enable) {
    }

    public void setAutomaticallyAcceptVideoRequests(boolean enable) {
    }

    public void setPreferredVideoSize(String size) {
    }

    /** 替身不接 Google 推送：没有注册 id，推送关闭 */
    public String getPushNotificationRegistrationID() {
        return null;
    }

    public boolean isPushNotificationEnabled() {
        return false;
    }

    /** 一个 SIP 账号；saveNewAccount 把它加入账号列表 */
    public static class AccountBuilder {
        private final LinphoneCore mLc;
        private String mUsername;
        private String mDomain;
        private String mDisplayName;
        private LinphoneAddress.TransportType mTransport = LinphoneAddress.TransportType.LinphoneTransportUdp;

        public AccountBuilder(LinphoneCore lc) {
            mLc = lc;
        }

        public AccountBuilder setUsername(String username) {
            mUsername = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            mDomain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            return this;
        }

        public AccountBuilder setContactParameters(String contactParameters) {
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            mTransport = transport;
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            return this;
        }

        public void saveNewAccount() throws LinphoneCoreException {
            if (mLc == null || mUsername == null || mDomain == null) {
                throw new LinphoneCoreException("no core or incomplete account");
            }
            LinphonePreferences prefs = instance();
            synchronized (prefs) {
                prefs.mAccounts.add(this);
            }
        }
    }
}
