/*
 * Exercises the main screen's tabs and the screens opened from it. Rows are read by building
 * adapter views, and started intents, sent SMS and toasts are checked through Robolectric shadows.
 * The tests cover a new message to a typed or picked number, opening and deleting conversations,
 * the screens' SMS observers and titles, the marking and filter of the contacts tab, the dial
 * dialog, the settings reconnect and version check, and CallsAdapter's call-log suggestions. The
 * helpers wrap those shadows so each assertion reads the next started intent or the last sent SMS.
 */
package com.evnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.evnevio.core.DBHelper;
import com.evnevio.core.User;
import com.evnevio.sms1.Chat;
import com.evnevio.sms1.R;
import com.evnevio.sms1.SendSmsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.obvelia.sipua.ui.Obvelia;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** The main screen's tabs, the new-message screen and the call-log suggestions. */
public class ScreensTest extends Harness {

	/**
	 * Every tab fills this same list view, so what it shows depends on the tab clicked last.
	 */
	private static ListView list(Activity a) {
		return a.findViewById(R.id.recordListView);
	}

	/**
	 * A new view is built on each call, so a view taken before the adapter changes keeps showing
	 * the old data.
	 */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/**
	 * Each call takes the next intent from the shadow's queue, so two checks on one start must
	 * share the returned intent.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Null when nothing has been sent since the last clear.
	 */
	private static TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static void assertSms(String to, String text) {
		assertEquals(to, sms().getDestinationAddress());
		assertEquals(text, sms().getText());
	}

	/**
	 * Consumes the next started intent, so no other activity may start between the action that
	 * opened Chat and this check.
	 */
	private void assertChat(String name, String phone) {
		Intent chat = started();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(name, chat.getStringExtra("receiveName"));
		assertEquals(phone, chat.getStringExtra("receivePhone"));
	}

	private static Obvelia launch() {
		return Robolectric.buildActivity(Obvelia.class).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** New message (not logged in: by SMS) to a typed number, then to a picked contact; empty text refused. */
	@Test
	public void sendSmsToTypedNumberAndPickedContact() {
		// With no login the message goes as SMS. The SMS gets the +86 prefix, while Chat opens
		// with the bare number and an empty name.
		launch().findViewById(R.id.newSmsBtn).performClick();
		SendSmsActivity a = Robolectric.buildActivity(SendSmsActivity.class, started()).setup().get();
		type(a, R.id.smsReceiver, "13900139000");
		type(a, R.id.sms_content, "你好");
		a.findViewById(R.id.send_sms_button).performClick();
		assertSms("+8613900139000", "你好");
		assertChat("", "13900139000");
		assertTrue(a.isFinishing());

		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, "李四");
		// The contact's number is stored with dashes. The SMS and Chat below both get digits only,
		// so the pick must strip them.
		v.put(Phone.NUMBER, "137-0013-7000");
		Uri contact = app.getContentResolver().insert(Phone.CONTENT_URI, v);
		SendSmsActivity b = Robolectric.buildActivity(SendSmsActivity.class).setup().get();
		b.findViewById(R.id.addReceiver).performClick();
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Phone.CONTENT_URI, pick.getData());
		// receiveResult hands the contact's URI back as though the picker had returned it, and the
		// receiver field then shows the name rather than the number.
		shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("李四", ((EditText) b.findViewById(R.id.smsReceiver)).getText().toString());
		// Clearing first lets the null check below prove that the blank text sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Whitespace-only content must give the failure toast and neither an SMS nor a Chat start.
		type(b, R.id.sms_content, "  ");
		b.findViewById(R.id.send_sms_button).performClick();
		assertTrue(toasted(app.getString(R.string.failure_send_sms)));
		assertNull(sms());
		assertNull(started());
		type(b, R.id.sms_content, "在吗");
		b.findViewById(R.id.send_sms_button).performClick();
		assertSms("+8613700137000", "在吗");
		assertChat("李四", "13700137000");
	}

	/** Saved conversations are rows; a row opens Chat; the context menu's delete removes it from list and DB. */
	@Test
	public void conversationRowsOpenChatAndDelete() {
		User.getInstance().setCurrentContext(app);
		// The second save ends up in row 0, and a row with an empty name shows its number in the
		// name's place.
		DBHelper.getInstance().save("张三", "13900139000", "你好", 1);
		DBHelper.getInstance().save("", "13700137000", "在吗", 2);
		Obvelia s = launch();
		ListView l = list(s);
		assertEquals(2, l.getAdapter().getCount());
		assertTrue(Start.texts(row(l, 0)).matches("13700137000 \\| 在吗 \\| \\d\\d:\\d\\d"));
		assertTrue(Start.texts(row(l, 1)).matches("张三 \\| 你好 \\| \\d\\d:\\d\\d"));
		// Clicking a conversation row opens Chat with that row's name and number.
		l.performItemClick(row(l, 1), 1, 1);
		assertChat("张三", "13900139000");
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(row(l, 1), 1, 1);
		// onContextItemSelected is called directly with an item whose menu info names row 1, as a
		// long press on that row would give.
		s.onContextItemSelected(new RoboMenuItem(Obvelia.MENU_DELETE_MSG) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		assertEquals(1, l.getAdapter().getCount());
		assertTrue(Start.texts(row(l, 0)).startsWith("13700137000"));
		// queryByPhone refills the user's message list from the database, so an empty list proves
		// the messages were deleted there and not just hidden.
		DBHelper.getInstance().queryByPhone("13900139000");
		assertTrue(User.getInstance().getMessageList().isEmpty());
		// Rebuilding the conversations from the database also gives only one record.
		User.getInstance().updateConversation(true);
		assertEquals(1, User.getInstance().getConversationRecords().size());
		// On the conversation tab the list offers a context menu of two items.
		assertEquals(2, contextMenu(l).size());
		// another tab's rows are no conversations: no Chat, no menu
		s.findViewById(R.id.menuContractorsLayout).performClick();
		// The view is null because the click is checked only for not starting Chat.
		l.performItemClick(null, 0, 0);
		assertNull(started());
		assertEquals(0, contextMenu(l).size());
	}

	/**
	 * Builds the menu the list would show on a long press, so its size tells whether the active
	 * tab fills a context menu.
	 */
	private static ContextMenuBuilder contextMenu(ListView l) {
		ContextMenuBuilder menu = new ContextMenuBuilder(l.getContext());
		l.createContextMenu(menu);
		return menu;
	}

	/** The screens' SMS observers go with them; Chat and the new-message screen show a state in their title bars. */
	@Test
	public void screensDropTheirSmsObserversAndSetTheirTitles() {
		User.getInstance().setCurrentContext(app);
		// All three screens are built and then destroyed, and after that no content observer may
		// remain on any of the three SMS URIs.
		ActivityController<Obvelia> main = Robolectric.buildActivity(Obvelia.class).setup();
		ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class,
				new Intent().putExtra("receiveName", "李四").putExtra("receivePhone", "13700137000")).setup();
		ActivityController<SendSmsActivity> send = Robolectric.buildActivity(SendSmsActivity.class).setup();
		// The text must appear in the window title view, android.R.id.title.
		chat.get().setTitleState("聊天:已经连接");
		send.get().setTitleState("分配:正在连接");
		assertEquals("聊天:已经连接", Start.texts(chat.get().findViewById(android.R.id.title)));
		assertEquals("分配:正在连接", Start.texts(send.get().findViewById(android.R.id.title)));
		main.destroy();
		chat.destroy();
		send.destroy();
		// The URI is passed as the assertion message, so a failure names the URI that still has an
		// observer.
		for (String uri : new String[] { "content://sms/", "content://sms/inbox", "content://sms/sent/" }) {
			assertEquals(uri, 0, shadowOf(app.getContentResolver()).getContentObservers(Uri.parse(uri)).size());
		}
	}

	/** Contacts tab: users marked after the server's answer, the friends filter, and the invite SMS. */
	@Test
	public void contactsTabMarksUsersFiltersFriendsAndInvites() throws Exception {
		Start.addContact("李四", "13700137000");
		Start.addContact("王五", "13600136000");
		// Only this contact has a server account, so only it can be marked a user once the server
		// answers.
		server.addAccount("13700137000", "1");
		Obvelia s = loggedIn();
		s.findViewById(R.id.menuContractorsLayout).performClick();
		ListView l = list(s);
		// The first row's invite button hides only after the server's answer marks that contact a
		// user, so the checks below wait for it.
		pumpUntil(() -> row(l, 0).findViewById(R.id.dialogInviteBtn).getVisibility() == View.GONE);
		assertEquals(2, l.getAdapter().getCount());
		View user = row(l, 0), other = row(l, 1);
		assertTrue(Start.texts(user).startsWith("李四 | 13700137000"));
		assertTrue(Start.texts(other).startsWith("王五 | 13600136000"));
		// head compares the drawable resource each head bitmap came from: one resource for a user
		// and another for a non-user.
		assertEquals(R.drawable.head, head(user));
		assertEquals(R.drawable.add_head, head(other));
		assertEquals(View.VISIBLE, other.findViewById(R.id.dialogInviteBtn).getVisibility());
		// On this tab the new-message button is the filter. After one click only the user's row
		// remains, and a second click brings back both rows.
		Button filter = s.findViewById(R.id.newSmsBtn);
		assertEquals("好友", filter.getText().toString());
		filter.performClick();
		assertEquals("全部", filter.getText().toString());
		assertEquals("  [李四 | 13700137000 | 邀请]\n", Start.rows(l));
		filter.performClick();
		assertEquals("好友", filter.getText().toString());
		assertEquals(2, l.getAdapter().getCount());
		// Inviting the non-user row sends, to that number with +86, the invite header, then the
		// own phone, then the invite body.
		row(l, 1).findViewById(R.id.dialogInviteBtn).performClick();
		assertSms("+8613600136000",
				app.getString(R.string.invite_header) + Start.OWN_PHONE + app.getString(R.string.invite_body));
		assertTrue(toasted(app.getString(R.string.invite_done)));
	}

	/**
	 * The shadow bitmap records which resource id it was decoded from, so two rows with different
	 * heads can be told apart.
	 */
	private static int head(View row) {
		ImageView v = row.findViewById(R.id.headImageView);
		return shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	/** Dial tab: call log then contacts; the dial dialog's number (not connected) becomes a phone call, none when empty. */
	@Test
	public void dialTabListsCallsThenContactsAndDials() {
		Start.addContact("李四", "13700137000");
		// The call-log entry must come before the contacts, in row 0.
		Start.addCall("13500135000", "赵六", System.currentTimeMillis());
		Obvelia s = launch();
		s.findViewById(R.id.menuCallLayout).performClick();
		ListView l = list(s);
		assertEquals(2, l.getAdapter().getCount());
		assertTrue(Start.texts(row(l, 0)).startsWith("赵六 | 13500135000 | "));
		assertTrue(Start.texts(row(l, 1)).startsWith("李四 | 13700137000"));
		// On the dial tab the same button opens a dial dialog. A number leads to a tel: call, and
		// the empty string must start nothing.
		for (String number : new String[] { "13300133000", "" }) {
			s.findViewById(R.id.newSmsBtn).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText(number);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the dialog's click handling finish before the loop opens
			// the next dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the first pass started a call, so the next started() is null.
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13300133000", call.getDataString());
		assertNull(started());
	}

	/** Settings tab: reconnect goes back through dispatch to chat; version check toasts the version. */
	@Test
	public void settingsTabReconnectsAndShowsVersion() throws Exception {
		// The token is kept to show that reconnecting gets a new one.
		Obvelia s = loggedIn();
		String token = User.getInstance().getToken();
		s.findViewById(R.id.menuSettingsLayout).performClick();
		ListView l = list(s);
		assertEquals("  [重新连接]\n  [版本检查]\n", Start.rows(l));
		// Reconnect toasts first, then goes back through dispatch (connect type 1) before the
		// success toast shows.
		row(l, 0).findViewById(R.id.settingCellLayout).performClick();
		assertTrue(toasted("正在重新连接..."));
		pumpUntil(() -> User.getInstance().getConnectType() == 1);
		pumpUntil(() -> toasted("连接成功"));
		assertNotEquals(token, User.getInstance().getToken());
		// The second settings row is the version check.
		row(l, 1).findViewById(R.id.settingCellLayout).performClick();
		assertTrue(toasted("当前版本是v0.1"));
	}

	/** Call-log suggestions: unique "number <name>" matching number or name, by number; the name stripped on pick. */
	@Test
	public void callsAdapterSuggestsFromCallLog() {
		long t = System.currentTimeMillis();
		// The calls are one whose name contains 139 but whose number does not, a duplicate pair,
		// one with no name, and one that matches neither.
		Start.addCall("15000150000", "老139", t);
		Start.addCall("13900139000", "张三", t);
		Start.addCall("13900139000", "张三", t);
		Start.addCall("13100131390", null, t);
		Start.addCall("15800158000", "李四", t);
		Obvelia.CallsAdapter a = new Obvelia.CallsAdapter(app, null);
		// Querying "139" matches on number or name. The duplicate pair gives one row, the nameless
		// call shows its number alone, and the rows come ordered by number: 131…, 139…, 150….
		Cursor c = a.runQueryOnBackgroundThread("139");
		List<String> got = new ArrayList<>();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			// Column 1 holds the text shown for the suggestion.
			got.add(c.getString(1));
		}
		assertEquals(Arrays.asList("13100131390", "13900139000 <张三>", "15000150000 <老139>"), got);
		c.moveToPosition(1);
		// convertToString keeps only the number and drops the name in angle brackets, so a picked
		// suggestion fills in a plain number.
		assertEquals("13900139000", a.convertToString(c));
		c.close();
	}
}
