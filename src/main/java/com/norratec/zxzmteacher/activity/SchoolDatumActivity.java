/*
 * Lists the organisations the signed-in teacher belongs to and leads to their albums and to
 * writing an article. onCreate sets up the views and the adapter, wires the clicks, then posts
 * clientType and the saved userUuid to the organisations service once. The reply is parsed into
 * maps of id, name and introduce, held in schoolList. The adapter and the item click both read
 * schoolList by position. showEmpty switches between the list and the empty text after every
 * reply.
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
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现-才艺圈：老师所在的学校（机构）列表，点一所学校看它的相册（OrgAlbumActivity），
 * 右上角“发文章”进入才艺圈发文（NewExpressionActivity）。
 */
public class SchoolDatumActivity extends BaseActivity {

	private TextView titleText, school_datum_empty;
	private Button backButton, titleRightButton;
	private ListView school_datum_list;

	/** 每所学校：id、名称、简介 */
	private List<Map<String, Object>> schoolList = new ArrayList<Map<String, Object>>();
	private SchoolAdapter adapter;
	private NetAsynTask asynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_datum);
		findViews();
		setListener();
		getNetData();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		school_datum_list = (ListView) findViewById(R.id.school_datum_list);
		school_datum_empty = (TextView) findViewById(R.id.school_datum_empty);
		titleText.setText("才艺圈");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.VISIBLE);
		adapter = new SchoolAdapter();
		// The adapter is attached while schoolList is still empty; it fills when the reply
		// arrives.
		school_datum_list.setAdapter(adapter);
	}

	private void setListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				switch (v.getId()) {
					case R.id.backButton:
						finishActivity();
						break;
					case R.id.titleRightButton:
						startActivity(new Intent(SchoolDatumActivity.this, NewExpressionActivity.class));
						break;
					default:
						break;
				}
			}
		};
		backButton.setOnClickListener(listener);
		titleRightButton.setOnClickListener(listener);
		school_datum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				Intent intent = new Intent(SchoolDatumActivity.this, OrgAlbumActivity.class);
				// List positions equal schoolList indexes because the list has no header. The
				// parser stored id as an Integer, so this cast matches.
				intent.putExtra("orgId", (Integer) schoolList.get(position).get("id"));
				startActivity(intent);
			}
		});
	}

	private void getNetData() {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		// userUuid comes from the preferences written at login; an empty string is sent if none
		// was saved.
		map.put("userUuid", sp.getString("userUuid", ""));
		// initTask builds a fresh task for this request, which is executed right after.
		initTask();
		asynTask.execute(map);
	}

	private void initTask() {
		asynTask = new NetAsynTask("find_students", "https://www.app-server.example:8902/AppSvr/MyOrganizations/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						dismissDialog();
						// On a blank reply the toast shows and the empty text replaces the list.
						if (StringUtils.isBlank(result)) {
							showToast(SchoolDatumActivity.this, "服务器连接出错");
							showEmpty();
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 1) {
								JSONArray array = json.getJSONArray("organizations");
								// Rows go into a temporary list first. If an entry fails midway,
								// the exception is thrown before anything is added, so the page
								// shows none of that reply rather than part of it.
								List<Map<String, Object>> parsed = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject org = array.getJSONObject(i);
									Map<String, Object> school = new HashMap<String, Object>();
									// Each organisation needs id, name and introduce. getInt and
									// getString throw when one is missing, which ends in the catch
									// below.
									school.put("id", org.getInt("id"));
									school.put("name", org.getString("name"));
									school.put("introduce", org.getString("introduce"));
									parsed.add(school);
								}
								// Appends to whatever schoolList already holds. Only one request
								// is made per page, so the list starts empty.
								schoolList.addAll(parsed);
								adapter.notifyDataSetChanged();
							} else {
								showToast(SchoolDatumActivity.this, "获取学校失败(" + code + ")");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(SchoolDatumActivity.this, "获取学校失败");
						}
						// Runs after success, an error code or a parse failure alike, so the empty
						// text always matches the final list.
						showEmpty();
					}
				});
	}

	private void showEmpty() {
		boolean empty = schoolList.isEmpty();
		// Exactly one of the list and the empty text is visible.
		school_datum_list.setVisibility(empty ? View.GONE : View.VISIBLE);
		school_datum_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** 每行：学校名称；简介 */
	class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the platform two-line row, with text1 for the name and text2 for the
				// introduction. Recycled rows are simply relabelled.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			Map<String, Object> school = schoolList.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText((String) school.get("name"));
			((TextView) convertView.findViewById(android.R.id.text2)).setText((String) school.get("introduce"));
			return convertView;
		}
	}
}
