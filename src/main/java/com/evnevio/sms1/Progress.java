/*
 * A single shared spinner dialog. init shows a non-cancellable dialog on the given context and
 * schedules its own dismissal three seconds later on one Timer. dismiss closes the dialog and
 * drops the reference, so a second call does nothing.
 */
package com.evnevio.sms1;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class Progress {
	private static Progress _inst;
	private Context context;
	private ProgressDialog progressDialog;
	private Thread thread;
	private Timer timer = new Timer();
	private StopProgress stopTask;
	public static Progress getInstance() {
		if (_inst == null) {
			_inst = new Progress();
		}
		return _inst;
	}

	private Progress() {

	}

	public void init(Context context) {
		try
		{
			this.context = context;
			// A TimerTask can be scheduled only once, so any pending stop task is cancelled and a
			// new one made on each call. Without that, the older task would close this newer
			// dialog early.
			if(stopTask!=null){
				stopTask.cancel();
				stopTask = null;
			}
			if(stopTask==null){
				stopTask =new StopProgress();
			}
			progressDialog = new ProgressDialog(context);
			
			// 设置进度条风格，风格为圆形，旋转的
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 标题
			progressDialog.setTitle("请稍候");
			// 设置ProgressDialog 提示信息
			progressDialog.setMessage("正在呼叫配置呼叫信息，请稍后");
			// 设置ProgressDialog 标题图标
			progressDialog.setIcon(R.drawable.icon22);
			// 设置ProgressDialog 的进度条是否不明确
			progressDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			progressDialog.setCancelable(false);
			
			// 让ProgressDialog显示
			progressDialog.show();
			
			// 3秒后自动关闭ProgressDialog
			timer.schedule(stopTask, 3000);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	public void dismiss() {
		try {		
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private class StopProgress extends TimerTask {

		@Override
		public void run() {
			dismiss();
		}	
	}
}
