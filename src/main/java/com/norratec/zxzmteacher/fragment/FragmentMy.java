/*
 * Shows the signed-in teacher's avatar, name and phone on the "me" tab, and opens other screens
 * when its rows are tapped. Each onResume re-reads the user id and teacher name from the
 * "userInfo" preferences, looks up the rows in the host activity, and fills the header from the
 * shared YzConstant.teacherInfo cache. If that cache is null, it sends a TeacherInfo request
 * instead. The reply callback stores the parsed profile in the cache and sends message 1 to the
 * handler, which fills the header the same way. One MyListener instance serves every row and
 * chooses the target screen by view id.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.umeng.fb.FeedbackAgent;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.FindMyOrgActivity;
import com.norratec.zxzmteacher.activity.FindTeacherActivity;
import com.norratec.zxzmteacher.activity.ImageShowActivity;
import com.norratec.zxzmteacher.activity.MyDatumActivity;
import com.norratec.zxzmteacher.activity.MyTextBookActivity;
import com.norratec.zxzmteacher.activity.SettingsActivity;
import com.norratec.zxzmteacher.activity.TeacherAlbumActivity;
import com.norratec.zxzmteacher.activity.TeacherCourseActivity;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The analytics SDK's VdsAgent calls in the click handler and in each lifecycle override report
 * user actions and visibility changes to that SDK.
 */
@Instrumented
public class FragmentMy extends Fragment {

	private RoundImageView my_img;
	private TextView my_name;
	private TextView my_account;
	private LinearLayout my_linear, my_textbook_linear;
	private LinearLayout my_teacher_linear;
	private LinearLayout my_jq_linear;
	private LinearLayout my_photo_linear;
	private LinearLayout my_settings_linear;
	private LinearLayout settings_suggestion;
	private LinearLayout ll_my_course;
	/**
	 * Assigned in onResume, so it is null until the fragment has resumed once; the textbook row
	 * writes through it.
	 */
	private SharedPreferences sp;
	/**
	 * Becomes "" rather than null when the preferences hold no user id, and is sent as-is in the
	 * profile request.
	 */
	private String userUuid = null;
	/**
	 * A new task is built for every profile request and stored here, replacing the previous one.
	 */
	private NetAsynTask asynTask;

	/**
	 * Read from preferences on each resume and passed as the CC extra of the feedback mail.
	 */
	private String teacherName;
	private FeedbackAgent agent;

	private TextView titleText;
/**
 * The Handler is created without a looper argument, so it is bound to the looper of the thread
 * that constructs the fragment. Only message 1 is handled.
 */
private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 1:
					// The tab may have been left before the reply; onResume shows the cached
					// profile when it is shown again.
					if (getActivity() == null) {
						break;
					}
					// Message 1 is sent only after the request callback has stored a new
					// TeacherInfo, so the cache is not null here.
					String imageUrl = YzConstant.teacherInfo.getIconURL();
					String showName = YzConstant.teacherInfo.getName();// 获取昵称
					String showPhone = YzConstant.teacherInfo.getPhone();// 获取手机号码
					
					if (StringUtils.isNotBlank(imageUrl)) {
			            // A URL whose first character is "h" (for example "http..." or "https...")
			            // is loaded through the 145-pixel thumbnail URL. Any other value is
			            // treated as a local file path and is resized and centre-cropped to
			            // 145x145. Both branches show head_failed while loading and on error.
			            if (imageUrl.substring(0, 1).equals("h")) {
			            	Picasso.with(getActivity()).load(StringUtils.thumbUrl_145(imageUrl))
			            	.placeholder(R.drawable.head_failed)
			    			.error(R.drawable.head_failed)
			    			.into(my_img);
			            } else {
			            	Picasso.with(getActivity()).load(new File(imageUrl)).resize(145, 145).centerCrop()
			    			.placeholder(R.drawable.head_failed)
			    			.error(R.drawable.head_failed)
			    			.into(my_img);
			            }
		    		} else {
		    			// With no icon URL at all, the fallback image is set directly, without
		    			// going through Picasso.
		    			my_img.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
		    		}
					
					if (StringUtils.isNotBlank(showName)) {
						my_name.setText(showName);// 设置昵称
					} else {
						my_name.setText("请设置姓名");
					}
					
					// The phone is set even when it is blank. A null value makes TextView show
					// empty text.
					my_account.setText(showPhone);// 设置手机号码
					break;
			}
		}
	};

	public FragmentMy() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is built, and the fragment has no UI of its own.
		if (container == null) {
			return null;
		}
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = mInflater.inflate(R.layout.fragment_my, container,
				false);
		// A feedback agent is created and synced on every view creation. Audio messages are
		// switched off before the view is returned.
		agent = new FeedbackAgent(getActivity());
		agent.sync();
			
		agent.closeAudioFeedback();	// 关闭语音留言反馈功能
	
		return view;
	}
	
	
	
	
	/**
	 * Shared by all nine clickable rows. Each case starts one activity, except the avatar case,
	 * which can do nothing.
	 */
	class MyListener implements View.OnClickListener {
		
		@Override
		@Instrumented
		public void onClick(View v) {
			// Reports the click to the analytics agent before any navigation happens.
			VdsAgent.onClick(this, v);
			Intent intent;
			switch (v.getId()) {
			case R.id.my_linear:
				intent = new Intent(getActivity(), MyDatumActivity.class);
				startActivity(intent);
				break;
			case R.id.my_img:
					// The avatar opens the full-size viewer only when a profile is cached and its
					// icon URL is not blank. Otherwise the tap is ignored.
					if(YzConstant.teacherInfo != null){
			    		String imgUrl = YzConstant.teacherInfo.getIconURL();
						if (StringUtils.isNotBlank(imgUrl)) {
							intent = new Intent(getActivity(), ImageShowActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("img_show", imgUrl);
							intent.putExtras(bundle);
							startActivity(intent);
			    		}
					}
				break;
			case R.id.ll_my_course:
				intent = new Intent(getActivity(), TeacherCourseActivity.class);
				startActivity(intent);
				break;
			case R.id.my_teacher_linear:
				intent = new Intent(getActivity(), FindTeacherActivity.class);
				startActivity(intent);
				break;
			case R.id.my_textbook_linear:// 教材管理
				// Clears the isUpdateBook flag with a synchronous commit before the textbook
				// screen starts, so that screen reads false.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isUpdateBook", false);
				editor.commit();
				intent = new Intent(getActivity(), MyTextBookActivity.class);
				startActivity(intent);
				break;
			case R.id.my_photo_linear:// 我的相册
				intent = new Intent(getActivity(), TeacherAlbumActivity.class);
				startActivity(intent);
				break;
			case R.id.my_jq_linear:// 我的机构
				intent = new Intent(getActivity(), FindMyOrgActivity.class);
				startActivity(intent);
				break;
			case R.id.settings_suggestion: // feedback
				// Builds a mail intent addressed through the mailto URI. The chooser lets the user
				// pick a mail app, with subject, body and chooser title taken from string
				// resources.
				Uri uri = Uri.parse("mailto:support@feedback.example");
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_CC, teacherName);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						FragmentMy.this.getResources().getString(R.string.set_feedback1));
				intent.putExtra(Intent.EXTRA_TEXT,
						FragmentMy.this.getResources().getString(R.string.set_feedback2));
				startActivity(Intent.createChooser(
						intent,
						FragmentMy.this.getResources().getString(
								R.string.set_feedback3)));
				break;
			case R.id.my_settings_linear: // 系统设置
				intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		super.onResume();
		
		// The preferences are re-read on every resume, so a name or user id changed on another
		// screen appears the next time this tab is shown.
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		teacherName = sp.getString("teacher_name", "");
		
		// findViews must run before setListener, because setListener dereferences the view fields
		// that findViews assigns.
		findViews();
		setListener();
	}

	/**
	 * Looks up every view through getActivity() rather than the view returned by onCreateView,
	 * then shows the profile or requests it.
	 */
	private void findViews() {
		
		// The title text view belongs to the host activity's layout and is relabelled each time
		// this tab resumes.
		titleText = (TextView) getActivity().findViewById(R.id.titleText);
		titleText.setText("我");
		
		my_settings_linear = (LinearLayout) getActivity().findViewById(R.id.my_settings_linear);
		ll_my_course = (LinearLayout) getActivity().findViewById(R.id.ll_my_course);
		my_linear = (LinearLayout) getActivity().findViewById(R.id.my_linear);
		my_photo_linear = (LinearLayout) getActivity().findViewById(R.id.my_photo_linear);
		my_textbook_linear = (LinearLayout) getActivity().findViewById(R.id.my_textbook_linear);
		my_img = (RoundImageView) getActivity().findViewById(R.id.my_img);
		my_name = (TextView) getActivity().findViewById(R.id.my_name);
		my_account = (TextView) getActivity().findViewById(R.id.my_account);
		my_teacher_linear = (LinearLayout) getActivity().findViewById(R.id.my_teacher_linear);
		my_jq_linear = (LinearLayout) getActivity().findViewById(R.id.my_jq_linear);
		settings_suggestion = (LinearLayout) getActivity().findViewById(R.id.settings_suggestion);
		
		/**头像、姓名、手机号显示；无缓存资料时从服务器获取*/
		if(YzConstant.teacherInfo != null){
			// With a cached profile the header is filled straight away, using the same rules as
			// the handler's message 1.
			String imageUrl = YzConstant.teacherInfo.getIconURL();
			String showName = YzConstant.teacherInfo.getName();// 获取昵称
			String showPhone = YzConstant.teacherInfo.getPhone();// 获取手机号码
			
			if (StringUtils.isNotBlank(imageUrl)) {
	            if (imageUrl.substring(0, 1).equals("h")) {
	            	Picasso.with(getActivity()).load(StringUtils.thumbUrl_145(imageUrl))
	            	.placeholder(R.drawable.head_failed)
	    			.error(R.drawable.head_failed)
	    			.into(my_img);
	            } else {
	            	Picasso.with(getActivity()).load(new File(imageUrl)).resize(145, 145).centerCrop()
	    			.placeholder(R.drawable.head_failed)
	    			.error(R.drawable.head_failed)
	    			.into(my_img);
	            }
    		} else {
    			my_img.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
    		}
			
			if (StringUtils.isNotBlank(showName)) {
				my_name.setText(showName);// 设置昵称
			} else {
				my_name.setText("请设置姓名");
			}
			
			my_account.setText(showPhone);// 设置手机号码
		} else {
			// The request carries clientType "2" and the user id from preferences. Each resume
			// without a cached profile sends another request.
			Map<String, Object> teacherMap = new HashMap<String, Object>();
			teacherMap.put("clientType", "2");
			teacherMap.put("userUuid", userUuid);
			// A fresh task is created before each execute, so every request runs on its own task
			// object.
			initTeacherInfoTask();
			asynTask.execute(teacherMap);
		}
	}

	private void setListener() {
		MyListener myListener = new MyListener();
		my_linear.setOnClickListener(myListener);
		my_photo_linear.setOnClickListener(myListener);
		my_settings_linear.setOnClickListener(myListener);
		ll_my_course.setOnClickListener(myListener);
		my_img.setOnClickListener(myListener);
		my_textbook_linear.setOnClickListener(myListener);
		my_teacher_linear.setOnClickListener(myListener);
		my_jq_linear.setOnClickListener(myListener);
		settings_suggestion.setOnClickListener(myListener);
	}
	
	/**
	 * Builds the profile request task. Its callback turns the JSON reply into a TeacherInfo,
	 * publishes it in the shared cache, and asks the handler to redraw the header.
	 */
	private void initTeacherInfoTask(){
		asynTask = new NetAsynTask("find_students", "https://www.app-server.example:8902/AppSvr/TeacherInfo/", 
				new NetAsynTask.NetTaskCallback() {
					
					@Override
					public void beforeTask() {
						
					}
					
					@Override
					public void afterTask(String result) {
						JSONObject data;
						try {
							data = new JSONObject(result);
							// Only code 1 counts as success. Any other code shows a toast and
							// leaves the cache unchanged.
							int code = data.getInt("code");
							if (code == 1) {
								
								TeacherInfo teacherInfo = new TeacherInfo();					//取出各种资料
								// getString and getInt throw when a key is missing. Every field is
								// therefore required, and a missing one skips straight to the
								// catch block.
								String name = data.getString("name");							//名字
								int sex = data.getInt("sex");									//性别
								String iconKey = data.getString("iconKey");						//头像键
								String iconURL = data.getString("iconURL");						//头像url
								String phone = data.getString("phone");							//手机号码
								String email = data.getString("email");							//电子邮箱
								String birthday = data.getString("birthday");					//出生日期
								String address = data.getString("address");						//住址
								String college = data.getString("college");						//毕业学校
								String major = data.getString("major");							//主修专业
								String awarded = data.getString("awarded");						//获得过的荣誉
								String introduction = data.getString("introduction");			//个人介绍
								List<Integer> orgList = new ArrayList<Integer>();				//所属的机构列表
								
								// Organisation ids are copied in reply order. An empty array gives
								// an empty list.
								JSONArray orgArray = data.getJSONArray("orgList");
								for (int i = 0; i < orgArray.length(); i++) {
									orgList.add(orgArray.getInt(i));
								}
								teacherInfo.setName(name);
								teacherInfo.setSex(sex);
								teacherInfo.setIconKey(iconKey);
								teacherInfo.setIconURL(iconURL);
								teacherInfo.setPhone(phone);
								teacherInfo.setEmail(email);
								teacherInfo.setBirthday(birthday);
								teacherInfo.setAddress(address);
								teacherInfo.setCollege(college);
								teacherInfo.setMajor(major);
								teacherInfo.setAwarded(awarded);
								teacherInfo.setIntroduction(introduction);
								teacherInfo.setOrgList(orgList);
								
								// Publishing to the static field makes later resumes, and other
								// screens that read YzConstant.teacherInfo, use this profile
								// without another request.
								YzConstant.teacherInfo = teacherInfo;
								
								// The header is updated through the handler, which does nothing if
								// the fragment has lost its activity by then.
								handler.sendEmptyMessage(1);
							} else {
								Utils.toast(getActivity(), "连接服务器出错喽");
							}
						} catch (Exception e) {
							// Parse errors are only printed. The header keeps its current contents
							// and the cache is not set.
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * These three overrides call the base class and then forward visibility and pause events to
	 * the analytics agent.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

}
