package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.activity.AddTextBookActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MyTextBookActivity;
import com.norratec.zxzmteacher.activity.NewModifyCrucesAct;
import com.norratec.zxzmteacher.activity.NewSelectedBookActivity;
import com.norratec.zxzmteacher.activity.NewSelectedChapterActivity;
import com.norratec.zxzmteacher.activity.NewTeacherMessageActivity;
import com.norratec.zxzmteacher.activity.NewWorkEditAct;
import com.norratec.zxzmteacher.activity.TeacherLastHomeworkActivity;
import com.norratec.zxzmteacher.activity.WorkMessageActivity;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.TeacherHomework;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * T1 my textbooks, T2 adding textbooks from the catalogue, T3 picking a book and its chapters,
 * H7 assigning homework, H8 the last homeworks, M3 the message threads with parents. The
 * textbook tests log in as 李强 (13800000002) and set his textbooks first; the homework tests
 * as 王丽 (13800000001). A tall screen, so that every row of the lists is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeworkJobsTest {

	private static final String WANG_LI = "7c1e4a2b9d3f4e6a8b0c1d2e3f4a5b61";
	private static final String LI_QIANG = "3f9b2d7e5a1c4b8e9d0f2a4c6e8b1d72";
	private static final String MATH_3 = "9787107100011";
	private static final String CHINESE_3 = "9787107100035";
	private static final String ENGLISH_4 = "9787544100042";
	private static final String MATH_4 = "9787107100028";
	private static final String MATH_7 = "9787107100059";

	private StubServer server;
	/** The last 我的教材 screen opened, to pause and resume it. */
	private ActivityController<MyTextBookActivity> myBooks;

	/** The stored lists the tests change, as they were before the test. */
	private Map<String, List<JsonObject>> before;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		ShadowToast.reset();
		before = AppTestSupport.snapshot("teachers", "teacherBooks", "lessons", "reviews", "pushes");
	}

	/** Puts back what the test changed on the server, for the tests of the other areas. */
	@After
	public void restore() {
		AppTestSupport.waitFor(() -> true);
		AppTestSupport.restore(before);
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the screen started, checked to name the expected screen. */
	private static Intent started(Activity from, Class<?> to) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Logs in on the login screen and opens the home screen it starts. The password is set on the
	 * server first: other tests change the seed teachers' passwords.
	 */
	private MainActivity logIn(String phone, String password) {
		server.data().teacherByPhone(phone).addProperty("password", password);
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return open(MainActivity.class, started(login, MainActivity.class));
	}

	/** The rows of a list, without a pull-to-refresh header. */
	private static int rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The texts of one view id over the list's shown rows, joined by "|". */
	private static String column(ListView list, int id) {
		waitFor(() -> true);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return String.join("|", texts);
	}

	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Sets the teacher's textbooks on the server. */
	private void holds(String teacherUuid, String... isbns) {
		List<JsonObject> held = server.data().list("teacherBooks");
		held.removeIf(b -> teacherUuid.equals(b.get("teacherUuid").getAsString()));
		for (String isbn : isbns) {
			JsonObject b = new JsonObject();
			b.addProperty("teacherUuid", teacherUuid);
			b.addProperty("isbn", isbn);
			held.add(b);
		}
	}

	/** The teacher's textbooks on the server. */
	private List<String> held(String teacherUuid) {
		List<String> isbns = new ArrayList<String>();
		for (JsonObject b : server.data().list("teacherBooks")) {
			if (teacherUuid.equals(b.get("teacherUuid").getAsString())) {
				isbns.add(b.get("isbn").getAsString());
			}
		}
		return isbns;
	}

	/** Me tab → 教材管理 → MyTextBookActivity, its list loaded. */
	private MyTextBookActivity openMyTextbooks(MainActivity home) {
		home.findViewById(R.id.main_tab_my).performClick();
		waitFor(() -> home.findViewById(R.id.my_textbook_linear) != null);
		home.findViewById(R.id.my_textbook_linear).performClick();
		myBooks = Robolectric.buildActivity(MyTextBookActivity.class, started(home, MyTextBookActivity.class)).setup();
		MyTextBookActivity books = myBooks.get();
		waitFor(() -> books.findViewById(R.id.listView1).getVisibility() == View.VISIBLE
				&& rows((ListView) books.findViewById(R.id.listView1)) > 0
				|| books.findViewById(R.id.textView1).getVisibility() == View.VISIBLE);
		return books;
	}

	private static void longPress(ListView list, int row) {
		waitFor(() -> list.getChildCount() > row);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static File bookFile(String isbn) {
		return new File(YzConstant.USER_CUSTOM_PATH + new FileUtils().getFileName("https://files.example/books/" + isbn + ".xml"));
	}

	// ---- T1 my textbooks ----

	@Test
	public void t1MyTextbooksAreListedAndOneIsDeleted() {
		holds(LI_QIANG, ENGLISH_4, CHINESE_3);
		MyTextBookActivity books = openMyTextbooks(logIn("13800000002", "abc123"));
		ListView list = (ListView) books.findViewById(R.id.listView1);
		System.out.println(AppTestSupport.dump(books));
		assertEquals("小学英语 三年级起点 四年级上册|小学语文 三年级上册", column(list, R.id.textbook_name));
		assertEquals("外语教学与研究出版社|人民教育出版社", column(list, R.id.textbook_publisher));
		assertEquals(ENGLISH_4 + "|" + CHINESE_3, column(list, R.id.textbook_ISBN));

		longPress(list, 0);
		confirm();
		waitFor(() -> toasted("删除成功"));
		assertEquals("小学语文 三年级上册", column(list, R.id.textbook_name));
		assertEquals(List.of(CHINESE_3), held(LI_QIANG));
		assertEquals(1, YzConstant.teaBooks.size());
	}

	@Test
	public void t1NoTextbooksShowsTheEmptyNotice() {
		holds(LI_QIANG);
		MyTextBookActivity books = openMyTextbooks(logIn("13800000002", "abc123"));
		System.out.println(AppTestSupport.dump(books));
		assertEquals(View.GONE, books.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.VISIBLE, books.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void t1DeletingABookNoLongerHeldIsRefused() {
		holds(LI_QIANG, ENGLISH_4);
		MyTextBookActivity books = openMyTextbooks(logIn("13800000002", "abc123"));
		ListView list = (ListView) books.findViewById(R.id.listView1);
		// removed meanwhile, e.g. from another device
		holds(LI_QIANG);
		longPress(list, 0);
		confirm();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("删除失败"));
		assertEquals("删除失败，错误码：(41)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(ENGLISH_4, column(list, R.id.textbook_ISBN));
	}

	// ---- T2 add textbooks from the catalogue ----

	@Test
	public void t2TextbooksTickedInTheCatalogueAreAddedAndUntickedOnesRemoved() throws InterruptedException {
		holds(LI_QIANG, ENGLISH_4, CHINESE_3);
		bookFile(MATH_7).delete();
		MyTextBookActivity books = openMyTextbooks(logIn("13800000002", "abc123"));
		books.findViewById(R.id.title_right_add).performClick();
		AddTextBookActivity add = open(AddTextBookActivity.class, started(books, AddTextBookActivity.class));
		ListView catalogue = ((PullToRefreshListView) add.findViewById(R.id.add_textbook_list)).getRefreshableView();
		waitFor(() -> rows(catalogue) == 5);
		System.out.println(AppTestSupport.dump(add));
		assertEquals("小学数学 三年级上册|小学数学 四年级上册|小学语文 三年级上册|小学英语 三年级起点 四年级上册|初中数学 七年级上册",
				column(catalogue, R.id.textbook_name));
		// the teacher's books are ticked
		assertEquals("false|false|true|true|false", checks(catalogue));

		// tick 初中数学 (row 4), untick 小学语文 (row 2); the list's header is position 0
		tap(catalogue, 4);
		tap(catalogue, 2);
		assertEquals("false|false|false|true|true", checks(catalogue));
		add.findViewById(R.id.titleRightButton).performClick();
		// the screen stays until the server's answers are handled (they wait for the main thread here)
		Thread.sleep(3500);
		assertFalse(add.isFinishing());
		waitFor(() -> add.isFinishing());
		assertEquals(List.of(ENGLISH_4, MATH_7), held(LI_QIANG));
		// the added book's file is downloaded from the server
		waitFor(() -> bookFile(MATH_7).exists());

		// back on 我的教材 the list is fetched again
		myBooks.pause().resume();
		ListView list = (ListView) books.findViewById(R.id.listView1);
		waitFor(() -> rows(list) == 2);
		assertEquals("小学英语 三年级起点 四年级上册|初中数学 七年级上册", column(list, R.id.textbook_name));
	}

	@Test
	public void t2WithoutATeacherIdAPullShowsTheServersRefusalAndEnds() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userUuid", "").commit();
		AddTextBookActivity add = open(AddTextBookActivity.class, new Intent());
		PullToRefreshListView list = (PullToRefreshListView) add.findViewById(R.id.add_textbook_list);
		AppTestSupport.pullDown(list);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("返回数据出错了"));
		assertFalse(list.isRefreshing());
	}

	private static String checks(ListView list) {
		waitFor(() -> true);
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox check = (CheckBox) list.getChildAt(i).findViewById(R.id.add_textbook_item_check);
			if (check != null) {
				states.add(String.valueOf(check.isChecked()));
			}
		}
		return String.join("|", states);
	}

	/** Taps row `row` of a pull-to-refresh list (its header is position 0). */
	private static void tap(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		View view = list.getChildAt(position);
		list.performItemClick(view, position, position);
	}

	// ---- T3 pick a book and its chapters for a homework section ----

	/** Empties the folder the book files are downloaded to (the picker lists every file in it). */
	private static void noBookFiles() {
		File[] files = new File(YzConstant.USER_CUSTOM_PATH).listFiles();
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
	}

	/** NewSelectedBookActivity as NewWorkEditAct's 添加作业 starts it, its books downloaded and read. */
	private NewSelectedBookActivity openBookPicker(int books) {
		NewSelectedBookActivity picker = open(NewSelectedBookActivity.class, new Intent());
		ListView list = (ListView) picker.findViewById(R.id.new_selected_list);
		waitFor(() -> rows(list) == books && list.getChildCount() == books);
		return picker;
	}

	/** The row of the list whose textbook_name is name. */
	private static int rowNamed(ListView list, String name) {
		String[] names = column(list, R.id.textbook_name).split("\\|");
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + String.join("|", names));
	}

	@Test
	public void t3ABookAndTwoOfItsChaptersBecomeASection() {
		holds(WANG_LI, MATH_3, MATH_4);
		noBookFiles();
		logIn("13800000001", "123456");
		YzConstant.sendHomeworks.clear();
		NewSelectedBookActivity picker = openBookPicker(2);
		ListView books = (ListView) picker.findViewById(R.id.new_selected_list);
		System.out.println(AppTestSupport.dump(picker));
		// the books' files were downloaded from the server and read
		assertTrue(bookFile(MATH_3).exists() && bookFile(MATH_4).exists());
		int row = rowNamed(books, "小学数学 三年级上册");
		books.performItemClick(books.getChildAt(row), row, row);
		picker.findViewById(R.id.titleRightButton).performClick();
		NewSelectedChapterActivity chapters = open(NewSelectedChapterActivity.class,
				started(picker, NewSelectedChapterActivity.class));
		ListView list = (ListView) chapters.findViewById(R.id.selected_chapter_list);
		waitFor(() -> list.getChildCount() == 5);
		System.out.println(AppTestSupport.dump(chapters));
		assertEquals("人民教育出版社", ((TextView) chapters.findViewById(R.id.selected_chapter_book_publisher)).getText().toString());
		assertEquals("第一单元 时、分、秒|第二单元 万以内的加法和减法（一）|第三单元 测量|第四单元 万以内的加法和减法（二）|第五单元 倍的认识",
				column(list, R.id.selected_chapter_item_text));

		// 下一步 with no chapter ticked is refused
		chapters.findViewById(R.id.titleRightButton).performClick();
		assertEquals("至少选中一条", ShadowToast.getTextOfLatestToast());
		assertFalse(chapters.isFinishing());
		list.performItemClick(list.getChildAt(2), 2, 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		chapters.findViewById(R.id.titleRightButton).performClick();
		assertTrue(chapters.isFinishing() && picker.isFinishing());
		assertEquals(1, YzConstant.sendHomeworks.size());
		Sections section = YzConstant.sendHomeworks.get(0);
		assertEquals("小学数学 三年级上册", section.getBookName());
		assertEquals(MATH_3, section.getIsbn());
		assertEquals(List.of("第一单元 时、分、秒", "第三单元 测量"), section.getChapters());
	}

	@Test
	public void t3NextWithoutAPickedBookClosesThePicker() {
		holds(WANG_LI, MATH_4);
		noBookFiles();
		logIn("13800000001", "123456");
		NewSelectedBookActivity picker = openBookPicker(1);
		assertEquals("小学数学 四年级上册", column((ListView) picker.findViewById(R.id.new_selected_list), R.id.textbook_name));
		picker.findViewById(R.id.titleRightButton).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(null, shadowOf(picker).getNextStartedActivity());
	}

	@Test
	public void t3AFileInTheBooksFolderThatIsNoBookIsLeftOut() throws IOException {
		holds(WANG_LI, MATH_4);
		noBookFiles();
		File broken = new File(YzConstant.USER_CUSTOM_PATH + "broken.xml");
		broken.getParentFile().mkdirs();
		Files.write(broken.toPath(), "<book".getBytes("UTF-8"));
		logIn("13800000001", "123456");
		NewSelectedBookActivity picker = openBookPicker(1);
		assertEquals("小学数学 四年级上册", column((ListView) picker.findViewById(R.id.new_selected_list), R.id.textbook_name));
		broken.delete();
	}

	// ---- H7 assign homework sections to a student ----

	/** Homework tab → the student's row of the first list → NewWorkEditAct. */
	private ActivityController<NewWorkEditAct> openAssignment(MainActivity home, String student) {
		home.findViewById(R.id.main_tab_work).performClick();
		waitFor(() -> home.findViewById(R.id.work_list) != null
				&& ((ListView) home.findViewById(R.id.work_list)).getAdapter().getCount() > 0);
		ListView students = (ListView) home.findViewById(R.id.work_list);
		for (int i = 0; i < students.getAdapter().getCount(); i++) {
			if (student.equals(((HomeworkComp) students.getAdapter().getItem(i)).getName())) {
				students.performItemClick(null, i, i);
				return Robolectric.buildActivity(NewWorkEditAct.class, started(home, NewWorkEditAct.class)).setup();
			}
		}
		throw new AssertionError(student + " is not in the homework tab");
	}

	@Test
	public void h7AHomeworkWithAPickedChapterAndANoteIsSentAndReadBack() {
		holds(WANG_LI, MATH_3);
		noBookFiles();
		MainActivity home = logIn("13800000001", "123456");
		ActivityController<NewWorkEditAct> controller = openAssignment(home, "刘小明");
		NewWorkEditAct assign = controller.get();
		ListView sections = (ListView) assign.findViewById(R.id.work_edit_lsit);
		// 发送 with no section is refused
		assign.findViewById(R.id.titleRightButton).performClick();
		assertEquals("请先布置作业再发送", ShadowToast.getTextOfLatestToast());

		// 添加作业 → the book → two of its chapters
		addSection(controller, 1, 3);

		// back on 布置作业 the section is listed; rate and send
		waitFor(() -> sections.getChildCount() == 1);
		System.out.println(AppTestSupport.dump(assign));
		assertEquals("小学数学 三年级上册", column(sections, R.id.textbook_name));
		// the section opens NewModifyCrucesAct, where its note is written
		sections.performItemClick(sections.getChildAt(0), 0, 0);
		NewModifyCrucesAct cruces = open(NewModifyCrucesAct.class, started(assign, NewModifyCrucesAct.class));
		System.out.println(AppTestSupport.dump(cruces));
		assertEquals("第二单元 万以内的加法和减法（一）\n第四单元 万以内的加法和减法（二）", text(cruces, R.id.modify_chapter));
		// with no picture yet the grid holds only the add cell, which shows the icon the code names
		// by its number ("drawable://2130838796")
		GridView pictures = (GridView) cruces.findViewById(R.id.write_cruces_grid);
		int addIcon = BitmapFactory.decodeResource(cruces.getResources(), R.drawable.write_cruces_grid_icon).getPixel(12, 12);
		waitFor(() -> {
			Drawable shown = ((ImageView) pictures.getChildAt(0).findViewById(R.id.new_write_cruces_item_img)).getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(12, 12) == addIcon;
		});
		((EditText) cruces.findViewById(R.id.write_cruces_content)).setText("做课本练习一的1-4题");
		cruces.findViewById(R.id.titleRightButton).performClick();
		assertTrue(cruces.isFinishing());
		controller.pause().resume();
		((RadioButton) assign.findViewById(R.id.work_edit_radiobutton_2)).performClick();
		assertEquals(View.VISIBLE, assign.findViewById(R.id.work_edit_relative_2).getVisibility());
		((RatingBar) assign.findViewById(R.id.work_ratingbar_1)).setRating(4);
		((RatingBar) assign.findViewById(R.id.work_ratingbar_2)).setRating(5);
		((RatingBar) assign.findViewById(R.id.work_ratingbar_3)).setRating(3);
		((RatingBar) assign.findViewById(R.id.work_ratingbar_4)).setRating(5);
		assign.findViewById(R.id.titleRightButton).performClick();
		confirm();
		waitFor(() -> toasted("作业发送成功"));
		assertTrue(assign.isFinishing());

		// the server keeps it as 刘小明's homework of the row's lesson
		HomeworkComp work = (HomeworkComp) assign.getIntent().getSerializableExtra("work");
		JsonObject review = sentHomework(assign);
		JsonObject sent = review.getAsJsonArray("sections").get(0).getAsJsonObject();
		assertEquals(MATH_3, sent.get("isbn").getAsString());
		assertEquals("做课本练习一的1-4题", sent.get("note").getAsString());
		assertEquals("[\"第二单元 万以内的加法和减法（一）\",\"第四单元 万以内的加法和减法（二）\"]", sent.get("chapters").toString());

		// opened again from the homework tab, the screen reads it back from the server
		MainActivity back = logIn("13800000001", "123456");
		NewWorkEditAct again = openAssignment(back, "刘小明").get();
		ListView shown = (ListView) again.findViewById(R.id.work_edit_lsit);
		waitFor(() -> shown.getChildCount() == 1);
		System.out.println(AppTestSupport.dump(again));
		assertEquals("小学数学 三年级上册", column(shown, R.id.textbook_name));
		assertEquals(List.of("第二单元 万以内的加法和减法（一）", "第四单元 万以内的加法和减法（二）"),
				YzConstant.sendHomeworks.get(0).getChapters());
		assertEquals("做课本练习一的1-4题", YzConstant.sendHomeworks.get(0).getNote());
		assertEquals(3, (int) ((RatingBar) again.findViewById(R.id.work_ratingbar_3)).getRating());

		// and the tab's list of the homeworks set has it, on the lesson's day
		back.findViewById(R.id.title_work_2).performClick();
		ListView last = ((PullToRefreshListView) back.findViewById(R.id.work_his_list)).getRefreshableView();
		int homeworkId = review.get("homeworkId").getAsInt();
		waitFor(() -> rowOf(last, homeworkId) >= 0);
		TeacherHomework row = lastHomework(last, rowOf(last, homeworkId));
		assertEquals("刘小明", row.getStudentName());
		assertEquals(Instant.ofEpochSecond(work.getStartTime()).atZone(ZoneId.systemDefault()).toLocalDate().toString(), row.getDate());
	}

	@Test
	public void h7TwoSectionsWithAPictureEachSendEachItsOwnPicture() throws IOException {
		holds(WANG_LI, MATH_3);
		noBookFiles();
		ActivityController<NewWorkEditAct> controller = openAssignment(logIn("13800000001", "123456"), "刘小明");
		NewWorkEditAct assign = controller.get();
		ListView sections = (ListView) assign.findViewById(R.id.work_edit_lsit);
		List<File> pages = new ArrayList<File>();
		for (int s = 0; s < 2; s++) {
			addSection(controller, s);
			int row = s;
			waitFor(() -> sections.getChildCount() == row + 1);
			sections.performItemClick(sections.getChildAt(s), s, s);
			NewModifyCrucesAct cruces = open(NewModifyCrucesAct.class, started(assign, NewModifyCrucesAct.class));
			// a device focuses the note field (the host stand-in does not); the screen hides its keyboard before the popup
			cruces.findViewById(R.id.write_cruces_content).requestFocus();
			shadowOf(cruces).setCurrentFocus(cruces.findViewById(R.id.write_cruces_content));
			((AdapterView<?>) cruces.findViewById(R.id.write_cruces_grid)).performItemClick(null, 0, 0);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_popup).performClick();
			Intent pick = shadowOf(cruces).getNextStartedActivityForResult().intent;
			pages.add(new File(AppTestSupport.picture("page" + s + ".png")));
			shadowOf(cruces).receiveResult(pick, Activity.RESULT_OK,
					new Intent().putExtra("intent_selected_picture", new ArrayList<String>(List.of(pages.get(s).getPath()))));
			cruces.findViewById(R.id.titleRightButton).performClick();
			controller.pause().resume();
		}
		assign.findViewById(R.id.titleRightButton).performClick();
		confirm();
		waitFor(() -> toasted("作业发送成功"));

		JsonArray sent = sentHomework(assign).getAsJsonArray("sections");
		for (int s = 0; s < 2; s++) {
			JsonArray keys = sent.get(s).getAsJsonObject().getAsJsonArray("pictures");
			assertEquals(1, keys.size());
			assertArrayEquals(Files.readAllBytes(pages.get(s).toPath()), server.data().file(keys.get(0).getAsString()));
		}
		for (int s = 0; s < 2; s++) {
			server.data().storeFile(sent.get(s).getAsJsonObject().getAsJsonArray("pictures").get(0).getAsString(), null);
		}
	}

	/** 添加作业 on 布置作业: the book, then those rows of its chapters; back on 布置作业. */
	private static void addSection(ActivityController<NewWorkEditAct> controller, int... chapterRows) {
		NewWorkEditAct assign = controller.get();
		assign.findViewById(R.id.work_add_button).performClick();
		NewSelectedBookActivity picker = open(NewSelectedBookActivity.class, started(assign, NewSelectedBookActivity.class));
		ListView books = (ListView) picker.findViewById(R.id.new_selected_list);
		waitFor(() -> books.getChildCount() == 1);
		books.performItemClick(books.getChildAt(0), 0, 0);
		picker.findViewById(R.id.titleRightButton).performClick();
		NewSelectedChapterActivity chapters = open(NewSelectedChapterActivity.class,
				started(picker, NewSelectedChapterActivity.class));
		ListView list = (ListView) chapters.findViewById(R.id.selected_chapter_list);
		waitFor(() -> list.getChildCount() == 5);
		for (int row : chapterRows) {
			list.performItemClick(list.getChildAt(row), row, row);
		}
		chapters.findViewById(R.id.titleRightButton).performClick();
		assertTrue(chapters.isFinishing() && picker.isFinishing());
		controller.pause().resume();
	}

	/** The homework the server keeps for the student and lesson of the 布置作业 screen's row. */
	private JsonObject sentHomework(NewWorkEditAct assign) {
		HomeworkComp work = (HomeworkComp) assign.getIntent().getSerializableExtra("work");
		JsonObject lesson = null;
		for (JsonObject l : server.data().lessons()) {
			lesson = l.get("timeBegin").getAsLong() == work.getStartTime()
					&& l.getAsJsonArray("studentUuids").toString().contains(work.getUuid()) ? l : lesson;
		}
		return server.data().find("reviews", "homeworkId", lesson.get("homeworkId").getAsInt());
	}

	// ---- M3 message threads with parents, H8 the last homeworks ----

	/** The homework of a row of a list of the teacher's last homeworks (rows counted without the pull-to-refresh header). */
	private static TeacherHomework lastHomework(ListView list, int row) {
		return (TeacherHomework) list.getAdapter().getItem(row + list.getHeaderViewsCount());
	}

	/** The row of that homework in a list of the teacher's last homeworks, or -1. */
	private static int rowOf(ListView list, int homeworkId) {
		for (int i = 0; i < rows(list); i++) {
			if (lastHomework(list, i).getHomeworkId() == homeworkId) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of the thread's rows, parent's and teacher's, joined by "|". */
	private static String thread(NewTeacherMessageActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.tea_msg_list);
		waitFor(() -> true);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			boolean parent = row.findViewById(R.id.adapter_msg_parent_layout).getVisibility() == View.VISIBLE;
			TextView text = (TextView) row.findViewById(parent ? R.id.adapter_msg_parent_text : R.id.adapter_msg_teacher_text);
			texts.add((parent ? "家长:" : "老师:") + text.getText());
		}
		return String.join("|", texts);
	}

	private static int threadRows(NewTeacherMessageActivity screen) {
		return rows((ListView) screen.findViewById(R.id.tea_msg_list));
	}

	private List<String> stored(int homeworkId) {
		List<String> texts = new ArrayList<String>();
		for (com.google.gson.JsonElement m : server.data().find("reviews", "homeworkId", homeworkId).getAsJsonArray("messages")) {
			texts.add(m.getAsJsonObject().get("message").getAsString());
		}
		return texts;
	}

	/** 王丽's home tab → 作业消息: the last homeworks screen. */
	private ActivityController<WorkMessageActivity> lastHomeworks() {
		MainActivity home = logIn("13800000001", "123456");
		waitFor(() -> home.findViewById(R.id.work_msg_linear) != null);
		home.findViewById(R.id.work_msg_linear).performClick();
		return Robolectric.buildActivity(WorkMessageActivity.class, started(home, WorkMessageActivity.class)).setup();
	}

	@Test
	public void m3AMessageSentInTheThreadFromTheHomeTabAppearsAndIsStored() {
		ActivityController<WorkMessageActivity> controller = lastHomeworks();
		WorkMessageActivity messages = controller.get();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.work_his_list)).getRefreshableView();
		waitFor(() -> rowOf(list, 603) >= 0 && rowOf(list, 605) >= 0);
		System.out.println(AppTestSupport.dump(messages));
		// 赵一鸣's parents wrote and the teacher has not read it yet; 刘小明's message was read
		assertEquals(2, lastHomework(list, rowOf(list, 603)).getMessageFlag());
		assertEquals(1, lastHomework(list, rowOf(list, 605)).getMessageFlag());
		tap(list, rowOf(list, 603));
		Intent toThread = started(messages, NewTeacherMessageActivity.class);
		NewTeacherMessageActivity screen = open(NewTeacherMessageActivity.class, toThread);
		waitFor(() -> threadRows(screen) == 1);
		System.out.println(AppTestSupport.dump(screen));
		assertEquals("家长:老师，作业第三题不会做。", thread(screen));
		// back on the list, reloaded: the thread is read now
		controller.pause().resume();
		waitFor(() -> rowOf(list, 603) >= 0 && lastHomework(list, rowOf(list, 603)).getMessageFlag() == 1);

		// an empty message is refused on the screen, one of blanks by the server
		screen.findViewById(R.id.tea_msg_send).performClick();
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.tea_msg_edit)).setText("   ");
		screen.findViewById(R.id.tea_msg_send).performClick();
		waitFor(() -> toasted("操作失败，错误码(43)"));
		assertEquals(1, threadRows(screen));

		((EditText) screen.findViewById(R.id.tea_msg_edit)).setText("先画线段图，再列式。");
		screen.findViewById(R.id.tea_msg_send).performClick();
		waitFor(() -> threadRows(screen) == 2);
		assertEquals("家长:老师，作业第三题不会做。|老师:先画线段图，再列式。", thread(screen));
		assertEquals("", ((EditText) screen.findViewById(R.id.tea_msg_edit)).getText().toString());
		assertEquals(List.of("老师，作业第三题不会做。", "先画线段图，再列式。"), stored(603));

		// opened again, the thread comes from the server with the new message
		NewTeacherMessageActivity again = open(NewTeacherMessageActivity.class, toThread);
		waitFor(() -> threadRows(again) == 2);
		assertEquals("家长:老师，作业第三题不会做。|老师:先画线段图，再列式。", thread(again));
	}

	@Test
	public void m3TheThreadOpensWithTheExtrasOfEveryCaller() {
		logIn("13800000001", "123456");
		// FragmentWork and TeacherLastHomeworkActivity: the homework row as "teacherwork"
		TeacherHomework row = new TeacherHomework();
		row.setHomeworkId(605);
		row.setStudentUuid("a1b2c3d4e5f6471829304a5b6c7d8e01");
		Bundle teacherwork = new Bundle();
		teacherwork.putSerializable("teacherwork", row);
		NewTeacherMessageActivity fromRow = open(NewTeacherMessageActivity.class, new Intent().putExtras(teacherwork));
		((EditText) fromRow.findViewById(R.id.tea_msg_edit)).setText("本周多练应用题。");
		fromRow.findViewById(R.id.tea_msg_send).performClick();
		waitFor(() -> threadRows(fromRow) == 2);
		assertEquals("家长:老师，孩子读不懂应用题的时候该怎么引导？|老师:本周多练应用题。", thread(fromRow));
		assertTrue(stored(605).contains("本周多练应用题。"));

		// NewWorkEditAct, WorkMessageActivity and the review screens: homeworkId (and studentUuid)
		NewTeacherMessageActivity fromId = open(NewTeacherMessageActivity.class, new Intent().putExtra("homeworkId", 605)
				.putExtra("studentUuid", "a1b2c3d4e5f6471829304a5b6c7d8e01"));
		waitFor(() -> threadRows(fromId) >= 1);
		assertTrue(thread(fromId), thread(fromId).endsWith("老师:本周多练应用题。"));

		// a homework that is not the teacher's is refused
		NewTeacherMessageActivity other = open(NewTeacherMessageActivity.class, new Intent().putExtra("homeworkId", 999));
		waitFor(() -> toasted("操作失败，错误码(41)"));
		assertEquals(0, threadRows(other));
	}

	@Test
	public void h8TheLastHomeworksOpenTheHomeworkOrTheThread() {
		MainActivity home = logIn("13800000001", "123456");
		home.findViewById(R.id.main_tab_work).performClick();
		waitFor(() -> home.findViewById(R.id.title_work_2) != null);
		home.findViewById(R.id.title_work_2).performClick();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.work_his_list)).getRefreshableView();
		waitFor(() -> rowOf(list, 603) >= 0 && rowOf(list, 605) >= 0);
		int read = rowOf(list, 605);
		int unread = rowOf(list, 603);
		// a homework whose replies are read opens the homework
		tap(list, read);
		TeacherLastHomeworkActivity homework = open(TeacherLastHomeworkActivity.class,
				started(home, TeacherLastHomeworkActivity.class));
		waitFor(() -> ((TextView) homework.findViewById(R.id.history_homework_message)).length() > 0);
		System.out.println(AppTestSupport.dump(homework));
		assertEquals("刘小明", text(homework, R.id.history_homework_teaname));
		assertEquals("小学数学（一对一）", text(homework, R.id.history_homework_stuname));
		assertEquals("分数加减法掌握得不错，应用题要多读题。", text(homework, R.id.history_homework_message));
		assertEquals("18", text(homework, R.id.history_homework_ratingbar_num));
		assertEquals(5, (int) ((RatingBar) homework.findViewById(R.id.history_homework_ratingbar_3)).getRating());
		// its 留言 opens the thread of the same homework
		homework.findViewById(R.id.history_homework_msg).performClick();
		NewTeacherMessageActivity fromHomework = open(NewTeacherMessageActivity.class,
				started(homework, NewTeacherMessageActivity.class));
		((EditText) fromHomework.findViewById(R.id.tea_msg_edit)).setText("收到反馈，谢谢。");
		fromHomework.findViewById(R.id.tea_msg_send).performClick();
		waitFor(() -> stored(605).contains("收到反馈，谢谢。"));

		// a homework with an unread reply opens its thread
		tap(list, unread);
		NewTeacherMessageActivity thread = open(NewTeacherMessageActivity.class,
				started(home, NewTeacherMessageActivity.class));
		waitFor(() -> threadRows(thread) >= 1);
		assertTrue(thread(thread), thread(thread).startsWith("家长:老师，作业第三题不会做。"));
	}

	/** The homework ids of the list's rows, in order. */
	private static List<Integer> homeworkIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < rows(list); i++) {
			ids.add(lastHomework(list, i).getHomeworkId());
		}
		return ids;
	}

	@Test
	public void h8BackFromAHomeworkTheNextPullUpLoadsThePageAfterTheFirst() {
		JsonObject seen = server.data().find("reviews", "homeworkId", 602);
		for (int id = 9001; id <= 9020; id++) { // 23 homeworks: three pages of ten
			JsonObject copy = seen.deepCopy();
			copy.addProperty("homeworkId", id);
			server.data().list("reviews").add(copy);
		}
		ActivityController<WorkMessageActivity> controller = lastHomeworks();
		WorkMessageActivity messages = controller.get();
		PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.work_his_list);
		ListView list = pull.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		AppTestSupport.pullUp(messages, pull);
		waitFor(() -> rows(list) == 20);
		List<Integer> twoPages = homeworkIds(list);
		// a row's thread, and back: the list starts again from the first page
		tap(list, 0);
		started(messages, NewTeacherMessageActivity.class);
		controller.pause().resume();
		waitFor(() -> rows(list) == 10);
		AppTestSupport.pullUp(messages, pull);
		waitFor(() -> rows(list) > 10);
		assertEquals(twoPages, homeworkIds(list));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
