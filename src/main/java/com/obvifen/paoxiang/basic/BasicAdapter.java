/*
 * Base list adapter that keeps its items in an internal list. clear and addSonList change that
 * list and call notifyDataSetChanged so the attached view redraws. getView hands straight to the
 * subclass's getCurrentView, which can use the shared inflater.
 */
package com.obvifen.paoxiang.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需实现 getCurrentView
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<T> list = new ArrayList<T>();

	public BasicAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addSonList(List<T> sonList) {
		if (sonList != null) {
			list.addAll(sonList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions give null instead of throwing, e.g. position 3 on a three-item
		// list.
		return position >= 0 && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCurrentView(position, convertView, parent);
	}

	public abstract View getCurrentView(int position, View convertView, ViewGroup parent);
}
