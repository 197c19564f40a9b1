/*
 * Shows a read-only review of one homework item passed in through the launching intent: four star
 * ratings and their total, the student's avatar, name and course, a note, an optional voice
 * recording and a grid of picture thumbnails. onCreate fills the views from that item once, then
 * wires the click handlers. The play button toggles on the isPlayer flag: true means the next tap
 * starts playback, false means it stops it. Playback goes through the one mPlayer field, which
 * startPlayRecord creates and which stopPlayRecord, the completion listener, the back button and
 * onDestroy release and clear. Tapping a thumbnail opens a photo pager with the URL array and
 * number labels built at startup.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.List;

public class HisNewWorkDatumActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private Button backButton;
	private RoundImageView history_homework_teahead;
	private TextView history_homework_teaname;
	private TextView history_homework_teaorg;
	private TextView history_homework_message;
	private ImageView work_message_img;
	private RatingBar history_homework_ratingbar_1;
	private RatingBar history_homework_ratingbar_2;
	private RatingBar history_homework_ratingbar_3;
	private RatingBar history_homework_ratingbar_4;
	private TextView history_homework_ratingbar_num;
	private ImageView history_homework_play;
	private TextView history_homework_play_text;
	private MyGridView history_homework_grid;

	private SeeHomeworkAdapter adapter;

	/**
	 * The item read from the "work" extra; findViews fills every view from it, so the launching
	 * intent has to carry it.
	 */
	private HomeworkInfo work;
	private MediaPlayer mPlayer;
	/**
	 * True when a tap on the play button should start playback; only set when a voice URL exists,
	 * so without a recording it stays false and the button is made unclickable.
	 */
	private boolean isPlayer = false;
	private boolean playerReleased = false;
	private String voURL = "";
	private int homeworkId = 0;

	/**
	 * Parallel arrays handed to the photo pager; deses holds 1-based labels, so three pictures
	 * give three URLs and the labels {"1","2","3"}. They stay null when the picture list is empty.
	 */
	private String[] urls;
	private String[] deses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before findViews, since every findViewById there looks up views inside
		// it.
		setContentView(R.layout.historyhomework_content);
		findViews();
		setListener();
	}

	private void findViews() {
		Intent intent = getIntent();
		work = (HomeworkInfo) intent.getExtras().getSerializable("work");
		
		// The picture list is copied into arrays because the pager receives them as String[]
		// extras.
		int size = work.getAttachment().getPictureURLs().size();
		if (size > 0) {
			urls = new String[size];
			deses = new String[size];
			for (int i = 0; i < size; i++) {
				urls[i] = work.getAttachment().getPictureURLs().get(i);
				deses[i] = (i + 1) + "";
			}
		}

		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		history_homework_teahead = (RoundImageView) findViewById(R.id.history_homework_teahead);
		history_homework_teaname = (TextView) findViewById(R.id.history_homework_teaname);
		history_homework_teaorg = (TextView) findViewById(R.id.history_homework_teaorg);
		history_homework_message = (TextView) findViewById(R.id.history_homework_message);
		work_message_img = (ImageView) findViewById(R.id.work_message_img);
		history_homework_ratingbar_1 = (RatingBar) findViewById(R.id.history_homework_ratingbar_1);
		history_homework_ratingbar_2 = (RatingBar) findViewById(R.id.history_homework_ratingbar_2);
		history_homework_ratingbar_3 = (RatingBar) findViewById(R.id.history_homework_ratingbar_3);
		history_homework_ratingbar_4 = (RatingBar) findViewById(R.id.history_homework_ratingbar_4);
		history_homework_ratingbar_num = (TextView) findViewById(R.id.history_homework_ratingbar_num);
		history_homework_play = (ImageView) findViewById(R.id.history_homework_play);
		history_homework_play_text = (TextView) findViewById(R.id.history_homework_play_text);
		history_homework_grid = (MyGridView) findViewById(R.id.history_homework_grid);

		// 设置评分条是只读状态
		history_homework_ratingbar_1.setIsIndicator(true);
		history_homework_ratingbar_2.setIsIndicator(true);
		history_homework_ratingbar_3.setIsIndicator(true);
		history_homework_ratingbar_4.setIsIndicator(true);
		// 评分条赋值
		history_homework_ratingbar_1.setRating(work.getGrade1());
		history_homework_ratingbar_2.setRating(work.getGrade2());
		history_homework_ratingbar_3.setRating(work.getGrade3());
		history_homework_ratingbar_4.setRating(work.getGrade4());

		// 标题赋值
		titleText.setText("点评详情");
		// 显示返回按钮
		backButton.setVisibility(View.VISIBLE);

		// Sum of the four grades, e.g. grades 5, 4, 3 and 5 give 17, shown as "17颗".
		int num = work.getGrade1() + work.getGrade2() + work.getGrade3() + work.getGrade4(); // 得到星星总数
		history_homework_ratingbar_num.setText(num + "颗"); // 并且设置总数

		// 加载头像
		String headUrl = work.getStudentIconURL();
		if (StringUtils.isNotBlank(headUrl)) {
			// Loads the thumbnail form of the avatar URL produced by thumbUrl_145, showing the
			// failure drawable both while loading and on error.
			Picasso.with(HisNewWorkDatumActivity.this).load(StringUtils.thumbUrl_145(headUrl))
					.placeholder(R.drawable.pic_failed_1).error(R.drawable.pic_failed_1)
					.into(history_homework_teahead);
		} else {
			history_homework_teahead.setImageDrawable(getResources().getDrawable(R.drawable.pic_failed_1));
		}
		// Concatenating with an empty string passes a String to setText, so a null value shows as
		// the text "null".
		history_homework_teaname.setText(work.getStudentName() + "");
		history_homework_teaorg.setText(work.getCourseName() + "");

		String note = work.getAttachment().getNote();
		// 留言赋值
		if (StringUtils.isNotBlank(note)) {
			history_homework_message.setText(note + "");
		} else {
			// 老师没有留言
			history_homework_message.setText("老师什么也没有留下！");
		}

		// Stored in the field because startPlayRecord later uses it as the player's data source.
		voURL = work.getAttachment().getVoiceURL();
		if (StringUtils.isNotBlank(voURL)) {
			// 绑定播放
			history_homework_play.setClickable(true);
			isPlayer = true;
			history_homework_play_text.setText("点击播放");
			history_homework_play.setOnClickListener(this);
		} else {
			// 老师没有录音
			history_homework_play.setClickable(false);
			history_homework_play.setImageResource(R.drawable.novoice);
			history_homework_play_text.setText("没有录音");
		}

		homeworkId = work.getHomeworkId();
		if (homeworkId > 0) {
			work_message_img.setVisibility(View.GONE);
		} else {
			 work_message_img.setVisibility(View.GONE);
		}

		// 绑定话布局显示图片
		adapter = new SeeHomeworkAdapter(work.getAttachment().getPictureURLs());
		history_homework_grid.setAdapter(adapter);
	}

	private void setListener() {
		backButton.setOnClickListener(this);
		work_message_img.setOnClickListener(this);
		history_homework_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked grid position becomes the pager's starting index.
				VdsAgent.onItemClick(this, parent, view, position, id);
				Intent intent = new Intent(HisNewWorkDatumActivity.this, PhotoPagerActivity.class);
				intent.putExtra("PhotoURLs", urls);
				intent.putExtra("descs", deses);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// The player is stopped and released before leaving; if playback never started, mPlayer is
		// null and the exception is caught and printed, so finishActivity still runs.
		case R.id.backButton:
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Clearing the field here means onDestroy skips stopPlayRecord for an already
				// released player.
				mPlayer = null;
			}
			finishActivity();
			break;

		case R.id.history_homework_play:
			// Tapping play swaps the icon and text and flips the flag before playback starts. A
			// failed start puts them back.
			if (isPlayer) {
				history_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.pause_img));
				history_homework_play_text.setText("点击停止");
				// Cleared before starting, so the next tap takes the stop branch; the completion
				// listener sets it back when the recording ends or fails to start.
				isPlayer = false;
				startPlayRecord();
			} else if (!isPlayer) {
				// 当前正在播放，停止并把按钮恢复为播放状态
				history_homework_play.setImageDrawable(getResources().getDrawable(
						R.drawable.history_homework_play));
				history_homework_play_text.setText("点击播放");
				// stopPlayRecord releases and nulls the player, so the next start builds a fresh
				// one.
				stopPlayRecord();
				isPlayer = true;
			}

			break;
		case R.id.work_message_img:
			// 意图跳转到老师留言详情
			Intent intent = new Intent(HisNewWorkDatumActivity.this, NewTeacherMessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("homeworkId", homeworkId);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Every start creates a new player. The source is prepared asynchronously and playback starts
	 * once it is ready. Errors are printed and the button goes back to its play state.
	 */
	private void startPlayRecord() {
		// A fresh player is not yet playing, so the prepare branch below is the one taken.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.reset();
			mPlayer.setDataSource(voURL);
			if (!mPlayer.isPlaying()) {
				// Set before preparing so that a finished recording, or a source that fails to
				// load, resets the button and the flag.
				mPlayer.setOnCompletionListener(new MediaPlayerListener2());
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				// Preparation runs in the background; start happens in onPrepared, so the UI
				// thread does not wait for the network source.
				mPlayer.prepareAsync();
			} else {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Running the completion listener by hand puts the button text, icon and flag back to
			// the play state and releases the half-built player.
			new MediaPlayerListener2().onCompletion(mPlayer);
		}
	}

	@Override
	protected void onDestroy() {
		// Only runs when a player is still held, i.e. playback was started and not yet released.
		if (mPlayer != null) {
			stopPlayRecord();
		}
		super.onDestroy();
	}

	private void stopPlayRecord() {
		try {
			// The player is stopped while it is playing, and released in any case.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			// Release is followed by clearing the field, so a later check against null sees no
			// player.
			mPlayer.release();
			mPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 播放完成的注册
	class MediaPlayerListener2 implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			history_homework_play.setImageDrawable(getResources().getDrawable(
					R.drawable.history_homework_play));
			history_homework_play_text.setText("点击播放");
			stopPlayRecord();
			isPlayer = true; // 设置完成只有再次点击
		}
	}

	// 适配器
	class SeeHomeworkAdapter extends BaseAdapter {
		/**
		 * The list is kept as given and read on every getCount, getItem and getView call.
		 */
		private List<String> picURLs;
		private LayoutInflater inflater;

		public SeeHomeworkAdapter(List<String> picURLs) {
			this.picURLs = picURLs;
			this.inflater = LayoutInflater.from(HisNewWorkDatumActivity.this);
		}

		@Override
		public int getCount() {
			return picURLs.size();
		}

		@Override
		public Object getItem(int position) {
			return picURLs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// A new cell inflates the item layout and stores its holder in the tag; a recycled
			// cell reuses that holder and skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.history_homework_item, null);
				holder.new_write_cruces_item_img = (ImageView) convertView
						.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = picURLs.get(position);
			// A blank URL shows the failure drawable directly; otherwise Picasso loads the
			// thumbnail, with that drawable as placeholder and error image.
			if (StringUtils.isNotBlank(url)) {
				Picasso.with(HisNewWorkDatumActivity.this).load(StringUtils.thumbUrl_145(url))
						.error(R.drawable.pic_failed_1).placeholder(R.drawable.pic_failed_1)
						.into(holder.new_write_cruces_item_img);
			} else {
				holder.new_write_cruces_item_img.setImageDrawable(getResources().getDrawable(
						R.drawable.pic_failed_1));
			}

			return convertView;
		}

		/**
		 * Holds the single image view of one grid cell, kept in the cell's tag.
		 */
		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}
	}
}
