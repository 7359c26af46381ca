/*
 * Shows a list from fragment_base_list with the empty-state text as its empty view, builds the
 * subclass adapter once the view exists and at once requests page 1 of 20 items. Subclasses report
 * back through onDataLoadFinish or onDataLoadFailed.
 */
package com.pelrolio.robot.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.robot.R;

import java.util.List;

/**
 * 列表页基类：视图创建时加载第一页数据
 */
public abstract class BaseListFragment extends CommunityFragment implements AdapterView.OnItemClickListener {
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_NUMBER = 20;

    private BaseAdapter mAdapter;
    private TextView mTvEmpty;

    public abstract BaseAdapter createAdapter();

    public abstract void loadData(int pageIndex, int pageNumber);

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.lv_base_list);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_base_empty);
        listView.setEmptyView(mTvEmpty);
        mAdapter = createAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        loadData(FIRST_PAGE, PAGE_NUMBER);
    }

    /**
     * 新数据替换原数据（只加载第一页；不带类型参数：Dagger 2.0 不能注入泛型基类的原始子类）
     */
    @SuppressWarnings("unchecked")
    public void onDataLoadFinish(List data, List newData) {
        // data must be the same list the adapter reads; clearing first makes every result replace
        // the old rows instead of appending to them.
        data.clear();
        data.addAll(newData);
        // Reset here so a failure message from an earlier load is replaced once a load succeeds.
        mTvEmpty.setText(R.string.base_list_empty);
        mAdapter.notifyDataSetChanged();
    }

    public void onDataLoadFailed() {
        // Only the empty text changes; rows already in the list stay shown.
        mTvEmpty.setText(R.string.base_list_load_failed);
    }
}
