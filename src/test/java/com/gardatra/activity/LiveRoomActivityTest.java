/*
 * Tests the live room against AppHost's server. Each test signs in as a seeded user and either
 * enters an existing room through enter, hosts a new one by playing an item through host, or
 * starts a voice room from the room list through startVoiceRoom. Other members act directly
 * through GardatraApi with their own ids and tokens; nextHeartbeat then moves the main looper's
 * clock on five seconds, so the room polls and shows what they did. Results are checked both on
 * screen and in the server's rooms, room_messages, follows and users rows. The DXMediastreamer
 * singleton outlives the activities, so its audio state is restored after each test.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.AppHelper;
import com.gardatra.box.BoxDialog;
import com.gardatra.custom.particleview.ParticleView;
import com.gardatra.net.GardatraApi;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.mediastream.DXMediastreamer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import io.vov.vitamio.widget.MediaController;

import stub.server.Call;
import stub.server.StubServer;

/**
 * The live room against the backend stand-in: joining or hosting a video or voice room, watching,
 * chat, votes, what others do by the heartbeat, members and their coins, the room's settings,
 * music, the big screen, and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
		// the voice stream outlives the screens of the test
		DXMediastreamer.getInstance().restoreAudioState();
	}

	/** The box dialog listens for boxes on a thread of its own that outlives it; another test's dialog starts its own. */
	private static void forgetBoxListener() throws Exception {
		Field listener = BoxDialog.class.getDeclaredField("connectThread");
		listener.setAccessible(true);
		// A null target works here only because the field is static; after this, the next
		// BoxDialog starts a listener of its own.
		listener.set(null, null);
	}

	/** Opens a room as an invitation or the room list does, and waits until it has loaded. */
	private static LiveRoomActivity enter(String roomId) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The room is opened with two empty extra arguments.
		AppHelper.openLiveRoom(from, roomId, "", "");
		// follow returns the activity that the host activity started.
		LiveRoomActivity room = (LiveRoomActivity) AppHost.follow(from);
		// wait_loading1 going GONE marks the room as loaded.
		AppHost.waitFor(() -> room.findViewById(R.id.wait_loading1).getVisibility() == View.GONE);
		return room;
	}

	private static JSONObject room(String id) {
		return StubServer.state().row("rooms", "id", id);
	}

	/**
	 * Every message the user posted in the room, as the server stored it.
	 */
	private static List<JSONObject> said(String roomId, String userId) {
		return StubServer.state().rows("room_messages", "room_id", roomId, "user_id", userId);
	}

	/** Lets the five seconds pass until the room polls its messages again. */
	private static void nextHeartbeat() {
		// idleFor moves the looper's clock on and runs everything posted with a delay of up to
		// five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aRoomChosenInTheListIsJoinedAndShown() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openLiveRoomList(from);
		Activity list = AppHost.follow(from);
		ListView rooms = (ListView) list.findViewById(R.id.live_room_list);
		// the rooms, then the list's 更多 footer
		AppHost.waitFor(() -> rooms.getAdapter().getCount() > 1);
		rooms.performItemClick(rooms.getChildAt(0), 0, 0);

		LiveRoomActivity room = (LiveRoomActivity) AppHost.follow(list);
		AppHost.waitFor(() -> room.findViewById(R.id.wait_loading1).getVisibility() == View.GONE);
		assertEquals("小红", text(room, R.id.live_room_owner_text));
		assertEquals("3", text(room, R.id.online_num));
		// Joining adds user 1001 to the room's member_ids on the server.
		assertTrue(room("r01").getJSONArray("member_ids").contains("1001"));
	}

	@Test
	public void aClosedRoomClosesTheScreen() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Room r03 makes the screen finish by itself, so the test only waits for that.
		AppHelper.openLiveRoom(from, "r03", "", "");
		LiveRoomActivity room = (LiveRoomActivity) AppHost.follow(from);
		AppHost.waitFor(room::isFinishing);
	}

	@Test
	public void aTextIsSentToTheRoomAndShownInTheList() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		EditText input = (EditText) room.findViewById(R.id.gardatra_room_words_edit);
		input.setText("进球了");
		// The Enter key sends the text; the server's record is awaited before the list is read.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.waitFor(() -> said("r01", "1001").stream().anyMatch(m -> "进球了".equals(m.getString("content"))));
		ListView list = (ListView) room.findViewById(R.id.live_room_message_list);
		// The adapter's last row is the newest message.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("进球了", ((TextView) row.findViewById(R.id.live_user_text)).getText().toString());
	}

	@Test
	public void aFaceIsSentAndShownInTheList() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		// This face button posts a face message whose content is "happy".
		room.findViewById(R.id.avatar_layout_3).performClick();
		AppHost.waitFor(() -> said("r01", "1001").stream().anyMatch(m -> "happy".equals(m.getString("content"))));
		ListView list = (ListView) room.findViewById(R.id.live_room_message_list);
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(R.drawable.avatar_happy, shadowOf(((ImageView) row.findViewById(R.id.live_user_face)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aVoteCountsOnceEveryFifteenSeconds() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		// The first vote reaches the server once; the second, made at once with no time passed,
		// falls inside the 15 seconds and is refused locally with a toast, so the down count stays
		// "0".
		room.findViewById(R.id.vote_up_layout).performClick();
		AppHost.waitFor(() -> "1".equals(text(room, R.id.vote_up_num)));
		assertEquals(1, StubServer.state().rows("room_votes", "room_id", "r01", "action", "vote_up").size());

		room.findViewById(R.id.vote_down_layout).performClick();
		assertEquals("15秒内只能投一次票", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(room, R.id.vote_down_num));
	}

	@Test
	public void whatOthersSayReachesTheRoomByTheHeartbeat() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		// Posted as user 1002 with that user's token; the room only learns of it on the next poll.
		GardatraApi.postLiveRoomText("1002", "token-1002", "r01", "text", "大家好", "", "", false, false, false, false);
		nextHeartbeat();
		ListView list = (ListView) room.findViewById(R.id.live_room_message_list);
		AppHost.waitFor(() -> {
			int n = list.getAdapter().getCount();
			return n > 0 && "大家好".equals(((TextView) list.getAdapter().getView(n - 1, null, list)
					.findViewById(R.id.live_user_text)).getText().toString());
		});
	}

	@Test
	public void aBurstOfFacesFromOthersLeavesTheRoomOpen() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		GardatraApi.postLiveRoomText("1002", "token-1002", "r01", "text", "大家好", "", "", false, false, false, false);
		nextHeartbeat();
		ListView list = (ListView) room.findViewById(R.id.live_room_message_list);
		AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
		// Twenty-one faces in one burst; the last row must become a face, and after three more
		// seconds of faces shown one a second the room must still be open.
		for (int i = 0; i < 21; i++) {
			GardatraApi.postLiveRoomText("1002", "token-1002", "r01", "face", "happy", "", "", false, false, false, false);
		}
		nextHeartbeat();
		AppHost.waitFor(() -> {
			int n = list.getAdapter().getCount();
			ImageView face = (ImageView) list.getAdapter().getView(n - 1, null, list).findViewById(R.id.live_user_face);
			return face != null && face.getDrawable() != null
					&& shadowOf(face.getDrawable()).getCreatedFromResId() == R.drawable.avatar_happy;
		});
		// the faces show one a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The room is still open after the burst.
		assertFalse(room.isFinishing());
	}

	@Test
	public void aGuestSeesTheHostsNewRoomName() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		// Renamed by user 1002, the room's host; the guest's title follows after one poll.
		GardatraApi.changeRoomName("1002", "token-1002", "r01", "周五观影会");
		nextHeartbeat();
		AppHost.waitFor(() -> "周五观影会".equals(text(room, R.id.live_room_title)));
	}

	@Test
	public void aGuestFollowsTheHostToTheNextEpisode() throws Exception {
		// User 1002 creates a room playing i1012 and later moves it to i1013; the guest's player
		// must switch to the i1013 stream.
		String id = GardatraApi.createRoom("1002", "token-1002", "video_item", "", "i1012").getData().getId();
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter(id);
		AppHost.waitFor(() -> shadowOf(player(room)).getVideoURIString() != null);
		GardatraApi.changeRoomChannel("1002", "token-1002", id, "video_item", "i1013", "");
		nextHeartbeat();
		AppHost.waitFor(() -> String.valueOf(shadowOf(player(room)).getVideoURIString()).endsWith("media/i1013.m3u8"));
	}

	@Test
	public void aGuestLeavesTheRoomAfterConfirming() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出直播间？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen is expected to be finishing only after the server has dropped the user from
		// the room.
		AppHost.waitFor(() -> !room("r01").getJSONArray("member_ids").contains("1001"));
		assertTrue(room.isFinishing());
	}

	/** Plays an item as the programme screens do, which makes the user the host of a new room. */
	private static LiveRoomActivity host(String itemId) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Playing an item of type INTENT_TYPE_VIDEO opens a room hosted by the signed-in user.
		AppHelper.playItem(from, itemId, "", "INTENT_TYPE_VIDEO");
		LiveRoomActivity room = (LiveRoomActivity) AppHost.follow(from);
		AppHost.waitFor(() -> room.findViewById(R.id.wait_loading1).getVisibility() == View.GONE);
		return room;
	}

	private static JSONObject myRoom() {
		// The signed-in user's room that is still open: user_id 1001 with closed false.
		return StubServer.state().row("rooms", "user_id", "1001", "closed", false);
	}

	private static VideoView player(Activity room) {
		// Child 0 of video_view is the player; child 1 is the MediaController bar.
		return (VideoView) ((ViewGroup) room.findViewById(R.id.video_view)).getChildAt(0);
	}

	@Test
	public void playingAnItemOpensARoomThatTheUserHostsAndPlaysIt() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = host("i1013");
		assertEquals("i1013", myRoom().getString("channel_id"));
		assertEquals(View.VISIBLE, room.findViewById(R.id.live_room_authority_btn).getVisibility());
		AppHost.waitFor(() -> shadowOf(player(room)).getVideoURIString() != null);
		assertTrue(shadowOf(player(room)).getVideoURIString().endsWith("media/i1013.m3u8"));

		// the player reports it is ready: the buffering bar goes and the video plays
		shadowOf(player(room)).getOnPreparedListener().onPrepared(null);
		// Calling the prepared listener directly, with a null player, stands for the player
		// becoming ready.
		assertEquals(View.GONE, room.findViewById(R.id.wait_loading_tans).getVisibility());
		assertTrue(player(room).isPlaying());
	}

	@Test
	public void theHostMovesTheRoomToTheNextEpisode() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = host("i1012");
		MediaController bar = (MediaController)
				((ViewGroup) room.findViewById(R.id.video_view)).getChildAt(1);
		AppHost.waitFor(() -> shadowOf(player(room)).getVideoURIString() != null);
		bar.getPlayNextBtn().performClick();
		AppHost.waitFor(() -> "i1013".equals(myRoom().getString("channel_id")));
		AppHost.waitFor(() -> String.valueOf(shadowOf(player(room)).getVideoURIString()).endsWith("media/i1013.m3u8"));
	}

	@Test
	public void aDeadSourceEndsTheRoomAfterTheNotice() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		// the room plays its one source
		AppHost.waitFor(() -> shadowOf(player(room)).getVideoURIString() != null && room.countVideoSources() == 1);
		// The room has only one source, so there is nothing to fall back to and the error leads to
		// the notice.
		shadowOf(player(room)).getOnErrorListener().onError(null, 1, 0);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(room::isFinishing);
	}

	@Test
	public void theHostMakesTheRoomPrivateAndRenamesIt() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = host("i1013");
		// One tap on the authority button makes the room private, shown on screen and stored as
		// is_open "0".
		room.findViewById(R.id.live_room_authority_btn).performClick();
		AppHost.waitFor(() -> "私密".equals(text(room, R.id.live_room_authority_type)));
		assertEquals("0", myRoom().getString("is_open"));

		room.findViewById(R.id.live_room_title_root).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.gardatra_room_modify_name_edit)).setText("周末电影");
		rename.findViewById(R.id.gardatra_room_modify_name_confirm_button).performClick();
		AppHost.waitFor(() -> "周末电影".equals(text(room, R.id.live_room_title)));
		assertEquals("周末电影", myRoom().getString("room_name"));
	}

	@Test
	public void aMemberFromTheOnlineListIsFollowedAndMessaged() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		room.findViewById(R.id.online_btn).performClick();
		Dialog online = ShadowDialog.getLatestDialog();
		// The count text fills in asynchronously, so the test waits for it before using the grid.
		AppHost.waitFor(() -> "共有3人在线".equals(((TextView) online.findViewById(R.id.live_online_num)).getText().toString()));
		ListView grid = (ListView) online.findViewById(R.id.live_online_list);
		View row = grid.getAdapter().getView(0, null, grid);
		row.findViewById(R.id.live_user_layout_2).performClick(); // 阿强, after the owner
		Dialog member = ShadowDialog.getLatestDialog();
		assertEquals("阿强", ((TextView) member.findViewById(R.id.gardatra_room_member_name)).getText().toString());
		Button follow = (Button) member.findViewById(R.id.gardatra_room_member_attention_btn);
		// Waits until the follow state has loaded before the click, so the click follows rather
		// than unfollows.
		AppHost.waitFor(() -> "关注TA".equals(follow.getText().toString()));
		follow.performClick();
		AppHost.waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertTrue(StubServer.state().row("follows", "user_id", "1001", "target_id", "1003") != null);

		// and is told when 阿强 goes live
		member.findViewById(R.id.gardatra_room_member_notice_button).performClick();
		// The notice button sets notice to "1" on the new follows row.
		AppHost.waitFor(() -> "1".equals(StubServer.state().row("follows", "user_id", "1001", "target_id", "1003")
				.getString("notice")));
		member.findViewById(R.id.gardatra_room_member_private_chat_btn).performClick();
		// Private chat opens the P2P screen.
		assertEquals(P2PActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLiveNoticesOfAFollowedMemberAreTurnedOff() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		// An existing follow with notices on, so the button shows followed and the notice tap
		// turns notice to "0".
		StubServer.state().add("follows", Call.map("user_id", "1001", "target_id", "1003", "notice", "1"));
		LiveRoomActivity room = enter("r01");
		room.findViewById(R.id.online_btn).performClick();
		Dialog online = ShadowDialog.getLatestDialog();
		ListView grid = (ListView) online.findViewById(R.id.live_online_list);
		AppHost.waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.live_user_layout_2).performClick(); // 阿强, after the owner
		Dialog member = ShadowDialog.getLatestDialog();
		Button follow = (Button) member.findViewById(R.id.gardatra_room_member_attention_btn);
		AppHost.waitFor(() -> "已关注".equals(follow.getText().toString()));

		member.findViewById(R.id.gardatra_room_member_notice_button).performClick();
		AppHost.waitFor(() -> "0".equals(StubServer.state().row("follows", "user_id", "1001", "target_id", "1003")
				.getString("notice")));
	}

	@Test
	public void theHostGivesAMemberCoins() throws Exception {
		// Signed in as user 1002, the host of r01, whose member dialog offers coins to give.
		AppHost.login("xiaohong@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		room.findViewById(R.id.online_btn).performClick();
		Dialog online = ShadowDialog.getLatestDialog();
		ListView grid = (ListView) online.findViewById(R.id.live_online_list);
		AppHost.waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.live_user_layout_2).performClick();
		Dialog member = ShadowDialog.getLatestDialog();
		ViewGroup amounts = (ViewGroup) member.findViewById(R.id.gardatra_room_member_give_gold_root);
		// The second amount button is 5: the host goes from 45 to 40 coins and user 1003 from 0 to
		// 5.
		assertEquals("5", ((Button) amounts.getChildAt(1)).getText().toString());
		amounts.getChildAt(1).performClick();
		AppHost.waitFor(() -> "送金币成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(40, StubServer.state().row("users", "id", "1002").getIntValue("coin_count"));
		assertEquals(5, StubServer.state().row("users", "id", "1003").getIntValue("coin_count"));
	}

	@Test
	public void theHostSharesAllItsCoinsEvenly() throws Exception {
		// User 1001 joins first, so r01 has two guests, 1001 and 1003.
		GardatraApi.joinLiveRoom("1001", "token-1001", "r01");
		AppHost.login("xiaohong@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		room.findViewById(R.id.online_btn).performClick();
		ListView grid = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.live_online_list);
		AppHost.waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.live_user_layout_2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gardatra_room_member_give_all).performClick();
		AppHost.waitFor(() -> "送金币成功".equals(ShadowToast.getTextOfLatestToast()));
		// 45 coins between two guests
		assertEquals(22, StubServer.state().row("users", "id", "1003").getIntValue("coin_count"));
		// 45 coins split between two guests gives 22 each: user 1001 goes from 120 to 142, and the
		// host keeps 45 − 2 × 22 = 1.
		assertEquals(142, StubServer.state().row("users", "id", "1001").getIntValue("coin_count"));
		assertEquals(1, StubServer.state().row("users", "id", "1002").getIntValue("coin_count"));
	}

	@Test
	public void coinsTheHostGivesRainOnTheMember() throws Exception {
		// Signed in as guest 1003; the host shares 5 coins with this user, and the news arrives on
		// the next poll.
		AppHost.login("aqiang@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		GardatraApi.shareLiveRoomCoin("1002", "token-1002", "r01", "share_to_people", "1003", "5");
		nextHeartbeat();
		AppHost.waitFor(() -> "房主分给你5个金币".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((ParticleView) room.findViewById(R.id.particleview)).hasParticleSystem());
		// The room's coin figure reads 40 afterwards.
		assertEquals("40", text(room, R.id.live_info_coin_num));
	}

	/** Starts a voice room from the room list's 开始语音, as its host. */
	private static LiveRoomActivity startVoiceRoom() throws Exception {
		// The room list's title-bar button becomes visible only after the list has loaded, so the
		// test waits for it before the click.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openLiveRoomList(from);
		Activity list = AppHost.follow(from);
		View start = list.findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		AppHost.waitFor(() -> start.getVisibility() == View.VISIBLE);
		start.performClick();
		LiveRoomActivity room = (LiveRoomActivity) AppHost.follow(list);
		AppHost.waitFor(() -> room.findViewById(R.id.wait_loading1).getVisibility() == View.GONE);
		return room;
	}

	@Test
	public void aVoiceRoomIsSetUpAndItsHostTalks() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = startVoiceRoom();
		// The setup dialog opens with the voice room; its title is set, the open button tapped and
		// the dialog confirmed.
		Dialog setup = ShadowDialog.getLatestDialog();
		((EditText) setup.findViewById(R.id.gardatra_room_share_edit)).setText("一起听歌");
		setup.findViewById(R.id.gardatra_room_open_button).performClick();
		setup.findViewById(R.id.gardatra_room_create_confirm_button).performClick();
		AppHost.waitFor(() -> "一起听歌".equals(text(room, R.id.live_room_title)));
		assertEquals("一起听歌", myRoom().getString("title"));
		assertEquals("0", myRoom().getString("is_open"));
		// Confirming the setup starts the voice stream.
		assertTrue(DXMediastreamer.getInstance().isRunning());

		// the wave stops and starts the host's voice
		room.findViewById(R.id.live_sound_wave_image).performClick();
		// One tap on the wave stops the host's voice stream.
		assertFalse(DXMediastreamer.getInstance().isRunning());
	}

	@Test
	public void aMemberOfAVoiceRoomListens() throws Exception {
		// A voice room created by user 1002; merely entering it starts the stream for the guest.
		String voiceRoom = GardatraApi.createRoom("1002", "token-1002", "sound_single_room", "", "").getData().getId();
		AppHost.login("xiaoming@example.com", "pass123");
		enter(voiceRoom);
		assertTrue(DXMediastreamer.getInstance().isRunning());
	}

	@Test
	public void theHostSharesASongFromTheMusicSearch() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = startVoiceRoom();
		// The setup dialog is dismissed so the room's own buttons can be used.
		ShadowDialog.getLatestDialog().dismiss();
		room.findViewById(R.id.live_sound_add_music_btn).performClick();
		Activity search = AppHost.follow(room);
		ListView songs = (ListView) search.findViewById(R.id.search_music_list);
		AppHost.waitFor(() -> songs.getAdapter().getCount() > 1);
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		assertTrue(search.isFinishing());
		// The search screen's result is handed back to the room by hand, with the search screen's
		// own intent, code and data.
		shadowOf(room).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Sharing the song posts a message whose params sub_type is music.
		AppHost.waitFor(() -> said(myRoom().getString("id"), "1001").stream().anyMatch(m -> "music".equals(
				m.getJSONObject("params").getString("sub_type"))));
	}

	@Test
	public void aVoiceMessageIsRecordedAndSent() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		// Switches from text to voice input, which shows the hold-to-speak button.
		room.findViewById(R.id.gardatra_room_change_voice_input_btn).performClick();
		View speak = room.findViewById(R.id.gardatra_room_speak_btn);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone is open once the recording shows its seconds
		AppHost.waitFor(() -> "0\"".equals(text(room, R.id.record_dialog_msg)));
		// Releasing the button ends the recording and sends it as a voice message.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppHost.waitFor(() -> said("r01", "1001").stream().anyMatch(m -> "voice".equals(
				m.getJSONObject("params").getString("sub_type"))));
		JSONObject voice = said("r01", "1001").get(said("r01", "1001").size() - 1);
		// The uploaded recording is kept on the server under the message's file_url.
		assertTrue(StubServer.state().kept(voice.getString("file_url")) != null);
	}

	@Test
	public void theHostSharesAPhotoIntoTheVoiceRoom() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = startVoiceRoom();
		ShadowDialog.getLatestDialog().dismiss();
		room.findViewById(R.id.live_sound_add_img_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_take_photo).performClick();
		Intent camera = shadowOf(room).getNextStartedActivity();
		// The camera intent names the file the photo must be written to.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes the photo where it is asked to
		FileOutputStream out = new FileOutputStream(photo.getPath());
		// A 64 by 48 bitmap saved as a JPEG at quality 90.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with no data, since the photo is already in the file the room asked for.
		shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
		AppHost.waitFor(() -> said(myRoom().getString("id"), "1001").stream().anyMatch(m -> "pic".equals(
				m.getJSONObject("params").getString("sub_type"))));
	}

	@Test
	public void theHostsLeavingClosesTheRoom() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = host("i1013");
		String id = myRoom().getString("id");
		// The host quits through the button and confirms the dialog.
		room.findViewById(R.id.live_room_quit_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(room::isFinishing);
		// The host leaving marks the room as closed on the server.
		assertTrue(room(id).getBooleanValue("closed"));
	}

	@Test
	public void theVideoGoesToTheBigScreenPairedByItsCode() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		room.findViewById(R.id.large_screen_btn).performClick();
		// Cleared right after the big-screen dialog opens, so a later test's box dialog starts a
		// listener of its own.
		forgetBoxListener();
		ListView boxes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		shadowOf(boxes).populateItems();
		// The first item pairs by code, which starts the capture screen.
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		Intent scan = shadowOf(room).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The capture result comes back with code 16 and no data; the room then opens the phone
		// remote in SCREEN mode for r01's live_ch02 stream and finishes.
		shadowOf(room).receiveResult(scan, 16, null);
		Intent phone = shadowOf(room).getNextStartedActivity();
		assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
		assertEquals("SCREEN", phone.getStringExtra("INTENT_VIDEO_FROMMODE_KEY"));
		assertTrue(phone.getStringExtra("INTENT_VEDIO_URL_KEY").endsWith("media/live_ch02.m3u8"));
		assertTrue(room.isFinishing());
	}

	@Test
	public void aBoxPickedWithTheBigScreenButtonTakesTheRoomsVideoToItsRemote() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter("r01");
		// remoteOnBox picks a box from the big-screen dialog and returns the remote's intent.
		Intent phone = AppHost.remoteOnBox(room);
		assertTrue(phone.getStringExtra("INTENT_VEDIO_URL_KEY").endsWith("media/live_ch02.m3u8"));
	}

	@Test
	public void aGuestCatchesUpWithWhereTheHostWatches() throws Exception {
		String id = GardatraApi.createRoom("1002", "token-1002", "video_item", "", "i1013").getData().getId();
		// the host's heartbeat tells where its video plays
		GardatraApi.getRoomMessages("1002", id, "", true, 120000L);
		AppHost.login("xiaoming@example.com", "pass123");
		LiveRoomActivity room = enter(id);
		// Confirming the catch-up seeks to 120000 + 10000 − 3000 = 127000 ms.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "与主播同步进度？".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// ten seconds on from the host's place, less the three that playing steps back
		AppHost.waitFor(() -> player(room).getCurrentPosition() == 127000);
	}
}
