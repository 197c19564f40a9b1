/*
 * Shows one student's profile to a teacher. The student arrives serialized in the launching
 * intent: avatar and name are drawn at once, then, if a user id is stored, a request for details
 * is sent. Its callback parses the JSON into course entries, appends them to the list behind the
 * course adapter, writes birthday, sex, description and courses back onto the student, and sends
 * message 0 to the handler, which fills in age, gender icon and course chips. Row clicks either
 * toggle the course list or open other screens that receive the same student object.
 */
package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 统计：查询学生资料、上课记录
 */
public class FindTeacherDatumActivity extends BaseActivity {
	/**
	 * Backed by mCourses through CourseAdapter; the class_course_relative click shows or hides it.
	 */
	private MyListView find_teacher_datum_lv;
	private TextView baby_title;
	private ImageView baby_datum_gender_img;
	private RoundImageView baby_datum_head;
	private TextView baby_datum_name;
	private LinearLayout baby_datum_present;
	private TextView baby_datum_age;
	private Button backButton;
	private TextView titleText;
	private SharedPreferences sp;
	private NetAsynTask asynTask;
	private RelativeLayout class_course_relative;
	private RelativeLayout class_record_relative;
	private RelativeLayout class_finish;
	private RelativeLayout history_homework_relative;
	private ImageView iv_arrow;


	private CourseAdapter adapter ;

	/**
	 * Comes from the intent extra "stuInfo" and is completed by the network callback; the handler
	 * and every launched screen read this same object.
	 */
	StudentDetails stuInfo = null;
	/**
	 * Backing list for CourseAdapter; it is only appended to, through addAll in the request
	 * callback.
	 */
	private ArrayList<CourseInfo> mCourses = new ArrayList<CourseInfo>();
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread creating
	 * the activity, the main thread, and its view updates run there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				String ageText = getResources().getString(
						R.string.baby_datum_age);
				// When the birthday is blank, the age text keeps whatever the layout gave it.
				if (StringUtils.isNotBlank(stuInfo.getBirthday())) {
					int age = DateUtil.getYear(stuInfo.getBirthday());
					String showAge = String.format(ageText, age + "");
					baby_datum_age.setText(showAge);
				}
				
				// Sex code 1 shows the boy icon and 2 the girl icon; any other value hides the
				// icon entirely.
				int sex = stuInfo.getSex();
				if (sex == 1) {
					baby_datum_gender_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.boy));

				} else if (sex == 2) {
					baby_datum_gender_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.girl));
					
				} else {
					baby_datum_gender_img.setVisibility(View.GONE);
				}
				
				String persentText = getResources().getString(
						R.string.baby_datum_present);
				String persent = stuInfo.getDescription();
				if (StringUtils.isNotBlank(persent)) {
					String.format(persentText, persent + "");
				} else {
					String.format(persentText, "这位同学什么也没留");
				}
				
				String kemuText = getResources().getString(
						R.string.baby_datum_kemu_string);
				//只显示三门课程
				List<CourseInfo> courses =stuInfo.getCourses();
				// Chips are built only when at least one course came back; an empty or null list
				// leaves the row as laid out.
				if(courses!=null&&courses.size()>0){
					CourseInfo info = courses.get(0);
					String courseName = info.getCourseName();
					int  totalHours= info.getTotalHours();
					int  beenHours= info.getBeenHours();
					String.format(kemuText, courseName, beenHours + "", totalHours + "");
					
					LinearLayout.LayoutParams reLayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// These margins are in pixels, because setMargins takes raw pixel values.
					reLayoutParams.setMargins(8, 0, 8, 0);
					// With more than three courses, the first three become gray chips and a fourth
					// "..." chip has no background; for example, 5 courses give three names plus
					// "...". Otherwise each course gets its own chip, so 2 courses give 2 chips.
					if(courses.size()>3){
						for (int i = 0; i < 4; i++) {
							TextView tvCourse = new TextView(FindTeacherDatumActivity.this);
							tvCourse.setLayoutParams(reLayoutParams);
							if(i==3)
								tvCourse.setText("...");
							else{
								tvCourse.setText(courses.get(i).getCourseName());
								tvCourse.setBackgroundResource(R.drawable.circle_box_gray);
							}
							// getDimension already returns pixels, so the size is applied with the
							// pixel unit to avoid being scaled twice.
							tvCourse.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
									.getDimension(R.dimen.courseText_size));
							tvCourse.setTextColor(getResources().getColor(R.color.course_color));
							baby_datum_present.addView(tvCourse);
						}	
					}else{
						for (int i = 0; i < courses.size(); i++) {
							TextView tvCourse = new TextView(FindTeacherDatumActivity.this);
							tvCourse.setLayoutParams(reLayoutParams);
							tvCourse.setText(courses.get(i).getCourseName());
							tvCourse.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
									.getDimension(R.dimen.courseText_size));
							tvCourse.setBackgroundResource(R.drawable.circle_box_gray);
							tvCourse.setTextColor(getResources().getColor(R.color.course_color));
							baby_datum_present.addView(tvCourse);
						}
					}

					
				}
			}
		};

		private void addCourse(List<CourseInfo> courses,
				LinearLayout.LayoutParams reLayoutParams, int i) {
			
		}
	};
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不用 baby_datum：那里的 baby_datum_present 是 MyBabyDatumActivity 要的 TextView，这里要放课程的 LinearLayout
		setContentView(R.layout.find_student_datum);
		findViews();
		setListener();
	}

	@SuppressLint("NewApi")
	private void findViews() {

		// An empty stored id makes the blank check below skip the details request, leaving only
		// name and avatar shown.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String userUuid = sp.getString("userUuid", "");
		backButton = (Button) findViewById(R.id.baby_backButton);
		titleText = (TextView) findViewById(R.id.baby_title);
		baby_datum_name = (TextView) findViewById(R.id.baby_datum_name);
		baby_datum_head = (RoundImageView) findViewById(R.id.baby_datum_head);
		baby_datum_age = (TextView) findViewById(R.id.baby_datum_age);
		baby_datum_present = (LinearLayout) findViewById(R.id.baby_datum_present);
		find_teacher_datum_lv = (MyListView) findViewById(R.id.find_teacher_datum_lv);
		baby_datum_gender_img = (ImageView) findViewById(R.id.baby_datum_gender_img);

		class_course_relative = (RelativeLayout) findViewById(R.id.class_course_relative);
		history_homework_relative = (RelativeLayout) findViewById(R.id.history_homework_relative);
		
		class_finish = (RelativeLayout) findViewById(R.id.class_finish);
		class_record_relative = (RelativeLayout) findViewById(R.id.class_record_relative);

		baby_title = (TextView) findViewById(R.id.baby_title);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		
		/**
		 * 传递学生信息数据
		 */
		backButton.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		// Precondition: the intent must carry extras containing a StudentDetails under "stuInfo";
		// every later step reads stuInfo.
		stuInfo = (StudentDetails)intent.getExtras().getSerializable("stuInfo");
		titleText.setText(R.string.student_info);
		// The adapter is attached before the request starts, so the callback's
		// notifyDataSetChanged has a list to refresh.
		adapter = new CourseAdapter();
		find_teacher_datum_lv.setAdapter(adapter);

		
		// 显示详细资料
					if (StringUtils.isNotBlank(userUuid)) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("clientType", "2");
						map.put("userUuid", userUuid);
						map.put("studentUuid", stuInfo.getUuid());
						// initTask must run first because it creates the task object that execute
						// is called on; a fresh task is built for this request.
						initTask();
						asynTask.execute(map);
					}
		
		// 无论请求数据有无都先显示头像、名字，
		// 获取数据后再填充其他区域。。。
		String iconURL = stuInfo.getIconURL();
		if (StringUtils.isNotBlank(iconURL)) {
			// Loads a thumbnail cropped to 160 by 160; head_failed serves both as placeholder and
			// as the error image.
			Picasso.with(this).load(StringUtils.thumbUrl(iconURL)).resize(160, 160)
			.centerCrop().placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(baby_datum_head);
		} else {
			baby_datum_head.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
		}
		
		baby_datum_name.setText(stuInfo.getName());
		// baby_title and titleText are looked up by the same id, so this later call leaves the
		// student's name in the title instead of the student_info text set earlier.
		baby_title.setText(stuInfo.getName());
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// Reports the click to the GrowingIO agent before the screen is closed.
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
		history_homework_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(FindTeacherDatumActivity.this, HistoryHomeworkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stuInfo", stuInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		class_course_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Toggles the course list, with the arrow pointing down when collapsed and up when
				// expanded.
				int visibility = find_teacher_datum_lv.getVisibility();
				//切换课程列表的展开/收起
				if(visibility==View.VISIBLE){
					find_teacher_datum_lv.setVisibility(View.GONE);
					iv_arrow.setImageResource(R.drawable.arrow_down);
				}else{
					find_teacher_datum_lv.setVisibility(View.VISIBLE);
					iv_arrow.setImageResource(R.drawable.arrow_up);
				}
			}
		});
		
		class_record_relative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(FindTeacherDatumActivity.this, TimetableActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stuInfo", stuInfo);
				// TimetableActivity gets coursestatus 0 from this row and 1 from the class_finish
				// row, along with the same student.
				bundle.putInt("coursestatus", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		  
		class_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(FindTeacherDatumActivity.this, TimetableActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stuInfo", stuInfo);
				bundle.putInt("coursestatus", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Tapping the avatar only reports the click to the analytics agent; nothing else happens.
		baby_datum_head.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
			}
		});

	}

	
	
	// 学生资料
	private void initTask() {
		// beforeTask shows the progress dialog, and every path through afterTask dismisses it.
		asynTask = new NetAsynTask("find_student_details",
				"https://www.school-app.example:8902/AppSvr/StudentDetails/", new NetAsynTask.NetTaskCallback() {
					public void beforeTask() {
						showDialog();
					}
					public void afterTask(String result) {
						// A blank response is treated as a server error and shown as a toast.
						if (StringUtils.isBlank(result)) {
							showToast(FindTeacherDatumActivity.this,
									getResources().getString(
											R.string.server_error1));
							dismissDialog();
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								// A code other than 1 only closes the dialog, with no toast and no
								// change to the data.
								if (code == 1) {
									List<CourseInfo> courses = new ArrayList<CourseInfo>();
									// getString, getInt and getJSONArray throw when a key is
									// missing or of the wrong type; the catch below turns that
									// into the server-error toast.
									String  birthday = dataJson.getString("birthday");
									int sex = dataJson.getInt("sex");
									String description = dataJson.getString("description");
									JSONArray dataArray = dataJson.getJSONArray("courses");
									   
									for (int i = 0; i < dataArray.length(); i++) {
										 JSONObject info = dataArray.getJSONObject(i);
										 String course = info.getString("course");
										 int  courseId= info.getInt("courseId");
										 String  organization= info.getString("organization");
										 int  totalHours= info.getInt("totalHours");
										 int  beenHours= info.getInt("beenHours");
										 // Seconds since the epoch, since the adapter compares it
										 // with currentTimeMillis divided by 1000; zero or less
										 // means no expiry.
										 int  expireTime= info.getInt("expireTime");
										
										CourseInfo courseInfo = new CourseInfo();
										courseInfo.setCourseId(courseId);
										courseInfo.setCourseName(course);
										courseInfo.setOrgName(organization);
										courseInfo.setTotalHours(totalHours);
										courseInfo.setBeenHours(beenHours);
										courseInfo.setExpireTime(expireTime);
										courses.add(courseInfo);
									}
									
									// The data is written before notifyDataSetChanged and before
									// the message, so both the list and the handler read the new
									// values.
									mCourses.addAll(courses);
									stuInfo.setBirthday(birthday);
									stuInfo.setSex(sex);
									stuInfo.setDescription(description);
									stuInfo.setCourses(courses);
									adapter.notifyDataSetChanged();
									handler.sendEmptyMessage(0);
								} 
								dismissDialog();
							} catch (Exception e) {
								e.printStackTrace();
								showToast(FindTeacherDatumActivity.this,
										getResources().getString(
												R.string.server_error1));
								dismissDialog();
							}
						}
					}
				});
	}
	
	
	class CourseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows mCourses, so the list stays empty until the request succeeds.
			return mCourses.size();
		}

		@Override
		public Object getItem(int position) {
			return mCourses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			final CourseInfo courseInfo = mCourses.get(position);
			// A new row is inflated on every call, and convertView is not reused.
			final View view = View.inflate(FindTeacherDatumActivity.this, R.layout.item_student_course,
					null);
			TextView tv_org = (TextView) view.findViewById(R.id.tv_course_org);
			TextView tv_name = (TextView) view
					.findViewById(R.id.tv_course_name);
			TextView tv_course = (TextView) view
					.findViewById(R.id.tv_course_hours);
			TextView tv_course_time = (TextView) view
					.findViewById(R.id.tv_course_time);
			TextView tv_course_time_limited = (TextView) view
					.findViewById(R.id.tv_course_time_limited);
			String courseText = getResources().getString(
					R.string.stu_course);
			
			// The stu_course format receives total hours first, then hours already taken.
			String showText = String.format(courseText, courseInfo.getTotalHours(),
					courseInfo.getBeenHours());

		    
			tv_course.setText(showText);
			tv_org.setText(courseInfo.getOrgName());
			tv_name.setText(courseInfo.getCourseName());
			
			int termTime = courseInfo.getExpireTime();
			// Converted to seconds to match expireTime.
			long currTime = System.currentTimeMillis()/1000;
			// A positive expiry shows the validity date; the expired label appears when that time
			// has passed. For example, an expiry of 100 with the clock at 200 shows the label,
			// while an expiry of 300 hides it.
			if (termTime>0) {
				String sr = getResources().getString(
						R.string.term_validity);
				String showText1 = String.format(sr ,DateUtil.formatTimeToDateString(termTime, "yyyy-MM-dd"));
				tv_course_time.setText(showText1);
				tv_course_time.setVisibility(View.VISIBLE);
				if (termTime<currTime) {
					//已过期
					tv_course_time_limited.setVisibility(View.VISIBLE);
				} else {
					tv_course_time_limited.setVisibility(View.GONE);
				}
			} else {
				// Without an expiry, only the date line is hidden; the expired label keeps its
				// layout visibility.
				tv_course_time.setVisibility(View.GONE);
			}

			return view;
		}
		
	}

}
