/*
 * Loads the signed-in user's teachers from the server and shows them in a grid where each tap
 * toggles a selection mark. onCreateView builds the adapter first, then reads the user id and
 * starts the request, then installs the tap handling. The network callback refills `teachers` and
 * posts to `handler`, which redraws the grid and clears every mark. `teachers`, `treeMap` and
 * `teacherList` hold the same selection in three forms: a flag on each teacher, a
 * position-to-state map the adapter reads, and the chosen objects, which are saved with
 * Utils.writeList under "teacherList".
 */
package com.norratec.zxzmteacher.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.ChildrenInfo;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class RecommendFragment extends Fragment  {
	private GridView gv_Child;
	private TeacherAdapter teacherAdapter;
	private LinearLayout rl_noChild;
	private NetAsynTask asynTask;
	private List<ChildrenInfo> childList = new ArrayList<ChildrenInfo>();
	private List<TeacherInfo> teachers = new ArrayList<TeacherInfo>();
	private ProgressDialog dialog;
	private SharedPreferences sp;
	private int point = -1;
	private FragmentActivity activity;
	private String userUuid;
	/**
	 * Created with no Looper argument, so messages run on the thread that built the fragment, the
	 * one that owns the grid; the network callback posts here rather than touching the adapter
	 * itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			teacherAdapter.notifyDataSetChanged();
			// The grid redraws after this method returns, so rows show the cleared state. For
			// example, with 3 teachers loaded, positions 0, 1 and 2 are all mapped to false.
			for (int i = 0; i < teachers.size(); i++) {
				treeMap.put(i, false);
				teachers.get(i).setFlag(false);
			}
		}
	};
	/**
	 * The teachers the user has picked, in the order they were tapped; this is the list written to
	 * storage.
	 */
	private ArrayList<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();
	/**
	 * Grid position to selected state, read by getView; a position stays absent until a load or a
	 * tap adds it.
	 */
	private TreeMap<Integer, Boolean> treeMap = new TreeMap<Integer, Boolean>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initData, because the network result reaches `handler`, which
		// uses `teacherAdapter`.
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_recommend, null);
		initView(view);
		initData();
		initEvent();
		return view;
	}
	private void initView(View view) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍等...");
		gv_Child = (GridView) view.findViewById(R.id.gv_Child);
		rl_noChild = (LinearLayout) view.findViewById(R.id.rl_noChild);
		teacherAdapter = new TeacherAdapter();
		gv_Child.setAdapter(teacherAdapter);
	}
	private void initEvent() {
		// Starts each new view with an empty selection, both in memory and in the stored
		// "teacherList".
		teacherList.clear();
		Utils.writeList(null, "teacherList");
		gv_Child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The position indexes `teachers` directly, since the adapter's rows follow that
				// list's order.
				TeacherInfo teacherInfo = teachers.get(position);
				boolean flag = teacherInfo.isFlag();
				teacherInfo.setFlag(!flag);
				treeMap.put(position, !flag);
				
				// A second tap on the same teacher removes it again. For example, tapping position
				// 2 twice adds it and sets true, then removes it and sets false. The match relies
				// on TeacherInfo's equality.
				if(!teacherList.contains(teacherInfo)){
					teacherList.add(teacherInfo);
				}else{
					teacherList.remove(teacherInfo);
				}
				
				// Saved after every tap, so the stored list always matches what is on screen.
				Utils.writeList(teacherList, "teacherList");
				teacherAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void initData() {
		sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Falls back to an empty id when no user id has been stored.
		userUuid = sp.getString("userUuid", "");
		getNetData();
	}

	private void getNetData() {
		Map<String, Object> allTeaMap = new HashMap<String, Object>();
		allTeaMap.put("clientType", "2");
		allTeaMap.put("userUuid", userUuid);
		initFindTeacherTask();
		// A new task object is built for every request before it is executed.
		asynTask.execute(allTeaMap);
	}

	private void initFindTeacherTask() {
		asynTask = new NetAsynTask("find_myteacher", "https://api.teacher-app.example:8902/AppSvr/MyTeachers/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
			}
			@Override
			public void afterTask(String result) {
				try {
					// A blank response is ignored, so the grid keeps its current rows.
					if(!StringUtils.isBlank(result)){
						JSONObject data = new JSONObject(result);
						int code = data.getInt("code");
						if (code == 1) {
							JSONArray teacherArray = data.getJSONArray("teachers");
							// Cleared before refilling so that a second load does not duplicate
							// rows; an empty array leaves the grid empty but still posts the
							// refresh.
							teachers.clear();
							if(teacherArray == null || teacherArray.length()<=0){
								
							}else{
								// getString and getInt throw when a key is missing. The catch
								// below then stops the loop, leaving the teachers read so far in
								// the list, and no refresh is posted.
								for (int i = 0; i < teacherArray.length(); i++) {
									JSONObject teacherJSON = teacherArray.getJSONObject(i);
									String uuid = teacherJSON.getString("uuid");
									String nickname = teacherJSON.getString("nickname");
									String name = teacherJSON.getString("name");
									int sex = teacherJSON.getInt("sex");
									String awarded = teacherJSON.getString("awarded");
									String introduction = teacherJSON.getString("introduction");
									String phone = teacherJSON.getString("phone");
									String photoURL = teacherJSON.getString("photoURL");
									String college = teacherJSON.getString("college");
									String major = teacherJSON.getString("major");
									String birthday = teacherJSON.getString("birthday");
									String address = teacherJSON.getString("address");
									String studentUuid = teacherJSON.getString("studentUuid");
									String studentName = teacherJSON.getString("studentName");
									
									TeacherInfo teaInfo = new TeacherInfo();
									teaInfo.setUserUuid(uuid);
									teaInfo.setNickname(nickname);
									teaInfo.setName(name);
									teaInfo.setSex(sex);
									teaInfo.setAwarded(awarded);
									teaInfo.setIntroduction(introduction);
									teaInfo.setPhone(phone);
									teaInfo.setIconURL(photoURL);
									teaInfo.setMajor(major);
									teaInfo.setBirthday(birthday);
									teaInfo.setCollege(college);
									teaInfo.setAddress(address);
									teaInfo.setStudentUuid(studentUuid);
									teaInfo.setStudentName(studentName);
									teachers.add(teaInfo);
								}
							}
							// Only a response with code 1 reaches this point; any other code
							// leaves the list and the marks untouched.
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	class ViewHolder {
		public RoundImageView rv_Icon;
		public ImageView iv_Sex;
		public ImageView iv_Select;
		public TextView tv_Name;
		public RelativeLayout rl_Select;
	}
	class TeacherAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return teachers.size();
		}

		@Override
		public Object getItem(int position) {
			return teachers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the views stored in their tag instead of searching the layout
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.child_item, null);
				holder.rv_Icon = (RoundImageView) convertView.findViewById(R.id.rv_Icon);
				holder.iv_Sex = (ImageView) convertView.findViewById(R.id.iv_Sex);
				holder.iv_Select = (ImageView) convertView.findViewById(R.id.iv_Select);
				holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
				holder.rl_Select = (RelativeLayout) convertView.findViewById(R.id.rl_Select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TeacherInfo teacherInfo = teachers.get(position);
			// The same drawable is used while loading and on failure. Picasso refuses an empty
			// path; null shows the placeholder.
			Picasso.with(activity)
	 		.load(StringUtils.isBlank(teacherInfo.getIconURL()) ? null : StringUtils.thumbUrl(teacherInfo.getIconURL()))
	 		.placeholder(R.drawable.pic_failed_1) // 地址为空时显示
	 		.error(R.drawable.pic_failed_1)  // 图片加载失败时显示
	 		.into(holder.rv_Icon);
			
			int sex = teacherInfo.getSex();
			// A sex value of 1 shows the boy icon; any other value shows the girl icon.
			holder.iv_Sex.setBackgroundResource(sex ==1 ? R.drawable.boy:R.drawable.girl);
			holder.tv_Name.setText(teacherInfo.getName());
			
			// After a load, `handler` puts every position into `treeMap`, so this check passes for
			// every loaded row.
			if(treeMap.get(position) != null){
				holder.iv_Select.setBackgroundResource(treeMap.get(position) ? R.drawable.selected_right:R.drawable.round_box);
			}
			
			return convertView;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Each lifecycle override calls the base class first and then reports the same event to
		// VdsAgent.
		VdsAgent.onFragmentPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}
	/**
	 * fragment的切换
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
	/**
	 * fragment的隐藏
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}
}
