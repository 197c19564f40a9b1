/*
 * Shows one homework section, passed in through the intent, as read-only content: book and chapter
 * text, the teacher's note, a grid of picture thumbnails that opens a photo pager, and a voice
 * recording with a play/stop button and a seek bar. findViews reads the section and fills the
 * views, and when a voice URL is present it prepares a MediaPlayer before the screen is shown.
 * setListener wires the back, play and grid clicks. The isPlayer and playerReleased flags hold the
 * playback state shared by the click handler, the completion listener and the seek bar listener.
 * While audio plays, a handler task refreshes the elapsed time and the seek bar.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.widget.MyGridView;

import java.util.List;

public class SeeHomeworkActivity extends BaseActivity {
	private TextView titleText;
	private Button backButton;
	
	private MediaPlayer mPlayer;
	/**
	 * True means the next click on the play button starts playback; false means audio is playing
	 * and the next click stops it.
	 */
	private boolean isPlayer = true;
	/**
	 * Set after a stop or a completion has released mPlayer, so the play click builds a fresh
	 * player instead of using the released one.
	 */
	private boolean playerReleased = false;
	
	private LinearLayout modify_homework_linear;
	private TextView modify_bookName;
	private TextView modify_chapter;
	private LinearLayout modify_play_record_linear;
	private ImageView modify_homework_play;
	private SeekBar modify_homework_seek;
	private TextView write_record_time_1;
	private TextView write_record_time_2;
	
	private EditText write_cruces_content;
	private MyGridView write_cruces_grid;
	
	private Sections section;
	
	private String voURL = "";
	
	private SeeHomeworkAdapter adapter;
	
	/**
	 * Both arrays stay null when the section has no pictures; deses holds 1-based labels that are
	 * passed to the pager together with urls.
	 */
	private String[] urls;
	private String[] deses;
	
	private Handler playHandler = new Handler();
	/**
	 * Reposts itself every 200 ms until it is removed with removeCallbacks. It also resets the
	 * seek bar maximum to the duration on each tick, so progress values are milliseconds that
	 * seekTo can use directly.
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
		    int currentPositon = mPlayer.getCurrentPosition();
		    write_record_time_1.setText(showTime(currentPositon));
		    int mMax = mPlayer.getDuration();
		    modify_homework_seek.setMax(mMax);
		    modify_homework_seek.setProgress(currentPositon);
		    playHandler.postDelayed(r,200);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_homework);
		findViews();
		setListener();
	}

	private void findViews() {
		Intent intent = this.getIntent();
		// Every view below is filled from this Sections object, so the activity needs it under the
		// key "section".
		this.section = (Sections) intent.getExtras().getSerializable("section");
		
		// For example, three picture URLs give urls holding those three strings and deses holding
		// "1", "2" and "3".
		int size = section.getPictureURLs().size();
		if (size > 0) {
			urls = new String[size];
			deses = new String[size];
			for (int i = 0; i < size; i++) {
				urls[i] = section.getPictureURLs().get(i);
				deses[i] = "" + (i + 1);
			}
		}
		
		this.titleText = (TextView) this.findViewById(R.id.titleText);
		this.backButton = (Button) this.findViewById(R.id.backButton);
		this.modify_homework_linear = (LinearLayout) this.findViewById(R.id.modify_homework_linear);
		this.modify_bookName = (TextView) this.findViewById(R.id.modify_bookName);
		this.modify_chapter = (TextView) this.findViewById(R.id.modify_chapter);
		this.modify_play_record_linear = (LinearLayout) this.findViewById(R.id.modify_play_record_linear);
		this.modify_homework_play = (ImageView) this.findViewById(R.id.modify_homework_play);
		this.modify_homework_seek = (SeekBar) this.findViewById(R.id.modify_homework_seek);
		this.write_record_time_1 = (TextView) this.findViewById(R.id.write_record_time_1);
		this.write_record_time_2 = (TextView) this.findViewById(R.id.write_record_time_2);
		this.write_cruces_content = (EditText) this.findViewById(R.id.write_cruces_content);
		this.write_cruces_grid = (MyGridView) this.findViewById(R.id.write_cruces_grid);
		
		this.titleText.setText("作业");
		this.backButton.setVisibility(View.VISIBLE);
		// Turning off focus keeps the note field display-only, so the keyboard never opens on it.
		this.write_cruces_content.setFocusable(false);
		this.write_cruces_content.setFocusableInTouchMode(false);
		
		String bookName = section.getBookName();
		if (StringUtils.isNotBlank(bookName)) {
			modify_homework_linear.setVisibility(View.VISIBLE);
			this.modify_bookName.setText("" + bookName);
			String showText = "";
			// Joins the chapters with newlines and no trailing break, so the chapters "A" and "B"
			// show as "A\nB".
			for (int i = 0; i < section.getChapters().size(); i++) {
				if (i == 0)
					showText += section.getChapters().get(i);
				else 
					showText += "\n" + section.getChapters().get(i);
			}
			this.modify_chapter.setText(showText);
		} else {
			modify_homework_linear.setVisibility(View.GONE);
		}
		
		voURL = section.getVoiceURL();
		if (StringUtils.isNotBlank(voURL)) {
			modify_play_record_linear.setVisibility(View.VISIBLE);
			mPlayer = new MediaPlayer();
			try {
				mPlayer.reset();
				mPlayer.setDataSource(voURL);
				// prepare runs synchronously, so the duration label can be set on the next line;
				// any failure is only printed, which leaves the total-time label unset.
				mPlayer.prepare();
				write_record_time_2.setText(showTime(mPlayer.getDuration()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			modify_play_record_linear.setVisibility(View.GONE);
		}
		
		String note = section.getNote();
		if (StringUtils.isNotBlank(note)) {
			this.write_cruces_content.setText("" + note);
		} else {
			this.write_cruces_content.setText("老师没留下注意要点");
		}
		
		modify_homework_seek.setOnSeekBarChangeListener(new SeeHomeworkListener());
		
		adapter = new SeeHomeworkAdapter(section.getPictureURLs());
		this.write_cruces_grid.setAdapter(adapter);
	}
	
	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishActivity();
			}
		});
		
		modify_homework_play.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// After starting playback this branch returns, because isPlayer is now false and
				// the stop branch below would otherwise stop the audio in the same click.
				if(isPlayer){
					try{
						// the previous player was released when playback stopped, so build a new one
						if(playerReleased){
							mPlayer=new MediaPlayer();
							mPlayer.reset();
							mPlayer.setDataSource(voURL);
							mPlayer.prepare();
						}
						// Start, the bar updates, the pause icon and the completion listener are
						// only set up when the player is not already playing.
						if(!mPlayer.isPlaying()){
							mPlayer.start();
							startBarUpdate();
							isPlayer=false;
							modify_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.pause_img));
							mPlayer.setOnCompletionListener(new MediaPlayerListener2());
							return;
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				// Stopping releases the player and sets playerReleased, so the next play click builds a
				// new one from voURL.
				if(!isPlayer){
					try{
						// Stop only acts while audio is playing; a click on a paused or finished
						// player changes nothing here.
						if(mPlayer.isPlaying()){
							mPlayer.stop();
							mPlayer.release();
							playHandler.removeCallbacks(r);
							modify_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
							isPlayer=true;
							playerReleased=true;
							modify_homework_seek.setProgress(0);
							write_record_time_1.setText("00:00");
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		
		write_cruces_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The grid position is used as the pager's start index, which lines up because
				// urls and the adapter both come from the same picture list.
				Intent intent = new Intent(SeeHomeworkActivity.this,PhotoPagerActivity.class);
				intent.putExtra("PhotoURLs", urls);
				intent.putExtra("descs", deses);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
	
	private void startBarUpdate() {
		// Posts the task right away, so the first refresh happens at once and later ones follow
		// every 200 ms.
		playHandler.post(r);
	}
	
	@Override
	protected void onDestroy() {
		// Callbacks are removed before the release, so the update task cannot query a player that
		// has been released.
		playHandler.removeCallbacks(r);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Turns milliseconds into "mm:ss". Minutes are taken modulo 60 and hours are not shown, so
	 * 75,500 ms gives "01:15" and 3,725,000 ms gives "02:05".
	 */
	public String showTime(int time) {
		String str = "";
		time /= 1000;
		int m = time / 60;
		int h = m / 60;
		int s = time % 60;
		m = m % 60;
		str = String.format("%02d:%02d", m, s);
		return str;
	}
	
	/**
	 * Does the same reset as the stop branch when the audio ends by itself: it releases the
	 * player, stops the updates, shows the play icon and sets the flags so the next click rebuilds
	 * the player.
	 */
	class MediaPlayerListener2 implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp) {
			mPlayer.stop();
			mPlayer.release();
			playHandler.removeCallbacks(r);
			modify_homework_play.setImageDrawable(getResources().getDrawable(R.drawable.play_img));
			isPlayer=true;
			playerReleased=true;
			modify_homework_seek.setProgress(0);
			write_record_time_1.setText("00:00");
		}
	}
	
	class SeeHomeworkListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The update task calls setProgress every tick, which also fires this callback.
			// Seeking only on user drags stops the player from being re-seeked to its own
			// position.
			// After a stop or completion the player is released until the next play click.
			if(fromUser && !(isPlayer && playerReleased)){
				mPlayer.seekTo(progress);
				// The label is set at once so it follows the drag before the next 200 ms tick.
				write_record_time_1.setText(showTime(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		@Instrumented
		public void onStopTrackingTouch(SeekBar seekBar) {
			VdsAgent.onStopTrackingTouch(this, seekBar);
		}
	}
	
	/**
	 * Serves the section's picture URLs to the thumbnail grid; item ids are just positions.
	 */
	class SeeHomeworkAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> picURLs;
		
		public SeeHomeworkAdapter(List<String> picURLs) {
			this.picURLs = picURLs;
			inflater = LayoutInflater.from(SeeHomeworkActivity.this);
		}
		
		@Override
		public int getCount() {
			return this.picURLs.size();
		}

		@Override
		public Object getItem(int position) {
			return this.picURLs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ImageView stored in its tag, so the layout is inflated and
			// looked up only for new rows.
			if (convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.new_write_cruces_item, null);
				holder.new_write_cruces_item_img = (ImageView) convertView.findViewById(R.id.new_write_cruces_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String url = this.picURLs.get(position);
			// A blank URL shows the failure image directly. Any other URL goes to Picasso, which
			// resizes it to 80 by 80 and shows the same image as placeholder and on error.
			if (StringUtils.isNotBlank(url)) {
				Picasso.with(SeeHomeworkActivity.this)
				.load(url)
				.resize(80, 80)
				.placeholder(R.drawable.pic_failed_1)
				.error(R.drawable.pic_failed_1)
				.into(holder.new_write_cruces_item_img);
			} else {
				holder.new_write_cruces_item_img.setImageDrawable(getResources().getDrawable(R.drawable.pic_failed_1));
			}
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView new_write_cruces_item_img;
		}
	}
}
