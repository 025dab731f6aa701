/*
 * Drives the app through `driver` to check behaviour outside the main flows: the first-start
 * guide, the video player's life cycle, the keep-alive broadcast, the payment fragment and the
 * image-text list adapter. Tests that need a second start shut the driver down and build a new
 * one, so what the app stored carries over while its open screens do not. The media tests register
 * a create listener before launching, so every MediaPlayer the app makes is collected. They then
 * poll those players' shadow states with waitFor, instead of asserting at once, because the
 * players can arrive later than the screen.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalmerio.media.video.MyVideoActivity;
import com.zalmerio.pay.PayFragment;
import com.zensaro.parents.adapter.HomeImgTextAdapter;
import com.zensaro.parents.models.ImgTextMsg;
import com.zensaro.parents.service.PushService;
import com.zensaro.parents.service.TaskService;
import com.zensaro.parents.start.AppDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ExtrasTest extends AppTestBase {

	/* the first start shows six guide pages, the lit dot (standing out from the others) follows each swipe, the
	 * last page opens MainActivity; a later start shows no guide */
	@Test
	public void guideShowsOnFirstStartOnly() {
		// The guide appears only some time after launch, so the test polls the top activity for up
		// to 10000 ms rather than asserting straight away.
		driver.launch();
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.top() instanceof GuidePageActivity;
			}
		}, 10000));
		// viewGroup holds one dot per guide page, so six children mean six pages.
		ViewGroup dots = (ViewGroup) driver.find("viewGroup");
		assertEquals(6, dots.getChildCount());
		// While dot 0 is lit and dot 1 is not, a contrast of at least 3 between their colours
		// shows that the lit dot stands out.
		assertTrue(contrast(color(dots.getChildAt(0).getBackground()), color(dots.getChildAt(1).getBackground())) >= 3);
		// The loop checks dots 0 to 4 and swipes five times, which lands on the sixth page.
		// Reaching that page is enough to open MainActivity, so dot 5 is never checked.
		for (int page = 0; page < 5; page++) {
			assertEquals(page, litDot(dots));
			driver.swipe("guidePages");
		}
		assertTrue(driver.top() instanceof MainActivity);

		// A fresh driver after shutdown acts as a second start of the app; the guide must be
		// missing from the whole history, not only from the top.
		driver.shutdown();
		driver = new AppDriver(System.out);
		driver.launch();
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.top() instanceof MainActivity;
			}
		}, 10000));
		assertFalse(driver.history().contains("GuidePageActivity"));
	}

	/**
	 * Returns the index of the one dot whose background was made from page_indicator_focused, or
	 * -1 if no dot is lit. The inner assert fails the test as soon as a second lit dot is found.
	 * For example, focused, normal, normal gives 0.
	 */
	private static int litDot(ViewGroup dots) {
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.page_indicator_focused) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}

	/* makes the stream known to the device's media player; answers the players the app creates */
	private List<MediaPlayer> playersOf(String url) {
		// The list is synchronized because the listener adds to it while the test's polls read it.
		final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// The listener is set before media(url), and so before launch, so no player the app
		// creates is missed.
		driver.media(url);
		return players;
	}

	/* whether the one player the app creates is released within a few seconds */
	private boolean releasedOnArrival(final List<MediaPlayer> players) {
		// This is true only when exactly one player exists and its shadow has reached END, the
		// state a released MediaPlayer is in. A second player, or one not yet released, keeps the
		// poll going until the 5000 ms run out.
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END;
			}
		}, 5000);
	}

	/* the player plays a stream the device knows, keeps the screen on and hides its controls; the back key asks,
	 * yes releases the player and the screen and closes */
	@Test
	public void videoPlaysAndBackReleasesIt() {
		String url = "http://127.0.0.1:18090/files/lesson.mp4";
		final List<MediaPlayer> players = playersOf(url);
		driver.launch();
		driver.open(MyVideoActivity.class.getName() + "?Url=" + url + "&FileName=公开课.mp4&FilePath=");
		assertTrue(driver.top() instanceof MyVideoActivity);
		// field_control turning INVISIBLE is the sign that playback has begun, so the single
		// player must already exist and be playing when the poll ends.
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.top().findViewById(R.id.field_control).getVisibility() == View.INVISIBLE;
			}
		}, 5000));
		assertEquals(1, players.size());
		assertTrue(shadowOf(players.get(0)).isReallyPlaying());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Back does not close the screen at once; it raises the exit question, and only its
		// positive button closes the screen and lets the player and wake lock go.
		driver.back();
		assertTrue(driver.screenText().contains("是否退出播放？"));
		driver.dialog("positive");
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(driver.top() instanceof MyVideoActivity);
			}
		}, 5000));
		// After the screen has closed, the same player must be in END and the latest wake lock
		// must no longer be held.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/* a touch on the seek bar of a player that could not start (a stream the device does not know) leaves the
	 * screen as it is */
	@Test
	public void seekBarWithoutPlayerDoesNothing() {
		driver.launch();
		// none.mp4 was never made known through driver.media, so the player cannot start.
		driver.open(MyVideoActivity.class.getName() + "?Url=http://127.0.0.1:18090/files/none.mp4&FileName=公开课.mp4&FilePath=");
		// Pumping for 500 ms lets the failed start settle before the seek bar is touched.
		driver.pump(500);
		// Dragging to 0 on a player that never started must neither close the screen nor throw;
		// the top is still the video screen afterwards.
		driver.drag("skbProgress", 0);
		assertTrue(driver.top() instanceof MyVideoActivity);
	}

	/* the player screen goes behind another as it opens, before its player has arrived: the player is released
	 * when it arrives */
	@Test
	public void playerArrivingBehindAnotherScreenIsReleased() {
		String url = "http://127.0.0.1:18090/files/lesson.mp4";
		List<MediaPlayer> players = playersOf(url);
		driver.launch();
		// the driver opens the activities started since its last step latest first: the player, then the other screen
		driver.app.startActivity(new Intent().setClassName(driver.app, Activity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		driver.app.startActivity(new Intent().setClassName(driver.app, MyVideoActivity.class.getName()).putExtra("Url", url)
				.putExtra("FileName", "公开课.mp4").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// A single step handles both pending starts, which leaves the video screen behind the
		// plain Activity before its player exists.
		driver.step();
		assertTrue(releasedOnArrival(players));
	}

	/* the player screen closes before its player has arrived: the player is released when it arrives */
	@Test
	public void playerArrivingAfterItsScreenClosedIsReleased() {
		String url = "http://127.0.0.1:18090/files/lesson.mp4";
		List<MediaPlayer> players = playersOf(url);
		driver.launch();
		driver.open(MyVideoActivity.class.getName() + "?Url=" + url + "&FileName=公开课.mp4&FilePath=");
		// The screen is finished before the driver steps, so it is gone by the time its player is
		// created.
		driver.top().finish();
		driver.step();
		assertTrue(releasedOnArrival(players));
	}

	/* the heartbeat action starts both services; TaskService stopped while PushService runs runs again
	 * within a second */
	@Test
	public void keepAliveRestartsTaskService() {
		// The broadcast action alone starts both services; pumping for 300 ms gives the receiver
		// and the service starts time to run.
		driver.app.sendBroadcast(new Intent("start.msg.service"));
		driver.pump(300);
		assertTrue(driver.isRunning(TaskService.class));
		assertTrue(driver.isRunning(PushService.class));
		// A foreground notification shows that TaskService was started in the foreground.
		assertNotNull(shadowOf(driver.service(TaskService.class)).getLastForegroundNotification());

		// Once TaskService is stopped, it must come back within 1000 ms while PushService keeps
		// running.
		driver.stop(TaskService.class.getName());
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.isRunning(TaskService.class);
			}
		}, 1000));
	}

	/**
	 * Inflates pay_fragment and fills it through PayFragment's showPayView with a category, a
	 * description and the amount 0.01. It is public and static so the fragment manager can create
	 * it again through its no-argument constructor.
	 */
	public static class TuitionPayFragment extends PayFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.pay_fragment, container, false);
			showPayView(view, "学费", "初二3班秋季学费", "0.01");
			return view;
		}
	}

	/* either payment button ends in the unpaid answer, told to the user */
	@Test
	public void paymentEndsUnpaid() {
		driver.open(FragmentActivity.class.getName());
		FragmentActivity host = (FragmentActivity) driver.top();
		// commit is asynchronous, so the following step is what actually attaches the fragment
		// before its buttons are looked up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TuitionPayFragment()).commit();
		driver.step();
		driver.click("btnAlipay");
		// Counting the unpaid toasts, rather than reading the last one, proves that each button
		// adds its own message: 1 after the first button, 2 after the second.
		assertTrue(driver.waitFor(unpaidToasts(1), 3000));
		driver.click("btnWebChat");
		assertTrue(driver.waitFor(unpaidToasts(2), 3000));
	}

	/**
	 * Builds a poll that is true only when the unpaid text appears exactly count times among all
	 * toasts so far.
	 */
	private Callable<Boolean> unpaidToasts(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(driver.toasts(), "订单未支付") == count;
			}
		};
	}

	/* each row shows its day, title, introduction and option text; even rows one image, odd rows the other */
	@Test
	public void imgTextRowsAlternateImages() {
		driver.open(Activity.class.getName());
		Activity host = driver.top();
		ListView list = new ListView(host);
		// The adapter gets two messages and the host as its context; the second row is the odd
		// one.
		list.setAdapter(new HomeImgTextAdapter(Arrays.asList(
				new ImgTextMsg("9月1日", "开学典礼", "新学期开学典礼在操场举行", "阅读全文"),
				new ImgTextMsg("9月10日", "教师节", "同学们为老师送上祝福", "查看详情")), host));
		host.setContentView(list);
		// A step lays the list out, so its rows exist as child views for screenText and rowImage.
		driver.step();

		String text = driver.screenText();
		for (String shown : new String[] { "9月1日", "开学典礼", "新学期开学典礼在操场举行", "阅读全文", "9月10日", "教师节",
				"同学们为老师送上祝福", "查看详情" })
			assertTrue(shown, text.contains(shown));
		// Row 0 (even) must use feature_guide_4t and row 1 (odd) feature_guide_1.
		assertEquals(R.drawable.feature_guide_4t, rowImage(list, 0));
		assertEquals(R.drawable.feature_guide_1, rowImage(list, 1));
	}

	/**
	 * Reads the resource id that the row's imgTxtMsgImg background was created from. This works
	 * only for rows that are laid out, because getChildAt returns null for the others.
	 */
	private static int rowImage(ListView list, int row) {
		return shadowOf(list.getChildAt(row).findViewById(R.id.imgTxtMsgImg).getBackground()).getCreatedFromResId();
	}
}
