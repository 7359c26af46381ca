/*
 * Shows each pass channel as a row with a name, a picture and five buttons. Every button is tagged
 * with the row's PassInfo, and a click posts a message to the handler whose what depends on the
 * button. mType decides whether the third button means entry or charge. Pictures download on
 * background threads into a URL-keyed cache, and each finished download refreshes the list on the
 * main thread.
 */
package com.pelrolio.robot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.robot.R;
import com.pelrolio.robot.common.tools.DelayImageHelper;
import com.pelrolio.robot.models.bean.PassInfo;
import com.pelrolio.robot.ui.fragment.car.PassListFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通道列表：名称、当前图片、开闸/关闸/登记(收费)/视频/刷新按钮
 */
public class PassManagerAdapter extends BaseAdapter {
    private Context mContext;
    private List<PassInfo> mData;
    private Handler mHandler;
    private int mType;
    private int mPicWidth;
    private int mPicHeight;
    /**
     * Keeps a key for every finished download, even when the bitmap is null, so a failed URL is
     * not fetched again.
     */
    private Map<String, Bitmap> mImageCache = new HashMap<>();
    /**
     * Holds URLs whose download is in progress; both the adds in getView and the removes in the
     * posted runnable run on the main thread.
     */
    private Set<String> mLoading = new HashSet<>();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PassManagerAdapter(Context context, List<PassInfo> data, Handler handler, int type) {
        mContext = context;
        mData = data;
        mHandler = handler;
        mType = type;
        mPicWidth = context.getResources().getDimensionPixelSize(R.dimen.pass_pic_width);
        mPicHeight = context.getResources().getDimensionPixelSize(R.dimen.pass_pic_height);
    }

    public int getPicWidth() {
        return mPicWidth;
    }

    public int getPicHeight() {
        return mPicHeight;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PassInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int what;
            switch (v.getId()) {
                case R.id.btn_pass_on:
                    what = PassListFragment.WHAT_PASS_ON;
                    break;
                case R.id.btn_pass_off:
                    what = PassListFragment.WHAT_PASS_OFF;
                    break;
                case R.id.btn_pass_video:
                    what = PassListFragment.WHAT_PASS_VIDEO;
                    break;
                case R.id.btn_pass_refresh:
                    what = PassListFragment.WHAT_REFRESH_IMAGE;
                    break;
                // The remaining button, btn_pass_entry, posts entry or charge depending on mType.
                default:
                    what = mType == PassListFragment.TYPE_ENTRY ? PassListFragment.WHAT_PASS_ENTRY
                            : PassListFragment.WHAT_PASS_CHARGE;
                    break;
            }
            Message.obtain(mHandler, what, v.getTag()).sendToTarget();
        }
    };

    private static final int[] BUTTON_IDS = {R.id.btn_pass_on, R.id.btn_pass_off, R.id.btn_pass_entry,
            R.id.btn_pass_video, R.id.btn_pass_refresh};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pass_manager, parent, false);
            // The picture size is set once at inflation; recycled rows keep it.
            ViewGroup.LayoutParams lp = convertView.findViewById(R.id.iv_pass_picture).getLayoutParams();
            lp.width = mPicWidth;
            lp.height = mPicHeight;
            ((Button) convertView.findViewById(R.id.btn_pass_entry)).setText(
                    mType == PassListFragment.TYPE_ENTRY ? R.string.pass_entry : R.string.pass_charge);
            for (int id : BUTTON_IDS) {
                convertView.findViewById(id).setOnClickListener(mClickListener);
            }
        }
        PassInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_pass_name)).setText(info.getChannelName());
        for (int id : BUTTON_IDS) {
            // Tags are set again on every call, so a recycled row's buttons carry the current
            // PassInfo.
            convertView.findViewById(id).setTag(info);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_pass_picture);
        String url = info.getPictureUrl();
        // Shows the cached bitmap, or null, which clears a picture left by a recycled row while
        // the new one loads.
        imageView.setImageBitmap(mImageCache.get(url));
        if (!TextUtils.isEmpty(url) && !mImageCache.containsKey(url)) {
            loadImage(url);
        }
        return convertView;
    }

    /**
     * 子线程下载图片，完成后在主线程刷新列表
     */
    private void loadImage(final String url) {
        // Set.add returns false for a URL already being fetched, so repeated getView calls start
        // at most one thread per URL.
        if (!mLoading.add(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs off the main thread at the row's picture size. Its result,
                // which may be null, is handed back to the main looper.
                final Bitmap bitmap = DelayImageHelper.downloadBitmap(url, mPicWidth, mPicHeight);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.remove(url);
                        mImageCache.put(url, bitmap);
                        // Redrawing binds each visible row again, and now the URL is found in the
                        // cache, so it is not loaded again.
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
