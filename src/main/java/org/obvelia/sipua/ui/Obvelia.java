/*
 * Runs the main screen for messaging and calling. On create it reconnects through User according
 * to its state, registers observers on the SMS provider and stores the "on" preference. It then
 * sizes the body area and wires four bottom tabs. Each tab replaces the adapter of the one shared
 * ListView and rebinds the single title button, and currentLayout records which tab is showing.
 * The list's click and context-menu handlers act only on the conversations tab, and calls go
 * through Progress.init followed by User.sendChatRequest. The nested CallsCursor and CallsAdapter
 * feed a filterable dropdown of call-log numbers, deduplicated, with any cached name appended.
 */
package org.obvelia.sipua.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevio.core.ContactManager;
import com.evnevio.core.DBHelper;
import com.evnevio.core.SmsContent;
import com.evnevio.core.User;
import com.evnevio.sms1.Chat;
import com.evnevio.sms1.DialogListAdapter;
import com.evnevio.sms1.MiddleAdapter;
import com.evnevio.sms1.Progress;
import com.evnevio.sms1.R;
import com.evnevio.sms1.Record;
import com.evnevio.sms1.RecordListAdapter;
import com.evnevio.sms1.ScrollListener;
import com.evnevio.sms1.SendSmsActivity;
import com.evnevio.sms1.SendSmsContent;
import com.evnevio.sms1.SettingListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnDismissListener so that dismissing a dialog this activity is registered on reruns
 * onResume, which calls Receiver.moveTop when Receiver.call_state is non-zero.
 */
public class Obvelia extends Activity implements DialogInterface.OnDismissListener {

	private static final String TAG = "Obvelia";

	

	private ListView recordsListView;
	

	public static final boolean market = false;
	public static final boolean release = true;

	/**
	 * Column order matters: CallsCursor reads index 1 as the number and index 2 as the cached
	 * name, so reordering these entries would mix up the strings it builds.
	 */
	private static final String[] PROJECTION = new String[] {
		android.provider.CallLog.Calls._ID,             // 0
	    android.provider.CallLog.Calls.NUMBER,          // 1
	    android.provider.CallLog.Calls.CACHED_NAME,     // 2
	};

	//Menu items
	public static final int FIRST_MENU_ID = 1;
	public static final int DIAL_MENU_ITEM = 5;
	public static final int RELOGIN_MENU_ITEM = 6;
	public static final int CONFIGURE_MENU_ITEM = 2;
	public static final int CONTACTS_MENU_ITEM = 3;
	public static final int LAST_CALL_MENU_ITEM = 4;
	
	public static final int  MENU_CALL=1;
	public static final int  MENU_DELETE_MSG=0;

	
	private Button newSmsBtn;
    
    /**
     * currentLayout always holds one of the four tab layouts and is compared by identity to decide
     * which tab is active and whether the list handlers apply.
     */
    private LinearLayout titleLayout, bodyLayout,recentCallLayout, contactLayout, callLayout, settingsLayout,tailLayout,interfaceLayout,menuLayout,currentLayout;
	private TextView titleTextView;
	/**
	 * Holds the last argument passed to setTitleBtn, 0 through 3 for the tabs.
	 */
	private int titleBtnType;
	private Button currentBtn;

	/**
	 * Null when initRecordListView first attaches it; updateRecordList replaces it with a fresh
	 * RecordListAdapter on every refresh.
	 */
	private RecordListAdapter adapter ;
	private SmsContent smscontent;
	private SendSmsContent sendcontent;
    
	
    @Override
	public void onStart() {
        super.onStart();
        
        // Each time the screen becomes visible, the context is reset to this activity and
        // conversations, contacts and call log are refreshed; onCreate instead passes true to
        // updateConversation.
        User.getInstance().setCurrentContext(this);
        User.getInstance().updateConversation(false);
        User.getInstance().updateContactors();
        User.getInstance().updateCallLog();
        
    }
	
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		User.getInstance().setCurrentContext(this);
		// State 2 does nothing, state 3 reconnects only when isConnectedOnWinsocket is false, and
		// every other state reconnects unconditionally.
		switch(User.getInstance().getState()){
		case 2:
			break;
		case 3:
			if(!User.getInstance().isConnectedOnWinsocket()){
				User.getInstance().reconnect();
			}
			break;
		default:
			User.getInstance().reconnect();
			break;
		}
	
		// Android requires requestWindowFeature before setContentView and throws otherwise;
		// setFeatureInt must come after it to install custom_title.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.obvelia);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
				R.layout.custom_title);  


		// Observers watch both the SMS tree and its sent folder, including descendant URIs, until
		// onDestroy.
		smscontent = new SmsContent(new Handler(),this);  
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smscontent);

		sendcontent = new SendSmsContent(new Handler(),this);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/sent/"),true,sendcontent);
		
		// Writes "on" as true, and because the flag is true this also calls
		// Receiver.engine(this).isRegistered().
		on(this, true);

		// The prompt appears only when noport is true, pref equals "PSTN" and nodefault is false.
		// "Yes" switches pref to "SIP", "No" changes nothing so the prompt returns on the next
		// create, and "don't ask" sets nodefault so the third test fails from then on.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("noport",false) &&
				PreferenceManager.getDefaultSharedPreferences(this).getString("pref", "ASK").equals("PSTN") &&
				!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nodefault", false)) {
			final Obvelia obvelia = this;
			new AlertDialog.Builder(this).setMessage(R.string.dialog_default).
			setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(obvelia).edit();
					edit.putString("pref", "SIP");
					edit.commit();

				}
			}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setNegativeButton(R.string.dontask, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(obvelia).edit();
					edit.putBoolean("nodefault",true);
					edit.commit();

				}
			}).show();
		}

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		newSmsBtn = (Button) findViewById(R.id.newSmsBtn);
		// Display height in pixels, the budget that the body layout is cut from.
		int leftScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		interfaceLayout = (LinearLayout) findViewById(R.id.interfaceLayout);
		
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		
		bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
		LinearLayout.LayoutParams tempparams = (LinearLayout.LayoutParams) bodyLayout.getLayoutParams();
		
		// Body fills the screen below the top bar and above the menu
		tempparams.height = leftScreenHeight - BitmapFactory.decodeResource(this.getResources(), R.drawable.topbar).getHeight()-menuLayout.getLayoutParams().height-25;
		bodyLayout.setLayoutParams(tempparams);
		

		recentCallLayout = (LinearLayout) findViewById(R.id.recentCallLayout);
		contactLayout = (LinearLayout) findViewById(R.id.menuContractorsLayout);
		callLayout = (LinearLayout) findViewById(R.id.menuCallLayout);
		settingsLayout = (LinearLayout) findViewById(R.id.menuSettingsLayout);
		// The conversations tab starts highlighted, matching setTitleBtn(0) and the conversation
		// list loaded below.
		currentLayout = recentCallLayout;
		currentLayout.setBackgroundResource(R.drawable.current_type);
		currentBtn = newSmsBtn;
		setTitleBtn(0);
		setTailLayout();
		
		
		// Initialized here, before any tab click can ask ContactManager for contacts or the call
		// log.
		ContactManager.getInstance().init();
		
		// Must run before updateRecordList, which dereferences recordsListView; that field stays
		// null until findViewById here.
		initRecordListView();
		
		User.getInstance().updateConversation(true);
		updateRecordList();

				
		
	}

	/**
	 * Each listener ignores a tap on the tab already current, so repeated taps do not rebuild
	 * adapters or reset the title button.
	 */
	private void setTailLayout(){
		
		
		recentCallLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(currentLayout != recentCallLayout){
					
					setCurrentLayout(recentCallLayout);
					setTitleBtn(0);
					User.getInstance().updateConversation(false);
					updateRecordList();
				}
			}
		});
		
		contactLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(currentLayout != contactLayout){
					setCurrentLayout(contactLayout);
					setTitleBtn(1);
					initDialog(0);
				}
				
			}
		});
		
		callLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(currentLayout != callLayout){
					setCurrentLayout(callLayout);
					// changeContactors(3) installs a call-log adapter, and then initDialog(1)
					// replaces it with call log plus contacts; the adapter set last is the one
					// left on the list.
					changeContactors(3);
					setTitleBtn(2);
					initDialog(1);
				}
				
			}
		});
		
		
		settingsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(currentLayout != settingsLayout){
					setCurrentLayout(settingsLayout);
					setTitleBtn(3);
					// The settings tab gets its own adapter built on this activity.
					SettingListAdapter listadapter = new  SettingListAdapter(Obvelia.this);
			    	recordsListView.setAdapter(listadapter);
			    	listadapter.notifyDataSetChanged();
					
				}
				
			}
		});
	}
		
	
	/**
	 * Clears the old tab's highlight before moving, so only one tab carries the current_type
	 * background at a time.
	 */
	private void setCurrentLayout(LinearLayout newLayout){
		currentLayout.setBackgroundDrawable(null);
		currentLayout = newLayout;
		currentLayout.setBackgroundResource(R.drawable.current_type);
		
	}
	
	/**
	 * Type 0 lists contacts, type 1 lists the call log followed by contacts, and any other value
	 * leaves an empty list.
	 */
	private void initDialog(int type){
		List<Record> records= new ArrayList<Record>();
		if(type == 0){
			records = ContactManager.getInstance().getContacts();
		}
		else if(type == 1 ){
			records = ContactManager.getInstance().getCallLog();
			List<Record> contacts = ContactManager.getInstance().getContacts();
			records.addAll(contacts);
		}
		
    	MiddleAdapter adapter = new DialogListAdapter(this,records);
    	recordsListView.setAdapter(adapter);
    	// A new ScrollListener wraps the new adapter, so scroll events reach the adapter now on
    	// screen.
    	recordsListView.setOnScrollListener(new ScrollListener(adapter,recordsListView));
    	
	}
    
    
    /**
     * All tabs share one newSmsBtn, so each case sets its text, background and click listener
     * anew. A value outside 0 to 3 leaves the button as it was but is still stored in
     * titleBtnType.
     */
    private void setTitleBtn(int num){
    	switch(num){
    	case 0 : 
    		titleTextView.setText(R.string.last_conversation);
        	newSmsBtn.setText("");
        	newSmsBtn.setBackgroundResource(R.drawable.new_sms);
        	newSmsBtn.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
					Intent intent = new Intent(Obvelia.this, SendSmsActivity.class);
					startActivity(intent);		
    			}
    		});
    		break;
    	case 1 : 
    		newSmsBtn.setBackgroundResource(R.drawable.contactor_on);
    		titleTextView.setText(R.string.all_contactors);
        	newSmsBtn.setText(R.string.friend);
        	newSmsBtn.setTextColor(Color.WHITE);
        	newSmsBtn.setGravity(Gravity.BOTTOM);
    		newSmsBtn.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
					// The button's label acts as the toggle state: the friend label switches to
					// the friends list and shows allFriend, and allFriend switches back to all
					// contacts.
					if (newSmsBtn.getText().equals(getResources().getString(R.string.friend))){
						changeContactors(1);
						newSmsBtn.setText(R.string.allFriend);
						titleTextView.setText(R.string.friend_contactor);
					}
					else if(newSmsBtn.getText().equals(getResources().getString(R.string.allFriend))){
						changeContactors(0);
						newSmsBtn.setText(R.string.friend);
						titleTextView.setText(R.string.all_contactors);
					}
    			}
    		});
    		break;
    	case 2 : 
    		titleTextView.setText(R.string.menu_dial);
    		newSmsBtn.setText("");
    		newSmsBtn.setBackgroundResource(R.drawable.out_call);
    		newSmsBtn.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				callFromMenu();
    			}
    		});
    		break;
    	case 3 : 
    		newSmsBtn.setText("");
        	titleTextView.setText(R.string.menu_settings);
    		// On the settings tab the button loses its background and gets an empty listener, so
    		// taps do nothing.
    		newSmsBtn.setBackgroundDrawable(null);
    		newSmsBtn.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {

    			}
    		});
    		break;
    	}
    	titleBtnType = num;
    }

	/**
	 * 0 gives contacts, 1 my friends, 2 common friends and 3 the call log; any other value passes
	 * null records to DialogListAdapter.
	 */
	private void changeContactors(int num){
		List<Record> records=null;
		if(num == 0){
			records = ContactManager.getInstance().getContacts();
		}
		else if(num == 1){
			records = ContactManager.getInstance().getMyFriend();
		}
		else if(num == 3){
			records = ContactManager.getInstance().getCallLog();
		}
		else if(num == 2){
			records = ContactManager.getInstance().getCommonFriend();
		}
			
		MiddleAdapter adapter = new DialogListAdapter(this,records);
		recordsListView.setOnScrollListener(new ScrollListener(adapter,recordsListView));
    	recordsListView.setAdapter(adapter);
	}
	
	public static boolean on(Context context) {
		// Defaults to false when the key was never written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("on", false);
	}

	public static void on(Context context,boolean flag) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("on", flag);
        // commit writes synchronously; the engine is touched only when the flag is true, so exit's
        // false call skips it.
        edit.commit();
        if (flag) Receiver.engine(context).isRegistered();
	}

	@Override
    public void onResume() {
        super.onResume();

        if (Receiver.call_state != 0)
			Receiver.moveTop();
    }

	@Override
	protected void onDestroy() {
		// Unregisters both observers registered in onCreate, tying their lifetime to this
		// activity.
		getContentResolver().unregisterContentObserver(smscontent);
		getContentResolver().unregisterContentObserver(sendcontent);
		super.onDestroy();
	}

	
	
	private void initRecordListView(){
		recordsListView = (ListView) findViewById(R.id.recordListView);
		recordsListView.setAdapter(adapter);
    	recordsListView.setDivider(null);
    	recordsListView.setDividerHeight(10);
    	recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, final View v,
    				 int position, long id) {
    			// Only the conversations tab lists conversation records; the other tabs' rows
    			// handle their own clicks.
    			if (currentLayout != recentCallLayout) {
    				return;
    			}
    			// position indexes straight into the conversation list, relying on
    			// RecordListAdapter showing that same list in the same order; null entries open
    			// nothing.
    			Record record = User.getInstance().getConversationRecords().get(position);
    			if (record != null) {
				Intent intent = new Intent(Obvelia.this, Chat.class);
				Bundle bundle = new  Bundle();
				String name = record.getName();
				String phone = record.getPhone();
				// Chat receives the name and phone under the keys receiveName and receivePhone.
				bundle.putString("receiveName", name);
				bundle.putString("receivePhone", phone);
				
				intent.putExtras(bundle);
				startActivity(intent); 
    			}
    		}
    	});
    	
    	recordsListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
    		
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The menu acts on conversation records, so the other tabs get none.
				if (currentLayout != recentCallLayout) {
					return;
				}
				menu.setHeaderTitle(R.string.operate);
				menu.add(0, MENU_DELETE_MSG, 0, R.string.delete);
				menu.add(0, MENU_CALL,0, R.string.menu_call);
				
			}
        	
        });
	}
	
	 @Override
		public boolean onContextItemSelected(MenuItem item) {
		 AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		 // The long-pressed row position indexes the conversation list in the same way as the
		 // click handler; item ids are 0 for delete and 1 for call.
		 Record record = User.getInstance().getConversationRecords().get(menuinfo.position);
		 if(item.getItemId() == Obvelia.MENU_DELETE_MSG){
			 if(record != null){
				// The database rows for the record id are removed first, then the in-memory
				// record, and then the list is rebuilt so the view matches both.
				DBHelper.getInstance().deleteConversations(record.getId());
				User.getInstance().getConversationRecords().remove(record);
				updateRecordList();
			 }
		}
		 else if(item.getItemId() == Obvelia.MENU_CALL){
			 // Calling needs a non-empty phone; Progress is initialized with this activity before
			 // the chat request is sent.
			 if ( record != null && !record.getPhone().equals("")){
					Progress.getInstance().init(this);
					User.getInstance().sendChatRequest(record.getPhone());
				}
		}
			// The result comes from the base class even when an item was handled above.
			return super.onContextItemSelected(item);
		}
	 
	 /**
	  * Builds a new adapter over the current conversation list on every call, with a matching
	  * ScrollListener set before the adapter.
	  */
	 public void updateRecordList() {
		 List<Record> showRecords = User.getInstance().getConversationRecords();
		 adapter = new RecordListAdapter(this, showRecords);
		 recordsListView.setOnScrollListener(new ScrollListener(adapter,recordsListView));
		 recordsListView.setAdapter(adapter);
	 }

	 public void callSip(String target) {
		Receiver.engine(this).call(target,true);
		
	 }
		
	 /**
	  * Shutdown order: the "on" preference goes false, then Receiver.pos(true), the engine is
	  * halted and its static reference cleared, reRegister(0) runs, RegisterService is stopped and
	  * the activity finishes.
	  */
	 public void exit(){
		on(this, false);
		Receiver.pos(true);
		Receiver.engine(this).halt();
		Receiver.mObveliaEngine = null;
		Receiver.reRegister(0);
		stopService(new Intent(this,RegisterService.class));
		finish();
		
		
	}
	
	/**
	 * Shows a numeric-keyboard input. The call button acts only on non-empty text, so "" does
	 * nothing while "123" runs Progress.init and then sendChatRequest("123"). Cancel simply closes
	 * the dialog.
	 */
	private void callFromMenu() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.menu_call);
	    builder.setIcon(R.drawable.small_out_call);
	    builder.setMessage(R.string.hint2);
	    builder.setCancelable(true);
	    final EditText number = new EditText(this);
	    number.setInputType(InputType.TYPE_CLASS_NUMBER);
	    number.setSelected(true);
	    builder.setView(number);
	    
	    builder.setPositiveButton(R.string.menu_call,new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		
	    		String s = number.getText().toString();
	    		
                if(s.length()!=0){
                	Progress.getInstance().init(Obvelia.this);
        			User.getInstance().sendChatRequest(s);
                }		
	           }
	     });
	            
	    builder.setNegativeButton(R.string.cancel,
	            new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	                              }
	      });
	    builder.show();
	      }
	 	
	public static String getVersion() {
		// Uses Receiver.mContext; while that is null the result is "Unknown".
		return getVersion(Receiver.mContext);
	}	
	public static String getVersion(Context context) {
		String version = "Unknown";
		
		if (context != null) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = pi.versionName;
				// Example: a versionName of "2.1 + extras" becomes "2.1b", and a name without " +
				// " is returned as it is. A NameNotFoundException leaves "Unknown".
				if(version.contains(" + ")) {
					version = version.substring(0, version.indexOf(" + ")) + "b";
				}				
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		return version;
	}
	public void onDismiss(DialogInterface dialog) {
		// Lets a dismissed dialog retrigger the call-state check done in onResume.
		onResume();
	}

    /**
     * Copies the wrapped cursor into a list of unique display strings, "number <name>" when a
     * cached name is present. getCount reports the list size, and getString returns the entry at
     * the current position whatever column is asked for. Example: rows (555, Home), (555, Home)
     * and (555, null) yield "555 <Home>" and "555".
     */
    public static class CallsCursor extends CursorWrapper {
		List<String> list;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getString(int columnIndex) {
			return list.get(getPosition());
		}

		public CallsCursor(Cursor cursor) {
			super(cursor);

			list = new ArrayList<String>();
			for (int i=0;i < cursor.getCount();i++) {
				cursor.moveToPosition(i);
				String number = super.getString(1);
				String name = super.getString(2);
				// A name of only whitespace counts as absent, so the bare number is used.
				if (name != null && name.trim().length() > 0)
					number += " <" + name + ">";
				if (!list.contains(number))
					list.add(number);
			}

			// Rewinds after the scan so the wrapper starts at the first row.
			cursor.moveToFirst();
		}
	}

    /**
     * Adapter for a dropdown of call-log entries; each row and each conversion reads column 1,
     * which CallsCursor answers with its combined string.
     */
    public static class CallsAdapter extends CursorAdapter implements Filterable {
		private ContentResolver mContent;

		public CallsAdapter(Context context, Cursor c) {
			super(context, c);
			mContent = context.getContentResolver();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			String str = cursor.getString(1);
			view.setText(str);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String str = cursor.getString(1);
			((TextView) view).setText(str);
		}

		@Override
		public String convertToString(Cursor cursor) {
			// Strips the " <name>" suffix so only the number reaches the text field: "555 <Home>"
			// becomes "555".
			String str = cursor.getString(1);
			if (str.contains(" <"))
				str = str.substring(0, str.indexOf(" <"));
			return str;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			
			// When a FilterQueryProvider is set, its cursor is wrapped and the call-log query
			// below is skipped.
			if (getFilterQueryProvider() != null) {
				return new CallsCursor(getFilterQueryProvider().runQuery(constraint));
			}	
			
			StringBuilder buffer = null;
			String[] args = null;
			
				buffer = new StringBuilder();
				buffer.append(android.provider.CallLog.Calls.NUMBER);
				buffer.append(" LIKE ? OR ");
				buffer.append(android.provider.CallLog.Calls.CACHED_NAME);
				buffer.append(" LIKE ?");
				// The constraint is wrapped for LIKE, so "12" becomes "%12%" and is bound to both
				// the number and name placeholders. A null or empty constraint is replaced by the
				// fixed pattern "%@%".
				String str = "%" + (constraint != null && constraint.length() > 0 ?
						                  constraint.toString() : "@") + "%";
				args = new String[] { str, str };
						
				// Results are ordered by number ascending before CallsCursor deduplicates them,
				// keeping the first occurrence of each string.
				return new CallsCursor(mContent.query(android.provider.CallLog.Calls.CONTENT_URI,
						PROJECTION, buffer.toString(), args,
						android.provider.CallLog.Calls.NUMBER+" asc"));
							
		}
	}
}
