/*
 * Splash screen that plays a frame animation while a background thread prepares data, then opens
 * LibsActivity. LoadThread initialises the main database. If LibDao reports libraries that are not
 * ready, it initialises each one's database and icon and then marks them ready. It then calls
 * Constant.upDate and sends message 1, and the handler posts the switch to LibsActivity and
 * finishes this activity.
 */
package com.teltenor.sichuan.jsp.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltenor.sichuan.jsp.common.Constant;
import com.teltenor.sichuan.jsp.common.ExitApplication;
import com.teltenor.sichuan.jsp.common.Lib;
import com.teltenor.sichuan.jsp.common.LibDao;

import java.util.List;

public class DefaultActivity extends Activity {
	private ImageView ivLoad;
	private AnimationDrawable draw;
	/**
	 * Delay in milliseconds before switching to LibsActivity, passed to postDelayed.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1;
	private LibDao dao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_login);
		this.getWindow()
		.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExitApplication.getInstance().addActivity(this);	
		
		Constant.islogin=0;;
		dao = new LibDao();
		
		new Thread(new LoadThread(this)).start();
		
		ivLoad = (ImageView)findViewById(R.id.ivLoad);
		ivLoad.setBackgroundResource(R.anim.animation_list);
		draw = (AnimationDrawable)ivLoad.getBackground();
		draw.start();
	}

	//更新数据等后台实现
	private class LoadThread implements Runnable{
		Context ct;
		public LoadThread(Context ct){
			this.ct = ct;
		}
		@Override
		public void run() {
			try {
				//初始化数据库

				Constant.initialDB(ct);
				//如果有安装数据没有准备好，则说明添加后再次进来
				
				if(dao.noReady()){
					List<Lib> result = dao.searchAllNo();
					if(result!=null){
						// Every library is initialised before any is marked ready, so an exception
						// in this loop leaves none of them updated.
						for(Lib lib:result){

							Constant.initiallib(ct, lib.db);
							Constant.initialIco(ct,lib.dbico[0]);
						}
						//已准备好的数据状态变更
						for(Lib lib:result){
								lib.isready=1;
								dao.update(lib);
						}
						
					}
				}
				//升级
				Constant.upDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent outside the try, so the splash still ends when initialisation throws.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created during activity construction on the UI thread, so handleMessage runs there and can
	 * start the next activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 延迟SPLASH_DISPLAY_LENGHT时间然后跳转到LibsActivity
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent mainIntent = new Intent(DefaultActivity.this,LibsActivity.class);
					DefaultActivity.this.startActivity(mainIntent);
					DefaultActivity.this.finish();
				}
			}, SPLASH_DISPLAY_LENGHT);
		}

	};
}
