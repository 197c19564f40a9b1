/*
 * Shows a paged, pull-to-refresh list of contests fetched from a remote service, and opens a
 * contest's detail screen when an open contest is tapped. onCreateView wires the views, reads the
 * stored user id, sends the first page request and then attaches the adapter and listeners. Every
 * request goes through initTask, which reads index_begin from the shared map and builds a
 * NetAsynTask. Its callback parses the JSON reply into contestList and posts message 0 to the
 * handler. The adapter draws rows straight from contestList, so contestList, begin and map are
 * state shared by the refresh listeners, the callback and the adapter.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.ContestDetailActivity;
import com.norratec.zxzmteacher.entity.ContestInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部比赛
 */
@Instrumented
public class AllGameFragment extends Fragment {
    /**
     * Page size: it is sent as index_count and is also the step added to begin for each pull-up
     * request.
     */
    private static final int COUNT = 10;
    private PullToRefreshListView pl_contestList;// 刷新listview
    /**
     * Backing data for AllGameAdapter. Only the network callback changes it, clearing it for an
     * offset-0 reply and appending to it otherwise.
     */
    private List<ContestInfo> contestList = new ArrayList<ContestInfo>();
    private RelativeLayout rl_Comment;
    private FragmentActivity activity;
    private FrameLayout rl_Select;
    private TextView tv_timeSelected;
    private GridView gv_SelectCourse;
    private AllGameAdapter allGameAdapter;
    private NetAsynTask asynTask;
    private ProgressDialog dialog;
    private SharedPreferences sp;
    private String userUuid;
    /**
     * Request parameters shared by every request. getNetData creates the map, and the refresh
     * listeners then overwrite its index_begin entry before each new task.
     */
    private Map<String, Object> map;
    /**
     * Offset of the last page that arrived with code 1. A failed reply leaves it unchanged, so the
     * next pull-up asks for the same offset again.
     */
    private int begin = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_allgame, null);
        // initData already sends the first request, so map exists before initEvent installs the
        // listeners that write into it.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {

        dialog = new ProgressDialog(activity);
        dialog.setMessage("请稍等...");
        pl_contestList = (PullToRefreshListView) view.findViewById(R.id.pl_ListView);
        rl_Select = (FrameLayout) view.findViewById(R.id.rl_Select);
        gv_SelectCourse = (GridView) view.findViewById(R.id.gv_SelectCourse);
    }


    /**
     * 首先获取本地数据
     */
    private void initData() {
        sp = activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no user id has been stored, and that value is then
        // sent as userUuid unchanged.
        userUuid = sp.getString("userUuid", "");
        getNetData();
    }

    private void initEvent() {

        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
        // page.
        pl_contestList.setMode(PullToRefreshBase.Mode.BOTH);
        allGameAdapter = new AllGameAdapter();
        pl_contestList.setAdapter(allGameAdapter);

        pl_contestList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts from offset 0; the list is emptied when that page arrives so
                // the new first page replaces the old rows instead of being appended to them.
                map.put("index_begin", 0);
                // A fresh task is created for each request, and it captures the index_begin value
                // that map holds at this moment.
                initTask();
                asynTask.execute(map);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // begin is advanced once the page arrives: the first page uses 0, the next pull-up
                // requests index_begin 10 with index_count 10, then 20, and so on.
                map.remove("index_begin");
                map.put("index_begin", begin + COUNT);
                initTask();
                asynTask.execute(map);

            }

        });

        pl_contestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                VdsAgent.onItemClick(this, parentView, view, position, id);
                // Row positions from this list run one ahead of contestList indexes, so position 1
                // shows contestList index 0.
                ContestInfo contestInfo = contestList.get(position - 1);
                long endTime = contestInfo.getEndTime();
                // endTime is compared in seconds. With endTime 1000 and the clock at 1,000,500 ms,
                // 1000 is not greater than 1000, so the detail screen still opens.
                if ((System.currentTimeMillis() / 1000) > endTime) {
                    Toast toast = Toast.makeText(getActivity(), "赛事已结束", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                } else {
                    Intent intent = new Intent(activity, ContestDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the id under YzConstant.CONTESTID, plus the title
                    // and banner URL under literal keys.
                    bundle.putInt(YzConstant.CONTESTID, contestInfo.getId());
                    bundle.putString("contestshare", "赛事");
                    bundle.putString("contesttitle", contestInfo.getTitle());
                    bundle.putString("contestIcon", contestInfo.getBannerURL());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * 请求第一页赛事列表
     */
    private void getNetData() {
        // Each call replaces map, so any earlier index_begin change is dropped and the request
        // starts at offset 0.
        map = new HashMap<String, Object>();
        map.put("userUuid", userUuid);
        map.put("clientType", "2");
        map.put("index_begin", 0);
        map.put("index_count", COUNT);
        initTask();
        asynTask.execute(map);
    }

    /**
     * 创建获取赛事列表的网络任务
     */
    private void initTask() {
        // The offset is read before the task is built and is captured by the callback, so a later
        // change to map cannot alter which offset this reply is treated as. map must already hold
        // an Integer here.
        final int requested = (Integer) map.get("index_begin");
        asynTask = new NetAsynTask(YzConstant.FIND_CONTEST_IDENT, "https://www.contest-service.example:8902/AppSvr/ContestList/",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                        if (dialog != null) {
                            VdsAgent.showDialog(dialog);
                        }
                    }

                    @Override
                    public void afterTask(String data) {
                        try {
                            // A missing or mistyped field throws into the catch block. Rows parsed
                            // before the failure stay in contestList, and begin has already been
                            // updated by then.
                            JSONObject object = new JSONObject(data);
                            int code = object.getInt("code");
                            // Only code 1 changes the list. Any other code just refreshes the view
                            // and closes the pull header.
                            if (1 == code) {
                                JSONArray contests = object.getJSONArray("contests");
                                // An offset-0 reply replaces the list. For example, a pull-down
                                // while 30 rows are shown clears them, and begin returns to 0.
                                if (requested == 0) {
                                    contestList.clear();
                                }
                                begin = requested;
                                for (int i = 0; i < contests.length(); i++) {
                                    JSONObject jsonObject = contests.getJSONObject(i);
                                    int id = jsonObject.getInt("id");
                                    String orgName = jsonObject.getString("orgName");
                                    String title = jsonObject.getString("title");
                                    String intro = jsonObject.getString("intro");
                                    String bannerURL = jsonObject.getString("bannerURL");
                                    long startTime = jsonObject.getLong("startTime");
                                    long endTime = jsonObject.getLong("endTime");
                                    ContestInfo contestInfo = new ContestInfo();
                                    contestInfo.setId(id);
                                    contestInfo.setOrgName(orgName);
                                    contestInfo.setTitle(title);
                                    contestInfo.setContent(intro);
                                    contestInfo.setBannerURL(bannerURL);
                                    contestInfo.setStartTime(startTime);
                                    contestInfo.setEndTime(endTime);
                                    contestList.add(contestInfo);
                                }
                                // Every branch of the reply, including the catch block, posts
                                // message 0, so each reply path updates the adapter and closes the
                                // pull header.
                                handler.sendEmptyMessage(0);
                                dialog.dismiss();
                            } else {
                                handler.sendEmptyMessage(0);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                    }
                });
    }

    /**
     * Message 0 is the only message sent. It refreshes the list and closes the pull header after a
     * page request completes.
     */
    private Handler handler = new Handler() {
        // msg.what is ignored, so any message triggers the same refresh.
        @Override
        public void handleMessage(Message msg) {
            // 通知listView的数据改变
            allGameAdapter.notifyDataSetChanged();
            // 隐藏掉本地刷新头部
            pl_contestList.onRefreshComplete();

        }
    };

    /**
     * Each lifecycle override calls super and then reports the change to the GrowingIO VdsAgent.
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
     * Draws one row per element of contestList, and getItemId is simply the position.
     */
    class AllGameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contestList.size();
        }

        @Override
        public Object getItem(int position) {
            return contestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Row views are recycled. The child lookups happen once per new view and are cached in
            // a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.allgame_listitem, null);
                holder.iv_Banner = (RoundImageView) convertView.findViewById(R.id.iv_Banner);
                holder.game_Name = (TextView) convertView.findViewById(R.id.game_Name);
                holder.game_Time = (TextView) convertView.findViewById(R.id.game_Time);
                holder.game_Content = (TextView) convertView.findViewById(R.id.game_Content);
                holder.game_status = (TextView) convertView.findViewById(R.id.game_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContestInfo contestInfo = contestList.get(position);
            long endTime = contestInfo.getEndTime();
            // Status uses the same second-based end-time check as the click handler. Any contest
            // not yet past its end, including one whose start is still ahead, is labelled 进行中.
            if ((System.currentTimeMillis() / 1000) > endTime) {
                holder.game_status.setText("已结束");
                holder.game_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.allgame_gray));
            } else {
                holder.game_status.setText("进行中");
                holder.game_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.allgame_yellow));
            }
            holder.game_Name.setText("【" + contestInfo.getTitle() + "】");
            holder.game_Content.setText(contestInfo.getContent());
            // The time range is the start and end times, each formatted with DateUtil.df6 and
            // joined by a hyphen.
            holder.game_Time.setText("活动时间：" + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getStartTime()) + "-" + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getEndTime()));
            String bannerURL = contestInfo.getBannerURL();
            holder.iv_Banner.setType(1);
            if (!StringUtils.isBlank(bannerURL)) {
                Picasso.with(activity).load(bannerURL)
                        .placeholder(R.drawable.pic_failed_1)
                        .error(R.drawable.pic_failed_1)
                        .into(holder.iv_Banner);
            } else {
                // Cancelling stops a pending load started for this recycled view's previous row
                // from later filling it with the wrong banner.
                Picasso.with(activity).cancelRequest(holder.iv_Banner);
                holder.iv_Banner.setImageResource(R.drawable.pic_failed_1);
            }
            return convertView;
        }

    }


    /**
     * Cached child views of one row. MyGridAdapter also creates this holder but leaves its fields
     * unset.
     */
    class ViewHolder {
        public TextView game_Time;
        private RoundImageView iv_Banner;
        public TextView game_status;
        public TextView game_Name;
        public TextView game_Content;

    }


    /**
     * Supplies a fixed 16 cells inflated from grid_item, with no data bound to them; getItem
     * always returns null.
     */
    class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 16;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.grid_item, null);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

    }

}
