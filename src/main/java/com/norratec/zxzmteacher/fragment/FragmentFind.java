/*
 * Shows the "发现" menu tab, where each row opens a different activity. A single FindClickListener
 * serves four rows and picks the target by view id. The schedule row and the datum row each get
 * their own listener. KeBiaoRightButtonListener starts CaptureActivity for a result with
 * SCAN_CODE, and onActivityResult shows the scanned text or a fixed no-result message as a toast.
 * The user id is read from the "userInfo" preferences when the view is built. The lifecycle
 * overrides forward visibility changes to VdsAgent.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.CaptureActivity;
import com.norratec.zxzmteacher.activity.FindMyOrgActivity;
import com.norratec.zxzmteacher.activity.FindPeixunActivity;
import com.norratec.zxzmteacher.activity.FindTeacherActivity;
import com.norratec.zxzmteacher.activity.FindTodayKCActivity;
import com.norratec.zxzmteacher.activity.KeBiaoActivity;
import com.norratec.zxzmteacher.activity.SchoolDatumActivity;
import com.norratec.zxzmteacher.utils.Utils;

@Instrumented
public class FragmentFind extends Fragment {

    private View layout;
    private SharedPreferences sp;
    /**
     * Request code for the scan activity; onActivityResult acts only on this code.
     */
    public static final int SCAN_CODE = 1;


    private LinearLayout find_teacher_linear, find_zhao_linear, find_kebiao_linear, find_day_kc, find_my_jq_linear, find_quan_linear;

    private TextView titleText;

    private Button titleRightButton;

    /**
     * Filled in findViews from the "userInfo" preferences; it is "" when no id is stored.
     */
    private String userUuid = null;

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
        // With no container, no view is made and no listeners are attached.
        if (container == null) {
            return null;
        }
        layout = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_find, container, false);
        findViews();
        setListener();
        return layout;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);

        super.onResume();
    }

    private void findViews() {
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");
        titleText = (TextView) layout.findViewById(R.id.titleText);
        titleText.setText("发现");
        find_teacher_linear = (LinearLayout) layout.findViewById(R.id.find_teacher_linear);
        find_zhao_linear = (LinearLayout) layout.findViewById(R.id.find_zhao_linear);
        find_kebiao_linear = (LinearLayout) layout.findViewById(R.id.find_kebiao_linear);
        find_day_kc = (LinearLayout) layout.findViewById(R.id.find_day_kc);
        find_my_jq_linear = (LinearLayout) layout.findViewById(R.id.find_my_jq_linear);
        find_quan_linear = (LinearLayout) layout.findViewById(R.id.find_quan_linear);

    }

    private void setListener() {
        // One listener instance is shared by four rows; onClick tells them apart by view id.
        FindClickListener find = new FindClickListener();
        find_teacher_linear.setOnClickListener(find);
        find_zhao_linear.setOnClickListener(find);
        find_kebiao_linear.setOnClickListener(new KeBiaoClickListener());
        find_quan_linear.setOnClickListener(new CaiyiQuanClickListener());
        find_day_kc.setOnClickListener(find);
        find_my_jq_linear.setOnClickListener(find);
    }


    class FindClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent();
            // A click whose view id is not one of the four cases builds an intent but starts
            // nothing.
            switch (v.getId()) {
                case R.id.find_teacher_linear:
                    intent.setClass(getActivity(), FindTeacherActivity.class);
                    startActivity(intent);
                    break;
                case R.id.find_zhao_linear:
                    intent.setClass(getActivity(), FindPeixunActivity.class);
                    startActivity(intent);
                    break;
                case R.id.find_day_kc:
                    intent.setClass(getActivity(), FindTodayKCActivity.class);
                    startActivity(intent);
                    break;
                case R.id.find_my_jq_linear:
                    intent.setClass(getActivity(), FindMyOrgActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    class KeBiaoClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            Intent intent = new Intent(getActivity(), KeBiaoActivity.class);
            startActivity(intent);
        }
    }

    class CaiyiQuanClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            Intent intent = new Intent(getActivity(), SchoolDatumActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the scanner and waits for its result under SCAN_CODE.
     */
    class KeBiaoRightButtonListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, SCAN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case SCAN_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    // A successful scan delivers its text in the "scan_result" extra, which is
                    // shown as a toast.
                    String result = data.getStringExtra("scan_result");
                    Utils.toast(getActivity(), result);
                } else if (resultCode == getActivity().RESULT_CANCELED) {
                    // A cancelled scan shows a fixed message; any other result code shows nothing.
                    Utils.toast(getActivity(), "没有扫描出结果");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Forwards hidden, pause and visible-hint changes to VdsAgent for analytics.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
