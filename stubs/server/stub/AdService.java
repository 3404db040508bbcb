/*
 * Stand-in for the ad service's /ad endpoint (AdBanner's ad): answers the HTML page of a banner
 * ad for any app secret, with a close link that AdWebView hands to the banner.
 */
package stub;

import java.util.Map;

public final class AdService implements PointsService.Endpoint {

	/** The ad page's words, for tests to look for in the banner's web view. */
	public static final String TEXT = "示例广告：下载推荐应用，赚取积分";

	public String answer(Map<String, String> params) {
		String secret = params.get("appSecret");
		if (secret == null || secret.length() == 0) {
			return PointsService.reply(-1, null);
		}
		String html = "<html><body style=\"margin:0;background:#1565c0;color:#fff\">"
				+ "<div style=\"padding:8px;font-size:16px\">" + TEXT
				+ " <a style=\"color:#ffeb3b\" href=\"adbanner://close\">关闭</a></div></body></html>";
		return PointsService.reply(0, "\"" + html.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
	}
}
