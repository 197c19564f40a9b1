/*
 * Runs a full-screen, nine-page picker that builds one WorkContent. Pages 0 to 7 each list recent,
 * custom and library choices, and page 8 holds a free-text note. Picking a row copies it into one
 * of eight summary TextViews in a horizontal strip, moves it to the front of that page's recent
 * list, saves the page's lists through SharedPrefsUtil and advances the ViewPager. currIndex is
 * the page cursor shared by list clicks, arrow buttons, the edit dialog, onStop and the page
 * listener. Completing returns the summaries and note as the activity result and clears the two
 * edit-mode flags in the userInfo preferences.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.dialog.MySettingDialog;
import com.norratec.zxzmteacher.entity.WorkContent;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkAddDialogActivity extends BaseActivity {
	/**
	 * Recent choices, one list per list page (suffix n serves page n - 1), loaded in initData and
	 * kept newest first. A pick only grows a list while it holds fewer than 3 entries; otherwise
	 * the entry at index 2 makes room. Each list is written back under the RECENT_NAME key with
	 * the same suffix.
	 */
	private List<String> renentDatas_1;
	/**
	 * Custom entries for page 0, added through the edit dialog and removed by long press, saved
	 * under CUSTOM_NAME_1; the other customDatas fields play the same role for pages 1 to 7.
	 */
	private List<String> customDatas_1;
	/**
	 * Library entries for page 0. initData sets every bankDatas field to a new empty list, and
	 * each adapter lists these rows after its third header.
	 */
	private List<String> bankDatas_1;
	private List<String> renentDatas_2;
	private List<String> customDatas_2;
	private List<String> bankDatas_2;
	private List<String> renentDatas_3;
	private List<String> customDatas_3;
	private List<String> bankDatas_3;
	private List<String> renentDatas_4;
	private List<String> customDatas_4;
	private List<String> bankDatas_4;
	private List<String> renentDatas_5;
	private List<String> customDatas_5;
	private List<String> bankDatas_5;
	private List<String> renentDatas_6;
	private List<String> customDatas_6;
	private List<String> bankDatas_6;
	private List<String> renentDatas_7;
	private List<String> customDatas_7;
	private List<String> bankDatas_7;
	private List<String> renentDatas_8;
	private List<String> customDatas_8;
	private List<String> bankDatas_8;
	/**
	 * Holds the summary strip; scrollToEnd moves it to its right edge after each pick.
	 */
	private HorizontalScrollView work_add_scroll;
	/**
	 * Summary slots, one per list page: slot n shows the choice made on page n - 1.
	 * WorkDialogCompleteClickListener reads all eight, and in edit mode setViewContent pre-fills
	 * them from the incoming WorkContent.
	 */
	private TextView work_add_show_text1, work_add_show_text2, work_add_show_text3,
			work_add_show_text4, work_add_show_text5, work_add_show_text6,
			work_add_show_text7, work_add_show_text8;

	/**
	 * One adapter per list page. Each reads its page's recent, custom and bank lists directly, so
	 * every change to those lists must be followed by notifyDataSetChanged on the matching adapter
	 * before the rows are trusted again.
	 */
	ListViewAdapter_1 listAdapter_1;
	ListViewAdapter_2 listAdapter_2;
	ListViewAdapter_3 listAdapter_3;
	ListViewAdapter_4 listAdapter_4;
	ListViewAdapter_5 listAdapter_5;
	ListViewAdapter_6 listAdapter_6;
	ListViewAdapter_7 listAdapter_7;
	ListViewAdapter_8 listAdapter_8;
	private RelativeLayout work_add_from_dialog;
	private ViewPager work_add_dialog_pager;
	/**
	 * ListViews found inside the inflated pages. list_9 is looked up on the note page, while only
	 * lists 1 to 8 are bound to adapters and handlers in setViewContent.
	 */
	private ListView work_add_dialog_list_1, work_add_dialog_list_2,
			work_add_dialog_list_3, work_add_dialog_list_4,
			work_add_dialog_list_5, work_add_dialog_list_6,
			work_add_dialog_list_7, work_add_dialog_list_8,
			work_add_dialog_list_9;
	/**
	 * Arrow buttons that move currIndex one page left or right, save the lists of the page moved
	 * to, then move the pager.
	 */
	private Button left_img, right_img;

	private ImageView work_add_close;
	private TextView work_add_title;
	/**
	 * Opens the dialog that adds a custom entry to the current page. WrokAddOnPageChangeListener
	 * shows it on page 7 and hides it on page 8.
	 */
	private ImageView work_dialog_edit;
	/**
	 * Page the user is on, 0 to 8. List picks and arrow buttons change it and then call
	 * setCurrentItem, and onPageSelected assigns the selected position to it, so swipes and button
	 * moves end up with the same value.
	 */
	private int currIndex = 0;
	private Button work_add_dialog_complete, work_add_dialog_cancel;
	private EditText work_add_dialog_edittext;
	/**
	 * Page titles indexed by page number, 9 entries for pages 0 to 8. onPageSelected shows them in
	 * the header, and the edit dialog uses titleString[currIndex] behind a fixed prefix, so
	 * currIndex must stay within 0 to 8 when that dialog opens.
	 */
	public final String[] titleString = { "书名", "曲目", "章节", "常识", "手部技巧", "配合技巧",
			"练习强度", "遍数", "注意事项" };
	/**
	 * Preference keys for the recent lists of pages 0 to 7, passed to SharedPrefsUtil.getArray and
	 * saveArray.
	 */
	private static final String RECENT_NAME_1 = "rencent_1";
	private static final String RECENT_NAME_2 = "rencent_2";
	private static final String RECENT_NAME_3 = "rencent_3";
	private static final String RECENT_NAME_4 = "rencent_4";
	private static final String RECENT_NAME_5 = "rencent_5";
	private static final String RECENT_NAME_6 = "rencent_6";
	private static final String RECENT_NAME_7 = "rencent_7";
	private static final String RECENT_NAME_8 = "rencent_8";
	/**
	 * Preference keys for the custom lists of pages 0 to 7. The long-press delete handlers pass
	 * the same strings as literals to delShared, so a renamed key has to change in both places.
	 */
	private static final String CUSTOM_NAME_1 = "custom_1";
	private static final String CUSTOM_NAME_2 = "custom_2";
	private static final String CUSTOM_NAME_3 = "custom_3";
	private static final String CUSTOM_NAME_4 = "custom_4";
	private static final String CUSTOM_NAME_5 = "custom_5";
	private static final String CUSTOM_NAME_6 = "custom_6";
	private static final String CUSTOM_NAME_7 = "custom_7";
	private static final String CUSTOM_NAME_8 = "custom_8";
	private static final String BANK_NAME_1 = "bank";
	/**
	 * Set once by findFilePath from the directory constant and fileName; null means the path has
	 * not been built yet.
	 */
	private String filePath = null;
	private String fileName;
	/**
	 * The userInfo preferences holding the two edit-mode flags that onCreate reads and setShared
	 * clears.
	 */
	private SharedPreferences sp;
	/**
	 * Set when the caller asked to edit an existing WorkContent; setViewContent then pre-fills the
	 * summaries from the intent extra.
	 */
	private boolean is_modify_work = false;
	/**
	 * Set when the caller asked to edit the note; it also triggers the pre-fill and makes
	 * setViewContent open page 8 directly.
	 */
	private boolean is_modify_pointsForAttention = false;
	/**
	 * Position copied from the WorkContent being edited and returned unchanged with the result; it
	 * stays 0 for a new entry.
	 */
	private int workPosition = 0;

	/**
	 * Order matters here: both flags are read before setViewContent uses them for the pre-fill,
	 * and initView must find the pager, summary slots and buttons before setViewContent and
	 * setListener attach adapters and handlers to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the status bar for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.work_add_dialog);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Both flags default to false, so a launch with no stored flags opens an empty picker on
		// page 0.
		is_modify_work = sp.getBoolean("is_modify_work_content", false);
		is_modify_pointsForAttention = sp.getBoolean("is_modify_pointsForAttention", false);
		findFilePath();
		setDisplay();
		initView();
		setViewContent();
		setListener();
	}

	private void findFilePath() {
		// Only the first call builds the path. When the directory does not exist yet, mkdirs
		// creates it together with any missing parent folders.
		if (filePath == null) {
			String dirPath = YzConstant.USER_CUSTOM_PATH;
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			fileName = "user_custom.xml";
			// Plain concatenation: USER_CUSTOM_PATH must end with a path separator for fileName to
			// land inside that folder.
			filePath = dirPath + fileName;
		}
	}

	private void setShared() {
		// Resets both edit-mode flags so the next launch starts as a new entry; commit writes
		// synchronously, so the change is stored before the activity finishes.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_modify_work_content", false);
		editor.putBoolean("is_modify_pointsForAttention", false);
		editor.commit();
	}

	/**
	 * Loads recent and custom lists for pages 0 to 7 and gives each page a fresh empty bank list.
	 * It runs inside setViewContent before the adapters are created, because every adapter's
	 * getCount reads these lists and would fail on a null field.
	 */
	private void initData() {
		if (renentDatas_1 == null) {
			renentDatas_1 = new ArrayList<String>();
		}
		// The field is replaced by getArray's return value, so the empty list made by the null
		// check above only serves as the argument passed in.
		renentDatas_1 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_1, RECENT_NAME_1);
		if (customDatas_1 == null) {
			customDatas_1 = new ArrayList<String>();
		}
		customDatas_1 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_1, CUSTOM_NAME_1);
		// Rebuilt as an empty list on every call, so library rows start empty each time the picker
		// opens.
		bankDatas_1 = new ArrayList<String>();

		// Pages 1 to 7 repeat the same load with their own keys.
		if (renentDatas_2 == null) {
			renentDatas_2 = new ArrayList<String>();
		}
		renentDatas_2 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_2, RECENT_NAME_2);
		if (customDatas_2 == null) {
			customDatas_2 = new ArrayList<String>();
		}
		customDatas_2 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_2, CUSTOM_NAME_2);
		bankDatas_2 = new ArrayList<String>();

		if (renentDatas_3 == null) {
			renentDatas_3 = new ArrayList<String>();
		}
		renentDatas_3 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_3, RECENT_NAME_3);
		if (customDatas_3 == null) {
			customDatas_3 = new ArrayList<String>();
		}
		customDatas_3 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_3, CUSTOM_NAME_3);
		bankDatas_3 = new ArrayList<String>();

		if (renentDatas_4 == null) {
			renentDatas_4 = new ArrayList<String>();
		}
		renentDatas_4 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_4, RECENT_NAME_4);
		if (customDatas_4 == null) {
			customDatas_4 = new ArrayList<String>();
		}
		customDatas_4 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_4, CUSTOM_NAME_4);
		bankDatas_4 = new ArrayList<String>();

		if (renentDatas_5 == null) {
			renentDatas_5 = new ArrayList<String>();
		}
		renentDatas_5 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_5, RECENT_NAME_5);
		if (customDatas_5 == null) {
			customDatas_5 = new ArrayList<String>();
		}
		customDatas_5 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_5, CUSTOM_NAME_5);
		bankDatas_5 = new ArrayList<String>();

		if (renentDatas_6 == null) {
			renentDatas_6 = new ArrayList<String>();
		}
		renentDatas_6 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_6, RECENT_NAME_6);
		if (customDatas_6 == null) {
			customDatas_6 = new ArrayList<String>();
		}
		customDatas_6 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_6, CUSTOM_NAME_6);
		bankDatas_6 = new ArrayList<String>();

		if (renentDatas_7 == null) {
			renentDatas_7 = new ArrayList<String>();
		}
		renentDatas_7 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_7, RECENT_NAME_7);
		if (customDatas_7 == null) {
			customDatas_7 = new ArrayList<String>();
		}
		customDatas_7 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_7, CUSTOM_NAME_7);
		bankDatas_7 = new ArrayList<String>();

		if (renentDatas_8 == null) {
			renentDatas_8 = new ArrayList<String>();
		}
		renentDatas_8 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				renentDatas_8, RECENT_NAME_8);
		if (customDatas_8 == null) {
			customDatas_8 = new ArrayList<String>();
		}
		customDatas_8 = SharedPrefsUtil.getArray(WorkAddDialogActivity.this,
				customDatas_8, CUSTOM_NAME_8);
		bankDatas_8 = new ArrayList<String>();
	}

	/**
	 * Sizes the window to the width and height of the default display; the 1.0 factor leaves both
	 * values as read.
	 */
	private void setDisplay() {
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height = (int) (d.getHeight() * 1.0);
		params.width = (int) (d.getWidth() * 1.0);
		this.getWindow().setAttributes(params);

	}

	private void initView() {
		work_add_title = (TextView) findViewById(R.id.work_add_title);
		work_add_from_dialog = (RelativeLayout) findViewById(R.id.work_add_from_dialog);
		work_add_dialog_pager = (ViewPager) findViewById(R.id.work_add_dialog_pager);
		// Keeps two pages on each side of the current one attached, so neighbouring lists keep
		// their views while the user moves between pages.
		work_add_dialog_pager.setOffscreenPageLimit(2);
		// Registered before the adapter is set and before any jump, so onPageSelected can keep
		// currIndex and the title in step from the first selection on.
		work_add_dialog_pager.setOnPageChangeListener(new WrokAddOnPageChangeListener());

		work_add_scroll = (HorizontalScrollView) findViewById(R.id.work_add_scroll);
		// Summary slots 1 to 8 map to pages 0 to 7 in order, and the complete handler reads them
		// in the same order.
		work_add_show_text1 = (TextView) findViewById(R.id.work_add_show_text1);
		work_add_show_text2 = (TextView) findViewById(R.id.work_add_show_text2);
		work_add_show_text3 = (TextView) findViewById(R.id.work_add_show_text3);
		work_add_show_text4 = (TextView) findViewById(R.id.work_add_show_text4);
		work_add_show_text5 = (TextView) findViewById(R.id.work_add_show_text5);
		work_add_show_text6 = (TextView) findViewById(R.id.work_add_show_text6);
		work_add_show_text7 = (TextView) findViewById(R.id.work_add_show_text7);
		work_add_show_text8 = (TextView) findViewById(R.id.work_add_show_text8);

		left_img = (Button) findViewById(R.id.work_dialog_left_img);
		right_img = (Button) findViewById(R.id.work_dialog_reght_img);
		work_add_close = (ImageView) findViewById(R.id.work_add_close);
		work_dialog_edit = (ImageView) findViewById(R.id.work_dialog_edit);

	}

	/**
	 * Binds the close icon to the exit confirmation and the edit icon to a dialog that prepends a
	 * custom entry to the current page's list.
	 */
	private void setListener() {
		work_add_close.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// Each handler in this class passes its event to VdsAgent first and then does its
				// own work.
				VdsAgent.onClick(this, v);
				exitActivity();
			}
		});
		work_dialog_edit.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// A new MySettingDialog is built on each tap, and its child views are looked up
				// after it has been shown.
				final Dialog editDialog = new MySettingDialog(WorkAddDialogActivity.this,
						R.style.MyDialogStyleBottom);
				// editDialog is a non-null Dialog, so the instanceof test is true and the
				// VdsAgent.showDialog branch is the one taken.
				if (!(editDialog instanceof Dialog)) {
					editDialog.show();
				} else {
					VdsAgent.showDialog(editDialog);
				}
				TextView my_setting_dialog_titleText = (TextView) editDialog
						.findViewById(R.id.my_setting_dialog_titleText);
				TextView my_setting_dialog_contentText = (TextView) editDialog
						.findViewById(R.id.my_setting_dialog_contentText);
				final EditText my_setting_nickname = (EditText) editDialog
						.findViewById(R.id.my_setting_nickname);
				Button my_setting_confirm = (Button) editDialog
						.findViewById(R.id.my_setting_confirm);
				Button my_setting_cancel = (Button) editDialog
						.findViewById(R.id.my_setting_cancel);

				// The title follows currIndex at tap time; on page 2, for example, it shows the
				// prefix followed by titleString[2]. The extra content line is visible only on
				// page 0.
				my_setting_dialog_titleText.setText("输入" + titleString[currIndex]);
				if (currIndex == 0) {
					my_setting_dialog_contentText.setVisibility(View.VISIBLE);
				} else {
					my_setting_dialog_contentText.setVisibility(View.GONE);
				}

				my_setting_confirm.setText("完成");
				my_setting_confirm.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// The text is trimmed first and must then pass StringUtils.isNotBlank;
						// otherwise a toast is shown and the dialog stays open for another try.
						String editContent = my_setting_nickname.getText()
								.toString().trim();
						if (StringUtils.isNotBlank(editContent)) {
							// Custom lists are newest first and capped at 5: adding a sixth entry
							// drops the one at index 4. Duplicates are not checked. The list is
							// saved as soon as the entry is added. No case matches page 8, so on
							// that page nothing is added and the dialog stays open.
							switch (currIndex) {
							case 0:
								if (customDatas_1.size() < 5) {
									customDatas_1.add(0, editContent);
								} else {
									customDatas_1.remove(4);
									customDatas_1.add(0, editContent);
								}
								// notifyDataSetChanged makes the list re-read customDatas_1, so
								// the new entry appears as the first custom row, at position
								// recent size + 2.
								listAdapter_1.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_1, CUSTOM_NAME_1);
								editDialog.dismiss();
								break;
							case 1:
								if (customDatas_2.size() < 5) {
									customDatas_2.add(0, editContent);
								} else {
									customDatas_2.remove(4);
									customDatas_2.add(0, editContent);
								}
								listAdapter_2.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_2, CUSTOM_NAME_2);
								editDialog.dismiss();
								break;
							case 2:
								if (customDatas_3.size() < 5) {
									customDatas_3.add(0, editContent);
								} else {
									customDatas_3.remove(4);
									customDatas_3.add(0, editContent);
								}
								listAdapter_3.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_3, CUSTOM_NAME_3);
								editDialog.dismiss();
								break;
							case 3:
								if (customDatas_4.size() < 5) {
									customDatas_4.add(0, editContent);
								} else {
									customDatas_4.remove(4);
									customDatas_4.add(0, editContent);
								}
								listAdapter_4.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_4, CUSTOM_NAME_4);
								editDialog.dismiss();
								break;
							case 4:
								if (customDatas_5.size() < 5) {
									customDatas_5.add(0, editContent);
								} else {
									customDatas_5.remove(4);
									customDatas_5.add(0, editContent);
								}
								listAdapter_5.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_5, CUSTOM_NAME_5);
								editDialog.dismiss();
								break;
							case 5:
								if (customDatas_6.size() < 5) {
									customDatas_6.add(0, editContent);
								} else {
									customDatas_6.remove(4);
									customDatas_6.add(0, editContent);
								}
								listAdapter_6.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_6, CUSTOM_NAME_6);
								editDialog.dismiss();
								break;
							case 6:
								if (customDatas_7.size() < 5) {
									customDatas_7.add(0, editContent);
								} else {
									customDatas_7.remove(4);
									customDatas_7.add(0, editContent);
								}
								listAdapter_7.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_7, CUSTOM_NAME_7);
								editDialog.dismiss();
								break;
							case 7:
								if (customDatas_8.size() < 5) {
									customDatas_8.add(0, editContent);
								} else {
									customDatas_8.remove(4);
									customDatas_8.add(0, editContent);
								}
								listAdapter_8.notifyDataSetChanged();
								SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
										customDatas_8, CUSTOM_NAME_8);
								editDialog.dismiss();
								break;
							}
						} else {
							showToast(WorkAddDialogActivity.this, "内容不能为空");
						}
					}
				});
				// Cancel only dismisses; nothing has been added or saved at that point.
				my_setting_cancel.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						editDialog.dismiss();
					}
				});
			}
		});

	}

	/**
	 * Builds the nine pages, binds the note-page buttons, installs the pager adapter, loads data,
	 * applies the edit-mode pre-fill, and only then creates the eight list adapters and attaches
	 * their click and long-press handlers plus the two arrow buttons.
	 */
	private void setViewContent() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final List<View> views = new ArrayList<View>();
		// Pages are inflated without a parent; the pager adds them to itself in instantiateItem.
		View view_1 = inflater.inflate(R.layout.work_add_dialog_page_1, null);
		View view_2 = inflater.inflate(R.layout.work_add_dialog_page_2, null);
		View view_3 = inflater.inflate(R.layout.work_add_dialog_page_3, null);
		View view_4 = inflater.inflate(R.layout.work_add_dialog_page_4, null);
		View view_5 = inflater.inflate(R.layout.work_add_dialog_page_5, null);
		View view_6 = inflater.inflate(R.layout.work_add_dialog_page_6, null);
		View view_7 = inflater.inflate(R.layout.work_add_dialog_page_7, null);
		View view_8 = inflater.inflate(R.layout.work_add_dialog_page_8, null);
		View view_9 = inflater.inflate(R.layout.work_add_dialog_page_note, null);
		inflater.inflate(R.layout.work_add_dialog_page_0, null);

		// List order is page order: indices 0 to 7 are the list pages and index 8 is the note
		// page, which the switch statements and the right-arrow limit rely on.
		views.add(view_1);
		views.add(view_2);
		views.add(view_3);
		views.add(view_4);
		views.add(view_5);
		views.add(view_6);
		views.add(view_7);
		views.add(view_8);
		views.add(view_9);

		work_add_dialog_list_1 = (ListView) view_1
				.findViewById(R.id.work_add_dialog_list_1);
		work_add_dialog_list_2 = (ListView) view_2
				.findViewById(R.id.work_add_dialog_list_2);
		work_add_dialog_list_3 = (ListView) view_3
				.findViewById(R.id.work_add_dialog_list_3);
		work_add_dialog_list_4 = (ListView) view_4
				.findViewById(R.id.work_add_dialog_list_4);
		work_add_dialog_list_5 = (ListView) view_5
				.findViewById(R.id.work_add_dialog_list_5);
		work_add_dialog_list_6 = (ListView) view_6
				.findViewById(R.id.work_add_dialog_list_6);
		work_add_dialog_list_7 = (ListView) view_7
				.findViewById(R.id.work_add_dialog_list_7);
		work_add_dialog_list_8 = (ListView) view_8
				.findViewById(R.id.work_add_dialog_list_8);
		work_add_dialog_list_9 = (ListView) view_9
				.findViewById(R.id.work_add_dialog_list_9);
		// Complete, cancel and the note EditText live on the note page.
		work_add_dialog_complete = (Button) view_9
				.findViewById(R.id.work_add_dialog_complete);
		work_add_dialog_cancel = (Button) view_9
				.findViewById(R.id.work_add_dialog_cancel);

		work_add_dialog_edittext = (EditText) view_9
				.findViewById(R.id.work_add_dialog_edittext);
		work_add_dialog_cancel
				.setOnClickListener(new WorkDialogCancelClickListener());
		work_add_dialog_complete
				.setOnClickListener(new WorkDialogCompleteClickListener());

		// A fixed set of pages: each position always maps to the same View object, so that object
		// is also the key returned from instantiateItem and compared by identity in
		// isViewFromObject.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Only detaches the view; it stays in views, so instantiateItem can add the same
			// instance back when the page comes into range again and its list keeps its adapter.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position), 0);
				return views.get(position);
			}
		};
		// The pager adapter only supplies page views, so it can be set before the list data is
		// loaded.
		work_add_dialog_pager.setAdapter(pagerAdapter);

		// 初始化数据
		initData();

		// Either flag pre-fills the summaries from the "work" extra. The slot-to-field pairs match
		// the setters in WorkDialogCompleteClickListener (slot 2 to chapter, slot 3 to section and
		// so on), so fields left untouched are returned in the same places.
		if (is_modify_work || is_modify_pointsForAttention) {
			Bundle bundle = this.getIntent().getExtras();
			WorkContent work = (WorkContent) bundle.getSerializable("work");
			if (work != null) {
				workPosition = work.getPosition();
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_show_text1.setText(work.getBook() + "");
				work_add_show_text2.setVisibility(View.VISIBLE);
				work_add_show_text2.setText(work.getChapter() + "");
				work_add_show_text3.setVisibility(View.VISIBLE);
				work_add_show_text3.setText(work.getSection() + "");
				work_add_show_text4.setVisibility(View.VISIBLE);
				work_add_show_text4.setText(work.getKnowledge() + "");
				work_add_show_text5.setVisibility(View.VISIBLE);
				work_add_show_text5.setText(work.getSkill1() + "");
				work_add_show_text6.setVisibility(View.VISIBLE);
				work_add_show_text6.setText(work.getSkill2() + "");
				work_add_show_text7.setVisibility(View.VISIBLE);
				work_add_show_text7.setText(work.getType() + "");
				work_add_show_text8.setVisibility(View.VISIBLE);
				work_add_show_text8.setText(work.getTimes() + "");
				work_add_dialog_edittext.setText(work.getNote() + "");
			}

			if (is_modify_pointsForAttention) {
				// Jumps straight to the note page, index 8; onPageSelected then records 8 in
				// currIndex and hides the edit icon.
				work_add_dialog_pager.setCurrentItem(8);
			}
		}

		// Adapters are created after initData and the pre-fill, so their first getCount already
		// sees the loaded lists.
		listAdapter_1 = new ListViewAdapter_1();
		listAdapter_2 = new ListViewAdapter_2();
		listAdapter_3 = new ListViewAdapter_3();
		listAdapter_4 = new ListViewAdapter_4();
		listAdapter_5 = new ListViewAdapter_5();
		listAdapter_6 = new ListViewAdapter_6();
		listAdapter_7 = new ListViewAdapter_7();
		listAdapter_8 = new ListViewAdapter_8();

		work_add_dialog_list_1.setAdapter(listAdapter_1);
		work_add_dialog_list_2.setAdapter(listAdapter_2);
		work_add_dialog_list_3.setAdapter(listAdapter_3);
		work_add_dialog_list_4.setAdapter(listAdapter_4);
		work_add_dialog_list_5.setAdapter(listAdapter_5);
		work_add_dialog_list_6.setAdapter(listAdapter_6);
		work_add_dialog_list_7.setAdapter(listAdapter_7);
		work_add_dialog_list_8.setAdapter(listAdapter_8);

		// A tap on a choice row fills summary slot 1, promotes the choice in the recent list,
		// advances one page and saves both lists of page 0.
		work_add_dialog_list_1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				// positions 0, recent+1 and recent+custom+2 are section headers
				if (position != 0
						&& position != (renentDatas_1.size() + 1)
						&& position != (renentDatas_1.size()
								+ customDatas_1.size() + 2)) {
					// With r recent and c custom entries, recent rows are 1 to r, custom rows r +
					// 2 to r + c + 1 and library rows start at r + c + 3. With r = 2 and c = 3,
					// position 5 maps to customDatas_1 index 1 and position 8 to bankDatas_1 index
					// 0.
					if (position <= renentDatas_1.size()) {
						showText = renentDatas_1.get(position - 1);
					} else if ((renentDatas_1.size() < position)
							& (position <= (renentDatas_1.size()
									+ customDatas_1.size() + 2))) {
						showText = customDatas_1.get(position
								- renentDatas_1.size() - 2);
					} else {
						showText = bankDatas_1.get(position
								- renentDatas_1.size() - customDatas_1.size()
								- 3);
					}
					// Newest first: a choice already present is moved to the front; a new one is
					// inserted at the front, after removing index 2 when 3 or more entries are
					// held. Example: [c, b, a] plus d gives [d, c, b]; [c, b, a] plus b gives [b,
					// c, a].
					if (renentDatas_1.contains(showText)) {
						for (int index = 0; index < renentDatas_1.size(); index++) {
							if (renentDatas_1.get(index).equals(showText)) {
								renentDatas_1.remove(index);
							}
						}
						renentDatas_1.add(0, showText);
					} else if (renentDatas_1.size() < 3) {
						renentDatas_1.add(0, showText);
					} else {
						renentDatas_1.remove(2);
						renentDatas_1.add(0, showText);
					}
					// Refreshing after the reorder keeps the rows in step with the list; the
					// tapped row may now show a different entry.
					listAdapter_1.notifyDataSetChanged();
					work_add_show_text1.setText(showText);
					work_add_show_text1.setVisibility(View.VISIBLE);
					// currIndex is bumped before setCurrentItem so the next page is shown;
					// onPageSelected then assigns the selected page to currIndex as well.
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);
					// Both lists are saved right away, so the pick is stored even if onStop never
					// runs for this page.
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_1, RECENT_NAME_1);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_1, CUSTOM_NAME_1);
					// Schedules the strip to scroll to its right edge.
					scrollToEnd();
				}
			}
		});
		// Only custom rows open a delete confirmation and return true, which consumes the long
		// press so no click follows; every other row returns false. Example with r = 3 and c = 2:
		// rows 5 and 6 qualify and map to custom indices 0 and 1.
		work_add_dialog_list_1.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				boolean result = false;
				// Because & binds tighter than &&, the last two tests form one range check, r <
				// position <= r + c + 2, which together with the header exclusions leaves exactly
				// the custom rows.
				if (position != 0
						&& position != (renentDatas_1.size() + 1)
						&& position != (renentDatas_1.size() + 2 + customDatas_1
								.size())
						&& position > renentDatas_1.size()
						& position <= (renentDatas_1.size() + 2 + customDatas_1
								.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					// The message names the entry, read with the same index formula that the
					// delete below uses.
					builder.setMessage("确认删除"
							+ customDatas_1.get(position
									- renentDatas_1.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
										int which) {
									VdsAgent.onClick(this, dialog, which);
									// The index is recomputed from the captured position and the
									// recent size at the moment the user confirms.
									customDatas_1.remove(position
											- renentDatas_1.size() - 2);
									// Passes the key, the same index and the already shortened
									// list to delShared, the only persistence call on this path.
									SharedPrefsUtil.delShared(
											WorkAddDialogActivity.this,
											"custom_1", position
													- renentDatas_1.size() - 2,
											customDatas_1);
									listAdapter_1.notifyDataSetChanged();
								}
							});
					// A null listener on the negative button just lets the dialog close.
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					// create returns a non-null AlertDialog, so the VdsAgent.showDialog branch is
					// the one taken.
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});
		// Same flow as page 0 for page 1, filling summary slot 2. Example: r = 3 and c = 0 put the
		// headers at 0, 4 and 5, so library rows start at 6 with bankDatas_2 index 0.
		work_add_dialog_list_2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				if (position != 0
						&& position != (renentDatas_2.size() + 1)
						&& position != (renentDatas_2.size()
						+ customDatas_2.size() + 2)) {
					if (position <= renentDatas_2.size()) {
						showText = renentDatas_2.get(position - 1);
					} else if ((renentDatas_2.size() < position)
							& (position <= (renentDatas_2.size()
							+ customDatas_2.size() + 2))) {
						showText = customDatas_2.get(position
								- renentDatas_2.size() - 2);
					} else {
						showText = bankDatas_2.get(position
								- renentDatas_2.size() - customDatas_2.size()
								- 3);
					}
					// Same recent rule as page 0: with [b, a] held, picking c gives [c, b, a]
					// because fewer than 3 entries were held and nothing is removed.
					if (renentDatas_2.contains(showText)) {
						for (int index = 0; index < renentDatas_2.size(); index++) {
							if (renentDatas_2.get(index).equals(showText)) {
								renentDatas_2.remove(index);
							}
						}
						renentDatas_2.add(0, showText);
					} else if (renentDatas_2.size() < 3) {
						renentDatas_2.add(0, showText);
					} else {
						renentDatas_2.remove(2);
						renentDatas_2.add(0, showText);
					}
					listAdapter_2.notifyDataSetChanged();
					work_add_show_text2.setText(showText);
					work_add_show_text2.setVisibility(View.VISIBLE);
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_2, RECENT_NAME_2);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_2, CUSTOM_NAME_2);
					scrollToEnd();
				}
			}
		});
		// Custom rows only, as on page 0. With r = 1 and c = 4, rows 3 to 6 qualify, and
		// confirming on row 6 removes customDatas_2 index 3.
		work_add_dialog_list_2.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				boolean result = false;
				if (position != 0
						&& position != (renentDatas_2.size() + 1)
						&& position != (renentDatas_2.size() + 2 + customDatas_2
						.size())
						&& position > renentDatas_2.size()
						& position <= (renentDatas_2.size() + 2 + customDatas_2
						.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					builder.setMessage("确认删除"
							+ customDatas_2.get(position
							- renentDatas_2.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									customDatas_2.remove(position
											- renentDatas_2.size() - 2);
									SharedPrefsUtil.delShared(
											WorkAddDialogActivity.this,
											"custom_2", position
													- renentDatas_2.size() - 2,
											customDatas_2);
									listAdapter_2.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});
		// Page 2 version, filling slot 3. When the recent list is empty (r = 0) the first two
		// headers sit at 0 and 1, so custom rows start at 2 and map to index position - 2.
		work_add_dialog_list_3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				if (position != 0
						&& position != (renentDatas_3.size() + 1)
						&& position != (renentDatas_3.size()
						+ customDatas_3.size() + 2)) {
					if (position <= renentDatas_3.size()) {
						showText = renentDatas_3.get(position - 1);
					} else if ((renentDatas_3.size() < position)
							& (position <= (renentDatas_3.size()
							+ customDatas_3.size() + 2))) {
						showText = customDatas_3.get(position
								- renentDatas_3.size() - 2);
					} else {
						showText = bankDatas_3.get(position
								- renentDatas_3.size() - customDatas_3.size()
								- 3);
					}
					if (renentDatas_3.contains(showText)) {
						for (int index = 0; index < renentDatas_3.size(); index++) {
							if (renentDatas_3.get(index).equals(showText)) {
								renentDatas_3.remove(index);
							}
						}
						renentDatas_3.add(0, showText);
					} else if (renentDatas_3.size() < 3) {
						renentDatas_3.add(0, showText);
					} else {
						renentDatas_3.remove(2);
						renentDatas_3.add(0, showText);
					}
					listAdapter_3.notifyDataSetChanged();
					work_add_show_text3.setText(showText);
					work_add_show_text3.setVisibility(View.VISIBLE);
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_3, RECENT_NAME_3);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_3, CUSTOM_NAME_3);
					scrollToEnd();
				}
			}
		});
		// Page 2 delete; the message and the removal both use position - r - 2, so with r = 2 a
		// long press on row 4 targets customDatas_3 index 0.
		work_add_dialog_list_3.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				boolean result = false;
				if (position != 0
						&& position != (renentDatas_3.size() + 1)
						&& position != (renentDatas_3.size() + 2 + customDatas_3
						.size())
						&& position > renentDatas_3.size()
						& position <= (renentDatas_3.size() + 2 + customDatas_3
						.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					builder.setMessage("确认删除"
							+ customDatas_3.get(position
							- renentDatas_3.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									customDatas_3.remove(position
											- renentDatas_3.size() - 2);
									SharedPrefsUtil.delShared(
											WorkAddDialogActivity.this,
											"custom_3", position
													- renentDatas_3.size() - 2,
											customDatas_3);
									listAdapter_3.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});
		// Page 3 version, filling slot 4, which the complete handler stores as knowledge.
		work_add_dialog_list_4.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				if (position != 0
						&& position != (renentDatas_4.size() + 1)
						&& position != (renentDatas_4.size()
						+ customDatas_4.size() + 2)) {
					if (position <= renentDatas_4.size()) {
						showText = renentDatas_4.get(position - 1);
					} else if ((renentDatas_4.size() < position)
							& (position <= (renentDatas_4.size()
							+ customDatas_4.size() + 2))) {
						showText = customDatas_4.get(position
								- renentDatas_4.size() - 2);
					} else {
						showText = bankDatas_4.get(position
								- renentDatas_4.size() - customDatas_4.size()
								- 3);
					}
					// Moving a present entry keeps the size: with [c, b, a], picking a gives [a,
					// c, b].
					if (renentDatas_4.contains(showText)) {
						for (int index = 0; index < renentDatas_4.size(); index++) {
							if (renentDatas_4.get(index).equals(showText)) {
								renentDatas_4.remove(index);
							}
						}
						renentDatas_4.add(0, showText);
					} else if (renentDatas_4.size() < 3) {
						renentDatas_4.add(0, showText);
					} else {
						renentDatas_4.remove(2);
						renentDatas_4.add(0, showText);
					}
					listAdapter_4.notifyDataSetChanged();
					work_add_show_text4.setText(showText);
					work_add_show_text4.setVisibility(View.VISIBLE);
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);

					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_4, RECENT_NAME_4);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_4, CUSTOM_NAME_4);
					scrollToEnd();
				}
			}
		});
		// Page 3 delete. With c = 0 the range r < position <= r + 2 holds only the two header rows
		// r + 1 and r + 2, both excluded, so no row opens the dialog.
		work_add_dialog_list_4.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				boolean result = false;
				if (position != 0
						&& position != (renentDatas_4.size() + 1)
						&& position != (renentDatas_4.size() + 2 + customDatas_4
						.size())
						&& position > renentDatas_4.size()
						& position <= (renentDatas_4.size() + 2 + customDatas_4
						.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					builder.setMessage("确认删除"
							+ customDatas_4.get(position
							- renentDatas_4.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									customDatas_4.remove(position
											- renentDatas_4.size() - 2);
									SharedPrefsUtil.delShared(
											WorkAddDialogActivity.this,
											"custom_4", position
													- renentDatas_4.size() - 2,
											customDatas_4);
									listAdapter_4.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});
		// Page 4 version, filling slot 5, which the complete handler stores as skill1, then
		// advancing to page 5.
		work_add_dialog_list_5.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				if (position != 0
						&& position != (renentDatas_5.size() + 1)
						&& position != (renentDatas_5.size()
						+ customDatas_5.size() + 2)) {
					if (position <= renentDatas_5.size()) {
						showText = renentDatas_5.get(position - 1);
					} else if ((renentDatas_5.size() < position)
							& (position <= (renentDatas_5.size()
							+ customDatas_5.size() + 2))) {
						showText = customDatas_5.get(position
								- renentDatas_5.size() - 2);
					} else {
						showText = bankDatas_5.get(position
								- renentDatas_5.size() - customDatas_5.size()
								- 3);
					}
					// Same promotion rule; a pick from the custom or library section also enters
					// the recent list, so it appears in both sections afterwards.
					if (renentDatas_5.contains(showText)) {
						for (int index = 0; index < renentDatas_5.size(); index++) {
							if (renentDatas_5.get(index).equals(showText)) {
								renentDatas_5.remove(index);
							}
						}
						renentDatas_5.add(0, showText);
					} else if (renentDatas_5.size() < 3) {
						renentDatas_5.add(0, showText);
					} else {
						renentDatas_5.remove(2);
						renentDatas_5.add(0, showText);
					}
					listAdapter_5.notifyDataSetChanged();
					work_add_show_text5.setText(showText);
					work_add_show_text5.setVisibility(View.VISIBLE);
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_5, RECENT_NAME_5);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_5, CUSTOM_NAME_5);
					scrollToEnd();
				}
			}
		});
		// Page 4 delete, same custom-only rule and index formula as page 0.
		work_add_dialog_list_5.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				boolean result = false;
				if (position != 0
						&& position != (renentDatas_5.size() + 1)
						&& position != (renentDatas_5.size() + 2 + customDatas_5
						.size())
						&& position > renentDatas_5.size()
						& position <= (renentDatas_5.size() + 2 + customDatas_5
						.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					builder.setMessage("确认删除"
							+ customDatas_5.get(position
							- renentDatas_5.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									customDatas_5.remove(position
											- renentDatas_5.size() - 2);
									SharedPrefsUtil.delShared(
											WorkAddDialogActivity.this,
											"custom_5", position
													- renentDatas_5.size() - 2,
											customDatas_5);
									listAdapter_5.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});

		// Page 5 version, filling slot 6, which the complete handler stores as skill2.
		work_add_dialog_list_6.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				if (position != 0
						&& position != (renentDatas_6.size() + 1)
						&& position != (renentDatas_6.size()
						+ customDatas_6.size() + 2)) {
					if (position <= renentDatas_6.size()) {
						showText = renentDatas_6.get(position - 1);
					} else if ((renentDatas_6.size() < position)
							& (position <= (renentDatas_6.size()
							+ customDatas_6.size() + 2))) {
						showText = customDatas_6.get(position
								- renentDatas_6.size() - 2);
					} else {
						showText = bankDatas_6.get(position
								- renentDatas_6.size() - customDatas_6.size()
								- 3);
					}
					if (renentDatas_6.contains(showText)) {
						for (int index = 0; index < renentDatas_6.size(); index++) {
							if (renentDatas_6.get(index).equals(showText)) {
								renentDatas_6.remove(index);
							}
						}
						renentDatas_6.add(0, showText);
					} else if (renentDatas_6.size() < 3) {
						renentDatas_6.add(0, showText);
					} else {
						renentDatas_6.remove(2);
						renentDatas_6.add(0, showText);
					}
					listAdapter_6.notifyDataSetChanged();
					work_add_show_text6.setText(showText);
					work_add_show_text6.setVisibility(View.VISIBLE);
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_6, RECENT_NAME_6);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_6, CUSTOM_NAME_6);
					scrollToEnd();
				}
			}
		});
		// Page 5 delete; with r = 0 and c = 1, only row 2 qualifies and maps to customDatas_6
		// index 0.
		work_add_dialog_list_6.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				boolean result = false;
				if (position != 0
						&& position != (renentDatas_6.size() + 1)
						&& position != (renentDatas_6.size() + 2 + customDatas_6
						.size())
						&& position > renentDatas_6.size()
						& position <= (renentDatas_6.size() + 2 + customDatas_6
						.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					builder.setMessage("确认删除"
							+ customDatas_6.get(position
							- renentDatas_6.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									customDatas_6.remove(position
											- renentDatas_6.size() - 2);
									SharedPrefsUtil.delShared(
											WorkAddDialogActivity.this,
											"custom_6", position
													- renentDatas_6.size() - 2,
											customDatas_6);
									listAdapter_6.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});
		// Page 6 version, filling slot 7, which the complete handler stores as type.
		work_add_dialog_list_7.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				if (position != 0
						&& position != (renentDatas_7.size() + 1)
						&& position != (renentDatas_7.size()
						+ customDatas_7.size() + 2)) {
					if (position <= renentDatas_7.size()) {
						showText = renentDatas_7.get(position - 1);
					} else if ((renentDatas_7.size() < position)
							& (position <= (renentDatas_7.size()
							+ customDatas_7.size() + 2))) {
						showText = customDatas_7.get(position
								- renentDatas_7.size() - 2);
					} else {
						showText = bankDatas_7.get(position
								- renentDatas_7.size() - customDatas_7.size()
								- 3);
					}
					if (renentDatas_7.contains(showText)) {
						for (int index = 0; index < renentDatas_7.size(); index++) {
							if (renentDatas_7.get(index).equals(showText)) {
								renentDatas_7.remove(index);
							}
						}
						renentDatas_7.add(0, showText);
					} else if (renentDatas_7.size() < 3) {
						renentDatas_7.add(0, showText);
					} else {
						renentDatas_7.remove(2);
						renentDatas_7.add(0, showText);
					}
					listAdapter_7.notifyDataSetChanged();
					work_add_show_text7.setText(showText);
					work_add_show_text7.setVisibility(View.VISIBLE);
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_7, RECENT_NAME_7);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_7, CUSTOM_NAME_7);
					scrollToEnd();
				}
			}
		});
		// Page 6 delete, same rule as page 0.
		work_add_dialog_list_7.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				boolean result = false;
				if (position != 0
						&& position != (renentDatas_7.size() + 1)
						&& position != (renentDatas_7.size() + 2 + customDatas_7
						.size())
						&& position > renentDatas_7.size()
						& position <= (renentDatas_7.size() + 2 + customDatas_7
						.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					builder.setMessage("确认删除"
							+ customDatas_7.get(position
							- renentDatas_7.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									customDatas_7.remove(position
											- renentDatas_7.size() - 2);
									SharedPrefsUtil.delShared(
											WorkAddDialogActivity.this,
											"custom_7", position
													- renentDatas_7.size() - 2,
											customDatas_7);
									listAdapter_7.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});
		// Page 7 version, filling slot 8, which the complete handler stores as times. The
		// increment moves currIndex to 8, so the pick advances to the note page, where
		// onPageSelected hides the edit icon.
		work_add_dialog_list_8.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String showText = null;
				if (position != 0
						&& position != (renentDatas_8.size() + 1)
						&& position != (renentDatas_8.size()
								+ customDatas_8.size() + 2)) {
					if (position <= renentDatas_8.size()) {
						showText = renentDatas_8.get(position - 1);
					} else if ((renentDatas_8.size() < position)
							& (position <= (renentDatas_8.size()
									+ customDatas_8.size() + 2))) {
						showText = customDatas_8.get(position
								- renentDatas_8.size() - 2);
					} else {
						// Library index skips three headers plus both earlier sections: with r = 3
						// and c = 5, position 11 maps to bankDatas_8 index 0.
						showText = bankDatas_8.get(position
								- renentDatas_8.size() - customDatas_8.size()
								- 3);
					}

					if (renentDatas_8.contains(showText)) {
						for (int index = 0; index < renentDatas_8.size(); index++) {
							if (renentDatas_8.get(index).equals(showText)) {
								renentDatas_8.remove(index);
							}
						}
						renentDatas_8.add(0, showText);
					} else if (renentDatas_8.size() < 3) {
						renentDatas_8.add(0, showText);
					} else {
						renentDatas_8.remove(2);
						renentDatas_8.add(0, showText);
					}
					listAdapter_8.notifyDataSetChanged();
					work_add_show_text8.setText(showText);
					work_add_show_text8.setVisibility(View.VISIBLE);
					currIndex++;
					work_add_dialog_pager.setCurrentItem(currIndex);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_8, RECENT_NAME_8);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_8, CUSTOM_NAME_8);
					scrollToEnd();
				}
			}
		});
		// Page 7 delete, same rule as page 0.
		work_add_dialog_list_8.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				boolean result = false;
				if (position != 0
						&& position != (renentDatas_8.size() + 1)
						&& position != (renentDatas_8.size() + 2 + customDatas_8
								.size())
						&& position > renentDatas_8.size()
						& position <= (renentDatas_8.size() + 2 + customDatas_8
								.size())) {
					AlertDialog.Builder builder = new Builder(
							WorkAddDialogActivity.this);
					builder.setTitle("删除提示");
					builder.setMessage("确认删除"
							+ customDatas_8.get(position
									- renentDatas_8.size() - 2) + "?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
										int which) {
									VdsAgent.onClick(this, dialog, which);
                                    customDatas_8.remove(position
                                            - renentDatas_8.size() - 2);
                                    SharedPrefsUtil.delShared(
                                            WorkAddDialogActivity.this,
                                            "custom_8", position
                                                    - renentDatas_8.size() - 2,
                                            customDatas_8);
                                    listAdapter_8.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消",null);
					AlertDialog dialog = builder.create();
					if (!(dialog instanceof AlertDialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
					result = true;
				}
				return result;
			}
		});

		// Moves one page left, stopping at 0, and saves the lists of the page it moves to, not the
		// page it leaves. Example: from page 3, currIndex becomes 2 and renentDatas_3 and
		// customDatas_3 are saved.
		left_img.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (currIndex > 0) {
					currIndex--;
				}
				switch (currIndex) {
				case 0:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_1, RECENT_NAME_1);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_1, CUSTOM_NAME_1);
					break;
				case 1:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_2, RECENT_NAME_2);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_2, CUSTOM_NAME_2);
					break;
				case 2:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_3, RECENT_NAME_3);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_3, CUSTOM_NAME_3);
					break;
				case 3:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_4, RECENT_NAME_4);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_4, CUSTOM_NAME_4);
					break;
				case 4:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_5, RECENT_NAME_5);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_5, CUSTOM_NAME_5);
					break;
				case 5:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_6, RECENT_NAME_6);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_6, CUSTOM_NAME_6);
					break;
				case 6:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_7, RECENT_NAME_7);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_7, CUSTOM_NAME_7);
					break;
				case 7:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_8, RECENT_NAME_8);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_8, CUSTOM_NAME_8);
					break;
				}
				// The pager moves only after the save; onPageSelected then assigns the same page
				// to currIndex.
				work_add_dialog_pager.setCurrentItem(currIndex);
			}
		});
		// Moves one page right, stopping at index 8 (views.size() - 1), then saves the target
		// page's lists; when the target is the note page no case matches and nothing is saved.
		right_img.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (currIndex < views.size() - 1) {
					currIndex++;
				}
				switch (currIndex) {
				case 0:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_1, RECENT_NAME_1);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_1, CUSTOM_NAME_1);
					break;
				case 1:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_2, RECENT_NAME_2);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_2, CUSTOM_NAME_2);
					break;
				case 2:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_3, RECENT_NAME_3);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_3, CUSTOM_NAME_3);
					break;
				case 3:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_4, RECENT_NAME_4);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_4, CUSTOM_NAME_4);
					break;
				case 4:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_5, RECENT_NAME_5);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_5, CUSTOM_NAME_5);
					break;
				case 5:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_6, RECENT_NAME_6);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_6, CUSTOM_NAME_6);
					break;
				case 6:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_7, RECENT_NAME_7);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_7, CUSTOM_NAME_7);
					break;
				case 7:
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							renentDatas_8, RECENT_NAME_8);
					SharedPrefsUtil.saveArray(WorkAddDialogActivity.this,
							customDatas_8, CUSTOM_NAME_8);
					break;
				}
				work_add_dialog_pager.setCurrentItem(currIndex);
			}
		});

	}

	/**
	 * Keeps the header title, the edit icon and currIndex in step with the shown page, whatever
	 * moved it: a swipe, an arrow button, a list pick or the edit-mode jump.
	 */
	public class WrokAddOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Pages 0 to 6 only change the title. The edit icon changes only on page 7 (shown) and
			// page 8 (hidden), so on other pages it keeps whatever state the last of those two
			// set.
			switch (position) {
			case 0:
				work_add_title.setText(titleString[position]);
				break;
			case 1:
				work_add_title.setText(titleString[position]);
				break;
			case 2:
				work_add_title.setText(titleString[position]);
				break;
			case 3:
				work_add_title.setText(titleString[position]);
				break;
			case 4:
				work_add_title.setText(titleString[position]);
				break;
			case 5:
				work_add_title.setText(titleString[position]);
				break;
			case 6:
				work_add_title.setText(titleString[position]);
				break;
			case 7:
				work_dialog_edit.setVisibility(View.VISIBLE);
				work_add_title.setText(titleString[position]);
				break;
			case 8:
				work_dialog_edit.setVisibility(View.GONE);
				// The fixed text is the same as titleString[8].
				work_add_title.setText("注意事项");
				break;

			default:
				break;
			}
			// Assigned for every position, so after any selection currIndex equals the page shown.
			currIndex = position;
		}

	}

	/**
	 * Scrolls the strip by its own measured width; HorizontalScrollView clamps scrollTo to its
	 * content range, so this lands at the right edge whenever the content is wider than the view.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			work_add_scroll.scrollTo(work_add_scroll.getMeasuredWidth(), 0);
		}
	};

	/**
	 * Feeds page 0's ListView as one flat list of three headers and three sections. Headers are
	 * fresh TextViews and choice rows use a ViewHolder layout. myView, myLastPosition and
	 * myLastVisibility remember the last row whose image changeImageVisable toggled.
	 */
	class ListViewAdapter_1 extends BaseAdapter {
		/**
		 * holder, view and title are scratch fields reassigned on every getView call rather than
		 * locals.
		 */
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private View myView;
		private int myLastPosition = -1;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// Three extra rows for the headers. Example: 2 recent, 1 custom and 0 library entries
			// give 6 rows: header, 2 recent, header, 1 custom, header.
			return renentDatas_1.size() + customDatas_1.size()
					+ bankDatas_1.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			// Header positions yield null; other positions use the same section mapping as the
			// click handler.
			if (position != 0
					&& position != (renentDatas_1.size() + 1)
					&& position != (renentDatas_1.size() + customDatas_1.size() + 2)) {
				if (position <= renentDatas_1.size()) {
					title = renentDatas_1.get(position - 1);
				} else if ((renentDatas_1.size() < position)
						& (position <= (renentDatas_1.size()
								+ customDatas_1.size() + 2))) {
					title = customDatas_1.get(position - renentDatas_1.size()
							- 2);
				} else {
					title = bankDatas_1.get(position - renentDatas_1.size()
							- customDatas_1.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new header TextView, size 18 in colour #FF7575, is built on each call; it is
			// returned only for the three header positions.
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_1.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_1.size() + customDatas_1.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				// A recycled view is reused only when it is neither a TextView nor a LinearLayout,
				// so a header TextView is never filled in as a choice row; in those cases a fresh
				// row is inflated and tagged with its ViewHolder.
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_1.size()) {
					title = renentDatas_1.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_1.size() < position)
						& (position <= (renentDatas_1.size()
								+ customDatas_1.size() + 2))) {
					title = customDatas_1.get(position - renentDatas_1.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_1.get(position - renentDatas_1.size()
							- customDatas_1.size() - 3);
					holder.text1.setText(title);
					// Library rows restore the image only for the row last toggled, using
					// myLastPosition and myLastVisibility. The comparison uses position - 1 when
					// the recent list has fewer than 3 entries and lacks the title, and position
					// otherwise.
					if (renentDatas_1.contains(title)) {
						if (myLastPosition == position) {
							holder.image1.setVisibility(myLastVisibility);
						} else {
							holder.image1.setVisibility(View.GONE);
						}
					} else {
						// With myLastPosition at its initial -1, position - 1 matches only
						// position 0, which is a header, so library images stay GONE until
						// changeImageVisable records a row.
						if (renentDatas_1.size() < 3) {
							if (myLastPosition == position - 1) {
								holder.image1.setVisibility(myLastVisibility);
							} else {
								holder.image1.setVisibility(View.GONE);
							}
						} else {
							if (myLastPosition == position) {
								holder.image1.setVisibility(myLastVisibility);
							} else {
								holder.image1.setVisibility(View.GONE);
							}
						}
					}
				}
				return view;
			}
			return result;
		}

		/**
		 * Caches the row's text and image views so a reused row skips findViewById.
		 */
		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		/**
		 * Toggles the image on the given row and mirrors that state into summary slot 1: shown
		 * puts showText in the slot and focuses the strip, hidden clears and hides the slot.
		 */
		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			// When a different row was toggled last and its image is still visible, that earlier
			// row is cleared first.
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			// Records this row as the last toggled one before reading its state, so getView can
			// restore it later.
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Page 1 adapter with the same row layout and section mapping as ListViewAdapter_1; its
	 * getView sets only the text of library rows and leaves their image as the inflated or
	 * recycled view has it.
	 */
	class ListViewAdapter_2 extends BaseAdapter {
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private View myView;
		private int myLastPosition = -1;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// Example: 3 recent, 5 custom and 0 library entries give 11 rows, with headers at 0, 4
			// and 10.
			return renentDatas_2.size() + customDatas_2.size()
					+ bankDatas_2.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			if (position != 0
					&& position != (renentDatas_2.size() + 1)
					&& position != (renentDatas_2.size() + customDatas_2.size() + 2)) {
				if (position <= renentDatas_2.size()) {
					title = renentDatas_2.get(position - 1);
				} else if ((renentDatas_2.size() < position)
						& (position <= (renentDatas_2.size()
								+ customDatas_2.size() + 2))) {
					title = customDatas_2.get(position - renentDatas_2.size()
							- 2);
				} else {
					title = bankDatas_2.get(position - renentDatas_2.size()
							- customDatas_2.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_2.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_2.size() + customDatas_2.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_2.size()) {
					title = renentDatas_2.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_2.size() < position)
						& (position <= (renentDatas_2.size()
								+ customDatas_2.size() + 2))) {
					title = customDatas_2.get(position - renentDatas_2.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_2.get(position - renentDatas_2.size()
							- customDatas_2.size() - 3);
					holder.text1.setText(title);
				}
				return view;
			}
			return result;
		}

		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		/**
		 * Same toggle and bookkeeping as in ListViewAdapter_1.
		 */
		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Page 2 adapter, built the same way as ListViewAdapter_2.
	 */
	class ListViewAdapter_3 extends BaseAdapter {
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private View myView;
		private int myLastPosition = -1;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// With all lists empty the count is 3 and rows 0, 1 and 2 are the three headers, so
			// every tap and long press is ignored.
			return renentDatas_3.size() + customDatas_3.size()
					+ bankDatas_3.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			if (position != 0
					&& position != (renentDatas_3.size() + 1)
					&& position != (renentDatas_3.size() + customDatas_3.size() + 2)) {
				if (position <= renentDatas_3.size()) {
					title = renentDatas_3.get(position - 1);
				} else if ((renentDatas_3.size() < position)
						& (position <= (renentDatas_3.size()
								+ customDatas_3.size() + 2))) {
					title = customDatas_3.get(position - renentDatas_3.size()
							- 2);
				} else {
					title = bankDatas_3.get(position - renentDatas_3.size()
							- customDatas_3.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_3.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_3.size() + customDatas_3.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_3.size()) {
					title = renentDatas_3.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_3.size() < position)
						& (position <= (renentDatas_3.size()
								+ customDatas_3.size() + 2))) {
					title = customDatas_3.get(position - renentDatas_3.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_3.get(position - renentDatas_3.size()
							- customDatas_3.size() - 3);
					holder.text1.setText(title);
				}
				return view;
			}
			return result;
		}

		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Page 3 adapter, built the same way as ListViewAdapter_2.
	 */
	class ListViewAdapter_4 extends BaseAdapter {
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private View myView;
		private int myLastPosition = -1;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// Example: 1 recent and 0 custom entries put the headers at 0, 2 and 3.
			return renentDatas_4.size() + customDatas_4.size()
					+ bankDatas_4.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			if (position != 0
					&& position != (renentDatas_4.size() + 1)
					&& position != (renentDatas_4.size() + customDatas_4.size() + 2)) {
				if (position <= renentDatas_4.size()) {
					title = renentDatas_4.get(position - 1);
				} else if ((renentDatas_4.size() < position)
						& (position <= (renentDatas_4.size()
								+ customDatas_4.size() + 2))) {
					title = customDatas_4.get(position - renentDatas_4.size()
							- 2);
				} else {
					title = bankDatas_4.get(position - renentDatas_4.size()
							- customDatas_4.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_4.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_4.size() + customDatas_4.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_4.size()) {
					title = renentDatas_4.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_4.size() < position)
						& (position <= (renentDatas_4.size()
								+ customDatas_4.size() + 2))) {
					title = customDatas_4.get(position - renentDatas_4.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_4.get(position - renentDatas_4.size()
							- customDatas_4.size() - 3);
					holder.text1.setText(title);
				}
				return view;
			}
			return result;
		}

		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Page 4 adapter, built the same way as ListViewAdapter_2.
	 */
	class ListViewAdapter_5 extends BaseAdapter {
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private View myView;
		private int myLastPosition = -1;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// Example: 2 recent, 2 custom and 0 library entries give 7 rows, with headers at 0, 3
			// and 6.
			return renentDatas_5.size() + customDatas_5.size()
					+ bankDatas_5.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			if (position != 0
					&& position != (renentDatas_5.size() + 1)
					&& position != (renentDatas_5.size() + customDatas_5.size() + 2)) {
				if (position <= renentDatas_5.size()) {
					title = renentDatas_5.get(position - 1);
				} else if ((renentDatas_5.size() < position)
						& (position <= (renentDatas_5.size()
								+ customDatas_5.size() + 2))) {
					title = customDatas_5.get(position - renentDatas_5.size()
							- 2);
				} else {
					title = bankDatas_5.get(position - renentDatas_5.size()
							- customDatas_5.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_5.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_5.size() + customDatas_5.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_5.size()) {
					title = renentDatas_5.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_5.size() < position)
						& (position <= (renentDatas_5.size()
								+ customDatas_5.size() + 2))) {
					title = customDatas_5.get(position - renentDatas_5.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_5.get(position - renentDatas_5.size()
							- customDatas_5.size() - 3);
					holder.text1.setText(title);
				}
				return view;
			}
			return result;
		}

		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Page 5 adapter, built the same way as ListViewAdapter_2.
	 */
	class ListViewAdapter_6 extends BaseAdapter {
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private int myLastPosition = -1;
		private View myView;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// Growing a list by one shifts every later section down one row, which is why each
			// pick and delete calls notifyDataSetChanged.
			return renentDatas_6.size() + customDatas_6.size()
					+ bankDatas_6.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			if (position != 0
					&& position != (renentDatas_6.size() + 1)
					&& position != (renentDatas_6.size() + customDatas_6.size() + 2)) {
				if (position <= renentDatas_6.size()) {
					title = renentDatas_6.get(position - 1);
				} else if ((renentDatas_6.size() < position)
						& (position <= (renentDatas_6.size()
								+ customDatas_6.size() + 2))) {
					title = customDatas_6.get(position - renentDatas_6.size()
							- 2);
				} else {
					title = bankDatas_6.get(position - renentDatas_6.size()
							- customDatas_6.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_6.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_6.size() + customDatas_6.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_6.size()) {
					title = renentDatas_6.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_6.size() < position)
						& (position <= (renentDatas_6.size()
								+ customDatas_6.size() + 2))) {
					title = customDatas_6.get(position - renentDatas_6.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_6.get(position - renentDatas_6.size()
							- customDatas_6.size() - 3);
					holder.text1.setText(title);
				}
				return view;
			}
			return result;
		}

		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Page 6 adapter, built the same way as ListViewAdapter_2.
	 */
	class ListViewAdapter_7 extends BaseAdapter {
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private View myView;
		private int myLastPosition = -1;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// Example: 3 recent and 1 custom entry put the custom row at 5 and the library header
			// at 6.
			return renentDatas_7.size() + customDatas_7.size()
					+ bankDatas_7.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			if (position != 0
					&& position != (renentDatas_7.size() + 1)
					&& position != (renentDatas_7.size() + customDatas_7.size() + 2)) {
				if (position <= renentDatas_7.size()) {
					title = renentDatas_7.get(position - 1);
				} else if ((renentDatas_7.size() < position)
						& (position <= (renentDatas_7.size()
								+ customDatas_7.size() + 2))) {
					title = customDatas_7.get(position - renentDatas_7.size()
							- 2);
				} else {
					title = bankDatas_7.get(position - renentDatas_7.size()
							- customDatas_7.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_7.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_7.size() + customDatas_7.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_7.size()) {
					title = renentDatas_7.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_7.size() < position)
						& (position <= (renentDatas_7.size()
								+ customDatas_7.size() + 2))) {
					title = customDatas_7.get(position - renentDatas_7.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_7.get(position - renentDatas_7.size()
							- customDatas_7.size() - 3);
					holder.text1.setText(title);
				}
				return view;
			}
			return result;
		}

		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Page 7 adapter, built the same way as ListViewAdapter_2.
	 */
	class ListViewAdapter_8 extends BaseAdapter {
		ViewHolder holder = null;
		View view = null;
		String title = null;
		private int myLastPosition = -1;
		private View myView;
		private int myLastVisibility;

		@Override
		public int getCount() {
			// Example: 0 recent and 5 custom entries put custom rows at 2 to 6 and the library
			// header at 7.
			return renentDatas_8.size() + customDatas_8.size()
					+ bankDatas_8.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			String title = null;
			if (position != 0
					&& position != (renentDatas_8.size() + 1)
					&& position != (renentDatas_8.size() + customDatas_8.size() + 2)) {
				if (position <= renentDatas_8.size()) {
					title = renentDatas_8.get(position - 1);
				} else if ((renentDatas_8.size() < position)
						& (position <= (renentDatas_8.size()
								+ customDatas_8.size() + 2))) {
					title = customDatas_8.get(position - renentDatas_8.size()
							- 2);
				} else {
					title = bankDatas_8.get(position - renentDatas_8.size()
							- customDatas_8.size() - 3);
				}
			}
			return title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result = new TextView(getApplicationContext());
			if (position == 0) {
				result.setText("最近使用");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_8.size() + 1)) {
				result.setText("自定义");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else if (position == (renentDatas_8.size() + customDatas_8.size() + 2)) {
				result.setText("系统库");
				result.setTextColor(Color.parseColor("#FF7575"));
				result.setTextSize(18);
			} else {
				if ((convertView == null) || (convertView instanceof TextView)
						|| (convertView instanceof LinearLayout)) {
					view = View.inflate(getApplicationContext(),
							R.layout.work_add_dialog_page_1_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) view
							.findViewById(R.id.work_add_dialog_item_text_1);
					holder.image1 = (ImageView) view
							.findViewById(R.id.work_add_dialog_item_img_1);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				if (position <= renentDatas_8.size()) {
					title = renentDatas_8.get(position - 1);
					holder.text1.setText(title);
				} else if ((renentDatas_8.size() < position)
						& (position <= (renentDatas_8.size()
								+ customDatas_8.size() + 2))) {
					title = customDatas_8.get(position - renentDatas_8.size()
							- 2);
					holder.text1.setText(title);
				} else {
					title = bankDatas_8.get(position - renentDatas_8.size()
							- customDatas_8.size() - 3);
					holder.text1.setText(title);
				}
				return view;
			}
			return result;
		}

		public class ViewHolder {
			TextView text1;
			ImageView image1;
		}

		public void changeImageVisable(View view, int position, String showText) {
			ViewHolder holder;
			if (null != myView && myLastPosition != position) {
				holder = (ViewHolder) myView.getTag();
				switch (holder.image1.getVisibility()) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.image1.setVisibility(View.GONE);
					myLastVisibility = View.GONE;
					work_add_show_text1.setText("");
					work_add_show_text1.setVisibility(View.GONE);
					break;
				}
			}
			myLastPosition = position;
			myView = view;
			holder = (ViewHolder) view.getTag();
			switch (holder.image1.getVisibility()) {
			case View.GONE:
				holder.image1.setVisibility(View.VISIBLE);
				myLastVisibility = View.VISIBLE;
				work_add_show_text1.setText(showText);
				work_add_show_text1.setVisibility(View.VISIBLE);
				work_add_scroll.requestFocus();
				break;
			case View.VISIBLE:
				holder.image1.setVisibility(View.GONE);
				myLastVisibility = View.GONE;
				work_add_show_text1.setText("");
				work_add_show_text1.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Reads the eight summary slots and the note, requires at least one of the first seven slots
	 * to be non-empty after trimming, and returns a WorkContent under workData with RESULT_OK.
	 */
	class WorkDialogCompleteClickListener implements View.OnClickListener {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			String textName = work_add_show_text1.getText().toString().trim();
			String trachs = work_add_show_text2.getText().toString().trim();
			String chapter = work_add_show_text3.getText().toString().trim();
			String commonSense = work_add_show_text4.getText().toString().trim();
			String handSkills = work_add_show_text5.getText().toString().trim();
			String coordinationSkills = work_add_show_text6.getText().toString().trim();
			String exerciseIntensity = work_add_show_text7.getText().toString().trim();
			String numberTimes = work_add_show_text8.getText().toString().trim();
			// The note is taken untrimmed, unlike the slots.
			String pointsForAttention = work_add_dialog_edittext.getText().toString();

			// Slot 8 and the note are not part of this check, so choosing only a times value, or
			// writing only a note, still shows the toast.
			if ("".equals(textName) && "".equals(trachs) && "".equals(chapter)
					&& "".equals(commonSense) && "".equals(handSkills)
					&& "".equals(coordinationSkills) && "".equals(exerciseIntensity)) {
				showToast(getApplicationContext(), "请至少选择一项！");
			} else {
				Intent intent = new Intent();
				WorkContent work = new WorkContent();
				work.setBook(textName);
				work.setChapter(trachs);
				work.setSection(chapter);
				work.setKnowledge(commonSense);
				work.setSkill1(handSkills);
				work.setSkill2(coordinationSkills);
				work.setType(exerciseIntensity);
				work.setTimes(numberTimes);
				work.setNote(pointsForAttention);
				// Star is reset to false and position carries workPosition, so the caller gets
				// back the position it sent.
				work.setStar(false);
				work.setPosition(workPosition);
				intent.putExtra("workData", work);
				// setResult comes before finish so the result is delivered; setShared clears the
				// edit flags first so the next launch starts as a new entry.
				setResult(RESULT_OK, intent);
				setShared();
				finish();
			}
		}
	}

	/**
	 * Cancel on the note page goes through the same confirmation as the close icon.
	 */
	class WorkDialogCancelClickListener implements View.OnClickListener {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			exitActivity();
		}
	}

	/**
	 * Saves only the lists of the page currIndex points at; pages 0 to 7 are covered and the note
	 * page, index 8, saves nothing. Other pages depend on the saves made when they were picked on
	 * or navigated to.
	 */
	@Override
	protected void onStop() {
		switch (currIndex) {
		case 0:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_1, RECENT_NAME_1);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_1, CUSTOM_NAME_1);
			break;
		case 1:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_2, RECENT_NAME_2);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_2, CUSTOM_NAME_2);
			break;
		case 2:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_3, RECENT_NAME_3);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_3, CUSTOM_NAME_3);
			break;
		case 3:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_4, RECENT_NAME_4);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_4, CUSTOM_NAME_4);
			break;
		case 4:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_5, RECENT_NAME_5);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_5, CUSTOM_NAME_5);
			break;
		case 5:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_6, RECENT_NAME_6);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_6, CUSTOM_NAME_6);
			break;
		case 6:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_7, RECENT_NAME_7);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_7, CUSTOM_NAME_7);
			break;
		case 7:
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, renentDatas_8, RECENT_NAME_8);
			SharedPrefsUtil
					.saveArray(WorkAddDialogActivity.this, customDatas_8, CUSTOM_NAME_8);
			break;
		}
		super.onStop();
	}

	/**
	 * Any key, not only back, opens the exit confirmation. Back is consumed here; other keys are
	 * still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		exitActivity();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks whether to end editing. Only the positive button clears the edit flags and closes
	 * through finishActivity; this path sets no result here.
	 */
	private void exitActivity() {
		AlertDialog.Builder builder = new Builder(WorkAddDialogActivity.this);
		builder.setTitle("亲");
		builder.setMessage("是否结束此次编辑？");
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						// Flags are cleared before closing so a later launch does not reopen in
						// edit mode.
						setShared();
						dialog.dismiss();
						finishActivity();
					}
				});
		builder.setNegativeButton("否",null);
		AlertDialog dialog = builder.create();
		if (!(dialog instanceof AlertDialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
	}

	/**
	 * A new Handler on the calling thread posts runnable after 200 ms, which lets the layout pass
	 * triggered by the new summary text run first, so the scroll reaches the updated end. Quick
	 * successive picks each queue their own post.
	 */
	private void scrollToEnd() {
		Handler handler = new Handler();
		handler.postDelayed(runnable, 200);
	}
}
