/*
 * Handles package add/remove events passed in as start intents and keeps the applied theme
 * consistent with them. On creation it binds to the service in the com.lava.odm package and starts
 * a background HandlerThread. Each start is posted to that thread as a message, either directly
 * from onStartCommand once the binder is connected, or from onServiceConnected. The handler clears
 * the updated-theme flag for the package. If the package is the theme named in the xolo_theme
 * secure setting, it resets that setting through the bound service on removal and broadcasts a
 * theme-change action. Every handled message ends by stopping itself for its start id.
 */
package com.bellalix.thememanager;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.lava.odm.IDangerousService;

public class PackageManagerService extends Service {

	private static final String TAG = "SkinChangerPackageManagerService";

	private HandlerThread mServiceThread;
	/**
	 * Context handed to Utils from the inner handler class.
	 */
	private Service mService = this;
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	/**
	 * Only the most recent start intent and id are kept, so the connection callback can replay a
	 * start that arrived before binding finished; earlier unconnected starts are overwritten.
	 */
	private Intent startIntent;
	private int startId;
	/**
	 * Records whether bindService succeeded so onDestroy only unbinds a real binding.
	 */
	private boolean isBound = false;
	private IDangerousService oservice = null;

	private ServiceConnection osvcConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			oservice = IDangerousService.Stub.asInterface(service);
			// what=0, arg1 carries the start id for stopSelf, obj carries the intent to process.
			Message msg = mServiceHandler.obtainMessage(0, startId, 0, startIntent);
			mServiceHandler.sendMessage(msg);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Until the service reconnects, onStartCommand stops posting messages.
			oservice = null;
		}
	};

	@Override
	public void onCreate() {

		try {
			Intent i = new Intent(
					"com.lava.odm.IDangerousService");
			i.setPackage("com.lava.odm");
			// BIND_AUTO_CREATE starts the remote service if needed; the connection arrives
			// asynchronously in osvcConn.
			isBound = bindService(i, osvcConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mServiceThread = new HandlerThread("ServiceStartArguments");
		mServiceThread.start();
		mServiceLooper = mServiceThread.getLooper();
		// getLooper returns null only if the thread is not alive, in which case mServiceHandler
		// stays null.
		if (mServiceLooper != null) {
			mServiceHandler = new ServiceHandler(mServiceLooper);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startIntent = intent;
		this.startId = startId;
		if (oservice != null) {
			// When not yet connected, the message is deferred until onServiceConnected posts it.
			mServiceHandler.sendMessage(mServiceHandler.obtainMessage(0, startId, 0, intent));
		}
		// START_NOT_STICKY means the system will not restart the service with a null intent after
		// killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mServiceThread != null) {
			if (mServiceHandler != null) {
				// Drops queued package events so none run after the service is torn down.
				mServiceHandler.removeCallbacksAndMessages(null);
			}
			mServiceThread.quit();
		}

		if (isBound) {
			unbindService(osvcConn);
		}
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG, "handleMessage");
			// The message object is the start intent; this local shadows the outer field.
			Intent startIntent = (Intent) msg.obj;

			boolean added = false;
			boolean removed = false;
			boolean replacing = false;

			String packagename = startIntent.getStringExtra("packagename");

			String action = startIntent.getStringExtra("action");

			Log.d(TAG, "action " + action);

			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				replacing = startIntent.getBooleanExtra("replacing",
						false);
				added = true;
				Utils.clearUpdatedTheme(mService, packagename);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				replacing = startIntent.getBooleanExtra("replacing",
						false);
				removed = true;
			}

			Log.d(TAG, "added " + added + " removed " + removed + " replacing "
					+ replacing);

			// For an upgrade the removal is skipped, so the current theme is not reset to default
			// while the package is being replaced.
			if (removed && replacing) {
				stopSelf(msg.arg1);
				return;
			}

			if (removed) {
				Utils.clearUpdatedTheme(mService, packagename);
			}

			// xolo_theme holds the package name of the applied theme, compared case-insensitively
			// with the event's package.
			String presentTheme = Settings.Secure.getString(
					getContentResolver(), "xolo_theme");
			if (presentTheme != null
					&& presentTheme.equalsIgnoreCase(packagename)) {

				// check if this is the current theme and reset to default
				// theme if true

				if (removed && oservice != null) {

					try {
						Bundle in = new Bundle();
						Bundle out = new Bundle();
						in.putString("set_settings_secure_name", "xolo_theme");
						in.putString("set_settings_secure_value", "com.bellalix.theme.xolodefault");
						// Same request shape as PreviewActivity's apply: a setting name, a value
						// and command 2.
						in.putInt("command", 2);
						oservice.doIt(in, out);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				// announce the theme change
				Intent intent = new Intent();
				// Sent for both add and remove of the current theme so listeners reload it.
				intent.setAction("com.bellalix.thememanager.action.THEME_CHANGED");
				sendBroadcast(intent);

				stopSelf(msg.arg1);
			}
			stopSelf(msg.arg1);
		}
	}
}
