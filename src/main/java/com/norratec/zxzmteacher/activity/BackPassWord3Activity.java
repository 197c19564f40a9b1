/*
 * Final input step of password recovery: it validates a new password typed twice and submits it
 * with the map built in earlier steps. The map carries phone, client type and check code, plus the
 * new "password". The password is held in `pendingPassword` and is written to the "userInfo"
 * preferences only after the server replies 1, which then opens the success screen.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;

public class BackPassWord3Activity extends BaseActivity {

	private Button back_passwrod_bt_3;
	NetAsynTask asynTask;
	public static BackPassWord3Activity instance=null;
	private EditText back_passwork_newpass;
	private EditText back_passwork_confir_newpass;
	private TextView titleText;
	private Button backButton;
	private SharedPreferences sp;
	/**
	 * Holds the submitted password until the server confirms the change, so a rejected change
	 * never reaches preferences.
	 */
	private String pendingPassword;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_password_3);
		instance=this;
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		instance=null;
	}
	private void initView(){
		back_passwork_newpass=(EditText) findViewById(R.id.back_passwork_newpass);
		back_passwork_confir_newpass=(EditText) findViewById(R.id.back_passwork_confir_newpass);
		back_passwrod_bt_3=(Button) findViewById(R.id.back_passwrod_bt_3);
		titleText = (TextView) this.findViewById(R.id.titleText);
		backButton = (Button) this.findViewById(R.id.backButton);

		titleText.setText("设置新密码");
		backButton.setVisibility(View.VISIBLE);

		back_passwrod_bt_3.setOnClickListener(new BackPasswordClickListener());
		backButton.setOnClickListener(new BackPasswordClickListener());
	}
	private void initTask(){
		asynTask=new NetAsynTask("back_pass_ident_3", "https://www.app-server.example:8902/AppSvr/Password/", new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				showDialog();
				
			}
			
			@Override
			public void afterTask(String result) {
				int code;
				try {
					code=Integer.parseInt(result);
				} catch (NumberFormatException e) {
					dismissDialog();
					showToast(BackPassWord3Activity.this, "网络异常，请稍后重试");
					return;
				}
				if(code==1){
					// `commit` writes synchronously, so the stored password is updated before the
					// success screen starts.
					sp=getSharedPreferences("userInfo", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("password", pendingPassword);
					edit.commit();
					Intent intent=new Intent(BackPassWord3Activity.this,BackPassWord4Activity.class);
					startActivity(intent);
					dismissDialog();
				}else{
					// Any reply other than 1 leaves the stored password untouched.
					Utils.createDialog(BackPassWord3Activity.this, "密码修改不成功！");
				}
				dismissDialog();
				
				
			}
		});
	}
	
	
	class BackPasswordClickListener implements View.OnClickListener{

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch(v.getId()){
			case R.id.back_passwrod_bt_3:
				String newpass=back_passwork_newpass.getText().toString().trim();
				String confir_pass=back_passwork_confir_newpass.getText().toString().trim();
				
				if(checkData(newpass,confir_pass)){
					YzConstant.backPassMap.put("password", newpass);
					pendingPassword = newpass;
					initTask();
					asynTask.execute(YzConstant.backPassMap);
				}else{
					return;
				}
				break;
			case R.id.backButton:
				finishActivity();
				break;
			}
		}
		
		
	}
	/**
	 * Checks run in order: both fields non-blank, then equal, then the length check with bounds 6
	 * and 20, and only the first failure is reported.
	 */
	private boolean checkData(String newpass, String confir_pass) {
		if(StringUtils.isBlank(newpass)||StringUtils.isBlank(confir_pass)){
			Utils.createDialog(BackPassWord3Activity.this, "密码不能为空！");
			return false;
		}else if(!newpass.equals(confir_pass)){
			Utils.createDialog(BackPassWord3Activity.this, "两次输入的密码不一致！");
			return false;
		}else if(!StringUtils.validateLength(newpass, 6, 20)){
			Utils.createDialog(BackPassWord3Activity.this, "您输入的密码不合法！");
			return false;
		}else{
			return true;
		}
	}
	
}
