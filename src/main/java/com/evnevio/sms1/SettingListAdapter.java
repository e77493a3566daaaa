/*
 * Feeds a fixed list of two setting rows, reconnect with id 0 and version check with id 1, to a
 * list view. Each row shows the record's text and decoded icon. Tapping the row's cell layout runs
 * that record's func with the view's Resources, so the record decides the action.
 */
package com.evnevio.sms1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SettingListAdapter extends BaseAdapter{
	private static final String TAG = "SettingListAdapter";
    private LayoutInflater mInflater;
    private Context context;
    private List<SettingRecord> items;
    
    
    public SettingListAdapter(Context context) {
    	this.context = context;
        items = new ArrayList<SettingRecord>();
        mInflater = LayoutInflater.from(context);
        init();
        
    }
    
    private void init() {
    	SettingRecord reconnect = new SettingReconnect(0,R.drawable.relogin,R.string.reconnect);
        items.add(reconnect);
        
        SettingRecord version_check = new SettingVersionCheck(1,R.drawable.version_check,R.string.version_check);
        items.add(version_check);
    }
    
    public int getCount() 
    {
        return items.size();
    }

    public Object getItem(int position) 
    {
        return items.get(position);
    }

    /**
     * The id is the record's own id, not its position, although both match for the two rows built
     * in init.
     */
    public long getItemId(int position) 
    {
        return items.get(position).getId();
    }
    
    public View getView(int pos, View view, ViewGroup parent) {
    	// A recycled row view is reused, and only a missing one is inflated from setting_list.
    	if (view == null) {
            view = mInflater.inflate(R.layout.setting_list, null);
        }

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.settingCellLayout);

        ImageView mImg = (ImageView)view.findViewById(R.id.settingImgId);

        TextView mDesc = (TextView)view.findViewById(R.id.settingDescId);

        final SettingRecord item = (SettingRecord) getItem(pos);

        final Resources res = view.getResources();

        mDesc.setText(item.getDesc(res));

        // The bitmap is decoded again from resources on every bind.
        mImg.setImageBitmap(item.getImgBitmap(res));
        
        // A new listener is set on every bind, so a recycled view always triggers the record now
        // at this position.
        layout.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
            	item.func(res);
            }
        });
        
        return view;
    }
}
