/*
 * Binds contact rows for a paged list. Each row shows a record's name, phone and time, with a head
 * image chosen by whether the contact is a user. Tapping a non-user's invite button texts an
 * invitation built from string resources and the current user's phone. Tapping the row shows the
 * Progress spinner and sends a chat request for that phone. Paging comes from MiddleAdapter, so
 * getView is only asked for positions below its count.
 */
package com.evnevio.sms1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevio.core.User;

import java.util.List;

public class DialogListAdapter extends MiddleAdapter {

	private static String TAG = DialogListAdapter.class.getSimpleName();
	public DialogListAdapter(Context context, List<Record> items) {
		super(context, items);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog, null);
		}
		
		// Positions at or past the list size leave the row as it is, whether freshly inflated or
		// recycled.
		if(getSize() > position){
			
			final Record record = items.get(position);
			LinearLayout dialogLayout = (LinearLayout) convertView
                    .findViewById(R.id.dialogLayout);
			ImageView head = (ImageView) convertView.findViewById(R.id.headImageView);
			TextView dialogName = (TextView) convertView.findViewById(R.id.dialogNameTxt);
            TextView dialogPhone = (TextView) convertView.findViewById(R.id.dialogPhoneTxt);
            TextView dialogTime = (TextView) convertView.findViewById(R.id.dialogTimeTxt);
            Button dialogInviteBtn = (Button) convertView.findViewById(R.id.dialogInviteBtn);
            dialogName.setText(record.getName());
            dialogPhone.setText(record.getPhone());
            dialogTime.setText(record.getTime());
            Bitmap headImg = null;
            Resources res = convertView.getResources();
            if(record.getIsUser()==1){
            	headImg = BitmapFactory.decodeResource(res, R.drawable.head);
            	// hide rather than remove, so a recycled row still has its button
            	dialogInviteBtn.setVisibility(View.GONE);
            }else{
            	// A recycled row may have been hidden for a user, so a non-user row has to set the
            	// button visible again.
            	dialogInviteBtn.setVisibility(View.VISIBLE);
            	dialogInviteBtn.setBackgroundResource(R.drawable.invite);
            	headImg = BitmapFactory.decodeResource(res, R.drawable.add_head);
            }
            head.setImageBitmap(headImg);
            
            // Listeners are set on every bind so that they capture this position's record and not
            // the one a recycled view showed before.
            dialogInviteBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					User.getInstance().makeToast(context.getResources().getString(R.string.invite_done));
					String content = context.getResources().getString(R.string.invite_header)+
					User.getInstance().getPhone()+ context.getResources().getString(R.string.invite_body);
					User.getInstance().sendSms(record.getPhone(), content);
				}
			});
            dialogLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Progress.init closes this spinner by itself after three seconds.
					Progress.getInstance().init(context);
					User.getInstance().sendChatRequest(record.getPhone());
				}
			});
		}
		return convertView;
	}

}
