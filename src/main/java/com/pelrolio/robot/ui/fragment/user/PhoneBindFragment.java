/*
 * Binds a phone number to the signed-in account in two steps: request an SMS code, then submit it
 * with the number. The send-code button is enabled only while the number field has text and no
 * countdown is running; mCounting carries that state between the TextWatcher and TimeCount. A sent
 * code starts a 60-second countdown that relabels the button every second. A successful bind saves
 * the number into the stored User, notifies MineFragment by broadcast, cancels the countdown and
 * closes the page.
 */
package com.pelrolio.robot.ui.fragment.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.apis.UserService;
import com.pelrolio.robot.base.CommunityFragment;
import com.pelrolio.robot.common.tools.ProgressDlgHelper;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.User;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.ui.fragment.MineFragment;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneBindFragment extends CommunityFragment {
    @Inject
    UserService mUserService;
    @Inject
    DataManager mDataManager;
    /**
     * Created once in onViewCreated and reused, so each successful code request restarts the same
     * timer.
     */
    private TimeCount time;
    /**
     * True from a successful code request until the countdown finishes; while it is true, typing
     * cannot enable the send-code button.
     */
    private boolean mCounting;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_phone_bind;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        App.getInjectGraph().inject(this);
        setBarTitle(R.string.shouji);
        // 60000 ms with a 1000 ms interval gives about one tick per second, so the button label
        // counts down from about 60 to 1 before onFinish.
        time = new TimeCount(60000, 1000);
        // Starts disabled because the number field is empty; the watcher below enables it once
        // text appears.
        mFrgPhoneBindGetcode.setEnabled(false);
        mFrgPhoneBindNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked here; a number that is not 11 digits long still
                // enables the button, and verifyPhoneNum rejects it on the tap.
                if (!TextUtils.isEmpty(s.toString()) && !mCounting) {
                    mFrgPhoneBindGetcode.setEnabled(true);
                } else {
                    mFrgPhoneBindGetcode.setEnabled(false);
                }
            }
        });
    }


    @Override
    public ActionBarType getActionBarType() {
        return ActionBarType.DEFAULT;
    }

    @Bind(R.id.frg_phone_bind_num)
    EditText mFrgPhoneBindNum;
    @Bind(R.id.frg_phone_bind_code)
    EditText mFrgPhoneBindCode;
    @Bind(R.id.frg_phone_bind_getcode)
    Button mFrgPhoneBindGetcode;
    @Bind(R.id.frg_phone_bind_do)
    Button mFrgPhoneBindDo;

    private static final String TAG = "PhoneBindFragment";

    @OnClick({R.id.frg_phone_bind_getcode, R.id.frg_phone_bind_do})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frg_phone_bind_getcode:
                final String num = mFrgPhoneBindNum.getText().toString();
                // An invalid number shows a hint and breaks out of the switch before any dialog or
                // request.
                if (!verifyPhoneNum(num)) {
                    showMsg(R.string.phone_bind_tip);
                    break;
                }
                ProgressDlgHelper.openDialog(getActivity());
                mUserService.getIdentifyCode(num, mDataManager.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseAction<BaseResponse>(this) {
                            @Override
                            public void onSuccessedCall(BaseResponse response) {
                                ProgressDlgHelper.closeDialog();
                                showMsg(R.string.phone_bind_isend);
                                // The flag is set before the timer starts, so the watcher sees the
                                // countdown from its first tick.
                                mCounting = true;
                                time.start();
                            }

                            @Override
                            public void onFailedCall(BaseResponse response) {
                                super.onFailedCall(response);
                                ProgressDlgHelper.closeDialog();
                            }
                        }, new ThrowableAction(this) {
                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                throwable.printStackTrace();
                            }
                        });
                break;
            case R.id.frg_phone_bind_do:
                final String phone = mFrgPhoneBindNum.getText().toString();
                if (!verifyPhoneNum(phone)) {
                    showMsg(R.string.phone_bind_tip);
                    break;
                }
                final String code = mFrgPhoneBindCode.getText().toString();
                // The code is only checked for emptiness here; the server decides whether it
                // matches.
                if (TextUtils.isEmpty(code)) {
                    showMsg(R.string.phone_bind_pleasecode);
                    break;
                }
                ProgressDlgHelper.openDialog(getActivity());
                mUserService.bindTelephone(mFrgPhoneBindNum.getText().toString(), code, mDataManager.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseAction<BaseResponse>(this) {
                            @Override
                            public void onSuccessedCall(BaseResponse response) {
                                ProgressDlgHelper.closeDialog();
                                showMsg(R.string.phone_bind_succes);
                                // The stored User is updated in place and saved again, so other
                                // screens reading DataManager see the new number.
                                User user = mDataManager.getUserInfo();
                                user.setBindPhone(phone);
                                mDataManager.saveUserInfo(user);
                                // Sends the new number under the "bind_phone" key with the given
                                // action string, so MineFragment can refresh its display.
                                MineFragment.notifyDataChanged(getActivity(), "bind_phone", mFrgPhoneBindNum.getText().toString(),
                                        "com.pelrolio.robot.change.BINDPHONE");
                                // The countdown is cancelled before finish, so no tick tries to
                                // relabel the button of a closed page.
                                time.cancel();
                                finish();
                            }

                            @Override
                            public void onFailedCall(BaseResponse response) {
                                super.onFailedCall(response);
                                ProgressDlgHelper.closeDialog();
                            }
                        }, new ThrowableAction(this) {
                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                throwable.printStackTrace();
                            }
                        });
                break;
        }
    }

    private boolean verifyPhoneNum(String phone) {
        // A valid number is exactly 11 characters and starts with "1": "13800000000" passes, while
        // "1380000000" (10 characters) and "23800000000" fail. Only the first character and the
        // length are checked.
        if (TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11) {
            return false;
        }
        return true;
    }

    /**
     * Inner class, so its callbacks reach the fragment's button and mCounting directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing the flag first lets the number watcher enable the button again on later
            // edits.
            mCounting = false;
            mFrgPhoneBindGetcode.setText(R.string.phone_bid_geode);
            // The button is enabled even if the number field was emptied during the countdown.
            mFrgPhoneBindGetcode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mFrgPhoneBindGetcode.setEnabled(false);
            // Integer division drops the fraction: 45500 ms left shows as 45.
            mFrgPhoneBindGetcode.setText(String.format(getString(R.string.phone_bind_rest), millisUntilFinished / 1000));
        }
    }

    @Override
    public void onBackPressed() {
        // The countdown is cancelled before the back press is handed on.
        time.cancel();
        super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // 页面以任何方式关闭都停止倒计时，它会改动本页的按钮
        time.cancel();
        super.onDestroyView();
    }
}
