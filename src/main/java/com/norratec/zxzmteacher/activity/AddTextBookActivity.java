/*
 * Lets a logged-in teacher pick textbooks from a paged server catalogue and saves only the
 * difference from the books they already have. Catalogue pages are fetched through NetAsynTask
 * into bookList, and the adapter sets each row's checkbox from isSelected, which is filled from
 * isCurrSelected, itself seeded from YzConstant.teaBooks. Row taps keep selectedBook and
 * isCurrSelected in step. The finish button compares selectedBook with YzConstant.teaBooks by ISBN
 * and sends a remove request and an add request as needed. A background thread then waits on the
 * saving latch until both replies arrive before setting the update flag and closing; added books
 * are downloaded and removed books' local files are deleted.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Books;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.HttpDownloader;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTextBookActivity extends BaseActivity {
	/**
	 * Used both as index_count and as the step for begin, so pages start at 0, 10, 20 and so on.
	 */
	private static final int COUNT = 10;//每页记录数
	private TextView titleText;
	private Button backButton;
	private Button titleRightButton;
	private PullToRefreshListView add_textbook_list;//下拉刷新ListView
	private AddTextbookAdapter adapter;
	
	/**
	 * Accumulates every loaded page; the adapter holds this same list instance, so clear and
	 * addAll here change what the list shows.
	 */
	private List<Books> bookList; //接口查询回来的书集合
	/**
	 * Starts with the teacher's current books and grows or shrinks with taps; the finish handler
	 * keys it by ISBN, so repeated entries collapse into one.
	 */
	private List<Books> selectedBook; //存放选中的教材
	
	private Map<String,Object> map; //http查询参数
	/**
	 * ISBN to checked state read by getView; rebuilt after each page load.
	 */
	private Map<String,Boolean> isSelected; //存放电子教材中书的选择,用于显示在listview中
	/**
	 * ISBNs that are checked right now, including books on pages not yet loaded; its entries
	 * override the false defaults in isSelected.
	 */
	private Map<String,Boolean> isCurrSelected; //存放当前老师所有选择的教材
	/**
	 * The index_begin of the last requested page.
	 */
	private int begin = 0; //每页查询起始位置
	
	/**
	 * Reassigned by each init*Task method, so it holds only the most recently created task.
	 */
	private NetAsynTask asynTask;
	private ProgressDialog dialog;
	private FileUtils fileUtils;
	private HttpDownloader loader;
	
	private SharedPreferences sp; //用户信息,读取老师ID并保存教材更新标记
	private SharedPreferences bookSp;//以isbn为key保存教材封面路径
	private String userUuid;  //老师ID
	private List<Books> addObject; //保存需要添加的教材,选中的教材减去当前有的教材后就是要添加的教材
	private List<Books> delObject; //存放要删除的教材
	/**
	 * Created with a count of 1 or 2, one for each request actually sent.
	 */
	private CountDownLatch saving; //未返回的删除、添加请求数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_textbook);
		findViews();
		setListener();
		initDialog();
	}

	/**
	 * Builds the dialog only once; the finish button shows it.
	 */
	private void initDialog() {
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在下载或删除教材，请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void findViews() {
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		bookSp = getSharedPreferences("bookUrl", Activity.MODE_PRIVATE);
		// Stays empty when no teacher is logged in, which skips the catalogue fetch below.
		userUuid = sp.getString("userUuid", "");
		
		bookList = new ArrayList<Books>();
		isSelected = new HashMap<String, Boolean>();
		isCurrSelected = new HashMap<String, Boolean>();
		selectedBook = new ArrayList<Books>();
		fileUtils = new FileUtils();
		 loader = new HttpDownloader();
		//创建一个当前老师拥有的教材列表数据,以便与即将保存到服务器的老师教材列表作个比对
		for(int i = 0; i < YzConstant.teaBooks.size(); i++){
			Books b = YzConstant.teaBooks.get(i);
			selectedBook.add(b);
		}
		
		titleText = (TextView)findViewById(R.id.titleText);
		backButton = (Button)findViewById(R.id.backButton);
		titleRightButton = (Button)findViewById(R.id.titleRightButton);
		add_textbook_list = (PullToRefreshListView)findViewById(R.id.add_textbook_list);
		
		titleText.setText("选择教材");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("完成");
		titleRightButton.setVisibility(View.VISIBLE);
		
		//添加当前老师拥有教材列表数据,以下是为了显示教材列表时,设置CheckBox是否被选择
		for(int i = 0; i < YzConstant.teaBooks.size(); i++){
			Books bb = YzConstant.teaBooks.get(i);
			isCurrSelected.put(bb.getIsbn(), true);
			System.out.println("传过来的："+bb.getIsbn());
		}
		
		// This map is reused for every page request; only index_begin changes between calls.
		map = new HashMap<String,Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid); //老师ID
		map.put("category_id", 0);
		map.put("subjectId", 0);
		map.put("index_begin", 0); //起始位置
		map.put("index_count", COUNT);//每页记录数
		
		//如果老师登录了,则去后台取可选的教材列表
		if(StringUtils.isNotBlank(userUuid)){
			initTask();
			asynTask.execute(map);
		}
		
		//设置教材listview
		adapter = new AddTextbookAdapter(bookList);
		add_textbook_list.setAdapter(adapter);
		// BOTH enables pull-down to reload the first page and pull-up to load the next one.
		add_textbook_list.setMode(PullToRefreshBase.Mode.BOTH);
		add_textbook_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){  

			//下拉时重新取第一页数据
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//设置刷新时间
				String label = DateUtils.formatDateTime(YzApplication.getApplication(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Cleared before the request so the new first page does not get appended after the
				// old rows.
				bookList.clear();
				adapter.notifyDataSetChanged();
				
				map.put("index_begin", 0);
				
				initTask();
				asynTask.execute(map);
				// Reset after the request starts, so the next pull-up asks for index_begin 10.
				begin = 0;
			}

			//上拉时取更多的教材信息
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//设置刷新时间
				String label = DateUtils.formatDateTime(YzApplication.getApplication(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Example: after the first page begin is 0; a pull-up sends 10, the next one 20.
				// It advances even when the previous page came back empty.
				begin = begin + COUNT;
				map.remove("index_begin");
				map.put("index_begin", begin);
				initTask();
				asynTask.execute(map);
			}  
			
		});
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		add_textbook_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one for the header row that the pull-to-refresh list places above the
				// items.
				Books book = bookList.get(position-1);
				ViewHolder h = (ViewHolder) view.getTag();
				h.add_textbook_item_check.toggle();
				
				//记录下选中CheckBox的教材, 当点击完成时,去与当前老师的做个比较
				if(h.add_textbook_item_check.isChecked()){
					isCurrSelected.put(book.getIsbn(), h.add_textbook_item_check.isChecked());
					selectedBook.add(book);
				}else{
					isCurrSelected.remove(book.getIsbn());
					for(int i = 0; i < selectedBook.size(); i++){
						if(book.getIsbn().equals(selectedBook.get(i).getIsbn())){
							selectedBook.remove(i);
						}
					}
				}
			}
		});
		
		titleRightButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Dismissed either by the waiting thread after both replies or directly when
				// nothing changed.
				dialog.show();
				List<String> tongList = new ArrayList<String>(); //当前老师列表和选择列表相同的电子教材
				List<String> addList = new ArrayList<String>(); //选择列表减去当前老师列表后需要添加的电子教材
				List<String> delList = new ArrayList<String>(); //当前老师已有的电子教材列表减去选择的列表,得出被不选的电子教材,进行删除操作
				addObject = new ArrayList<Books>();
				delObject = new ArrayList<Books>();
				// m1 holds the teacher's current books and m2 the selected ones, both keyed by
				// ISBN.
				Map<String,Books> m1 = new HashMap<String,Books>();
				Map<String,Books> m2 = new HashMap<String,Books>();
				for(int i = 0; i <YzConstant.teaBooks.size(); i++){
					Books b1 = YzConstant.teaBooks.get(i);
					m1.put(b1.getIsbn(), b1);
					System.out.println("teaBooks-----"+b1.getIsbn());
				}
				for(int i = 0; i < selectedBook.size(); i++){
					Books b2 = selectedBook.get(i);
					m2.put(b2.getIsbn(), b2);
					System.out.println("selectedBook----"+b2.getIsbn());
				}
				/**
				 * 取得相同的电子教材和需要添加的电子教材
				 */
				for(Iterator<String> it = m2.keySet().iterator(); it.hasNext();){
					Object key = it.next();
					if(m1.containsKey(key)){
						it.remove();
						tongList.add(key.toString().trim()); //相同的电子教材加入到tongList中
					}else{
						addList.add(key.toString().trim());
					}
				}
				/**
				 * 取得原有的电子教材和已经删除的电子教材
				 */
				for(int i = 0; i < tongList.size(); i++){
					m1.remove(tongList.get(i));
				}
				//取出m2中剩下的需要添加的电子教材的详细信息
				Iterator<String> it2 = m2.keySet().iterator();
				while(it2.hasNext()){
					String key = it2.next();
					System.out.println("m2:"+key);
					addObject.add(m2.get(key));
				}
				//取出m1中剩下的需要删除的电子教材
				Iterator<String> it3 = m1.keySet().iterator();
				while(it3.hasNext()){
					String key = it3.next();
					delList.add(key);
					delObject.add(m1.get(key));
				}
				//根据list的大小判断是否再次向服务器上传教材列表
				if(delList.size() > 0 || addList.size() > 0){
					// Each callback counts down exactly once whatever its outcome (blank reply,
					// error code or exception), so await returns after both replies.
					saving = new CountDownLatch((delList.size() > 0 ? 1 : 0) + (addList.size() > 0 ? 1 : 0));
					if(delList.size() > 0){//要删除的电子教材列表delList创建map发送到服务器端
						Map<String,Object> delMap = new HashMap<String,Object>();
						delMap.put("clientType", "2");
						delMap.put("userUuid", userUuid);
						delMap.put("book_isbn", delList);
						// Executed right away because initAddBookTask below overwrites asynTask.
						initDelBookTask();
						asynTask.execute(delMap);
					}
					if(addList.size() > 0){//要添加的电子教材列表addList创建map发送到服务器端
						Map<String,Object> addMap = new HashMap<String,Object>();
						addMap.put("clientType", "2");
						addMap.put("userUuid", userUuid);
						addMap.put("book_isbn", addList);
						initAddBookTask();
						asynTask.execute(addMap);
					}
					// The activity closes once the delete/add requests have answered (the file
					// downloads may still run). isUpdateBook is set only on this path, when
					// something changed.
					new Thread(){
						public void run(){
							try {
								saving.await();
								SharedPreferences.Editor e = sp.edit();
								e.putBoolean("isUpdateBook", true);
								e.commit();
								
								if(dialog != null){
									dialog.dismiss();
								}
								finishActivity();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}else{
					if(dialog != null){
						dialog.dismiss();
					}
					finishActivity();
				}
			}
		});
	}

	/**
	 * LIST显示所有的可用的电子教材
	 */
	private void initTask() {
		// Page fetch: beforeTask shows the dialog, and afterTask parses the books array, appends
		// it to bookList and refreshes the checkbox states.
		asynTask = new NetAsynTask("add_textbooks_ident","https://www.textbook-server.example:8902/AppSvr/GetBookList/",new NetAsynTask.NetTaskCallback(){

			@Override
			public void beforeTask() {
				showDialog(); 
			}

			@Override
			public void afterTask(String result) {
				// A blank reply only shows an error and stops the refresh spinner; the list is
				// left unchanged.
				if(StringUtils.isBlank(result)){
					showToast(AddTextBookActivity.this, "服务器出错，错误："+result);
					dismissDialog();
					add_textbook_list.onRefreshComplete();
				}else{
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						// Code 1 means success; any other code is shown to the user.
						if(code == 1){
							List<Books> currList = new ArrayList<Books>(); //存放每页加载的数据,即start=begin,count=count 获取的数据集合
							JSONArray dataArray = dataJson.getJSONArray("books");
							if(dataArray.length() > 0){
								for(int i = 0; i < dataArray.length(); i ++){
									JSONObject bookJson = dataArray.getJSONObject(i);
									String name = bookJson.getString("bookName");
									String author = bookJson.getString("author");
									String press = bookJson.getString("press");
									String isbn = bookJson.getString("isbn");
									String coverURL = bookJson.getString("coverURL");
									String fileURL = bookJson.getString("fileURL");
									Books book = new Books();
									book.setName(name);
									book.setAuthor(author);
									book.setPress(press);
									book.setIsbn(isbn);
									book.setCoverURL(coverURL);
									book.setFileURL(fileURL);
									currList.add(book);
								}
							}
							// An empty page only shows a toast; begin has already been advanced.
							if(currList.size() == 0){
								showToast(AddTextBookActivity.this, "没有更多数据了");
							}
							bookList.addAll(currList);
							
							// Every loaded ISBN is first set to false, then each ISBN in
							// isCurrSelected to true, so a book checked earlier shows as checked
							// when its page arrives.
							for (int i = 0; i < bookList.size(); i++) {
								final Books book = bookList.get(i);
								isSelected.put(book.getIsbn(), false);  //保存电子教材中个类的状态ischecked
							}
							
							for(String isbn : isCurrSelected.keySet()){
								isSelected.put(isbn, true);
							}
							
							adapter.notifyDataSetChanged();
						}else{
							showToast(AddTextBookActivity.this, "返回数据出错了，错误码("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						dismissDialog();
						add_textbook_list.onRefreshComplete();
					}
				}
			}
			
		});
	}
	
	//删除电子教材列表
	private void initDelBookTask() {
		// On code 1 deletes the local copy of each removed book from USER_CUSTOM_PATH, using the
		// file name derived from its fileURL; files that are not there are skipped.
		asynTask = new NetAsynTask("del_tea_books_ident","https://www.textbook-server.example:8902/AppSvr/RemoveTeacherBooks/",new NetAsynTask.NetTaskCallback(){

			@Override
			public void beforeTask() {
				
			}

			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					showToast(AddTextBookActivity.this, "删除老师教材服务器出错");
				}else{
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						if(code == 1){
							for(int i = 0; i < delObject.size(); i++){
								Books book = delObject.get(i);
								String fileName = fileUtils.getFileName(book.getFileURL());
								File f = new File(YzConstant.USER_CUSTOM_PATH+fileName);
								if(f.exists()){
									if(f.delete()){
										System.out.println("文件删除成功");
									}else{
										System.out.println("文件删除失败");
									}
								}
							}
						}else{
							Utils.createDialog(AddTextBookActivity.this, "删除失败，错误码：("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Counted down on every path, including blank replies and exceptions.
				saving.countDown();
			}
			
		});
	}
	
	//添加电子教材列表
	private void initAddBookTask(){
		// On code 1 stores each added book's cover URL under its ISBN in the bookUrl preferences
		// and starts one download per book.
		asynTask = new NetAsynTask("add_books_ident","https://www.textbook-server.example:8902/AppSvr/AddTeacherBooks/",new NetAsynTask.NetTaskCallback(){

			@Override
			public void beforeTask() {
				
			}

			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					showToast(AddTextBookActivity.this, "添加老师教材服务器出错");
				}else{
					try {
						JSONObject dataJson = new JSONObject(result);
						int code = dataJson.getInt("code");
						if(code == 1){
							SharedPreferences.Editor editor = bookSp.edit();
							for(int i = 0; i < addObject.size(); i++){
								
								Books book = addObject.get(i);
								String bookUrl = book.getFileURL();
								String fileName = fileUtils.getFileName(bookUrl);
								//获取图片的路径，并用isbn作为key保存起来
								System.out.println("图片路径："+book.getCoverURL());
								editor.putString(book.getIsbn(), book.getCoverURL());
								editor.commit();
								
								System.out.println("文件名："+fileName);
								AddTextBookTask task = new AddTextBookTask();
								task.execute(bookUrl,fileName);
							}
						}else{
							Utils.createDialog(AddTextBookActivity.this, "添加失败，错误码：("+code+")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Counts down as soon as the downloads are started, not when they finish.
				saving.countDown();
			}
			
		});
	}
	
	/**
	 * Shows bookList rows with cover, name, author, press and ISBN; checkbox state comes from
	 * isSelected.
	 */
	class AddTextbookAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<Books> booklist;
		
		public AddTextbookAdapter(List<Books> booklist) {
			this.booklist = booklist;
			inflater = LayoutInflater.from(AddTextBookActivity.this);
		}

		@Override
		public int getCount() {
			return booklist.size();
		}

		@Override
		public Object getItem(int position) {
			return booklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given and caches its child views in a
			// ViewHolder tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.add_textbook_item, null);
				holder.textbook_img = (ImageView)convertView.findViewById(R.id.textbook_img);
				holder.textbook_name = (TextView)convertView.findViewById(R.id.textbook_name);
				holder.textbook_author = (TextView)convertView.findViewById(R.id.textbook_author);
				holder.textbook_publisher = (TextView)convertView.findViewById(R.id.textbook_publisher);
				holder.textbook_ISBN = (TextView)convertView.findViewById(R.id.textbook_ISBN);
				holder.add_textbook_item_check = (CheckBox)convertView.findViewById(R.id.add_textbook_item_check);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Books book = booklist.get(position);
			String url = book.getCoverURL();
			// A blank cover URL shows the placeholder image instead of calling Picasso.
			if(StringUtils.isNotBlank(url)){
				Picasso.with(AddTextBookActivity.this).load(url).placeholder(R.drawable.pic_failed_1).error(R.drawable.pic_failed_1).into(holder.textbook_img);
			}else{
				holder.textbook_img.setImageResource(R.drawable.pic_failed_1);
			}
			// isSelected is empty until the first page loads; the checkbox is left as it is until
			// then.
			if(isSelected.size() > 0){
				holder.add_textbook_item_check.setChecked(isSelected.get(book.getIsbn()));
			}
			// The empty-string prefix turns a null field into the text "null" instead of passing
			// null to setText.
			holder.textbook_name.setText(""+book.getName());
			holder.textbook_author.setText(""+book.getAuthor());
			holder.textbook_publisher.setText(""+book.getPress());
			holder.textbook_ISBN.setText(""+book.getIsbn());
			return convertView;
		}
	}
	
	/**
	 * Cached on each row through setTag; getView and onItemClick read it back from the view.
	 */
	class ViewHolder{
		ImageView textbook_img;
		TextView textbook_name;
		TextView textbook_author;
		TextView textbook_publisher;
		TextView textbook_ISBN;
		CheckBox add_textbook_item_check;
	}
	
	/**
	 * params[0] is the book file URL and params[1] the file name; downloads into USER_CUSTOM_PATH,
	 * and the result is only printed.
	 */
	class AddTextBookTask extends AsyncTask<String, Void, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			return loader.downfile(params[0], YzConstant.USER_CUSTOM_PATH, params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			System.out.println("下载返回："+result);
		}
		
	}
	
}
