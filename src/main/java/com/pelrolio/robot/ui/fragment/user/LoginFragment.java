/*
 * Drives the login screen: a login tap first asks for the phone-state permission, then checks both
 * fields and sends the username with the encrypted password. A successful login runs a chain of
 * asynchronous steps, each started from the previous step's callback: refresh permissions, store
 * the user, fetch the current park, then open CityFragment or the home page of MainActivity and
 * finish. getToken and uploadDeviceInfo form a second path that registers a push token before
 * joining the same permission step. A single progress dialog, opened before the login request,
 * spans the chain and is closed on its failure paths or once permissions return.
 */
package com.pelrolio.robot.ui.fragment.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.alnora.android.push.Push;
import com.alnora.android.push.utils.RomUtil;
import com.alnora.android.push.utils.Target;
import com.oeasy.greendao.Permission;
import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.MsgService;
import com.pelrolio.robot.apis.ParkAppService;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.apis.UserService;
import com.pelrolio.robot.base.CommunityFragment;
import com.pelrolio.robot.common.tools.ProgressDlgHelper;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.bean.CarHomeItem;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.models.bean.WebviewEntity;
import com.pelrolio.robot.models.request.CallState;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.ui.activity.MainActivity;
import com.pelrolio.robot.ui.activity.WebviewActivity;
import com.pelrolio.robot.ui.fragment.location.CityFragment;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import javax.inject.Inject;

import org.linphone.mediastream.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginFragment extends CommunityFragment{
    @Inject
    UserService mService;
    @Inject
    ParkAppService mParkAppService;
    /**
     * Used only by setCurCallState to upload the call state once a park has been loaded.
     */
    @Inject
    ParkCommonService mParkRecordService;
    @Inject
    MsgService mMsgService;
    @Bind(R.id.et_username)
    EditText mEtUsername;
    @Bind(R.id.et_password)
    EditText mEtPassword;
    @Bind(R.id.bt_login)
    Button mBtLogin;

    @Inject
    DataManager mDataManager;
    /**
     * Built lazily on the first getToken call that needs it, then kept and reused by later calls.
     */
    private HuaweiApiClient mHuaweiClient;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before initView, because initView reads mDataManager, which stays
        // null until the graph has filled it.
        App.getInjectGraph().inject(this);
        initView();
        // ADJUST_PAN moves the window instead of resizing it, so the focused field stays in view
        // above the soft keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void initView() {
        // Prefills the username with the last account DataManager remembered, so a returning user
        // only types the password.
        mEtUsername.setText(mDataManager.getLastAccount());
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_login_final;
    }

    @OnClick(R.id.bt_login)
    public void onClick() {
        // Login continues only when READ_PHONE_STATE is granted; a refusal shows a hint and sends
        // no request.
        RxPermissions.getInstance(getActivity()).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if(granted){
                    handleLogin();
                }else{
                    toastMsg(R.string.hint_no_phone_permission);
                }
            }
        });
    }

    /**
     * The two links differ only in the asset page they load and the title shown; both open
     * WebviewActivity with the entity under the "comm_key" extra.
     */
    @OnClick({R.id.tv_agreement_register,R.id.tv_privacy_register})
    public void onAgreementClick(View v) {
        if (v.getId()==R.id.tv_agreement_register) {
            WebviewEntity sqEntity = new WebviewEntity("file:///android_asset/user_agreement.html");
            sqEntity.title = getResources().getString(R.string.account_hint_agreement);
            Intent sqIntent = new Intent(getActivity(), WebviewActivity.class);
            sqIntent.putExtra("comm_key", sqEntity);
            sqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sqIntent);
        } else if(v.getId()==R.id.tv_privacy_register) {
            WebviewEntity entity = new WebviewEntity("file:///android_asset/privacy_policy.html");
            entity.title = getResources().getString(R.string.account_hint_privacy);
            Intent intentRe = new Intent(getActivity(), WebviewActivity.class);
            intentRe.putExtra("comm_key", entity);
            intentRe.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentRe);
        }
    }

    private void handleLogin(){
        final String username = mEtUsername.getText().toString();
        final String password = mEtPassword.getText().toString();

        // Errors from an earlier attempt are cleared first, so only the current problem is marked.
        mEtUsername.setError(null);
        mEtPassword.setError(null);

        // Username is checked before password, so when both are empty only the username field gets
        // an error and focus.
        if (TextUtils.isEmpty(username)) {
            mEtUsername.setError(getString(R.string.account_msg_empty_name));
            mEtUsername.setText("");
            mEtUsername.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mEtPassword.setError(getString(R.string.account_msg_empty_pwd));
            mEtPassword.setText("");
            mEtPassword.requestFocus();
        } else {
            // This dialog is not closed here; it is left to whichever later step ends the chain,
            // such as onFailedCall below or the callbacks in requirePermission.
            ProgressDlgHelper.openDialog(getActivity());
            mService.login(username, Utils.encryptPassword(password))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseAction<BaseResponse<User>>(this) {
                        @Override
                        public void onSuccessedCall(BaseResponse<User> response) {
                            User user = response.getData();
                            // The stored User gets the same encrypted form that was sent to the
                            // server, not the typed password.
                            user.setPassword(Utils.encryptPassword(password));
                            // A successful login goes straight to the permission refresh, without
                            // getToken or uploadDeviceInfo.
                            requirePermission(user);
                        }

                        @Override
                        public void onFailedCall(BaseResponse<User> response) {
                            super.onFailedCall(response);
                            ProgressDlgHelper.closeDialog();
                        }
                    }, new ThrowableAction(this){
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private void getToken(final User user) {
        // Does nothing once the view is destroyed, since every branch below needs getActivity.
        if (!isViewDestroy()) {
            String token = Push.getToken(getActivity()).getToken();

            // A token already known to Push is uploaded at once; only an empty token leads to the
            // Target.EMUI path or to uploading with no token.
            if (!TextUtils.isEmpty(token)) {
                uploadDeviceInfo(user,token);
            } else {
                if (RomUtil.rom() == Target.EMUI) {
                    if (mHuaweiClient == null) {
                        mHuaweiClient = new HuaweiApiClient.Builder(getActivity())
                                .addApi(HuaweiPush.PUSH_API)
                                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                                    @Override
                                    public void onConnected() {
                                        Log.i("haha","onConnected");
                                        // The token is requested only after onConnected, because
                                        // getToken needs a connected client.
                                        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(mHuaweiClient);
                                        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                                            @Override
                                            public void onResult(TokenResult result) {
                                                if (result != null && result.getTokenRes() != null) {
                                                    int resultCode =  result.getTokenRes().getRetCode();
                                                    Log.i("haha","resultCode " + resultCode);

                                                    // The return code is only logged; the uploaded token
                                                    // is read again from Push, not taken from result.
                                                    uploadDeviceInfo(user,Push.getToken(getActivity()).getToken());
                                                } else {
                                                    Log.i("haha","NULL");
                                                    // These client callbacks close the dialog through
                                                    // runOnUiThread, so the dialog is not touched on
                                                    // whatever thread the callback arrives on.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ProgressDlgHelper.closeDialog();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onConnectionSuspended(int i) {
                                        Log.i("haha","onConnectionSuspended " + i);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProgressDlgHelper.closeDialog();
                                            }
                                        });
                                    }
                                })
                                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                                    @Override
                                    public void onConnectionFailed(ConnectionResult connectionResult) {
                                        Log.i("haha","onConnectionFailed " + connectionResult.getErrorCode());
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProgressDlgHelper.closeDialog();
                                            }
                                        });
                                    }
                                }).build();
                    }

                    // connect is skipped when the reused client is still connected, so a repeat
                    // call does not start a second connection.
                    if (!mHuaweiClient.isConnected())
                        mHuaweiClient.connect();
                } else {
                    // Devices that are not Target.EMUI and have no token still register, passing a
                    // null token.
                    uploadDeviceInfo(user,null);
                }
            }
        }
    }

    private void uploadDeviceInfo(final User user,String token) {
        TelephonyManager phoneMgr = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = phoneMgr.getDeviceId();
        // Registers the user id, the session token, the push token, which may be null, and
        // Build.MANUFACTURER. Success moves on to requirePermission, and failure closes the
        // dialog.
        mMsgService.registerDeviceToken(user.getUserId(),user.getToken(),token,Build.MANUFACTURER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse response) {
                        requirePermission(user);
                    }

                    @Override
                    public void onFailedCall(BaseResponse response) {
                        super.onFailedCall(response);
                        ProgressDlgHelper.closeDialog();
                    }
                }, new ThrowableAction(this){
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    private void requirePermission(final User userInfo) {
        // A new PermissionManager is made on each call and takes the user's session token.
        final PermissionManager permissionManager = new PermissionManager(getActivity());
        permissionManager.refreshPermission(userInfo.getToken(),new PermissionManager.RefreshCallback() {
            @Override
            public void onSuccess(List<Permission> permissionList) {
                // The dialog is closed before the user is stored; handleUserInfo closes it again,
                // and the chain after that runs without it.
                ProgressDlgHelper.closeDialog();
                handleUserInfo(userInfo);
            }

            @Override
            public void onFailed(String errorMsg) {
                Utils.showMsg(getActivity(),errorMsg);
                ProgressDlgHelper.closeDialog();
            }
        });
    }

    private void handleUserInfo(User user) {
        // When the stored last user id differs from the new one, the previous account's unit info
        // and gesture password are cleared. The comment, message and task settings are also
        // switched back on. A repeat login by the same user keeps them.
        String lastUserId = mDataManager.getLastUserId();
        if (!lastUserId.equals(user.getUserId())) {
            mDataManager.saveUnitInfo(null);
            mDataManager.setPrefGesturePassword(null);
            mDataManager.setCommentSet(true);
            mDataManager.setMsgSet(true);
            mDataManager.setTaskSet(true);
        }
        // The unit model is saved under its own key and then cleared from the user, so the saved
        // user record does not carry a second copy.
        mDataManager.saveUnitInfo(user.getUnitModel());
        user.setUnitModel(null);
        mDataManager.saveUserInfo(user);
        ProgressDlgHelper.closeDialog();

        getParkId(getActivity());
    }

    private void getParkId(final Context context){
        // The unit id and token come from mDataManager, read after handleUserInfo has saved the
        // new user.
        mParkAppService.getCurrentParkInfo(mDataManager.getUnitId(),mDataManager.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<CarHomeItem>>(context){
                               @Override
                               public void onSuccessedCall(BaseResponse<CarHomeItem> response) {
                                   mDataManager.saveParkInfo(response.getData());
                                   Log.e("GHG","parkId="+response.getData().parkId);
                                   // Only a successful park lookup starts the duty service and
                                   // uploads the call state.
                                   ServiceManager.startDutyService(context);
                                   // The call-state upload runs on its own; nextProspect is called
                                   // right away and does not wait for its result.
                                   setCurCallState();
                                   nextProspect();
                               }
                               @Override
                               public void onFailedCall(BaseResponse<CarHomeItem> response) {
                                   // Failure and error both still navigate, so a missing park
                                   // never leaves the user stuck on the login screen.
                                   nextProspect();
                               }
                           }
                        , new ThrowableAction(context) {
                    @Override
                    public void onError(Throwable throwable) {
                        nextProspect();
                    }
                });
    }

    private void setCurCallState() {
        CallState request = new CallState();
        // The request uses the current park id and the stored user's id, with the fixed status "0"
        // and an empty channel id.
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId("");
        request.setUserId(mDataManager.getUserInfo().getId());
        request.setUserStatus("0");
        mParkRecordService.uploadCallState(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse>(this) {
                               // Success needs no action; the request's result does not change
                               // what the screen does next.
                               @Override
                               public void onSuccessedCall(BaseResponse response) {
                               }

                               @Override
                               public void onFailedCall(BaseResponse response) {
                                   super.onFailedCall(response);
                               }
                           }
                        , new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    private void nextProspect(){
        // With no unit id, CityFragment is opened; otherwise MainActivity opens on its home page
        // with both extra arguments 0.
        if (TextUtils.isEmpty(mDataManager.getUnitId())) {
            startFragment(CityFragment.class);
        } else {
            MainActivity.startMainActivity(getActivity(), MainActivity.PAGE_HOME, 0, 0);
        }
        // The login screen finishes in both branches, so back navigation does not return to it.
        finish();
    }
}
