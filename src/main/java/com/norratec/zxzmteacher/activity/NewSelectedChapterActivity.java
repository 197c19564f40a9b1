/*
 * Shows one book's details and its chapters as a checkable list. In modify mode it pre-checks the
 * chapters chosen earlier. isSelected, keyed by row position, is the single record of check state.
 * The adapter reads it when drawing rows, and the item click handler writes to it and then
 * rebuilds selectedChapter from it. Next hands that list to the book's sections and needs at least
 * one chapter checked. findViews must run before setListener, because the listeners use the views
 * and lists it creates.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the teacher pick chapters of the book passed in as "sections". Next adds the book with the
 * picked chapters to YzConstant.sendHomeworks, the sections NewWorkEditAct sends, and closes both
 * this screen and the book picker.
 */
public class NewSelectedChapterActivity extends BaseActivity{
	/**
	 * Set in onCreate and cleared when Next succeeds or the screen is destroyed, so a later screen
	 * never finishes a stale instance.
	 */
	public static NewSelectedChapterActivity instance = null;
	private TextView titleText, selected_chapter_book_name,
			selected_chapter_book_author, selected_chapter_book_publisher,
			selected_chapter_book_ISBN;
	private Button backButton, titleRightButton;
	private ListView selected_chapter_list;
	private ImageView selected_chapter_book_img;
	/**
	 * chapList holds the book's chapter names in display order. selectedBookChapter holds the
	 * names chosen earlier, and is set only in modify mode. selectedChapter holds the names
	 * currently checked and is what Next stores on the sections.
	 */
	private List<String> chapList, selectedBookChapter, selectedChapter;
	/**
	 * Scratch list of checked row positions, emptied and refilled on every row tap.
	 */
	private List<Integer> checkState;
	private Sections sections = null,selectedBook;
	/**
	 * Read from the "userInfo" preferences. When true, the intent must also carry a "selectedBook"
	 * extra.
	 */
	private boolean isModifyHomework = false;//是否是修改作业
	/**
	 * findViews gives every position from 0 to chapList.size()-1 an entry. The adapter and the tap
	 * loop unbox get(i) directly and depend on those keys being present.
	 */
	private Map<Integer, Boolean> isSelected;
	private SharedPreferences sp;
	private NewSelectedChpaterAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_selected_chapter);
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
		chapList = new ArrayList<String>();
		checkState = new ArrayList<Integer>();
		isSelected = new HashMap<Integer, Boolean>();
		selectedChapter = new ArrayList<String>();
		sections = new Sections();
		sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		isModifyHomework = sp.getBoolean("isModifyHomework",false);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Replaces the empty Sections created above, so the intent must carry extras with a
		// "sections" entry.
		sections = (Sections) bundle.getSerializable("sections");
		if(isModifyHomework){
			selectedBook=(Sections) bundle.getSerializable("selectedBook");
			//获取选中章节集合
			selectedBookChapter = selectedBook.getChapters();
			// The current selection starts as the earlier chapter list itself, so pressing Next
			// without tapping any row keeps the old chapters.
			selectedChapter = selectedBookChapter;
		}
		chapList = sections.getBookChapters();//获取传过来的章节
		
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		selected_chapter_list=(ListView) findViewById(R.id.selected_chapter_list);
		selected_chapter_book_img = (ImageView) findViewById(R.id.selected_chapter_book_img);
		selected_chapter_book_name = (TextView) findViewById(R.id.selected_chapter_book_name);
		selected_chapter_book_author = (TextView) findViewById(R.id.selected_chapter_book_author);
		selected_chapter_book_publisher = (TextView) findViewById(R.id.selected_chapter_book_publisher);
		selected_chapter_book_ISBN = (TextView) findViewById(R.id.selected_chapter_book_ISBN);
		
		titleText.setText("选择章节");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("下一步");
		//选择书籍详情
		String url = sections.getCoverURL();
		// A blank cover URL shows the failure picture directly instead of starting a load.
		if(StringUtils.isNotBlank(url)){
			Picasso.with(this)
			.load(url)
			.placeholder(R.drawable.pic_failed_1)
			.error(R.drawable.pic_failed_1)
			.into(selected_chapter_book_img);
		}else{
			selected_chapter_book_img.setImageDrawable(getResources().getDrawable(R.drawable.pic_failed_1));
		}
		selected_chapter_book_name.setText(""+sections.getBookName());
		selected_chapter_book_author.setText(""+sections.getAuthor());
		selected_chapter_book_publisher.setText(""+sections.getBookPublisher());
		selected_chapter_book_ISBN.setText(""+sections.getIsbn());
		
		// Every row starts unchecked. In modify mode a row is then checked if its name equals any
		// earlier chosen name. For example, chapters [A, B, C] with earlier [C] give {0:false,
		// 1:false, 2:true}. Two chapters with the same name would both be checked.
		for (int i = 0; i < chapList.size(); i++) {
			isSelected.put(i, false);
			String chapterString = chapList.get(i);
			if (isModifyHomework) {
				for (int j = 0; j < selectedBookChapter.size(); j++) {
					String selectedChapterString = selectedBookChapter.get(j);
					if (chapterString.equals(selectedChapterString)) {
						isSelected.put(i, true);
					}
				}
			}
		}
		// The adapter keeps chapList itself, so the rows show the same list the click handler
		// indexes into.
		adapter = new NewSelectedChpaterAdapter(chapList);
		selected_chapter_list.setAdapter(adapter);
	}
	
	private void setListener() {
		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				finishActivity();
			}
		});
		titleRightButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				if (selectedChapter.size() > 0) {
					sections.setChapters(selectedChapter);//设置章节
					// Each successful Next appends one more entry. Nothing here checks whether the
					// same book is already in the list.
					YzConstant.sendHomeworks.add(sections);
					// Closes the book picker as well, so the user leaves both screens at once.
					if(NewSelectedBookActivity.instance!=null){
						NewSelectedBookActivity.instance.finishActivity();
						NewSelectedBookActivity.instance =null;
					}
					// instance is non-null whenever this screen is still alive, because onCreate
					// sets it.
					if (NewSelectedChapterActivity.instance != null) {
						finishActivity();
						NewSelectedChapterActivity.instance =null;
					}
				} else {
					showToast( NewSelectedChapterActivity.this, "至少选中一条");
				}
			}
		});
		selected_chapter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				VdsAgent.onItemClick(this, parent, view, position, arg3);
				checkState.clear();
				// The holder comes from the tag set in getView. The checkbox is toggled first, and
				// its new state is what gets recorded.
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.selected_chapter_item_check.toggle();
				isSelected.put(position, holder.selected_chapter_item_check.isChecked());
				// Walks keys 0 to size-1, so the result follows list order, not tap order. For
				// example, with row 0 already checked, toggling row 2 on gives checkState [0, 2]
				// and selectedChapter [A, C].
				for (int i = 0; i < isSelected.size(); i++) {
					if (isSelected.get(i)) {
						checkState.add(i);
					}
				}
				String chapterNames = "";
				// In modify mode selectedChapter may be the same list object as
				// selectedBookChapter, so clearing it empties both. selectedBookChapter is only
				// read in findViews.
				selectedChapter.clear();
				for (int i = 0; i < checkState.size(); i++) {
					int p = checkState.get(i).intValue();
					chapterNames += chapList.get(p);
					selectedChapter.add(chapList.get(p));
				}
			}
		});
	}
	
	/**
	 * Check state comes from the activity's isSelected map and not from the row view, so recycled
	 * rows never keep another row's tick.
	 */
	class NewSelectedChpaterAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		private List<String> seclist;
		public NewSelectedChpaterAdapter(List<String> seclist) {
			this.seclist = seclist;
			inflater = LayoutInflater.from(NewSelectedChapterActivity.this);
		}
		
		@Override
		public int getCount() {
			return seclist.size();
		}

		@Override
		public Object getItem(int position) {
			return seclist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a holder only for a new row. A recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_selected_chapter_item, null);
				holder.selected_chapter_item_check = (CheckBox) convertView.findViewById(R.id.selected_chapter_item_check);
				holder.selected_chapter_item_text = (TextView) convertView.findViewById(R.id.selected_chapter_item_text);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.selected_chapter_item_text.setText(seclist.get(position));
			// Must be set on every call, because a recycled convertView still carries the previous
			// row's checked state.
			holder.selected_chapter_item_check.setChecked(isSelected.get(position));
			return convertView;
		}
		
	}
	/**
	 * Caches the two child views of a row so getView and the click handler skip repeated
	 * findViewById.
	 */
	class ViewHolder{
		CheckBox selected_chapter_item_check;
		TextView selected_chapter_item_text;
	}
}
