/*
 * Receives the web service reply to an app detail request and fills the detail screen with it.
 * onResponse casts the payload to AppInfo and passes it on. Nothing is drawn unless the code is
 * the platform's success code and the info is non-null. The icon, update time, screenshot gallery,
 * description views and page indicator are all reached through DetailActivity.getDetailView.
 */
package com.nd.dianjin.other;

import android.text.Html;
import android.view.View;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.List;

public class DetailResponseListener extends WebServiceListener {
	
	final DetailActivity activity;
	
	public DetailResponseListener(DetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(int responseCode, Object data) {
		// A payload that is not an AppInfo throws ClassCastException here.
		handleDetailResponse(responseCode, (AppInfo)data);
	}
	
	public void handleDetailResponse(int responseCode, AppInfo info) {
		Logger.info(DetailActivity.getTag(activity), "request方法取到返回值了++responsecode="+responseCode);
		if (responseCode == DianJinPlatform.DIANJIN_SUCCESS) {
			if (info != null) {
				// 设置应用的icon
				ImageLoader.getInstance(activity, "dianjin_default_img.png").displayImage(info.getIconUrl(), DetailActivity.getDetailView(activity).iconView);

				// 设置更新时间
				DetailActivity.getDetailView(activity).updateTimeView.append(info.getUpdateTime());
				
				// 设置应用截图
				List<String> screenshotUrls = info.getScreenshotUrls();
				// The gallery adapter takes an array, so the URL list is copied into one of the
				// same size.
				ScreenshotGalleryAdapter adapter = new ScreenshotGalleryAdapter(activity, 
						screenshotUrls.toArray(new String[screenshotUrls.size()]));
				DetailActivity.getDetailView(activity).screenshotGallery.setAdapter(adapter);
				
				DetailActivity.getDetailView(activity).briefDescView.setText(Html.fromHtml(info.getDesc()));
				DetailActivity.getDetailView(activity).fullDescView.setText(Html.fromHtml(info.getDesc()));
				// A description under 80 characters is shown in full with no expand control. A
				// longer one starts as the brief view with the expand control shown.
				if(info.getDesc().length() < 80)
				{
					DetailActivity.getDetailView(activity).expandView.setVisibility(View.GONE);
					DetailActivity.getDetailView(activity).briefDescView.setVisibility(View.GONE);
					DetailActivity.getDetailView(activity).fullDescView.setVisibility(View.VISIBLE);
				}
				else
				{
					DetailActivity.getDetailView(activity).expandView.setVisibility(View.VISIBLE);
					DetailActivity.getDetailView(activity).briefDescView.setVisibility(View.VISIBLE);
					DetailActivity.getDetailView(activity).fullDescView.setVisibility(View.GONE);
				}
				// 设置热点下标
				DetailActivity.getDetailView(activity).pageIndicator.setCount(info.getScreenshotUrls().size());
			}
		}
	}
}
