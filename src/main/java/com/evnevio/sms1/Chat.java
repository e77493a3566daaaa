/*
 * Shows the conversation with one phone number, sends typed messages, and offers delete, call and
 * copy from a long-press menu. onCreate registers two SMS content observers and wires the views.
 * onStart works out the recipient from the intent and fills the list through updateMessageView.
 * The list shows User's shared message list; sending, deleting and the menu all read or change
 * that same list. onDestroy unregisters the observers.
 */
package com.evnevio.sms1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevio.core.Const;
import com.evnevio.core.DBHelper;
import com.evnevio.core.SmsContent;
import com.evnevio.core.User;

import org.obvelia.sipua.ui.Obvelia;

public class Chat extends Activity {

	private static final String TAG="Chat";
	// Layout Views
	private EditText mOutEditText;
	private Button mSendButton;
	private TextView mTitle;	
	private String receivePhone;
	private String receiveName;
	private ListView messageListView;
	private MessageListAdapter adapter;
	private SmsContent smsContent;
	private SendSmsContent sendContent;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Watches the SMS inbox and sent folders, including descendant URIs (true), so both
        // observers are told of changes. onDestroy unregisters them.
        smsContent  =  new  SmsContent(new Handler(), this );
        getContentResolver().registerContentObserver(
        		Uri.parse("content://sms/inbox"), true        ,smsContent);
        
        
        
        sendContent  =  new  SendSmsContent(new Handler(), this );
        getContentResolver().registerContentObserver(
        		Uri.parse("content://sms/sent/"), true        ,sendContent);

        // Set up the window layout
        setContentView(R.layout.chat);
        // mTitle is found by the platform title id, and setTitleState is the only method in this
        // class that changes its text.
        mTitle = (TextView) findViewById(android.R.id.title);

        // Initialize the compose field
        mOutEditText = (EditText) findViewById(R.id.edit_text_out);

        // Initialize the send button with a listener that for click events
        mSendButton = (Button) findViewById(R.id.button_send);
        
        mSendButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				TextView view = (TextView) findViewById(R.id.edit_text_out);
		        String message = view.getText().toString();
		        // Whitespace-only input is ignored and the box keeps its text. Otherwise the
		        // trimmed text is sent, the box is cleared, and the list is requeried with
		        // updateMessageView(false).
		        if(!message.trim().equals("")){
		        	User.getInstance().sendChatMsg(receiveName,receivePhone,message.trim());
		        	mOutEditText.setText("");
		        	updateMessageView(false);
		        }
			}
        });
        
        initMessageListView();        
	}
	
	private void initMessageListView() {
		messageListView = (ListView)this.findViewById(R.id.message);
		// adapter is still null at this point; the first real adapter is attached by
		// updateMessageView, which onStart calls.
		messageListView.setAdapter(adapter);
		messageListView.setDivider(null);
		messageListView.setDividerHeight(20);
		messageListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.operate);
				// Item ids 0, 1 and 2 are the ids onContextItemSelected branches on for delete,
				// call and copy.
				menu.add(0, 0, 0,R.string.delete);
				menu.add(0, 1, 0, R.string.call);
				menu.add(0,2,0,R.string.copy);
				
			}
		});
	}

	public void setTitleState(String str){
		mTitle.setText(str);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        Intent intent = this.getIntent();
        // An ACTION_SENDTO intent carries the number in an sms: or smsto: URI, so smsto:5551234
        // gives receivePhone 5551234, and the name is looked up from it. Any other intent reads
        // both values from the extras; with no extras the earlier values stay.
        if (Intent.ACTION_SENDTO.equals(intent.getAction())) // 从短信中点击联系人转到详细页面中执行
        {
            Uri uri = intent.getData();
            if ("sms".equals(uri.getScheme()) || "smsto".equals(uri.getScheme()))
            {
                receivePhone = uri.getSchemeSpecificPart();
                receiveName = Const.getNameByPhone(this, receivePhone);
            }
        }else{
        	Bundle bund = intent.getExtras();
        	if(bund!=null){
        		receiveName = bund.getString("receiveName");
                receivePhone = bund.getString("receivePhone");
        	}
            
        }
        
        // This runs on every start, so returning to the screen requeries the conversation.
        updateMessageView(false);  
    }
	
	
	@Override
    public synchronized void onResume() {
        super.onResume();
    }
	
	/**
	 * A false flag queries the database for receivePhone first. True skips the query and redraws
	 * the in-memory list as it stands, which the delete path relies on. A new adapter is built on
	 * each call, and selecting the list size scrolls to the last message.
	 */
	public void updateMessageView(boolean flag){
		if(!flag){
			DBHelper.getInstance().queryByPhone(receivePhone);
		}
		
		adapter = new MessageListAdapter(Chat.this,User.getInstance().getMessageList());
		messageListView.setAdapter(adapter);
		messageListView.setSelection(User.getInstance().getMessageListSize());
		adapter.notifyDataSetChanged();
	}
	
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // info.position indexes User's message list directly, the same list the current adapter
        // was built from.
        Record rec = User.getInstance().getMessageList().get(info.position);
	    if(item.getItemId()==0){
	    	if(rec!=null){
	    		DBHelper dbhelper = DBHelper.getInstance();
	    		// The row is removed from the database and from the in-memory list, then redrawn
	    		// without requerying. When the last message goes, Obvelia is opened and this
	    		// screen closes.
	    		dbhelper.delete(rec.getId());
	    		User.getInstance().getMessageList().remove(rec);
	    		updateMessageView(true);
	    		if(User.getInstance().getMessageListSize()==0){
	    			Intent intt = new Intent(Chat.this, Obvelia.class);
	    	        startActivity(intt);
	    			finish();
                }
	    	}
	    }else if(item.getItemId()==1){
	    	// A call is only placed when the phone is non-empty; it starts ACTION_CALL with a tel:
	    	// URI.
	    	if(rec!=null && (!rec.getPhone().equals(""))){
	    		Intent inte = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+rec.getPhone()));
		    	startActivity(inte);
	    	}
	    }else if(item.getItemId()==2){
	    	// 复制的代码
			if(rec!=null && !rec.getContent().equals("")){
				// Uses the older android.text ClipboardManager and shows a toast once the text is
				// set; empty content is not copied.
				ClipboardManager clipMan=(ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
				clipMan.setText(rec.getContent());
				User.getInstance().makeToast(getResources().getString(R.string.copy_suc));
			}
	    }
	        // Every branch ends here and returns the superclass result.
	        return super.onContextItemSelected(item);
	 }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();		
	}
	
	@Override
    public synchronized void onPause() {
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		// Both observers registered in onCreate are removed here, so the resolver stops calling
		// back into the destroyed activity.
		getContentResolver().unregisterContentObserver(smsContent);
		getContentResolver().unregisterContentObserver(sendContent);
		super.onDestroy();
	}
	    
}
