/*
 * Shows an intro text, a line with the user's current DianJin balance that is refreshed on each
 * resume, and a button that opens the DianJin offer wall.
 */
package com.teltenor.sichuan.jsp.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltenor.sichuan.jsp.common.Constant;
import com.teltenor.sichuan.jsp.common.ExitApplication;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.DianJinPlatform.Oriention;
import com.nd.dianjin.webservice.WebServiceListener;

public class IntroActivity extends Activity {

	private TextView tvMsg;
	private Button btnExit;
	private TextView tvSc;
	/**
	 * Finishes on back and still hands the key to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}

		return super.onKeyDown(keyCode, event);

	}
	@Override
	protected void onResume() {
		// tvSc is found in onCreate, which runs before onResume, so it is set when the listener
		// writes to it. The float is truncated for display, so 12.7 shows as 12.
		DianJinPlatform.getBalance(this, new WebServiceListener<Float>() {

			@Override
			public void onResponse(int resultCode, Float balance) {

				tvSc.setText("亲：您目前只有" + balance.intValue() + "颗爱心，赶快免费获取吧!");

			}
		});
		super.onResume();
	}
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Constant.initial(this);
		setContentView(R.layout.intro);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExitApplication.getInstance().addActivity(this);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		tvMsg.setText(getResources().getString(R.string.intro_dt));
		tvSc = (TextView) findViewById(R.id.tvSc);
		btnExit = (Button) findViewById(R.id.btnExit);
		// A click opens the offer wall, following sensor orientation, in the BROWN style.
		btnExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					DianJinPlatform.showOfferWall(IntroActivity.this, Oriention.SENSOR,
							OfferWallStyle.BROWN);
			}
		});
	}

}
