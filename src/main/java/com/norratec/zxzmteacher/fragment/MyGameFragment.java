/*
 * Lists the contests the user has signed up for in a pull-to-refresh list, fetched COUNT items at
 * a time. onCreateView reads the user id, sends the first request with index_begin 0, and then
 * attaches the adapter and listeners. Pulling down clears the list and reloads from 0. Pulling up
 * advances begin by COUNT and asks for the next page. Each reply's contests are appended to
 * myContestList, which the adapter reads directly. Every reply, failed or not, sends a handler
 * message that redraws the list and ends the refresh animation. Tapping a row opens the sign-up
 * screen for that contest.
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
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.SignUpActivity;
import com.norratec.zxzmteacher.entity.MyContestInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class MyGameFragment extends Fragment{
	
	private FragmentActivity activity;
	/**
	 * Page size, sent as index_count and used as the step for begin.
	 */
	private static final int COUNT = 10;
	private PullToRefreshListView pl_contestList;
	private RelativeLayout rl_Comment;
	private TextView tv_timeSelected;
	private MyCommentAdapter myCommentAdapter;
	/**
	 * Owned by this fragment and read directly by the adapter. Replies only ever append to it, and
	 * only pull-down clears it.
	 */
	private List<MyContestInfo> myContestList = new ArrayList<MyContestInfo>();
	private NetAsynTask asynTask;
	private ProgressDialog dialog;
	/**
	 * One map of request parameters reused by every request. getNetData creates it, and the pull
	 * handlers change only index_begin.
	 */
	private Map<String, Object> map;
	/**
	 * Offset of the last requested page that did not fail. With COUNT 10, the third page asks for index_begin 20 and
	 * covers items 20 to 29.
	 */
	private int begin = 0;
	private String userUuid;
	private SharedPreferences sp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_mygame, null);
		initView(view);
		// initData sends the first request before initEvent attaches the adapter. The adapter
		// reads the list when it is attached, so results that arrive first are still shown.
		initData();
		initEvent();
		return view;
	}
	
	private void initView(View view){
		dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍等...");
		pl_contestList = (PullToRefreshListView)view.findViewById(R.id.pl_ListView);
	}
	
	private void initData(){
		sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");

		getNetData();
	}
	
	private void initEvent(){
		// BOTH enables pulling down to reload and pulling up to load the next page.
		pl_contestList.setMode(PullToRefreshBase.Mode.BOTH);
		myCommentAdapter = new MyCommentAdapter();
		pl_contestList.setAdapter(myCommentAdapter);
		
		/**set listview监听*/
		pl_contestList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                // Clearing the list before the request means the page-0 reply replaces the old
                // items instead of being appended after them.
                myContestList.clear();
                myCommentAdapter.notifyDataSetChanged();
                
                map.put("index_begin", 0);
                initTask();
    			asynTask.execute(map);
                begin = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                // For example, begin goes from 10 to 20, so the request asks for items 20 to 29.
                begin += COUNT;
                map.remove("index_begin");
                map.put("index_begin", begin);
                
                initTask();
    			asynTask.execute(map);
            }

        });
		
		pl_contestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Positions are offset by one header row that the pull-to-refresh list adds, so
				// row 1 maps to list item 0.
				MyContestInfo myContestInfo = myContestList.get(position - 1);
				Intent intent = new Intent(activity, SignUpActivity.class);
				Bundle bundle = new Bundle();
				// The flag 1 and both ids tell the sign-up screen which of the user's contests to
				// open.
				bundle.putInt("myContest", 1);
				bundle.putInt("subItemId", myContestInfo.getSubItemId());
				bundle.putInt("id", myContestInfo.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void getNetData(){
		map = new HashMap<String,Object>();                
		map.put("userUuid", userUuid);
		map.put("clientType", "2");
		map.put("index_begin", 0);
		map.put("index_count", COUNT);
		initTask();
		asynTask.execute(map);
	}
	
	/**
	 * Creates a new task for each request. The task shows the progress dialog before it starts,
	 * then parses the reply and appends to the shared list.
	 */
	private void initTask(){
		asynTask = new NetAsynTask("find_mysigncontest_ident", "https://www.app-server.example:8902/AppSvr/MySignedContests/", 
				new NetAsynTask.NetTaskCallback() {
					
					@Override
					public void beforeTask() {
						if (dialog != null) {
							VdsAgent.showDialog(dialog);
						}
					}
					
					@Override
					public void afterTask(String result) {
						JSONObject data;
						try {
							data = new JSONObject(result);
							int code = data.getInt("code");
								// Every contest field is required. A missing key throws, and the
								// catch block treats the whole page as failed.
								if (code == 1) {
									JSONArray dataArray = data.getJSONArray("contests");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject contests = dataArray.getJSONObject(i);
										int id = contests.getInt("id");
										String title = contests.getString("title");
										String bannerURL = contests.getString("bannerURL");
										long startTime = contests.getLong("startTime");
										long endTime =  contests.getLong("endTime");
										String itemName = contests.getString("itemName");
										String subItemName =  contests.getString("subItemName");
										int subItemId =  contests.getInt("subItemId");
										int totalFee =  contests.getInt("totalFee");
										int totalPurch =  contests.getInt("totalPurch");
										
										MyContestInfo myContestInfo = new  MyContestInfo();
										myContestInfo.setId(id);
										myContestInfo.setTitle(title);
										myContestInfo.setBannerURL(bannerURL);
										myContestInfo.setStartTime(startTime);
										myContestInfo.setEndTime(endTime);
										myContestInfo.setItemName(itemName);
										myContestInfo.setSubItemName(subItemName);
										myContestInfo.setSubItemId(subItemId);
										myContestInfo.setTotalFee(totalFee);
										myContestInfo.setTotalPurch(totalPurch);
										myContestList.add(myContestInfo);
									}

									// The handler is notified on every reply; the list update and
									// the end of the refresh animation happen there.
									handler.sendEmptyMessage(0);
									dialog.dismiss();
								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									// A failed page steps begin back by one page so the next
									// pull-up asks for it again. For example, begin 20 drops to
									// 10, and a failure at 0 stays at 0.
									begin = Math.max(0, begin - COUNT);
									handler.sendEmptyMessage(0);
								}
						} catch (Exception e) {
							e.printStackTrace();
							if (dialog != null) {
								dialog.dismiss();
							}
							begin = Math.max(0, begin - COUNT);
							// Sent on failure too, so the refresh animation still ends.
							handler.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * Any message value triggers a list redraw and ends the pull-to-refresh animation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			myCommentAdapter.notifyDataSetChanged();
			pl_contestList.onRefreshComplete();
		}
	};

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
	
	class MyCommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myContestList.size();
		}

		@Override
		public Object getItem(int position) {
			return myContestList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The holder is built and tagged only when a new row is inflated,
			// and is reused through the tag afterwards.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.mygame_listitem, null);
				holder.iv_Game = (RoundImageView)convertView.findViewById(R.id.iv_Game);
				holder.game_Name = (TextView)convertView.findViewById(R.id.game_Name);
				holder.tv_gameTime = (TextView)convertView.findViewById(R.id.tv_gameTime);
				holder.tv_gameContent = (TextView)convertView.findViewById(R.id.tv_gameContent);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.iv_Game.setType(1);
			MyContestInfo myContestInfo = myContestList.get(position);
			String bannerURL = myContestInfo.getBannerURL();
			long endTime = myContestInfo.getEndTime();
			long startTime = myContestInfo.getStartTime();
			// The banner is loaded through its thumbnail URL, showing pic_failed_1 while loading
			// and on error.
			Picasso.with(activity).load(StringUtils.thumbUrl(bannerURL))
			.placeholder(R.drawable.pic_failed_1)
			.error(R.drawable.pic_failed_1)
			.into(holder.iv_Game);
			
			holder.game_Name.setText("【" + myContestInfo.getTitle() + "】");
			// Start and end times are both formatted with the same DateUtil.df6 pattern and joined
			// with a hyphen.
			holder.tv_gameTime.setText("活动时间：" + DateUtil.formatDateLong(DateUtil.df6, startTime) + "-" + DateUtil.formatDateLong(DateUtil.df6, endTime));
			holder.tv_gameContent.setText(myContestInfo.getItemName() + " " + myContestInfo.getSubItemName());
			return convertView;
		}
		
	}

	/**
	 * Caches one row's child views so getView does not search for them again when a row is reused.
	 */
	class ViewHolder{
		public RoundImageView iv_Game;
		public TextView game_Name;
		public TextView tv_gameTime;
		public TextView tv_gameContent, tv_gameStatus;
	}
	
}
