/*
 * Base adapter that pages through a list of records. getCount reports at most count rows, and
 * addCount grows count by step until it reaches the list size, then stops for good. For 23
 * records, count goes 10, 20, then 23.
 */
package com.evnevio.sms1;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MiddleAdapter extends BaseAdapter {
	protected Context context;
	protected List<Record> items;
	/**
	 * step is static, so changing it affects every adapter built on this class.
	 */
	public static int step = 10;
	protected int count = 10;
	protected boolean canMove;
	protected LayoutInflater mInflater;
	public MiddleAdapter(Context context,List<Record> items) {
		this.context = context;
		this.items = items;
		mInflater = LayoutInflater.from(context);
		canMove = true;
	}	
	
	public int getSize(){		
		return items.size();
	}	

	public void addCount() {
		if (canMove) {
			count += step;
			if (count >= getSize()) {
				canMove = false;
				count = getSize();
			}
		}
	}

	public int getCount() {
		if (getSize() < count) {
			canMove = false;
			return getSize();
		} else {
			return count;
		}
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
