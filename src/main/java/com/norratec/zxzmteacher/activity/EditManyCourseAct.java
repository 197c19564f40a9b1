/*
 * Shows the students booked into one lesson of a multi-student course and lets the teacher remove
 * students, reschedule them, add students, or delete the lesson or the whole series. The Course
 * passed in the intent supplies the keys for every request: scheduleUuid for the single lesson,
 * serialNumber and begin time for the series. onResume loads the student list over the network;
 * the callback fills stuList and posts message 1 to the handler, which rebuilds the adapter and
 * clears the selection. Row taps keep selectedList and the adapter's position map in step, and the
 * action buttons read selectedList or stuList to build their requests or intents.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.ManyCourseStuBean;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditManyCourseAct extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private Button backButton,many_editBt1,many_editBt2,many_editBt3,many_editBt4,many_editBt5,many_editBt6,many_editBt7;
	private ListView many_editStuLv;
	
	/**
	 * Read once from the "courseInfo" extra in findViews; every request and forwarded intent takes
	 * its keys from it, so it must be present before the activity starts.
	 */
	private Course courseInfo;
	/**
	 * Refilled in place on each successful load and handed to the adapter by reference, so the
	 * adapter's rows and this list are the same objects.
	 */
	private List<ManyCourseStuBean> stuList = new ArrayList<ManyCourseStuBean>();
	
	/**
	 * Holds whichever request was built last; each init method replaces it just before execute, so
	 * the callback attached to the most recent task handles the response.
	 */
	private NetAsynTask asynTask;
	private ManyCourseStuAdapter adapter;
	/**
	 * Students ticked in the list, in the order they were ticked; it holds the same objects as
	 * stuList, which lets removal match by reference.
	 */
	private List<ManyCourseStuBean> selectedList = new ArrayList<ManyCourseStuBean>();
	
	/**
	 * Message 1 is the only case handled; it is posted after the student list is parsed, and also
	 * after a parse failure so the list still redraws.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A fresh adapter starts with every box unticked, so the old selection is dropped
				// to keep it matching the checkboxes.
				if (selectedList.size()>0) {
					selectedList.clear();
				}
				adapter = new ManyCourseStuAdapter(stuList);
				many_editStuLv.setAdapter(adapter);
				// The empty notice shows only after a load that produced no students, not while
				// the request is still pending.
				if (stuList.size()==0) {
					Utils.toast(EditManyCourseAct.this, "该课程没有学生");
				}
				break;
			}
		}
	};
	/**
	 * Seconds since the epoch at the time findViews runs; it is only printed next to the course
	 * begin time.
	 */
	private int currTime = 0;
	/**
	 * Remaining class count from the last load, forwarded to the add-student screen.
	 */
	private int surplusClassNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_manycourse);
		findViews();
		setListener();
	}

	private void findViews() {
		courseInfo = (Course)getIntent().getSerializableExtra("courseInfo");
		// Dividing by 1000 turns milliseconds into whole seconds, which fit an int until 2038.
		currTime = (int) (System.currentTimeMillis()/1000);
		System.out.println("currTime:"+currTime);
		System.out.println("courseTime:"+courseInfo.getTimeBegin());
		
		titleText = (TextView)findViewById(R.id.titleText);
		backButton = (Button)findViewById(R.id.backButton);
		many_editStuLv = (ListView)findViewById(R.id.many_editStuLv);
		many_editBt1 = (Button)findViewById(R.id.many_editBt1);
		many_editBt2 = (Button)findViewById(R.id.many_editBt2);
		many_editBt3 = (Button)findViewById(R.id.many_editBt3);
		many_editBt4 = (Button)findViewById(R.id.many_editBt4);
		many_editBt5 = (Button)findViewById(R.id.many_editBt5);
		many_editBt6 = (Button)findViewById(R.id.many_editBt6);
		many_editBt7 = (Button)findViewById(R.id.many_editBt7);
		
		titleText.setText(courseInfo.getCourseName());
		backButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate makes the list refresh whenever the user returns
		// from the add or reschedule screens.
		initData();
	}
	
	private void initData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("scheduleUuid", courseInfo.getScheduleUuid());
		initTask();
		asynTask.execute(map);
	}
	
	/**
	 * Builds the load request; its callback shows the progress dialog before the call and always
	 * dismisses it in finally, whatever the outcome.
	 */
	private void initTask() {
		asynTask = new NetAsynTask("muchcourse_stu_ident",
				"https://www.edu-platform.example/app/schedule/scheduleInfo",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						try {
							JSONObject dataJson = new JSONObject(result);
							boolean success = dataJson.getBoolean("success");
							if (success) {
								// Cleared before parsing so a reload does not append duplicates to
								// the previous list.
								if (stuList.size()>0) {
									stuList.clear();
								}
								JSONObject data = dataJson.getJSONObject("data");
								// surplusClassNum is read before the student array, so a response
								// without it throws and jumps to the catch with the list already
								// cleared.
								surplusClassNum = data.getInt("surplusClassNum");
								JSONArray jsonArray = data.getJSONArray("studentScheduleInfoList");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject stuJson = jsonArray.getJSONObject(i);
									
									String studentName = stuJson.getString("studentName");
									int handleType = stuJson.getInt("handleType");
									String studentUuid = stuJson.getString("studentUuid");
									String serialNumber = stuJson.getString("serialNumber");
									ManyCourseStuBean stu = new ManyCourseStuBean();
									stu.setStudentName(studentName);
									stu.setHandleType(handleType);
									stu.setStudentUuid(studentUuid);
									stu.setSerialNumber(serialNumber);
									stuList.add(stu);
								}
								// Posting to the handler, instead of touching the ListView
								// directly, keeps the adapter swap in one place shared with the
								// error path.
								mHandler.sendEmptyMessage(1);
							}else {
								Utils.toast(EditManyCourseAct.this, "获取学生失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.toast(EditManyCourseAct.this, "获取学生失败");
							// After an exception stuList may be empty or partly filled, and the
							// redraw shows whatever it holds.
							mHandler.sendEmptyMessage(1);
						}finally {
							dismissDialog();
						}

					}
				});
	}
	
	private void setListener() {
		backButton.setOnClickListener(this);
		many_editBt1.setOnClickListener(this);
		many_editBt2.setOnClickListener(this);
		many_editBt3.setOnClickListener(this);
		many_editBt4.setOnClickListener(this);
		many_editBt5.setOnClickListener(this);
		many_editBt6.setOnClickListener(this);
		many_editBt7.setOnClickListener(this);
		// Tapping anywhere on a row toggles its checkbox and updates both the adapter's position
		// map and selectedList.
		many_editStuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The tag set in getView gives the row's checkbox without another findViewById.
				ManyCourseStuAdapter.ViewHolder holder = (ManyCourseStuAdapter.ViewHolder)view.getTag();
				ManyCourseStuBean stuBean = (ManyCourseStuBean)adapter.getItem(position);
				// Type 2 and type 5 are the two states labelled as attended and system attendance
				// in getView; those rows can never be selected.
				if (stuBean.getHandleType()==2||stuBean.getHandleType()==5) {
					Utils.toast(EditManyCourseAct.this, "不允许操作已考勤的学生");
				}else{
					holder.cb_check_item.toggle();
					// Storing the new state by position lets getView restore the tick when this
					// row view is recycled for scrolling.
					adapter.getIsSelected().put(position,holder.cb_check_item.isChecked());
					if (!holder.cb_check_item.isChecked()) {
						for (int j = 0; j < selectedList.size(); j++) {
							ManyCourseStuBean selectedStu = selectedList.get(j);
							// A row is removed from the selection by matching the same student
							// entry, and only that entry is removed.
							if (stuBean == selectedStu) {
								selectedList.remove(selectedStu);
								break;
							}
						}
					}else {
						// Adding on every check is safe because a row can only move from unchecked
						// to checked here, so the same student is not added twice.
						selectedList.add(stuBean);
					}
				}
				
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
	    case R.id.many_editBt1:
	    	// Removes the selected students from this one lesson only, keyed by scheduleUuid,
	    	// after a confirmation dialog.
	    	if (selectedList.size()>0) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle("删除提示").setMessage("确认删除选中的学生吗？")
	    		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			@Instrumented
	    			public void onClick(DialogInterface dialog, int which) {
	    				VdsAgent.onClick(this, dialog, which);
	    				Map<String, Object> map = new HashMap<String, Object>();
	    				map.put("scheduleUuid", courseInfo.getScheduleUuid());
	    				// Each array slot lines up with the selectedList order, e.g. two ticked
	    				// students give a two-element array of their uuids.
	    				String[] studentUuids = new String[selectedList.size()];
	    				
	    				for (int i = 0; i<selectedList.size();i++) {
	    					ManyCourseStuBean stuBean = selectedList.get(i);
	    					studentUuids[i]=stuBean.getStudentUuid();
						}
	    				map.put("studentUuid", studentUuids);
	    				// The delete task is built after the map so the dialog's confirm path, not
	    				// the button tap, issues the request.
	    				initDelTask1();
	    				asynTask.execute(map);
	    			}
	    		}).setNegativeButton("取消", null);
	    		builder.create();
	    		VdsAgent.showAlertDialogBuilder(builder);
	    		
	    	}else {
	    		Utils.toast(this, "请选择学员");
	    	}
	    	
			break;
	    case R.id.many_editBt2:
	    	// Removes the selected students from the whole series, identified by serialNumber,
	    	// org_id and the begin time rather than by the lesson uuid.
	    	if (selectedList.size()>0) {
	    		
	    		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	    		builder2.setTitle("删除提示").setMessage("确认删除选中的学生吗？")
	    		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			@Instrumented
	    			public void onClick(DialogInterface dialog, int which) {
	    				VdsAgent.onClick(this, dialog, which);
	    				Map<String, Object> map = new HashMap<String, Object>();
	    				map.put("serialNumber", courseInfo.getSerialNumber());
	    				String[] studentUuids = new String[selectedList.size()];
	    				
	    				for (int i = 0; i<selectedList.size();i++) {
	    					ManyCourseStuBean stuBean = selectedList.get(i);
	    					studentUuids[i]=stuBean.getStudentUuid();
	    				}
	    				map.put("studentUuid", studentUuids);
	    				map.put("org_id", courseInfo.getOrgId());
	    				// The long literal forces long arithmetic, so a begin time of 1500000000
	    				// becomes 1500000000000 milliseconds instead of overflowing int.
	    				map.put("time_begin", courseInfo.getTimeBegin()*1000l);
	    				initDelTask2();
	    				asynTask.execute(map);
	    			}
	    		}).setNegativeButton("取消", null);
	    		builder2.create();
	    		VdsAgent.showAlertDialogBuilder(builder2);
	    		
	    	}else {
	    		Utils.toast(this, "请选择学员");
	    	}
	    	
	    	break;
	    	
	    case R.id.many_editBt3:
	    	// Passes the full current list and remaining count so the add screen knows who is
	    	// already booked.
	    	Intent intent = new Intent(this,SelectedCourseStuAct.class);
	    	intent.putExtra("courseInfo", courseInfo);
	    	intent.putExtra("stuList", (Serializable)stuList);
	    	intent.putExtra("surplusClassNum", surplusClassNum);
			startActivityForResult(intent, 10);
	    	
			break;
	    case R.id.many_editBt4:
	    	
	    	if (selectedList.size()>0) {
	    		// Rescheduling opens a screen for one student, so exactly one selected student is
	    		// required; zero and several each get their own message.
	    		if (selectedList.size()==1) {
	    			Intent intent2 = new Intent(this,ChangeCourseAct.class);
	    			StudentData studentData = new StudentData();
	    			studentData.setName(selectedList.get(0).getStudentName());
	    			studentData.setStudentUuid(selectedList.get(0).getStudentUuid());
	    			intent2.putExtra("stuInfo", studentData);
	    			intent2.putExtra("changecourse", courseInfo);
	    			startActivity(intent2);
	    		}else {
	    			Utils.toast(this, "请选择一个学生进行调课操作");
	    		}
	    	}else {
	    		Utils.toast(this, "请选择学员");
	    	}
	    	
			break;
	    case R.id.many_editBt5:
	    	Intent intent3 = new Intent(this,ChangeCourseMuchAct.class);
	    	// Rescheduling many uses every student in the lesson, not the selection, converted
	    	// into StudentData with name and uuid only.
	    	List<StudentData> studentData = new ArrayList<StudentData>();
	    	for (int i = 0; i<stuList.size(); i++) {
				StudentData data = new StudentData();
				data.setName(stuList.get(i).getStudentName());
				data.setStudentUuid(stuList.get(i).getStudentUuid());
				studentData.add(data);
			}
	    	
	    	intent3.putExtra("stuData", (Serializable)studentData);
	    	intent3.putExtra("changecourse", courseInfo);
	    	startActivity(intent3);
			break;
	    case R.id.many_editBt6:
	    	// Deletes only this lesson by scheduleUuid; no selection is needed.
	    	AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
	    	builder3.setTitle("删除提示").setMessage("确认删除这节课吗？")
	    	.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    		
	    		@Override
	    		@Instrumented
	    		public void onClick(DialogInterface dialog, int which) {
	    			VdsAgent.onClick(this, dialog, which);
	    			Map<String, Object> map = new HashMap<String, Object>();
	    			map.put("scheduleUuid", courseInfo.getScheduleUuid());
	    			initDelCourseTask();
	    			asynTask.execute(map);
	    		}
	    	}).setNegativeButton("取消", null);
	    	builder3.create();
	    	VdsAgent.showAlertDialogBuilder(builder3);
	    	
			break;
	    case R.id.many_editBt7:
	    	// Deletes the whole series from the given begin time, using the same millisecond
	    	// conversion as the series student removal.
	    	AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
	    	builder4.setTitle("删除提示").setMessage("确认删除课程吗？")
	    	.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    		
	    		@Override
	    		@Instrumented
	    		public void onClick(DialogInterface dialog, int which) {
	    			VdsAgent.onClick(this, dialog, which);
	    			Map<String, Object> map = new HashMap<String, Object>();
	    			map.put("serialNumber", courseInfo.getSerialNumber());
					long timeBegin = courseInfo.getTimeBegin()*1000l;
					map.put("begin_time_long", timeBegin);
	    			initDelCourseAllTask();
	    			asynTask.execute(map);
	    		}
	    	}).setNegativeButton("取消", null);
	    	builder4.create();
	    	VdsAgent.showAlertDialogBuilder(builder4);
			break;
	    case R.id.backButton:
			finish();
			break;

		}
		
	}

	/**
	 * Adapter over the list passed in, which is always stuList; checkbox state lives in a
	 * position-keyed map rather than on the beans.
	 */
	class ManyCourseStuAdapter extends BaseAdapter{
		private List<ManyCourseStuBean> stulist;
		/**
		 * Keyed by row position, so it is only valid for the list it was built with; a reload
		 * builds a new adapter and a new map.
		 */
		private Map<Integer, Boolean> isSelected;
		
		public ManyCourseStuAdapter(List<ManyCourseStuBean> stulist) {
			super();
			this.stulist = stulist;
			isSelected = new HashMap<Integer, Boolean>();
			initData();
		}
		
		// 初始化isSelected的数据
		private void initData() {
			// Every position starts unticked; getView unboxes these values, so each position up to
			// the list size needs an entry before the first draw.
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
			return stulist.size();
		}

		@Override
		public Object getItem(int position) {
			// Reads from the outer stuList, which is the same list object the adapter was
			// constructed with.
			return stuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			
			// Inflates only when the ListView offers no recycled view, and stores the holder as
			// the tag so later calls and the click listener reuse it.
			if (convertView==null){
				convertView = LayoutInflater.from(EditManyCourseAct.this).inflate(R.layout.edit_manycourse_item, null);
				holder = new ViewHolder();
				holder.cb_check_item = (CheckBox)convertView.findViewById(R.id.cb_check_item);
				holder.tv_check_item = (TextView)convertView.findViewById(R.id.tv_check_item);
				holder.tv_kqstate_item = (TextView)convertView.findViewById(R.id.tv_kqstate_item);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ManyCourseStuBean stuBean = stulist.get(position);
			holder.tv_check_item.setText(stuBean.getStudentName());
			// The tick comes from the map, not the bean, so a recycled view shows the right state
			// for its new position.
			holder.cb_check_item.setChecked(getIsSelected().get(position));
			int handleType = stuBean.getHandleType();
			// Maps attendance codes to a label and color: 0 grey not recorded, 1 orange leave, 2
			// green attended, 4 pink absent, 5 green system attendance.
			if (handleType == 0) {
				holder.tv_kqstate_item.setText("未考勤");
				holder.tv_kqstate_item.setBackgroundColor(Color.parseColor("#A1A1A1"));
			}else if(handleType == 1) {
				holder.tv_kqstate_item.setText("请假");
				holder.tv_kqstate_item.setBackgroundColor(Color.parseColor("#ff9600"));
			}else if(handleType == 2) {
				holder.tv_kqstate_item.setText("出勤");
				holder.tv_kqstate_item.setBackgroundColor(Color.parseColor("#008000"));
			}else if(handleType == 4) {
				holder.tv_kqstate_item.setText("旷课");
				holder.tv_kqstate_item.setBackgroundColor(Color.parseColor("#FA7981"));
			}else if(handleType == 5) {
				holder.tv_kqstate_item.setText("系统考勤");
				holder.tv_kqstate_item.setBackgroundColor(Color.parseColor("#008000"));
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_check_item;
			TextView tv_kqstate_item;
			CheckBox cb_check_item;
		}
		
	}
	/**
	 * Callback for removing students from one lesson; on success it reloads through initData,
	 * which replaces asynTask with a new load task.
	 */
	private void initDelTask1() {
		asynTask = new NetAsynTask("many_delStu",
				"https://www.edu-platform.example/app/schedule/delStusFromSche",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						try {
							JSONObject dataJSON = new JSONObject(result);
							
							boolean success = dataJSON.getBoolean("success");
							if(success) {
								Utils.toast(EditManyCourseAct.this, "删除学生成功");
								// Reloading clears and redraws the list, which also resets the
								// selection through the handler.
								initData();
							}else {
								Utils.toast(EditManyCourseAct.this, dataJSON.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dismissDialog();
						}

					}
				});
	}
	
/**
 * Same handling as the single-lesson removal, used for the series removal request.
 */
private void initDelTask2() {
	asynTask = new NetAsynTask("many_delStu2",
			"https://www.edu-platform.example/app/schedule/delStusFromSerial",
			new NetAsynTask.NetTaskCallback() {
				
				@Override
				public void beforeTask() {
					showDialog();
				}
				
				@Override
				public void afterTask(String result) {
					try {
						JSONObject dataJSON = new JSONObject(result);
						
						boolean success = dataJSON.getBoolean("success");
						if(success) {
							Utils.toast(EditManyCourseAct.this, "删除学生成功");
							// The reload uses this lesson's scheduleUuid, so it shows the lesson's
							// students after the series change.
							initData();
						}else {
							Utils.toast(EditManyCourseAct.this, dataJSON.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dismissDialog();
					}
					
				}
			});
}
	/**
	 * Deletes one lesson; a parse error or a false success shows a message and keeps the screen
	 * open.
	 */
	private void initDelCourseTask() {
		asynTask = new NetAsynTask("muchcourse_stu_ident",
				"https://www.edu-platform.example/app/schedule/delSingle",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						try {
							JSONObject dataJSON = new JSONObject(result);
							
							boolean success = dataJSON.getBoolean("success");
							if(success) {
								Utils.toast(EditManyCourseAct.this, "课程删除成功");
								// Closing on success is needed because the lesson this screen
								// shows no longer exists.
								finish();
							}else {
								Utils.toast(EditManyCourseAct.this, dataJSON.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.toast(EditManyCourseAct.this, "删除失败");
						} finally {
							dismissDialog();
						}

					}
				});
	}
	
	/**
	 * Deletes the series; like the single delete, only success closes the screen and failure
	 * reports through a toast.
	 */
	private void initDelCourseAllTask() {
		asynTask = new NetAsynTask("many_delcourse",
				"https://www.edu-platform.example/app/schedule/delSerial",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						try {
							JSONObject dataJSON = new JSONObject(result);
							
							boolean success = dataJSON.getBoolean("success");
							if(success) {
								Utils.toast(EditManyCourseAct.this, "课程删除成功");
								finish();
							}else {
								Utils.toast(EditManyCourseAct.this, dataJSON.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.toast(EditManyCourseAct.this, "删除失败");
						} finally {
							dismissDialog();
						}

					}
				});
	}
}
