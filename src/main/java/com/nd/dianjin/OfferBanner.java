package com.nd.dianjin;

/**
 * Holds the offer banner's styles. They are listed in OfferWallStyle's order, because BannerView
 * maps a style to its download bar style by ordinal.
 */
public class OfferBanner {

	public static enum OfferBannerStyle {
		BLUE, BROWN, PINK, ORANGE
	}
}
