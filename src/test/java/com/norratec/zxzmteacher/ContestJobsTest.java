/*
 * Walks the teacher app's contest screens end to end under Robolectric against a stub server. Each
 * test logs in through the real login screen, then follows the intents each screen queues and
 * opens the next activity from that intent, so extras pass between screens as they would for a
 * user. Helpers wait with waitFor before reading views that fill asynchronously, count adapter
 * rows past pull-to-refresh wrappers, and read which fragment the sign-up screen currently shows.
 * The server handle from setUp lets a test compare stored data before and after a flow.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.activity.ContestDetailActivity;
import com.norratec.zxzmteacher.activity.GameActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.SignUpActivity;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.fragment.CompleteFragment;
import com.norratec.zxzmteacher.fragment.RecommendFragment;
import com.norratec.zxzmteacher.fragment.SelectChildFragment;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * G1 browse contests, G2 my sign-ups, G3 sign students up, G4 recommend a teacher; teacher
 * 13800000001 (王丽) of the seed.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {

	/**
	 * Server handle for the current test; only the sign-up test reads its stored data.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Runs before each test, so every test holds the handle AppTestSupport gives before any
		// request is made.
		server = AppTestSupport.server();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and loads started in onCreate are under way when it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the screen started, checked to name the expected screen. */
	private static Intent started(Activity from, Class<?> to) {
		// A screen may start the next one only after a response callback, so this waits until an
		// intent is queued; peek leaves it queued and the following get consumes it, so a later
		// call sees the next intent instead.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		// Comparing component class names makes a wrong target fail here rather than later when
		// the intent is opened.
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Logs in as 王丽 on the login screen and opens the home screen it starts. */
	private static MainActivity logIn() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		// started() then waits for the intent that login queues and checks that it targets the
		// home screen.
		login.findViewById(R.id.login_button).performClick();
		return open(MainActivity.class, started(login, MainActivity.class));
	}

	/** Home tab → 赛课报名 (rl_Game) → GameActivity. */
	private static GameActivity openGames() {
		MainActivity home = logIn();
		// The home tile's intent is caught and opened directly, because Robolectric does not
		// launch started activities by itself.
		home.findViewById(R.id.rl_Game).performClick();
		return open(GameActivity.class, started(home, GameActivity.class));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a list or grid, without the pull-to-refresh header and footer. */
	private static int rows(AbsListView list) {
		// Pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter whose count includes
		// header and footer views; unwrapping counts only data rows, so three contests count as 3
		// rather than 5.
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A missing adapter counts as 0, so waitFor can poll before a list has been filled.
		return adapter == null ? 0 : adapter.getCount();
	}

	private static ListView pullList(Activity activity) {
		// PullToRefreshListView wraps a plain ListView; clicks and adapter counts must go to that
		// inner view.
		return ((PullToRefreshListView) activity.findViewById(R.id.pl_ListView)).getRefreshableView();
	}

	/** Taps row `row` of a pull-to-refresh list (its header is position 0). */
	private static void tapPullRow(ListView list, int row) {
		// performItemClick positions count header views, so data row 1 under one header is
		// position 2, while the id argument stays the data row.
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
	}

	/** The step SignUpActivity shows. */
	private static Object step(FragmentActivity activity) {
		waitFor(() -> true);
		// SignUpActivity swaps its steps in fl_Container, so the fragment found there tells which
		// step is showing.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fl_Container);
	}

	private static String names(AbsListView list) {
		waitFor(() -> true);
		StringBuilder out = new StringBuilder();
		// Reads the child views currently laid out rather than adapter rows, and joins their names
		// with single spaces, trimmed.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_Name)).getText()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void g1BrowseContestsOpensTheDetailAndStartsTheSignUp() {
		GameActivity games = openGames();
		ListView list = pullList(games);
		// The list must show all three seed contests before rows are tapped.
		waitFor(() -> rows(list) == 3);
		String screen = AppTestSupport.dump(games);
		System.out.println(screen);
		assertTrue(screen, screen.contains("【少儿英语演讲比赛】") && screen.contains("【春季小学数学邀请赛】")
				&& screen.contains("进行中"));

		// the contests come latest first: 英语演讲 (2), 数学 (1), the ended 奥数 (3)
		tapPullRow(list, 2);
		// Tapping the ended contest only shows a toast; the null next intent shows that no screen
		// was started.
		assertEquals("赛事已结束", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(games).getNextStartedActivity());
		tapPullRow(list, 1);
		// Tapping an open contest starts the detail, passing the contest's id and title as extras.
		Intent toDetail = started(games, ContestDetailActivity.class);
		assertEquals(1, toDetail.getIntExtra(YzConstant.CONTESTID, 0));
		assertEquals("春季小学数学邀请赛", toDetail.getStringExtra(YzConstant.CONTESTTITLE));

		// Opening the detail from the caught intent gives it exactly the extras the list built.
		ContestDetailActivity detail = open(ContestDetailActivity.class, toDetail);
		waitFor(() -> text(detail, R.id.contest_detail_items).length() > 0);
		System.out.println(AppTestSupport.dump(detail));
		assertEquals("主办机构：启明教育（海淀校区）", text(detail, R.id.contest_detail_org));
		assertTrue(text(detail, R.id.contest_detail_items).contains("数学  四年级组  报名费：￥120"));
		detail.findViewById(R.id.contest_detail_signup).performClick();
		Intent toSignUp = started(detail, SignUpActivity.class);
		assertEquals(1, toSignUp.getIntExtra(YzConstant.CONTESTID, 0));
		// A sign-up from the detail carries myContest 0, while the existing sign-up in g2 carries
		// 1 and lands on the summary step.
		assertEquals(0, toSignUp.getIntExtra("myContest", -1));
	}

	@Test
	public void g1AnUnknownContestIsRefusedOnTheDetail() {
		logIn();
		// Contest id 99 is not in the seed, so the detail shows a failure toast with code 40 and
		// leaves its items text empty.
		Intent intent = new Intent().putExtra(YzConstant.CONTESTID, 99).putExtra(YzConstant.CONTESTTITLE, "?");
		ContestDetailActivity detail = open(ContestDetailActivity.class, intent);
		waitFor(() -> "获取赛事详情失败(40)".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(detail, R.id.contest_detail_items));
	}

	@Test
	public void g2MySignUpsOpenTheSummaryOfTheSignedStudents() {
		GameActivity games = openGames();
		games.findViewById(R.id.rb_commented).performClick();
		// Checking that the view exists as well as counting rows lets the poll run safely while
		// the tab switch rebuilds the list.
		waitFor(() -> games.findViewById(R.id.pl_ListView) != null && rows(pullList(games)) == 1);
		String screen = AppTestSupport.dump(games);
		System.out.println(screen);
		assertTrue(screen, screen.contains("【春季小学数学邀请赛】") && screen.contains("数学 四年级组"));

		tapPullRow(pullList(games), 0);
		Intent toSummary = started(games, SignUpActivity.class);
		assertEquals(1, toSummary.getIntExtra("myContest", 0));
		// subItemId names the group of the existing sign-up, which the summary then shows.
		assertEquals(112, toSummary.getIntExtra("subItemId", 0));
		SignUpActivity summary = open(SignUpActivity.class, toSummary);
		// With myContest 1 the screen opens straight on the summary step, skipping group and
		// student selection.
		assertTrue(step(summary) instanceof CompleteFragment);
		waitFor(() -> text(summary, R.id.tv_Project).length() > 0);
		System.out.println(AppTestSupport.dump(summary));
		assertEquals("【春季小学数学邀请赛】", text(summary, R.id.tv_Title));
		assertEquals("数学  四年级组", text(summary, R.id.tv_Project));
		// the first student's fee less what is paid: 120 - 20
		assertEquals("报名费：￥100", text(summary, R.id.tv_SubItemFee));
		assertEquals("刘小明 孙悦", names((AbsListView) summary.findViewById(R.id.child_ListView)));
		assertEquals("王丽 王丽", names((AbsListView) summary.findViewById(R.id.teacher_ListView)));
		// The title-bar next button is hidden on the summary because there is no further step.
		assertEquals(View.GONE, summary.findViewById(R.id.titleRightButton).getVisibility());
	}

	@Test
	public void g3SignStudentsUpThroughGroupStudentsAndSummary() {
		logIn();
		// Stored sign-ups counted before the flow, to show afterwards that the flow stored none.
		int signups = server.data().list("signups").size();
		// the detail's 立即报名, as the contest list opens the detail
		Intent toDetail = new Intent().putExtra(YzConstant.CONTESTID, 2).putExtra(YzConstant.CONTESTSHARE, "赛事")
				.putExtra(YzConstant.CONTESTTITLE, "少儿英语演讲比赛").putExtra(YzConstant.CONTESTICON, "");
		ContestDetailActivity detail = open(ContestDetailActivity.class, toDetail);
		detail.findViewById(R.id.contest_detail_signup).performClick();
		SignUpActivity signUp = open(SignUpActivity.class, started(detail, SignUpActivity.class));

		ListView groups = (ListView) signUp.findViewById(R.id.lv_GameGroup);
		waitFor(() -> rows(groups) == 3);
		assertEquals("【少儿英语演讲比赛】", text(signUp, R.id.tv_Title));
		// 下一步 without a group is refused
		signUp.findViewById(R.id.titleRightButton).performClick();
		// Without a chosen group the next button only shows a toast and the group step stays.
		assertEquals("请选择参赛项目", ShadowToast.getTextOfLatestToast());
		assertTrue(step(signUp) instanceof com.norratec.zxzmteacher.fragment.ProjectFragment);
		// This list has no header, so position 1 is the second group.
		groups.performItemClick(null, 1, 1);
		signUp.findViewById(R.id.titleRightButton).performClick();
		assertTrue(step(signUp) instanceof SelectChildFragment);

		AbsListView children = (AbsListView) signUp.findViewById(R.id.gv_Child);
		waitFor(() -> rows(children) == 5);
		System.out.println(AppTestSupport.dump(signUp));
		assertEquals("刘小明 陈思思 赵一鸣 孙悦 周子涵", names(children));
		// Positions 1 and 4 select the second and fifth students, the two the summary then lists.
		children.performItemClick(null, 1, 1);
		children.performItemClick(null, 4, 4);
		signUp.findViewById(R.id.titleRightButton).performClick();
		assertTrue(step(signUp) instanceof CompleteFragment);

		System.out.println(AppTestSupport.dump(signUp));
		assertEquals("【少儿英语演讲比赛】", text(signUp, R.id.tv_Title));
		assertEquals("英语演讲  高级组", text(signUp, R.id.tv_Project));
		assertEquals("报名费：￥100", text(signUp, R.id.tv_SubItemFee));
		assertEquals("陈思思 周子涵", names((AbsListView) signUp.findViewById(R.id.child_ListView)));
		assertEquals(View.GONE, signUp.findViewById(R.id.titleRightButton).getVisibility());
		// the app has no request that stores a sign-up: nothing reaches the server
		assertEquals(signups, server.data().list("signups").size());
	}

	@Test
	public void g4RecommendATeacherRunFromTheSignUp() {
		logIn();
		Intent intent = new Intent().putExtra(YzConstant.CONTESTID, 1).putExtra("myContest", 0);
		SignUpActivity signUp = open(SignUpActivity.class, intent);
		// Waits for the first step's group list so the screen is fully loaded before its container
		// is reused.
		waitFor(() -> rows((ListView) signUp.findViewById(R.id.lv_GameGroup)) == 3);
		// nothing in the app hosts RecommendFragment: it is run in the sign-up's container
		signUp.getSupportFragmentManager().beginTransaction().replace(R.id.fl_Container, new RecommendFragment())
				.commitNow();
		AbsListView teachers = (AbsListView) signUp.findViewById(R.id.gv_Child);
		waitFor(() -> rows(teachers) == 2);
		System.out.println(AppTestSupport.dump(signUp));
		assertEquals("王丽 李强", names(teachers));

		// Tapping a teacher saves the choice under "teacherList" with a student name attached;
		// tapping the same row again removes it, leaving an empty list.
		teachers.performItemClick(null, 1, 1);
		@SuppressWarnings("unchecked")
		List<TeacherInfo> chosen = (List<TeacherInfo>) Utils.readList("teacherList");
		assertEquals(1, chosen.size());
		assertEquals("李强", chosen.get(0).getName());
		assertEquals("赵一鸣", chosen.get(0).getStudentName());
		teachers.performItemClick(null, 1, 1);
		assertEquals(0, Utils.readList("teacherList").size());
	}
}
