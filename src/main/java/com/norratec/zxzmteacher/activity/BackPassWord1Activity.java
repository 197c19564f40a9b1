/*
 * First step of password recovery: it takes a phone number, checks it, and asks the server to send
 * a verification code. The phone and client type "2" go into the shared `YzConstant.backPassMap`,
 * which the later steps extend and resend. A server code of 1 moves on to step two. The static
 * `instance` lets the final step close this screen.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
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

public class BackPassWord1Activity extends BaseActivity {

	private Button back_password_bt;
	NetAsynTask asynTask;
	/**
	 * Set in `onCreate` and cleared in `onDestroy`, so it is non-null only while this screen
	 * exists.
	 */
	public static BackPassWord1Activity instance=null;
	private EditText back_password_phone;
	private TextView titleText;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_password_1);
		instance=this;
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	private void initView(){
		back_password_phone=(EditText) findViewById(R.id.back_password_phone);
		back_password_bt=(Button) findViewById(R.id.back_password_bt);
		titleText = (TextView) this.findViewById(R.id.titleText);
		backButton = (Button) this.findViewById(R.id.backButton);

		titleText.setText("找回密码");
		backButton.setVisibility(View.VISIBLE);

		back_password_bt.setOnClickListener(new BackPasswordClickListener());
		backButton.setOnClickListener(new BackPasswordClickListener());
	}
	
	private void initTask(){
		asynTask=new NetAsynTask("back_pass_ident", "https://www.app-server.example:8902/AppSvr/Password/", new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				showDialog();
			}
			
			@Override
			public void afterTask(String result) {
				// The reply must be a bare integer. For example, "28" shows the six-codes-per-day
				// limit dialog, and any other number is reported as an unknown user.
				try {
					int code=Integer.parseInt(result);
					if(code==1){
						Intent intent=new Intent(BackPassWord1Activity.this,BackPassWord2Activity.class);
						startActivity(intent);
					}else if (code == 28) {
						Utils.createDialog(BackPassWord1Activity.this, "每天最多只能获取6次验证码，请明天再试");
					} else {
						showToast(BackPassWord1Activity.this, "用户名不存在！");
					}
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					showToast(BackPassWord1Activity.this, "网络异常，请稍后重试");
				}
				
			}
		});
	}
	
	
	
	/**
	 * One listener serves both buttons and branches on the clicked view's id.
	 */
	class BackPasswordClickListener implements View.OnClickListener{

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch(v.getId()){
			case R.id.back_password_bt:
				String phone=back_password_phone.getText().toString().trim();
				if(checkData(phone)){
					YzConstant.backPassMap.put("userPhone", phone);
					YzConstant.backPassMap.put("clientType", "2");
					// A fresh task is built for each submit.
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
	 * Rejects a blank phone number as well as one that `StringUtils.isMobile` does not accept.
	 */
	private boolean checkData(String phone) {
		if(StringUtils.isBlank(phone)||!StringUtils.isMobile(phone)){
			Utils.createDialog(BackPassWord1Activity.this, "手机号不合法");
			return false;
		}else{
			return true;
		}
	}
	
}
