/*
 * Routes each incoming Protocol to a reaction chosen by its primary and secondary codes, mostly
 * through the shared User singleton. Depending on the pair it stores login tokens and SIP details,
 * connects to servers, shows toasts, or sends acknowledgements back. When the other side is
 * offline it falls back to SMS or an ordinary call, and it also updates ContactManager. One lazily
 * created instance serves callers of getInstance, and handleMessageIn and loginWithOut hold the
 * two longer branches.
 */
package com.evnevio.core;

import android.util.Log;

import com.evnevio.net.Protocol;
import com.evnevio.net.in.ChatOk;
import com.evnevio.net.in.ChatResponseOnLine;
import com.evnevio.net.in.ContactConfirmIn;
import com.evnevio.net.in.CreatePassBackIn;
import com.evnevio.net.in.LoginReturnMsg;
import com.evnevio.net.in.LoginTokenSuc;
import com.evnevio.net.in.MessageIn;
import com.evnevio.net.in.NoPassBackIn;
import com.evnevio.net.in.ReceiveMessageSmsIn;
import com.evnevio.net.in.SetSip;
import com.evnevio.net.in.SingleContactIn;
import com.evnevio.net.out.ClientHeart;
import com.evnevio.net.out.HeartBeatOut;
import com.evnevio.net.out.MessageInConfirm;
import com.evnevio.net.out.ReceiveMsgOffLine;
import com.evnevio.sms1.ScheduleManager;

public class DispatchHandler {

    private static DispatchHandler _inst = null;
    private static final String TAG = "DispatchHandler";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DispatchHandler getInstance() {
        if (_inst == null) {
            _inst = new DispatchHandler();
        }
        return _inst;
    }

    /**
     * A null protocol is ignored. Each branch casts protocol to the message class for its code
     * pair, so a protocol whose codes do not match its class throws ClassCastException. A code
     * pair matched by no branch does nothing.
     */
    public void handler(Protocol protocol) {
        if (protocol != null) {
            int pri = protocol.getPrimary();
            int sec = protocol.getSecondary();
            if (pri == 31 && sec == 31) {
                LoginReturnMsg msg = (LoginReturnMsg) protocol;
                // Token and address are applied only when the reply carries a non-empty IP, and
                // the token is stored before the connection is opened.
                if (!msg.getIp().equals("")) {
                    User.getInstance().setToken(msg.getToken());
                    User.getInstance().connectServer(msg.getIp(), msg.getPort());
                }
            } else if (pri == 11 && sec == 3) {
                User.getInstance().makeToast("令牌出错，请重新登录");
            } else if (pri == 2 && sec == 2) {
                // Answers the server's heartbeat with this user's phone number.
                HeartBeatOut msg = new HeartBeatOut(
                        User.getInstance().getPhone());
                User.getInstance().sendMessage(msg);
            } else if (pri == 1 && sec == 3) {
                MessageIn msg = (MessageIn) protocol;
                handleMessageIn(msg);
            } else if (pri == 11 && sec == 6) {
                Log.i(TAG, "receiver send message confirm");
            } else if (pri == 11 && sec == 8) {
                ReceiveMessageSmsIn msg = (ReceiveMessageSmsIn) protocol;
                User.getInstance().makeToast("对方不在线....");
                // Acknowledges the offline notice by echoing its random key, then delivers the
                // same text as an SMS to that phone. It also logs the text in the local chat with
                // a suffix marking it as sent by SMS.
                ReceiveMsgOffLine confirm = new ReceiveMsgOffLine(
                        msg.getRandomKey());

                User.getInstance().sendMessage(confirm);
                User.getInstance().sendSms(msg.getPhone(), msg.getMsg());
                String receiverName = Const.getNameByPhone(User.getInstance().getCurrentContext(), msg.getPhone());
                User.getInstance().selfMessage(receiverName, msg.getPhone(), msg.getMsg() + "\n短信发送");
            } else if (pri == 2 && sec == 5) {
                loginWithOut(protocol);
            } else if (pri == 2 && sec == 3) {
                CreatePassBackIn msg = (CreatePassBackIn) protocol;
                User.getInstance().setPhone(msg.getPhone());
                User.getInstance().setPassword(msg.getPass());
                User.getInstance().makeToast("密码生成成功");
                // With the generated phone and password now stored, connects to a fixed server
                // host and port.
                User.getInstance().connectServer("server1.example", 1234);
            } else if (pri == 8 && sec == 8) {
                User.getInstance().makeToast("服务器断开连接");
            } else if (pri == 2 && sec == 4) {
                User.getInstance().makeToast("密码生成失败，请按Menu键重新生成");
            } else if (pri == 1 && sec == 4) {
                User.getInstance().makeToast("登录密码错误，请重新生成密码后登录");
            } else if (pri == 11 && sec == 4) {
                User.getInstance().makeToast("连接成功");
                LoginTokenSuc pro = (LoginTokenSuc) protocol;
                // Contacts are uploaded only when the flag is 0.
                if (pro.getFlag() == 0) {
                    ContactManager.getInstance().sendContactsToServer();
                }
                ClientHeart msg = new ClientHeart();
                // Starts ClientHeart with no initial delay and a period of 120 * 15 * 1000 =
                // 1,800,000.
                ScheduleManager.getInstance().scheduleFixedRate(msg, 0, 120 * 15 * 1000);
            } else if (pri != 3 || sec != 3) {
                if (pri != 3 || sec != 6) {
                    if (pri == 1 && sec == 5) {
                        // Posts message code 9 to UserHandler, then falls back to an ordinary call
                        // to the stored receiving phone.
                        UserHandler.getInstance().obtainMessage(9).sendToTarget();
                        User.getInstance().makeToast("对方不在线");
                        User.getInstance().normalCall(
                                User.getInstance().getReceivePhone());

                    } else if (pri == 1 && sec == 2) {
                        // 对方发来聊天响应
                        UserHandler.getInstance().obtainMessage(9).sendToTarget();
                        ChatResponseOnLine msg = (ChatResponseOnLine) protocol;
                        // The confirmation is addressed with the A-side phone, IP and response
                        // flag, while the SIP settings use the B-side phone with the SIP password
                        // and IP.
                        MessageInConfirm confirm = new MessageInConfirm(msg
                                .getAPhone(), msg.getFlag(), msg.getAIp());
                        User.getInstance().sendMessage(confirm);
                        User.getInstance().setSip(msg.getBPhone(),
                                msg.getSipPass(), msg.getSipIp());
                        User.getInstance().sendChatResponse(msg);
                    } else if (pri == 1 && sec == 8) {
                        User.getInstance().makeToast("开始呼叫");
                        ChatOk msg = (ChatOk) protocol;
                        User.getInstance().setSip(msg.getPhone(),
                                msg.getSipPass(), msg.getSipAddress());
                        // The SIP settings from ChatOk are applied before the online call is
                        // started.
                        User.getInstance().callPhoneOnLine();

                    } else if (pri == 4 && sec == 4) {
                        ContactConfirmIn in = (ContactConfirmIn) protocol;
                        // Stores the server's isUser value for the phone, whereas a single-contact
                        // reply below always stores 1.
                        ContactManager.getInstance().setContact(in.getPhone(), in.getIsUser());
                    } else if (pri == 4 && sec == 5) {
                        SingleContactIn in = (SingleContactIn) protocol;
                        ContactManager.getInstance().setContact(in.getPhone(), 1);
                    } else if (pri == 1 && sec == 9) {
                        SetSip msg = (SetSip) protocol;
                        User.getInstance().setSip(msg.getPhone(), msg.getPass(), msg.getIp());
                    }
                }
            }
        }
    }


    private void handleMessageIn(MessageIn in) {
        // 接收消息
        String receiveIp = in.getReceiverIp();
        String receiverPhone = in.getReceiverPhone();
        String receiveMessage = in.getReceiverMessage();
        String randomKey = in.getRandomKey();

        // The acknowledgement with receiver phone, random key and IP is sent before anything is
        // displayed, so it has already gone out if a later step throws.
        MessageInConfirm confirmMsg = new MessageInConfirm(receiverPhone,
                randomKey, receiveIp);
        User.getInstance().sendMessage(confirmMsg);

        String receiveName = Const.getNameByPhone(User.getInstance()
                .getCurrentContext(), receiverPhone);
        // An empty contact name falls back to the phone number, so an unknown sender is shown by
        // number.
        if (receiveName.equals("")) {
            receiveName = receiverPhone;
        }
        User.getInstance().setInfoBar(receiveName, receiveMessage,
                receiverPhone, User.getInstance().getCurrentContext());
        User.getInstance().receiverMessage(receiverPhone, receiveMessage);
    }

    private void loginWithOut(Protocol protocol) {
        NoPassBackIn msg = (NoPassBackIn) protocol;
        String phone = msg.getPhone();
        String catIp = msg.getIp();
        int catPort = msg.getPort();
        // Phone, IP and port from the reply are stored before sendSmsForPass runs, so they are
        // already set when the password SMS is requested.
        User.getInstance().setCatPhone(phone);
        User.getInstance().setCatIp(catIp);
        User.getInstance().setCatPort(catPort);
        User.getInstance().sendSmsForPass();
    }
}
