/*
 * Lists recent organization news for the teacher whose userUuid is stored in the userInfo
 * preferences, with an unread marker on each item. init either requests news at once using the
 * organization ids in YzConstant.teacherInfo or, when that field is null, first requests the
 * teacher profile, caches it there and chains the news request. Both requests share the asynTask
 * field, so each init*Task call replaces it just before execute. Parsed items are appended to
 * msgList, which the adapter reads directly, and the handler switches between the list and the
 * empty layout. Tapping an item marks it read in preferences and opens its detail screen by uuid.
 */
package com.norratec.zxzmteacher.activity;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.MsgContent;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.SharedConfig_1;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息模块--机构动态
 *
 */
public class MsgHuodongActivity extends BaseActivity{
	private Button backButton;
	private TextView titleText;
	private RelativeLayout empty_data_layout;
	private ListView huodong_listView;
	private List<MsgContent> msgList;			//动态
	private DongTaiAdapter adapter;
	private SharedPreferences sp;
	/**
	 * These are the userInfo preferences: the source of userUuid and the store of per-item read
	 * flags, keyed as dongtai plus the item id.
	 */
	private SharedPreferences sp1;
	/**
	 * This field is reassigned by initDongtaiTask and initTeacherInfoTask, and the callers execute
	 * it right after.
	 */
	private NetAsynTask   asynTask;				//网络访问类
	
	/**
	 * This is an empty string when userInfo holds no userUuid, and then the profile request
	 * carries an empty id.
	 */
	private String userUuid = null;
	/**
	 * A scratch value written for each row in getView; only the value for the current row matters.
	 */
	private boolean hasNews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_tongzhi);
		sp = new SharedConfig_1(this).GetConfig();
		init();
	}
	
	private void init(){
		msgList = new ArrayList<MsgContent>();
		sp1 = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp1.getString("userUuid", "");
		backButton=(Button)findViewById(R.id.backButton);
		titleText=(TextView)findViewById(R.id.titleText);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("机构动态");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				MsgHuodongActivity.this.finishActivity();
			}
		});
		huodong_listView=(ListView)findViewById(R.id.listView1);
		empty_data_layout=(RelativeLayout)findViewById(R.id.empty_data_layout);
		adapter=new DongTaiAdapter(msgList);
		huodong_listView.setAdapter(adapter);
		
		// With a cached profile, news is requested only when its organization list is non-empty.
		// Otherwise no request is made and no handler message is sent.
		if(YzConstant.teacherInfo != null){
			List<Integer> orgList = YzConstant.teacherInfo.getOrgList();
			if(orgList != null && orgList.size() > 0){
				Map<String,Object> msgMap = new HashMap<String,Object>();
				// The news task receives the organization ids under the key msg_dongtai.
				msgMap.put("msg_dongtai",orgList);
				initDongtaiTask();
				asynTask.execute(msgMap);
			}
		}else{
			Map<String,Object> teacherMap = new HashMap<String,Object>();
			// Parameters for the profile request: client type 2 and the stored user uuid.
			teacherMap.put("clientType", "2");
			teacherMap.put("userUuid", userUuid);
			initTeacherInfoTask();
			asynTask.execute(teacherMap);
		}
		
		/*
		 * 跳转到机构动态具体内容页面
		 */
		huodong_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// position indexes msgList directly, which is the same list the adapter shows.
				MsgContent info = msgList.get(position);
				SharedPreferences.Editor editor = sp1.edit();
				// Writing false hides the unread icon, because getView reads this key with a
				// default of true, so items never opened show as new. For id 42 the key is
				// dongtai42.
				editor.putBoolean("dongtai"+String.valueOf(info.getId()), false);
				editor.commit();
				// Redraws at once so the icon disappears before the detail screen opens.
				adapter.notifyDataSetChanged();
				String uuid = info.getUuid();
				Intent it = new Intent(MsgHuodongActivity.this,MsgHuodongContentActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives only the item's uuid, under the key uuid.
				bundle.putString("uuid", uuid);
				it.putExtras(bundle);
				MsgHuodongActivity.this.startActivity(it);
			}
		});
	}
	
	/**
	 * what 0 shows the empty layout; what 1 shows the list with fresh data and closes the progress
	 * dialog. Network callbacks post here instead of touching the views themselves.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
            case 0:
            	huodong_listView.setVisibility(View.GONE);
            	empty_data_layout.setVisibility(View.VISIBLE);
				break;
            case 1:
            	huodong_listView.setVisibility(View.VISIBLE);
            	empty_data_layout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				MsgHuodongActivity.this.dismissDialog();
				break;
			}
		}
	};
	
	/**
	 * 初始化机构动态Task
	 */
	private void initDongtaiTask(){
		// Builds the news request. Its results are appended to msgList rather than replacing it.
		asynTask = new NetAsynTask("msg_dongtai_ident","https://api.teacher-app.example/app/orgNew/teacher/recentlyNew",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void afterTask(String data) {
						// A blank response counts as a connection error: a toast shows and the
						// dialog closes, while the list stays as it was.
						if (StringUtils.isBlank(data)) {
							Utils.toast(MsgHuodongActivity.this, "服务器连接出错");
							MsgHuodongActivity.this.dismissDialog();
						}else{
							try {
								JSONArray jsonArray = new JSONArray(data);
								// An empty array sends 0 to show the empty layout; a non-empty
								// array fills the list and then sends 1.
								if(jsonArray != null && jsonArray.length() > 0){
									for(int i = 0;i<jsonArray.length();i++){
										JSONObject jsonObj = jsonArray.getJSONObject(i);
										MsgContent msgContent = new MsgContent();
										
										// Every key read here is required. A missing key makes
										// getInt or getString throw JSONException, which stops the
										// loop but keeps the items already added.
										int id = jsonObj.getInt("id");
										String uuid = jsonObj.getString("uuid");
										int organizationId = jsonObj.getInt("organizationId");
										String title = jsonObj.getString("title");
										String content = jsonObj.getString("content");
										// announceTime is kept as a long and later passed to
										// DateUtil.friendly_time for display.
										long announceTime = jsonObj.getLong("announceTime");
										String photoKey = jsonObj.getString("photoKey");
										int isDeleted = jsonObj.getInt("isDeleted");
										String orgName = jsonObj.getString("orgName");
										
										msgContent.setId(id);
										msgContent.setUuid(uuid);
										msgContent.setOrganizationId(organizationId);
										msgContent.setTitle(title);
										msgContent.setContent(content);
										msgContent.setAnnounceTime(announceTime);
										msgContent.setPhotoKey(photoKey);
										msgContent.setIsDeleted(isDeleted);
										msgContent.setOrgName(orgName);
										msgList.add(msgContent);
									}
									// Publishes the same list instance globally, so later changes
									// to msgList are also seen through YzConstant.msgContentList.
									YzConstant.msgContentList = msgList;
									handler.sendEmptyMessage(1);
								}else{
									/**
									 * 没有最新的机构公告可供查询
									 */
									handler.sendEmptyMessage(0);
									MsgHuodongActivity.this.dismissDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// On a malformed response, rows parsed before the failure are
								// still shown and the dialog closes; the empty layout is not
								// switched on.
								adapter.notifyDataSetChanged();
								MsgHuodongActivity.this.dismissDialog();
							}
						}
					}
					@Override
					public void beforeTask() {
						// The progress dialog opens before the news request, and every afterTask
						// branch closes it, through the handler when the result is non-empty.
						MsgHuodongActivity.this.showDialog();
					}
			});
	}
	
	/**
	 * 初始化教师信息Task
	 */
	private void initTeacherInfoTask(){
		// Builds the profile request. Its beforeTask shows no dialog, so the dialog appears only
		// once the chained news request starts.
		asynTask = new NetAsynTask("find_students","https://api.teacher-app.example:8902/AppSvr/TeacherInfo/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void afterTask(String requestResult) {
						try {
							// Any parse failure, including a missing key, is caught below: a toast
							// and the empty layout show.
							JSONObject jsonObj = new JSONObject(requestResult);
							// Only code 1 counts as success; any other code is shown in a toast
							// and no news is requested.
							int code = jsonObj.getInt("code");
							if(code == 1){
								TeacherInfo teacherInfo = new TeacherInfo();
								String name = jsonObj.getString("name");
								int sex = jsonObj.getInt("sex");
								String iconKey = jsonObj.getString("iconKey");
								String iconURL = jsonObj.getString("iconURL");
								String phone = jsonObj.getString("phone");
								String email = jsonObj.getString("email");
								String birthday = jsonObj.getString("birthday");
								String address = jsonObj.getString("address");
								String college = jsonObj.getString("college");
								String major = jsonObj.getString("major");
								String awarded = jsonObj.getString("awarded");
								String introduction = jsonObj.getString("introduction");
								// Organization ids are copied from the JSON array. An empty array
								// still stores the profile but skips the news request.
								List<Integer> orgList = new ArrayList<Integer>();
								JSONArray orgArray = jsonObj.getJSONArray("orgList");
								for(int i = 0;i<orgArray.length();i++){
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
								// Caching the profile lets later openings of this screen skip this
								// request and go straight to the news request.
								YzConstant.teacherInfo = teacherInfo;
								
								if(orgList.size() > 0){
									Map<String,Object> msgMap = new HashMap<String,Object>();
									msgMap.put("msg_dongtai",orgList);
									// Replaces asynTask with the news task from inside the profile
									// callback and then runs it.
									initDongtaiTask();
									asynTask.execute(msgMap);
								}
							}else{
								showToast(MsgHuodongActivity.this, "连接服务器出错嘞("+code+")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.toast(MsgHuodongActivity.this, "服务器连接出错");
							// Any exception, including one thrown while chaining the news task,
							// ends with the empty layout shown.
							handler.sendEmptyMessage(0);
						}
					}
					@Override
					public void beforeTask() {
					}
			});
	}
	
	/**
	 * The adapter reads msgList by reference, so the parsing code needs only notifyDataSetChanged,
	 * sent through the handler, to show new items.
	 */
	class DongTaiAdapter extends BaseAdapter {
		private List<MsgContent> msglist;

		public DongTaiAdapter(List<MsgContent> msglist) {
		this.msglist = msglist;
		}
		
		
		@Override
		public int getCount() {
		return msglist.size();
		}

		@Override
		public Object getItem(int position) {
		return msglist.get(position);
		}

		@Override
		public long getItemId(int position) {
		return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only for a newly inflated row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MsgHuodongActivity.this).inflate(
						R.layout.msg_tongzhi_item, parent, false);
				holder.tixing_img_item = (RoundImageView) convertView.findViewById(R.id.tongzhi_img_item);
				holder.msg_tixing_item_icon=(RoundImageView)convertView.findViewById(R.id.msg_tixing_item_icon);
				holder.tixing_name = (TextView) convertView.findViewById(R.id.tongzhi_name);
				holder.tixing_connect = (TextView) convertView.findViewById(R.id.tongzhi_connect);
				holder.tixing_time = (TextView) convertView.findViewById(R.id.tongzhi_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MsgContent msg = msglist.get(position);
			String photoUrl = msg.getPhotoKey();
			// With a photo key, Picasso loads the thumbnail URL resized and center-cropped to 120
			// by 120, with a fallback image. Without a key, any pending load on this recycled view
			// is cancelled first, so an older request cannot overwrite the fallback.
			if(StringUtils.isNotBlank(photoUrl)){
				Picasso.with(MsgHuodongActivity.this).load(StringUtils.thumbUrl(photoUrl)).
	        			resize(120, 120).centerCrop().placeholder(R.drawable.pic_jg_failed)
	        			.error(R.drawable.pic_jg_failed).into(holder.tixing_img_item);
			}else{
				Picasso.with(MsgHuodongActivity.this).cancelRequest(holder.tixing_img_item);
				holder.tixing_img_item.setImageDrawable(getResources().getDrawable(R.drawable.pic_jg_failed));
			}
			// The read flag defaults to true, so an item counts as new until its row is tapped.
			hasNews=sp1.getBoolean("dongtai"+String.valueOf(msg.getId()),true);
			if(hasNews){
				holder.msg_tixing_item_icon.setVisibility(View.VISIBLE);
			}else{
				holder.msg_tixing_item_icon.setVisibility(View.GONE);
			}
			holder.tixing_name.setText(msg.getOrgName());
			String content = msg.getContent();	//将内容中的&nbsp;替换成一个空格符
			if(StringUtils.isNotBlank(content)){
				// Only the literal &nbsp; entity is replaced; any other markup in the content is
				// shown as it is.
				String newContent = content.replaceAll("&nbsp;", " ");
				holder.tixing_connect.setText(newContent);
			}else{
				holder.tixing_connect.setText("");
			}
			// friendly_time turns announceTime into the relative time shown on the row.
			holder.tixing_time.setText(DateUtil.friendly_time(msg.getAnnounceTime()));
			return convertView;
		}
	}
		
	/**
	 * Caches a row's child views; msg_tixing_item_icon is the unread marker that getView shows or
	 * hides.
	 */
	class ViewHolder {
			RoundImageView tixing_img_item;
			RoundImageView msg_tixing_item_icon;
			TextView tixing_name;
			TextView tixing_time;
			TextView tixing_connect;
	}
	
}
