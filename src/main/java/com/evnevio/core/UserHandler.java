/*
 * Routes numbered messages into the User singleton, on the thread whose Looper was current when
 * getInstance first built it. The numbers stand for state changes (1), incoming protocol messages
 * (2), send results (3), toasts (4), reconnects (5), resends (6, 7), connecting to the cat address
 * (8) and closing the progress dialog (9).
 */
package com.evnevio.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evnevio.net.Protocol;
import com.evnevio.sms1.Progress;

import java.util.Date;

public class UserHandler extends Handler {
	private static UserHandler _inst;
	private static final String TAG = "UserHandler";

	public static UserHandler getInstance() {
		if (_inst == null) {
			_inst = new UserHandler();

		}
		return _inst;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 处理连接状态的改变
			User.getInstance().setState(msg.arg1);
			User.getInstance().setConnectType(msg.arg2);
			User.getInstance().showConState();
			User.getInstance().setNotificationState();
			switch (msg.arg1) {
			case 3: {
				// 获得登录帐号或帐号密码让服务器登录切换或验证密码
				User.getInstance().switchServer();
			}
				break;
			default:
				break;
			}
			break;

		case 2:
			Log.i(TAG, "receiver message from chat service");
			// Timestamp that User.isOnLine reads.
			User.getInstance().setLastReceiveTime(new Date().getTime());
			Protocol protocol = (Protocol) msg.obj;
			DispatchHandler.getInstance().handler(protocol);
			break;
		case 3:
			Protocol result = (Protocol) msg.obj;
			User.getInstance().resultSendedMap(result);
			break;
		case 4:
			String toast = (String) msg.obj;
			User.getInstance().makeToast(toast);
			break;
		case 5:
			User.getInstance().reconnect();
			
			break;
		case 6: {

			switch (msg.arg1){
			// -2 marks a heartbeat-detected disconnect, as the toast says: reconnect first, then
			// try to resend the message in obj.
			case -2: {
				User.getInstance().makeToast("客户端心跳检测到连接断开，正在重连");
				User.getInstance().reconnect();
				Protocol pro = (Protocol) msg.obj;
				User.getInstance().sendMessage(pro);
			}
				break;
			default: {
				Protocol pro = (Protocol) msg.obj;
				User.getInstance().sendMessage(pro);
				break;
			}
			}
		}
			break;

		case 7: {
			Protocol pro = (Protocol) msg.obj;
			User.getInstance().sendMessage(pro);
		}
			break;
			
		case 8: {
			
			String ip= User.getInstance().getCatIp();
			int port=User.getInstance().getCatPort();
			
			User.getInstance().connectServer(
					ip,
					port);
		}
			break;

		case 9: {
			Progress.getInstance().dismiss();
		}
			break;			
		}
	}
}
