/*
 * Only sets the earn path and failure code; InstallReportTask sends the request and reads its
 * answer.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 为已上报安装的应用（OfferAppAdapter.lastAppId）请求奖励。0 为已奖励，结果为奖励的数额（取整）；
 * 4000 不再奖励，4004 应用已下架；连不上时为 4001
 */
public class EarnMoneyTask extends InstallReportTask {

	public EarnMoneyTask(WebServiceListener listener) {
		super("/earn", 4001, listener);
	}
}
