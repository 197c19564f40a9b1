package com.norratec.zxzmteacher.activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.widget.RatingBar;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.HomeworkAttachment;
import com.norratec.zxzmteacher.entity.HomeworkTeaAttachment;
import com.norratec.zxzmteacher.entity.ReqHomeworkPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.SubHomeworkInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one student's homework comment or reply in multi mode. It loads the existing
 * homework, records and plays voice notes, sends the result, then notifies the push endpoint.
 */
public class NewHWEditMuchStudentAct1 extends BaseActivity implements MediaPlayer.OnPreparedListener{

    /**
     * Static and shared by every instance. It is cleared after a teacher comment is sent.
     */
    public static Sections sections = null;
    private NetAsynTask asynTask;
    private SharedPreferences backUpSP;
    private Course courseInfo;
    private SharedPreferences sp;

    private RatingBar work_ratingbar_1, work_ratingbar_2, work_ratingbar_3, work_ratingbar_4;

    private int homeworkId = 0;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    private String recordFilePath = null;
    private String recordFilePath2 = null;
    private String userUuid = "";
    private ReqHomeworkPack homework = new ReqHomeworkPack();
    private HomeworkAttachment attachment = new HomeworkAttachment();
    private int ident_homework = 0; // 1: teacher comment, 2: reply
    private int ident_voice = 0; // 1: plays recordFilePath, 2: plays recordFilePath2
    private HomeworkTeaAttachment teaHomework = new HomeworkTeaAttachment();
    private HomeworkTeaAttachment teaHomework2 = new HomeworkTeaAttachment();
    private SubHomeworkInfo mSubHomeworkInfo = new SubHomeworkInfo();

    private int sendHomeworkId = 0; // id returned by the server after sending

    /**
     * Completion listener for a list item. It resets that item's icon and label, stops playback,
     * and sets isPlay back to true.
     */
    class MyPageMediaPlayerListener implements MediaPlayer.OnCompletionListener {
        private MainPointAdapter.ViewHolder2 mViewholder2;

        public MyPageMediaPlayerListener(MainPointAdapter.ViewHolder2 holder2) {
            this.mViewholder2 = holder2;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mViewholder2.homework_voiceStateIv.setImageResource(R.drawable.voice_img2);
            mViewholder2.homework_voiceStateTv.setText("\u70b9\u51fb\u64ad\u653e\u5f55\u97f3");
            stopPlayRecord();
            isPlay = true;
        }
    }

    /**
     * Completion listener for recordFilePath2. It restores isPlay2.
     */
    class MyMediaPlayerListener2 implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            record_img_play.setImageResource(R.drawable.record_paly_pop_img);
            record_text_popup.setText("\u64ad\u653e\u5b8c\u6210");
            stopPlayRecord();
            isPlay2 = true;
        }
    }

    /**
     * Completion listener for recordFilePath. It restores isPlay.
     */
    class MyMediaPlayerListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            record_img_play.setImageResource(R.drawable.record_paly_pop_img);
            record_text_popup.setText("\u64ad\u653e\u5b8c\u6210");
            stopPlayRecord();
            isPlay = true;
        }
    }

    // Notifies the push service that a homework was sent
    class SuccessTask extends AsyncTask<String,Void, Void> {

        /**
         * Runs off the UI thread. params must hold three path segments.
         */
        @Override
        protected Void doInBackground(String... params) {
            try{
                String path = "https://www.app-server.example/push/homework/" + params[0] + "/"+ params[1] + "/"+ params[2];
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // getResponseCode is what actually sends the POST. The response itself is ignored,
                // and any failure is only logged.
                conn.getResponseCode();

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed whether or not the push request succeeded.
            disDialog();
        }
    }

    /**
     * Builds the SetStudentHomework request from the course, the student info, the four ratings
     * and the attachment chosen by ident_homework.
     */
    private void sendHomework(){

        List<Sections> secList = new ArrayList<Sections>();

        Map<String, Object> reqWork = new HashMap<String, Object>();

        reqWork.put("clientType", "2");
        reqWork.put("userUuid", userUuid);
        reqWork.put("studentUuid", mSubHomeworkInfo.getStudentUuid());
        // Ids are sent as strings through "" + concatenation, while grades go as ints and multi as
        // a boolean.
        reqWork.put("org_id", "" + courseInfo.getOrgId());
        reqWork.put("course_id", "" + courseInfo.getCourseId());
        reqWork.put("multi", true);
        reqWork.put("scheduleUuid", mSubHomeworkInfo.getScheduleUuid());
        reqWork.put("homework_id", "" + homeworkId);
        // The date sent is the course end time cut down to its day, for example 2 pm on a given
        // day becomes just yyyy-MM-dd.
        reqWork.put("date", DateUtil.formatTimeToDateString(courseInfo.getTimeEnd(),"yyyy-MM-dd"));
        // The cast truncates the rating, so 3.5 stars is sent as 3.
        reqWork.put("grade_1", (int) work_ratingbar_1.getRating());
        reqWork.put("grade_2", (int) work_ratingbar_2.getRating());
        reqWork.put("grade_3", (int) work_ratingbar_3.getRating());
        reqWork.put("grade_4", (int) work_ratingbar_4.getRating());

        // secList is created empty just above, so sections is sent as an empty list.
        reqWork.put("sections", secList);

        // When ident_homework is neither 1 nor 2, the request carries no homework_attachment and
        // no homeworks key.
        if(ident_homework == 1){
            reqWork.put("homework_attachment", teaHomework);
            reqWork.put("homeworks", 1);
        }else if(ident_homework == 2){
            reqWork.put("homework_attachment", teaHomework2);
            reqWork.put("homeworks", 2);
        }

        // asynTask is replaced with a fresh NetAsynTask on every send, so it has to be built here
        // before execute is called on it.
        downHomeworkTask();
        asynTask.execute(reqWork);
    }

    /**
     * Callback for sending. On code 1 it triggers the push, updates local state, clears the draft
     * and closes the screen.
     */
    private void downHomeworkTask(){

        asynTask =new NetAsynTask(
                "send_homework_ident",
                "https://www.app-server.example:8902/AppSvr/SetStudentHomework/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {

                    }
                    @Override
                    public void afterTask(String result) {
                        if(StringUtils.isBlank(result)) {
                            // A blank response keeps the activity open and leaves the draft in
                            // backUpSP.
                            disDialog();
                            showToast(NewHWEditMuchStudentAct1.this, "\u70b9\u8bc4\u5185\u5bb9\u670d\u52a1\u5668\u51fa\u9519\uff01\u7a0d\u5019\u518d\u8bd5");

                        }else{
                            try {
                                JSONObject dataJson = new JSONObject(result);
                                int code = dataJson.getInt("code");
                                if (code == 1) {

                                    sendHomeworkId = dataJson.getInt("homeworkId");

                                    SuccessTask task=new SuccessTask();
                                    // The order must match the path segments in SuccessTask:
                                    // params[0] is the student uuid, params[1] is the id the
                                    // server just returned, and params[2] is the org id.
                                    task.execute(courseInfo.getStudentUuid(), sendHomeworkId+"", courseInfo.getOrgId()+"");


                                    // Only a teacher comment (1) sets isSendWork and clears the
                                    // shared pending lists. A reply (2) leaves them untouched.
                                    if (ident_homework == 1) {
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putBoolean("isSendWork", true);
                                        editor.commit();
                                        if (YzConstant.sendHomeworks.size() > 0) {
                                            YzConstant.sendHomeworks.clear();
                                        }

                                        // sections is static, so it outlives this activity.
                                        // Resetting it here keeps the next editor from starting
                                        // with these sections.
                                        if(sections != null){

                                            sections = null;
                                        }

                                        showToast(NewHWEditMuchStudentAct1.this, "\u70b9\u8bc4\u5185\u5bb9\u53d1\u9001\u6210\u529f");
                                    }else if (ident_homework == 2) {
                                        showToast(NewHWEditMuchStudentAct1.this, "\u56de\u590d\u5185\u5bb9\u53d1\u9001\u6210\u529f");
                                    }
                                    // clear the backed-up draft
                                    backUpSP.edit().clear().commit();
                                    // The activity closes only when code is 1. On an error code or
                                    // a parse failure it stays open with its inputs intact.
                                    finishActivity();

                                } else {
                                    showToast(NewHWEditMuchStudentAct1.this, "\u53d1\u9001\u70b9\u8bc4\u5185\u5bb9\u5931\u8d25\uff01\u9519\u8bef\u7801(" + code + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after success, an error code and an exception alike, so the
                                // dialog never stays up after a response with content.
                                disDialog();
                            }

                        }
                    }
                }
        );
    }


    /**
     * Loads the student's homework into homework: scalar fields first, then the teacher
     * attachment, then the feedback, each with nested homeworks.
     */
    private void initWorkTask(){

        asynTask =new NetAsynTask(
                "get_homework_ident",
                "https://www.app-server.example:8902/AppSvr/GetStudentHomework/",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                        showDialog();
                    }
                    @Override
                    public void afterTask(String result) {
                        if(StringUtils.isBlank(result)) {
                            showToast(NewHWEditMuchStudentAct1.this, "\u83b7\u53d6\u70b9\u8bc4\u5185\u5bb9\u670d\u52a1\u5668\u51fa\u9519");
                            dismissDialog();

                        }else{
                            try {
                                JSONObject dataJson = new JSONObject(result);
                                int code = dataJson.getInt("code");
                                if (code == 1) {
                                    // getInt, getLong and getBoolean throw JSONException when a
                                    // key is missing or has the wrong type. The catch below only
                                    // logs it, handler gets no message, and homework keeps
                                    // whatever fields were already set before the throw.
                                    int scheduleId = dataJson.getInt("scheduleId");
                                    boolean multi = dataJson.getBoolean("multi");
                                    long setTime = dataJson.getLong("setTime");
                                    int grade1 = dataJson.getInt("grade1");
                                    int grade2 = dataJson.getInt("grade2");
                                    int grade3 = dataJson.getInt("grade3");
                                    int grade4 = dataJson.getInt("grade4");
                                    int purchHours = dataJson.getInt("purchHours");
                                    int passHours = dataJson.getInt("passHours");

                                    homework.setMulti(multi);
                                    homework.setSetTime(setTime);
                                    homework.setGrade1(grade1);
                                    homework.setGrade2(grade2);
                                    homework.setGrade3(grade3);
                                    homework.setGrade4(grade4);
                                    homework.setScheduleId(scheduleId);
                                    homework.setPurchHours(purchHours);
                                    homework.setPassHours(passHours);

                                    // teacher attachment
                                    JSONObject attachmentJSON = dataJson.getJSONObject("attachment");
                                    String note = attachmentJSON.getString("note");
                                    String voice = attachmentJSON.getString("voice");
                                    String voiceURL = attachmentJSON.getString("voiceURL");

                                    List<String> feedbackVideos = new ArrayList<>();
                                    JSONArray feedbackVideosJson = attachmentJSON.getJSONArray("videos");
                                    // An empty JSON array gives an empty list here, never null.
                                    for(int t=0; t< feedbackVideosJson.length(); t++){
                                        feedbackVideos.add(feedbackVideosJson.getString(t));
                                    }

                                    List<String> pictureURLs = new ArrayList<>();
                                    JSONArray picArray = attachmentJSON.getJSONArray("pictureURLs");
                                    for(int k=0; k < picArray.length(); k++){

                                        pictureURLs.add(picArray.getString(k));
                                    }

                                    // drop duplicate entries
                                    for(int i=0; i<pictureURLs.size(); i++){
                                        for(int j=0; j<pictureURLs.size(); j++){

                                            if(i != j){
                                                if(pictureURLs.get(i).equals(pictureURLs.get(j))){

                                                    // Removing by index shifts the later entries one
                                                    // place left while both loops keep running, and the
                                                    // size is read again on every pass, so the list
                                                    // shrinks during the scan.
                                                    pictureURLs.remove(j);
                                                }
                                            }
                                        }
                                    }

                                    List<String> pictureKeys = new ArrayList<>();
                                    JSONArray picKeyArray = attachmentJSON.getJSONArray("pictures");
                                    for(int l=0; l < picKeyArray.length(); l++){

                                        pictureKeys.add(picKeyArray.getString(l));
                                    }

                                    // drop duplicate entries
                                    for(int i=0; i<pictureKeys.size(); i++){
                                        for(int j=0; j<pictureKeys.size(); j++){

                                            if(i != j){
                                                if(pictureKeys.get(i).equals(pictureKeys.get(j))){

                                                    // Same in-place removal as for the picture URLs.
                                                    // Each index shift changes which element the next
                                                    // comparison reaches.
                                                    pictureKeys.remove(j);
                                                }
                                            }
                                        }
                                    }

                                    // Each nested entry has the same shape as the outer
                                    // attachment: note, voice, voiceURL, pictures, pictureURLs and
                                    // videos.
                                    JSONArray attArray = attachmentJSON.getJSONArray("homeworks");
                                    List<HomeworkTeaAttachment> teaHomeList = new ArrayList<>();
                                    for(int at=0; at< attArray.length(); at++){
                                        HomeworkTeaAttachment teaHome = new HomeworkTeaAttachment();

                                        JSONObject attObj = attArray.getJSONObject(at);
                                        String attNote = attObj.getString("note");
                                        String attVoice = attObj.getString("voice");
                                        String attVoiceURL = attObj.getString("voiceURL");

                                        List<String> attPictureKeys = new ArrayList<>();
                                        JSONArray attPicKeyArray = attObj.getJSONArray("pictures");
                                        for(int l=0; l < attPicKeyArray.length(); l++){

                                            attPictureKeys.add(attPicKeyArray.getString(l));
                                        }

                                        List<String> attPictureURLs = new ArrayList<>();
                                        JSONArray attPicArray = attObj.getJSONArray("pictureURLs");
                                        for(int k=0; k < attPicArray.length(); k++){

                                            attPictureURLs.add(attPicArray.getString(k));
                                        }

                                        List<String> attVideos = new ArrayList<>();
                                        JSONArray attVideosJson = attObj.getJSONArray("videos");
                                        for(int t=0; t < attVideosJson.length(); t++){

                                            attVideos.add(attVideosJson.getString(t));
                                        }

                                        teaHome.setNote(attNote);
                                        teaHome.setVoice(attVoice);
                                        teaHome.setVoiceURL(attVoiceURL);
                                        teaHome.setPictures(attPictureKeys);
                                        teaHome.setPictureURLs(attPictureURLs);
                                        teaHome.setVideos(attVideos);

                                        teaHomeList.add(teaHome);
                                    }

                                    attachment.setNote(note);
                                    attachment.setVoice(voice);
                                    attachment.setVoiceURL(voiceURL);
                                    attachment.setPictures(pictureKeys);
                                    attachment.setPictureURLs(pictureURLs);
                                    attachment.setVideos(feedbackVideos);
                                    attachment.setHomeworks(teaHomeList);

                                    homework.setAttachment(attachment);

                                    // feedback
                                    JSONObject feedbackJSON = dataJson.getJSONObject("feedback");
                                    String feedbackNote = feedbackJSON.getString("note");
                                    String feedbackVoice = feedbackJSON.getString("voice");
                                    String feedbackVoiceURL = feedbackJSON.getString("voiceURL");

                                    List<String> feedbackPictureURLs = new ArrayList<>();
                                    JSONArray backPicArray = feedbackJSON.getJSONArray("pictureURLs");
                                    for(int k=0; k < backPicArray.length(); k++){

                                        feedbackPictureURLs.add(backPicArray.getString(k));
                                    }

                                    List<String> feedbackPictureKeys = new ArrayList<>();
                                    JSONArray backPicKeyArray = feedbackJSON.getJSONArray("pictures");
                                    for(int l=0; l < backPicKeyArray.length(); l++){

                                        feedbackPictureKeys.add(backPicKeyArray.getString(l));
                                    }

                                    List<String> subFeedBackVideos = new ArrayList<>();
                                    JSONArray subFeedBackVideosJson = feedbackJSON.getJSONArray("videos");
                                    for(int t=0; t< subFeedBackVideosJson.length(); t++){
                                        subFeedBackVideos.add(subFeedBackVideosJson.getString(t));
                                    }

                                    // Feedback entries are parsed the same way as
                                    // attachment.homeworks above.
                                    JSONArray parentArray = feedbackJSON.getJSONArray("homeworks");
                                    List<HomeworkTeaAttachment> parentHomeList = new ArrayList<>();
                                    for(int pt=0; pt < parentArray.length(); pt++){
                                        HomeworkTeaAttachment parentHome = new HomeworkTeaAttachment();

                                        JSONObject attObj = parentArray.getJSONObject(pt);
                                        String attNote = attObj.getString("note");
                                        String attVoice = attObj.getString("voice");
                                        String attVoiceURL = attObj.getString("voiceURL");

                                        List<String> attPictureKeys = new ArrayList<>();
                                        JSONArray attPicKeyArray = attObj.getJSONArray("pictures");
                                        for(int l=0; l < attPicKeyArray.length(); l++){

                                            attPictureKeys.add(attPicKeyArray.getString(l));
                                        }

                                        List<String> attPictureURLs = new ArrayList<>();
                                        JSONArray attPicArray = attObj.getJSONArray("pictureURLs");
                                        for(int k=0; k < attPicArray.length(); k++){

                                            attPictureURLs.add(attPicArray.getString(k));
                                        }

                                        List<String> attVideos = new ArrayList<>();
                                        JSONArray attVideosJson = attObj.getJSONArray("videos");
                                        for(int t=0; t < attVideosJson.length(); t++){

                                            attVideos.add(attVideosJson.getString(t));
                                        }

                                        parentHome.setNote(attNote);
                                        parentHome.setVoice(attVoice);
                                        parentHome.setVoiceURL(attVoiceURL);
                                        parentHome.setPictures(attPictureKeys);
                                        parentHome.setPictureURLs(attPictureURLs);
                                        parentHome.setVideos(attVideos);

                                        parentHomeList.add(parentHome);
                                    }

                                    // feedback is a new object on every load, while attachment and
                                    // homework are fields that are reused, so their setters
                                    // overwrite values from the previous load.
                                    HomeworkAttachment feedback = new HomeworkAttachment();
                                    feedback.setNote(feedbackNote);
                                    feedback.setVoice(feedbackVoice);
                                    feedback.setVoiceURL(feedbackVoiceURL);
                                    feedback.setPictures(feedbackPictureKeys);
                                    feedback.setPictureURLs(feedbackPictureURLs);
                                    feedback.setVideos(subFeedBackVideos);
                                    feedback.setHomeworks(parentHomeList);

                                    homework.setFeedback(feedback);

                                    // This is sent only after homework, its attachment and its
                                    // feedback are fully filled, so whatever handles message 1 can
                                    // read all of them.
                                    handler.sendEmptyMessage(1);

                                } else {

                                    showToast(NewHWEditMuchStudentAct1.this, "\u83b7\u53d6\u70b9\u8bc4\u5185\u5bb9\u5931\u8d25\uff0c\u9519\u8bef\u7801(" + code + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dismissDialog();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Records mono AAC into the file chosen by ident_voice.
     */
    private void startRecord(){

        try{
            // MediaRecorder requires this order: source, then output format, then encoder and its
            // parameters, then output file, then prepare, then start. Reordering these calls
            // throws IllegalStateException.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 48000 bps AAC, sampled at 44100 Hz in mono.
            mRecorder.setAudioEncodingBitRate(48000);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioChannels(1);
            // If ident_voice is neither 1 nor 2, no output file is set, so prepare throws and the
            // error is only logged.
            if(ident_voice == 1){
                mRecorder.setOutputFile(recordFilePath);
            }else if(ident_voice == 2){
                mRecorder.setOutputFile(recordFilePath2);
            }
            mRecorder.prepare();
            mRecorder.start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the recorder only if one exists, so it is harmless to call twice.
     */
    private void stopRecord(){

        try{
            if(mRecorder !=null){
                // stop throws if nothing valid was recorded, for example when it is called right
                // after start. The exception is only logged.
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays back the file chosen by ident_voice, using a new MediaPlayer on each call.
     */
    private void startPlayRecord(){

        mPlayer = new MediaPlayer();
        try {
            mPlayer.reset();
            if(ident_voice == 1){
                mPlayer.setDataSource(recordFilePath);
            }else if(ident_voice == 2){
                mPlayer.setDataSource(recordFilePath2);
            }

            if(!mPlayer.isPlaying()){
                mPlayer.prepare();
                mPlayer.start();
                if(ident_voice == 1){
                    // The listener is picked by ident_voice so that the matching flag is restored:
                    // isPlay for recordFilePath and isPlay2 for recordFilePath2.
                    mPlayer.setOnCompletionListener(new MyMediaPlayerListener());
                }else if(ident_voice == 2){
                    mPlayer.setOnCompletionListener(new MyMediaPlayerListener2());
                }

            }else{
                mPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plays the recording shown in a list item.
     */
    private void startPlayPageRecord(MainPointAdapter.ViewHolder2 holder2){

        mPlayer = new MediaPlayer();
        try {
            mPlayer.reset();
            // List-item playback always uses recordFilePath, whatever ident_voice holds.
            mPlayer.setDataSource(recordFilePath);
            if(!mPlayer.isPlaying()){
                mPlayer.prepare();
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MyPageMediaPlayerListener(holder2));
            }else{
                mPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
