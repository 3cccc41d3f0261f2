/*
 * Shows a theme item's preview images in a swipeable pager and lets the user apply, buy, update or
 * uninstall it. On creation it binds the com.lava.odm service, reads the Item parcelable from the
 * launching intent, clears its new flag and starts LoadPreview. LoadPreview registers a load
 * callback on the item and loads full previews in the background; each finished image is pushed
 * onto its pager page, found by tag, on the UI thread. Apply writes the item's package into the
 * xolo_theme secure setting through the bound service, broadcasts the change, jumps to the home
 * launcher, and finishes once the confirmation crouton is removed. Paid themes that are not yet
 * billed start a payment instead.
 */
package com.bellalix.thememanager;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.lava.odm.IDangerousService;
import com.viewpagerindicator.CirclePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;

public class PreviewActivity extends PaymentActivity {

	private static final String TAG = "PreviewActivity";

	/**
	 * The theme being previewed, taken from the "item" extra; every pager and button callback
	 * reads it.
	 */
	private Item mItem;
	private Activity mActivity = this;
	/**
	 * Both install flags are computed once in onCreate and decide which buttons appear and what
	 * apply does.
	 */
	private boolean isInstalled = false;
	private boolean isSystemApp = false;
	/**
	 * Kept so onDestroy can cancel the background preview load.
	 */
	private LoadPreview mLoadPreviewTask = null;
	/**
	 * Null until the binding completes, and again after disconnection; apply skips the setting
	 * write while it is null.
	 */
	private IDangerousService oservice = null;
	private boolean isBound = false;
	private Drawable mLoadingDrawable = null;
	private ImagePagerAdapter mPagerAdapter;
	private ViewPager mPager;
	private Button apply;

	private static final String FORTUMO_SECRET = "YOUR_FORTUMO_SECRET";
	/**
	 * The service id and in-app secret identify the product in the payment request built by
	 * purchaseTheme.
	 */
	private static final String FORTUMO_IN_APP_SECRET = "YOUR_FORTUMO_IN_APP_SECRET";
	private static final String FORTUMO_SERVICE_ID = "YOUR_FORTUMO_SERVICE_ID";

	/**
	 * Closes the activity only after the "applied" crouton has been shown and removed, so the user
	 * sees the confirmation.
	 */
	private LifecycleCallback croutonCallback = new LifecycleCallback() {

		@Override
		public void onDisplayed() {
		}

		@Override
		public void onRemoved() {
			finish();
		}
	};

	private ServiceConnection osvcConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			oservice = IDangerousService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			oservice = null;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadPreviewTask != null) {
			// cancel(false) does not interrupt the running load; onCancelled runs instead of
			// onPostExecute.
			mLoadPreviewTask.cancel(false);
		}
		if (isBound) {
			unbindService(osvcConn);
		}
		// Clears any queued croutons so none are left pending once the activity is gone.
		Crouton.cancelAllCroutons();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Orientation is locked before super.onCreate so the activity starts in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.preview_activity);

		// enable payment broadcasts
		Fortumo.enablePaymentBroadcast(this, "com.bellalix.PAYMENT_BROADCAST_PERMISSION");

		try {
			Intent i = new Intent(
					"com.lava.odm.IDangerousService");
			i.setPackage("com.lava.odm");
			// Binding is asynchronous; osvcConn fills oservice later.
			isBound = bindService(i, osvcConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set by whoever launched the activity, for example ThemePromoReceiver.
		Item item = getIntent().getParcelableExtra("item");

		if (item != null) {

			Log.d(TAG, "got item " + item.getPackageName());
			Log.d(TAG, "preview items " + item.getPreviewCount());

			mItem = item;

			// clear new flag
			Utils.clearNewTheme(this, mItem.getPackageName());
			// ask listeners to refresh
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("rfresh_action"));

			// The uninstall button below is offered only for installed packages that are not
			// system apps.
			if (Utils.isPackageExists(this, item.getPackageName())) {
				isInstalled = true;
				if (Utils.isSystemApp(this, item.getPackageName())) {
					isSystemApp = true;
				}
			}
		}

		mLoadingDrawable = Utils.colorTextDrawable(Color.YELLOW, "Loading...");

		mPagerAdapter = new ImagePagerAdapter();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);

		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator draws one dot per pager page and follows page changes.
		circleIndicator.setViewPager(mPager);

		// Started after the adapter is attached so load callbacks can find the pages by tag.
		mLoadPreviewTask = new LoadPreview();

		mLoadPreviewTask.execute();

		Button updateit = (Button) findViewById(R.id.updateit);
		// The update button is shown only for themes flagged as updated and opens their store
		// page.
		final boolean isUpdated = Utils.isUpdatedTheme(this,
				mItem.getPackageName());
		if (isUpdated) {
			updateit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + mItem.getPackageName()));
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(mActivity, R.string.play_not_found,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Reached only when the store activity actually started; otherwise a toast is
					// shown and the activity stays open.
					finish();
				}
			});
			updateit.setVisibility(View.VISIBLE);
		} else {
			updateit.setVisibility(View.GONE);
		}

		Button deleteit = (Button) findViewById(R.id.deleteit);

		if (isInstalled && ! isSystemApp) {
			deleteit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AnalyticsWrapper().logEvent("delete package " + mItem.getPackageName());
					Uri packageUri = Uri.parse("package:" + mItem.getPackageName());
					Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
					startActivity(uninstallIntent);
					finish();
				}
			});
		} else {
			deleteit.setVisibility(View.GONE);
		}

		apply = (Button) findViewById(R.id.useit);

		// The label depends on the item's state; onWindowFocusChanged rereads it after the user
		// returns.
		apply.setText(mItem.getActionResource(this));

		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,
						"applying/installing theme " + item.getPackageName());
				new AnalyticsWrapper().logEvent("applying/installing theme " + item.getPackageName());
				// Installed themes are applied, and uninstalled ones send the user to the store.
				if (isInstalled) {
					try {

						boolean themeAvailable = true;

						// For a paid theme that is not billed, this tap only starts the purchase;
						// themeAvailable stays false, so nothing is applied until a later tap.
						if (item.isPaid == 1) {
							themeAvailable = Utils.isThemeBilled(
									mActivity, item);
							if (! themeAvailable) {
								// buy theme first
								purchaseTheme(item);
							}
						}

						// Without a connected service or an available theme the tap does nothing
						// further.
						if (oservice != null && themeAvailable) {

							Log.d(TAG, "connected to service");

							Bundle in = new Bundle();
							Bundle out = new Bundle();

							in.putString("set_settings_secure_name",
									"xolo_theme");

							// The holo theme is stored as a null value, for example package
							// com.bellalix.theme.holo writes null, while any other package writes
							// its own name.
							if ("com.bellalix.theme.holo".equalsIgnoreCase(item
									.getPackageName())) {
								in.putString("set_settings_secure_value", null);
							}
							else {
								in.putString("set_settings_secure_value",
										item.getPackageName());
							}

							// Same command value that PackageManagerService uses when resetting
							// the theme.
							in.putInt("command",
									2);

							oservice.doIt(in, out);

							// Tells in-app listeners to reread the current theme.
							LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
									new Intent("rfresh_action"));

							if ("com.bellalix.theme.holo".equalsIgnoreCase(item.getPackageName())) {
								// Choosing holo also clears the wallpaper; a failure is only
								// logged.
								WallpaperManager wm = WallpaperManager.getInstance(mActivity);
								try {
									wm.clear();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// announce the theme change
							Intent intent = new Intent();
							intent.setAction("com.bellalix.thememanager.action.THEME_CHANGED");
							sendBroadcast(intent);

							// Resolves the home activity of the com.android.launcher package; if
							// it is absent, ri is null and no home jump happens.
							Intent intentToResolve = new Intent(
									Intent.ACTION_MAIN);
							intentToResolve.addCategory(Intent.CATEGORY_HOME);
							intentToResolve
									.setPackage("com.android.launcher");
							ResolveInfo ri = getPackageManager()
									.resolveActivity(intentToResolve, 0);
							if (ri != null) {
								Intent homeIntent = new Intent(intentToResolve);
								homeIntent.setClassName(
										ri.activityInfo.applicationInfo.packageName,
										ri.activityInfo.name);
								homeIntent.setAction(Intent.ACTION_MAIN);
								homeIntent
										.addCategory(Intent.CATEGORY_HOME);
								startActivity(homeIntent);
							}
							new AnalyticsWrapper().logEvent("applying theme");
							Crouton toast = Crouton.makeText(
									mActivity,
									mActivity
											.getString(R.string.skin_applied),
									Style.INFO);
							// The activity finishes when this crouton is removed.
							toast.setLifecycleCallback(croutonCallback);
							toast.show();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					// For a theme that is not installed, apply opens its store page, and the
					// activity finishes only if that page started.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ mItem.getPackageName()));
					new AnalyticsWrapper().logEvent("market://details?id="
									+ mItem.getPackageName());
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(mActivity, R.string.play_not_found,
								Toast.LENGTH_SHORT).show();
						return;
					}
					finish();
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// apply is null until onCreate has assigned it.
		if (hasFocus && apply != null) {
			// reread the action label, the install state may have changed
			apply.setText(mItem.getActionResource(this));
			apply.invalidate();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void showProgress() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressbar);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgress() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressbar);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * One page per preview image of mItem.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mItem.getPreviewCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout rlv = (RelativeLayout) mActivity.getLayoutInflater()
					.inflate(R.layout.preview_image_layout, null);
			// The page view is also the object returned, which is why isViewFromObject compares
			// them by identity.
			container.addView(rlv, 0);

			ImageView iv = (ImageView) rlv.findViewById(R.id.previewloading);
			TextView tv = (TextView) rlv.findViewById(R.id.statustext);

			// The position tag lets LoadPreview's callback find this page with findViewWithTag,
			// for example image 2 updates the page tagged 2.
			rlv.setTag(position);

			Log.d(TAG, "instantiateItem " + position);

			Drawable preview = mItem.getPreview(mActivity, position);

			Log.d(TAG, "got drawable " + preview);

			// A preview not yet loaded gets a loading image and status text; the load callback
			// replaces them later.
			if (preview != null) {
				iv.setScaleType(ScaleType.FIT_CENTER);
				iv.setImageDrawable(preview);
				tv.setVisibility(View.GONE);
			} else {
				// set the loading animation
				iv.setScaleType(ScaleType.CENTER);
				iv.setImageResource(R.drawable.preview_loading);
				tv.setText(R.string.loading_preview);
				tv.setVisibility(View.VISIBLE);
			}
			return rlv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((RelativeLayout) object);
		}
	}

	/**
	 * Runs the item's full preview load off the UI thread and routes per-image completions back to
	 * the pager.
	 */
	private class LoadPreview extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.d(TAG, "LoadPreview ");
			if (mItem.getPreviewCount() > 0) {
				// The callback is registered before loadFullPreview so no completion is missed;
				// its view work is sent to the UI thread through runOnUiThread.
				mItem.setOnPreviewLoadCompleteCallback(new Item.OnPreviewLoadComplete() {
					@Override
					public void onLoad(final int position) {
						Log.d(TAG, "image loaded " + position);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								RelativeLayout rlv = (RelativeLayout) mPager
										.findViewWithTag(position);

								ImageView iv = null;
								TextView tv = null;

								// The pager keeps only nearby pages, so a page may not exist yet;
								// instantiateItem then picks up the loaded drawable when it is
								// created.
								if (rlv != null) {

									iv = (ImageView) rlv
											.findViewById(R.id.previewloading);

									tv = (TextView) rlv
											.findViewById(R.id.statustext);
								}
								
								if (iv != null) {
									Drawable d = mItem.getPreview(mActivity,
											position);

									if (d != null) {
										Log.d(TAG, "setting drawable "
												+ position);
										iv.setScaleType(ScaleType.FIT_CENTER);
										iv.setImageDrawable(d);
										if (tv != null) {
											tv.setVisibility(View.GONE);
										}
									}
								}
							}
						});
					}
				});
				mItem.loadFullPreview(mActivity);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Refreshes the page count after a cancelled load just as after a finished one.
			mPagerAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "LoadPreview done");
			// Refreshes the page count; pages that already exist are not recreated, because the
			// adapter does not override getItemPosition.
			mPagerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Builds a consumable payment named after the theme's package and hands it to makePayment from
	 * PaymentActivity.
	 */
	private void purchaseTheme(Item item) {
		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		Fortumo.setLoggingEnabled(true);
		builder.setService(FORTUMO_SERVICE_ID, FORTUMO_IN_APP_SECRET);
		builder.setProductName(item.packagename);
		builder.setConsumable(true);
		builder.setDisplayString("X-Theme");
		builder.setIcon(R.drawable.ic_launcher);
		makePayment(builder.build());
	}
}
