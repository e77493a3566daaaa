/*
 * Loads the next page of a MiddleAdapter when the user scrolls to its last shown row.
 */
package com.evnevio.sms1;

import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollListener implements AbsListView.OnScrollListener {

	private int lastItem;
    private MiddleAdapter adapter;
    private ListView listView;
    public ScrollListener(MiddleAdapter adapter,ListView listView){
    	this.adapter = adapter;
    	this.listView = listView;
    }
    
    
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With count 10, size 23 and rows 5 to 9 visible, lastItem is 10, so count grows to 20 and
		// row 9 stays selected.
		lastItem = firstVisibleItem+visibleItemCount;
		// load the next page once the last loaded row is visible
		if(lastItem == adapter.getCount() && adapter.getCount() < adapter.getSize()){
			adapter.addCount();			
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			listView.setSelection(lastItem-1);
		}		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
