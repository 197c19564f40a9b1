/*
 * Shows a searchable list of cloud-class resources for the signed-in user and opens a detail
 * screen for a tapped row. When the view is created, the user id is read from the "userInfo"
 * preferences. Only if it is non-blank is a shared parameter map built and a first request
 * started. The search button and the keyboard search action both write the query into that same
 * map and start a new task. The task callback parses the JSON into `cloudClass` and posts message
 * 1 to `handler`, which swaps in a new list and adapter or shows the empty layout.
 * `ButterKnife.bind` must run before `findViews`, which uses bound views, and `findViews` before
 * `setListener`, which uses `work_list`.
 */
package com.norratec.zxzmteacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.CloudClassInfoAct;
import com.norratec.zxzmteacher.entity.ResCloudClass;
import com.norratec.zxzmteacher.entity.ResCloudClassInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.RoundImageView;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云课堂
 */
@Instrumented
public class FragmentCloudClass extends Fragment {

    /**
     * Root view inflated in onCreateView; findViews and the adapter's row inflation depend on it,
     * so nothing here works before onCreateView has assigned it.
     */
    private View layout;
    SharedPreferences sp;
    /**
     * Request parameters shared by the first load and every later search. The map is created only
     * when a user id is stored, so a null map makes both search paths return early. Each search
     * overwrites "search_text" in place, so the next task always sends the latest query.
     */
    private Map<String, Object> params;
    private TextView titleText;
    protected int begin = 0;
    /**
     * Replaced by a new instance each time results arrive, rather than being told its data
     * changed.
     */
    private WorkAdapter adapter;
    /**
     * These ButterKnife fields are valid only between bind in onCreateView and unbind in
     * onDestroyView.
     */
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.bt_search)
    Button btSearch;
    @BindView(R.id.view_line)
    View viewBottom;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;

    /**
     * Looked up by id instead of being bound, so unbind does not clear it.
     */
    private PullToRefreshListView work_list;
    private NetAsynTask asynTask;
    /**
     * Latest parsed response; written in the task callback and read by the handler for message 1.
     */
    private ResCloudClass cloudClass;
    /**
     * Starts as an empty list so the first adapter has data to show before any response. The
     * handler replaces it with the response list, and the click handler indexes the same list the
     * current adapter shows.
     */
    private List<ResCloudClassInfo> workList;

    private static final int COUNT = 10;
    Unbinder unbinder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container, no view is made, nothing is bound and no request is sent.
        if (container == null) {
            return null;
        }
        layout = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_cloud_class, container, false);
        // Binding must come before findViews, which touches etSearch and viewBottom.
        unbinder = ButterKnife.bind(this, layout);
        findViews();
        begin = 0;
        setListener();
        return layout;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);

        super.onResume();
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);

        super.onPause();
    }

    /**
     * Sets the title, hides the bottom line, starts the first load when a user id exists, and
     * attaches the text watcher and the initial adapter.
     */
    private void findViews() {
        workList = new ArrayList<ResCloudClassInfo>();
        titleText = (TextView) layout.findViewById(R.id.titleText);
        titleText.setText("云课堂");
        viewBottom.setVisibility(View.GONE);

        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userUuid = sp.getString("userUuid", "");
        // With a blank or missing id (default ""), params stays null: no first request is made and
        // searches do nothing.
        if (StringUtils.isNotBlank(userUuid)) {
            params = new HashMap<String, Object>();
            params.put("clientType", 1);
            // An empty search_text asks for the unfiltered list.
            params.put("search_text", "");
            params.put("userUuid", userUuid);
            // A new task is built before each execute rather than an existing one being reused.
            initTask();
            asynTask.execute(params);

        }
        work_list = (PullToRefreshListView) layout.findViewById(R.id.work_list);

        etSearch.addTextChangedListener(textWatcher);
        // The adapter keeps a reference to this same list; it does not copy it.
        adapter = new WorkAdapter(workList);
        work_list.setAdapter(adapter);

    }

    private void setListener() {
        work_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // the list has a pull-to-refresh header at position 0
                ResCloudClassInfo workInfo = workList.get(position - 1);
                Intent intent = new Intent(getActivity(), CloudClassInfoAct.class);
                Bundle bundle = new Bundle();
                // The selected item travels to the detail screen as a Serializable extra under the
                // key "workInfo". For example, a tap at position 3 sends workList index 2.
                bundle.putSerializable("workInfo", workInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the search action as handled; any other action id returns
                // false and is left to the default handling.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimming turns a whitespace-only query into "", which requests the
                    // unfiltered list.
                    String searchText = v.getText().toString().trim();
                    if (params == null) {
                        return flag;
                    }
                    params.put("search_text", searchText);
                    initTask();
                    asynTask.execute(params);
                    flag = true;
                }
                return flag;
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Same request path as the keyboard search action, started from the button.
                String searchText = etSearch.getText().toString().trim();
                if (params == null) {
                    return;
                }
                params.put("search_text", searchText);
                initTask();
                asynTask.execute(params);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Clearing the text only resets the field and icon; the list keeps the last
                // results until another search is sent.
                etSearch.setText("");
                ivDelete.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the delete icon only while the trimmed text is non-blank; for example "  " hides it
     * and " a" shows it.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String strSearch = s.toString().trim();
            if (StringUtils.isBlank(strSearch)) {
                ivDelete.setVisibility(View.GONE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds one row per ResCloudClassInfo from the list given at construction; getItemId simply
     * returns the position.
     */
    class WorkAdapter extends BaseAdapter {
        List<ResCloudClassInfo> dataList;


        public WorkAdapter(List<ResCloudClassInfo> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and their child views are cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            ViewHolder itemViewHolder = null;
            if (convertView == null) {
                itemViewHolder = new ViewHolder();
                convertView = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.fragment_cloud_item, parent, false);
                itemViewHolder.tv_CourseName = (TextView) convertView
                        .findViewById(R.id.tv_CourseName);
                itemViewHolder.publish_work_connect = (TextView) convertView
                        .findViewById(R.id.publish_work_connect);
                itemViewHolder.rv_Picture = (RoundImageView) convertView
                        .findViewById(R.id.rv_Picture);
                itemViewHolder.publish_work_time = (TextView) convertView
                        .findViewById(R.id.publish_work_time);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ViewHolder) convertView.getTag();
            }
            ResCloudClassInfo classInfo = dataList.get(position);
            //加载图片
            if (StringUtils.isNotBlank(classInfo.getMainPicture())) {
                Picasso.with(getActivity()).load(classInfo.getMainPicture()).placeholder(R.drawable.pic_jg_failed)
                        .error(R.drawable.pic_jg_failed).into(itemViewHolder.rv_Picture);
            } else {
                itemViewHolder.rv_Picture.setImageResource(R.drawable.pic_jg_failed);
            }
            itemViewHolder.tv_CourseName.setText(classInfo.getTitle());
            // Presentation is shown only when it is non-blank; otherwise the text is cleared.
            if (StringUtils.isNotBlank(classInfo.getPresentation())) {
                itemViewHolder.publish_work_connect.setText(classInfo.getPresentation());
            } else {
                itemViewHolder.publish_work_connect.setText("");
            }
            // Full-width commas in the label become " | ", so "A，B" is shown as "A | B".
            itemViewHolder.publish_work_time.setText(classInfo.getLabel().replaceAll("，", " | "));
            return convertView;
        }

    }

    /**
     * Holds the four child views of one row, stored as the row's tag.
     */
    class ViewHolder {
        TextView publish_work_connect;
        RoundImageView rv_Picture;
        TextView tv_CourseName;
        TextView publish_work_time;
    }

    /**
     * Applies parsed results to the views; only message 1 is handled. The Handler binds to the
     * looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 结果回来时已切到别的标签：页面已销毁，ButterKnife 已解绑，不再更新
                    if (emptyLayout == null) {
                        break;
                    }
                    // workList is reassigned so the item-click lookup reads the same list the new
                    // adapter displays.
                    workList = cloudClass.getData();
                    if (workList != null && workList.size() > 0) {
                        work_list.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        adapter = new WorkAdapter(workList);
                        work_list.setAdapter(adapter);
                    } else {
                        // A null or empty data list hides the list and shows the empty layout.
                        work_list.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Builds a fresh network task for the resource-list endpoint. Its callback parses the response
     * and signals the handler.
     */
    private void initTask() {
        asynTask = new NetAsynTask("classInfo_ident", "https://www.cloudclass.example/app/resourse/getResourseListByOrgId", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                // A blank result does nothing: no refresh completion, no handler message, and the
                // list stays as it was.
                if (!StringUtils.isBlank(result)) {
                    try {
                        Gson gson = new Gson();
                        // Malformed JSON or any other exception in this block is printed and
                        // swallowed, leaving the displayed list unchanged.
                        cloudClass = gson.fromJson(result, ResCloudClass.class);
                        // A null data list is logged as 0 and still reaches the handler.
                        System.out.println("数据：" + (cloudClass.getData() == null ? 0 : cloudClass.getData().size()));
                        work_list.onRefreshComplete();
                        // The views are updated through the handler rather than directly in this
                        // callback.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * After unbind the bound fields are null, which is the handler's signal to skip updates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Forwards hidden and visible-hint changes to VdsAgent so analytics follow tab switches.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
