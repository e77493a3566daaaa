package com.evnevio.sms1;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Message rows of Chat: time above a bubble, received on the left, sent on the right. Every
 * message is a row (no paging), since Chat's context menu indexes the list by row position.
 */
public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Record> items;

	public MessageListAdapter(Context context, List<Record> items) {
		this.items = items;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message, null);
		}
		Record record = items.get(position);
		TextView messageTime = (TextView) convertView.findViewById(R.id.messageTime);
		LinearLayout subLayout = (LinearLayout) convertView.findViewById(R.id.subLayout);
		Button messageContentButton = (Button) convertView.findViewById(R.id.messageContentButton);
		messageTime.setText(record.getTime());
		messageContentButton.setText(record.getContent());
		// 消息记录的 isUser 是消息类型：1 收到，2 发出
		if (record.getIsUser() == 1) {
			messageContentButton.setBackgroundResource(R.drawable.new_other_bupple_nine);
			subLayout.setGravity(Gravity.LEFT);
		} else {
			messageContentButton.setBackgroundResource(R.drawable.new_me_bupple_nine);
			subLayout.setGravity(Gravity.RIGHT);
		}
		return convertView;
	}
}
