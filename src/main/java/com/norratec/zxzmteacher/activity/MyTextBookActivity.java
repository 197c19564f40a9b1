/*
 * Lists the teacher's textbooks loaded from a server request, with adding through
 * AddTextBookActivity and deleting by long press. The "isUpdateBook" flag in the "userInfo"
 * preferences controls reloading. findViews clears it and loads once, and the add button clears it
 * before leaving. onResume reloads from scratch when the flag is true. Network callbacks fill or
 * shrink bookList, which the adapter and YzConstant.teaBooks share, then post a message to the
 * handler to switch views and refresh the list. Back, whether from the button or the key, goes
 * through finActivity.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.norratec.zxzmteacher.entity.Books;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的教材
 */
public class MyTextBookActivity extends BaseActivity {

	/** 标题 */
	private TextView titleText;
	/** 返回按钮 */
	private Button backButton;
	/** 添加 */
	private ImageView title_right_add;
	/** 默认显示 */
	private TextView textView1;
	/** 教材列表 */
	private ListView listView1;
	/** 适配器 */
	private MyTextBookAdapter adapter;
	/** 耗时任务 */
	private NetAsynTask asynTask;
	/** 用户uuid */
	private String userUuid = null;
	/** 本地存储 */
	private SharedPreferences sp;
	/** 教材是否有更新，需要重新加载 */
	private boolean isUpdateBook = false;
	/** 是否首次进入，返回时需跳转首页 */
	private boolean isFrist = false;

	/** 服务器返回的数据列表 */
	private List<Books> bookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_textbook);

		findViews();
		setListener();
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, but findViews has just written false, so the
		// first resume does not load a second time.
		isUpdateBook = sp.getBoolean("isUpdateBook", false);
		if (isUpdateBook) {
			// The list is cleared before reloading because the load callback appends to bookList;
			// without clearing, every book would appear twice.
			bookList.clear();
			adapter.notifyDataSetChanged();
			initMap();
		}
		super.onResume();
	}

	private void findViews() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		// Defaults to true when the key is absent, so back from a first visit goes to
		// MainActivity.
		isFrist = sp.getBoolean("isFrist", true);
		bookList = new ArrayList<Books>();
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		title_right_add = (ImageView) findViewById(R.id.title_right_add);
		listView1 = (ListView) findViewById(R.id.listView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		titleText.setText("我的教材");
		backButton.setVisibility(View.VISIBLE);
		title_right_add.setVisibility(View.VISIBLE);

		// commit writes synchronously, so the false value is already stored when onResume reads
		// it.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isUpdateBook", false);
		editor.commit();
		initMap();
		// The adapter reads bookList directly, so books appended later appear once
		// notifyDataSetChanged runs.
		adapter = new MyTextBookAdapter();
		listView1.setAdapter(adapter);
	}

	/**
	* @description: 初始化Map
	*/
	private void initMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		initTask();
		asynTask.execute(map);
	}

	private void setListener() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finActivity();
			}
		});
		title_right_add.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(MyTextBookActivity.this,
						AddTextBookActivity.class);
				// Clears the flag before opening the add screen, so only a later write of true
				// causes the reload in onResume.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isUpdateBook", false);
				editor.commit();
				startActivity(intent);
			}
		});

		// listView1设置长按监听,长按删除课本
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 获取长按对应的item
				final Books book = bookList.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyTextBookActivity.this);
				builder.setTitle("删除提示").setMessage("确认要删除该课本？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								// The server takes a list of ISBNs under "book_isbn"; here it
								// always holds one entry.
								List<String> bookISBNs = new ArrayList<String>();
								bookISBNs.add(book.getIsbn());
								Map<String, Object> delMap = new HashMap<String, Object>();
								delMap.put("clientType", "2");
								delMap.put("userUuid", userUuid);
								delMap.put("book_isbn", bookISBNs);
								initDelBookTask(position);
								asynTask.execute(delMap);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
				VdsAgent.showDialog(builder.create());
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});

	}

	private void finActivity() {
		// On first entry, back opens MainActivity and then clears "isFrist", so later exits simply
		// finish.
		if (isFrist) {
			Intent intent = new Intent(MyTextBookActivity.this,
					MainActivity.class);
			startActivity(intent);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFrist", false);
			editor.commit();
			finishActivity();
		} else {
			finishActivity();
		}
	}

	/**
	* @description: 获取老师所有教材列表请求
	*/
	private void initTask() {
		asynTask = new NetAsynTask(
				"My_Organizations",
				"https://www.teacher-service.example:8902/AppSvr/GetTeacherBooks/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// 未返回数据
						if (StringUtils.isBlank(result)) {
							showToast(MyTextBookActivity.this,
									"获取老师教材服务器出错");
							dismissDialog();
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								// The response is a JSON object whose "code" is 1 on success; any
								// other code is shown in a toast.
								int code = dataJson.getInt("code");
								// 返回正常数据
								if (code == 1) {
									JSONArray dataArray = dataJson
											.getJSONArray("books");
									// An empty array sends message 1, which hides the list and
									// shows textView1 instead.
									if (dataArray.length() > 0) {
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject bookJson = dataArray
													.getJSONObject(i);
											// getString throws JSONException when a key is
											// missing; the catch below handles it, and no handler
											// message is sent.
											String name = bookJson
													.getString("bookName");
											String author = bookJson
													.getString("author");
											String press = bookJson
													.getString("press");
											String isbn = bookJson
													.getString("isbn");
											String coverURL = bookJson
													.getString("coverURL");
											String fileURL = bookJson
													.getString("fileURL");

											Books book = new Books();
											book.setName(name);
											book.setAuthor(author);
											book.setPress(press);
											book.setIsbn(isbn);
											book.setCoverURL(coverURL);
											book.setFileURL(fileURL);
											bookList.add(book);
										}
										// 显示listView1，隐藏textView1
										handler.sendEmptyMessage(2);
									} else {
										// 隐藏listView1，显示textView1
										handler.sendEmptyMessage(1);
									}
								} else {
									showToast(MyTextBookActivity.this,
											"返回数据出错了，错误码(" + code + ")");
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// The finally block dismisses the dialog on every parsed response,
								// including when an exception is thrown.
								dismissDialog();
							}
						}

					}

				});
	}

	/**
	* @description: 删除课本请求
	*/
	private void initDelBookTask(final int position) {
		asynTask = new NetAsynTask(
				"del_tea_books_ident",
				"https://www.teacher-service.example:8902/AppSvr/RemoveTeacherBooks/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							showToast(MyTextBookActivity.this,
									"删除老师教材服务器出错");
							dismissDialog();
						} else {
							try {
								JSONObject resultJson = new JSONObject(result);
								int code = resultJson.getInt("code");
								if (code == 1) {
									// Removes by the position captured at the long press, then
									// message 3 refreshes the adapter.
									bookList.remove(position);
									handler.sendEmptyMessage(3);
								} else {
									Utils.createDialog(MyTextBookActivity.this, "删除失败，错误码："
											+ "(" + code + ")");
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								dismissDialog();
							}
						}
					}
				});
	}

	/** 耗时操作，用handler更新界面 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView1.setVisibility(View.GONE);
				textView1.setVisibility(View.VISIBLE);
				break;

			case 2:
				listView1.setVisibility(View.VISIBLE);
				textView1.setVisibility(View.GONE);
				// Assigns the same list object, not a copy, so later changes to bookList are also
				// visible through YzConstant.teaBooks.
				YzConstant.teaBooks = bookList;
				adapter.notifyDataSetChanged();
				break;

			case 3:
				showToast(MyTextBookActivity.this,"删除成功");
				YzConstant.teaBooks = bookList;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finActivity();
			break;
		}
		// After finActivity the key is still passed to super.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 我的教材Adapter
	 */
	class MyTextBookAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public MyTextBookAdapter() {

			inflater = LayoutInflater.from(MyTextBookActivity.this);
		}

		@Override
		public int getCount() {
			// Counts from the shared bookList on each call, so additions and removals show after
			// notifyDataSetChanged.
			return bookList.size();
		}

		@Override
		public Object getItem(int position) {
			return bookList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// 装载视图
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.my_textbook_item, null);
				holder.textbook_img = (ImageView) convertView
						.findViewById(R.id.textbook_img);
				holder.textbook_name = (TextView) convertView
						.findViewById(R.id.textbook_name);
				holder.textbook_author = (TextView) convertView
						.findViewById(R.id.textbook_author);
				holder.textbook_publisher = (TextView) convertView
						.findViewById(R.id.textbook_publisher);
				holder.textbook_ISBN = (TextView) convertView
						.findViewById(R.id.textbook_ISBN);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Books book = bookList.get(position);
			String bookurl = book.getCoverURL();
			// A blank cover URL shows the fallback drawable directly; for a loaded URL the same
			// drawable serves as placeholder and error image.
			if (StringUtils.isNotBlank(bookurl)) {
				Picasso.with(MyTextBookActivity.this).load(bookurl)
						.placeholder(R.drawable.pic_failed_1)
						.error(R.drawable.pic_failed_1).into(holder.textbook_img);
			} else {
				holder.textbook_img.setImageDrawable(getResources().getDrawable(
						R.drawable.pic_failed_1));
			}
			// Concatenation shows "null" for a missing field instead of passing null to setText.
			holder.textbook_name.setText("" + book.getName());
			holder.textbook_author.setText("" + book.getAuthor());
			holder.textbook_publisher.setText("" + book.getPress());
			holder.textbook_ISBN.setText("" + book.getIsbn());
			return convertView;
		}

		class ViewHolder {
			ImageView textbook_img;
			TextView textbook_name;
			TextView textbook_author;
			TextView textbook_publisher;
			TextView textbook_ISBN;
		}
	}

}
