/*
 * Builds the app detail screen in code as one vertical column: a themed title bar, a scrolling
 * body, and an action bar fixed at the bottom. The style index picks both the wall style for the
 * buttons and the theme color from DownloadBar.BarStyle, so the two enums must keep the same
 * order. The fields are public so the detail activity can fill the views and find the clickable
 * ones by id. bindAppInfo then ties the action bar to the app's download url so that
 * DownloadReceiver can redraw it. Indicator draws both the rating stars and the screenshot page
 * marks.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.ButtonFactory;
import com.nd.dianjin.other.DensityUtil;

/**
 * 应用详情页：标题栏（返回），图标、名称、版本大小、评分和更新时间，截图及其下标，
 * 可收起的应用简介，底部是下载操作条。控件的id与DetailActivity.onClick中的一致
 */
public class DetailView extends LinearLayout {
	// 评分满分的星数
	private static final int STARS = 5;

	public Button backButton;
	public ImageView iconView;
	public TextView nameView;
	public TextView versionView;
	/**
	 * Built in cumulative mode and left empty until its count is set, so setCurrent(n) lights
	 * stars 0 through n.
	 */
	public Indicator ratingBar;
	// 评分的满分刻度，ratingBar按它的星数显示
	public Indicator ratingSource;
	public TextView updateTimeView;
	public Gallery screenshotGallery;
	/**
	 * Holds one mark per screenshot; the gallery's selection listener moves the lit mark.
	 */
	public Indicator pageIndicator;
	public TextView toggleButton;
	public LinearLayout detailLayout;
	public TextView briefDescView;
	public TextView fullDescView;
	public TextView expandView;
	/**
	 * Starts GONE with id 10104, so it takes no space until something makes it visible.
	 */
	public TextView expandButton;
	private ActionBar actionBar;
	/**
	 * Theme color taken from BarStyle. It is read by the title bar, the indicators and the toggle
	 * label.
	 */
	private int color;

	public DetailView(Context context, int style) {
		super(context);
		// An index outside OfferWallStyle's range throws ArrayIndexOutOfBoundsException here,
		// before any view is built.
		OfferWallStyle wallStyle = OfferWallStyle.values()[style];
		// This must run before createTitleBar and the Indicator constructors, which capture the
		// color. If it ran later they would get the int default 0, which is a transparent color.
		color = DownloadBar.BarStyle.values()[style].color;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		addView(createTitleBar(wallStyle));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		int padding = DensityUtil.dipToPx(context, 10);
		content.setPadding(padding, padding, padding, padding);
		content.addView(createInfoRow());
		content.addView(createScreenshots());
		content.addView(createDescTitle());
		content.addView(createDescLayout());
		expandButton = createText(12, Color.GRAY);
		expandButton.setId(10104);
		expandButton.setText("点击展开应用简介");
		expandButton.setVisibility(View.GONE);
		content.addView(expandButton);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(content);
		// A height of 0 with weight 1 lets the scroll view take all the space left by the title
		// bar and action bar, so the action bar is never pushed off screen.
		addView(scrollView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));

		// The action bar is a direct child of this layout, not of the scroll view, so it stays
		// visible while the body scrolls.
		actionBar = new ActionBar(context, wallStyle);
		addView(actionBar, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	public DownloadBar getDownloadBar() {
		return actionBar.downloadBar;
	}

	/**
	 * 按应用的状态显示操作条，并让DownloadReceiver在下载状态变化时重新绑定它
	 */
	public void bindAppInfo(AppInfo appInfo) {
		// bindState draws the current state first. Registration uses the same download url, so
		// later broadcasts for that url reach this bar. The owner is DetailActivity's simple name,
		// and unregistering must use that same string.
		actionBar.bindState(appInfo);
		DownloadReceiver.getInstance().registerView(actionBar, appInfo.getDownloadUrl(),
				DetailActivity.class.getSimpleName());
	}

	private RelativeLayout createTitleBar(OfferWallStyle style) {
		backButton = ButtonFactory.createButton(ButtonFactory.ButtonAction.BACK, style);
		backButton.setId(300007);
		// Passes null as the right button, so the shared builder adds only the back button and the
		// title.
		return OfferAppActivity.createTitleBar(getContext(), color, backButton, "软件详情", null);
	}

	private LinearLayout createInfoRow() {
		LinearLayout row = new LinearLayout(getContext());
		iconView = new ImageView(getContext());
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int size = DensityUtil.dipToPx(getContext(), 56);
		row.addView(iconView, new LayoutParams(size, size));

		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(VERTICAL);
		column.setPadding(DensityUtil.dipToPx(getContext(), 10), 0, 0, 0);
		nameView = createText(16, Color.BLACK);
		nameView.getPaint().setFakeBoldText(true);
		versionView = createText(12, Color.DKGRAY);
		versionView.setText("版本：");
		ratingBar = new Indicator(getContext(), "★", color, false);
		// This row gets the full five stars. Because it is not single, setCount lights every one
		// of them.
		ratingSource = new Indicator(getContext(), "★", color, false);
		ratingSource.setCount(STARS);
		updateTimeView = createText(12, Color.DKGRAY);
		updateTimeView.setText("更新时间：");
		column.addView(nameView);
		column.addView(versionView);
		column.addView(ratingBar);
		column.addView(updateTimeView);
		row.addView(column);
		return row;
	}

	private LinearLayout createScreenshots() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(VERTICAL);
		layout.setPadding(0, DensityUtil.dipToPx(getContext(), 10), 0, 0);
		screenshotGallery = new Gallery(getContext());
		screenshotGallery.setSpacing(DensityUtil.dipToPx(getContext(), 8));
		layout.addView(screenshotGallery, new LayoutParams(LayoutParams.FILL_PARENT,
				DensityUtil.dipToPx(getContext(), 320)));
		// Single mode: only the selected screenshot's mark takes the theme color, and the rest are
		// light gray.
		pageIndicator = new Indicator(getContext(), "●", color, true);
		pageIndicator.setGravity(Gravity.CENTER);
		layout.addView(pageIndicator, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		screenshotGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A position at or beyond the indicator's count matches no mark, so nothing is
				// lit.
				pageIndicator.setCurrent(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return layout;
	}

	private RelativeLayout createDescTitle() {
		RelativeLayout row = new RelativeLayout(getContext());
		row.setPadding(0, DensityUtil.dipToPx(getContext(), 10), 0, DensityUtil.dipToPx(getContext(), 4));
		TextView title = createText(15, Color.BLACK);
		title.setText("应用简介");
		row.addView(title);
		toggleButton = createText(13, color);
		toggleButton.setId(10103);
		// The label starts as collapse because the description block is built fully laid out.
		toggleButton.setText("-收缩");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		row.addView(toggleButton, lp);
		return row;
	}

	/**
	 * 简介短时显示全文，长时显示前三行和省略提示，由详情回复决定
	 */
	private LinearLayout createDescLayout() {
		detailLayout = new LinearLayout(getContext());
		detailLayout.setId(300011);
		detailLayout.setOrientation(VERTICAL);
		briefDescView = createText(13, Color.DKGRAY);
		// The brief view stops at three lines with an ellipsis. The full text and the "……" hint
		// sit in the same block.
		briefDescView.setMaxLines(3);
		briefDescView.setEllipsize(TextUtils.TruncateAt.END);
		fullDescView = createText(13, Color.DKGRAY);
		expandView = createText(12, Color.GRAY);
		expandView.setText("……");
		expandView.setGravity(Gravity.RIGHT);
		detailLayout.addView(briefDescView);
		detailLayout.addView(fullDescView);
		detailLayout.addView(expandView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return detailLayout;
	}

	/**
	 * TextView.setTextSize(float) takes scaled pixels (sp), so sizes follow the user's font scale.
	 */
	private TextView createText(float size, int textColor) {
		TextView view = new TextView(getContext());
		view.setTextSize(size);
		view.setTextColor(textColor);
		return view;
	}

	/**
	 * 一排count个标记。画廊下标只有选中的一个用主题色；评分从第一个到current都用主题色
	 */
	public static class Indicator extends LinearLayout {
		private final String mark;
		private final int color;
		private final boolean single;
		/**
		 * Matches the number of child marks built by setCount. setCurrent loops to this value
		 * rather than to getChildCount.
		 */
		private int count;

		public Indicator(Context context, String mark, int color, boolean single) {
			super(context);
			this.mark = mark;
			this.color = color;
			this.single = single;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Rebuilds every mark, then lights a default. For example, count 5 in cumulative mode
		 * calls setCurrent(4) and lights all five marks, while single mode lights only the first.
		 */
		public void setCount(int count) {
			this.count = count;
			removeAllViews();
			for (int i = 0; i < count; i++) {
				TextView view = new TextView(getContext());
				view.setText(mark);
				view.setPadding(2, 0, 2, 0);
				addView(view);
			}
			setCurrent(single ? 0 : count - 1);
		}

		/**
		 * Must follow setCount, because it casts children by index. Example with count 5 and
		 * current 2: cumulative mode lights marks 0, 1 and 2 and grays 3 and 4, while single mode
		 * lights only mark 2. A negative current lights nothing in either mode.
		 */
		public void setCurrent(int current) {
			for (int i = 0; i < count; i++) {
				boolean lit = single ? i == current : i <= current;
				((TextView) getChildAt(i)).setTextColor(lit ? color : Color.LTGRAY);
			}
		}
	}
}
