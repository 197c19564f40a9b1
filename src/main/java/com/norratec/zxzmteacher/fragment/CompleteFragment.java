/*
 * Shows one contest's header and the children and teachers signed up for it, taken either from
 * values saved in the "userInfo" preferences or from a server request. onCreateView binds the
 * views, then initData picks the source: a saved sub-item id starts a NetAsynTask whose callback
 * parses the JSON reply into contestInfo, ctSignedInfoList, childList and teacherList. Without
 * that id, the saved banner, title, time text, project, fee and a stored child list are used
 * directly. Both paths end by posting an empty message to handler, which fills the header and
 * attaches new adapters to the two list views. Lifecycle and visibility changes are forwarded to
 * VdsAgent.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.ContestInfo;
import com.norratec.zxzmteacher.entity.CtSignedInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class CompleteFragment extends Fragment {

    private FragmentActivity activity;
    private ProgressDialog dialog;
    private SharedPreferences sp;
    private String userUuid;
    /**
     * Contest id from preferences, -1 when the key is missing; it is sent as a request parameter.
     */
    private int id;
    /**
     * Decides the data source in initData: -1 means use the saved preference values, any other
     * value means query the server.
     */
    private int subItemId;

    private NetAsynTask asynTask;
    /**
     * Holds one entry per signup in the server reply; handler reads only the first entry for the
     * project and fee lines.
     */
    private List<CtSignedInfo> ctSignedInfoList = new ArrayList<>();
    /**
     * Starts as an empty object so the preference path can fill it in place; the network path
     * replaces it with a new instance.
     */
    private ContestInfo contestInfo = new ContestInfo();

    private TextView tv_Title;
    private TextView tv_Time;
    private TextView tv_Project;
    private TextView tv_Name;
    private TextView tv_SubItemFee;
    private RoundImageView rv_Game;
    private RoundImageView rv_Icon;
    private MyListView child_ListView;
    private MyListView teacher_ListView;
    private ChildAdapter childAdapter;
    private TeacherAdapter teacherAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_complete, null);
        // initView must run before initData, because the preference path in initData writes
        // straight into tv_Project and tv_SubItemFee.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {

        // The dialog is shown in the task's beforeTask and closed by afterTask on a blank reply, a
        // non-1 code, a parse exception or success.
        dialog = new ProgressDialog(activity);
        dialog.setMessage("请稍等...");

        tv_Title = (TextView) view.findViewById(R.id.tv_Title);
        tv_Time = (TextView) view.findViewById(R.id.tv_Time);
        tv_Project = (TextView) view.findViewById(R.id.tv_Project);
        tv_Name = (TextView) view.findViewById(R.id.tv_Name);
        tv_SubItemFee = (TextView) view.findViewById(R.id.tv_SubItemFee);
        rv_Game = (RoundImageView) view.findViewById(R.id.rv_Game);
        rv_Icon = (RoundImageView) view.findViewById(R.id.rv_Icon);
        rv_Game.setType(1);
        child_ListView = (MyListView) view.findViewById(R.id.child_ListView);
        teacher_ListView = (MyListView) view.findViewById(R.id.teacher_ListView);
    }

    private void initEvent() {

    }

    private void initData() {

        // The three keys read here pick the path below; userUuid falls back to an empty string if
        // none was saved.
        sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");
        id = sp.getInt("contestId", -1);
        subItemId = sp.getInt("contestSubItemId", -1);
        if(subItemId != -1) {

            getSignUpContest();
        } else {

            String contestBannerURL = sp.getString("contestBannerURL","");
            String contestTime = sp.getString("contestTime", "");
            String contestTitle = sp.getString("contestTitle", "");
            contestInfo.setBannerURL(contestBannerURL);
            contestInfo.setTitle(contestTitle);
            // The saved time text goes into content; handler shows non-null content as it is
            // instead of building a range from start and end times.
            contestInfo.setContent(contestTime);

            String project = sp.getString("project", "");
            tv_Project.setText(project);

            int subItemFee = sp.getInt("subItemFee", -1);
            // Shows the saved fee with nothing subtracted, unlike the server path, e.g. 50 gives
            // "￥50"; a missing key gives -1.
            tv_SubItemFee.setText("报名费：￥"+subItemFee);

            // Replaces the childList object with the stored list; teacherList stays empty on this
            // path, so the teacher list shows no rows.
            childList = (List<StudentDetails>) Utils.readList("childList");

            // Rendering goes through handler so both paths share the same header and adapter code.
            handler.sendEmptyMessage(0);
        }
    }

    //查询赛事详情和已报名的孩子
    private void getSignUpContest() {

        // Request parameters: fixed client type "2", the saved user id, and the contest and
        // sub-item ids under YzConstant keys.
        Map<String, Object> parentMap = new HashMap<String, Object>();
        parentMap.put("clientType", "2");
        parentMap.put("userUuid", userUuid);
        parentMap.put(YzConstant.CONTESTID, id);
        parentMap.put(YzConstant.SUBITEMID, subItemId);

        // A new task is built for each query before execute is called on it.
        initSignUpContestTask();
        asynTask.execute(parentMap);
    }

    private void initSignUpContestTask() {

        asynTask = new NetAsynTask(YzConstant.FIND_GETSIGNUPCONTEST_IDENT, "https://www.app-server.example:8902/AppSvr/GetSignedContest/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {

                if (dialog != null) {
                    VdsAgent.showDialog(dialog);
                }
            }

            @Override
            public void afterTask(String result) {

                try {


                    // A blank reply only closes the dialog: no message is posted, so no adapters
                    // are attached.
                    if (StringUtils.isBlank(result)) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {

                        JSONObject data = new JSONObject(result);
                        int code = data.getInt("code");
                        // Only code 1 is handled as success; any other code just closes the
                        // dialog.
                        if (code == 1) {

                            JSONObject contests = data.getJSONObject("contest");
                            // This local id shadows the field of the same name and is only copied
                            // into contestInfo.
                            int id = contests.getInt("id");
                            String orgName = contests.getString("orgName");
                            String title = contests.getString("title");
                            String bannerURL = contests.getString("bannerURL");
                            long startTime = contests.getLong("startTime");
                            long endTime = contests.getLong("endTime");
                            contestInfo = new ContestInfo();
                            contestInfo.setId(id);
                            contestInfo.setOrgName(orgName);
                            contestInfo.setTitle(title);
                            contestInfo.setBannerURL(bannerURL);
                            contestInfo.setStartTime(startTime);
                            contestInfo.setEndTime(endTime);


                            // Each signup adds one entry to ctSignedInfoList, childList and
                            // teacherList. Index i in all three lists therefore refers to the same
                            // signup. The lists are cleared first, then appended to.
                            JSONArray jsonArray = data.getJSONArray("signeds");
                            ctSignedInfoList.clear();
                            childList.clear();
                            teacherList.clear();
                            // Each getString or getInt throws if its key is missing; the catch
                            // below then runs with the lists holding only the entries appended so
                            // far, and no message is posted.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                CtSignedInfo ctSignedInfo = new CtSignedInfo();
                                JSONObject signeds = jsonArray.getJSONObject(i);
                                String studentName = signeds.getString("studentName");
                                int studentSex = signeds.getInt("studentSex");
                                String studentIconURL = signeds.getString("studentIconURL");
                                String teacherName = signeds.getString("teacherName");
                                int teacherSex = signeds.getInt("teacherSex");
                                String teacherPhotoURL = signeds.getString("teacherPhotoURL");
                                String itemName = signeds.getString("itemName");
                                String subItemName = signeds.getString("subItemName");
                                int subItemFee = signeds.getInt("subItemFee");
                                int subItemPurch = signeds.getInt("subItemPurch");
                                ctSignedInfo.setItemName(itemName);
                                ctSignedInfo.setSubItemName(subItemName);
                                ctSignedInfo.setSubItemFee(subItemFee);
                                ctSignedInfo.setSubItemPurch(subItemPurch);

                                ctSignedInfoList.add(ctSignedInfo);

                                StudentDetails childrenInfo = new StudentDetails();
                                childrenInfo.setName(studentName);
                                childrenInfo.setSex(studentSex);
                                childrenInfo.setIconURL(studentIconURL);
                                childList.add(childrenInfo);

                                TeacherInfo teacherInfo = new TeacherInfo();
                                teacherInfo.setName(teacherName);
                                teacherInfo.setSex(teacherSex);
                                teacherInfo.setIconURL(teacherPhotoURL);
                                teacherList.add(teacherInfo);

                            }
                            // The message is only queued here; rendering happens when handler
                            // processes it, after the dialog has been closed.
                            handler.sendEmptyMessage(0);
                            dialog.dismiss();
                        } else {

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
                catch (Exception e) {

                    // Any JSON error lands here; contestInfo may already be replaced and the lists
                    // partly filled, but nothing is redrawn.
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread creating the
     * fragment; msg.what is never read, so any message triggers a full refresh.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            String bannerURL;
            if(contestInfo != null) {

                bannerURL = contestInfo.getBannerURL();
                // A blank banner URL skips loading and leaves rv_Game with its layout image.
                if(!StringUtils.isBlank(bannerURL)){

                    Picasso.with(activity)
                            .load(bannerURL)
                            .placeholder(R.drawable.pic_failed_1)
                            .error(R.drawable.pic_failed_1)
                            .into(rv_Game);
                }

                // The title is wrapped in 【】 brackets, e.g. "Chess" becomes "【Chess】".
                tv_Title.setText("【" +contestInfo.getTitle() + "】");
                // Only the network path leaves content unset, so this branch formats the start and
                // end times; the preference path reaches the else branch.
                if(contestInfo.getContent() == null) {

                    // Both timestamps are formatted with DateUtil.df6 and joined with a hyphen.
                    tv_Time.setText("活动时间：" + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getStartTime()) + "-" + DateUtil.formatDateLong(DateUtil.df6, contestInfo.getEndTime()));
                    if (!ctSignedInfoList.isEmpty()) {
                        CtSignedInfo ctSignedInfo = ctSignedInfoList.get(0);
                        tv_Project.setText(ctSignedInfo.getItemName() + "  " + ctSignedInfo.getSubItemName());
                        // Shows the fee minus subItemPurch for the first signup, e.g. fee 100 and
                        // purch 30 gives "￥70".
                        tv_SubItemFee.setText("报名费：￥" + (ctSignedInfo.getSubItemFee() - ctSignedInfo.getSubItemPurch()));
                    }
                } else {

                    tv_Time.setText(contestInfo.getContent());
                }
            }
            // New adapters are created on every message, so both lists are rebuilt from the
            // current list contents.
            childAdapter = new ChildAdapter();
            child_ListView.setAdapter(childAdapter);
            teacherAdapter = new TeacherAdapter();
            teacher_ListView.setAdapter(teacherAdapter);
        };
    };

    /**
     * Both lists are emptied and refilled by the network callback, so the adapters keep the same
     * objects; the preference path swaps childList for a different object.
     */
    private List<StudentDetails> childList = new ArrayList<StudentDetails>();
    private List<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle override calls super first, then reports the same event to VdsAgent.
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

    class ChildAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // The null check covers a null result from Utils.readList on the preference path.
            return childList != null ? childList.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return childList != null ? childList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its views cached in a tag only when
            // convertView is null; otherwise the cached holder is reused.
            if(convertView == null) {

                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_child, null);
                holder.iv_Sex = (ImageView) convertView.findViewById(R.id.iv_Sex);
                holder.rv_Icon = (RoundImageView) convertView.findViewById(R.id.rv_Icon);
                holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Every bound field is overwritten on each call, so a recycled row keeps no data from
            // its earlier position.
            StudentDetails studentDetails = childList.get(position);
            holder.tv_Name.setText(studentDetails.getName());
            // A sex value of 1 shows the boy drawable; any other value shows the girl drawable.
            holder.iv_Sex.setBackgroundResource(studentDetails.getSex()==1 ? R.drawable.boy : R.drawable.girl);
            // Picasso refuses an empty path; null shows the placeholder.
            Picasso.with(activity)
                    .load(StringUtils.isBlank(studentDetails.getIconURL()) ? null : StringUtils.thumbUrl(studentDetails.getIconURL()))
                    .placeholder(R.drawable.pic_failed_1)
                    .error(R.drawable.pic_failed_1)
                    .into(holder.rv_Icon);
            return convertView;
        }
    }

    class ViewHolder {

        public TextView tv_Name;
        public ImageView iv_Sex;
        public RoundImageView rv_Icon;
    }

    class TeacherAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return teacherList != null ? teacherList.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return teacherList != null ? teacherList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewTeacherHolder holder = null;
            if(convertView == null) {

                holder = new ViewTeacherHolder();
                // Teacher rows reuse the child row layout, so the holder looks up the same three
                // view ids.
                convertView = View.inflate(getActivity(), R.layout.item_child, null);
                holder.iv_Sex = (ImageView) convertView.findViewById(R.id.iv_Sex);
                holder.rv_Icon = (RoundImageView) convertView.findViewById(R.id.rv_Icon);
                holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
                convertView.setTag(holder);
            } else {

                holder = (ViewTeacherHolder) convertView.getTag();
            }

            TeacherInfo teacherInfo = teacherList.get(position);
            holder.tv_Name.setText(teacherInfo.getName());
            // Same rule as for children: 1 picks the boy drawable, anything else the girl
            // drawable.
            holder.iv_Sex.setBackgroundResource(teacherInfo.getSex()== 1 ? R.drawable.boy : R.drawable.girl);
            // Teacher photos load from the full URL, whereas child icons first go through
            // StringUtils.thumbUrl; a blank URL becomes null and shows the placeholder.
            Picasso.with(activity)
                    .load(StringUtils.isBlank(teacherInfo.getIconURL()) ? null : teacherInfo.getIconURL())
                    .placeholder(R.drawable.pic_failed_1)
                    .error(R.drawable.pic_failed_1)
                    .into(holder.rv_Icon);
            return convertView;
        }
    }

    /**
     * Has the same fields as ViewHolder, but as its own type so the cast in TeacherAdapter matches
     * the tag it set.
     */
    class ViewTeacherHolder {

        public TextView tv_Name;
        public ImageView iv_Sex;
        public RoundImageView rv_Icon;
    }
}
