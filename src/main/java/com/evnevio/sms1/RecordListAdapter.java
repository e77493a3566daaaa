/*
 * Binds message rows for a paged list, showing each record's name, content and clock time over a
 * semi-transparent background.
 */
package com.evnevio.sms1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class RecordListAdapter extends MiddleAdapter {

	private static final String TAG="RecordListAdapter";

	public RecordListAdapter(Context context, List<Record> items) {
		super(context, items);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.record, null);
		}
		
		// Positions at or past the list size return the row unchanged.
		if(getSize() > position){
			
			Record record = items.get(position);
			
			// Alpha runs from 0 to 255, so 150 leaves the background about 59% opaque.
			convertView.getBackground().setAlpha(150);
			
			LinearLayout recordLayout = (LinearLayout) convertView
                    .findViewById(R.id.recordLayout);
			
			TextView recordName = (TextView) convertView.findViewById(R.id.recordName);
            TextView recordContent = (TextView) convertView.findViewById(R.id.recordContent);
            TextView recordTime = (TextView) convertView.findViewById(R.id.recordTime);
            recordName.setText(record.getName());
            recordContent.setText(record.getContent());
            
            // show only hours and minutes of "date hh:mm:ss"
            String[] parts = record.getTime().split(" ");
            // "<date> 14:07:33" shows "14:07". Any other shape shows no time.
            recordTime.setText("");
            // The time text was cleared just above because convertView may be a recycled row.
            // Without that, its old time would stay visible when this record's time does not
            // parse.
            if(parts.length==2){
            	String[] parts2 = parts[1].split(":");
            	if(parts2.length==3){
            		String showTime = parts2[0]+":"+parts2[1];
            		recordTime.setText(showTime);
            	}
            	
            }
            
            // The layout background is set again on every bind.
            recordLayout.setBackgroundResource(R.drawable.recordback_01);
		}
		return convertView;
	}


}
