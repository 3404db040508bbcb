package com.nd.dianjin.resource;

import com.nd.dianjin.OfferBanner.OfferBannerStyle;

/**
 * What the app chooses for an offer banner: its style (null keeps the one the banner was built
 * with) and the colours of the name and reward lines.
 */
public class BannerConfig {
	private OfferBannerStyle bannerStyle;
	private int nameColor;
	private int rewardColor;

	public BannerConfig(OfferBannerStyle bannerStyle, int nameColor, int rewardColor) {
		this.bannerStyle = bannerStyle;
		this.nameColor = nameColor;
		this.rewardColor = rewardColor;
	}

	public OfferBannerStyle getBannerStyle() {
		return bannerStyle;
	}

	public int getNameColor() {
		return nameColor;
	}

	public int getRewardColor() {
		return rewardColor;
	}
}
