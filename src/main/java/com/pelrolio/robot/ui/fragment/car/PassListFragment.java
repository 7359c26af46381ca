/*
 * Lists the gate channels of the current park for one direction, entry or exit, and runs gate
 * actions from each row. The type comes from the fragment arguments. It picks which list loadData
 * requests and which row layout the adapter gets. PassHandler is handed to the adapter and
 * receives Messages whose obj is a PassInfo. It checks the permission, then dispatches to opening
 * or closing the gate, the entry or exit page, a video call, or an image reload. Opening and
 * closing both query the channel status first and share the static CURRENT_FLAG to choose what
 * follows. Every network call subscribes on the io scheduler and delivers on the main thread.
 */
package com.pelrolio.robot.ui.fragment.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.fragmentmaster.app.Request;
import com.oeasy.lib.helper.SafeHandler;
import com.oeasy.lib.helper.TimeUtils;
import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.adapter.PassManagerAdapter;
import com.pelrolio.robot.apis.ParkAppService;
import com.pelrolio.robot.apis.ParkCommonService;
import com.pelrolio.robot.base.BaseListFragment;
import com.pelrolio.robot.common.tools.DelayImageHelper;
import com.pelrolio.robot.common.tools.ParkInfoHelper;
import com.pelrolio.robot.common.tools.ProgressDlgHelper;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.manager.PermissionManager;
import com.pelrolio.robot.manager.ServiceManager;
import com.pelrolio.robot.models.bean.CodeResponse;
import com.pelrolio.robot.models.bean.DeviceBean;
import com.pelrolio.robot.models.bean.PassInfo;
import com.pelrolio.robot.models.request.CloseGateRequest;
import com.pelrolio.robot.models.request.DeviceRequest;
import com.pelrolio.robot.models.request.OpenGateRequest;
import com.pelrolio.robot.models.request.TwoRecoRequest;
import com.pelrolio.robot.network.http.BaseAction;
import com.pelrolio.robot.network.http.BaseListResponse;
import com.pelrolio.robot.network.http.BaseResponse;
import com.pelrolio.robot.network.http.ThrowableAction;
import com.pelrolio.robot.ui.fragment.visualintercom.OutCallFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Paging, the empty view and onDataLoadFinish come from BaseListFragment; this subclass supplies
 * the adapter, the loading and the row actions.
 */
public class PassListFragment extends BaseListFragment {
    private static final String TAG = "PassListFragment";
    public static final String EXTRA_TYPE = "TYPE";

    /**
     * Values stored under EXTRA_TYPE; the chosen one goes to getPassList and, as text, into the
     * open-gate request's access type.
     */
    public static final int TYPE_ENTRY = 1;
    public static final int TYPE_EXIT = 2;

    /**
     * Message codes matched in PassHandler; a code outside this set passes the permission check
     * and then does nothing.
     */
    public static final int WHAT_PASS_ON = 1;    // 放行
    public static final int WHAT_PASS_ENTRY = 2;    // 登记
    public static final int WHAT_PASS_OFF = 3; // 禁行
    public static final int WHAT_PASS_VIDEO = 4;  //视频
    public static final int WHAT_PASS_CHARGE = 5;  // 收费
    public static final int WHAT_REFRESH_IMAGE = 6;  // 刷新图片
    /**
     * Backing list shared with the adapter; onDataLoadFinish refills it and the adapter reads the
     * same instance.
     */
    private List<PassInfo> mPassData = new ArrayList<>();
    PassManagerAdapter mManagerAdapter;
    public static final String EXTRA_DATA = "DATA";
    @Inject
    DataManager mDataManager;
    @Inject
    ParkAppService mParkAppService;
    @Inject
    ParkCommonService mParkCommonService;
    /**
     * Values written into CURRENT_FLAG by PassHandler just before getDeviceStatus is called.
     */
    public static final int START_FLAG = 0;
    public static final int END_FLAG = 1;  //起杆降杆共用一个请求,需要记录状态来判断
    /**
     * Static, so this flag is shared by every instance of this fragment, entry and exit lists
     * alike. PassHandler sets it before getDeviceStatus, which reads it to choose between
     * opening and closing. Any other value makes getDeviceStatus do nothing once
     * the status arrives.
     */
    public static int CURRENT_FLAG = -1;

    Map<String, Long> mRequestMap = new HashMap<>();
    /**
     * Set by onEntry and onExit and read later by triggerTwoReco, so a second recognition targets
     * the row whose page was last opened.
     */
    private PassInfo mCurConfig = null; // 用于二次识别

    public PassListFragment() {
        // Injection runs in the constructor, so the services and DataManager are set before any
        // lifecycle callback uses them.
        App.getInjectGraph().inject(this);
    }

    /**
     * Messages reach this fragment through the SafeHandler wrapper instead of a direct reference
     * to an inner class.
     */
    PassHandler mPassHandler = new PassHandler(this);

    public static class PassHandler extends SafeHandler<PassListFragment> {

        public PassHandler(PassListFragment fragment) {
            super(fragment);
        }

        @Override
        public void handlerMessageAction(Message msg) {
            // getObj can return null, and then the message is dropped without any feedback.
            PassListFragment listFragment = getObj();
            if (listFragment != null) {
                // Every message code expects a PassInfo in obj, and the cast and getPermission run
                // before the switch.
                PassInfo passItem = (PassInfo) msg.obj;
                String perm = passItem.getPermission();
                // 过滤无权限操作
                if (PermissionManager.hasPermission(perm) || perm == null) {
                    switch (msg.what) {
                        case WHAT_PASS_ON:

                            // The flag is only read when the status reply arrives, so the most
                            // recent ON or OFF message decides whether that reply opens or closes.
                            CURRENT_FLAG = START_FLAG;
                            listFragment.getDeviceStatus(passItem);

                            break;
                        case WHAT_PASS_OFF:

                            CURRENT_FLAG = END_FLAG;
                            listFragment.getDeviceStatus(passItem);

                            break;
                        case WHAT_PASS_ENTRY:
                            listFragment.onEntry(passItem);

                            break;
                        case WHAT_PASS_VIDEO:
                            listFragment.onOpenVideo(passItem);

                            break;
                        case WHAT_PASS_CHARGE:
                            listFragment.onExit(passItem);
                            break;
                        case WHAT_REFRESH_IMAGE:
                            listFragment.refreshImage(passItem);
                            break;
                    }
                } else {
                    listFragment.showMsg(R.string.hint_no_permission);
                }
            }
        }
    }

    /**
     * The type goes into the arguments Bundle so getType can read it from the arguments after the
     * fragment is recreated.
     */
    public static PassListFragment createPassListFragment(int type) {
        PassListFragment passListFragment = new PassListFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, type);
        passListFragment.setArguments(b);
        return passListFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);

        // This helper's callback redraws the list whether an image load succeeds or fails, so rows
        // move off their loading state either way.
        DelayImageHelper imageDelayHelper = new DelayImageHelper(getActivity());
        imageDelayHelper.setCallback(new DelayImageHelper.OnImageCallback() {

            @Override
            public void onSuccess(String url, Bitmap mBitmap) {
                mManagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String url) {
                mManagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onQequestFaild() {
            }
        });

    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter receives the handler and the type, so row buttons and layout depend on the
        // entry or exit direction.
        int type = getType();
        mManagerAdapter = new PassManagerAdapter(getContext(), mPassData, mPassHandler,
                type);
        return mManagerAdapter;
    }

    @Override
    public void loadData(int pageIndex, int pageNumber) {
        int type = getType();
        // The park id is stored as text and parsed here, so a non-numeric id throws
        // NumberFormatException. pageIndex and pageNumber are not sent, so each load asks for the
        // whole list.
        mParkAppService.getPassList(Integer.parseInt(mDataManager.getCurParkId()), type,
                mDataManager.getToken()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseListResponse<PassInfo>>(this) {
                    @Override
                    public void onSuccessedCall(BaseListResponse<PassInfo> response) {

                        //过滤升降杆入口等不做操作的入口相机
                        List<PassInfo> temp = new ArrayList<>();
                        List<PassInfo> list = response.getListData();
                        if (list != null && list.size() > 0) {
                            for (PassInfo info : list) {
                                // Rows flagged 0 are skipped. For instance, rows with flags 1, 0
                                // and 2 leave the first and third in temp.
                                if (info.getIsSimpleEquipment() == 0) {
                                    continue;
                                }
                                temp.add(info);
                            }
                        }
                        // A null or empty response still hands an empty list to onDataLoadFinish,
                        // so the view clears instead of keeping stale rows.
                        onDataLoadFinish(mPassData, temp);
                    }

                    @Override
                    public void onFailedCall(BaseListResponse<PassInfo> response) {
                        super.onFailedCall(response);
                        // Server-side failures and thrown errors both end in onDataLoadFailed, so
                        // the list leaves its loading state either way.
                        onDataLoadFailed();
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void call(Throwable throwable) {
                        onDataLoadFailed();
                    }
                });
    }

    private int getType() {
        // Arguments exist only when the fragment was built by createPassListFragment.
        // Bundle.getInt returns 0 if the key is missing, which matches neither type.
        return getArguments().getInt(EXTRA_TYPE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 通道状态查询
     */
    public void getDeviceStatus(final PassInfo passItem) {
        DeviceRequest request = new DeviceRequest();
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(passItem.getChannelNo());
        request.setDeviceType("1");
        mParkCommonService.getDeviceStatus(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<DeviceBean>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<DeviceBean> response) {

                        // getData is used without a null check, so a reply without data throws on
                        // result.deviceStatus.
                        DeviceBean result = response.getData();
                        Log.d(TAG, "CURRENT_FLAG== " + CURRENT_FLAG);
                        Log.d(TAG, "data.deviceStatus== " + result.deviceStatus);
                        // Open is refused only while the gate is already rising (1), and any other
                        // status, including 3, still sends the open request. Close is refused only
                        // while it is lowering (2). If CURRENT_FLAG is still -1, nothing happens.
                        if (CURRENT_FLAG == START_FLAG) {
                            //1起杆中，2降杆中，3一直抬杆状态，
                            if (result.deviceStatus != 1) {
                                onPassOn(passItem);
                            } else {
                                showMsg(R.string.on_ing);
                            }

                        } else if (CURRENT_FLAG == END_FLAG) {

                            if (result.deviceStatus != 2) {
                                onPassOff(passItem);
                            } else {
                                showMsg(R.string.off_ing);
                            }
                        }

                    }

                    @Override
                    public void onFailedCall(BaseResponse<DeviceBean> response) {
                        super.onFailedCall(response);
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 放行
     */
    public void onPassOn(PassInfo passItem) {
        OpenGateRequest request = new OpenGateRequest();
        // A manual open from the list has no recognised plate, so the unknown-plate string is sent
        // in its place.
        request.setPlateNum(getString(R.string.name_unknow_plate));
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(passItem.getChannelNo());
        request.setAccessType(getType() + "");
        // The timestamp is taken on the device, formatted as year-month-day hour:minute:second.
        request.setDateTime(TimeUtils.getTime("yyyy-MM-dd HH:mm:ss"));
        request.setIsOffline("1");
        request.setOpenGateType("4");
        request.setInvocationMethod("1");
        // getUserInfo is used without a check, so a logged-out state would fail here before any
        // request is sent.
        request.setOperatorId(mDataManager.getUserInfo().getId());
        mParkCommonService.openParkGate(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<CodeResponse>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<CodeResponse> response) {

                        CodeResponse detail = response.getData();
                        // A reply with no data shows nothing. Return code "1" counts as success
                        // and also reports the opening through ParkInfoHelper, and any other code
                        // shows the failure message.
                        if (detail != null) {
                            if ("1".equals(detail.getReturnCode())) {
                                showMsg(R.string.car_open_success);
                                new ParkInfoHelper(getActivity()).uploadOpenGate(1);
                            } else {
                                showMsg(R.string.car_open_fail);
                            }

                        }
                    }

                    @Override
                    public void onFailedCall(BaseResponse<CodeResponse> response) {
                        super.onFailedCall(response);
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 刷新图片
     */
    public void refreshImage(PassInfo passItem) {
        // The progress dialog opens only while attached, but the helper below is still created
        // with whatever getActivity returns.
        if (getActivity() != null) {
            ProgressDlgHelper.openDialog(getActivity());
        }

        DelayImageHelper imageDelayHelper = new DelayImageHelper(getActivity());
        imageDelayHelper.setCallback(new DelayImageHelper.OnImageCallback() {

            @Override
            public void onSuccess(String url, Bitmap mBitmap) {
                ProgressDlgHelper.closeDialog();
                // Only a successful load replaces the row's picture URL. The failure callbacks
                // keep the old URL and just close the dialog.
                passItem.setPictureUrl(url);
                mManagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String url) {
                showMsg(R.string.getimage_error);
                ProgressDlgHelper.closeDialog();
            }

            @Override
            public void onQequestFaild() {
                showMsg(R.string.getimage_error);
                ProgressDlgHelper.closeDialog();
            }
        });

        // The adapter's picture size is passed so the fetched image fits the row.
        imageDelayHelper.loadPassImage(passItem.getChannelNo(),
                mManagerAdapter.getPicWidth(),
                mManagerAdapter.getPicHeight());
    }

    /**
     * 禁行
     */
    public void onPassOff(PassInfo passItem) {
        // Unlike opening, closing sends only the channel, park, operator and invocation method,
        // with no plate or time.
        CloseGateRequest request = new CloseGateRequest();
        request.setInvocationMethod("1");
        request.setParkId(mDataManager.getCurParkId());
        request.setChannelId(passItem.getChannelNo());
        request.setOperatorId(mDataManager.getUserInfo().getId());

        mParkCommonService.closeParkGate(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<BaseResponse<CodeResponse>>(this) {
                    @Override
                    public void onSuccessedCall(BaseResponse<CodeResponse> response) {

                        // The same rule applies as for opening: null data is silent, and only
                        // return code "1" reports success.
                        CodeResponse detail = response.getData();
                        if (detail != null) {
                            if ("1".equals(detail.getReturnCode())) {
                                showMsg(R.string.car_close_success);
                            } else {
                                showMsg(R.string.car_close_fail);
                            }
                        }
                    }

                    @Override
                    public void onFailedCall(BaseResponse<CodeResponse> response) {
                        super.onFailedCall(response);
                    }
                }, new ThrowableAction(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        throwable.printStackTrace();
                    }
                });
    }


    public void onEntry(PassInfo passItem) {
        // Remembered before navigating so onFragmentResult can act on this channel when the page
        // returns.
        mCurConfig = passItem;
        Request request = new Request();
        request.putExtra(EXTRA_DATA, passItem);
        request.putExtra("type_carpark", TYPE_ENTRY);
        request.setClass(EntryAccessFragment.class);
        // Entry and exit both use request code 1, and onFragmentResult looks only at the result
        // code.
        startFragmentForResult(request, 1);
    }

    public void onExit(PassInfo passItem) {
        mCurConfig = passItem;
        Request request = new Request();
        request.putExtra(EXTRA_DATA, passItem);
        request.putExtra("type_carpark", TYPE_EXIT);
        request.setClass(ExitAccessFragment.class);
        startFragmentForResult(request, 1);
    }

    public void onOpenVideo(PassInfo passItem) {
        // Video calls need ServiceManager's init flag set first, and otherwise only a toast is
        // shown.
        if (!ServiceManager.initInfoFlag) {
            toastMsg(R.string.msg_talk_error);
            return;
        }

        Request request = new Request();
        // 通道id
        mDataManager.setPrefEntry("pref_talk_channel", passItem.getChannelNo());
        Log.d(TAG, "onOpenVideo ==" + passItem.getChannelName());
        request.putExtra("title_name", passItem.getChannelName());
        // The account joins unit id, sentry box and channel, each passed through formartId, with
        // underscores and ends in "td", in the form unit_box_channel_td.
        String accuntStr = Utils.formartId(mDataManager.getCurUnitInfo().getId())
                + "_" + Utils.formartId("" + passItem.getSentryBoxNo()) + "_"
                + Utils.formartId(passItem.getChannelNo()) + "_" + "td";
        Log.i(TAG, "onOpenVideo accuntStr:" + accuntStr);
        request.putExtra("accunt", accuntStr);
        request.setClass(OutCallFragment.class);
        startFragment(request);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Request data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // RESULT_NO_EXCEPTION from the entry or exit page offers a second camera recognition on
        // the channel kept in mCurConfig. Any other result code does nothing.
        if (resultCode == EntryAccessFragment.RESULT_NO_EXCEPTION) {
            // Confirming calls triggerTwoReco and closing only dismisses, so no request is sent
            // unless the user confirms.
            new AlertDialog.Builder(getActivity()).setTitle("二次识别")
                    .setMessage("通道未检测到异常,是否触发相机二次识别?")
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    triggerTwoReco();
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * 触发二次识别
     */
    private void triggerTwoReco() {
        // mCurConfig stays null until an entry or exit page has been opened, and then no request
        // is made.
        if (mCurConfig != null) {
            TwoRecoRequest twoRecoRequest = new TwoRecoRequest();
            twoRecoRequest.setInvocationMethod("1");
            twoRecoRequest.setParkId(mDataManager.getCurParkId());
            twoRecoRequest.setChannelId(mCurConfig.getChannelNo());

            mParkCommonService.triggerTwoReco(twoRecoRequest).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseAction<BaseResponse<CodeResponse>>(this) {
                        // A successful reply shows nothing, so the user gets no confirmation that
                        // recognition was triggered.
                        @Override
                        public void onSuccessedCall(BaseResponse<CodeResponse> response) {

                        }

                        @Override
                        public void onFailedCall(BaseResponse<CodeResponse> response) {
                            super.onFailedCall(response);
                        }
                    }, new ThrowableAction(this) {
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            throwable.printStackTrace();
                        }
                    });
        }
    }

}
