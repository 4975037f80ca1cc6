/*
 * Sets up process-wide services at startup: crash reporting, the preferences store, the interface
 * language and the global image loader configuration. The language is chosen once and saved, then
 * applied to the default locale and the resource configuration on every launch. The static
 * instance stored in onCreate backs getContext, which getVersionNumber and isDebug rely on, so
 * those helpers work only after onCreate has run.
 */
package com.cyterix.ikea;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class IkeaApplication extends Application {
    
	final String APP_RIGHT_KEY = "YOUR_APP_RIGHT_KEY";
	final String VESSEL_KEY = "YOUR_VESSEL_KEY";
	private static IkeaApplication _instance;
	
	
	@Override
	public void onCreate() {
		
		// Stored first so that code run during startup can already reach the application through
		// getContext.
		_instance = this;	
		
		super.onCreate();
		MultiDex.install(this);
		Fabric.with(this, new Crashlytics());
		IkeaPreferences.init(this);
		
		
		// Runs only when no language is saved: the device language is kept if it matches one of
		// the two supported language constants, otherwise the English constant is saved.
		if(IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, "").isEmpty()) {
			String language = Locale.getDefault().getLanguage();
			
			if(!(language.equals(Defines.PREF_ENGLISH)) && !(language.equals(Defines.PREF_FRENCH))) {
				IkeaPreferences.savePreference(Defines.PREF_LANGUAGE, Defines.PREF_ENGLISH, getContext());
			}
			else {
				IkeaPreferences.savePreference(Defines.PREF_LANGUAGE, language, getContext());
			}
		}
		
		// The saved language becomes both the default locale and the resource locale, so strings
		// load in that language whatever the device setting is.
		String languageToLoad = IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, Defines.PREF_ENGLISH);
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		
		// Create global configuration and initialize ImageLoader with configuration
		ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new FIFOLimitedMemoryCache(4*1024*1024))
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
		// Bitmaps are cached at most 480x800, the memory cache is FIFO and capped at 4*1024*1024 =
		// 4,194,304 bytes, and three loader threads run at Thread.NORM_PRIORITY - 1 = 4.
		ImageLoader.getInstance().init(imageLoaderConfig);
		
		// The login flag is reset on every process start, so the user appears logged out after a
		// restart.
		IkeaPreferences.savePreference(Defines.IS_LOGGED_IN, false, this);
		
	}
	
	@Override
	public void onTerminate() {
		ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().destroy();
		
		super.onTerminate();
	}
	
	public static String getVersionNumber() {
		// Stays null when the package information cannot be read.
		String retVal = null;
		try {
			PackageInfo packageInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
			retVal = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	public static boolean isDebug() {
		return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	public static ContextWrapper getContext() {
		return _instance;
	}
	
}
