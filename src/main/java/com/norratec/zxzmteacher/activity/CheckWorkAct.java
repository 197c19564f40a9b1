/*
 * Lists the students of one schedule who still need attendance, lets the teacher tick some or all
 * of them, and submits one of three attendance states for the ticked students. The student list is
 * fetched over the network, and handler message 1 rebuilds the list or the empty view from
 * stuList. A confirmed submission posts the selected schedule IDs, then sends one notification
 * request per selected student. Handler message 2 shows a success dialog, and closing that dialog
 * either finishes the screen or reloads the list. All steps share the single asynTask field, so
 * each init method must be followed at once by its execute call.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckWorkAct extends BaseActivity implements View.OnClickListener {
	private Button backButton;

	private TextView titleText;

	private CheckBox cb_allState;

	private ListView lv_checkData;

	private Button titleRightButton;

	private LinearLayout ll_checkWork;

	private LinearLayout check_attendance_ll;

	private LinearLayout check_absenteeism_ll;

	private LinearLayout check_leave_ll;

	private RelativeLayout rl_checkBody;

	private LinearLayout ll_checkEmpty;

	/**
	 * Schedule identifier from the launching intent, used in the list query and in every
	 * notification payload.
	 */
	private String scheduleUuid;

	/**
	 * Query parameters for the student list; kept so disCheckDialogSuccess can reload with the
	 * same values.
	 */
	private Map<String, Object> map;

	/**
	 * Holds whichever task was built last; initStudentTask, initCheckworkTask and
	 * initCheckworkNotfiyTask each overwrite it before it is executed.
	 */
	private NetAsynTask asynTask;

	private CheckWorkAdapter checkAdapter;

	private List<StudentDetails> stuList = new ArrayList<StudentDetails>();

	/**
	 * Count shown on the title button; changed by row clicks and by select-all, and not touched
	 * when the list reloads.
	 */
	private int selectedNum = 0;

	/**
	 * Students currently ticked; submission, the confirmation text and the "all done" test in
	 * disCheckDialogSuccess all read it.
	 */
	private List<StudentDetails> selectedList = new ArrayList<StudentDetails>();

	/**
	 * Body of the attendance request: clientType and userUuid here, courseIDs and checkwork_type
	 * added when a state is confirmed.
	 */
	private Map<String, Object> checkMap = new ArrayMap<String, Object>();

	private AlertDialog.Builder attDialog;

	private AlertDialog.Builder absDialog;

	private AlertDialog.Builder leaveDialog;

	private SharedPreferences sp;

	/**
	 * State last submitted: 0 attendance, 1 absence, 2 leave, as set by the three confirm
	 * handlers; showCheckDialogSuccess picks its image from it.
	 */
	private int checkState = -1;

	/**
	 * Template for notification payloads; each student's push copies it and adds that student's
	 * identifier.
	 */
	private Map<String, Object> notMap = new HashMap<String, Object>();

	/**
	 * Success dialog shared by the image click, the notification callback and the delayed close.
	 */
	Dialog checkDialogSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_work);
		findViews();
		setListener();
	}

	/**
	 * Reads the intent extras, binds views, fills the request maps and starts the student-list
	 * load.
	 */
	private void findViews() {
		Intent intent = getIntent();
		String userUuid = intent.getStringExtra("userUuid");
		scheduleUuid = intent.getStringExtra("scheduleUuid");
		// A private preferences file, shared under the name "userInfo".
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		backButton = (Button) this.findViewById(R.id.backButton);
		titleText = (TextView) this.findViewById(R.id.titleText);
		titleRightButton = (Button) this.findViewById(R.id.titleRightButton);
		ll_checkWork = (LinearLayout) this.findViewById(R.id.ll_checkWork);
		cb_allState = (CheckBox) this.findViewById(R.id.cb_allState);
		lv_checkData = (ListView) this.findViewById(R.id.lv_checkData);
		check_attendance_ll = (LinearLayout) this
				.findViewById(R.id.check_attendance_ll);
		check_absenteeism_ll = (LinearLayout) this
				.findViewById(R.id.check_absenteeism_ll);
		check_leave_ll = (LinearLayout) this.findViewById(R.id.check_leave_ll);
		rl_checkBody = (RelativeLayout) this.findViewById(R.id.rl_checkBody);
		ll_checkEmpty = (LinearLayout) this.findViewById(R.id.ll_checkEmpty);

		titleText.setText("待考勤学生");
		titleRightButton.setText("确定（0）");
		backButton.setVisibility(View.VISIBLE);
		map = new ArrayMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("scheduleUuid", scheduleUuid);
		// Builds a new task into asynTask, which the next line executes.
		initStudentTask();
		asynTask.execute(map);

		// scheduleUuid is not put in checkMap; the attendance request identifies classes only
		// through courseIDs.
		checkMap.put("clientType", "2");
		checkMap.put("userUuid", userUuid);
		notMap.put("scheduleUuid", scheduleUuid);
	}

	/**
	 * 代考勤的学生名单
	 */
	private void initStudentTask() {
		asynTask = new NetAsynTask("course_allstudent_ident",
				"https://www.school-app.example:8902/AppSvr/ToAttendanceList/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							Utils.toast(CheckWorkAct.this, "获取学生列表出错，请稍候再试");
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								// Both lists are emptied before the code check, so a non-1 code or
								// a parse error after this point ends in the empty view with no
								// selection.
								stuList.clear();
								selectedList.clear();
								if (code == 1) {
									JSONArray arrayJson = dataJson
											.getJSONArray("students");
									// Each student needs scheduleId, studentName, studentSex,
									// studentIconURL and studentUuid; a missing key throws and
									// drops to the catch, which still posts message 1.
									for (int i = 0; i < arrayJson.length(); i++) {
										JSONObject stuData = arrayJson
												.getJSONObject(i);
										int scheduleId = stuData
												.getInt("scheduleId");
										String studentName = stuData
												.getString("studentName");
										int studentSex = stuData
												.getInt("studentSex");
										String studentIconURL = stuData
												.getString("studentIconURL");
										String studentUuid = stuData
												.getString("studentUuid");
										StudentDetails stu = new StudentDetails();
										stu.setScheduleId(scheduleId);
										stu.setSex(studentSex);
										stu.setName(studentName);
										stu.setIconURL(studentIconURL);
										stu.setStudentUuid(studentUuid);
										stuList.add(stu);
									}
									// Message 1 is handled on the thread the handler is bound to,
									// where the adapter is rebuilt.
									handler.sendEmptyMessage(1);
								} else {
									Utils.toast(CheckWorkAct.this, code);
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}
					}
				});
	}

	/**
	 * Wires the header, select-all row and the three state buttons to onClick; row clicks are
	 * handled inline.
	 */
	private void setListener() {
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		ll_checkWork.setOnClickListener(this);
		check_attendance_ll.setOnClickListener(this);
		check_absenteeism_ll.setOnClickListener(this);
		check_leave_ll.setOnClickListener(this);

		lv_checkData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The holder was stored as the row's tag in getView, so the checkbox can be
				// toggled without another lookup.
				CheckWorkAdapter.ViewHolder holder = (CheckWorkAdapter.ViewHolder) view.getTag();
				holder.cb_check_item.toggle();
				StudentDetails stu = (StudentDetails) checkAdapter.getItem(position);
				// Selection is kept by list position, so getView shows the new state after
				// dataChanged.
				checkAdapter.getIsSelected().put(position,
						holder.cb_check_item.isChecked());
				if (!holder.cb_check_item.isChecked()) {
					// Unchecking removes the first selected entry with the same scheduleId and
					// clears the select-all box.
					for (int i = 0; i < selectedList.size(); i++) {
						StudentDetails stu1 = selectedList.get(i);
						if (stu.getScheduleId() == stu1.getScheduleId()) {
							selectedList.remove(stu1);
							break;
						}
					}
					selectedNum -= 1;
					cb_allState.setChecked(false);
				} else {
					selectedNum += 1;
					selectedList.add(stu);
					// With five students, ticking the fifth makes both sizes 5 and ticks the
					// select-all box.
					if (selectedList.size() == stuList.size()) {
						cb_allState.setChecked(true);
					}
				}
				dataChanged();
			}

		});
	}

	/**
	 * Handles select-all, back and the three state buttons; each state button asks for
	 * confirmation before anything is sent.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.ll_checkWork:
			// Select-all acts as a toggle: when it is ticked, every position is cleared; otherwise
			// every position is ticked and selectedList becomes a copy of stuList.
			if (cb_allState.isChecked()) {
				cb_allState.setChecked(false);
				for (int i = 0; i < stuList.size(); i++) {
					checkAdapter.getIsSelected().put(i, false);
				}
				selectedList.clear();
				selectedNum = 0;
				dataChanged();
			} else {
				if (selectedList.size() > 0) {
					selectedList.clear();
				}
				cb_allState.setChecked(true);
				for (int i = 0; i < stuList.size(); i++) {
					checkAdapter.getIsSelected().put(i, true);
				}
				selectedList.addAll(stuList);
				selectedNum = stuList.size();
				dataChanged();
			}
			break;
		case R.id.backButton:
			finishActivity();
			break;
		case R.id.check_attendance_ll:
			// The three state branches differ only in wording and codes: attendance sends
			// checkwork_type 0 with notification type 2, absence 1 with 4, and leave 2 with 1.
			if (selectedList.size() > 0) {
				String msg = getNameString(selectedList);
				attDialog = new AlertDialog.Builder(this);
				attDialog.setTitle("考勤提示");
				attDialog.setMessage("是否要给 " + msg + "考勤为\"出勤\"");
				// "返回" only closes the dialog; the submission is attached to the negative button.
				attDialog.setPositiveButton("返回", null);
				attDialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								// courseIDs holds the scheduleId of each selected student, in
								// selection order.
								int[] courseIDs = new int[selectedList.size()];
								checkState = 0;
								for (int i = 0; i < selectedList.size(); i++) {
									courseIDs[i] = selectedList.get(i)
											.getScheduleId();
								}
								notMap.put("checkwork_type", 2);
								checkMap.put("courseIDs", courseIDs);
								checkMap.put("checkwork_type", checkState);
								initCheckworkTask();
								asynTask.execute(checkMap);
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = attDialog.create();
				// AlertDialog implements DialogInterface, so this test is true and the dialog is
				// shown through VdsAgent.showDialog.
				if (alertDialog instanceof DialogInterface) {
					VdsAgent.showDialog(alertDialog);
				} else {
					alertDialog.show();
				}
			} else {
				Utils.toast(this, "请选择需要考勤的学生");
			}
			break;
		case R.id.check_absenteeism_ll:
			if (selectedList.size() > 0) {
				String msg = getNameString(selectedList);
				absDialog = new AlertDialog.Builder(this);
				absDialog.setTitle("考勤提示");
				absDialog.setMessage("是否要给 " + msg + "考勤为\"旷课\"");
				absDialog.setPositiveButton("返回", null);
				absDialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								int[] courseIDs = new int[selectedList.size()];
								checkState = 1;
								for (int i = 0; i < selectedList.size(); i++) {
									courseIDs[i] = selectedList.get(i)
											.getScheduleId();
								}
								notMap.put("checkwork_type", 4);
								checkMap.put("courseIDs", courseIDs);
								checkMap.put("checkwork_type", checkState);
								initCheckworkTask();
								asynTask.execute(checkMap);
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = absDialog.create();
				if (alertDialog instanceof DialogInterface) {
					VdsAgent.showDialog(alertDialog);
				} else {
					alertDialog.show();
				}
			} else {
				Utils.toast(this, "请选择需要考勤的学生");
			}
			break;
		case R.id.check_leave_ll:
			if (selectedList.size() > 0) {
				String msg = getNameString(selectedList);
				leaveDialog = new AlertDialog.Builder(this);
				leaveDialog.setTitle("考勤提示");
				leaveDialog.setMessage("是否要给 " + msg + "考勤为\"请假\"");
				leaveDialog.setPositiveButton("返回", null);
				leaveDialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								int[] courseIDs = new int[selectedList.size()];
								checkState = 2;
								for (int i = 0; i < selectedList.size(); i++) {
									courseIDs[i] = selectedList.get(i)
											.getScheduleId();
								}
								notMap.put("checkwork_type", 1);
								checkMap.put("courseIDs", courseIDs);
								checkMap.put("checkwork_type", checkState);
								initCheckworkTask();
								asynTask.execute(checkMap);
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = leaveDialog.create();
				if (alertDialog instanceof DialogInterface) {
					VdsAgent.showDialog(alertDialog);
				} else {
					alertDialog.show();
				}
			} else {
				Utils.toast(this, "请选择需要考勤的学生");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 执行点名。
	 */
	private void initCheckworkTask() {
		asynTask = new NetAsynTask("attendance_ident",
				"https://www.school-app.example:8902/AppSvr/Attendance/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							Utils.toast(CheckWorkAct.this, "服务器连接错误");
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								if (code == 1) {
									// The success dialog is queued before any notification is
									// sent.
									handler.sendEmptyMessage(2);
									// 通知每个学生的家长；最后一个通知返回后关闭成功提示
									for (int i = 0; i < selectedList.size(); i++) {
										// Each push gets its own copy of notMap, so the
										// studentUuid values do not overwrite one another.
										Map<String, Object> push = new HashMap<String, Object>(notMap);
										push.put("studentUuid", selectedList.get(i).getUuid());
										// Replaces asynTask with a fresh task for index i, which
										// the next line executes at once.
										initCheckworkNotfiyTask(i);
										asynTask.execute(push);
									}
								} else {
									Utils.toast(CheckWorkAct.this, code);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Only the callback whose captured index equals the last selected position closes the success
	 * dialog; the response body is not read.
	 */
	private void initCheckworkNotfiyTask(final int i) {
		asynTask = new NetAsynTask("attendance_notfiy_ident",
				"https://www.school-app.example/weChat/attendancePush",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (i == selectedList.size() - 1) {
							disCheckDialogSuccess();
						}
					}
				});
	}

	/**
	 * Shows a full-screen success dialog whose image depends on state; tapping the image or
	 * touching outside it closes the dialog.
	 */
	private void showCheckDialogSuccess(int state) {
		checkDialogSuccess = new Dialog(this, R.style.zhaopeixun_dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.checkwork_dialog_success, null);
		ImageView check_dialog_successIv = (ImageView) view
				.findViewById(R.id.check_dialog_successIv);
		// States other than 0, 1 and 2 leave the layout's default image in place.
		if (state == 0) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_attendance_success);
		} else if (state == 1) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_absenteeism_success);
		} else if (state == 2) {
			check_dialog_successIv
					.setImageResource(R.drawable.check_leave_success);
		}
		check_dialog_successIv.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				disCheckDialogSuccess();
			}
		});
		checkDialogSuccess.setContentView(view);
		Window winDialog = checkDialogSuccess.getWindow();
		android.view.WindowManager.LayoutParams lp = winDialog.getAttributes();
		winDialog.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 对话框宽度
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		winDialog.setAttributes(lp);
		checkDialogSuccess.setCanceledOnTouchOutside(true);
		if (checkDialogSuccess instanceof Dialog) {
			VdsAgent.showDialog(checkDialogSuccess);
		} else {
			checkDialogSuccess.show();
		}
	}

	/**
	 * When the selection covers the whole list, e.g. 8 of 8, the screen closes; with 3 of 8, the
	 * dialog closes, select-all is cleared and the list is fetched again with map.
	 */
	private void disCheckDialogSuccess() {
		if (stuList.size() == selectedList.size()) {
			checkDialogSuccess.dismiss();
			finish();
		} else {
			checkDialogSuccess.dismiss();
			cb_allState.setChecked(false);
			// The reload callback empties stuList and selectedList before rebuilding them.
			initStudentTask();
			asynTask.execute(map);
		}

	}

	/**
	 * Joins selected names with "、", e.g. A, B, C gives "A、B、C"; an empty list gives an empty
	 * string.
	 */
	private String getNameString(List<StudentDetails> select) {
		String nameString = "";
		if (select.size() == 1) {
			nameString = select.get(0).getName();
		} else {
			for (int i = 0; i < select.size(); i++) {
				if (i != select.size() - 1) {
					nameString += (select.get(i).getName() + "、");
				} else {
					nameString += select.get(i).getName();
				}
			}
		}
		return nameString;
	}

	/**
	 * Row adapter that keeps the list reference passed in and a position-to-checked map.
	 */
	class CheckWorkAdapter extends BaseAdapter {
		private List<StudentDetails> stuList;
		/**
		 * Must hold an entry for every position, because getView unboxes the stored value
		 * directly.
		 */
		private Map<Integer, Boolean> isSelected;

		public CheckWorkAdapter(List<StudentDetails> stuList) {
			this.stuList = stuList;
			isSelected = new HashMap<Integer, Boolean>();
			initData();
		}

		/**
		 * Marks every position unchecked when the adapter is built.
		 */
		private void initData() {
			for (int i = 0; i < stuList.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		public Map<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(Map<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public int getCount() {
			return stuList.size();
		}

		@Override
		public Object getItem(int position) {
			return stuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its tagged holder when given one; otherwise inflates a row and
		 * tags it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(CheckWorkAct.this).inflate(
						R.layout.check_work_item, null);
				holder = new ViewHolder();
				holder.cb_check_item = (CheckBox) convertView
						.findViewById(R.id.cb_check_item);
				holder.iv_check_item = (RoundImageView) convertView
						.findViewById(R.id.iv_check_item);
				holder.tv_check_item = (TextView) convertView
						.findViewById(R.id.tv_check_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StudentDetails stu = stuList.get(position);
			holder.tv_check_item.setText(stu.getName() + "");
			holder.cb_check_item.setChecked(getIsSelected().get(position));
			String icon = stu.getIconURL();
			int sex = stu.getSex();
			// Sex 1 and 2 choose the boy or girl image and any other value the failed-head image;
			// with an icon URL, Picasso uses that image as both placeholder and error image.
			if (StringUtils.isBlank(icon)) {
				if (sex == 1) {
					holder.iv_check_item.setImageResource(R.drawable.boy_icon);
				} else if (sex == 2) {
					holder.iv_check_item.setImageResource(R.drawable.girl_icon);
				} else {
					holder.iv_check_item
							.setImageResource(R.drawable.head_failed);
				}
			} else {
				if (sex == 1) {
					Picasso.with(CheckWorkAct.this)
							.load(icon)
							.placeholder(R.drawable.boy_icon)
							.error(R.drawable.boy_icon)
							.into(holder.iv_check_item);
				} else if (sex == 2) {
					Picasso.with(CheckWorkAct.this)
							.load(icon)
							.placeholder(R.drawable.girl_icon)
							.error(R.drawable.girl_icon)
							.into(holder.iv_check_item);
				} else {
					Picasso.with(CheckWorkAct.this)
							.load(icon)
							.placeholder(R.drawable.head_failed)
							.error(R.drawable.head_failed)
							.into(holder.iv_check_item);
				}
			}

			return convertView;
		}

		class ViewHolder {
			RoundImageView iv_check_item;
			TextView tv_check_item;
			CheckBox cb_check_item;
		}
	}

	/**
	 * 刷新列表并更新已选人数.
	 */
	private void dataChanged() {
		checkAdapter.notifyDataSetChanged();
		titleRightButton.setText("确定（" + selectedNum + "）");
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 加载成功
				// An empty list hides the body and shows the empty layout; otherwise a new adapter
				// replaces the old one, and its selection state starts empty.
				if (stuList.size() > 0) {
					checkAdapter = new CheckWorkAdapter(stuList);
					lv_checkData.setAdapter(checkAdapter);
					ll_checkEmpty.setVisibility(View.GONE);
					rl_checkBody.setVisibility(View.VISIBLE);
				} else {
					rl_checkBody.setVisibility(View.GONE);
					ll_checkEmpty.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				showCheckDialogSuccess(checkState);
				// Records in the "userInfo" preferences that attendance has been taken; commit
				// writes it synchronously.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("is_chechwork", true);
				editor.commit();
				// 3秒后自动关闭成功提示
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (checkDialogSuccess.isShowing()) {
							disCheckDialogSuccess();
						}
					}
				}, 3000);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

}
