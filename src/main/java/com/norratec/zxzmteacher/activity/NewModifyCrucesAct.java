/*
 * Edits one homework section that arrives as a serialized Sections object plus its list index. The
 * screen shows the book name and chapters, the note text, a picture grid with a trailing add cell,
 * and an optional voice clip with a seek bar and elapsed/total times. The add cell opens a popup
 * that either launches a picture picker or opens a second popup that records a timestamped .amr
 * file, plays it back, and then commits it. The fields pictureURLs, sections, mPlayer and the
 * flags isPlay and isPlayRecord are shared between the click handler, the popups and the player
 * callbacks. Tapping the title-right button copies pictures and note into sections and replaces
 * the entry at the same index in YzConstant.sendHomeworks.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.utils.image.Bimp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A single onClick serves the title bar, the play button and the buttons of both popups, switching
 * on the view id.
 */
public class NewModifyCrucesAct extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Keys for extras sent to HomeworkSelectPictureActivity; only the camera path adds
	 * INTENT_CAMARE, with its own name as the value.
	 */
	public static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";
	public static final String INTENT_CAMARE = "intent_camare";
	/**
	 * Used for both picker launches; onActivityResult does not check the request code, so any OK
	 * result is read as a picture list.
	 */
	private static final int REQUEST_PICK = 0;

	/**
	 * Request code passed with the capture intent in getImageFromCamera.
	 */
	private static final int CAMERA_WITH_DATA = 20512;// 摄像头相应标记
	private static final int PHOTO_PICKEY_WITH_DATA = 20522;// 图片库相应标记
	private Button backButton;
	private Button titleRightButton;
	private TextView titleText;
	private GridView write_cruces_grid;
	private EditText write_cruces_content;
	private View parentView;
	/**
	 * Replaced by the list returned from the picker; its entries are then copied into pictureURLs.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private RelativeLayout parent_all_popup;
	private LinearLayout ll_popup;
	private Button camera_popup;
	private Button photo_popup;
	private Button recording_popup;
	private Button cancel_popup;
	private List<String> pictureURLs;
	private Sections sections;
	/**
	 * Index of this section in YzConstant.sendHomeworks; the entry there is replaced on
	 * completion.
	 */
	private int position;
	/**
	 * Voice URL as it was when the screen opened, or the last committed recording; a cancelled
	 * recording restores sections to this value.
	 */
	private String recordURL = "";
	private TextView modify_bookName;
	private TextView modify_chapter;
	private LinearLayout modify_homework_linear;
	private LinearLayout modify_play_record_linear;
	private SeekBar modify_homework_seek;
	private ImageView modify_homework_play;
	private TextView write_record_time_1;
	private TextView write_record_time_2;

	private PopupWindow pop = null;
	/**
	 * Stays null until getSDCradPath runs; while it is null, initPath creates the picture
	 * directory.
	 */
	private String facePath = null;
	private String IMAGE_TYPE = ".jpg";
	private SimpleDateFormat format = null;
	/**
	 * Static, so it is shared across instances; it is decoded again in every onCreate.
	 */
	public static Bitmap bimap;
	private String faceName;
	private PopupWindow popRecord = null;
	private RelativeLayout ll_record_popup;
	private RelativeLayout record_all_popup;
	private Button record_cancel_popup;
	private Button record_finish_popup;
	private ImageView record_img_start;
	private ImageView record_img_stop;
	private ImageView record_img_play;
	private TextView record_text_popup;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Set to a new path each time the record popup opens; stopRecord sets it to null when stopping
	 * the recorder fails.
	 */
	private String recordFilePath = null;
	private String recordFileName = null;
	private String RECORD_TYPE = ".amr";
	/**
	 * True means the next tap on the popup's play button starts playback, and false means it stops
	 * playback.
	 */
	private boolean isPlay = false; // 判断播放状态
	private int currentSec = 0;// 播放器控件的当前秒
	private int currentMin = 0;// 播放器控件的当前分钟
	/**
	 * Created only when the record popup opens, so startRecord and clearRecordPopup depend on that
	 * popup having been shown first.
	 */
	private Handler handler;
	/**
	 * Playback state for playAudio, which uses its own Timer rather than playHandler.
	 */
	private boolean playState = false;// 判断播放按键状态

	private DisplayImageOptions options;

	private NewWriteCrucesAdapter adapter;

	/**
	 * Runs after a recording is committed: it shows the play row and rebuilds mPlayer on the new
	 * file so the total time label shows its duration. The message contents are ignored, and a
	 * prepare failure is only logged.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			modify_play_record_linear.setVisibility(View.VISIBLE);
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			try {
				mPlayer.reset();
				mPlayer.setDataSource(recordFilePath);
				mPlayer.prepare();
				write_record_time_2.setText(showTime(mPlayer.getDuration()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Runnable runnable;
	private Handler playHandler = new Handler();

	/**
	 * 更新SeekBar的UI
	 */
	private Runnable r = new Runnable() {

		// Reads the position in milliseconds, sets the bar's max to the duration, and reposts
		// itself every 100 ms until removeCallbacks(r) runs. For example, a position of 65,300 ms
		// shows "01:05".
		@Override
		public void run() {
			int currentPositon = mPlayer.getCurrentPosition(); // ms
			write_record_time_1.setText(showTime(currentPositon));

			int mMax = mPlayer.getDuration();
			modify_homework_seek.setMax(mMax);
			modify_homework_seek.setProgress(currentPositon);

			playHandler.postDelayed(r, 100);
		}
	};

	/**
	 * Posts r right away on the main thread, so the first update comes before any delay.
	 */
	private void startBarUpdate() {
		/**
		 * 开始更新
		 */
		playHandler.post(r);
	}
	
	/**
	 * The order matters: findViews must finish before setListener, because setListener attaches to
	 * the views and popup buttons that findViews looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shared image options for the grid: placeholder drawables for loading, empty and failed
		// images, memory and disk caching, EXIF orientation, and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		parentView = getLayoutInflater().inflate(R.layout.modify_homework,
				null);
		setContentView(parentView);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pic_failed_1);
		initPath();
		findViews();
		setListener();
	}

	@Override
	protected void onRestart() {
		// Restarts the adapter's background refresh whenever the screen comes back from another
		// activity.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// r reads mPlayer, so its pending callbacks are removed before the player is released and
		// set to null.
		playHandler.removeCallbacks(r);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	// 创建用于存放图片的文件夹
	private void initPath() {
		// Makes sure the picture and sound directories exist. mkdirs also creates missing parent
		// directories, and its result is ignored.
		String outFilePath;
		if (facePath == null) {
			outFilePath = YzConstant.SD_G_PATH;
			File dir = new File(outFilePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		String basePath = YzConstant.USER_SOUND_PATH;
		File file1 = new File(basePath);
		if (!file1.exists()) {
			file1.mkdirs();
		}
	}

	// 生成图片对应的文件名
	private void getSDCradPath() {
		// Builds "work_img_" + yyyyMMdd_HHmmss + ".jpg" under the picture directory. format is set
		// in findViews, so this must run after it.
		if (faceName != null) {
			faceName = null;
		}
		String timeStamp = format.format(new Date());
		faceName = "work_img_" + timeStamp + IMAGE_TYPE;
		facePath = YzConstant.SD_G_PATH + faceName;
	}

	/**
	 * Needs extras "section" (a Sections) and "position"; a missing bundle or section fails here
	 * before any view is set up.
	 */
	private void findViews() {
		format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		pictureURLs = new ArrayList<String>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		sections = (Sections) bundle.getSerializable("section");
		pictureURLs = sections.getPictureURLs();
		System.out.println(" -sections---- " + sections.getPictureURLs().size());
		position = bundle.getInt("position");
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		write_cruces_grid = (GridView) findViewById(R.id.write_cruces_grid);

		titleText.setText("作业");
		backButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("完成");
		titleRightButton.setVisibility(View.VISIBLE);

		write_cruces_content = (EditText) findViewById(R.id.write_cruces_content);
		modify_bookName = (TextView) findViewById(R.id.modify_bookName);
		modify_chapter = (TextView) findViewById(R.id.modify_chapter);
		modify_homework_linear = (LinearLayout) findViewById(R.id.modify_homework_linear);
		modify_play_record_linear = (LinearLayout) findViewById(R.id.modify_play_record_linear);
		modify_homework_seek = (SeekBar) findViewById(R.id.modify_homework_seek);
		modify_homework_seek.setProgress(0);
		modify_homework_play = (ImageView) findViewById(R.id.modify_homework_play);
		write_record_time_1 = (TextView) findViewById(R.id.write_record_time_1);
		write_record_time_2 = (TextView) findViewById(R.id.write_record_time_2);

		// Chapters are joined with newlines, so [A, B, C] becomes "A\nB\nC". A null or empty
		// chapter list leaves the label empty.
		String bookName = sections.getBookName();
		if (StringUtils.isNotBlank(bookName)) {
			modify_homework_linear.setVisibility(View.VISIBLE);
			modify_bookName.setText(bookName + "");
			String chapterString = "";
			if (sections.getChapters() != null
					&& sections.getChapters().size() > 0) {
				for (int i = 0; i < sections.getChapters().size(); i++) {
					if (i == 0) {
						chapterString += sections.getChapters().get(i);
					} else {
						chapterString += "\n" + sections.getChapters().get(i);
					}
				}
			}
			modify_chapter.setText(chapterString);
		}else {
			modify_homework_linear.setVisibility(View.GONE);
		}
		// Prepares the player up front only to show the total duration. If prepare fails the error
		// is logged and the player stays unprepared.
		recordURL = sections.getVoiceURL();
		if (StringUtils.isNotBlank(recordURL)) {
			modify_play_record_linear.setVisibility(View.VISIBLE);
			mPlayer = new MediaPlayer();
			try {
				mPlayer.reset();
				mPlayer.setDataSource(recordURL);
				mPlayer.prepare();
				write_record_time_2.setText(showTime(mPlayer.getDuration()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			modify_play_record_linear.setVisibility(View.GONE);
		}
		// A blank note leaves the field empty and shows a hint instead.
		String content = sections.getNote();
		if (StringUtils.isNotBlank(content)) {
			write_cruces_content.setText(content + "");
		} else {
			write_cruces_content.setHint("在此编写要点。。。");
		}

		// +板下拉
		pop = new PopupWindow(this);
		// Add-picture popup. It is focusable and outside-touchable with a background drawable set,
		// so touching outside it dismisses it.
		View view = this.getLayoutInflater().inflate(
				R.layout.new_write_cruces_popup, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		parent_all_popup = (RelativeLayout) view
				.findViewById(R.id.parent_all_popup);
		recording_popup = (Button) view.findViewById(R.id.recording_popup);
		camera_popup = (Button) view.findViewById(R.id.camera_popup);
		photo_popup = (Button) view.findViewById(R.id.photo_popup);
		cancel_popup = (Button) view.findViewById(R.id.cancel_popup);
		
		
		// Built after pictureURLs is assigned, because getCount reads that list.
		adapter = new NewWriteCrucesAdapter(this);
		adapter.update();
		write_cruces_grid.setAdapter(adapter);
		

		// 录音
		popRecord = new PopupWindow(this);
		// Record popup, set up the same way as the add-picture popup; its buttons are wired in
		// setListener.
		View record_view = this.getLayoutInflater().inflate(
				R.layout.new_write_record_popup, null);
		popRecord.setWidth(LayoutParams.FILL_PARENT);
		popRecord.setHeight(LayoutParams.WRAP_CONTENT);
		popRecord.setBackgroundDrawable(new BitmapDrawable());
		popRecord.setFocusable(true);
		popRecord.setOutsideTouchable(true);
		popRecord.setContentView(record_view);

		record_all_popup = (RelativeLayout) record_view
				.findViewById(R.id.record_all_popup);
		ll_record_popup = (RelativeLayout) record_view
				.findViewById(R.id.ll_record_popup);

		record_cancel_popup = (Button) record_view
				.findViewById(R.id.record_cancel_popup);
		record_finish_popup = (Button) record_view
				.findViewById(R.id.record_finish_popup);
		record_img_start = (ImageView) record_view
				.findViewById(R.id.record_img_start);
		record_img_stop = (ImageView) record_view
				.findViewById(R.id.record_img_stop);
		record_img_play = (ImageView) record_view
				.findViewById(R.id.record_img_play);
		record_text_popup = (TextView) record_view
				.findViewById(R.id.record_text_popup);
		
		// Moving the bar by hand updates the elapsed label and seeks the player.
		modify_homework_seek.setOnSeekBarChangeListener(new NewWorkDetailListener());
	}

	private void setListener() {
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		modify_homework_play.setOnClickListener(this);
		cancel_popup.setOnClickListener(this);
		parent_all_popup.setOnClickListener(this);
		camera_popup.setOnClickListener(this);
		photo_popup.setOnClickListener(this);
		recording_popup.setOnClickListener(this);
		record_cancel_popup.setOnClickListener(this);
		record_finish_popup.setOnClickListener(this);
		record_img_start.setOnClickListener(this);
		record_img_stop.setOnClickListener(this);
		record_img_play.setOnClickListener(this);

		write_cruces_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The index equal to the list size is the trailing add cell. The keyboard is
				// hidden before the popup slides in, and the record button is relabelled when a
				// voice clip already exists.
				if (position == pictureURLs.size()) {
					InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							NewModifyCrucesAct.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					if (StringUtils.isNotBlank(sections.getVoiceURL())) {
						recording_popup.setText("重新录音");
					}
				} else {
					String[] photoURLs = new String[pictureURLs.size()];
					String[] descs = new String[pictureURLs.size()];
					for (int i = 0; i < pictureURLs.size(); i++) {
						if ("http".equals(pictureURLs.get(i).substring(0, 4))) {
							photoURLs[i] = pictureURLs.get(i);
						} else {
							photoURLs[i] = "file://" + pictureURLs.get(i);
						}
						descs[i] = "" + i;
					}
					Intent intent = new Intent(NewModifyCrucesAct.this,
							PhotoPagerActivity.class);
					intent.putExtra("PhotoURLs",
							photoURLs);
					intent.putExtra("descs", descs);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});

		write_cruces_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The add cell cannot be deleted. After confirmation, the same index is removed
				// from pictureURLs and from sections' picture list. Returning true consumes the
				// long press, so the normal item click does not follow.
				if (position != pictureURLs.size()) {
					AlertDialog dialog = new AlertDialog.Builder(
							NewModifyCrucesAct.this)
							.setTitle("提示")
							.setMessage("是否删除图片？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											pictureURLs.remove(position);
											sections.getPictures().remove(position);
											adapter.notifyDataSetChanged();
										}
									}).setNegativeButton("取消", null).create();
					dialog.show();
				}
				return true;
			}
		});
	}

	// 设置作业提交内容
	private void setSendHomeworkContent() {
		// An empty note keeps whatever note sections already had.
		sections.setPictureURLs(pictureURLs);
		String noteContent = write_cruces_content.getText().toString();
		if (noteContent.length() > 0) {
			sections.setNote(noteContent);
		}
	}

	/**
	 * Finishes the earlier book and chapter screens through their static instances and clears
	 * those references.
	 */
	private void finishCurrentActivity() {
		if (NewSelectedBookActivity.instance != null) {
			NewSelectedBookActivity.instance.finish();
			NewSelectedBookActivity.instance = null;
		}
		if (NewSelectedChapterActivity.instance != null) {
			NewSelectedChapterActivity.instance.finish();
			NewSelectedChapterActivity.instance = null;
		}
	}

	// 清除popup
	private void clearPopup() {
		pop.dismiss();
		ll_popup.clearAnimation();
	}

	/**
	 * Stops the timer ticks first. stop() is wrapped because stopping a recorder that never
	 * started throws, but release runs either way.
	 */
	private void clearRecordPopup() {
		handler.removeCallbacks(runnable);
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		popRecord.dismiss();
		ll_record_popup.clearAnimation();
	}

	// 开始录音
	private void startRecord() {
		// If any setup step fails, the recorder is released and the popup returns to its start
		// state, so record_img_stop is not left showing.
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频的来源（mic是麦克风）
			// MediaRecorder requires source, then format, then encoder, then output file, before
			// prepare and start.
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);// 输出文件格式（默认）
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);// 存储的音频文件的编码格式（默认）
			mRecorder.setOutputFile(recordFilePath);// 音频文件路径
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			handler.removeCallbacks(runnable);
			record_img_stop.setVisibility(View.GONE);
			record_img_start.setVisibility(View.VISIBLE);
		}
	}

	// 停止录音
	private void stopRecord() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
			}
			// The voice URL points at the new file only once stop succeeds. If stop throws, the
			// path is dropped so the broken file is not saved, and the recorder is released.
			sections.setVoiceURL(recordFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			recordFilePath = null;
		} finally {
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	// 播放录音
	private void startPlayRecord() {
		// Always plays recordFilePath from the beginning on a new player. The completion listener
		// resets the popup's play controls.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(recordFilePath);
			mPlayer.prepare();

			if (!mPlayer.isPlaying()) {
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
			} else {
				mPlayer.pause();// 暂停
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 停止播放录音
	private void stopPlayRecord() {
		// Exceptions, such as those from a player that is already released, are only logged.
		try {
			// The player is stopped if it is playing, and then released.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通过手机相机获取图片
	private void getImageFromCamera() {
		// facePath must already be set by getSDCradPath, since new File(null) throws. Without
		// mounted external storage the user only gets a toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(facePath)));
			startActivityForResult(getImageByCamera, CAMERA_WITH_DATA);
		} else {
			Utils.toast(NewModifyCrucesAct.this, "请确认已经插入SD卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is updated in place, so pictureURLs stays the same object the adapter reads. A
		// non-OK result leaves the pictures unchanged. The result must carry
		// "intent_selected_picture".
		if (resultCode == RESULT_OK) {
			selectedPicture = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			pictureURLs.clear();
			pictureURLs.addAll(selectedPicture);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Grid adapter with one cell per picture plus a trailing add cell. Items are looked up by
	 * position in pictureURLs, not through getItem.
	 */
	class NewWriteCrucesAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public NewWriteCrucesAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// For example, 3 pictures give 4 cells, and position 3 is the add cell.
			return pictureURLs.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void update() {
			loading();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder is stored in the view's tag so recycled cells skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_write_cruces_item, parent,
						false);
				holder.new_write_cruces_item_img = (ImageView) convertView
						.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == pictureURLs.size()) {
				// 最后一格显示添加按钮
				imageLoader.displayImage("drawable://2130838796", holder.new_write_cruces_item_img, options);
			} else {
				if ("http".equals(pictureURLs.get(position).substring(0, 4))) {
					imageLoader.displayImage(pictureURLs.get(position), holder.new_write_cruces_item_img, options);
				}else {
					imageLoader.displayImage("file://"+ pictureURLs.get(position), holder.new_write_cruces_item_img, options);
				}
			}
			return convertView;
		}
		
		
		/**
		 * Created on the main thread along with the adapter, so message 1 refreshes the grid on
		 * that thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A background thread raises Bimp.max one step at a time until it equals
		 * Bimp.tempSelectBitmap.size(), posting a refresh after each step and once more at the
		 * end. For example, max 2 with size 4 ends at 4 after three refresh messages.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}

		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}
	}
	
		
	// 播放声音
	private boolean isChanging = false;

	/**
	 * The first tap prepares the voice URL, sets the bar maximum, and starts a Timer that updates
	 * progress every 10 ms unless isChanging is set. The second tap stops playback and cancels the
	 * timer.
	 */
	private void playAudio() {
		if (!playState) {
			modify_homework_play.setImageResource(R.drawable.pause_img);
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(sections.getVoiceURL());
				mPlayer.prepare();
				System.out.println("时长     " + mPlayer.getDuration() +0.5f);
				modify_homework_seek.setMax(mPlayer.getDuration());
				mTimer = new Timer();
				mTimerTask = new TimerTask() {
					public void run() {
						if (!isChanging) {
							modify_homework_seek.setProgress(mPlayer.getCurrentPosition());
						}
					}
				};
				mTimer.schedule(mTimerTask, 0, 10);
				mPlayer.start();
				playState = true;
				
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (playState) {
							modify_homework_play.setImageResource(R.drawable.play_img);
							modify_homework_seek.setProgress(0);
							playState = false;
						}
						mTimer.cancel();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			modify_homework_play.setImageResource(R.drawable.play_img);
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mTimer.cancel();
				playState = false;
			} else {
				playState = false;
			}
		}
	}

	/**
	 * isChanging pauses the timer's progress updates during a drag, and releasing the bar seeks to
	 * the dropped position.
	 */
	class MySeekbar implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mPlayer.seekTo(modify_homework_seek.getProgress());
			isChanging = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isChanging = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	}
	
	/**
	 * Only changes made by the user count. The player seeks only while clip playback is running
	 * (isPlayRecord false), but the elapsed label always follows, so dragging to 75,000 ms shows
	 * "01:15".
	 */
	class NewWorkDetailListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser == true) {
				if (!isPlayRecord) {
					mPlayer.seekTo(progress);
				}
				write_record_time_1.setText(showTime(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.parent_all_popup:
			clearPopup();
			break;
		// isPlayRecord true means idle. The first block builds a player on the voice URL, starts
		// it and the bar updates, and hides the title-right button. Its break leaves the switch so
		// the stop block does not run right away. If prepare fails, the flag stays true and the
		// second block does nothing.
		case R.id.modify_homework_play:
			if (isPlayRecord) {
				try {
					if (mPlayer != null) {
						mPlayer.release();
					}
					mPlayer = new MediaPlayer();
					titleRightButton.setVisibility(View.GONE);
					mPlayer.reset();
					mPlayer.setDataSource(sections.getVoiceURL());// 播放路径
					mPlayer.prepare();

					if (!mPlayer.isPlaying()) {
						mPlayer.start();// 开始播放
						/**
						 * 滚动条更新
						 */
						startBarUpdate();

						isPlayRecord = false;
						modify_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.pause_img));
						mPlayer.setOnCompletionListener(new MyMediaPlayerListener2());
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!isPlayRecord) {
				try {
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
						mPlayer.release();
						playHandler.removeCallbacks(r);
						modify_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
						isPlayRecord = true;
						modify_homework_seek.setProgress(0);
						write_record_time_1.setText("00:00");
						titleRightButton.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.backButton:
			this.finishActivity();
			break;
		// Removing and then inserting at the same index replaces the entry without changing the
		// list size, so position must be a valid index.
		case R.id.titleRightButton:
			setSendHomeworkContent();
			YzConstant.sendHomeworks.remove(position);
			YzConstant.sendHomeworks.add(position, sections);
			this.finishActivity();
			break;
		// The cast requires pictureURLs to be an ArrayList. The popup closes right after the
		// picker is launched.
		case R.id.camera_popup:
			Intent intent = new Intent(this,HomeworkSelectPictureActivity.class);
			intent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE, (ArrayList<String>) pictureURLs);
			intent.putExtra(INTENT_CAMARE, INTENT_CAMARE);
			startActivityForResult(intent, REQUEST_PICK);
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			clearPopup();
			break;
		case R.id.photo_popup:
			Intent myIntent = new Intent(this,HomeworkSelectPictureActivity.class);
			myIntent.putStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE, (ArrayList<String>) pictureURLs);
			startActivityForResult(myIntent, REQUEST_PICK);
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			clearPopup();
			break;
		case R.id.cancel_popup:
			clearPopup();
			break;
		// The first timer tick comes 500 ms after the tap and each later tick one second after
		// that; if recording fails, startRecord cancels the ticks.
		case R.id.record_img_start:
			handler.postDelayed(runnable, 500);
			record_img_start.setVisibility(View.GONE);
			record_img_stop.setVisibility(View.VISIBLE);
			startRecord();
			break;
		// stopRecord also sets the voice URL, but that only becomes final through the finish
		// button; cancel restores the earlier value.
		case R.id.record_img_stop:
			record_img_stop.setVisibility(View.GONE);
			record_img_play.setVisibility(View.VISIBLE);
			handler.removeCallbacks(runnable);
			record_text_popup.setText("录音完成");
			stopRecord();
			isPlay = true;
			record_finish_popup.setVisibility(View.VISIBLE);
			break;
		case R.id.record_img_play:
			if (isPlay) {
				record_img_play.setImageResource(R.drawable.record_stop_pop_img);
				record_text_popup.setText("正在播放录音");
				startPlayRecord();
				record_finish_popup.setVisibility(View.GONE);
				isPlay = false;
			} else if (!isPlay) {
				record_img_play.setImageResource(R.drawable.record_paly_pop_img);
				record_text_popup.setText("已停止播放录音");
				stopPlayRecord();
				record_finish_popup.setVisibility(View.VISIBLE);
				isPlay = true;
			}
			break;
		// Each opening resets the counters, creates a fresh handler and tick runnable, and picks a
		// new file name from the current milliseconds, so every take gets a new file.
		case R.id.recording_popup:
			clearPopup();
			currentSec = 0;// 播放器控件的当前秒
			currentMin = 0;// 播放器控件的当前分钟
			handler = new Handler();
			runnable = new Runnable() {

				// Advances one second per tick. For example, 9 to 10 shows "00:10", and 59 to 60
				// rolls into the next minute as "01:00".
				@Override
				public void run() {
					currentSec++;
					if (currentSec < 10) {
						record_text_popup.setText("0" + currentMin + ":0" + currentSec);
					} else if (currentSec >= 10 && currentSec < 60) {
						record_text_popup.setText("0" + currentMin + ":" + currentSec);
					} else if (currentSec == 60) {
						currentMin++;
						currentSec = 0;
						record_text_popup.setText("0" + currentMin + ":0" + currentSec);
					}
					handler.postDelayed(this, 1000);
				}
			};
			record_img_start.setVisibility(View.VISIBLE);
			record_img_stop.setVisibility(View.GONE);
			record_img_play.setVisibility(View.GONE);
			record_text_popup.setText("点击录音");
			recordFileName = "record_" + System.currentTimeMillis() + RECORD_TYPE;
			recordFilePath = YzConstant.USER_SOUND_PATH + recordFileName;
			ll_record_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			popRecord.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.record_cancel_popup:
			// Undoes the voice URL that stopRecord may have set, going back to the last committed
			// value.
			sections.setVoiceURL(recordURL);
			clearRecordPopup();
			break;
		case R.id.record_finish_popup:
			// The path is committed to both sections and recordURL before the edit-screen player
			// is rebuilt on it.
			sections.setVoiceURL(recordFilePath);
			recordURL = recordFilePath;
			clearRecordPopup();
			finishHandler.sendEmptyMessage(0);
			break;
		}
	}

	// 判断播放按键状态
	private boolean isPlayRecord = true;

	/**
	 * Completion of clip playback on the edit screen, with the same reset as a manual stop: it
	 * releases the player, stops the bar updates, clears progress and shows the title-right button
	 * again.
	 */
	class MyMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mPlayer.stop();
			mPlayer.release();
			playHandler.removeCallbacks(r);
			modify_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
			isPlayRecord = true;
			modify_homework_seek.setProgress(0);
			write_record_time_1.setText("00:00");
			titleRightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Completion of playback in the record popup. It sets isPlay to true so the next tap replays,
	 * and shows the finish button again.
	 */
	class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			record_img_play.setImageResource(R.drawable.record_paly_pop_img);
			record_text_popup.setText("播放完成");
			stopPlayRecord();
			record_finish_popup.setVisibility(View.VISIBLE);
			isPlay = true;
		}

	}

	/**
	 * Converts milliseconds to "mm:ss" and drops whole hours. For example, 3,725,000 ms is 3725 s:
	 * minute 62 becomes 2 after the hour is taken out, second is 5, and the result is "02:05".
	 */
	public String showTime(int time) {

		time /= 1000;

		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;

		return String.format("%02d:%02d", minute, second);

	}

}
