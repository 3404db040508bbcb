/*
 * A ListView with a pull-down refresh header and a load-more footer, both added in the
 * constructor. onTouchEvent follows the finger to grow the header or arm the footer. On release it
 * starts a refresh or a load-more through IXListViewListener, and the owner ends them with
 * stopRefresh and stopLoadMore. updateFooter rebuilds the footer text from the loading flags and
 * from item counts the owner passes in.
 */
package com.nd.dianjin.ui.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.other.DensityUtil;

/**
 * 带下拉刷新头和加载更多尾的列表。头部随手指下拉展开，超过刷新高度松手即刷新；
 * 尾部点击或在列表底部上拉松手即加载更多。刷新和加载由监听器完成，完成后调用
 * stopRefresh、stopLoadMore收起
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 首页载入中，由setListViewIsLoading设置
	private static final int STATE_FIRST_LOADING = 2;

	private IXListViewListener listener;
	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private TextView footerHint;
	private final int refreshHeight;
	/**
	 * -1 means no ACTION_DOWN has been seen since the last gesture ended, so the first move then
	 * counts as zero distance.
	 */
	private float lastY = -1;

	private boolean enablePullRefresh = true;
	/**
	 * Load-more starts off, so the footer stays hidden until setPullLoadEnable(true).
	 */
	private boolean enablePullLoad;
	private boolean pullRefreshing;
	private boolean pullLoading;
	/**
	 * Set while the user drags up at the list bottom; the release then starts a load-more.
	 */
	private boolean footerReady;
	private int loadingState;
	private int totalItemCount;
	private int currentItemCount;

	public XListView(Context context) {
		super(context);
		// The header must be dragged past 60dip before a release triggers a refresh.
		refreshHeight = DensityUtil.dipToPx(context, 60);
		addHeaderView(createHeader());
		addFooterView(createFooter());
		// Runs after both views exist, because it needs footerHint.
		updateFooter();
	}

	private View createHeader() {
		LinearLayout header = new LinearLayout(getContext());
		headerContent = new LinearLayout(getContext());
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = createText("下拉刷新");
		headerTime = createText("");
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		// The content starts at height 0, so the header is hidden until dragged open.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
		return header;
	}

	private View createFooter() {
		LinearLayout footer = new LinearLayout(getContext());
		footerHint = createText("");
		int padding = DensityUtil.dipToPx(getContext(), 12);
		footerHint.setPadding(0, padding, 0, padding);
		footerHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return footer;
	}

	private TextView createText(String text) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.DKGRAY);
		view.setText(text);
		return view;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// A refresh in progress keeps its header open; stopRefresh collapses it later.
		if (!enable && !pullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		updateFooter();
	}

	/**
	 * 2 表示首页载入中（尾部显示正在加载，不能点），0 表示没有
	 */
	public void setListViewIsLoading(int state) {
		loadingState = state;
		updateFooter();
	}

	public boolean isLoading() {
		return loadingState == STATE_FIRST_LOADING;
	}

	public void setTotalItemCount(int count) {
		totalItemCount = count;
		updateFooter();
	}

	/**
	 * 已载入的条数；有了载入结果，首页载入状态随之结束
	 */
	public void setCurrentItemCount(int count) {
		currentItemCount = count;
		loadingState = 0;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			headerHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		pullLoading = false;
		footerReady = false;
		updateFooter();
	}

	private void startRefresh() {
		pullRefreshing = true;
		headerHint.setText("正在刷新...");
		setHeaderHeight(refreshHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses a second request while one runs, when load-more is off, or during the first page
		// load.
		if (pullLoading || !enablePullLoad || isLoading()) {
			return;
		}
		pullLoading = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void updateFooter() {
		if (isLoading() || pullLoading) {
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText("正在加载...");
		} else if (!enablePullLoad) {
			footerHint.setVisibility(View.GONE);
		} else {
			footerHint.setVisibility(View.VISIBLE);
			String text = footerReady ? "松开载入更多" : "查看更多";
			// With counts known the text reads e.g. 查看更多 (20/57) for 20 of 57 items; a total of 0
			// leaves the counts out.
			if (totalItemCount > 0) {
				text += " (" + currentItemCount + "/" + totalItemCount + ")";
			}
			footerHint.setText(text);
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Clamped at 0, so dragging back up can close the header but never give a negative height.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down since the last event.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger only at the list top, and once open it also shrinks
			// when the finger moves back up.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 阻尼：头部只展开手指移动距离的一半左右
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				// Worked case: a 90px drag adds 90 / 1.8 = 50px. The hint switches once the height
				// passes refreshHeight.
				headerHint.setText(getHeaderHeight() > refreshHeight ? "松开刷新数据" : "下拉刷新");
				// Pins the list at the top while the header resizes. Returning true consumes the
				// move, so the list does not also scroll.
				setSelection(0);
				return true;
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				footerReady = true;
				updateFooter();
			}
			break;
		default:
			// Every action other than down and move, including up and cancel, ends the gesture
			// here.
			lastY = -1;
			// During a refresh the header is left at its open height.
			if (!pullRefreshing) {
				if (enablePullRefresh && getHeaderHeight() > refreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// Cleared first, so the next gesture has to arm the footer again.
			if (footerReady) {
				footerReady = false;
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
