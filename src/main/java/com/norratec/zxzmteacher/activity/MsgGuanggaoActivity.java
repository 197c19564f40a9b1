/*
 * Shows a fixed list of nine in-memory ActivityVo entries in a swipe-to-delete list under a titled
 * header with a back button. onCreate loads the layout, and init wires the views, builds the
 * adapter over the list from getData and registers this activity as the list's RemoveListener. A
 * swipe calls removeItem, which asks for confirmation. On confirm, the entry leaves the adapter's
 * backing list and the adapter is set on the list again so the rows rebuild. Tapping a row only
 * shows a toast, and no data comes from anywhere else.
 */
package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ActivityVo;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.RoundImageView;
import com.norratec.zxzmteacher.widget.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息模块--广告列表
 *
 */
public class MsgGuanggaoActivity extends BaseActivity implements SlideCutListView.RemoveListener{
	private Button backButton;
	private TextView titleText;
	private SlideCutListView guanggao_listView;
	/**
	 * This is the only holder of the mutable list built by getData, and removeItem edits that list
	 * through it.
	 */
	private GuanggaoAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_tongzhi);
		init();
	}
	
	/**
	 * The casts below assume that backButton, titleText and listView1 in the msg_tongzhi layout
	 * are a Button, a TextView and a SlideCutListView; the annotation silences lint's check of
	 * those casts.
	 */
	@SuppressLint("WrongViewCast") 
	private void init(){
		backButton=(Button)findViewById(R.id.backButton);
		titleText=(TextView)findViewById(R.id.titleText);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("广告");
		backButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongViewCast") 
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				MsgGuanggaoActivity.this.finish();
			}
		});
		guanggao_listView=(SlideCutListView)findViewById(R.id.listView1);
		// This must be registered before any swipe, because removeItem is reached only through
		// this listener.
		guanggao_listView.setRemoveListener(this);
		adapter=new GuanggaoAdapter(getData());
		guanggao_listView.setAdapter(adapter);
		
		guanggao_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				Utils.toast(MsgGuanggaoActivity.this, "到广告具体内容页面");
			}
		});
	}
	
	/**
	 * Builds nine entries in a fixed order, from index 0 to index 8. The result is an ArrayList,
	 * so the adapter's remove can shrink it later.
	 */
	private List<ActivityVo> getData() {
		List<ActivityVo> list = new ArrayList<ActivityVo>();
		ActivityVo atv=new ActivityVo();
		atv.setName("华乐坊1");
		atv.setConnect("张晓明小朋友明天上午有钢琴课，请不要忘记咯");
		atv.setTime("30分钟前");

		ActivityVo atv1=new ActivityVo();
		atv1.setName("华乐坊2");
		atv1.setConnect("李晓红小朋友明天上午有小提琴课，请不要忘记咯");
		atv1.setTime("1小时前");
		
		ActivityVo atv2=new ActivityVo();
		atv2.setName("精武门1");
		atv2.setConnect("精武门下期开班将于8月16日");
		atv2.setTime("2小时前");
		
		ActivityVo atv3=new ActivityVo();
		atv3.setName("精武门2");
		atv3.setConnect("精武门下期开班将于8月16日");
		atv3.setTime("2小时前");
		
		ActivityVo atv4=new ActivityVo();
		atv4.setName("精武门3");
		atv4.setConnect("精武门下期开班将于8月16日");
		atv4.setTime("2小时前");
		
		ActivityVo atv5=new ActivityVo();
		atv5.setName("精武门4");
		atv5.setConnect("精武门下期开班将于8月16日");
		atv5.setTime("2小时前");
		
		ActivityVo atv6=new ActivityVo();
		atv6.setName("华乐坊3");
		atv6.setConnect("今晚与文艺大厅有专题讲座...");
		atv6.setTime("30分钟前");
		
		ActivityVo atv7=new ActivityVo();
		atv7.setName("华乐坊4");
		atv7.setConnect("今晚与文艺大厅有专题讲座...");
		atv7.setTime("30分钟前");
		
		ActivityVo atv8=new ActivityVo();
		atv8.setName("华乐坊5");
		atv8.setConnect("今晚与文艺大厅有专题讲座...");
		atv8.setTime("30分钟前");
		
		list.add(atv);
		list.add(atv1);
		list.add(atv2);
		list.add(atv3);
		list.add(atv4);
		list.add(atv5);
		list.add(atv6);
		list.add(atv7);
		list.add(atv8);
		
		return list;
	}
	
	@Override
	public void removeItem(final SlideCutListView.RemoveDirection direction, final int position) {
		// position is the row index at the moment of the swipe and is captured for the dialog
		// callback; choosing cancel leaves the list unchanged.
		Dialog dialog=new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确认删除信息？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						// Removes by object: getItem fetches the entry and List.remove(Object)
						// drops the first match. For example, a swipe at position 2 removes the
						// third entry and shifts every later entry up one index.
						adapter.remove(adapter.getItem(position));
						switch (direction) {
						case RIGHT:
							VdsAgent.showToast(Toast.makeText(MsgGuanggaoActivity.this, "向右删除  " + position, Toast.LENGTH_SHORT));
							break;
						case LEFT:
							VdsAgent.showToast(Toast.makeText(MsgGuanggaoActivity.this, "向左删除  " + position, Toast.LENGTH_SHORT));
							break;
						}
						// Setting the adapter again makes the list redraw from the shortened
						// backing list.
						guanggao_listView.setAdapter(adapter);
					}
				}).setNegativeButton("取消", null).create();
		VdsAgent.showDialog(dialog);
	}
	
	/**
	 * The adapter keeps the caller's list by reference, so remove changes the same list that
	 * getData returned.
	 */
	class GuanggaoAdapter extends BaseAdapter {
			private List<ActivityVo> list = null;

			public GuanggaoAdapter(List<ActivityVo> list) {
			this.list = list;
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
			// Row ids are just positions, so an id changes whenever an earlier row is removed.
			return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Child views are looked up only for a newly inflated row; a recycled row reuses
				// the ViewHolder stored in its tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(MsgGuanggaoActivity.this).inflate(
							R.layout.msg_tongzhi_item, parent, false);
					holder.tixing_img_item = (RoundImageView) convertView.findViewById(R.id.tongzhi_img_item);
					holder.tixing_name = (TextView) convertView.findViewById(R.id.tongzhi_name);
					holder.tixing_connect = (TextView) convertView.findViewById(R.id.tongzhi_connect);
					holder.tixing_time = (TextView) convertView.findViewById(R.id.tongzhi_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ActivityVo info = list.get(position);
				holder.tixing_name.setText(info.getName());
				holder.tixing_connect.setText(info.getConnect());
				holder.tixing_time.setText(info.getTime());
				return convertView;
			}

			public void remove(Object ob){  
			    list.remove(ob);  
			}  
	}
		
	/**
	 * Caches a row's child views so that recycled rows skip repeated findViewById calls.
	 */
	class ViewHolder {
			RoundImageView tixing_img_item;
			TextView tixing_name;
			TextView tixing_time;
			TextView tixing_connect;
	}
	
}
