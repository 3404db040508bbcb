/*
 * Android service that registers a PackageChangedBroadcastReceiver in onCreate and unregisters it
 * in onDestroy. Package additions are heard only between those calls. It offers no binding.
 */
package com.nd.dianjin.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;

/**
 * Keeps PackageChangedBroadcastReceiver registered for installed packages while it runs.
 */
public class PackageChangedService extends Service {

	private PackageChangedBroadcastReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new PackageChangedBroadcastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: data URI, so without this scheme the filter
		// would match none of them.
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind; the service runs only when started.
		return null;
	}
}
