/*
 * Shows one cloud-class course passed in by the caller and loads its material list from the server
 * once on open. The course object fills the header views and supplies the id for the request;
 * without it the page shows only the empty state and sends no request. Results are appended to
 * detailLists, which backs DetailAdapter and is indexed by the item click that opens ShowPDFAct.
 * After every response, the list and the empty view are switched according to whether detailLists
 * has entries.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ResClassDetailList;
import com.norratec.zxzmteacher.entity.ResCloudClassInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 云课堂课程详情：封面、标题、标签、简介，下面是课程资料列表，点一份资料用 ShowPDFAct 打开。
 * 参数：workInfo（ResCloudClassInfo）。
 */
public class CloudClassInfoAct extends BaseActivity {

	private TextView titleText, cloud_info_title, cloud_info_label, cloud_info_presentation, cloud_info_empty;
	private Button backButton;
	private ImageView cloud_info_img;
	private ListView cloud_info_list;

	private ResCloudClassInfo workInfo;
	private List<ResClassDetailList> detailLists = new ArrayList<ResClassDetailList>();
	private DetailAdapter adapter;
	private NetAsynTask asynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_class_info);
		workInfo = (ResCloudClassInfo) getIntent().getSerializableExtra("workInfo");
		// findViews must run before setListener and before the null check, because both use the
		// views and the adapter it creates.
		findViews();
		setListener();
		// A missing course stops here, before showInfo and getNetData, which both read workInfo.
		if (workInfo == null) {
			showToast(this, "课程不存在");
			cloud_info_list.setVisibility(View.GONE);
			cloud_info_empty.setVisibility(View.VISIBLE);
			return;
		}
		showInfo();
		getNetData();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		cloud_info_img = (ImageView) findViewById(R.id.cloud_info_img);
		cloud_info_title = (TextView) findViewById(R.id.cloud_info_title);
		cloud_info_label = (TextView) findViewById(R.id.cloud_info_label);
		cloud_info_presentation = (TextView) findViewById(R.id.cloud_info_presentation);
		cloud_info_list = (ListView) findViewById(R.id.cloud_info_list);
		cloud_info_empty = (TextView) findViewById(R.id.cloud_info_empty);
		titleText.setText("课程详情");
		backButton.setVisibility(View.VISIBLE);
		adapter = new DetailAdapter();
		cloud_info_list.setAdapter(adapter);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
		cloud_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				Intent intent = new Intent(CloudClassInfoAct.this, ShowPDFAct.class);
				// The adapter has no header rows, so positions map directly into detailLists. The
				// chosen entry is passed whole as the detailList extra.
				intent.putExtra("detailList", detailLists.get(position));
				startActivity(intent);
			}
		});
	}

	private void showInfo() {
		cloud_info_title.setText(workInfo.getTitle());
		cloud_info_label.setText(workInfo.getLabel());
		cloud_info_presentation.setText(workInfo.getPresentation());
		// The cover is loaded only for a non-blank URL; otherwise the layout's image stays.
		if (StringUtils.isNotBlank(workInfo.getMainPicture())) {
			imageLoader.displayImage(workInfo.getMainPicture(), cloud_info_img);
		}
	}

	private void getNetData() {
		// userUuid comes from the userInfo preferences. If it is absent, an empty string is sent
		// and the key is still included.
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		// classInfo_ident1 把课程 id 放在 parentUUid 下（Integer），userType 与云课堂其他请求一样是 1
		map.put("parentUUid", workInfo.getId());
		map.put("userType", 1);
		map.put("userUuid", sp.getString("userUuid", ""));
		initTask();
		asynTask.execute(map);
	}

	private void initTask() {
		asynTask = new NetAsynTask(YzConstant.CLASSINFO_IDENT1, "https://www.cloudclass.example/app/resourse/getResourseById",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						// The dialog shown here is dismissed first thing in afterTask, whatever
						// the outcome.
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						// A blank response leaves the list as it was, and the empty-state check
						// below still runs.
						if (StringUtils.isBlank(result)) {
							showToast(CloudClassInfoAct.this, "服务器连接出错");
						} else {
							try {
								JSONObject json = new JSONObject(result);
								// Only the data array is parsed, into ResClassDetailList objects
								// through Gson. A missing data key or a mismatched type throws and
								// ends up in the catch.
								List<ResClassDetailList> list = new Gson().fromJson(
										json.getJSONArray("data").toString(),
										new TypeToken<List<ResClassDetailList>>() {
										}.getType());
								// Entries are appended to the list the adapter reads, then the
								// adapter is told to redraw.
								detailLists.addAll(list);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								showToast(CloudClassInfoAct.this, "获取课程资料失败");
							}
						}
						// This runs after success and after every failure, so a first load that
						// fails with nothing loaded hides the list and shows the empty text.
						boolean empty = detailLists.isEmpty();
						cloud_info_list.setVisibility(empty ? View.GONE : View.VISIBLE);
						cloud_info_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
					}
				});
	}

	/** 每行一份资料的标题 */
	class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detailLists.size();
		}

		@Override
		public Object getItem(int position) {
			return detailLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(detailLists.get(position).getTiltle());
			return convertView;
		}
	}
}
