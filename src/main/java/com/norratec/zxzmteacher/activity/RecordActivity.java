/*
 * Shows one student's class-hour totals per subject and a paged list of that subject's class
 * records. The first request uses subjectId 0. Its reply fills subjectComps, adds one radio button
 * per subject, shows the first subject's totals, then stores that subject's id in the shared
 * params map and sends a second request whose reply fills mClassDatas. Switching subjects and
 * loading more both change the same params map and start a new task. Each task remembers
 * subjectSeq, so replies for a subject that is no longer selected are dropped. The handler only
 * ends the list's refresh or load state and redraws the adapter.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.ClassRecordBean;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.entity.SubjectCompBean;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课时消耗记录
 */
public class RecordActivity extends Activity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private TextView tv_class_total;
	private TextView tv_class_remain;
	private TextView tv_class_been;
	private RadioGroup mRbContainer;
	private AutoListView mLvRecord;
	private List<SubjectCompBean> subjectComps;
	private NetAsynTask asynTask;
	private SharedPreferences sp;
	private String userUuid;
	private List<ClassRecordBean> mClassDatas;
	private Map<String, Object> params;
	private RecordListViewAdapter recordAdapter;
	private FragmentManager fm;
	private StudentDetails stuInfo = null;// 学生信息
	private int lastPosition = 0; // 记录用户浏览ListView过的位置

	/**
	 * Page size, sent as index_count and added to begin on every load-more.
	 */
	private static final int COUNT = 20;// 每页的条数
	/**
	 * Offset sent as index_begin. For example, two onLoad calls after a subject switch give 0,
	 * then 20, then 40.
	 */
	private int begin = 0;//分页的位置

	// 定义handler类对象 接受更新后的结果
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mLvRecord.onRefreshComplete();
				break;
			case 1:
				mLvRecord.onLoadComplete();
				break;
			}
			recordAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * True until the first record page of the current subject has been parsed. While true, an
	 * empty page is not treated as "no more data".
	 */
	private boolean isFirst = true;
	/**
	 * Bumped on every subject switch. A reply whose captured value differs is ignored. onLoad does
	 * not bump it, so paging replies for the current subject still count.
	 */
	private int subjectSeq = 0;// 当前科目请求序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
	    Intent intent = getIntent();
	    // stuInfo must be set before initData, which puts its uuid into the request parameters.
	    stuInfo = (StudentDetails) intent.getExtras().getSerializable("stuInfo");
		initView();
		initData();
	}

	/**
	 * One params map serves every request of this screen. Later steps change subjectId and
	 * index_begin in place instead of building new maps.
	 */
	private void initData() {
		mClassDatas = new ArrayList<ClassRecordBean>();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		params = new HashMap<String, Object>();
		params.put("clientType", "2");
		params.put("userUuid", userUuid);
		params.put("studentUuid", stuInfo.getUuid());
		// subjectId 0 marks the subject-list request. The callback branches on this value to
		// decide how to parse the reply.
		params.put("subjectId", 0);
		params.put("index_begin", 0);
		params.put("index_count", COUNT);
		initClassRecordTask();
		asynTask.execute(params);
		recordAdapter = new RecordListViewAdapter();
		mLvRecord.setAdapter(recordAdapter);
		mLvRecord.setOnRefreshListener(this);
		mLvRecord.setOnLoadListener(this);
		
	}

	private void initView() {
		tv_class_been = (TextView) findViewById(R.id.tv_class_been);
		tv_class_remain = (TextView) findViewById(R.id.tv_class_remain);
		tv_class_total = (TextView) findViewById(R.id.tv_class_total);
		mLvRecord = (AutoListView) findViewById(R.id.record_lv_containaer);
		mRbContainer = (RadioGroup) findViewById(R.id.record_rg_container);
	}

	/**
	 * 
	 * 功能：获取科目课时及上课记录
	 */
	private void initClassRecordTask() {
		// Captured when the task is built, so the callback can compare it with subjectSeq when the
		// reply arrives.
		final int seq = subjectSeq;
		asynTask = new NetAsynTask("Child_Class_Record","https://www.school-app.example:8902/AppSvr/ChildClassRecord/",
						new NetAsynTask.NetTaskCallback() {

							@Override
							public void beforeTask() {

							}

							@Override
							public void afterTask(String result) {
								// For example, the subject A request is sent with seq 0, then the
								// user picks subject B, making subjectSeq 1. A's late reply
								// returns here and its records are never mixed into B's list.
								if (seq != subjectSeq) {
									return;
								}
								// A blank reply only shows a connection-error toast; the list and
								// totals are left unchanged.
								if (StringUtils.isBlank(result)) {
									Utils.toast(getApplicationContext(),
											"服务器连接出错");
								} else {

									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int code = jsonObject.getInt("code");
										// Replies with any code other than 1 are ignored silently,
										// and JSON errors are only printed.
										if (code == 1) {
											// Reads subjectId from the shared map when the reply
											// arrives. That value is still 0 only until this
											// branch sets a real subject id below.
											if (Integer.parseInt(String
													.valueOf(params
															.get("subjectId"))) == 0) {
												subjectComps = new ArrayList<SubjectCompBean>();
												String subjectsjson = jsonObject
														.getString("subjects");
												JSONArray jsonArray = new JSONArray(
														subjectsjson);
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject subject = jsonArray
															.getJSONObject(i);
													SubjectCompBean subjectComp = new SubjectCompBean();
													int id = subject.getInt("id");
													String name = subject
															.getString("name");
													int been = subject
															.getInt("been");
													int remain = subject
															.getInt("remain");
													int total = subject
															.getInt("total");
													subjectComp.setId(id);
													subjectComp.setName(name);
													subjectComp.setBeen(been);
													subjectComp.setRemain(remain);
													subjectComp.setTotal(total);
													subjectComps.add(subjectComp);
												}
												// With no subjects, no buttons are added, the totals
												// stay empty and no record request is sent.
												if (subjectComps.size() > 0) {
													initRG();
												} if (subjectComps.size() > 0) {
													tv_class_been
															.setText("已上课时："
																	+ subjectComps
																			.get(0)
																			.getBeen());
													tv_class_remain
															.setText("剩余课时："
																	+ subjectComps
																			.get(0)
																			.getRemain());
													tv_class_total
															.setText("总课时："
																	+ subjectComps
																			.get(0)
																			.getTotal());
													// Once the map holds a real id, the next reply goes
													// through the records branch. That request starts at
													// index_begin 0.
													params.put(
															"subjectId",
															subjectComps.get(0)
																	.getId());
													initClassRecordTask();
													asynTask.execute(params);

												}
											} else {
												JSONArray jsonArray = jsonObject
														.getJSONArray("classes");
												// An empty page after the first one counts as the
												// end of the data. The load state is ended, result
												// size 0 is passed to the list, and a toast is
												// shown.
												if(!isFirst&&jsonArray.length()==0){
													Toast toast = Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
													VdsAgent.showToast(toast);
													mLvRecord.onLoadComplete();// 加载更多完毕
													mLvRecord.setResultSize(0);
													recordAdapter.notifyDataSetChanged();
												}else{
													// Records are appended, never replaced, so pages
													// pile up. Only a subject switch clears the list.
													isFirst = false;
													for (int i = 0; i < jsonArray
															.length(); i++) {
														JSONObject classJson = jsonArray
																.getJSONObject(i);
														ClassRecordBean classRecord = new ClassRecordBean();
														String org = classJson
																.getString("org");
														String room = classJson
																.getString("room");
														String course = classJson
																.getString("course");
														String teacher = classJson
																.getString("teacher");
														long timeBegin = classJson
																.getLong("timeBegin");
														long timeEnd = classJson
																.getLong("timeEnd");
														long timeSigned = classJson
																.getLong("timeSigned");
														boolean manualSign = classJson
																.getBoolean("manualSign");
														int status = classJson
																.getInt("status");
														classRecord.setOrg(org);
														classRecord.setRoom(room);
														classRecord
																.setCourse(course);
														classRecord
																.setTeacher(teacher);
														classRecord
																.setTimeBegin(timeBegin);
														classRecord
																.setTimeEnd(timeEnd);
														classRecord
																.setTimeSigned(timeSigned);
														classRecord.setManualSign(manualSign);
														classRecord.setStatus(status);
														mClassDatas.add(classRecord);
													}
													// The first page of a subject came back empty, so
													// the list is closed for loading and "暂无记录" is
													// shown.
													if(mClassDatas.size()==0){
														mLvRecord.onLoadComplete();// 加载更多完毕
														mLvRecord.setResultSize(0);
														recordAdapter.notifyDataSetChanged();
														Toast toast = Toast.makeText(getApplicationContext(), "暂无记录", Toast.LENGTH_SHORT);
														VdsAgent.showToast(toast);
													}
													recordAdapter
															.notifyDataSetChanged();
												}
												
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	/**
	 * 
	 * 功能：生成科目单选按钮，切换科目时更新数据
	 */
	private void initRG() {
		for (int i = 0; i < subjectComps.size(); i++) {
			RadioButton rdbtn = (RadioButton) View.inflate(
					getApplicationContext(), R.layout.recocrd_radiobutton, null);
			// Each button's id is its index. That lets the listener use checkedId directly as the
			// position in subjectComps.
			rdbtn.setId(i);
			rdbtn.setText(subjectComps.get(i).getName());
			mRbContainer.addView(rdbtn);
		}
		// Checked before the listener is registered, so selecting the first subject here does not
		// send a duplicate record request.
		mRbContainer.check(0);
		mRbContainer
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					@Instrumented
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						VdsAgent.onCheckedChanged(this, group, checkedId);
						SubjectCompBean subjectCompBean = subjectComps.get(checkedId);
						tv_class_been.setText("已上课时："
								+ subjectCompBean.getBeen());
						tv_class_remain.setText("剩余课时："
								+ subjectCompBean.getRemain());
						tv_class_total.setText("总课时："
								+ subjectCompBean.getTotal());
						// The list, isFirst, subjectSeq and begin are all reset before the new
						// request. Otherwise the old subject's rows or offset would carry over.
						mClassDatas.clear();
						isFirst = true;
						subjectSeq++;
						begin = 0;
						params.remove("index_begin");
						params.put("index_begin", begin);
						params.put("subjectId", subjectCompBean.getId());
						initClassRecordTask();
						asynTask.execute(params);
						// Sets the result size back to COUNT after an earlier end-of-data reply
						// set it to 0.
						mLvRecord.setResultSize(COUNT);
					}
				});
	}

	class RecordListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mClassDatas != null ? mClassDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mClassDatas != null ? mClassDatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the ViewHolder in the tag. Every visibility is therefore set
			// on each call, so a reused row keeps no earlier state.
			ClassRecordBean recordBean = mClassDatas.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_class_record, null);
				holder.tv_class = (TextView) convertView
						.findViewById(R.id.tv_class);
				holder.tv_class_time = (TextView) convertView
						.findViewById(R.id.tv_class_time);
				holder.tv_class_date = (TextView) convertView
						.findViewById(R.id.tv_class_date);
				holder.class_tv_attendance_time = (TextView) convertView
						.findViewById(R.id.class_tv_attendance_time);
				holder.class_tv_card = (TextView) convertView
						.findViewById(R.id.class_tv_card);
				holder.class_tv_hand = (TextView) convertView
						.findViewById(R.id.class_tv_hand);
				holder.class_tv_leave = (TextView) convertView
						.findViewById(R.id.class_tv_leave);
				holder.class_tv_truant = (TextView) convertView
						.findViewById(R.id.class_tv_truant);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String startTime = DateUtil.formatTimeToDateString(recordBean.getTimeBegin(), "yyyy-MM-dd HH:mm");
			holder.tv_class.setText(recordBean.getCourse());
			holder.tv_class_time.setText(DateUtil.formatTimeToDateString(recordBean.getTimeBegin(), "HH:mm") + " - "
					+  DateUtil.formatTimeToDateString(recordBean.getTimeEnd(), "HH:mm"));
			holder.tv_class_date.setText(DateUtil.formatTimeToDateString(recordBean.getTimeBegin(), "yyyy-MM-dd"));
			// A timeSigned of 0 hides the attendance time.
			if (recordBean.getTimeSigned() != 0) {
				holder.class_tv_attendance_time.setText(DateUtil.formatTimeToDateString(recordBean.getTimeSigned(), "HH:mm"));
				holder.class_tv_attendance_time.setVisibility(View.VISIBLE);
			} else {
				holder.class_tv_attendance_time.setVisibility(View.GONE);
			}
			// manualSign chooses between the hand label and the card label. Status 8 and status 16
			// then override this below.
			if (recordBean.isManualSign()) {
				holder.class_tv_card.setVisibility(View.GONE);
				holder.class_tv_hand.setVisibility(View.VISIBLE);
				holder.class_tv_leave.setVisibility(View.GONE);
				holder.class_tv_truant.setVisibility(View.GONE);
			} else {
				holder.class_tv_card.setVisibility(View.VISIBLE);
				holder.class_tv_hand.setVisibility(View.GONE);
				holder.class_tv_leave.setVisibility(View.GONE);
				holder.class_tv_truant.setVisibility(View.GONE);
			}
			// Status 8 shows only the truant label and status 16 only the leave label. Other
			// statuses keep the labels chosen above.
			switch (recordBean.getStatus()) {
			case 8:
				holder.class_tv_card.setVisibility(View.GONE);
				holder.class_tv_hand.setVisibility(View.GONE);
				holder.class_tv_leave.setVisibility(View.GONE);
				holder.class_tv_truant.setVisibility(View.VISIBLE);
				break;
			case 16:
				holder.class_tv_card.setVisibility(View.GONE);
				holder.class_tv_hand.setVisibility(View.GONE);
				holder.class_tv_leave.setVisibility(View.VISIBLE);
				holder.class_tv_truant.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_class;
		TextView tv_class_time;
		TextView tv_class_date;
		TextView class_tv_attendance_time;
		TextView class_tv_card;
		TextView class_tv_hand;
		TextView class_tv_leave;
		TextView class_tv_teacher;
		TextView class_tv_classroom;
		TextView class_tv_truant;
	}

	/**
	 * 功能：加载更多访问下一页的接口
	 */
	@Override
	public void onLoad() {
		// For example, begin goes from 20 to 40, and that new offset replaces index_begin in the
		// shared map.
		begin = begin + COUNT;
		params.remove("index_begin");
		params.put("index_begin", begin);
		initClassRecordTask();
		asynTask.execute(params);
		// Posted right after execute, without waiting for the reply. The callback redraws the
		// adapter again once the new records are appended.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * 功能：刷新更新数据
	 */
	@Override
	public void onRefresh() {
		// Sends no new request; it only ends the refresh state and redraws the current rows.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
