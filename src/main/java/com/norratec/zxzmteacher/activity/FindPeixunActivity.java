/*
 * Loads a list of training providers once on open and shows each as a two-line row, or shows an
 * empty view when nothing was loaded. The response is mapped field by field into ActivityVo
 * objects that are appended to peixunList, which backs PeixunAdapter and is indexed by the item
 * click.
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
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ActivityVo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现-找培训：培训机构列表，点一项进入 FindPeixunDatumActivity。
 * 详情页只读 YzConstant.activityVo（名称、培训科目、评分、简介），所以跳转前先放进去。
 */
public class FindPeixunActivity extends BaseActivity {

	private TextView titleText, find_peixun_empty;
	private Button backButton;
	private ListView find_peixun_list;

	private List<ActivityVo> peixunList = new ArrayList<ActivityVo>();
	private PeixunAdapter adapter;
	private NetAsynTask asynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_peixun);
		findViews();
		setListener();
		getNetData();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		find_peixun_list = (ListView) findViewById(R.id.find_peixun_list);
		find_peixun_empty = (TextView) findViewById(R.id.find_peixun_empty);
		titleText.setText("找培训");
		backButton.setVisibility(View.VISIBLE);
		adapter = new PeixunAdapter();
		find_peixun_list.setAdapter(adapter);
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
		find_peixun_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The static field is overwritten on every tap, so the detail page sees the most
				// recent choice.
				YzConstant.activityVo = peixunList.get(position);
				startActivity(new Intent(FindPeixunActivity.this, FindPeixunDatumActivity.class));
			}
		});
	}

	private void getNetData() {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		// userUuid falls back to an empty string when none is stored.
		map.put("userUuid", sp.getString("userUuid", ""));
		initTask();
		asynTask.execute(map);
	}

	private void initTask() {
		// find_students 的请求体就是 {clientType, userUuid}
		asynTask = new NetAsynTask("find_students", "https://www.app-server.example:8902/AppSvr/Trainings/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						// On a blank response the empty view is shown at once and parsing is
						// skipped.
						if (StringUtils.isBlank(result)) {
							showToast(FindPeixunActivity.this, "服务器连接出错");
							showEmpty();
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Only code 1 fills the list. Other codes are shown in the toast and
							// leave the list as it was.
							if (code == 1) {
								JSONArray array = json.getJSONArray("trainings");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									ActivityVo vo = new ActivityVo();
									// Every field is required. A missing name, subjects, grade or
									// introduce throws and stops the loop, but the rows added
									// before it stay in the list.
									vo.setName(obj.getString("name"));
									vo.setXuexikemu(obj.getString("subjects"));
									// grade is read as a double and narrowed to float for
									// ActivityVo.
									vo.setGrade((float) obj.getDouble("grade"));
									vo.setIntroduce(obj.getString("introduce"));
									peixunList.add(vo);
								}
								adapter.notifyDataSetChanged();
							} else {
								showToast(FindPeixunActivity.this, "获取培训信息失败(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Rows parsed before the failure are already in peixunList, so the
							// adapter is refreshed here to show them.
							adapter.notifyDataSetChanged();
							showToast(FindPeixunActivity.this, "解析培训信息出错");
						}
						// This runs after success, after a code other than 1 and after a parse
						// error, so the empty view always matches what ended up in the list.
						showEmpty();
					}
				});
	}

	private void showEmpty() {
		boolean empty = peixunList.isEmpty();
		find_peixun_list.setVisibility(empty ? View.GONE : View.VISIBLE);
		find_peixun_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** 每行：机构名称；培训科目和评分 */
	class PeixunAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return peixunList.size();
		}

		@Override
		public Object getItem(int position) {
			return peixunList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused, and both of its lines are overwritten below.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			ActivityVo vo = peixunList.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(vo.getName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					"培训科目：" + vo.getXuexikemu() + "    评分：" + vo.getGrade());
			return convertView;
		}
	}
}
