/*
 * Lets a teacher choose which students of one course to include, then hands the choice back to the
 * calling screen. On opening it reads the course id, organisation id and current selection from
 * the intent, then fetches the course's students. After the download, a handler message marks
 * those already chosen and fills the list. Students can be filtered by name, ticked one by one or
 * all at once. Throughout, selectStu holds the chosen students and allStu the full roster, and
 * both lists share the same bean objects.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ManyCourseStuBean;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择学员
 * 
 * 
 */
public class SelectedStuAct extends BaseActivity implements View.OnClickListener {
	private Button backButton, titleRightButton;
	private TextView titleText;
	private CheckBox cb_allState;
	private LinearLayout ll_checkWork, ll_checkBody;
	private ListView lv_checkData;
	private EditText select_stuSearchEt;
	private NetAsynTask asynTask;
	/**
	 * Both ids come from the starting intent and are sent as the request parameters for the
	 * student download.
	 */
	private int courseId = 0, orgId = 0;
	/**
	 * allStu is filled once by the network callback; searchStu is rebuilt on each search;
	 * selectStu starts as the caller's list and is returned on confirm.
	 */
	private List<ManyCourseStuBean> allStu = new ArrayList<ManyCourseStuBean>(),
			selectStu = new ArrayList<ManyCourseStuBean>(), searchStu = new ArrayList<ManyCourseStuBean>();
	/**
	 * Recreated whenever the list switches between the full roster and search results, so getItem
	 * always reads the list currently shown.
	 */
	private AllCourseStuAdapter adapter;
	/**
	 * Captured once when the screen opens; every expiry check compares against this value, not the
	 * live clock.
	 */
	private long currTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_student);
		findViews();
		setListener();
	}

	private void findViews() {
		Intent intent = getIntent();
		courseId = intent.getExtras().getInt("courseId");
		orgId = intent.getExtras().getInt("orgId");
		// The caller must supply this list; selectStu.size() on the next line requires it to be
		// non-null.
		selectStu = (List<ManyCourseStuBean>) intent.getSerializableExtra("selectStu");
		currTime = System.currentTimeMillis();
		System.out.println(courseId + "----" + orgId + "===" + selectStu.size() + "----" + currTime);
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		ll_checkWork = (LinearLayout) findViewById(R.id.ll_checkWork);
		cb_allState = (CheckBox) findViewById(R.id.cb_allState);
		lv_checkData = (ListView) findViewById(R.id.lv_checkData);
		ll_checkBody = (LinearLayout) findViewById(R.id.ll_checkBody);
		select_stuSearchEt = (EditText) findViewById(R.id.select_stuSearchEt);
		titleText.setText("选择学员");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("确定");
		titleRightButton.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<>();
		map.put("org_id", orgId);
		map.put("course_id", courseId);
		// The task must be built before execute, since initStudentCourseTask is what assigns
		// asynTask.
		initStudentCourseTask();
		asynTask.execute(map);
	}

	private void setListener() {
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		ll_checkWork.setOnClickListener(this);
		select_stuSearchEt.addTextChangedListener(watcher);
		select_stuSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs the search on the send action or an Enter key event; any other action
				// returns false so the system handles it.
				if (actionId == EditorInfo.IME_ACTION_SEND ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String prefixString = v.getText().toString().trim();
					// Emptied first so results from an earlier search do not accumulate.
					if (searchStu.size() > 0) {
						searchStu.clear();
					}
					for (int i = 0; i < allStu.size(); i++) {
						ManyCourseStuBean stu = allStu.get(i);
						if ((stu.getStudentName().startsWith(prefixString)) ||
								(stu.getStudentName().indexOf(prefixString.toString()) != -1)) {
							searchStu.add(stu);
						}
					}
					for (int i = 0; i < searchStu.size(); i++) {

					}
					// Re-marks matches already chosen, comparing by studentUuid, so their boxes
					// show ticked in the filtered list.
					if (selectStu.size() > 0) {
						for (int i = 0; i < selectStu.size(); i++) {
							ManyCourseStuBean stu1 = selectStu.get(i);
							for (int j = 0; j < searchStu.size(); j++) {
								ManyCourseStuBean stu2 = searchStu.get(j);
								if (stu1.getStudentUuid().equals(stu2.getStudentUuid())) {
									stu2.setSelected(true);
								}
							}
						}
					}
					adapter = new AllCourseStuAdapter(searchStu);
					lv_checkData.setAdapter(adapter);
					return true;
				}
				return false;
			}
		});
		lv_checkData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The row's holder was stored as the view tag in getView, so the checkbox can be
				// toggled directly.
				AllCourseStuAdapter.ViewHolder holder = (AllCourseStuAdapter.ViewHolder) view.getTag();
				ManyCourseStuBean stu = (ManyCourseStuBean) adapter.getItem(position);
				// An expireTime of 0 or less means no expiry, so the row is always selectable; a
				// positive value blocks selection once it is at or before currTime. For example,
				// expireTime equal to currTime shows the expired toast.
				if (stu.getExpireTime() > 0) {
					if (currTime < stu.getExpireTime()) {
						holder.cb_check_item.toggle();
						// The bean's flag mirrors the checkbox so that rebinding by the adapter
						// keeps the tick.
						stu.setSelected((holder.cb_check_item.isChecked()));
						if (!holder.cb_check_item.isChecked()) {
							for (int i = 0; i < selectStu.size(); i++) {
								ManyCourseStuBean stu1 = selectStu.get(i);
								// Only the first entry with the same studentUuid is removed.
								if (stu.getStudentUuid().equals(stu1.getStudentUuid())) {
									selectStu.remove(stu1);
									break;
								}
							}
							// Removing any one student means the roster is no longer fully
							// selected.
							cb_allState.setChecked(false);
						} else {
							selectStu.add(stu);
							// Select-all is ticked only when the selection count reaches the full
							// roster size, e.g. 5 of 5.
							if (selectStu.size() == allStu.size()) {
								cb_allState.setChecked(true);
							}
						}
						adapter.notifyDataSetChanged();
						System.out.println("selected:" + selectStu.size());
					} else {
						Utils.toast(SelectedStuAct.this, "该学生此课程已过期");
					}
				} else {
					// Students with no expiry follow the same toggle-and-sync steps without the
					// date check.
					holder.cb_check_item.toggle();
					stu.setSelected((holder.cb_check_item.isChecked()));
					if (!holder.cb_check_item.isChecked()) {
						for (int i = 0; i < selectStu.size(); i++) {
							ManyCourseStuBean stu1 = selectStu.get(i);
							if (stu.getStudentUuid().equals(stu1.getStudentUuid())) {
								selectStu.remove(stu1);
								break;
							}
						}
						cb_allState.setChecked(false);
					} else {
						selectStu.add(stu);
						if (selectStu.size() == allStu.size()) {
							cb_allState.setChecked(true);
						}
					}
					adapter.notifyDataSetChanged();
					System.out.println("selected:" + selectStu.size());
				}
			}

		});
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Only reacts when the field becomes blank: it restores the full roster in place of
			// search results.
			if (!StringUtils.isNotBlank(select_stuSearchEt.getText().toString().trim())) {
				if (allStu.size() > 0) {
					// Restores ticks by studentUuid in case the selection changed while a search
					// view was shown.
					if (selectStu.size() > 0) {
						for (int i = 0; i < selectStu.size(); i++) {
							ManyCourseStuBean stu1 = selectStu.get(i);
							for (int j = 0; j < allStu.size(); j++) {
								ManyCourseStuBean stu2 = allStu.get(j);
								if (stu1.getStudentUuid().equals(stu2.getStudentUuid())) {
									stu2.setSelected(true);
								}
							}
						}
					}
					adapter = new AllCourseStuAdapter(allStu);
					lv_checkData.setAdapter(adapter);
				}
			}
		}
	};

	/**
	 * Message 1 is posted once the download has been parsed; the list and select-all box are
	 * updated here, not inside the network callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (allStu.size() > 0) {
						// Marks every downloaded student whose studentUuid appears in the incoming
						// selection.
						if (selectStu.size() > 0) {
							for (int i = 0; i < selectStu.size(); i++) {
								String seleStu = selectStu.get(i).getStudentUuid();
								for (int j = 0; j < allStu.size(); j++) {
									String allStudent = allStu.get(j).getStudentUuid();
									if (seleStu.equals(allStudent)) {
										allStu.get(j).setSelected(true);
									}
								}
							}
							// Compares counts only: if all 3 downloaded students were
							// pre-selected, select-all starts ticked.
							if (allStu.size() == selectStu.size()) {
								cb_allState.setChecked(true);
							} else {
								cb_allState.setChecked(false);
							}
						}
						// Built even when nothing was pre-selected, so the roster is always shown
						// once data arrives.
						adapter = new AllCourseStuAdapter(allStu);
						lv_checkData.setAdapter(adapter);
					}
					break;

				default:
					break;
			}
		}
	};

	private void initStudentCourseTask() {
		asynTask = new NetAsynTask("Teacher_Course", "https://app-server.example/app/schedule/getRecordByCid",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						System.out.println("获取学生");
						JSONObject dataObject;
						try {
							dataObject = new JSONObject(result);
							// A false success flag shows a failure toast and leaves allStu empty.
							boolean success = dataObject.getBoolean("success");
							if (success) {
								JSONArray dataArr = dataObject.getJSONArray("data");
								for (int i = 0; i < dataArr.length(); i++) {
									JSONObject dataStu = dataArr.getJSONObject(i);
									int id = dataStu.getInt("id");
									String studentName = dataStu.getString("studentName");
									String studentUuid = dataStu.getString("studentUuid");
									long expireTime = dataStu.getLong("expireTime");
									int passedHours = dataStu.getInt("passedHours");
									int purchasedHours = dataStu.getInt("purchasedHours");
									// restedHours is read as a string. Blank becomes 0, and "12"
									// becomes 12.
									String rested = dataStu.getString("restedHours");
									int restedHours;
									if (StringUtils.isNotBlank(rested)) {
										restedHours = Integer.parseInt(rested);
									} else {
										restedHours = 0;
									}
									String scheduledHours = dataStu.getString("scheduledHours");
									int model = dataStu.getInt("model");
									double cost = dataStu.getDouble("cost");
									ManyCourseStuBean stu = new ManyCourseStuBean();
									stu.setId(id);
									stu.setStudentName(studentName);
									stu.setStudentUuid(studentUuid);
									stu.setExpireTime(expireTime);
									stu.setPassedHours(passedHours);
									stu.setPurchasedHours(purchasedHours);
									stu.setRestedHours(restedHours);
									stu.setScheduledHoursString(scheduledHours);
									stu.setModel(model);
									stu.setCost(cost);
									stu.setSelected(false);
									allStu.add(stu);
								}
								// Sent only after every entry is added, so the handler sees the
								// complete roster.
								mHandler.sendEmptyMessage(1);
							} else {
								Utils.toast(SelectedStuAct.this, "获取学生失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.toast(SelectedStuAct.this, "获取学生失败");
						}
					}
				});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.ll_checkWork:
				// The row toggles select-all. If it was ticked, every flag is cleared and the
				// selection emptied.
				if (cb_allState.isChecked()) {
					cb_allState.setChecked(false);
					for (int i = 0; i < allStu.size(); i++) {
						allStu.get(i).setSelected(false);
					}
					selectStu.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					if (selectStu.size() > 0) {
						selectStu.clear();
					}
					cb_allState.setChecked(true);
					// Select-all adds only students without an expiry or not yet expired. For
					// example, 4 students with one expired gives 3 selected, while the box still
					// shows ticked.
					for (int i = 0; i < allStu.size(); i++) {
						ManyCourseStuBean stu = allStu.get(i);
						if (stu.getExpireTime() > 0) {
							if (currTime < stu.getExpireTime()) {
								stu.setSelected(true);
								selectStu.add(stu);
							}
						} else {
							stu.setSelected(true);
							selectStu.add(stu);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.titleRightButton:
				Intent intent = new Intent();
				// The selection list is returned with result code 10, which the caller reads to
				// get the chosen students.
				intent.putExtra("selectStu", (Serializable) selectStu);
				setResult(10, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Binds whichever list it is given, either the full roster or search results, to rows showing
	 * name, remaining hours, cost and expiry.
	 */
	class AllCourseStuAdapter extends BaseAdapter {

		/**
		 * This field shadows the activity's allStu, so the adapter reads only the list passed to
		 * its constructor.
		 */
		private List<ManyCourseStuBean> allStu;

		public AllCourseStuAdapter(List<ManyCourseStuBean> allStu) {
			super();
			this.allStu = allStu;
		}

		@Override
		public int getCount() {
			return allStu.size();
		}

		@Override
		public Object getItem(int position) {
			return allStu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled rows; a new row is inflated and given a holder only when no view is
			// passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectedStuAct.this).inflate(R.layout.selected_stu_item, null);
				holder = new ViewHolder();
				holder.cb_check_item = (CheckBox) convertView.findViewById(R.id.cb_check_item);
				holder.tv_check_item = (TextView) convertView.findViewById(R.id.tv_check_item);
				holder.tv_time_item = (TextView) convertView.findViewById(R.id.tv_time_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ManyCourseStuBean student = allStu.get(position);
			holder.tv_check_item.setText(student.getStudentName() + "-剩余课时" + student.getRestedHours() + "节-" + student.getCost()
					+ "元/节");
			// A future expiry is printed as a date, a past one as an expired notice, and a row
			// with no expiry shows empty text.
			if (student.getExpireTime() > 0) {
				if (currTime < student.getExpireTime()) {
					holder.tv_time_item.setTextColor(Color.parseColor("#1D6194"));
					// expireTime is compared against a millisecond clock, so dividing by 1000
					// gives seconds for the formatter.
					holder.tv_time_item.setText(DateUtil.formatTimeToDateString(student.getExpireTime() / 1000, "yyyy-MM-dd HH:mm"));
				} else {
					holder.tv_time_item.setTextColor(Color.parseColor("#E60012"));
					holder.tv_time_item.setText("该学生此课程已过期");
				}
			} else {
				holder.tv_time_item.setText("");
			}
			// Set on every bind so a recycled row never keeps the previous student's tick.
			holder.cb_check_item.setChecked(student.isSelected());
			return convertView;
		}

		class ViewHolder {
			CheckBox cb_check_item;
			TextView tv_check_item;
			TextView tv_time_item;
		}
	}

}
