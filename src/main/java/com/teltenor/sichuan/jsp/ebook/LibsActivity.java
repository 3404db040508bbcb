/*
 * Main library screen: a list whose rows each show up to three libraries from LibDao, a welcome
 * banner loaded in the background, and an exit on a double back press. onCreate sets up Constant
 * and the DianJin platform. Only while Constant.islogin is 0 may it start ChaActivity from the
 * saved Setting and run refresh, which can also offer an app update. Tapping a library either
 * starts a download through UpdateManager or opens WelcomeActivity; downloads get hd, and its
 * messages redraw the list.
 */
package com.teltenor.sichuan.jsp.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenor.sichuan.jsp.common.Constant;
import com.teltenor.sichuan.jsp.common.ExitApplication;
import com.teltenor.sichuan.jsp.common.Lib;
import com.teltenor.sichuan.jsp.common.LibDao;
import com.teltenor.sichuan.jsp.common.LibItem;
import com.teltenor.sichuan.jsp.common.Setting;
import com.teltenor.sichuan.jsp.common.SoftVersion;
import com.teltenor.sichuan.jsp.common.UpdateManager;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppManager;

import java.util.List;

public class LibsActivity extends Activity {

	private ListView lvBooks;
	private LayoutInflater inflater;
	private ImageView ivSetting;
	private TextView tvWel;
	private BookAdapter bdapter;
	private LibDao dao;
	private UpdateManager mUpdateManager;

	@Override
	protected void onDestroy() {
		// Pairs with DianJinPlatform.initialize in onCreate.
		DianJinPlatform.destroy();
		super.onDestroy();
	}

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there. Any
	 * message, whatever its content, redraws the current adapter, which stays null if
	 * searchLibItems returned null.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bdapter != null)
				bdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Rebuilds the list from LibDao, then compares the installed version name with
	 * Constant.version. When the installed one is lower, it shows an update prompt of type 0 with
	 * no handler. If the lookup returns null, the list keeps its previous adapter.
	 */
	private void refresh() {
		try {
			SoftVersion version = Constant.version;
			List<LibItem> result = dao.searchLibItems();
			if (result != null) {
				bdapter = new BookAdapter(result, this);
				lvBooks.setAdapter(bdapter);

				lvBooks.setDividerHeight(0);
			}
			if (version != null) {
				try {
					String name = Constant.getVersionName(this);
					// Versions are compared segment by segment, so "1.10" is newer than "1.9". A
					// version that does not parse gives no update prompt.
					if (AppManager.isVersionLower(name, version.version)) {
						mUpdateManager = new UpdateManager(this, version.upUrl,
								version.upContent, 0, null);
						mUpdateManager.checkUpdateInfo(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
		}
	}

	private void auto() {
		Setting set = Constant.getSetting(this);
		// Only a Setting with a nonzero id starts ChaActivity; its stored fields go in as extras,
		// with m fixed to 0.
		if (set.id != 0) {
			Intent intent = new Intent(this, ChaActivity.class);
			intent.putExtra("m", 0);
			intent.putExtra("id", set.id);
			intent.putExtra("title", set.title);
			intent.putExtra("level", set.level);
			intent.putExtra("dbName", set.dbName);
			intent.putExtra("num", set.num);
			startActivity(intent);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast. While it is 0, the first press
	 * always shows the toast.
	 */
	private long firstTime = 0;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Constant.initial(this);
		DianJinPlatform.initialize(this, 10086, "a3f9c2e7d41b8056");
		setContentView(R.layout.libmain);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExitApplication.getInstance().addActivity(this);
		lvBooks = (ListView) findViewById(R.id.lvBooks);
		tvWel = (TextView) findViewById(R.id.tvWel);
		inflater = getLayoutInflater();
		dao = new LibDao();
		// Constant.islogin is static, so once it is set to 1 below, later creations of this screen
		// in the same process skip auto and refresh.
		if (Constant.islogin == 0) {
			if (Constant.getIsR(this) == 1) {
				// auto only starts ChaActivity. This activity keeps running, so refresh still
				// fills its list underneath.
				auto();
			}
			refresh();
		}
		Constant.islogin = 1;
		ivSetting = (ImageView) findViewById(R.id.ivSetting);
		ivSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(LibsActivity.this, MySActivity.class);
				startActivity(in);
			}
		});
		// Builds the adapter here as well, because refresh is skipped whenever islogin is already
		// 1.
		List<LibItem> result = dao.searchLibItems();
		if (result != null) {
			bdapter = new BookAdapter(result, this);
			lvBooks.setAdapter(bdapter);
			lvBooks.setDividerHeight(0);
		}
		new Wel(this).execute(0);
	}

	public class BookAdapter extends BaseAdapter {

		private List<LibItem> all;
		private Context context;

		public BookAdapter(List<LibItem> all, Context context) {
			this.all = all;
			this.context = context;
		}

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row caches its views in a ViewHolder stored as its tag, and
			// a reused row reads the holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater.inflate(
						R.layout.libitem, null);// 缓存的convertView是LinearLayout，所以这里是它
				holder.tv1 = (TextView) convertView.findViewById(R.id.tvBook1);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holder.llb1 = (LinearLayout) convertView.findViewById(R.id.llb1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tvBook2);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				holder.llb2 = (LinearLayout) convertView.findViewById(R.id.llb2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.tvBook3);
				holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
				holder.llb3 = (LinearLayout) convertView.findViewById(R.id.llb3);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LibItem item = all.get(position);
			// Each LibItem carries up to three libraries in libs[0..2], and a null slot hides its
			// cell. Visibility and the click listener are set on every bind, so a recycled row
			// drops any hidden cell and the previous item's listener.
			if (item.libs[0] != null) {
				holder.tv1.setText(item.libs[0].name);
				holder.iv1.setImageBitmap(Constant.createMap(context,
						item.libs[0].dbico[0]));
				holder.llb1.setVisibility(View.VISIBLE);
				// dbico[1] is a hex color without the hash, e.g. "3A7BD5" becomes "#3A7BD5". A
				// value parseColor can't read throws IllegalArgumentException.
				holder.llb1.setBackgroundColor(Color.parseColor("#"
						+ item.libs[0].dbico[1]));
				holder.llb1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Three outcomes: isUpdate false downloads with type 2; isUpdate true with
						// isDown true opens the library; isUpdate true with isDown false downloads
						// with type 1.
						if (!dao.isUpdate(item.libs[0].oName)) {
							down(item.libs[0], 2);
						}  else {
							if (dao.isDown(item.libs[0].oName)){
								send(item.libs[0]);
							}else{
							down(item.libs[0], 1);
							}
						}
					}
				});
			} else
				holder.llb1.setVisibility(View.GONE);
			if (item.libs[1] != null) {
				holder.tv2.setText(item.libs[1].name);
				holder.iv2.setImageBitmap(Constant.createMap(context,
						item.libs[1].dbico[0]));
				holder.llb2.setVisibility(View.VISIBLE);
				holder.llb2.setBackgroundColor(Color.parseColor("#"
						+ item.libs[1].dbico[1]));
				holder.llb2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!dao.isUpdate(item.libs[1].oName)) {
							down(item.libs[1], 2);
						} else {
							if (dao.isDown(item.libs[1].oName)){
								send(item.libs[1]);
							}else{
							down(item.libs[1], 1);
							}
					
						}
					}
				});
			} else
				holder.llb2.setVisibility(View.GONE);
			if (item.libs[2] != null) {
				holder.tv3.setText(item.libs[2].name);
				holder.iv3.setImageBitmap(Constant.createMap(context,
						item.libs[2].dbico[0]));
				holder.llb3.setVisibility(View.VISIBLE);
				holder.llb3.setBackgroundColor(Color.parseColor("#"
						+ item.libs[2].dbico[1]));
				holder.llb3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!dao.isUpdate(item.libs[2].oName)) {
							down(item.libs[2], 2);
						}  else {
							if (dao.isDown(item.libs[2].oName)){
								send(item.libs[2]);
							}else{
							down(item.libs[2], 1);
							}
						}
					}
				});
			} else
				holder.llb3.setVisibility(View.GONE);
			return convertView;
		}

	}

	private class ViewHolder {

		public TextView tv1;
		public ImageView iv1;
		public LinearLayout llb1;
		public TextView tv2;
		public ImageView iv2;
		public LinearLayout llb2;
		public TextView tv3;
		public ImageView iv3;
		public LinearLayout llb3;
	}

	/**
	 * Each call replaces mUpdateManager. Passing hd means any message UpdateManager sends redraws
	 * the list.
	 */
	private void down(Lib lib, int type) {
		mUpdateManager = new UpdateManager(this, lib.db, lib.name, type,
				lib.dbico[0]);
		mUpdateManager.checkUpdateInfo(hd);
	}

	/**
	 * Hands WelcomeActivity the library id, its name, the color from dbico[1] and the database
	 * name.
	 */
	private void send(Lib lib) {
		Intent in = new Intent(this, WelcomeActivity.class);
		in.putExtra("lid", lib.id);
		in.putExtra("title", lib.name);
		in.putExtra("cl", lib.dbico[1]);
		in.putExtra("dbName", lib.db);
		startActivity(in);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the toast and records the time. Another press at
			// 11500 ms (1500 apart, not over 2000) exits, while one at 12500 ms shows the toast
			// again and becomes the new first press.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			}
			// Calls exit on the ExitApplication instance where each screen here registered itself,
			// then ends the process with System.exit(0).
			ExitApplication.getInstance().exit();
			System.exit(0);
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Loads the welcome text off the UI thread via Constant.getWelcome, then shows it as HTML on
	 * the UI thread. A null result leaves tvWel unchanged.
	 */
	public class Wel extends AsyncTask<Integer, Integer, String> {
		Context context;

		public Wel(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Integer... params) {
			return Constant.getWelcome(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				tvWel.setText(Html.fromHtml(result));
				// Without LinkMovementMethod, links in the HTML would be displayed but would not
				// respond to taps.
				tvWel.setMovementMethod(LinkMovementMethod.getInstance());

			}
		}

	}

}
