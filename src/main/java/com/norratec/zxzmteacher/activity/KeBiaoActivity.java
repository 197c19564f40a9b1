/*
 * Shows one month as a calendar grid with each day's course status, and lists the courses of one
 * chosen day under it. Two request builders feed two shared lists: initData and initDataTask fetch
 * the status of each day in the shown month into dayCouList, which the grid's CalendarAdapter
 * reads, and initDateCoursesTask fetches one day's courses into courList, which the list adapter
 * reads. Each callback clears and refills its list in place, then notifies the adapter that holds
 * it. The arrow buttons, a horizontal fling and the title image change the month offset jumpMonth,
 * then request the month again and build a new calendar adapter over the same dayCouList. A fresh
 * asynTask is built before every execute call, and both builders store it in that one field.
 */
package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.adapter.CalendarAdapter;
import com.norratec.zxzmteacher.adapter.KebiaoListViewAdapter;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.SpecialCalendar;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**月课表
 */
@SuppressLint("SimpleDateFormat")
public class KeBiaoActivity extends Activity implements GestureDetector.OnGestureListener{
	/**
	 * Named "userInfo" preferences, read once in findViews for the stored user id.
	 */
	private SharedPreferences sp;
	private String userUuid;//用户id
	private Map<String, Object> dateMap;//所有参数
	private List<CourseInfo> courList;//某天课程信息对象
	/**
	 * One CourseInfo per day, holding date, status and statuz. Every CalendarAdapter built here
	 * gets this same list object, so refilling it and notifying calV updates the grid.
	 */
	private List<CourseInfo> dayCouList;//本月课程信息对象集合
	private TextView titleText,kebiao_year;//标题,日历头的日期显示
	private MyGridView myGridView;//日历控件
	private NetAsynTask asynTask;//异步
	private MyListView kebiao_listview;//课程listview
	private KebiaoListViewAdapter adapter;//listview的适配器
	private ProgressDialog dialog;//加载框
	/**
	 * Holds the measured height of the last list item from setListViewHeightBasedOnChildren.
	 */
	private int scorllHeight;
	
	private Button backButton;//返回按钮
	private ImageView kebiao_last_month;//上月按钮
	private ImageView kebiao_next_month;//下月按钮
	private ImageView titleRight_img;//右侧按钮

	//点击‘上一月’、'下一月'和'今日'时改变月份数
	private int jumpMonth = 0,jumpYear = 0;
	
	//日历布局
	private int year_c = 0;
	/**
	 * Today's month and day, 1-based, parsed from currentDate.
	 */
	private int month_c = 0;
	private int day_c = 0;
	private int weekInt = 0;
	/**
	 * Set once when the activity object is built, in yyyy-MM-dd form. TodayListener parses it
	 * again, so "today" stays the construction date.
	 */
	private String currentDate = "";//当前年月份
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calV = null;
	private SpecialCalendar sc = new SpecialCalendar();//用来计算某一个月有多少天
	private boolean isLeapyear;//是否为闰年
	private int daysOfMonth;//某个月有多少天
	
	/**
	 * Splitting on "-" gives the year, month and day, and parseInt drops the zero padding, so "03"
	 * becomes 3.
	 */
	public KeBiaoActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_kebiao);
		// The dialog is built before findViews, because findViews calls initData, which can start
		// a request whose beforeTask shows this dialog.
		if (dialog == null) {  
            dialog = new ProgressDialog(this);  
    	    dialog.setMessage("请稍等...");  
            dialog.setCanceledOnTouchOutside(false);  
        }
		// This also fills userUuid and starts the month request. Its callback calls
		// calV.notifyDataSetChanged, and calV is assigned in the block below.
		findViews();
		
		// The activity is its own listener, so flings reach onFling below.
		gestureDetector = new GestureDetector(this);
		
		// findViews has just created dayCouList, so this block runs.
		if(dayCouList != null || dayCouList.size() > 0){//如果课程不为空
			// The adapter gets the month and year offsets plus today's parts, and works out the
			// shown month from them.
			calV = new CalendarAdapter(this,getResources(),jumpMonth,jumpYear,
					year_c,month_c,day_c,dayCouList);
			addGridView();//添加日历一个月的视图
			myGridView.setAdapter(calV);//给GridView设置数据
			addTextToKebiaoYear(kebiao_year);//日历选中的值显示在数据
		}
		
		// Shared parameters for every single-day request. Only "date_courses" changes later, on a
		// day tap or on the title image.
		dateMap = new HashMap<String, Object>();
		dateMap.put("clientType", "2");
		dateMap.put("userUuid", userUuid);
		dateMap.put("date_courses", currentDate);
		
		//网络请求数据
		initDateCoursesTask();
		asynTask.execute(dateMap);
		// Wraps courList; initDateCoursesTask refills that same list, then notifies this adapter.
		adapter = new KebiaoListViewAdapter(KeBiaoActivity.this, courList);
		kebiao_listview.setAdapter(adapter);
	}

	private void findViews(){
		dayCouList = new ArrayList<CourseInfo>();
		courList = new ArrayList<CourseInfo>();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// If no id is stored, this is empty, and initData then sends no month request.
		userUuid = sp.getString("userUuid", "");
		initData(jumpMonth, jumpYear, year_c, month_c);
		
		myGridView = (MyGridView)findViewById(R.id.kebiao_gridview);
		
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		kebiao_last_month = (ImageView) findViewById(R.id.kebiao_last_month);
		kebiao_next_month = (ImageView) findViewById(R.id.kebiao_next_month);
		titleRight_img = (ImageView) findViewById(R.id.titleImage);
		kebiao_year = (TextView) findViewById(R.id.kebiao_year);
		kebiao_listview = (MyListView) findViewById(R.id.kebiao_listview);
		
		titleRight_img.setVisibility(View.VISIBLE);
		titleText.setText("月课表");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		kebiao_last_month.setOnClickListener(new LastMonthListener());//给上月按钮添加点击事件
		kebiao_next_month.setOnClickListener(new NextMontListener());//给下月按钮添加点击事件
		titleRight_img.setOnClickListener(new TodayListener());//给日历头添加点事件
	}
	
	
	/**
	 * 请求所选月份每天的课程状态
	 * @param jumpMonth
	 * @param jumpYear
	 * @param year_c
	 * @param month_c
	 */
	private void initData(int jumpMonth, int jumpYear, int year_c, int month_c){
		// With a blank user id, nothing is requested and dayCouList stays empty.
		if(StringUtils.isNotBlank(userUuid)){
			
			// Turns the offset into a real month. With month_c 11: jump +1 gives 12, which takes
			// the %12==0 branch, year_c+1-1 and month 12. Jump +2 gives 13, so year_c+1 and month
			// 1. With month_c 1: jump -1 gives 0, so year_c-1 and month 12. Jump -13 gives -12, so
			// year_c-2 and month 12.
			int stepYear = year_c + jumpYear;
			int stepMonth = month_c+jumpMonth;
			
			if (stepMonth > 0) {
				// 往下一个月滑动
				if (stepMonth % 12 == 0) {
					stepYear = year_c + stepMonth/12 - 1;
					stepMonth = 12;
				} else {
					stepYear = year_c + stepMonth/12;
					stepMonth = stepMonth%12;
				}
			} else {
				// 往上一个月滑动
				stepYear = year_c - 1 + stepMonth/12;
				stepMonth = stepMonth%12 + 12;
			}
			isLeapyear = sc.isLeapYear(stepYear); // 是否为闰年
			// The month's last day, used as the end of the requested range.
			daysOfMonth = sc.getDaysOfMonth(isLeapyear, stepMonth); // 某月的总天数
			Map<String,Object> courMap = new HashMap<String, Object>();
			// Dates are not zero-padded, so March sends "-3-1" up to "-3-31".
			String dateBegin = stepYear+"-"+stepMonth+"-1";
			String dateEnd = stepYear+"-"+stepMonth+"-"+daysOfMonth;
			courMap.put("clientType", "2");
			courMap.put("userUuid", userUuid);
			courMap.put("date_begin", dateBegin);
			courMap.put("date_end", dateEnd);
			// A new task is built for each request before execute.
			initDataTask();
			asynTask.execute(courMap);
		}
	}
	
	/**
	 * Builds the month-status request. Its callback replaces dayCouList from the "statuses" array,
	 * then redraws the grid. On every path it dismisses the dialog.
	 */
	private void initDataTask() {
		asynTask = new NetAsynTask("date_range_courses", "https://app.schedule.example:8902/AppSvr/DateRangeCourses/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
                        if (dialog != null) {
                            dialog.show();
                        }
					}

					@Override
					public void afterTask(String result) {
						// The previous month's statuses are dropped first, so a failed or empty
						// reply leaves the grid with no statuses.
						if(dayCouList != null){
							dayCouList.clear();
						}
						if(StringUtils.isBlank(result)){
							Utils.toast(KeBiaoActivity.this, "服务器连接出错");
							if (dialog != null) {
			                    dialog.dismiss();
		                    }
						}else{
							try {
								JSONObject jsonData = new JSONObject(result);
								// When code is not 1, nothing is added and calV is not notified.
								if(jsonData.getInt("code") == 1){
									JSONArray jsonArray = jsonData.getJSONArray("statuses");
									if(jsonArray != null && jsonArray.length() > 0){
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject staObject = jsonArray.getJSONObject(i);
											CourseInfo info = new CourseInfo();
											String date = staObject.getString("date");
											int status = staObject.getInt("status");
											// Each entry's "statuz" array of ints is copied into a
											// list on the same CourseInfo.
											JSONArray datas = staObject.getJSONArray("statuz");
											List<Integer> statuz = new ArrayList<Integer>();
											for (int j = 0; j < datas.length(); j++) {
												statuz.add(datas.getInt(j));
											}
											info.setDate(date);
											info.setStatus(status);
											info.setStatuz(statuz);
											dayCouList.add(info);
										}
										if (dialog != null) {
						                    dialog.dismiss();
					                    }
										// The grid reads dayCouList, so notifying calV shows the
										// new statuses.
										calV.notifyDataSetChanged();
									}else{
										Utils.toast(KeBiaoActivity.this, "没有课程");
										calV.notifyDataSetChanged();
										if (dialog != null) {
						                    dialog.dismiss();
					                    }
									}
								}
								if (dialog != null) {
				                    dialog.dismiss();
			                    }
							} catch (Exception e) {
								e.printStackTrace();
								calV.notifyDataSetChanged();
								if (dialog != null) {
				                    dialog.dismiss();
			                    }
							}
							
						}
						
					}
				});
		
	}

	/**
	 * 给日历添加view
	 */
	private void addGridView(){
		// Sends grid touches to the gesture detector, so a fling over the grid changes the month.
		// The listener returns the detector's result, and onDown returns false.
		myGridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// These come from the current calendar adapter. A tap that fails the range check
				// below is ignored.
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// Accepts positions from startPosition-7 up to endPosition-7, inclusive.
				if(startPosition <= position+7 && position <= endPosition-7){
					if(courList != null){//重新选一项的时候，就把原来的数据清空
						courList.clear();
					}
					// The part of the cell's date text before the first "." is taken as the day
					// number.
					String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					// Built from the adapter's shown year and month, unpadded, and sent as the new
					// "date_courses" value.
					String clickDate = scheduleYear +"-"+ scheduleMonth +"-"+ scheduleDay;
					dateMap.put("date_courses", clickDate);
					 
					 //请求数据
						initDateCoursesTask();
						asynTask.execute(dateMap);
					
					// Marks the tapped cell, and notify redraws the grid with it.
					calV.setSeclection(position);
					calV.notifyDataSetChanged();
				}
			}

		});
	}
	
	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A new row view is inflated for each position, with no recycled view, so this
            // measures every row.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  // 计算子项View 的宽高
            scorllHeight = listItem.getMeasuredHeight();
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1));
        listView.setLayoutParams(params);
    }
	
	/**
	 * Moves back one month: it requests that month's statuses, then swaps in a new adapter over
	 * the shared dayCouList. addGridView registers the grid listeners again each time.
	 */
	class LastMonthListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			addGridView();//添加一个gridview
			jumpMonth--; //上一个月
			
			initData(jumpMonth, jumpYear, year_c, month_c);
			
			calV = new CalendarAdapter(KeBiaoActivity.this,getResources(),jumpMonth,jumpYear,
					year_c,month_c,day_c,dayCouList);
			myGridView.setAdapter(calV);//设置menuAdapter
			addTextToKebiaoYear(kebiao_year);
		}
	}
	
	/**
	 * Same steps as LastMonthListener, with the offset raised by one.
	 */
	class NextMontListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			addGridView();//添加一个gridview
			jumpMonth++; //下一个月
			
			initData(jumpMonth, jumpYear, year_c, month_c);
			
			calV = new CalendarAdapter(KeBiaoActivity.this,getResources(),jumpMonth,jumpYear,
					year_c,month_c,day_c,dayCouList);
			
			myGridView.setAdapter(calV);//设置menuAdapter
			addTextToKebiaoYear(kebiao_year);
		}
		
	}
	
	/**
	 * Resets both offsets and reloads today's parts from currentDate. It then requests the month
	 * statuses and the course list for that date again.
	 */
	class TodayListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			jumpMonth = 0; //跳转到今天
			jumpYear = 0;       //跳转到今年
			
			addGridView();//添加一个gridview
			
			year_c = Integer.parseInt(currentDate.split("-")[0]);
			month_c = Integer.parseInt(currentDate.split("-")[1]);
			day_c = Integer.parseInt(currentDate.split("-")[2]);
			
			initData(jumpMonth, jumpYear, year_c, month_c);
			
			calV = new CalendarAdapter(KeBiaoActivity.this,getResources(),jumpMonth,jumpYear,
					year_c,month_c,day_c,dayCouList);
			myGridView.setAdapter(calV);//设置menuAdapter
			addTextToKebiaoYear(kebiao_year);
			dateMap.put("date_courses", currentDate);
			//请求数据
			initDateCoursesTask();
			asynTask.execute(dateMap);
		}
		
	}
	
	/**
	 * 请求某一天的课程列表
	 */
	private void initDateCoursesTask() {
		asynTask = new NetAsynTask("date_courses_ident", "https://app.schedule.example:8902/AppSvr/DayCourses/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
                        if (dialog != null) {
                            dialog.show();
                        }
					}

					@Override
					public void afterTask(String result) {
						// With an empty reply, the old courList stays shown.
						if(StringUtils.isBlank(result)){
							Toast.makeText(KeBiaoActivity.this, "服务器连接出错", Toast.LENGTH_SHORT).show();
							if (dialog != null) {
			                    dialog.dismiss();
		                    }
							return;
						}else{
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								// With any code other than 1, the list keeps its old rows, and
								// only the dialog is dismissed.
								if (code == 1) {
									JSONArray dataArray = dataJson.getJSONArray("courses");
									// Cleared only after a code of 1, so a failed reply does not
									// wipe the shown list.
									if(courList != null){
										courList.clear();
									}
									if(dataArray==null || dataArray.length()<=0){
										Toast.makeText(KeBiaoActivity.this, "没有课程", Toast.LENGTH_SHORT).show();
										adapter.notifyDataSetChanged();
										setListViewHeightBasedOnChildren(kebiao_listview);
										if (dialog != null) {
						                    dialog.dismiss();
					                    }
										return;
									}else{
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject courJson = dataArray.getJSONObject(i);
											CourseInfo courInfo = new CourseInfo();
											// Each getter throws if its key is missing or has the
											// wrong type. Parsing then jumps to the catch, keeping
											// the rows added so far, and shows the
											// connection-error toast.
											int id = courJson.getInt("courseId");
											int scheduleId = courJson.getInt("scheduleId");
											String student = courJson.getString("studentName");
											String scheduleUuid = courJson.getString("scheduleUuid");
											String studentUuid = courJson.getString("studentUuid");
											int method = courJson.getInt("method");
											String teacher = courJson.getString("teacherName");
											long timeBegin = courJson.getLong("timeBegin");
											long timeEnd = courJson.getLong("timeEnd");
											long timeSigned = courJson.getLong("timeSigned");
											String orgnazation = courJson.getString("orgName");
											String course = courJson.getString("courseName");
											String room = courJson.getString("room");
											String remark = courJson.getString("remark");
											int status = courJson.getInt("status");
											String leaveType = courJson.getString("leaveType");
											String content = courJson.getString("content");
											int isHandle = courJson.getInt("isHandle");
											//等于32的时候在课表中不显示
											if(status != 32){
												courInfo.setCourseId(id);
												courInfo.setStudentName(student);
												courInfo.setTeacherName(teacher);
												courInfo.setTimeBegin(timeBegin);
												courInfo.setTimeEnd(timeEnd);
												courInfo.setTimeSigned(timeSigned);
												courInfo.setOrgName(orgnazation);
												courInfo.setCourseName(course);
												courInfo.setRoom(room);
												courInfo.setRemark(remark);
												courInfo.setStatus(status);
												courInfo.setScheduleId(scheduleId);
												courInfo.setScheduleUuid(scheduleUuid);
												courInfo.setStudentUuid(studentUuid);
												courInfo.setMethod(method);
												courInfo.setLeaveType(leaveType);
												courInfo.setContent(content);
												courInfo.setIsHandle(isHandle);
												courList.add(courInfo);
											}
											
											
										}
										adapter.notifyDataSetChanged();//数据改变，刷新
										// Notify comes before the resize, so the height is
										// measured from the new rows.
										setListViewHeightBasedOnChildren(kebiao_listview);
										if (dialog != null) {
						                    dialog.dismiss();
					                    }
									}
								}
								if (dialog != null) {
				                    dialog.dismiss();
			                    }
							} catch (Exception e) {
								e.printStackTrace();
								adapter.notifyDataSetChanged();
								setListViewHeightBasedOnChildren(kebiao_listview);
								Toast.makeText(KeBiaoActivity.this, "服务器连接出错", Toast.LENGTH_SHORT).show();
								if (dialog != null) {
				                    dialog.dismiss();
			                    }
							}
						}
					}
				});
		
	}

	/**
	 * 日历头的日期显示
	 * @param kebiao_year
	 */
	public void addTextToKebiaoYear(TextView kebiao_year){
		// Shows the adapter's year and month with the 年 and 月 suffixes, followed by a tab.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年").
		append(calV.getShowMonth()).append("月").append("\t");
		kebiao_year.setText(textDate);
		kebiao_year.setTextColor(Color.BLACK);
		kebiao_year.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Compares only horizontal travel against 120 px. Starting at x 400 and ending at 250 gives
	 * 150, a leftward fling, so the next month is shown. Going from 250 to 400 gives -150, so the
	 * previous month is shown. Smaller moves return false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		int gvFlag = 0;
		if(e1.getX()-e2.getX() > 120){
			//像左滑动
			addGridView();   //创建一个GridView
			jumpMonth++;     //下一个月
			
			// Same steps as NextMontListener: request the new month, then build and set a fresh
			// adapter over dayCouList.
			initData(jumpMonth, jumpYear, year_c, month_c);
			
			calV = new CalendarAdapter(this,getResources(),jumpMonth,jumpYear,
					year_c,month_c,day_c,dayCouList);
			myGridView.setAdapter(calV);//添加一个日历
			gvFlag++;
			addTextToKebiaoYear(kebiao_year);//添加日历头
			result = true;
		}else if(e1.getX()-e2.getX() < -120){
			//像右滑动
			addGridView();   //创建一个gridView
			jumpMonth--;     //上一个月
			
			initData(jumpMonth, jumpYear, year_c, month_c);
			
			calV = new CalendarAdapter(this,getResources(),jumpMonth,jumpYear,
					year_c,month_c,day_c,dayCouList);
			myGridView.setAdapter(calV);//添加一个日历
			gvFlag++;
			addTextToKebiaoYear(kebiao_year);//添加日历头
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


}
