/*
 * Loads pending lessons from the server ten at a time and shows them in a refreshable list whose
 * rows open a bottom popup of actions. onResume and swipe-to-refresh clear courseList and request
 * page 1, and load-more requests the next page. Each PendingTask fetches in the background, parses
 * the JSON into Course objects appended to courseList, then signals mHandler, which creates or
 * refreshes the adapter and turns off load-more at the last page. Tapping an editable row stores
 * it in mCourse and shows the popup, whose buttons start the change, postpone, reset or delete
 * screen with that Course attached.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetTool;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.RefreshRecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingListActivity extends Activity implements View.OnClickListener {
	private Button backButton, bt_Reset, mBt_changeCourse, mBt_resetCourse, mBt_deleteCourse
			, mBt_cancelPopup, bt_PostponeCourse;
	private PopupWindow pop;
	private MyRecyclerAdapter mMyRecyclerAdapter;
	private View mInflate;
	private TextView mTitleText;
	private RefreshRecycleView mPtl_recyclerView;
	private SharedPreferences sp;
	private LinearLayout mLlPop;
	private Course mCourse;
	/**
	 * Holds every loaded row across pages; the adapter keeps a reference to this same list, so
	 * rows appended by PendingTask show up on the next notify.
	 */
	private List<Course> courseList = new ArrayList<>();
	private ProgressDialog dialog;
	/**
	 * Total page count from the last successful response, compared with startIndex to stop
	 * load-more.
	 */
	private int pages;
	private String userUuid;
	private final int COUNT = 10;
	/**
	 * 1-based number of the last requested page; refreshView resets it to 1 and load-more raises
	 * it before each request.
	 */
	private int startIndex = 1;
	/**
	 * Marks tapped row positions; entries are only ever set to true, and it is read only inside
	 * the row click handler.
	 */
	private TreeMap<Integer, Boolean> treeMap = new TreeMap<>();
	/**
	 * Runs on the main thread after a successful page parse; the first time it creates the layout
	 * manager and adapter, afterwards it only notifies the existing adapter.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mMyRecyclerAdapter != null) {
				mMyRecyclerAdapter.notifyDataSetChanged();
			}else {
				mPtl_recyclerView.setLayoutManager(new LinearLayoutManager(PendingListActivity.this));
				mMyRecyclerAdapter = new MyRecyclerAdapter(PendingListActivity.this, courseList);
				mPtl_recyclerView.setAdapter(mMyRecyclerAdapter);
			}

			// Load-more is disabled once the page just loaded is the last one, e.g. pages 3 and
			// startIndex 3 after two load-more calls; with pages 3 and startIndex 2 it stays on.
			if (pages == startIndex) {
				mPtl_recyclerView.setLoadMoreEnable(false);
				Log.d("PendingListActivity", "lllll");
				Toast.makeText(PendingListActivity.this, "没有更多数据加载", Toast.LENGTH_SHORT).show();
			}

			// Both this success path and the failure path in onPostExecute stop the refresh
			// spinner and show the list hidden by onResume.
			mPtl_recyclerView.setRefreshing(false);
			mPtl_recyclerView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView creates the popup buttons inside initPopupBottom, so it must run before
		// initEvent attaches listeners to them.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is hidden while reloading and shown again when the load ends, successfully or
		// not; since onResume also runs after onCreate, the first load happens here, and coming
		// back from any popup target screen reloads from page 1.
		mPtl_recyclerView.setVisibility(View.GONE);


		refreshView();

	}

	private void initView() {
		mInflate = View.inflate(this, R.layout.activity_pendinglist, null);
		setContentView(mInflate);
		mPtl_recyclerView = (RefreshRecycleView) mInflate.findViewById(R.id.ptl_RecyclerView);

		mTitleText = (TextView) mInflate.findViewById(R.id.titleText);
		mTitleText.setText("待处理列表");
		backButton = (Button) mInflate.findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);

		// 初始化popupWindow
		initPopupBottom();

		// The dialog is created once and reused by every PendingTask, which shows it before the
		// request and dismisses it on both result paths.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等。。。");
		}

	}

	private void initData() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");

	}

	private void refreshView(){
		// Old rows are dropped and the adapter notified before the request, so stale rows are not
		// shown while page 1 loads.
		courseList.clear();
		if (mMyRecyclerAdapter != null) {
			mMyRecyclerAdapter.notifyDataSetChanged();
		}
		startIndex = 1;
		// Re-enabled because reaching the last page earlier turns it off in mHandler.
		mPtl_recyclerView.setLoadMoreEnable(true);
		PendingTask pendingTask = new PendingTask();
		pendingTask.execute(userUuid, startIndex + "", COUNT + "");

	}

	private void initEvent() {
		// 刷新监听
		mPtl_recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				String res = DateUtils.formatDateTime(PendingListActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				refreshView();

			}
		});
		// 加载更多监听
		mPtl_recyclerView.setOnLoadMoreListener(new RefreshRecycleView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				String res = DateUtils.formatDateTime(PendingListActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				// The page is advanced before the request; if the request fails, onPostExecute
				// steps it back so the next load-more asks for the same page again.
				++startIndex;
				PendingTask mPendingTask = new PendingTask();
				mPendingTask.execute(userUuid, startIndex + "", COUNT + "");
			}
		});

		mBt_changeCourse.setOnClickListener(this);
		mBt_resetCourse.setOnClickListener(this);
		mBt_deleteCourse.setOnClickListener(this);
		mBt_cancelPopup.setOnClickListener(this);
		backButton.setOnClickListener(this);
        bt_PostponeCourse.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ChangeCourse:
			startActivityClass(PendingChangeCourse.class);
			break;
            case R.id.bt_PostponeCourse:
                startActivityClass(PostPoneActivity.class);
                break;
		case R.id.bt_ResetCourse:
			startActivityClass(ResetCourseActivity.class);
			break;
		case R.id.bt_DeleteCourse:
			startActivityClass(PendingDeleteCourse.class);

			break;
		case R.id.bt_CancelPopup:
			// Rebinding every row resets its icon to gray, since onBindHolder always starts from
			// the gray image.
			mMyRecyclerAdapter.notifyDataSetChanged();
			closePop();
			break;
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * mCourse is the row tapped last; it travels under the "changecourse" key, which
	 * PendingDeleteCourse reads back in initData, and the popup is closed after the target screen
	 * is started.
	 */
	public void startActivityClass(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		Bundle bundle = new Bundle();
		bundle.putSerializable("changecourse", mCourse);
		intent.putExtras(bundle);
		startActivity(intent);
		closePop();
	}



	/**
	 * 初始化底部弹出窗口
	 */
	public void initPopupBottom() {
		// 实例化 PopupWindow
		pop = new PopupWindow(this);
		// 创建 View
		View view = getLayoutInflater().inflate(R.layout.bottom_popup, null);
		mBt_changeCourse = (Button) view.findViewById(R.id.bt_ChangeCourse);
		mBt_resetCourse = (Button) view.findViewById(R.id.bt_ResetCourse);
		mBt_deleteCourse = (Button) view.findViewById(R.id.bt_DeleteCourse);
		mBt_cancelPopup = (Button) view.findViewById(R.id.bt_CancelPopup);
        bt_PostponeCourse = (Button) view.findViewById(R.id.bt_PostponeCourse);
		mLlPop = (LinearLayout) view.findViewById(R.id.ll_popup);
		// 设置View
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Each dismissal, whether by cancel, an outside touch or starting a target screen,
				// rebinds the rows and so clears the highlighted icon.
				mMyRecyclerAdapter.notifyDataSetChanged();
			}
		});

	}

	private void displayPOP() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in);
		// The slide-in animation runs on the inner layout, not on the window, and closePop clears
		// it again.
		mLlPop.startAnimation(animation);
		pop.showAtLocation(mInflate, Gravity.BOTTOM, 0, 0);
	}

	private void closePop() {
		pop.dismiss();
		mLlPop.clearAnimation();

	}

	class PendingTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				result = NetTool.get1("https://www.edu-service.example//app/unHandle/page/",
						args[0], args[1], args[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (!StringUtils.isBlank(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing key or wrong type throws and falls to the catch below; rows parsed
					// before that point have already been added to courseList and remain there.
					JSONArray resultArray = jsonObject.getJSONArray("list");
					pages = jsonObject.getInt("pages");
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject objectMsg = resultArray.getJSONObject(i);
						int studentScheduleId = objectMsg.getInt("studentScheduleId");
						String orgName = objectMsg.getString("orgName");
						String scheduleUuid = objectMsg.getString("scheduleUuid");
						String studentName = objectMsg.getString("studentName");
						String courseNames = objectMsg.getString("courseName");
						long startTime = objectMsg.getLong("startTime");
						long endTime = objectMsg.getLong("endTime");
						String roomNames = objectMsg.getString("roomName");
						int org_id = objectMsg.getInt("orgId");
						int courseId = objectMsg.getInt("courseId");
						int classRoom = objectMsg.getInt("roomId");
						int operatableInt = objectMsg.getInt("operatable");

						Course course = new Course();
						// Only operatable equal to 1 allows editing; 0 or any other value marks
						// the row read-only.
						if (operatableInt == 1) {
							course.setOperatable(true);
						}else {
							course.setOperatable(false);
						}
						course.setScheduleId(studentScheduleId);
						course.setOrgName(orgName);
						course.setStudentName(studentName);
						course.setCourseName(courseNames);
						course.setScheduleUuid(scheduleUuid);
						course.setStartTime(startTime);
						course.setEndTime(endTime);
						course.setRoom(roomNames);
						course.setOrgId(org_id);
						course.setCourseId(courseId);
						course.setClassRoomId(classRoom);

						courseList.add(course);
					}
					dialog.dismiss();

					mHandler.sendEmptyMessage(0);
					// Returning here skips the failure handling below, which runs for a blank
					// result or any parse exception.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dialog.dismiss();
			// Rolls back a failed load-more, e.g. a failed page 3 leaves startIndex at 2; page 1
			// is never decremented.
			if (startIndex > 1) {
				--startIndex;
			}
			if (mMyRecyclerAdapter != null) {
				mMyRecyclerAdapter.notifyDataSetChanged();
			}
			mPtl_recyclerView.setRefreshing(false);
			mPtl_recyclerView.setVisibility(View.VISIBLE);
		}

	}

	public class MyRecyclerAdapter extends RefreshRecycleView.RefreshAdapter<MyRecyclerAdapter.ViewHolder> {
		private List<Course> mList;
		private boolean isSelect;

		/**
		 * data is kept as mList and is the same list object as courseList, so rows added to
		 * courseList are seen here.
		 */
		public MyRecyclerAdapter(Context context, List<Course> data) {
			super(context, data);
			mList = data;
		}

		@Override
		public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
			View inflate = inflater.inflate(R.layout.item_pendinglist, parent, false);

			ViewHolder viewHolder = new ViewHolder(inflate);

			return viewHolder;
		}

		@Override
		public void onBindHolder(final ViewHolder holder, final int position) {
			final Course course = mList.get(position);
			// split(" ") cuts the formatted start time at each space; the first part goes to the
			// month view and the second to the hour view, so the df9 pattern must yield at least
			// one space or split[1] throws.
			String startTimeStr = DateUtil.formatDateLongSec(DateUtil.df9, course.getStartTime());

			String[] split = startTimeStr.split(" ");
			holder.mTv_Month.setText(split[0]);
			holder.mTv_Hour.setText(split[1]);

			holder.mTv_CourseName.setText(course.getCourseName());
			holder.mTv_StudentName.setText(course.getStudentName());
			holder.mTv_Address.setText(course.getOrgName() + course.getRoom());


			// Every bind starts gray because holders are recycled; only a tap turns the icon
			// highlighted.
			holder.mIv_Select.setImageResource(R.drawable.selected_course_gray);

			if (course.isOperatable()) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured at bind time; the tapped row's Course becomes
						// mCourse for the popup buttons.
						treeMap.put(position, true);
						holder.mIv_Select.setImageResource(treeMap.get(position) ? R.drawable.selected_course : R.drawable.selected_course_gray);

						mCourse = mList.get(position);
						displayPOP();
					}
				});

			} else {
				// Clearing the listener stops a recycled holder from keeping an editable row's
				// click handler; the toast appears each time such a row is bound.
				holder.itemView.setOnClickListener(null);
				Toast.makeText(PendingListActivity.this,course.getOrgName() + "不允许课程编辑", Toast.LENGTH_SHORT).show();
			}


		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			private ImageView mIv_Select;
			private TextView mTv_Month, mTv_Hour, mTv_CourseName, mTv_StudentName, mTv_Address;

			public ViewHolder(View itemView) {
				super(itemView);
				if (itemView != null) {
					mTv_Month = (TextView) itemView.findViewById(R.id.tv_Month);
					mTv_Hour = (TextView) itemView.findViewById(R.id.tv_Hour);
					mTv_CourseName = (TextView) itemView.findViewById(R.id.tv_CourseName);
					mTv_StudentName = (TextView) itemView.findViewById(R.id.tv_StudentName);
					mTv_Address = (TextView) itemView.findViewById(R.id.tv_Address);
					mIv_Select = (ImageView) itemView.findViewById(R.id.iv_Select);

				}
			}
		}

	}

}
