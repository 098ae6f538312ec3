// Stand-in for KJFrame's KJAdapter (no registry serves KJFrame): a BaseAdapter over the very list it
// is given, reusing rows through AdapterHolder; isScrolling follows the list's scroll state.
package org.kymjs.kjframe.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class KJAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    private final List<T> datas;
    private final int layoutId;
    private boolean isScrolling;

    @SuppressWarnings("unchecked")
    public KJAdapter(AbsListView view, Collection<T> datas, int layoutId) {
        this.datas = datas == null ? new ArrayList<T>() : (List<T>) datas;
        this.layoutId = layoutId;
        view.setOnScrollListener(this);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = convertView == null
                ? new AdapterHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false))
                : (AdapterHolder) convertView.getTag();
        convert(holder, getItem(position), isScrolling, position);
        return holder.root;
    }

    public void convert(AdapterHolder holder, T item, boolean isScrolling, int position) {
        convert(holder, item, isScrolling);
    }

    public abstract void convert(AdapterHolder holder, T item, boolean isScrolling);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
