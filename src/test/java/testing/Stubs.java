package testing;

import com.nd.dianjin.other.SdkConfig;
import com.teltenor.sichuan.jsp.common.Constant;

import stub.ContentServer;
import stub.PointsService;

/** Starts the two server stand-ins on this machine and points the app's settings at them. */
public final class Stubs {

	private Stubs() {
	}

	public static void start() {
		Constant.HOST = ContentServer.start();
		SdkConfig.serverUrl = PointsService.start();
		reset();
	}

	public static void reset() {
		PointsService.reset();
	}
}
