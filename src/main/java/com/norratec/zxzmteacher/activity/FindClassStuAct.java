/*
 * Fetches and lists the students of one class, with a tap on a row opening that student's detail
 * screen. onCreate reads the stored user id and the class passed in the intent, then findViews
 * starts the network task and binds the list to an adapter. The task's afterTask callback parses
 * the JSON reply into studentsList, skipping repeated uuids. It then posts a message to the
 * handler, which either shows the empty layout or refreshes the adapter. studentsList is the one
 * list shared by the adapter, the handler and the click listener.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ClassInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindClassStuAct extends BaseActivity{
	private TextView titleText;
	private Button backButton;
	FindTeacherAdapter adapter;
	private SharedPreferences sp;
	private String userUuid;
	private MyListView find_teacher_list;
	private RelativeLayout empty_data_layout;
	private ClassInfo mClassInfo;
	NetAsynTask asynTask;
	/**
	 * Filled only by afterTask; the adapter holds this same reference, so entries appended here
	 * show up once the adapter is notified.
	 */
	private List<StudentDetails> studentsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_find_teacher);
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		studentsList = new ArrayList<StudentDetails>();
		// Read before findViews because findViews dereferences it for the class id; starting this
		// screen without a "classInfo" extra fails there.
		mClassInfo = (ClassInfo) this.getIntent().getSerializableExtra("classInfo");
		findViews();
		setListener();
	}

	@SuppressWarnings("unchecked")
	private void findViews() {

		titleText = (TextView) this.findViewById(R.id.titleText);
		backButton = (Button) this.findViewById(R.id.backButton);
		titleText.setText(R.string.main_text6);
		backButton.setVisibility(View.VISIBLE);
		find_teacher_list = (MyListView) this
				.findViewById(R.id.find_teacher_list);
		empty_data_layout = (RelativeLayout) this
				.findViewById(R.id.empty_data_layout);
		// Request body: client type "2", the stored user id (empty string if none was saved) and
		// the class id under the key "student".
		Map<String, Object> allStuMap = new HashMap<String, Object>();
		allStuMap.put("clientType", "2");
		allStuMap.put("userUuid", userUuid);
		allStuMap.put("student", mClassInfo.getClassId());
		initFindStudentTask();
		asynTask.execute(allStuMap);
		// The adapter is built after the task is started but over the same list, so it may show
		// zero rows until message 1 arrives.
		adapter = new FindTeacherAdapter(studentsList);
		find_teacher_list.setAdapter(adapter);
	}

	private void setListener() {
		find_teacher_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@Instrumented
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						VdsAgent.onItemClick(this, parent, view, position, id);
						// The position indexes studentsList directly and the chosen StudentDetails
						// is passed on as the "stuInfo" extra.
						StudentDetails stuInfo = studentsList.get(position);
						Intent intent = new Intent(
								FindClassStuAct.this,
								FindTeacherDatumActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("stuInfo", stuInfo);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finishActivity();
			}
		});
	}

	/**
	 * Renders each StudentDetails as avatar, name and an icon that is visible only for students
	 * registered in the app.
	 */
	class FindTeacherAdapter extends BaseAdapter {
		private List<StudentDetails> stuList;

		public FindTeacherAdapter(List<StudentDetails> stuList) {
			this.stuList = stuList;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle; the ViewHolder tag
			// avoids repeating findViewById on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) FindClassStuAct.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.fragment_find_teacher_item, parent, false);
				holder.find_teacher_icon = (RoundImageView) convertView
						.findViewById(R.id.find_teacher_icon);
				holder.find_teacher_name = (TextView) convertView
						.findViewById(R.id.find_teacher_name);
				holder.is_register_phone = (ImageView) convertView
						.findViewById(R.id.is_register_phone);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StudentDetails stuInfo = stuList.get(position);
			String iconURL = stuInfo.getIconURL();
			// Non-blank URLs load a thumbnail cropped to 120x120, with head_failed shown while
			// loading and on error.
			if (StringUtils.isNotBlank(iconURL)) {
				Picasso.with(FindClassStuAct.this)
						.load(StringUtils.thumbUrl(iconURL))
						.resize(120, 120)
						.centerCrop()
						.placeholder(R.drawable.head_failed)
						.error(R.drawable.head_failed)
						.into(holder.find_teacher_icon);
			} else {
				// Cancelling first stops a pending load started for an earlier row in this
				// recycled view from replacing the default avatar.
				Picasso.with(FindClassStuAct.this).cancelRequest(holder.find_teacher_icon);
				holder.find_teacher_icon.setImageDrawable(getResources()
						.getDrawable(R.drawable.head_failed));
			}
			holder.find_teacher_name.setText(stuInfo.getName());
			boolean isRegister = stuInfo.isRegApp();
			if (isRegister) {
				holder.is_register_phone.setVisibility(View.VISIBLE);
			} else {
				holder.is_register_phone.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		RoundImageView find_teacher_icon;
		TextView find_teacher_name;
		TextView baby_name;
		TextView jigou_name;
		ImageView is_register_phone;
	}

	/**
	 * Builds the task for the student endpoint; beforeTask shows the progress dialog and afterTask
	 * parses the reply and dismisses it.
	 */
	private void initFindStudentTask() {
		asynTask = new NetAsynTask("find_class",
    			"https://server.example:8902/AppSvr/MyStudents/",
    			new NetAsynTask.NetTaskCallback() {

    	@Override
    	public void beforeTask() {
    		showDialog();
    	}

    	@Override
    	public void afterTask(String result) {
    		try {
    			// A blank reply only shows the server-error toast; no handler message is sent, so
    			// the list stays as it was.
    			if (StringUtils.isBlank(result)) {
    				showToast(FindClassStuAct.this,getResources().getString(R.string.server_error1));
    				dismissDialog();
    			}else {
    				JSONObject data = new JSONObject(result);
    				int code = data.getInt("code");
    				// Any code other than 1 is handed to Utils.toast and nothing is parsed.
    				if (code != 1) {
    					Utils.toast(FindClassStuAct.this, code);
    				} else {
    					JSONArray students = data.getJSONArray("students");
    					// An empty array sends message 0; message 1 is still sent afterwards but
    					// does nothing because the list stays empty.
    					if (students == null || students.length() <= 0) {
    						handler.sendEmptyMessage(0);
    					}else{
    						// Every field is read with a get method, so a missing key throws and
    						// the catch block below takes over.
    						for (int i = 0; i < students.length(); i++) {
    							JSONObject stuInfo = students.getJSONObject(i);
    							String uuid = stuInfo.getString("uuid");
    							String name = stuInfo.getString("name");
    							String iconURL = stuInfo.getString("iconURL");
    							int courseId = stuInfo.getInt("courseId");
    							String courseName = stuInfo.getString("courseName");
    							int orgId = stuInfo.getInt("orgId");
    							String orgName = stuInfo.getString("orgName");
    							boolean regApp = stuInfo.getBoolean("regApp");
    							StudentDetails student = new StudentDetails();
    							student.setUuid(uuid);
    							student.setName(name);
    							student.setIconURL(iconURL);
    							student.setCourseId(courseId);
    							student.setCourseName(courseName);
    							student.setOrgId(orgId);
    							student.setOrgName(orgName);
    							student.setRegApp(regApp);
    							// add only students whose uuid is not yet in the list
    							if(studentsList.size()>0){
    								for (int j = 0; j < studentsList.size(); j++) {
    									String uuid1 = studentsList.get(j).getUuid();
    									if(uuid.equals(uuid1)){
    										break;
    									}else{
    										if(j==studentsList.size()-1){
    											studentsList.add(student);
    										}
    									}
    								}
    							}
    							// The first entry is added here because the scan above is skipped
    							// while the list is still empty.
    							if(i==0){
    								studentsList.add(student);
    							}
    						}
    					}
    					handler.sendEmptyMessage(1);
    				}
    				dismissDialog();
    			}
    		} catch (Exception e) {
    			// Message 1 still follows, so students parsed before the failing entry are shown.
    			e.printStackTrace();
    			handler.sendEmptyMessage(1);
    			dismissDialog();
    		}
    	}
    });	
	}
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread's
	 * looper, where the views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				empty_data_layout.setVisibility(View.VISIBLE);
				find_teacher_list.setVisibility(View.GONE);
				break;
			case 1:
				// With no students nothing is refreshed; the adapter is rebuilt only if it is
				// null.
				if(studentsList.size()>0){
	    			if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new FindTeacherAdapter(studentsList);
						find_teacher_list.setAdapter(adapter);
					}
	    		}
				break;
			}
		}
	};
}
