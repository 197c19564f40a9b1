/*
 * Shows one contest's banner, title and time span with a list of its groups, and records the group
 * the user picks. onCreateView builds the views, reads the user id from the userInfo preferences
 * and the contest id from the activity's intent extras, then starts a network task. That task's
 * callback parses the JSON reply into contestInfo and ctItemList, then signals the handler. The
 * handler fills the header, caches it in preferences and redraws the list through GroupAdapter. A
 * row tap stores the selected index in point and in preferences, and the adapter marks only that
 * row.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.ContestInfo;
import com.norratec.zxzmteacher.entity.CtItemInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class ProjectFragment extends Fragment {

    private RoundImageView rv_Game;
    private TextView tv_Title, tv_Time;
    private ListView lv_GameGroup;

    private GroupAdapter groupAdapter;
    private FragmentActivity activity;
    private ProgressDialog dialog;
    private SharedPreferences sp;

    private NetAsynTask asynTask; // 赛事查询任务
    private ContestInfo contestInfo = new ContestInfo();
    private List<CtItemInfo> ctItemList = new ArrayList<CtItemInfo>(); // 赛事项目列表
    /**
     * Built with the no-argument constructor, so it delivers messages to the looper of the thread
     * that creates the fragment. afterTask sends message 0 here once contestInfo and ctItemList
     * are filled, and the message content itself is ignored.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            if (contestInfo != null) {
                String url = contestInfo.getBannerURL();
                Picasso.with(activity).load(url).placeholder(R.drawable.pic_failed_1).error(R.drawable.pic_failed_1).into(rv_Game);
                tv_Title.setText("【" + contestInfo.getTitle() + "】");
                // Start and end are long timestamps from the reply, each formatted with the df6
                // pattern and joined by a hyphen.
                tv_Time.setText("活动时间：" + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getStartTime()) + "-"
                        + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getEndTime()));

                // Saves the header so other screens can repeat it without a new request: the time
                // line as shown, the title bare (CompleteFragment adds the brackets itself).
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("contestBannerURL", url);
                edit.putString("contestTitle", contestInfo.getTitle());
                edit.putString("contestTime", "活动时间：" + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getStartTime()) + "-"
                        + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getEndTime()));
                edit.commit();
            }

            // Runs outside the null check, so the list is redrawn from whatever items were parsed
            // before the message was sent.
            groupAdapter.notifyDataSetChanged();
        }
    };
    /**
     * point is the selected row index, and -1 means no row is selected because no adapter position
     * equals it.
     */
    private int contestId, point = -1;
    private String userUuid; // 用户身份标识

    /**
     * The three init calls must run in this order. initView creates the dialog the task shows, and
     * initData loads sp, userUuid and contestId before initEvent sends the request and registers
     * the click handler that writes to sp.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_project, null);
        initView(view); // 初始化视图显示
        initData(); // 初始化数据
        initEvent(); // 初始化事件处理
        return view;
    }

    private void initView(View view) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("请稍等...");
        rv_Game = (RoundImageView) view.findViewById(R.id.rv_Game);
        rv_Game.setType(1);
        tv_Title = (TextView) view.findViewById(R.id.tv_Title);
        tv_Time = (TextView) view.findViewById(R.id.tv_Time);
        lv_GameGroup = (ListView) view.findViewById(R.id.lv_GameGroup);
    }

    private void initEvent() {
        getNetData(); // 获取网络数据
        groupAdapter = new GroupAdapter();
        lv_GameGroup.setAdapter(groupAdapter);
        lv_GameGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Example: tapping the third row sets point to 2 and redraws so only row 2 gets
                // the selected_right background. It stores selectItem 2, the item name and group
                // name joined by two spaces, and that group's fee.
                point = position;
                CtItemInfo ctItemInfo = ctItemList.get(position);
                groupAdapter.notifyDataSetChanged();
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("project", ctItemInfo.getItemName() + "  " + ctItemInfo.getSubItemName());
                edit.putInt("subItemFee", ctItemInfo.getSubItemFee());
                edit.putInt("selectItem", point);
                edit.commit();
            }
        });
    }

    /**
     * The activity's intent must carry extras; Bundle.getInt yields 0 when the contest id key is
     * absent.
     */
    private void initData() {
        sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userUuid = sp.getString("userUuid", ""); // 获取用户标识

        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        contestId = bundle.getInt(YzConstant.CONTESTID);

        ctItemList.clear();
        // Resets the selection both in memory and in preferences, so a selectItem left by an
        // earlier visit does not outlive this screen's fresh list.
        point = -1;
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("selectItem", -1);
        edit.commit();
    }

    /**
     * Sends the stored user id, the fixed client type value and the contest id. initTask builds a
     * new task on each call, and that task is executed right away.
     */
    private void getNetData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userUuid", userUuid);
        params.put("clientType", "2");
        params.put(YzConstant.CONTESTID, contestId);
        initTask();
        asynTask.execute(params);
    }

    /**
     * beforeTask shows the progress dialog, and afterTask parses the reply and closes the dialog
     * on each path: success, a code other than 1, or a thrown exception.
     */
    private void initTask() {
        asynTask = new NetAsynTask("find_getcontest_ident", "https://www.service.example:8902/AppSvr/GetContest/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                if (dialog != null) {
                    VdsAgent.showDialog(dialog); // 开始
                }
            }

            @Override
            public void afterTask(String resultData) {
                try {
                    JSONObject json = new JSONObject(resultData);
                    int code = json.getInt("code");
                    // Only code 1 counts as success; any other code just closes the dialog and
                    // leaves the header and list untouched.
                    if (code == 1) {
                        JSONObject jsonContest = json.getJSONObject("contest");
                        // id：赛事id， orgName:机构名称，title：标题，intro：简介，bannerURL:横幅图片，startTime：开始时间， endTime：结束时间
                        int id = jsonContest.getInt("id");
                        String orgName = jsonContest.getString("orgName");
                        String title = jsonContest.getString("title");
                        String content = jsonContest.getString("intro");
                        String bannerURL = jsonContest.getString("bannerURL");
                        long startTime = jsonContest.getLong("startTime");
                        long endTime = jsonContest.getLong("endTime");

                        contestInfo = new ContestInfo();
                        contestInfo.setId(id);
                        contestInfo.setOrgName(orgName);
                        contestInfo.setTitle(title);
                        contestInfo.setContent(content);
                        contestInfo.setBannerURL(bannerURL);
                        contestInfo.setStartTime(startTime);
                        contestInfo.setEndTime(endTime);

                        // Items are appended to the list cleared in initData, so it holds one entry
                        // per group from the request made in onCreateView.
                        JSONArray items = json.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject object = items.getJSONObject(i);
                            // itemId:项目id, itemName:项目名称, subItemId:项目分组id, subItemName:项目分组名称， subItemFee:项目分组费用
                            int itemId = object.getInt("itemId");
                            String itemName = object.getString("itemName");
                            int subItemId = object.getInt("subItemId");
                            String subItemName = object.getString("subItemName");
                            int subItemFee = object.getInt("subItemFee");
                            CtItemInfo ctItemInfo = new CtItemInfo();
                            ctItemInfo.setItemId(itemId);
                            ctItemInfo.setItemName(itemName);
                            ctItemInfo.setSubItemId(subItemId);
                            ctItemInfo.setSubItemName(subItemName);
                            ctItemInfo.setSubItemFee(subItemFee);
                            ctItemList.add(ctItemInfo);
                        }

                        dialog.dismiss();
                        // The view updates are done by the handler rather than inside this
                        // callback.
                        handler.sendEmptyMessage(0);
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * This and the next three overrides call the superclass first, then forward the same event to
     * the VdsAgent analytics SDK.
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
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Reads ctItemList and point straight from the fragment, so changes to either appear only
     * after notifyDataSetChanged.
     */
    class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ctItemList.size();// 设置listview显示多少条数据
        }

        @Override
        public Object getItem(int position) {
            return ctItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the item or group id.
            return position;
        }

        /**
         * Recycles rows: a view is inflated only when none is passed in, and its two child views
         * are cached in a ViewHolder tag. Text and selection background are set on every call
         * because a recycled view still shows the previous row's state.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.grop_item, null);
                holder.tv_Content = (TextView) view.findViewById(R.id.tv_Content);
                holder.iv_Select = (ImageView) view.findViewById(R.id.iv_Select);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            CtItemInfo ctItemInfo = ctItemList.get(position);
            holder.tv_Content.setText(ctItemInfo.getItemName() + "  " + ctItemInfo.getSubItemName());
            holder.iv_Select.setBackgroundResource(point == position ? R.drawable.selected_right : R.drawable.round_box);

            return view;
        }
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated view instead of on every
     * bind.
     */
    class ViewHolder {
        public ImageView iv_Select;
        public TextView tv_Content;
    }
}
