/*
 * Shows a city picker with hot cities, all cities, a section-bar index and a live text search,
 * then routes the chosen city by a launch mode read from the request. Loading runs in an AsyncTask
 * whose progress callback installs the adapter and only then asks for the current location, so
 * location matching sees the loaded list. Typing swaps in a search-result list filled by a
 * background search queued on a QuickSearchHandler; clearing the text restores the full list.
 * Adapters are given mEventHandler, which handles WHAT_CHOICE_CITY messages carrying a
 * LocationBean.
 */
package com.pelrolio.robot.ui.fragment.location;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.amap.api.location.AMapLocation;
import com.fragmentmaster.app.Request;
import com.oeasy.lib.helper.SafeHandler;
import com.oeasy.lib.helper.Utils;
import com.oeasy.lib.widget.sectionbar.SectionBar;
import com.torsano.thirdpart.amap.LocationHelper;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.adapter.AtzoneCityAdapter;
import com.pelrolio.robot.base.CommunityFragment;
import com.pelrolio.robot.common.tools.AtzoneHandle;
import com.pelrolio.robot.common.tools.QuickSearchHandler;
import com.pelrolio.robot.models.bean.LocationBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 说明：城市搜索
 */

public class CityFragment extends CommunityFragment {

    /**
     * Modes 2, 3 and 4 are compared against mLaunchMode in EventHandler; they are distinct from
     * WHAT_CHOICE_CITY, which is a message code.
     */
    public static final int MODE_ONLY_CITY = 2;//仅仅选择城市
    public static final int WHAT_CHOICE_CITY = 1;
    public static final int MODE_GET_LIVE = 3;
    public static final int REQUEST_GET_LIVEPLACE = 101;
    public static final String RESULT_CITY_INFO = "cityInfo";
    public static final String LAUNCH_MODE = "launchmode";
    /**
     * Default mode, used when the request has no LAUNCH_MODE extra; any mode other than
     * MODE_ONLY_CITY or MODE_GET_LIVE takes this same branch.
     */
    public static final int MODE_RESET_LOCATION = 4;

    @Bind(R.id.sbCity)
    SectionBar mSbCity;
    @Bind(R.id.rl_searchbar_container)
    RelativeLayout mRlSearchbarContainer;
    @Bind(R.id.lv_city)
    ListView mLvCity;
    @Bind(R.id.lv_search_result)
    ListView mLvSearchResult;
    @Bind(R.id.txtSearchKey)
    EditText mTxtSearchKey;

    /**
     * Holds the full city list once loading ends; the search thread and the location match both
     * scan it, so before loading finishes both see an empty list.
     */
    private List<LocationBean> mLocationData = new ArrayList<LocationBean>();
    private double mLat;
    private double mLng;
    private AtzoneCityAdapter mAdapter;
    private int mLaunchMode=MODE_RESET_LOCATION;

    public CityFragment() {
        App.getInjectGraph().inject(this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_atzone;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBarTitle(R.string.title_choice_citys);
        // Read before initView so the mode is set before any city can be chosen.
        mLaunchMode=getRequest().getIntExtra(LAUNCH_MODE,MODE_RESET_LOCATION);
        initView();
    }
    private void initView() {
        Utils.setImageHint(mTxtSearchKey, getActivity(), getString(R.string.atzone_hint_search_city), R.mipmap.ic_search, getResources().getDimension(R.dimen.font14));
        setupSearchEvent();
        new CitysLoadingTask().execute();
    }
    class CitysLoadingTask extends AsyncTask<String, List<LocationBean>, List<LocationBean>> {
        @Override
        protected List<LocationBean> doInBackground(String... params) {
            // Returns null if the view is already gone; onPostExecute is not overridden, so the
            // return value is never used.
            if (isViewDestroy()) {
                return null;
            }
            List<LocationBean> hotCitys = AtzoneHandle.getHotCityData(getActivity());
            List<LocationBean> allCitys = AtzoneHandle.getAllCityData(getActivity());
            // Both lists go out as one progress update so the adapter is built on the UI thread in
            // onProgressUpdate; index 0 is hot cities, index 1 is all cities.
            publishProgress(new List[]{hotCitys, allCitys});
            return allCitys;
        }

        @Override
        protected void onProgressUpdate(List<LocationBean>... values) {
            super.onProgressUpdate(values);
            if (isViewDestroy()) {
                return;
            }
            // Only the all-cities list becomes the search and location source; hot cities are only
            // displayed.
            mLocationData = values[1];
            mAdapter = new AtzoneCityAdapter(getActivity(),values[0], values[1], mEventHandler);
            mLvCity.setAdapter(mAdapter);
            mSbCity.setListView(mLvCity);
            // Called after mLocationData and mAdapter are set, so the location handler can find a
            // match and attach it.
            requestLocation();
        }
    }
    /**
     * Clearing the text also fires afterTextChanged with an empty string, which hides the results;
     * the explicit call keeps the views consistent either way.
     */
    private void setStatus() {
        mTxtSearchKey.setText("");
        showSearchResult(false);
    }

    private void setupSearchEvent() {
        mTxtSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String searchKey = s.toString();
                // An empty key restores the full list and the section bar instead of searching.
                if (TextUtils.isEmpty(searchKey)) {
                    //还原listview里面的数据源
                    showSearchResult(false);
                } else {
                    showSearchResult(true);
                    executeSearch(searchKey);
                }
            }
        });
    }

    private QuickSearchHandler mQuickSearchUtil = new QuickSearchHandler();
    /**
     * Shared by every search thread; it stores the last result in mPreRetList.
     */
    private TextListSearchHandle mQueryHandler = new TextListSearchHandle();

    private void executeSearch(final String key) {
        mQuickSearchUtil.addTask(new QuickSearchHandler.SearchTask<List<LocationBean>>() {
            @Override
            public void progress() {
                // The scan runs on a new thread, and its list is handed back through
                // notifyProgressEnd for refreshUI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<LocationBean> result = mQueryHandler.executeSearch(key, mLocationData);
                        notifyProgressEnd(result);
                    }
                }).start();
            }

            @Override
            public void refreshUI(List<LocationBean> data) {
                // A new adapter per result set, sharing mEventHandler, so a tap in search results
                // takes the same path as a tap in the full list.
                mLvSearchResult.setAdapter(new AtzoneCityAdapter(getActivity(), data, mEventHandler));
            }
        });
    }

    private void showSearchResult(boolean show) {
        if (show) {
            mSbCity.setVisibility(View.GONE);
            mLvSearchResult.setVisibility(View.VISIBLE);
            mLvCity.setVisibility(View.GONE);
        } else {
            mSbCity.setVisibility(View.VISIBLE);
            mLvSearchResult.setVisibility(View.GONE);
            // Dropping the adapter clears old rows, so reopening search does not show stale
            // results before new ones arrive.
            mLvSearchResult.setAdapter(null);
            mLvCity.setVisibility(View.VISIBLE);
        }
    }
    public void requestLocation(){
        LocationHelper locationHelper = new LocationHelper(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // WHAT_LOCATION carries an AMapLocation. The first city whose name starts with the
                // located city name is attached to the adapter, and the scan then stops. No match
                // leaves the adapter unchanged.
                if (msg.what == LocationHelper.WHAT_LOCATION) {
                    AMapLocation loc = (AMapLocation) msg.obj;
                    // A null fix or one without a city name is ignored entirely, leaving
                    // coordinates and adapter unchanged.
                    if (loc != null && !TextUtils.isEmpty(loc.getCity())) {
                        //响应其中的一些 处理更新城市列表
                        mLng = loc.getLongitude();
                        mLat = loc.getLatitude();

                        for (LocationBean bean : mLocationData) {
                            if (bean.getCityName().startsWith(loc.getCity())) {
                                if (mAdapter != null) {
                                    mAdapter.attatchLocation(bean);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
        locationHelper.getCurrentLocation();
    }

    /**
     * Static, so it holds no implicit outer reference; the fragment is passed to SafeHandler and
     * read back through getObj().
     */
    private static class EventHandler extends SafeHandler<CityFragment> {

        public EventHandler(CityFragment fragment) {
            super(fragment);
        }
        @Override
        public void handlerMessageAction(Message msg) {
            CityFragment cf = getObj();
            switch (msg.what) {
                case WHAT_CHOICE_CITY:
                    LocationBean city = (LocationBean) msg.obj;
                    // Built in all three branches, but in MODE_ONLY_CITY it only carries the
                    // result back and UnitFragment is never started.
                    Request mRequest =new Request(UnitFragment.class);
                    if (cf.mLaunchMode == MODE_ONLY_CITY) {
                        // 仅需要 城市数据
                        mRequest.putExtra(RESULT_CITY_INFO, city);
                        cf.setResult(Activity.RESULT_OK,mRequest);
                        cf.finish();
                    }else if(cf.mLaunchMode==MODE_GET_LIVE){
                        //启动我的住址
                        mRequest.putExtra("cityName",city.getCityName());
                        mRequest.putExtra("cityCode",city.getCityCode());
                        mRequest.putExtra("returnData",true);
                        // Opens UnitFragment with the city and returnData=true, expecting a result
                        // under REQUEST_GET_LIVEPLACE.
                        cf.startFragmentForResult(mRequest,REQUEST_GET_LIVEPLACE);
                    }else{
                        //重置位置逻辑，直接打开下一个页面
                        mRequest.putExtra("cityName",city.getCityName());
                        mRequest.putExtra("cityCode",city.getCityCode());
                        cf.startFragment(mRequest);
                        // Clears the search box after navigating, so coming back shows the full
                        // list.
                        cf.setStatus();
                    }

                    break;
            }
        }
    }
    /**
     * Initialized with this during construction; adapters created later in loading and search
     * receive this same instance.
     */
    private EventHandler mEventHandler = new EventHandler(this);
    @Override
    public CommunityFragment.ActionBarType getActionBarType() {
        return ActionBarType.DEFAULT;
    }

    /**
     * Ranks matches: prefix matches first, then substring matches, each group sorted by city name
     * length through compare.
     */
    public class TextListSearchHandle implements Comparator<LocationBean> {
        List<LocationBean> mPreRetList;//上次查询出来的结果
        String mPreSearchKey = "";//上次的关键词

        /**
         * @param key              关键词
         * @param listSearchTarget 在这个List里面进行查找
         */
        public List<LocationBean> executeSearch(String key, List<LocationBean> listSearchTarget) {
            if (!TextUtils.isEmpty(mPreSearchKey) && mPreSearchKey.equals(key)) {
                return mPreRetList;
            }
            if (TextUtils.isEmpty(key)) {
                // An empty key gives null rather than an empty list.
                return null;
            }
            // A null target list skips the scan and returns the previous result, which is null on
            // the first call.
            if (listSearchTarget != null) {
                List<LocationBean> cloneList = new ArrayList<>();
                List<LocationBean> containsKeyList = new ArrayList<>();
                for (int i = 0; i < listSearchTarget.size(); i++) {
                    LocationBean item = listSearchTarget.get(i);
                    // The first character picks the field. An ASCII letter matches the lowercased
                    // key against getId(), so "hz" puts ids starting with "hz" in cloneList and
                    // ids containing it elsewhere in containsKeyList. Any other character matches
                    // the trimmed city name. getId() itself is not lowercased.
                    if ((key.charAt(0) <= 'Z' && key.charAt(0) >= 'A') || (key.charAt(0) <= 'z' && key.charAt(0) >= 'a')) {
                        key = key.toLowerCase();
                        if (item.getId().startsWith(key)) {
                            cloneList.add(item);
                        } else if (item.getId().contains(key)) {
                            containsKeyList.add(item);
                        }
                    } else {
                        // Cities with an empty name are skipped in the name branch.
                        if (!TextUtils.isEmpty(item.getCityName())) {
                            if (item.getCityName().trim().startsWith(key)) {
                                cloneList.add(item);
                            } else if (item.getCityName().trim().contains(key)) {
                                containsKeyList.add(item);
                            }
                        }
                    }
                }
                // The groups are sorted separately, then appended, so every prefix match precedes
                // every substring match. For key "南", "南京" and "南昌" (prefix) come before "济南"
                // (substring). Collections.sort is stable, so equal-length names keep their list
                // order.
                if (cloneList.size() > 0) {
                    Collections.sort(cloneList, this);
                }
                if (containsKeyList.size() > 0) {
                    Collections.sort(containsKeyList, this);
                    cloneList.addAll(containsKeyList);
                }
                // Stored so a later call with a null target list returns this result.
                mPreRetList = cloneList;
            }
            return mPreRetList;

        }

        @Override
        public int compare(LocationBean lhs, LocationBean rhs) {
            // Orders by name length only: "南京" (2) against "呼和浩特" (4) gives -1, so shorter names
            // rank higher; equal lengths give 0.
            if (lhs.getCityName().length() > rhs.getCityName().length()) {
                return 1;
            } else if (lhs.getCityName().length() < rhs.getCityName().length()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
