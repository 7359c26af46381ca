/*
 * Shows one flat list: an optional located city, then the hot cities, then all cities. Each
 * position is mapped back to one of those three parts. The constructor records the first index of
 * each initial letter, and these drive both the row headers and the SectionIndexer. Only a
 * letter's first index is recorded, so each letter's cities must be contiguous in the all-city
 * list.
 */
package com.pelrolio.robot.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelrolio.robot.R;
import com.pelrolio.robot.models.bean.LocationBean;
import com.pelrolio.robot.ui.fragment.location.CityFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表：定位城市、热门城市、全部城市（按拼音首字母分组）
 */
public class AtzoneCityAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<LocationBean> mHotCitys;
    private List<LocationBean> mAllCitys;
    private Handler mHandler;
    private LocationBean mLocation;
    private boolean mShowHeader;
    private List<String> mSections = new ArrayList<>();
    private List<Integer> mSectionStarts = new ArrayList<>();

    public AtzoneCityAdapter(Context context, List<LocationBean> hotCitys, List<LocationBean> allCitys,
                             Handler handler) {
        mContext = context;
        mHotCitys = hotCitys;
        mAllCitys = allCitys;
        mHandler = handler;
        mShowHeader = true;
        // Letters A,A,B,C,C give the sections [A,B,C] with starts [0,2,3].
        for (int i = 0; i < allCitys.size(); i++) {
            String letter = getLetter(allCitys.get(i));
            if (!mSections.contains(letter)) {
                mSections.add(letter);
                mSectionStarts.add(i);
            }
        }
    }

    /**
     * 搜索结果：只有一个列表，不显示分组标题
     */
    public AtzoneCityAdapter(Context context, List<LocationBean> citys, Handler handler) {
        this(context, new ArrayList<LocationBean>(), citys == null ? new ArrayList<LocationBean>() : citys,
                handler);
        // Set after the delegating constructor, which sets it to true. The hot list is empty, so
        // positions map directly to the search results.
        mShowHeader = false;
    }

    /**
     * 显示定位到的城市（列表第一行）
     */
    public void attatchLocation(LocationBean location) {
        mLocation = location;
        notifyDataSetChanged();
    }

    private static String getLetter(LocationBean bean) {
        // The letter is the first character of the id, uppercased; an empty id throws
        // StringIndexOutOfBoundsException here.
        return bean.getId().substring(0, 1).toUpperCase();
    }

    private int getHeadCount() {
        // The located city adds one leading row only after attatchLocation has received a non-null
        // bean.
        return (mLocation != null ? 1 : 0) + mHotCitys.size();
    }

    @Override
    public int getCount() {
        return getHeadCount() + mAllCitys.size();
    }

    @Override
    public LocationBean getItem(int position) {
        // With a location and 3 hot cities, position 0 is the location and 1 to 3 are hot cities 0
        // to 2. Position 5 becomes 4 here and reads all-city index 1.
        if (mLocation != null) {
            if (position == 0) {
                return mLocation;
            }
            position--;
        }
        if (position < mHotCitys.size()) {
            return mHotCitys.get(position);
        }
        return mAllCitys.get(position - mHotCitys.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 每组第一行的标题，其他行为 null
     */
    private String getHeader(int position) {
        if (mLocation != null) {
            if (position == 0) {
                return mContext.getString(R.string.city_located);
            }
            position--;
        }
        if (position < mHotCitys.size()) {
            return position == 0 ? mContext.getString(R.string.city_hot) : null;
        }
        position -= mHotCitys.size();
        // Only a row that opens a letter run gets a header. With starts [0,2,3], all-city index 1
        // shows none.
        return mSectionStarts.contains(position) ? getLetter(mAllCitys.get(position)) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
            // The listener is attached once per inflated row and reads the tag only when clicked.
            // A recycled row therefore reports the bean bound in its latest getView.
            convertView.findViewById(R.id.tv_city_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message.obtain(mHandler, CityFragment.WHAT_CHOICE_CITY, v.getTag()).sendToTarget();
                }
            });
        }
        LocationBean bean = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_city_name);
        name.setText(bean.getCityName());
        name.setTag(bean);
        TextView section = (TextView) convertView.findViewById(R.id.tv_city_section);
        String header = mShowHeader ? getHeader(position) : null;
        section.setText(header);
        // GONE also hides a header left over on a recycled row.
        section.setVisibility(header == null ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray(new String[mSections.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Adds the located and hot rows in front of the section's start. Section 1 with start 2, a
        // location and 3 hot cities gives position 6.
        return getHeadCount() + mSectionStarts.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < getHeadCount()) {
            // Rows in the located and hot part all report section 0.
            return 0;
        }
        return mSections.indexOf(getLetter(getItem(position)));
    }
}
