/*
 * Shows a teacher's courses per organization for one month, as a strip of organization tabs over a
 * pager, with the shown year and month above it and arrows to step between months. Startup fetches
 * the user's organizations, then the courses of the first organization for the current month.
 * Selecting a page or stepping a month fetches courses again. Every request first builds a new
 * NetAsynTask into the shared asynTask field and then executes it. The course callback replaces
 * mTeCourses, which a single list adapter shared by every page renders as one total row followed
 * by one row per course.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.viewpagerindicator.TabPageIndicator;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.OrgInfoBean;
import com.norratec.zxzmteacher.entity.TeCourseInfoBean;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：老师课程调度
 */

public class TeacherCourseActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private TabPageIndicator mIndicator;
	private ViewPager mCoursePager;
	private TextView mTitle;
	private ImageButton title_bar_ib_back;
	private ImageView mArrow;
	/**
	 * Organizations in tab order as returned by the server; page positions and currPosition index
	 * into this list.
	 */
	private List<OrgInfoBean> mOrgs;
	/**
	 * Courses of the shown organization and month; null until the first successful course
	 * response, after which each response swaps in a new list.
	 */
	private List<TeCourseInfoBean> mTeCourses;
	private LayoutInflater lf;  
	/**
	 * Holds the most recently built request; each request path reassigns it through initOrgTask or
	 * initTeCourseTask right before calling execute.
	 */
	private NetAsynTask asynTask;
    /**
     * Created lazily by the pager adapter and set on the list of every page, so all pages show the
     * same mTeCourses data.
     */
    private TeCourseLvAdapter lvAdapter;
    private ListView mCourseLv;
    private CoursePaperAdapter pagerAdapter;
    private SharedPreferences sp;
    private String userUuid = null; // 用户id
    private ImageView teacher_course_left,teacher_course_right;
    private TextView teacher_course_year,teacher_course_month;
    private String currDate;
    /**
     * Parts of currDate split on "-"; only the first two are used, as year and month of the
     * startup date.
     */
    private String dateArray[] = null; 
    /**
     * Bounds of the startup month in DateUtil.formatDateLong units; page selections always query
     * with these, never with a month chosen by the arrows.
     */
    private long timeBegin = 0;
    private long  timeEnd = 0;
    /**
     * Also read by the month arrows to pick the organization they query.
     */
    private int currPosition = 0; // 当前页的列号
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_teacher);
		currDate = DateUtil.now_1();
		dateArray = currDate.split("-");
		Log.d(TeacherCourseActivity.class.getSimpleName(), "dateArray:" +  currDate);
		//获取本月时间段
		String begin = dateArray[0] + "-" + dateArray[1] + "-1" + " 00:00:00";
		// days is the month length, so end is the month's last second, e.g. a 30-day month gives
		// year-month-30 23:59:59 while begin is year-month-1 00:00:00.
		int days = DateUtil.getDaysByYearMonth(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]));
		String end = dateArray[0] + "-" + dateArray[1] + "-" + days + " 23:59:59";
		timeBegin = DateUtil.formatDateLong(begin);
		timeEnd = DateUtil.formatDateLong(end);
		// Used by the pager adapter to inflate each page.
		lf= LayoutInflater.from(this);  
		// Runs after dateArray is filled, since initView shows the year and month from it.
		initView();
	}

	/**
	 * Reads the stored userUuid, which is an empty string if none is saved, and starts the
	 * organization request. A fresh mOrgs list is created first, because the organization callback
	 * only appends to it.
	 */
	private void initData() {
		// 机构数据		
		mOrgs = new ArrayList<OrgInfoBean>();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		Map<String, Object> orgMap = new HashMap<String,Object>();
		orgMap.put("clientType", "2");
		orgMap.put("userUuid", userUuid);
		// The task has to be built before execute, as initOrgTask replaces asynTask.
		initOrgTask();
        asynTask.execute(orgMap);
	}

	private void initView() {
		title_bar_ib_back=(ImageButton) findViewById(R.id.title_bar_ib_back);
		mTitle = (TextView) findViewById(R.id.title_bar_tv_title);
		mTitle.setText(R.string.main_text7);
		mArrow = (ImageView) findViewById(R.id.iv_arrow);
		mIndicator = (TabPageIndicator) findViewById(R.id.teacher_course_indicator);
		mCoursePager = (ViewPager) findViewById(R.id.teacher_course_pager);

		teacher_course_year = (TextView) findViewById(R.id.teacher_course_year);
		teacher_course_month = (TextView) findViewById(R.id.teacher_course_month);
		teacher_course_left=(ImageView) findViewById(R.id.teacher_course_left);
		teacher_course_right=(ImageView) findViewById(R.id.teacher_course_right);
		teacher_course_year.setText(dateArray[0]);
		int mon = Integer.parseInt(dateArray[1]);
		// Pads single-digit months, e.g. 3 shows as "03"; the arrow handlers parse this text back,
		// and parseInt("03") gives 3.
		if (mon < 10) {
			teacher_course_month.setText("0" + mon);
		}
		else {
			teacher_course_month.setText(dateArray[1]);
		}
		
		// The adapter counts zero pages until the organizations arrive and notifyDataSetChanged is
		// called.
		pagerAdapter = new CoursePaperAdapter();
		mCoursePager.setAdapter(pagerAdapter);

		mIndicator.setViewPager(mCoursePager);
		// Starts loading only after the pager and indicator are wired, so the callback's notify
		// calls reach both.
		initData();
		// Page changes reach onPageSelected through the indicator, which is bound to the pager.
		mIndicator.setOnPageChangeListener(this);
		title_bar_ib_back.setOnClickListener(this);
		teacher_course_left.setOnClickListener(this);
		teacher_course_right.setOnClickListener(this);
		mArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Moves one page forward; the pager limits the index to its page count.
				int item = mCoursePager.getCurrentItem();
				mCoursePager.setCurrentItem(++item);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {	
		// Empties the old organization's rows right away, so the shared list shows only the total
		// row until the new response arrives.
		if (mTeCourses != null) {
			mTeCourses.clear();
			if (lvAdapter != null) {
				lvAdapter.notifyDataSetChanged();
			}
		}
		currPosition = position;
		// Resets the shown month to the startup month, matching timeBegin and timeEnd sent below;
		// a month chosen with the arrows is dropped on a page change.
		teacher_course_year.setText(dateArray[0]);
		int mon = Integer.parseInt(dateArray[1]);
		if (mon < 10) {
			teacher_course_month.setText("0" + mon);
		}
		else {
			teacher_course_month.setText(dateArray[1]);
		}
		Map<String, Object> orgMap = new HashMap<String,Object>();
		orgMap.put("clientType", "2");
		orgMap.put("userUuid", userUuid);
		// Position maps directly to mOrgs, since the pager's pages are built from that list.
		orgMap.put("organizationId", mOrgs.get(position).getId());
		orgMap.put("time_begin", timeBegin);
		orgMap.put("time_end", timeEnd);
		initTeCourseTask();
        asynTask.execute(orgMap);
	}
	
	private void initOrgTask() {
		asynTask = new NetAsynTask("My_Organizations", "https://www.school-app.example:8902/AppSvr/MyOrganizations/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String s) {
                // A blank response shows a server error toast and leaves mOrgs empty, so no pages
                // appear.
                if (StringUtils.isBlank(s)) {
                    showToast(TeacherCourseActivity.this, getResources().getString(R.string.server_error1));
                    dismissDialog();
                    return;
                }
                try {
                    JSONObject data = new JSONObject(s);
                    int code = data.getInt("code");
                    if (code == 1) {
                    	// The organizations value is read as a string and then parsed as a JSON
                    	// array.
                    	String orgString = data.getString("organizations");
                    	JSONArray orgArray = new JSONArray(orgString);
                    	// Each organization is appended to mOrgs in server order, which becomes
                    	// the tab order.
                    	for (int i = 0; i < orgArray.length(); i++) {
                    		JSONObject org = orgArray.getJSONObject(i);
                    		int id = org.getInt("id");
                    		String name = org.getString("name");
                    		String photoURL = org.getString("photoURL");
                    		String address = org.getString("address");
                    		float longitude = (float)org.getDouble("longitude");
                    		float latitude = (float)org.getDouble("latitude");
                    		String telephone = org.getString("telephone");
                    		String contacts = org.getString("contacts");
                    		String phone = org.getString("phone");
                    		String introduce = org.getString("introduce");
                    		OrgInfoBean orgInfoBean = new OrgInfoBean();
                    		orgInfoBean.setId(id);
                    		orgInfoBean.setName(name);
                    		orgInfoBean.setPhotoURL(photoURL);
                    		orgInfoBean.setAddress(address);
                    		orgInfoBean.setLongitude(longitude);
                    		orgInfoBean.setLatitude(latitude);
                    		orgInfoBean.setTelephone(telephone);
                    		orgInfoBean.setContacts(contacts);
                    		orgInfoBean.setPhone(phone);
                    		orgInfoBean.setIntroduce(introduce);                    		
                    		mOrgs.add(orgInfoBean);
                    	}
                    	// Loads the first organization's courses here for the current month, so
                    	// page 0 is filled without waiting for a page selection.
                    	if (mOrgs.size() > 0) {
                    		if (mTeCourses != null) {
                    			mTeCourses.clear();
                    		}
                    		Map<String, Object> orgMap = new HashMap<String,Object>();
                    		orgMap.put("clientType", "2");
                    		orgMap.put("userUuid", userUuid);
                    		orgMap.put("organizationId", mOrgs.get(0).getId());
                    		orgMap.put("time_begin", timeBegin);
                    		orgMap.put("time_end", timeEnd);
                    		initTeCourseTask();
                            // This asynTask is the new course task built by initTeCourseTask just
                            // above, not the organization task that is running this callback.
                            asynTask.execute(orgMap);	
                    	}
                    	pagerAdapter.notifyDataSetChanged();
                		mIndicator.notifyDataSetChanged();
                    } else {
                        // Any code other than 1 is passed to Utils.toast to show a message.
                        Utils.toast(YzApplication.getApplication(), code);
                    }
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                    pagerAdapter.notifyDataSetChanged();
                    mIndicator.notifyDataSetChanged();
                }

            }
        });
	}
	
	/**
	 * Builds the course request. Its callback turns the courses array into a new mTeCourses list
	 * and refreshes the pager, the indicator and the shared list.
	 */
	private void initTeCourseTask() {
		asynTask = new NetAsynTask("teacher_course_price", "https://www.school-app.example:8902/AppSvr/TeacherCourses/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String s) {
                if (StringUtils.isBlank(s)) {
                    showToast(TeacherCourseActivity.this, getResources().getString(R.string.server_error1));
                    dismissDialog();
                    return;
                }
                try {
                    JSONObject data = new JSONObject(s);
                    int code = data.getInt("code");
                    if (code == 1) {
                    	// A new list replaces the old one, so rows from the previous organization
                    	// or month never mix with the new ones.
                    	mTeCourses = new ArrayList<TeCourseInfoBean>();
                    	JSONArray courseArray = data.getJSONArray("courses");
                    	for (int i = 0; i < courseArray.length(); i++) {
                    		JSONObject course = courseArray.getJSONObject(i);
                    		int id = course.getInt("id");
                    		String name = course.getString("name");
                    		int method = course.getInt("method");
                    		int length = course.getInt("length");
                    		int frequency = course.getInt("frequency");
                    		int schedules = course.getInt("schedules");
                    		int signeds = course.getInt("signeds");
                    		TeCourseInfoBean teCourseInfoBean = new TeCourseInfoBean();
                    		teCourseInfoBean.setId(id);
                    		teCourseInfoBean.setName(name);
                    		teCourseInfoBean.setMethod(method);
                    		teCourseInfoBean.setLength(length);
                    		teCourseInfoBean.setFrequency(frequency);
                    		teCourseInfoBean.setSigneds(signeds);
                    		teCourseInfoBean.setSchedules(schedules);
                    		mTeCourses.add(teCourseInfoBean);
                    	}
                    	pagerAdapter.notifyDataSetChanged();
                		mIndicator.notifyDataSetChanged();
                        lvAdapter.notifyDataSetChanged();
                    } else {
                        Utils.toast(YzApplication.getApplication(), code);
                    }
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                    // Refreshes the list so it matches whatever mTeCourses holds after a failed
                    // parse.
                    if (lvAdapter != null) {
                        lvAdapter.notifyDataSetChanged();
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
		case R.id.title_bar_ib_back:
			finishActivity();
			break;
		case R.id.teacher_course_left:
			// The arrows work from the year and month text on screen, not from stored fields.
			int month = Integer.parseInt(teacher_course_month.getText().toString());
			int year = Integer.parseInt(teacher_course_year.getText().toString());
			// Steps back one month and wraps the year, e.g. month 1 of year Y becomes month 12 of
			// year Y-1.
			if (month == 1) {
				month = 12;
				year--;
			}
			else {
				month--;
			}
			teacher_course_year.setText(year+"");
			if (month < 10) {
				teacher_course_month.setText("0"+month);
			}
			else {
				teacher_course_month.setText(month+"");
			}
			// The upper bound is midnight on the first day of the next month, not the 23:59:59 end
			// used in onCreate.
			String begin = year + "-" + month + "-1" + " 00:00:00";
			String end = "";
			// December's upper bound rolls into January of the next year.
			if (month == 12) {
				end = (year+1) + "-" + 1 + "-1 00:00:00";
			}
			else {
				end = year + "-" + (month +1) + "-1 00:00:00";
			}
			
			// These bounds are local, so timeBegin and timeEnd keep the startup month for later
			// page selections.
			long timeBeginLast = DateUtil.formatDateLong(begin);
			long  timeEndLast = DateUtil.formatDateLong(end);
			// With no organizations there is nothing to query; only the shown month changes.
			if (mOrgs.size() > 0) {
				
				Map<String, Object> orgMap = new HashMap<String,Object>();
				orgMap.put("clientType", "2");
				orgMap.put("userUuid", userUuid);
				orgMap.put("organizationId", mOrgs.get(currPosition).getId());
				orgMap.put("time_begin", timeBeginLast);
				orgMap.put("time_end", timeEndLast);
				initTeCourseTask();
		        asynTask.execute(orgMap);
			}
			break;
		case R.id.teacher_course_right:
			// The check below folds year and month into one count, year*12+month. E.g. with
			// startup month 3 of year Y, a shown month 12 of year Y-1 gives Y*12, which is less
			// than Y*12+3, so it advances to month 1 of year Y.
			int nextMonth = Integer.parseInt(teacher_course_month.getText().toString());
			int nextYear = Integer.parseInt(teacher_course_year.getText().toString());
			// Moving forward stops once the shown year and month reach the current month
			// taken at startup.
			if (nextYear * 12 + nextMonth >= Integer.parseInt(dateArray[0]) * 12 + Integer.parseInt(dateArray[1])) {
				// At or past the startup month the click does nothing, so the shown month never
				// goes past it.
				break;
			}
			else {
				// Steps forward one month and wraps the year, e.g. month 12 of year Y becomes
				// month 1 of year Y+1.
				if (nextMonth == 12) {
					nextMonth = 1;
					nextYear++;
				}
				else {
					nextMonth++;
				}
				teacher_course_year.setText(nextYear+"");
				if (nextMonth < 10) {
					teacher_course_month.setText("0"+nextMonth);
				}
				else {
					teacher_course_month.setText(nextMonth+"");
				}
				String nextbegin = nextYear + "-" + nextMonth + "-1" + " 00:00:00";
				String nextend = "";				
				if (nextMonth == 12) {
					nextend = (nextYear+1) + "-" + 1 + "-1 00:00:00";
				}
				else {
					nextend = nextYear + "-" + (nextMonth +1) + "-1 00:00:00";
				}
				
				long timeBeginNext = DateUtil.formatDateLong(nextbegin);
				long  timeEndNext = DateUtil.formatDateLong(nextend);
				// Queries the organization of the current page with the newly computed month
				// bounds.
				if (mOrgs.size() > 0) {
					Map<String, Object> orgMapNext = new HashMap<String,Object>();
					orgMapNext.put("clientType", "2");
					orgMapNext.put("userUuid", userUuid);
					orgMapNext.put("organizationId", mOrgs.get(currPosition).getId());
					orgMapNext.put("time_begin", timeBeginNext);
					orgMapNext.put("time_end", timeEndNext);
					initTeCourseTask();
			        asynTask.execute(orgMapNext);
				}
			}
			break;
		}

	}

	/**
	 * Makes one page per organization. Each page is only a list view that gets the shared course
	 * adapter, so page content always follows mTeCourses and not the page's own organization.
	 */
	class CoursePaperAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns zero pages until mOrgs exists and holds organizations.
			return mOrgs != null ? mOrgs.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object returned by instantiateItem, so an identity
			// check is enough.
			return view == object;
		}

        @Override
        public CharSequence getPageTitle(int position) {
        	// Tab titles on the indicator come from the organization names.
        	return mOrgs.get(position).getName();
        	
        }

		@Override
        public Object instantiateItem(ViewGroup container, int position) {
			
        	View view = lf.inflate(R.layout.teacher_course_item, null);
        	ListView teacher_courseList = (ListView) view.findViewById(R.id.teacher_courseList);
        	// A single adapter is created on the first page and reused for every later page.
        	if (lvAdapter == null) {
        		lvAdapter = new TeCourseLvAdapter(TeacherCourseActivity.this);
        	}
        	teacher_courseList.setAdapter(lvAdapter);
            container.addView(view);
            return view;
        }
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
		   // Removes the page's view, which is the object returned by instantiateItem.
		   container.removeView((View)object);
		
		}
	}
	
	/**
	 * Lists the courses of mTeCourses under a total row. Position 0 is the total row and position
	 * n shows the course at index n-1, using two separately recycled row layouts.
	 */
	class TeCourseLvAdapter extends BaseAdapter {
		private final int TYPE_COUNT = 2; // 2种item类型
		private final int FIRST_TYPE = 0; // 第一type大类标示
		private final int OTHERS_TYPE = 1; // 其余type类型标示
		private LayoutInflater mLayoutInflater;
        private int currentType;
		
		public TeCourseLvAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		}

		@Override
		public int getCount() {
			// Adds one for the total row; while mTeCourses is null the list is empty, so the total
			// row does not show either.
			return mTeCourses != null ? mTeCourses.size() + 1 : 0;
		}

		@Override
		public Object getItem(int postion) {
			if (mTeCourses == null)
				return null;

			return postion > 0 ? mTeCourses.get(postion - 1) : mTeCourses.get(postion + 1);
		}

		@Override
		public int getItemViewType(int position) {
			// Only the first position uses the total-row layout, which keeps recycled views from
			// mixing the two layouts.
			return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
	
			// 当前显示视图类型
			currentType = getItemViewType(position);
			FirstViewHolder viewHolder1;
			// Each branch reuses convertView only for its own type; getViewTypeCount and
			// getItemViewType make the list hand back a view of the matching layout.
			if (currentType == FIRST_TYPE) {
				itemView = convertView;
				if (itemView == null) {
					itemView = mLayoutInflater.inflate(R.layout.item_teacher_course_2, null);
					viewHolder1 = new FirstViewHolder();
					viewHolder1.teacher_sunmoney = (TextView) itemView.findViewById(R.id.teacher_sunmoney);	
					itemView.setTag(viewHolder1);
				} else {
					viewHolder1 = (FirstViewHolder) itemView.getTag();
				}
				if (mTeCourses != null) {
					// Sums the signeds of all courses, e.g. two courses with 3 and 5 show "8节".
					int sum = 0;
					for (int i = 0; i < mTeCourses.size(); i++) {
						TeCourseInfoBean course = mTeCourses.get(i);
						sum += course.getSigneds();
					}
					viewHolder1.teacher_sunmoney.setText(sum + "节");					
				}
				
			}else {
				// Shifts by one to skip the total row, e.g. position 1 shows the course at index
				// 0.
				final TeCourseInfoBean courseInfoBean = mTeCourses.get(position - 1);
				ViewHolder viewHolder;
				itemView = convertView;
				if (itemView == null) {
					itemView = mLayoutInflater.inflate(R.layout.item_teacher_course_1, null);
					viewHolder = new ViewHolder();
	                viewHolder.tv_course = (TextView) itemView.findViewById(R.id.tv_course);
	                viewHolder.tv_schedulesPrice = (TextView) itemView.findViewById(R.id.tv_schedulesPrice);	
	                viewHolder.tv_course_money = (TextView) itemView.findViewById(R.id.tv_course_money);	
	                viewHolder.tv_course_method = (TextView) itemView.findViewById(R.id.tv_course_method);	
	                viewHolder.tv_schedules_1 = (TextView) itemView.findViewById(R.id.tv_schedules_1);
	                itemView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) itemView.getTag();
				}
				viewHolder.tv_course.setText(""+courseInfoBean.getName());
				viewHolder.tv_schedulesPrice.setText("已上"+courseInfoBean.getSigneds()+"节");
				// The remainder this month is schedules minus signeds, e.g. schedules 10 and
				// signeds 4 give "本月未上 6课时".
				viewHolder.tv_schedules_1.setText("本月未上 " +(courseInfoBean.getSchedules() - courseInfoBean.getSigneds())+"课时");			
				// Method 1 is shown as 一对一 and 2 as 一对多; other values set no text.
				if (courseInfoBean.getMethod() == 1) {
					viewHolder.tv_course_method.setText("一对一");
				}
				else if (courseInfoBean.getMethod() == 2) {
					viewHolder.tv_course_method.setText("一对多");
				}
				
			}
			
			return itemView;
			
		}
		
	}
	
	/**
	 * Caches the total-row text view on the row through setTag.
	 */
	class FirstViewHolder {
		TextView teacher_sunmoney;
	}
	/**
	 * Caches the text views of a course row through setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_course;
		TextView tv_schedulesPrice;
		TextView tv_course_money;
		TextView tv_course_method;
		TextView tv_schedules_1;
		TextView tv_course_hours;
		TextView tv_calculationSchedulesPrice;
		TextView tv_studentsNum;
	}
}
