/*
 * Screen for writing one SMS to one recipient. The recipient comes either from digits typed into
 * the receiver field or from a contact chosen in the system phone picker, whose reply fills
 * receivePhone and receiveName. On send, the number is formatted and a missing name is looked up.
 * The text is then handed to the User singleton, and the screen is replaced by Chat for that
 * recipient. Two SMS content observers live for as long as the activity does.
 */
package com.evnevio.sms1;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnevio.core.Const;
import com.evnevio.core.SmsContent;
import com.evnevio.core.User;

public class SendSmsActivity extends Activity 
{
	private static final String TAG = "SendSmsActivity";
	
	private TextView mTitle;
	
	private Button sendButton;
	
	private EditText smsContentEditText;
	private EditText receiver;

	/**
	 * Recipient state shared by the picker reply and the send handler. Both start empty in
	 * onCreate, and an empty phone means no recipient is chosen yet.
	 */
	private String receiveName;
	private String receivePhone;
	
	private Button addReceiver;
	
	private SmsContent smsContentObserver;
	private SendSmsContent sendSmsContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms);
		// The window's title view, which setTitleState overwrites with status text.
		mTitle = (TextView) findViewById(android.R.id.title);
		
		 // One observer watches the whole SMS store and another watches the sent box. Both are
		 // registered every time onCreate runs, and unregistered by onDestroy.
		 smsContentObserver = new SmsContent(new Handler(), this);  
	    getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,  
	                smsContentObserver);  
	  
	    //Content Observer  
	    sendSmsContent = new SendSmsContent(new Handler(), this);  
	    getContentResolver().registerContentObserver(Uri.parse("content://sms/sent/"), true,  
	                sendSmsContent);  
		
		receiveName = "";
		receivePhone = "";
		
		receiver = (EditText) this.findViewById(R.id.smsReceiver);
		
		
		addReceiver = (Button)this.findViewById(R.id.addReceiver);
		
		addReceiver.setOnClickListener(
        		new View.OnClickListener() {
                    public void onClick(View v) {
                    	Intent i = new Intent();
                    	i.setAction(Intent.ACTION_PICK);
                    	i.setData(Phone.CONTENT_URI);
                    	// Request code 0 is the value onActivityResult checks to recognise this
                    	// picker's reply.
                    	startActivityForResult(i, 0);
                    }});
        addReceiver.setPadding(0, 0, 0, 0);
		
	    smsContentEditText = (EditText) this.findViewById(R.id.sms_content);
	    
	    sendButton = (Button)this.findViewById(R.id.send_sms_button);
	    sendButton.setOnClickListener(
		new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickSendSms();
			}
		});
	}
	
	public void setTitleState(String desc)
	{
		mTitle.setText(desc);
	}
	
	private void onClickSendSms()
	{
		//用户如果在TextView中输入手机号码
		if(Const.isNumeric(receiver.getText().toString()))
		{
			receivePhone = receiver.getText().toString();
		}
		
		//判断接收者联系方式
		if(!receivePhone.equals(""))
		{	
			receivePhone = Const.formatPhone(receivePhone);
			// A name already set by the picker is kept. The lookup runs only when the name is
			// still empty.
			if(receiveName.equals(""))
			{
				receiveName = Const.getNameByPhone(this, receivePhone);
			}
	
			
			//判断电话是正确的联系方式
			if(!receivePhone.equals(""))
			{
				String content = smsContentEditText.getText().toString().trim();
				// The text is trimmed first, so a message of only spaces counts as empty and is
				// not sent.
				if(content.equals(""))
				{
					Toast.makeText(this, R.string.failure_send_sms, Toast.LENGTH_LONG).show();
				}
				else
				{
					User.getInstance().sendChatMsg(receiveName, receivePhone, content);
					
	                Intent intent = new Intent(this, Chat.class);
	                Bundle bundle = new Bundle();
	                // Chat reads these keys.
	                bundle.putString("receiveName", receiveName);
	                bundle.putString("receivePhone", receivePhone);
	                intent.putExtras(bundle);
	                startActivity(intent);
	                
	                // finish drops this screen, so going back from Chat does not return here.
	                finish();
				}
			}
			else
			{
				Toast.makeText(this, R.string.receiver_is_empty, Toast.LENGTH_LONG).show();
				Log.i(TAG, "phone and name is null");
			}
		}
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		getContentResolver().unregisterContentObserver(smsContentObserver);
		getContentResolver().unregisterContentObserver(sendSmsContent);
		super.onDestroy();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode == 0){
                    if (resultCode == RESULT_OK) {
                            Uri contactData = data.getData();
                            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                            
                            if(cursor.moveToFirst()) {
                                    // 获得DATA表中的电话号码，去掉其中的"-"
                                    String num = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
                                    String phone = "";
                                    // Dashes are removed by splitting and rejoining, e.g.
                                    // "138-0000-1111" becomes "13800001111". Spaces and other
                                    // characters stay.
                                    for(String part : num.split("-")){
                                            phone += part;
                                    }
                                    receivePhone = phone;
                                    receiveName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                                    // The field shows the contact name, not the number, so the
                                    // number is held only in receivePhone.
                                    receiver.setText(receiveName);
                            }
                            
                            // The cursor is closed whether or not a row was found.
                            cursor.close();
                    }
            }
    }
}
