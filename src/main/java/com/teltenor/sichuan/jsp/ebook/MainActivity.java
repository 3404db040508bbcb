/*
 * Shows the chapter list of one book, whose id, title and database name come from the launching
 * Intent. onCreate starts LoadTitle, which queries MyTitleDao on a background thread while a
 * spinner shows, then installs a TitleAdapter. A click on a row's title or rating bar either opens
 * the chapter in ChaActivity through openChapter, or goes through spendPoint. spendPoint checks
 * the remote balance and records the book as opened once the balance is at least 5. That IsOpenDao
 * record, keyed by bid and dbName, is the state that row icons and later clicks consult.
 */
package com.teltenor.sichuan.jsp.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teltenor.sichuan.jsp.common.Constant;
import com.teltenor.sichuan.jsp.common.ExitApplication;
import com.teltenor.sichuan.jsp.common.IsOpen;
import com.teltenor.sichuan.jsp.common.IsOpenDao;
import com.teltenor.sichuan.jsp.common.MyTitle;
import com.teltenor.sichuan.jsp.common.MyTitleDao;
import com.teltenor.sichuan.jsp.common.MyWordDao;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.List;

/**
 * 功能描述 : 这里放置的是所有的章节 包括免费和收费的章节
 */
public class MainActivity extends Activity {

    /** 获取布局填充器对象 */
    private LayoutInflater inflater;

    /** 接收传递过来的书籍ID加载某本书籍 **/
    private int bid;

    /** 标题适配器 **/
    private TitleAdapter adapter = null;

    /** 章节LISTVIEW控件 **/
    private ListView lvTitles;

    /** 书籍标题 **/
    private String title;
    
    /**
     * Database name from the Intent; it is passed to every DAO query and forwarded to ChaActivity,
     * so chapters, page counts and unlock records are all looked up in the same store.
     */
    private String dbName;
    
    /**标题**/
    private TextView tvTitle;
    
    /** 章节数据访问对象 **/
    private MyTitleDao dao;
    
    /**
     * Unlock records per book: read by row icons and clicks, written by spendPoint.
     */
    private IsOpenDao odao;

    private Intent intent;
    
    private TextView tvDesc;
    
    /**
     * Queried on every row bind for the page count shown after each chapter title.
     */
    private MyWordDao mdao;
    
    /**
     * Reassigned on each balance response to a view of a freshly inflated dialog layout, so it
     * only refers to the latest prompt.
     */
    TextView tvScore;
    
    private int chapterLevel;
    
    Button btnGet;

    /**
     * Spinner shown in LoadTitle.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pd;

    /* （非 Javadoc）
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity but still passes the key on to default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /* （非 Javadoc）
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* （非 Javadoc）
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds rows so getView re-reads the unlock state and page counts, for example after
		// returning from an unlocked chapter; adapter stays null until LoadTitle delivers a
		// non-empty list.
		if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ExitApplication.getInstance().addActivity(MainActivity.this);
        mdao = new MyWordDao();
        odao = new IsOpenDao(this);
        //获取布局填充器
        inflater = getLayoutInflater();
        //获取章节数据访问对象
        dao = new MyTitleDao();
        //得到从选择书籍中传过来的书籍ID
        intent = getIntent();
        // A missing "id" becomes 0; a missing title or dbName becomes null.
        bid = intent.getIntExtra("id", 0);
        title = intent.getStringExtra("title");
        dbName = intent.getStringExtra("dbName");
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        
        lvTitles = (ListView) findViewById(R.id.lvTitle);
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在加载,请稍后...");
        //获取布局填充器
        inflater = getLayoutInflater();
        // One dialog is created here and reused by every low-balance prompt in spendPoint, so it
        // must exist before any row can be clicked.
        dialog = new Dialog(this, R.style.dialog);
        // The list stays empty until the background query returns in onPostExecute.
        LoadTitle load = new LoadTitle();
        load.execute(bid);
        
        //给简介加点击事件
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvDesc.setText("Jsp学习、软件学习、软件开发、传播知识、爱心接力 -- 无论您是在校大学生，还是在职业培训学员，也无论您是其他任何开发人员，只要您喜欢IT，喜欢软件行业，希望从事软件开发工作。今天，欢迎您来到Jsp学习；在这里，Jsp学习将和您一起努力、奋斗!让更多的人，读更专业的书！");
        
        tvDesc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, IntroActivity.class);
				startActivity(intent);				
			}
		});
    }
    
    /**花费积分**/
    private void spendPoint(final MyTitle chapter){
    	// The unlock decision happens in the callback. If the book is not yet opened and the
    	// balance is at least 5, an IsOpen record is written and the chapter opens; for example, 7
    	// opens it, while 3.8 shows "only 3" in the dialog, because intValue truncates. If the
    	// book is already opened, any showing dialog is closed first.
    	DianJinPlatform.getBalance(MainActivity.this, new WebServiceListener<Float>() {
			
			@Override
			public void onResponse(int arg0, Float arg1) {

				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.advice, null);
				btnGet = (Button) view.findViewById(R.id.btnGet);
				tvScore = (TextView) view.findViewById(R.id.tvValue);
				if(!odao.isOpen(bid, dbName)){
					if(arg1 >= 5){
						IsOpen io = new IsOpen();
						// The book id is stored as decimal text, e.g. 12 becomes "12".
						io.bid = new StringBuilder().append(bid).toString();
						io.sc = "5";
						// The record is written before the chapter opens, so later isOpen checks
						// for this bid and dbName can find it.
						odao.addOpen(io, dbName, null);
						openChapter(chapter);					
					}else{
						tvScore.setText("您目前只有: "+arg1.intValue()+"颗爱心" +"\n"+"需要5颗爱心才能查看本内容");
						btnGet.setOnClickListener(new OnClickListener() {					
							@Override
							public void onClick(View v) {
								// The prompt's button sends the user to IntroActivity instead of
								// unlocking anything.
								Intent intent = new Intent(MainActivity.this, IntroActivity.class);
								startActivity(intent);
							}
						});
			            // Dialog width is 65% of Constant.WIDTH, e.g. 480 gives 312 px.
			            dialog.setContentView(view, new LinearLayout.LayoutParams((int) (Constant.WIDTH*0.65), LayoutParams.WRAP_CONTENT));
						dialog.show();
					}
				}else{
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					openChapter(chapter);	
				}
			}
		});
    }
    
    Dialog dialog;
    
    /**
     * Forwards the chapter's id, title and level plus the book id and dbName; "m" and "num" are
     * always 1.
     */
    private void openChapter(MyTitle chapter){
			Intent intent = new Intent(MainActivity.this, ChaActivity.class);
			intent.putExtra("m", 1);
			intent.putExtra("id", chapter.id);
			intent.putExtra("bid", bid);
			intent.putExtra("title", chapter.title);
			intent.putExtra("level", chapter.mylevel);
			intent.putExtra("dbName", dbName);
			intent.putExtra("num", 1);
			intent.putExtra("cl", chapterLevel);
			startActivity(intent);
    }
    

    /**
     * getItem returns the position rather than the MyTitle, so rows read chapters from all
     * directly.
     */
    private class TitleAdapter extends BaseAdapter {

    	List<MyTitle> all;
    	
    	public TitleAdapter(List<MyTitle> all) {
    		this.all = all;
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

        /**
         * Shared across calls but overwritten on every bind, so it only holds the current row's
         * count.
         */
        int num = 0;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate once and cache their child views in a ViewHolder; recycled rows
            // reuse the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.title_item, null);
                holder.ivS = (ImageView) convertView.findViewById(R.id.ivS);
                holder.tv_title_item = (TextView) convertView.findViewById(R.id.tv_title_item);
                holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MyTitle tt = all.get(position);
            final String titleText = tt.title;
            num = mdao.searchTotal(tt.id, dbName);
            // The open icon appears under the same conditions that let a title click open the
            // chapter directly, so the icon predicts the click's outcome.
            if(Constant.isUp(MainActivity.this) || odao.isOpen(bid, dbName) || (titleText.contains("html标签")) || titleText.contains("表格")){
            	holder.ivS.setImageResource(R.drawable.oss);
            }else{
            	holder.ivS.setImageResource(R.drawable.s1);
            }
            holder.tv_title_item.setText(tt.title+" ("+num+"页"+")");
            holder.tv_title_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Chapters whose titles contain "html标签" or "表格" open without any unlock
					// check.
					if(Constant.isUp(MainActivity.this) || titleText.contains("html标签") || titleText.contains("表格")){
						openChapter(tt);
					}else {
						if(!odao.isOpen(bid, dbName)){					
							spendPoint(tt);					
						}else{
							openChapter(tt);
						}
					}
				}
			});
            // Always five stars. Its click skips the isUp and title exemptions and goes straight
            // to the unlock check.
            holder.rating.setRating(5);
            holder.rating.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!odao.isOpen(bid, dbName)){					
						spendPoint(tt);					
					}else{
						openChapter(tt);
					}
				}
			});
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView tv_title_item;
        public ImageView ivS;
        public RatingBar rating;
    }
    
    /**
     * Takes the book id as its single parameter.
     */
    private class LoadTitle extends AsyncTask<Integer, Integer, List<MyTitle>>{

		@Override
		protected List<MyTitle> doInBackground(Integer... params) {
			return dao.searchAllByBid(params[0], dbName);
		}
		
		@Override
		protected void onPostExecute(List<MyTitle> result) {
			super.onPostExecute(result);
			// A null or empty result installs no adapter, so the list stays blank and onResume has
			// nothing to refresh.
			if(result != null && result.size() > 0){				
				adapter = new TitleAdapter(result);
		        lvTitles.setAdapter(adapter);
			}
			// The spinner is dismissed whether or not any chapters were found.
			if(pd.isShowing()){
				pd.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}
    	
    }
}
