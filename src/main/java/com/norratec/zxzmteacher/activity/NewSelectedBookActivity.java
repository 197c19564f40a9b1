/*
 * Fetches the signed-in teacher's book list from a server and makes sure each book file is in the
 * local custom folder, downloading any that are missing. Once every download has finished, or none
 * was needed, it scans that folder recursively and parses each file on a background thread into
 * Sections that fill the list. Control passes from the NetAsynTask callback to handler message 2,
 * then to SelectedBookTask completions or straight to the folder scan, and ends with message 3.
 * The picked row is kept in selectSections and forwarded to NewSelectedChapterActivity by the
 * title-right button.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Books;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.HttpDownloader;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.xmlreader.DomXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSelectedBookActivity extends BaseActivity{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance cannot wipe a newer one's reference.
	 */
	public static NewSelectedBookActivity instance = null;
	/**
	 * Backs the adapter and grows only on the main thread, through handler message 3.
	 */
	private List<Sections> secList = null;
	private List<Books> bookList = null;
	/**
	 * Absolute paths collected by getFiles, which appends to it; it is cleared before the rescan
	 * that follows downloads.
	 */
	private List<String> filelist;
	
	private TextView titleText,new_selected_text;
	private Button backButton,titleRightButton;
	private ListView new_selected_list;
	
	private FileUtils fileUtils = null;
	private HttpDownloader loader = null;
	
	private NewSelectedBookAdapter adapter;
	private SharedPreferences sp;
	private SharedPreferences bookSp;
	private DomXMLReader xmlReader;
	private FileInputStream in;
	private Sections section;
	/**
	 * Starts as an empty Sections; the next button checks its book name to tell whether a row has
	 * been picked.
	 */
	private Sections selectSections;
	/**
	 * When true, the launching intent must carry a Serializable "section" extra, because its
	 * fields are overwritten when the user moves on.
	 */
	private boolean isModifyHomework = false;
	private String userUuid = "";
	/**
	 * Set in afterTask before message 2 is sent; alreadyDownFile counts finished download tasks,
	 * and the folder is scanned when the two match. Example: with 3 books and 1 already on disk,
	 * this becomes 2, and the scan starts after the second onPostExecute.
	 */
	private int downFileNum = 0;
	private int alreadyDownFile = 0;
	
	private NetAsynTask asynTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_selected_book);
		instance = this;
		findViews();
		setListener();
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	private void findViews(){
		// userUuid is an empty string when nothing has been stored under that key.
		sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		
		bookSp = getSharedPreferences("bookUrl", MODE_PRIVATE);
		
		filelist = new ArrayList<String>();
		secList = new ArrayList<Sections>();
		bookList = new ArrayList<Books>();
		
		fileUtils = new FileUtils();
		loader = new HttpDownloader();
		
		selectSections = new Sections();
		
		xmlReader = new DomXMLReader();
		
		isModifyHomework = sp.getBoolean("isModifyHomework", false);
		if(isModifyHomework){
			Intent intent = getIntent();
			section = (Sections) intent.getExtras().getSerializable("section");
		}
		
		titleText = (TextView)findViewById(R.id.titleText);
		backButton = (Button)findViewById(R.id.backButton);
		new_selected_list = (ListView)findViewById(R.id.new_selected_list);
		new_selected_text = (TextView)findViewById(R.id.new_selected_text);
		titleRightButton = (Button)findViewById(R.id.titleRightButton);
		
		titleText.setText("选择书本");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("下一步");
		titleRightButton.setVisibility(View.VISIBLE);
		adapter = new NewSelectedBookAdapter();
		new_selected_list.setAdapter(adapter);
		
		// Starts the fetch; from here on, everything is driven by the task callback and the
		// handler.
		initMap();
		
	}
	
	// Parses every collected book file into the section list once the folder has been scanned
	private void parseFiles(){
		new Thread(){
			public void run() {
				final List<Sections> parsed = new ArrayList<Sections>();
				try {
					
					System.out.println("文件数量："+filelist.size());
					for(int i=0;i<filelist.size();i++){
						File f = new File(filelist.get(i));
						
						if(f.exists()){
							System.out.println("文件路径："+f.getAbsolutePath());
							in= new FileInputStream(f);   
							// readXML gives null for a file that is no book; it is left out of the list
							Sections book = xmlReader.readXML(in,NewSelectedBookActivity.this);
							if(book != null){
								parsed.add(book);
							}
						}else{
							System.out.println("文件不存在");
						}
					}
					
				} catch (Exception e) {
					// An exception ends the loop early, but the sections parsed before it are
					// still posted, so the dialog is always closed.
					e.printStackTrace();
				} finally {
					// Message 3 adds the parsed sections, refreshes the list and closes the dialog.
					handler.obtainMessage(3, parsed).sendToTarget();
				}
			};
		}.start();
	}
	
	private void initMap(){
		// The request carries a fixed clientType of "2" and the user's uuid, passed as the single
		// argument to execute.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		
		// initTask must come first because it creates asynTask, and an AsyncTask instance can be
		// executed only once.
		initTask();
		asynTask.execute(map);
	}
	
	private void initTask(){
		asynTask = new NetAsynTask("My_Organizations","https://www.service.example:8902/AppSvr/GetTeacherBooks/", new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
				// The dialog opened here stays up through messages 2 and 3 and is closed only when
				// parsing ends or an error path runs.
				showDialog();
			}
			
			@Override
			public void afterTask(String result) {
				// A blank result ends with a toast and no handler message.
				if(StringUtils.isBlank(result)){
					showToast(NewSelectedBookActivity.this, "获取老师教材服务器出错");
					dismissDialog();
				}else{
					try{
						try{
							JSONObject dataJson = new JSONObject(result);
							int code = dataJson.getInt("code");
							
							if(code == 1){
								JSONArray dataArray = dataJson.getJSONArray("books");
								
								// Each entry must hold all six string keys; a missing one makes
								// getString throw, which lands in the catch below, closing the
								// dialog without sending any message.
								if(dataArray.length() > 0){
									for(int i=0;i<dataArray.length();i++){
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
										
										bookList.add(book);
									}
									
									// A book's local path is USER_CUSTOM_PATH plus the file name
									// taken from its fileURL, and whether that path exists decides
									// if the book is counted for download.
									for(int i=0;i<bookList.size();i++){
										Books book = bookList.get(i);
										String bookPath = YzConstant.USER_CUSTOM_PATH+fileUtils.getFileName(book.getFileURL());
										
										if(!new File(bookPath).exists()){
											downFileNum++;
										}
									}
									
									handler.sendEmptyMessage(2);
								}else{
									// A success code with an empty array sends message 1, which
									// shows the empty-state text.
									handler.sendEmptyMessage(1);
								}
							}else{
								// With a non-1 code, the toast is shown, the dialog is closed and
								// no handler message is sent.
								showToast(NewSelectedBookActivity.this, "返回数据出错了，错误码("+code+")");
								dismissDialog();
							}
						}catch(Exception e){
							e.printStackTrace();
							dismissDialog();
						}
					}catch(Throwable e){
						throw e;
					}
				}
			}
		});
	} 
	
	/**
	 * Walks the tree depth first and appends every plain file in every subfolder, not only files
	 * from bookList; a root that does not exist adds nothing.
	 */
	private void getFiles(String filePath){
		File file = new File(filePath);
		
		if(file.exists()){
			File[] files = file.listFiles();
			for(File f:files){
				if(f.isDirectory()){
					getFiles(f.getAbsolutePath());
					System.out.println("子文件"+f.getAbsolutePath());
				}else{
					filelist.add(f.getAbsolutePath());
					System.out.println("子目录："+f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Created as a field initializer while the activity is built, so it is bound to the main
	 * looper and handleMessage can touch views. The codes are 1 for no books, 2 for books fetched
	 * and 3 for parsed sections ready.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				new_selected_list.setVisibility(View.GONE);
				new_selected_text.setVisibility(View.VISIBLE);
				dismissDialog();
				break;
				
			case 2:
				new_selected_text.setVisibility(View.GONE);
				new_selected_list.setVisibility(View.VISIBLE);
				
				SharedPreferences.Editor editor = bookSp.edit();
				
				// When files are missing, one SelectedBookTask starts per missing file and parsing
				// waits for the last one to finish; when none are missing, the folder is scanned
				// and parsed straight away.
				if(downFileNum > 0){
					for(int i=0;i<bookList.size();i++){
						Books book = bookList.get(i);
						String bookUrl = book.getFileURL();
						String fileName = fileUtils.getFileName(bookUrl);
						String filePath = YzConstant.USER_CUSTOM_PATH + fileName;
						
						// Every book's cover URL is saved under its ISBN in the "bookUrl" prefs,
						// whether or not its file needs downloading.
						editor.putString(book.getIsbn(), book.getCoverURL());
						editor.commit();
						
						if(!new File(filePath).exists()){
							SelectedBookTask task = new SelectedBookTask();
							task.execute(bookUrl,fileName);
						}
					}
				}else{
					getFiles(YzConstant.USER_CUSTOM_PATH);
					parseFiles();
				}
				
				break;
			case 3:
				// msg.obj is the list built in parseFiles, so this cast matches what that thread
				// sends.
				secList.addAll((List<Sections>) msg.obj);
				adapter.notifyDataSetChanged();
				dismissDialog();
				break;
			}
		};
	};
	
	private void setListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clearing the flag means the next time the screen opens it starts in normal mode.
				SharedPreferences.Editor dditor = sp.edit();
				dditor.putBoolean("isModifyHomework", false);
				dditor.commit();
				finishActivity();
			}
		});
		
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no book picked, the button just closes the screen.
				if(StringUtils.isNotBlank(selectSections.getBookName())){
					Intent intent = new Intent(NewSelectedBookActivity.this, NewSelectedChapterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("sections", selectSections);
					
					if(isModifyHomework){
						// In modify mode the chosen book's fields are copied onto the section from
						// the intent, which goes along under "selectedBook" next to "sections".
						section.setBookName(selectSections.getBookName());
						section.setAuthor(selectSections.getAuthor());
						section.setBookPublisher(selectSections.getBookPublisher());
						section.setIsbn(selectSections.getIsbn());
						section.setCoverURL(selectSections.getCoverURL());
						bundle.putSerializable("selectedBook", section);
					}
					
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					finishActivity();
				}
			}
		});
		
		new_selected_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes secList directly, and the same index drives the highlight.
				selectSections = secList.get(position);
				adapter.setSelectItem(position);
				// Invalidating the data set redraws every row, so the highlight moves to the new
				// selection.
				adapter.notifyDataSetInvalidated();
			}
		});
	}
	
	class NewSelectedBookAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * -1 means no row is highlighted.
		 */
		private int selectItem = -1;
		
		public void setSelectItem(int selectItem){
			this.selectItem = selectItem;
		}
				
		public int getCount() {
			return secList.size();
		}

		public Object getItem(int position) {
			return secList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = LayoutInflater.from(NewSelectedBookActivity.this);
				convertView = inflater.inflate(R.layout.my_textbook_item, null);
				holder.textbook_img = (ImageView)convertView.findViewById(R.id.textbook_img);
				holder.textbook_name = (TextView)convertView.findViewById(R.id.textbook_name);
				holder.textbook_author = (TextView)convertView.findViewById(R.id.textbook_author);
				holder.textbook_publisher = (TextView)convertView.findViewById(R.id.textbook_publisher);
				holder.textbook_ISBN = (TextView)convertView.findViewById(R.id.textbook_ISBN);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Sections sec = secList.get(position);
			
			String url = sec.getCoverURL();
			
			System.out.println("书本URL："+sec.getCoverURL());
			
			// The image is set in both branches because a recycled row would otherwise keep the
			// previous book's cover.
			if(StringUtils.isNotBlank(url)){
				Picasso.with(NewSelectedBookActivity.this)
				  .load(url)
				  .placeholder(R.drawable.pic_failed_1)
				  .error(R.drawable.pic_failed_1)
				  .into(holder.textbook_img);
			}else{
				holder.textbook_img.setImageResource(R.drawable.pic_failed_1);
			}
			
			holder.textbook_name.setText(""+sec.getBookName());
			holder.textbook_author.setText(""+sec.getAuthor());
			holder.textbook_publisher.setText(""+sec.getBookPublisher());
			holder.textbook_ISBN.setText(""+sec.getIsbn());
			// The background is also set in both branches, for the same recycling reason.
			if(position == selectItem){
				convertView.setBackgroundColor(Color.parseColor("#e6e6e6"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView 	textbook_name;
			TextView		textbook_author;
			TextView 	textbook_publisher;
			TextView		textbook_ISBN;
			ImageView	textbook_img;
		}
	}
	
	/**
	 * params[0] is the remote file URL and params[1] the file name it is saved under in
	 * USER_CUSTOM_PATH.
	 */
	class SelectedBookTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			int downCode = loader.downfile(params[0], YzConstant.USER_CUSTOM_PATH, params[1]);
			
			return downCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// This counts every completion whatever downCode is, so a failed download still moves
			// toward the scan. onPostExecute runs on the main thread, so increments from different
			// tasks never overlap.
			alreadyDownFile++;
			System.out.println("下载返回："+result+"--downNum:"+downFileNum+"--alreadyNum:"+alreadyDownFile);
			if(downFileNum == alreadyDownFile){
				// Clearing first keeps the rescan from adding every path a second time.
				filelist.clear();
				getFiles(YzConstant.USER_CUSTOM_PATH);
				parseFiles();
			}
		}
	}
}
