/*
 * Loads the organizations linked to the stored user and lists them, opening an organization's
 * detail screen when a row is tapped. findViews reads the user id, fills the request map, starts
 * the network task and binds an adapter over orgList. The task's afterTask appends each parsed
 * organization to orgList and notifies the adapter directly. The progress dialog is shown in
 * beforeTask and dismissed on every path through afterTask.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.OrgInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindMyOrgActivity extends BaseActivity {
	private TextView titleText;
	private Button backButton;
	private ListView find_my_org_list;
	private FindMyOrgAdapter adapter;
	private SharedPreferences sp;
	private String userUuid;
	private NetAsynTask asynTask;
	/**
	 * Shared by the adapter, the click listener and afterTask; afterTask appends to it and nothing
	 * here removes entries.
	 */
	private List<OrgInfo> orgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_my_org);
		findViews();
		setListener();
	}

	@SuppressWarnings("unchecked")
	private void findViews() {
		// Unlike the student screen, preferences and the list are set up here, so findViews must
		// run before anything reads userUuid or orgList.
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		orgList = new ArrayList<OrgInfo>();
		titleText = (TextView) this.findViewById(R.id.titleText);
		backButton = (Button) this.findViewById(R.id.backButton);
		find_my_org_list = (ListView) this.findViewById(R.id.find_my_org_list);
		titleText.setText(R.string.main_text8);
		backButton.setVisibility(View.VISIBLE);
		// Only the client type and user id are sent; this endpoint takes no class or organization
		// filter.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		initTask();
		asynTask.execute(map);
		// The adapter wraps orgList itself, so rows appended later by afterTask appear after
		// notifyDataSetChanged.
		adapter = new FindMyOrgAdapter(orgList);
		find_my_org_list.setAdapter(adapter);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finishActivity();
			}
		});
		find_my_org_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@Instrumented
					public void onItemClick(AdapterView<?> parent, View view,
							int i, long l) {
						VdsAgent.onItemClick(this, parent, view, i, l);
						// The tapped OrgInfo is passed to the detail screen as the "orgInfo"
						// extra.
						OrgInfo orgInfo = orgList.get(i);
						Intent intent = new Intent(FindMyOrgActivity.this,
								FindOrgDatumActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("orgInfo", orgInfo);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	/**
	 * Renders each OrgInfo as an image with name, introduction, phone and address, using fixed
	 * fallback text where a value is blank.
	 */
	class FindMyOrgAdapter extends BaseAdapter {
		private List<OrgInfo> orglist;

		public FindMyOrgAdapter(List<OrgInfo> orglist) {
			this.orglist = orglist;
		}

		@Override
		public int getCount() {
			return orglist.size();
		}

		@Override
		public Object getItem(int i) {
			return orglist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) FindMyOrgActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.find_my_org_item, parent,
						false);
				holder.orgnizition_img = (ImageView) convertView
						.findViewById(R.id.orgnizition_img);
				holder.orgnization_name = (TextView) convertView
						.findViewById(R.id.orgnization_name);
				holder.orgnization_introduce = (TextView) convertView
						.findViewById(R.id.orgnization_introduce);
				holder.orgnization_phone = (TextView) convertView
						.findViewById(R.id.orgnization_phone);
				holder.orgnization_address = (TextView) convertView
						.findViewById(R.id.orgnization_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrgInfo info = orglist.get(position);
			String photoUrl = info.getPhotoURL();
			// Loads a 400-size thumbnail URL from StringUtils, with pic_jg_failed as placeholder
			// and error image.
			if (StringUtils.isNotBlank(photoUrl)) {
				Picasso.with(FindMyOrgActivity.this)
						.load(StringUtils.thumbUrl_400(photoUrl))
						.placeholder(R.drawable.pic_jg_failed)
						.error(R.drawable.pic_jg_failed)
						.into(holder.orgnizition_img);
			} else {
				// Cancelling first keeps a pending load from an earlier row of this recycled view
				// from replacing the default image.
				Picasso.with(FindMyOrgActivity.this).cancelRequest(holder.orgnizition_img);
				holder.orgnizition_img.setImageDrawable(getResources()
						.getDrawable(R.drawable.pic_jg_failed));
			}

			// Appending an empty string turns a null name into the text "null" instead of passing
			// null to setText.
			holder.orgnization_name.setText(info.getName() + "");
			String introduce = info.getIntroduce();
			// A blank introduction falls back to a fixed label string, and a blank address is
			// handled the same way below.
			if (StringUtils.isNotBlank(introduce)) {
				holder.orgnization_introduce.setText(introduce);
			} else {
				holder.orgnization_introduce.setText("机构简介");
			}
			String telephone = info.getTelephone();
			// A blank telephone falls back to the phone field, whichever of the two is blank.
			if (StringUtils.isNotBlank(telephone)) {
				holder.orgnization_phone.setText(telephone + "");
			} else {
				holder.orgnization_phone.setText(info.getPhone() + "");
			}
			String address = info.getAddress();
			if (StringUtils.isNotBlank(address)) {
				holder.orgnization_address.setText(address + "");
			} else {
				holder.orgnization_address.setText("机构地址");
			}
			return convertView;
		}

		class ViewHolder {
			ImageView orgnizition_img;
			TextView orgnization_name;
			TextView orgnization_introduce;
			TextView orgnization_phone;
			TextView orgnization_address;
		}
	}

	/**
	 * Builds the task for the organizations endpoint; beforeTask shows the progress dialog and
	 * afterTask parses the reply.
	 */
	private void initTask() {
		asynTask = new NetAsynTask("find_students",
    			"https://server.example:8902/AppSvr/MyOrganizations/",
    			new NetAsynTask.NetTaskCallback() {

    	@Override
    	public void beforeTask() {
    		showDialog();
    	}

    	@Override
    	public void afterTask(String result) {
    		// A blank reply shows an empty toast and leaves orgList unchanged.
    		if (StringUtils.isBlank(result)) {
    			showToast(FindMyOrgActivity.this,"");
    			dismissDialog();
    		}else {
    			try {
    				JSONObject dataJson = new JSONObject(result);
    				int code = dataJson.getInt("code");
    				// Only code 1 is parsed; any other code just dismisses the dialog without a
    				// message.
    				if (code == 1) {
    					JSONArray array = dataJson
    							.getJSONArray("organizations");
    					if (array != null || array.length() > 0) {
    						// Each organization is appended in reply order with no duplicate
    						// check; a missing key makes getInt, getString or getDouble throw into
    						// the catch block.
    						for (int i = 0; i < array.length(); i++) {
    							JSONObject org = array.getJSONObject(i);
    							int id = org.getInt("id");
    							String name = org.getString("name");
    							String photoURL = org.getString("photoURL");
    							String address = org.getString("address");
    							double longitude = org.getDouble("longitude");
    							double latitude = org.getDouble("latitude");
    							String telephone = org.getString("telephone");
    							String contacts = org.getString("contacts");
    							String phone = org.getString("phone");
    							String introduce = org.getString("introduce");
    							OrgInfo orgInfo = new OrgInfo();
    							orgInfo.setId(id);
    							orgInfo.setName(name);
    							orgInfo.setPhotoURL(photoURL);
    							orgInfo.setAddress(address);
    							orgInfo.setLongitude(longitude);
    							orgInfo.setLatitude(latitude);
    							orgInfo.setTelephone(telephone);
    							orgInfo.setContacts(contacts);
    							orgInfo.setPhone(phone);
    							orgInfo.setIntroduce(introduce);
    							orgList.add(orgInfo);
    						}
    						// The adapter is notified here in the callback itself rather than
    						// through a Handler.
    						adapter.notifyDataSetChanged();
    					}
    				}
    				dismissDialog();
    			} catch (Exception e) {
    				// Organizations parsed before the failing entry stay in orgList and are shown
    				// by this notify.
    				e.printStackTrace();
    				adapter.notifyDataSetChanged();
    				dismissDialog();
    			}
    		}
    	}
    });
	}
}
