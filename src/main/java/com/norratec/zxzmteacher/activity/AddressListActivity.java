/*
 * Shows the signed-in teacher's student address book and opens a chat with the student tapped. On
 * creation it reads `userUuid` from the "userInfo" preferences and sends it with client type "2"
 * through a `NetAsynTask`. It binds `AddressListAdapter` to the same `addressList` instance that
 * the task callback fills, so the callback only appends rows and calls `notifyDataSetChanged`.
 * Item clicks read the tapped row back out of that shared list by position.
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
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.StudentAddressbook;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:通讯录
 */
public class AddressListActivity extends BaseActivity {
    private TextView titleText;
    private Button backButton;
    private ListView address_book_list;

    /**
     * Preferences file "userInfo", which holds the `userUuid` sent with the request.
     */
    private SharedPreferences sp;
    private NetAsynTask asynTask;

    /**
     * Shared by the adapter and the task callback; rows are only ever appended and never cleared,
     * so the list is filled by the one request made in `findViews`.
     */
    private List<StudentAddressbook> addressList;
    private AddressListAdapter adapter;
    /**
     * Falls back to the empty string when no `userUuid` is stored, and that value is still sent.
     */
    private String userUuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list);
        findViews();
        setListener();
    }

    /**
     * Besides binding views, this builds the request map, starts the network task and attaches the
     * adapter.
     */
    private void findViews() {
        titleText = (TextView) this.findViewById(R.id.titleText);
        backButton = (Button) this.findViewById(R.id.backButton);
        address_book_list = (ListView) this.findViewById(R.id.address_book_list);

        titleText.setText("通讯录");
        backButton.setVisibility(View.VISIBLE);

        addressList = new ArrayList<>();
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");

        Map<String, Object> map = new HashMap<>();
        map.put("clientType", "2");
        map.put("userUuid", userUuid);
        initTask();
        asynTask.execute(map);
        adapter = new AddressListAdapter(addressList);
        address_book_list.setAdapter(adapter);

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

        // Position maps straight into `addressList` because the adapter shows that list in order
        // with no header rows.
        address_book_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                StudentAddressbook sa = addressList.get(position);
                String chat = sa.getChatId();
                // A row with a null or blank chat id cannot open a chat; a toast is shown instead.
                if (StringUtils.isNotBlank(chat)) {
                    Intent intent = new Intent(AddressListActivity.this, ChatActivity.class);
                    // The whole entry goes along as "userInfoTo", and chat type 1 is passed with
                    // the chat id.
                    intent.putExtra("userInfoTo", sa);
                    intent.putExtra("userId", chat);
                    intent.putExtra("chatType", 1);
                    startActivity(intent);
                } else {
                    showToast(AddressListActivity.this, "用户chatID为空，不能与其聊天");
                }
            }
        });
    }

    private void initTask() {
        asynTask = new NetAsynTask("find_student_addressbook", "https://www.app-server.example:8902/AppSvr/MyStudentsChat/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {

                    }

                    // A blank result does nothing, and a reply whose "code" is not 1 leaves the
                    // list empty.
                    @Override
                    public void afterTask(String result) {
                        if (!StringUtils.isBlank(result)) {
                            try {
                                JSONObject dataJson = new JSONObject(result);
                                if (dataJson.getInt("code") == 1) {
                                    JSONArray arrayJson = dataJson.getJSONArray("students");
                                    for (int i = 0; i < arrayJson.length(); i++) {
                                        // Each of the five keys is read with `getString`, which
                                        // throws if a key is missing. For example, with three
                                        // students where the second lacks "iconURL", the first is
                                        // added, the loop stops, and the catch block shows one
                                        // row.
                                        JSONObject obj = arrayJson.getJSONObject(i);
                                        String uuid = obj.getString("uuid");
                                        String name = obj.getString("name");
                                        String chatID = obj.getString("chatId");
                                        String iconURL = obj.getString("iconURL");
                                        String description = obj.getString("description");
                                        StudentAddressbook addressbook = new StudentAddressbook();
                                        addressbook.setUuid(uuid);
                                        addressbook.setName(name);
                                        addressbook.setChatId(chatID);
                                        addressbook.setIconURL(iconURL);
                                        addressbook.setDescription(description);
                                        addressList.add(addressbook);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                // The refresh here lets any rows appended before the failure still
                                // appear.
                                adapter.notifyDataSetChanged();
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    class AddressListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<StudentAddressbook> list;

        public AddressListAdapter(List<StudentAddressbook> list) {
            this.list = list;
            inflater = LayoutInflater.from(AddressListActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since entries carry no numeric id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            StudentAddressbook address_list = list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Views are inflated only when no recycled view is given; recycled views reuse the
                // `ViewHolder` stored in their tag.
                convertView = inflater.inflate(R.layout.address_list_item, null);
                holder.head_img = (RoundImageView) convertView.findViewById(R.id.head_img);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Concatenating with "" shows a null name as the text "null" rather than failing.
            holder.name_tv.setText(address_list.getName()+"");
            String url = address_list.getIconURL();

            if (StringUtils.isNotBlank(url)) {
                Picasso.with(AddressListActivity.this).load(url)
                        .placeholder(R.drawable.head_failed)
                        .error(R.drawable.head_failed)
                        .into(holder.head_img);
            } else {
                // The fallback image must be set here even without a URL; otherwise a recycled row
                // would keep the previous student's picture.
                holder.head_img.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }

            return convertView;
        }

        class ViewHolder {
            RoundImageView head_img;
            TextView name_tv;
        }
    }
}
