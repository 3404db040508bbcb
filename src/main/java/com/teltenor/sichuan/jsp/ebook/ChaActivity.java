/*
 * Shows one page of a chapter at a time and moves between pages by horizontal swipe or through a
 * jump dialog. The page count comes from MyWordDao.searchTotal. Each page is loaded by LoadTask on
 * a background thread, which also fetches a quote from MyFamousDao. Pages from 3 on need the
 * content to be marked open in IsOpenDao; otherwise spendPoint checks the points balance and
 * either records it as opened or shows a prompt and rolls current back. After each successful load
 * the page is saved as the reading record when bookmarking is on.
 */
package com.teltenor.sichuan.jsp.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adcocoa.sdk.AdcocoaPopupAd;
import com.adcocoa.sdk.AdcocoaPopupAdListener;
import com.teltenor.sichuan.jsp.common.Constant;
import com.teltenor.sichuan.jsp.common.ExitApplication;
import com.teltenor.sichuan.jsp.common.ImageOperation;
import com.teltenor.sichuan.jsp.common.IsOpen;
import com.teltenor.sichuan.jsp.common.IsOpenDao;
import com.teltenor.sichuan.jsp.common.MyFamousDao;
import com.teltenor.sichuan.jsp.common.MyWord;
import com.teltenor.sichuan.jsp.common.MyWordDao;
import com.teltenor.sichuan.jsp.common.Setting;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

public class ChaActivity extends Activity implements OnTouchListener {
	private TextView tvTitle,tvContent,tvMsg,tvFamous;
	private Intent intent;
	private ScrollView svContent;
	/**
	 * Touch-down and touch-up x positions, compared in onTouch to detect a swipe.
	 */
	private float x1=0,x2=0;
	
	private MyWordDao dao;
	private Button btnShare,btnGo;
	private MyFamousDao fdao;
	private IsOpenDao odao;
	
	private String dbName;
	
	private ImageOperation operation;
	
	private int id=-1;
	private String title="";
	private int level=-1;
	private int current =1;//当前页
	private int num=0;//页数
	
	private LayoutInflater inflater;
	Dialog dialog;
	
	Button btnGet;
	TextView tvScore;
	private int mode=-1;
	private int max=0;//最大页数
	
	ProgressDialog pd;//进度提示
	/**
	 * Id passed to IsOpenDao to check and record whether this content has been opened.
	 */
	private int bid=0;
	/**
	 * Set by the jump dialog, so that a refused jump in spendPoint restores current to old instead
	 * of stepping back one page.
	 */
	private boolean go=false;
	private int old=1;
	private String famous;
	
	private Setting set;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean rc = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			// A right swipe over 120 px goes back a page and a left swipe over 160 px goes
			// forward. For example, down at 300 and up at 100 gives -200, so next() runs. Every
			// ACTION_UP is consumed, including shorter moves.
			if (x2 - x1 > 120.0F) {
				up();
			} else if (x2 - x1 < -160.0F) {
				next();
			}
			rc=true;
			break;
		}
		return rc;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 保存用户的阅读历史
	 */
	public void setSetting(int current){
		// The record is written only when getIsR returns 1. It is read first, so fields not set
		// here, such as isr, keep their saved values.
		if(Constant.getIsR(this)==1){
			set = Constant.getSetting(this);
			set.level = level;
			set.id = id;
			set.title = title;
			set.dbName=dbName;
			set.num = current;
			Constant.setSetting(this, set);
		}
	}
	
	/**
	 * 是否有阅读记录
	 */
	public void showSetting(int current){
		//加载上次阅读记录
		//若有阅读了章节，则jump
		if(mode==0){
			// Mode 0 means num carries a saved page, so jump there. Any other mode starts at page
			// 1.
			this.current = current;
			refresh();
		}else{
			refresh();
		}
	}
	
	
	private void up(){
		// Already on page 1, so there is no reload.
		if(current>1){
	        current--;
	        refresh();
		}else{
			current=1;
		}
	}
	
	
	private void next(){
		// At max, current is pinned to max and there is no reload.
		if(current<max){
			current++;
			refresh();
		}else{
			current=max;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AdcocoaPopupAd.init(this);
		setContentView(R.layout.chapter);
		this.getWindow()
		.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExitApplication.getInstance().addActivity(this);	
		dao =new MyWordDao(); 
		odao = new IsOpenDao(this);
		fdao = new MyFamousDao();
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		tvFamous = (TextView) findViewById(R.id.tvFamous);
		svContent = (ScrollView)findViewById(R.id.svContent);
		svContent.setOnTouchListener(this);		
		intent=getIntent();
		inflater = getLayoutInflater();
		dialog = new Dialog(this, R.style.dialog);
		operation = new ImageOperation(this);

		mode = intent.getIntExtra("m", -1);//默认是没有任何阅读历史
		id = intent.getIntExtra("id", 0);
		bid=intent.getIntExtra("bid", 0);		
		title=intent.getStringExtra("title");
		level = intent.getIntExtra("level", 0);
		num=intent.getIntExtra("num", 0);
		dbName=intent.getStringExtra("dbName");
		// max is the number of rows for this chapter and serves as the upper bound for next() and
		// for the jump dialog.
		max =dao.searchTotal(id,dbName);
		
		tvTitle.setText(title);//标题
		
		pd = new ProgressDialog(this);//进度提示框
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载,请稍后...");


		btnShare = (Button)findViewById(R.id.btnShare);//分享
		btnShare.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_SEND);     
        		intent.setType("text/plain"); 
        		intent.putExtra(Intent.EXTRA_SUBJECT, "Jsp学习");     
        		intent.putExtra(Intent.EXTRA_TEXT, "我学习时发现了这本好书【Jsp学习】,一起来学习吧! http://files.example/isoft/ijsp.apk");     
        		startActivity(Intent.createChooser(intent, getTitle()));
			}
			
		});
		btnGo = (Button)findViewById(R.id.btnGo);//跳转
		btnGo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				LinearLayout lDialog = (LinearLayout) inflater.inflate(R.layout.moveto, null);
				final EditText etNum = (EditText) lDialog.findViewById(R.id.etPage);
				final Dialog dia = new Dialog(ChaActivity.this, R.style.dialog);// 得到dialog

				dia.addContentView(lDialog, new LayoutParams(
						(int) (Constant.WIDTH * 0.65), LayoutParams.WRAP_CONTENT));

				Button btnDone = (Button) lDialog.findViewById(R.id.btnDone);
				btnDone.setOnClickListener(new OnClickListener() {

					
					@Override
					public void onClick(View v) {
						try{
							// Input that is not a number throws and shows the page_error toast.
							// Values that are out of range or equal to current show their own
							// toasts and leave the dialog open.
							int num = Integer.parseInt(etNum.getText().toString());
							
							if(num==current){
								Toast.makeText(ChaActivity.this, getResources().getString(R.string.eq), Toast.LENGTH_SHORT).show();
							}else if(num<1){
								Toast.makeText(ChaActivity.this, getResources().getString(R.string.less), Toast.LENGTH_SHORT).show();
							}else if(num>max){
								Toast.makeText(ChaActivity.this, getResources().getString(R.string.mr), Toast.LENGTH_SHORT).show();
								
							}else{
								// old holds the page to return to if spendPoint refuses the jump.
								old=current;
								current = num;
								go=true;
								ChaActivity.this.refresh();
								if (dia.isShowing()) {
									dia.dismiss();
								}
							}

						}catch(Exception e){
							Toast.makeText(ChaActivity.this, getResources().getString(R.string.page_error), Toast.LENGTH_SHORT).show();
							
						}
					}
				});
				Button btnCancel = (Button) lDialog.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dia.isShowing()) {
							dia.dismiss();
						}
					}
				});
				
				dia.show();
				
			}
			
		});
		// Loads the first page shown: the saved page when mode is 0, otherwise page 1.
		showSetting(num);
	}
	
	
	private void spendPoint() {

		// The decision happens in the balance callback. Content already opened, or Constant.isUp,
		// shows the page. A balance of 5 or more records the content as opened with score "5" and
		// shows it. Otherwise the prompt dialog appears and current is rolled back.
		DianJinPlatform.getBalance(this, new WebServiceListener<Float>() {   
		 
		   @Override
		   public void onResponse(int retCode, Float balance) { 
		   
			   LinearLayout advice = (LinearLayout) inflater
					.inflate(R.layout.advice, null);

			
			   btnGet = (Button)advice.findViewById(R.id.btnGet);
			   tvScore = (TextView)advice.findViewById(R.id.tvValue);
			   if(Constant.isUp(ChaActivity.this)||odao.isOpen(bid,dbName)){
				   if(dialog.isShowing()){
						dialog.dismiss();
				   }
					show();
			   
			   }else{
				   if(balance>=5.0F){
						IsOpen is = new IsOpen();
						is.bid = bid+"";
						is.sc = "5";
						odao.addOpen(is, dbName,null);
					
						show();
					}else{
						if(pd.isShowing()){
							pd.dismiss();
						}
						tvScore.setText("您目前只有: "+balance.intValue()+"颗爱心\n需要5颗爱心才能查看本内容");
						btnGet.setOnClickListener(new OnClickListener(){
		
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ChaActivity.this, IntroActivity.class);
								startActivity(intent);

							}
							
						});
						dialog.setContentView(advice, new LayoutParams(
								(int) (Constant.WIDTH * 0.65), LayoutParams.WRAP_CONTENT));
						dialog.show();//显示对话框
						// A refused jump returns to the page from before the jump. Otherwise
						// current is decremented, for example from 4 to 3.
						if(go){
							current = old;
							go=false;
						}else{
							current=current-1;
						}
						
					}
			   }
		   }    
		  });
	}
	
	private void refresh() {
	
		// Pages 1 and 2 are shown directly. From page 3 on, the content must already be open, or
		// spendPoint is asked, with the spinner shown while the balance is fetched.
		if(current>2){
			if(odao.isOpen(bid,dbName)){
				show();
			}else{
				pd.show();
				spendPoint();
			}
		}else{
			show();
		}

	}
	
	
	private void show(){
		//这里每显示4页出现一次
		if(current%4==1){
			AdcocoaPopupAd.setCloseableOnBackPressd(false);
			AdcocoaPopupAd.prepareAndOpen(this, new AdcocoaPopupAdListener() {
			
				@Override
				public void onError(int arg0, String arg1) {
					
				}
				
				@Override
				public void onSucceed() {
					
				}
		
			});
		}
		// id and current are copied into the task, so it loads the page requested now even if
		// current changes later.
		new LoadTask(id,current).execute();
	}
	
	@Override
	protected void onDestroy() {
		AdcocoaPopupAd.destroy(this);
		super.onDestroy();
	}

	/**
	 * *
	 * 异步加载 
	 * 
	 */
	class LoadTask extends AsyncTask<Integer, Integer, MyWord> {
		
		/**
		 * Chapter id and page number captured when the task is created.
		 */
		int chapterId;
		int pageNum;
		public LoadTask(int chapterId,int pageNum){
			this.chapterId = chapterId;
			this.pageNum = pageNum;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pd may already be showing from refresh(), so it is shown only if hidden.
			if(!pd.isShowing()){
				pd.show();
			}
		}
		@Override
		protected MyWord doInBackground(Integer... params) {
			// Runs on a worker thread. famous is an activity field that onPostExecute reads back.
			famous = fdao.search();
			return dao.searchById(chapterId,pageNum,dbName);//返回书的内容
		}

		@Override
		protected void onPostExecute(MyWord result) {
			 
			// Resets the scroll to the top for the new page.
			svContent.scrollTo(0, 0); 
			svContent.smoothScrollBy(0, 0);
			// A null result means no row for this chapter and page, so nothing is saved as read.
			if(result!=null){
				tvContent.setText(operation.getHtml(result.info));
				// Shows the position as current/max, for example (3/12).
				tvMsg.setText(Html.fromHtml("("+current+ "/"+max+")"));

				//设置阅读记录
				setSetting(current);
			}else{
				
				Toast.makeText(ChaActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT)
				.show();
			}
			if(famous!=null){
				tvFamous.setText(famous);
			}
			if (pd.isShowing()){
				pd.dismiss();
			}
		}
	}
}
