/*
 * Prepares shared app state before any activity runs. attachBaseContext installs Rx hooks and
 * pre-initializes; onCreate registers the context, tracking and the full initializer; onTerminate
 * shuts the initializer down. A lifecycle callback keeps the most recently resumed activity for
 * getCurrentActivity.
 */
package com.sytenia.yimi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.rx.RxHooks;
import com.quavatro.inke.base.track.TrackInitializer;

public class InKeApplication extends Application {
	private Activity app_activity = null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// attachBaseContext runs before onCreate, and an exception from the Rx hook setup is
		// ignored so start-up continues.
		try {
			RxHooks.init();
		} catch (Exception e) {
		}
		AppContext.attach(this);
		AppInitializer.preInit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.attach(this);
		AppContext.setApplication(this);
		TrackInitializer.init(this);
		AppInitializer.init(this);
		this.initGlobeActivity();
	}

	private void initGlobeActivity() {
		this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			// Only a resume updates the field. Pausing or destroying an activity leaves it
			// pointing at that activity until another one resumes.
			public void onActivityResumed(Activity activity) {
				InKeApplication.this.app_activity = activity;
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public Activity getCurrentActivity() {
		return this.app_activity;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppInitializer.terminate();
	}
}
