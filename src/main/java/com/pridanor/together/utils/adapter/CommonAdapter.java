/*
 * Base adapter holding a context, the data list and an item layout id. getView gets a ViewHolder
 * from ViewHolder.get with the convertView, parent and layout id. It lets the subclass fill it in
 * convert with the item and position, then returns the holder's view.
 */
package com.pridanor.together.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one item layout; subclasses fill each row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;
    protected int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        // The list is kept by reference; changes to it show only after notifyDataSetChanged.
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are not reached for it.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, int position);
}
