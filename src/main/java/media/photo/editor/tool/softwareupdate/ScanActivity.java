/*
 * Scans the user-installed (non-system) apps one at a time, asking an UpdateChecker about each one
 * while showing that app's label, icon and the scan progress, then hands the packages found to
 * need updates to AdsActivity. onCreate counts the apps, starts a rotation whose length depends on
 * that count, and starts a background thread that feeds each package to the checker and sleeps
 * delayMillis between them. The checker answers through the UpdateCheckerResult callbacks, which
 * read the shared currentPackage to know which app an answer is for. When the rotation ends, the
 * collected list is deduplicated and sent on; stopScan, the stop and back buttons and a network
 * error end the loop early.
 */
package media.photo.editor.tool.softwareupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import media.photo.editor.tool.softwareupdate.ripple.RippleBackground;

public class ScanActivity extends Activity implements UpdateCheckerResult {

	ImageView appIcon, iconView0, iconView1, iconView2;
	String year;
	private LinearLayout nativeAdContainer;
	LinearLayout adsLayout;
	private NativeAd nativeAd;
	private ImageView back;
	private CircleProgressBar solid_progress;
	private ImageView im_rudder;
	private LinearLayout adView;

	Animation botUpAnimation, bottomOutAnimation, topDownAnimation, topInAnimation;

	RippleBackground rippleBackground;
	TextView packageNameText, numUpdateText, stopText, headerText;
	PackageManager packageManager;
	/**
	 * Filled once in onCreate; the counting loop and the scan thread walk this same list with the
	 * same non-system filter, so totalApps matches the number of apps the thread can reach.
	 */
	List<PackageInfo> installedPackages;
	/**
	 * Last info looked up by a checker callback and shared by all of them, so a failed lookup
	 * leaves the previous app's info here.
	 */
	PackageInfo packageInfo;
	/**
	 * Written by the scan thread just before each checker start, and read by every callback to
	 * name the app the answer belongs to.
	 */
	String currentPackage;
	private boolean iconAnimating = true;
	/**
	 * Used only as a dedupe set when the rotation ends, so a package recorded more than once is
	 * passed on once.
	 */
	HashSet<String> seenPackages = new HashSet<>();
	int noUpdateCount = 0;
	int updateCount = 0;
	int scannedCount = 0;
	/**
	 * Volatile because stopScan writes it on the UI thread while the scan thread reads it.
	 */
	volatile boolean scanStopped = false;
	Thread scanThread;
	int totalApps = 0;
	/**
	 * Pause after each app in the scan loop, and also half the period of one rotation in
	 * simulateProgress.
	 */
	int delayMillis = 2000;
	/**
	 * Packages reported as having an update, in callback order; it may hold repeats until the
	 * rotation's end handler dedupes it.
	 */
	List<String> updatedPackages = new ArrayList<String>();

	private InterstitialAd mInterstitialAd;

	/**
	 * Creates the interstitial once per activity; its listener loads a fresh ad after each close,
	 * so a later showAdmobInterstitial has one ready.
	 */
	private void initAdmobInterstitial(Context activity) {
		// Set up interstitial ad
		mInterstitialAd = new InterstitialAd(activity);
		// set the ad unit ID
		mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_inter));
		// set the ad listener
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				loadAdmobInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	private void loadAdmobInterstitial() {
		if (mInterstitialAd != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Shows nothing if the ad has not finished loading, so the end of the scan never waits for an
	 * ad.
	 */
	private void showAdmobInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	private void simulateProgress() {

		// The rotation, not the scan thread, decides when this screen ends. With 10 apps the
		// repeat count is 10 / 2 = 5, so 6 turns of 4000 ms run for 24 s while the thread needs 10
		// × 2000 ms = 20 s; with 7 apps, 3 repeats give 4 turns, 16 s, against 14 s.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(delayMillis * 2);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(totalApps / 2);
		rotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Round-trips the list through the HashSet to drop repeats; the resulting order
				// follows the set's iteration, not the scan order.
				seenPackages.addAll(updatedPackages);
				updatedPackages.clear();
				updatedPackages.addAll(seenPackages);
				// Hands the deduplicated packages to AdsActivity under the key PkListUpdate, then
				// closes this screen.
				Intent intent = new Intent(ScanActivity.this, AdsActivity.class);
				intent.putStringArrayListExtra("PkListUpdate", (ArrayList<String>) updatedPackages);
				startActivityForResult(intent, 1003);
				finish();
				showAdmobInterstitial();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		im_rudder.startAnimation(rotate);

	}

	/**
	 * Both found-update callbacks record currentPackage, the app last handed to the checker; the
	 * answer itself names no package. If the lookup fails, packageInfo keeps the previous
	 * app's info, and that app's label is shown; before any lookup has succeeded the label stays.
	 */
	@Override
	public void foundUpdateAndDontShowIt(String storeVersion, String url) {
		try {
			packageInfo = packageManager.getPackageInfo(currentPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only the two found-update callbacks add to updatedPackages; the label line reads like
		// (3/7) followed by the app's label.
		updatedPackages.add(currentPackage);
		updateCount++;
		numUpdateText.setText("Update Wait : " + updateCount);
		if (packageInfo != null) {
			packageNameText.setText("(" + scannedCount + "/" + totalApps + ") " +
					packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		}

		showIcon(currentPackage);

	}

	/**
	 * Handled the same way as foundUpdateAndDontShowIt: the package is recorded and counted, and
	 * no dialog is shown here.
	 */
	@Override
	public void foundUpdateAndShowIt(String storeVersion, String url) {
		try {
			packageInfo = packageManager.getPackageInfo(currentPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		updatedPackages.add(currentPackage);
		updateCount++;
		numUpdateText.setText("Update Wait : " + updateCount);
		if (packageInfo != null) {
			packageNameText.setText("(" + scannedCount + "/" + totalApps + ") " +
					packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		}

		showIcon(currentPackage);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a child result code of 1003, the same number used as the request code for
		// AdsActivity, is passed up as RESULT_OK.
		if (resultCode==1003) {
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity; stopScan then sets the flag so the background loop
		// stops at its next app instead of running on after the screen has closed.
		super.onBackPressed();
		stopScan();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		// The native ad loads asynchronously; its views are filled only in the listener's
		// onAdLoaded.
		showNativeAd();
		initAdmobInterstitial(ScanActivity.this);
		// Loaded at start so that it can be ready when the rotation ends.
		loadAdmobInterstitial();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		headerText = (TextView) findViewById(R.id.txtHeader);
		headerText.setTypeface(Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-MEDIUM-58E8BC57BEDE8_0.TTF"));


		adsLayout = (LinearLayout) findViewById(R.id.layout_ads);
		year = new SimpleDateFormat("yyyy").format(new Date());

		appIcon = (ImageView) findViewById(R.id.icon_app);

		iconView0 = (ImageView) findViewById(R.id.iv0);
		iconView1 = (ImageView) findViewById(R.id.iv1);
		iconView2 = (ImageView) findViewById(R.id.iv2);

		botUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bot_up);
		topDownAnimation = AnimationUtils.loadAnimation(this, R.anim.top_down);
		topInAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_top_in);
		bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_bottom_out);
		rippleBackground = (RippleBackground) findViewById(R.id.content);
		rippleBackground.startRippleAnimation();
		im_rudder = (ImageView) findViewById(R.id.im_rudder);
		solid_progress = (CircleProgressBar) findViewById(R.id.solid_progress);
		packageNameText = (TextView)findViewById(R.id.namePk);
		numUpdateText = (TextView) findViewById(R.id.numUpdate);
		stopText = (TextView) findViewById(R.id.btn_stop);
		stopText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopScan();
				ScanActivity.this.finish();
				ScanActivity.this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		// One checker instance is shared by every app in the loop, and this activity receives all
		// of its answers.
		final UpdateChecker updateChecker = new UpdateChecker(this, this);
		packageManager = ScanActivity.this.getPackageManager();
		installedPackages = packageManager.getInstalledPackages(0);
		// Compute to number of total apk (without system app)
		for (PackageInfo packageInfo : installedPackages) {
			// Same non-system test as the scan loop below; a null entry is skipped in both.
			if(packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				totalApps++;
				Log.e("pkgMgr", "" + totalApps);
			}
		}

		// simulateProgress needs totalApps to be counted already, because it sets the repeat count
		// from it.
		simulateProgress();
		onScanStarted();

		// The per-app loop runs off the UI thread because it sleeps delayMillis after each app.
		scanThread = new Thread() {
			@Override
			public void run() {
				try {
					if (!scanStopped) {
						for (PackageInfo packageInfo : installedPackages) {
							// scanStopped is checked again for every package, so stopScan skips
							// the rest of the list; a sleep already in progress finishes first.
							if (!scanStopped && packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
								CharSequence appLabel = packageInfo.applicationInfo.loadLabel(ScanActivity.this.packageManager);
								Log.e("pkgMgr", "" + appLabel.length());
								// Apps with an empty label are neither checked nor counted in
								// scannedCount, so the bar then stops short of 100.
								if (appLabel != null && appLabel.toString().length() > 0) {
									currentPackage = packageInfo.packageName;
									updateChecker.setSuccessfulChecksRequired(2);
									// currentPackage is set before start so the callbacks can tell
									// which app the answer is for.
									updateChecker.start(packageInfo.versionName, packageInfo.packageName);
									scannedCount++;
									// This is an integer percentage: 3 of 7 apps gives 300 / 7 =
									// 42.
									// The bar is a view, so it is set on the UI thread.
									final int progress = (scannedCount * 100) / totalApps;
									runOnUiThread(() -> solid_progress.setProgress(progress));
									Thread.sleep(delayMillis);
									Log.e("pkgMgr", packageInfo.packageName);
								}
							}

						}
					}
				} catch (InterruptedException e) {
				// An interrupt ends the whole loop; the rotation still ends the screen on its own
				// schedule.
				e.printStackTrace();
				}
			}
		};
		scanThread.start();


	}

	/**
	 * bottomOutAnimation and topInAnimation restart each other when they end, so iconView0 slides
	 * out and back in for as long as iconAnimating holds. This class never clears iconAnimating.
	 */
	public void onScanStarted() {

		// Starting bottomOutAnimation begins the cycle; the listeners set below take effect when
		// this first run ends.
		iconView0.startAnimation(bottomOutAnimation);

		topInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iconView0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (iconAnimating) {
					iconView0.startAnimation(bottomOutAnimation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		bottomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iconView0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (iconAnimating) {
					iconView0.startAnimation(topInAnimation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}


	/**
	 * This callback and the other non-update answers (multiple APKs, store error, up to date) add
	 * to noUpdateCount and refresh the label and icon, but add nothing to updatedPackages.
	 */
	@Override
	public void returnAppUnpublished() {
		try {
			packageInfo = packageManager.getPackageInfo(currentPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		noUpdateCount++;
		if (packageInfo != null) {
			packageNameText.setText("(" + scannedCount + "/" + totalApps + ") " + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		}
		showIcon(currentPackage);

	}


	@Override
	public void returnMultipleApksPublished() {
		try {
			packageInfo = packageManager.getPackageInfo(currentPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		noUpdateCount++;
		if (packageInfo != null) {
			packageNameText.setText("(" + scannedCount + "/" + totalApps + ") " + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		}
		showIcon(currentPackage);

	}


	@Override
	public void returnNetworkError() {
		try {
			packageInfo = packageManager.getPackageInfo(currentPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}



		noUpdateCount++;
		if (packageInfo != null) {
			packageNameText.setText("(" + scannedCount + "/" + totalApps + ") " + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		}
		showIcon(currentPackage);

		// A network error ends the whole scan: the loop is stopped, HomePage is opened and this
		// screen is closed before the toast is shown.
		stopScan();
		Intent intent = new Intent(this, HomePage.class);
		startActivity(intent);
		finish();
		Toast.makeText(this, "Network Error!!!", Toast.LENGTH_SHORT).show();

	}


	@Override
	public void returnStoreError() {
		try {
			packageInfo = packageManager.getPackageInfo(currentPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		noUpdateCount++;
		if (packageInfo != null) {
			packageNameText.setText("(" + scannedCount + "/" + totalApps + ") " + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		}
		showIcon(currentPackage);

	}


	@Override
	public void returnUpToDate(String storeVersion, String url) {
		try {
			packageInfo = packageManager.getPackageInfo(currentPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		noUpdateCount++;
		if (packageInfo != null) {
			packageNameText.setText("(" + scannedCount + "/" + totalApps + ") " + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		}

		showIcon(currentPackage);

	}



	/**
	 * If the package is not found the icon stays null, and setImageDrawable(null) clears the
	 * previous app's icon.
	 */
	public void showIcon(String packageName) {

		Drawable icon = null;

		try {

			icon = getPackageManager().getApplicationIcon(packageName);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		appIcon.setImageDrawable(icon);

	}

	/**
	 * Nothing appears until onAdLoaded inflates ad_unit into native_ad_container and replaces what
	 * it held; a load error is only logged.
	 */
	public void showNativeAd() {
		this.nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
		this.nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));

		this.nativeAd.setAdListener(new com.facebook.ads.AdListener() {
			public void onAdClicked(Ad ad) {
			}

			public void onAdLoaded(Ad ad) {
				LayoutInflater inflater = LayoutInflater.from(ScanActivity.this);
				adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, ScanActivity.this.nativeAdContainer, false);
				if (nativeAdContainer != null) {
					nativeAdContainer.removeAllViews();
				}
				nativeAdContainer.addView(adView);
				ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
				MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
				TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
				TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
				Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
				nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
				nativeAdBody.setText(nativeAd.getAdBody());
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
				nativeAdMedia.setNativeAd(nativeAd);
				LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
				AdChoicesView adChoicesView = new AdChoicesView(ScanActivity.this, nativeAd, true);
				adChoicesContainer.addView(adChoicesView);
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);
				// Only the title and the call-to-action button are registered as clickable inside
				// the container.
				nativeAd.registerViewForInteraction(nativeAdContainer,clickableViews);
			}

			public void onError(Ad ad, AdError adError) {
				Log.e("Viralerror" ," "+ adError.getErrorMessage());
			}

			public void onLoggingImpression(Ad ad) {
			}
		});
		this.nativeAd.loadAd();
	}

	/**
	 * The scan loop reads scanStopped before each app, so no app is checked after this.
	 */
	public void stopScan() {
		scanStopped = true;
		Log.e("Stop ", "" + scannedCount);
	}
}
