/*
 * Settings screen with one on/off preference saved through Constant.setIsR. It has links to the
 * help, about and IntroActivity screens and a balance label filled in by an asynchronous remote
 * query. The checkbox listener is the only place the preference is saved and a toast shown.
 * Tapping the tvAuto label just flips the checkbox, so that same listener runs.
 */
package com.teltenor.sichuan.jsp.ebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenor.sichuan.jsp.common.Constant;
import com.teltenor.sichuan.jsp.common.ExitApplication;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 功能描述 : 我的活动页
 */
public class MySActivity extends Activity {
	
	/**
	 * Assigned later in onCreate than the tvAuto listener that reads it; this works because that
	 * listener only runs on a later tap.
	 */
	private CheckBox chkAuto;
	
	private TextView tvAbout;
	
	private TextView tvAuto;
	
	private TextView tvHelp;
	
	private Button btnExit;
	
	private TextView tvLove;
	
	private LinearLayout llMore; 

	/* （非 Javadoc）
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExitApplication.getInstance().addActivity(MySActivity.this);
		//获取控件
		tvAuto = (TextView) findViewById(R.id.tvAuto);
		tvAuto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inverts the current state; setChecked then triggers the change listener, which
				// saves the setting and shows the toast.
				boolean checked = chkAuto.isChecked();
				// 由复选框的监听保存设置并提示
				if(!checked){
					chkAuto.setChecked(true);
				}else{
					chkAuto.setChecked(false);
				}
			}
		});
		
		tvHelp = (TextView) findViewById(R.id.tvHelp);
		tvHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MySActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		tvAbout = (TextView) findViewById(R.id.tvAbout);
		tvAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MySActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		tvLove = (TextView) findViewById(R.id.tvLove);
		
		llMore = (LinearLayout) findViewById(R.id.llMore);
		llMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySActivity.this, IntroActivity.class);
				startActivity(intent);
			}
		});
		
		// The label is empty until the response arrives. Above 20 it turns green, and above 10 up
		// to 20 it turns blue; otherwise it keeps its default color. For example, 10.5 shows "10"
		// in blue, because intValue truncates while the comparison uses the full value.
		DianJinPlatform.getBalance(this, new WebServiceListener<Float>() {
			
			@Override
			public void onResponse(int responseCode, Float result) {
				tvLove.setText("您目前只有: "+result.intValue()+"颗爱心");
				if(result > 20){
					tvLove.setTextColor(Color.GREEN);
				}else if(result > 10){
					tvLove.setTextColor(Color.BLUE);
				}
			}
		});
		
		chkAuto = (CheckBox) findViewById(R.id.chkAuto);
		// The saved state is applied before the listener is attached, so restoring it neither
		// rewrites the preference nor shows a toast.
		chkAuto.setChecked(Constant.getIsR(MySActivity.this)==1);
		chkAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores 1 when checked and 0 when unchecked, each with its own toast message.
				if(isChecked){
					Constant.setIsR(MySActivity.this, 1);
					Toast.makeText(MySActivity.this, getResources().getString(R.string.isr), Toast.LENGTH_SHORT).show();
				}else{
					Constant.setIsR(MySActivity.this, 0);
					Toast.makeText(MySActivity.this, getResources().getString(R.string.isrc), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySActivity.this, IntroActivity.class);
				startActivity(intent);
			}
		});
	}
}
