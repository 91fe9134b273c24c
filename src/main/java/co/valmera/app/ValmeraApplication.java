/*
 * Sets up app-wide services at process start, then serves as the shared holder through which the
 * rest of the app reaches them. onCreate stores the application in the static context and instance
 * fields, and enables Facebook reporting only when the org-id string has an entry in
 * AppConstants.getOrgMap. It also builds the dependency-injection component that fills the @Inject
 * fields, configures image loading and registers this class for push-notification clicks. Media
 * download support is built lazily: directory, database provider, cache and download managers are
 * each created on first use and then reused. The static magicMode, magicSalt and magic fields
 * decide whether cached media goes through AES cipher streams, and they are read each time a
 * source or sink is created.
 */
package co.valmera.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import co.valmera.app.cloudmessaging.handle.CloudMessagingHandler;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chatV2.events.SocketEventRxBus;
import co.valmera.app.data.model.dynamiccards.safetynet.SafetyNetResponse;
import co.valmera.app.data.source.local.LocalDataSource;
import co.valmera.app.data.source.remote.UxCamSingleton;
import co.valmera.app.di.component.AppComponent;
import co.valmera.app.di.component.AppComponentBuilder;
import co.valmera.app.di.module.AppModule;
import co.valmera.app.ui.common.chat.ChatHelper;
import co.valmera.app.ui.common.offline.manager.DownloadStatusNotifier;
import co.valmera.app.ui.common.offline.manager.OfflineDownloadManager;
import co.valmera.app.utils.AnalyticsTracker;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.IntercomConfig;
import co.valmera.app.utils.LogUtils;
import co.valmera.app.utils.SchedulerProvider;
import co.valmera.edut.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CTPushNotificationListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;
import com.survicate.surveys.Survicate;

import io.intercom.android.sdk.Intercom;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

import timber.log.Timber;

public class ValmeraApplication extends Application implements CTPushNotificationListener {

    static {
        // Runs once when the class loads, before onCreate. System.loadLibrary throws
        // UnsatisfiedLinkError if the native library is absent, and it must succeed before
        // getMagic can be called.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        System.loadLibrary("api-keys");
    }

    private static final String TAG = ValmeraApplication.class.getSimpleName();

    public static boolean verboseLogging = true;

    public static String openEventName = "APP_OPEN";

    public static boolean analyticsEnabled = true;
    public static String orgCode;

    public static int sessionIdDefault = -1;

    private static GoogleAnalytics analyticsTracker;
    public static Context context;
    public static boolean liveEnabled = true;
    public static boolean chatEnabled = true;

    public boolean enabledFlag = true;
    public boolean pendingFlag = false;

    public static boolean notificationsEnabled = true;

    public SafetyNetResponse safetyNetResult = null;

    public static SMFeedbackFragment feedbackFragment;

    /** Whether a survey's deeplink may still open in this run (it opens once). */
    public static boolean shouldShowSurvey = true;

    public static Boolean debugFlag = true;

    private RequestQueue requestQueue;

    CloudMessagingHandler cloudMessagingHandlerPrimary;
    CloudMessagingHandler cloudMessagingHandlerSecondary;

    private SocketEventRxBus socketEventBus;
    private SocketEventRxBus socketEventBusSecondary;
    private AppComponent appComponent;

    //offline
    private static ValmeraApplication instance;
    protected String userAgent;
    private DatabaseProvider databaseProvider;
    private File downloadDirectory;
    private Cache downloadCache;
    private DownloadManager downloadManager;
    private OfflineDownloadManager offlineDownloadManager;
    private DownloadNotificationHelper downloadNotificationHelper;
    /**
     * Only the value 1 selects the AES paths in createFileDataSource and createCacheDataSink; the
     * default -1 and every other value use plain file reads and no cache sink.
     */
    private static int magicMode = -1;
    /**
     * magic holds the key string that initMagicKey rebuilds from getMagic() and magicSalt. Both
     * fields are static, so one key serves every source and sink in the process.
     */
    private static String magic, magicSalt = "";
    public int liveSessionId = -1;

    public static boolean facebookEnabled;

    public static String getAndroidDeviceId(){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static Context getContext(){
        return context;
    }

    /**
     * Implemented in the native library loaded by the static block; its result feeds only
     * initMagicKey.
     */
    static native String getMagic();

    public static synchronized ValmeraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        // These two calls come before super.onCreate, so the CleverTap setup precedes every other
        // startup step in this method.
        CleverTapAPI.changeCredentials("YOUR_CLEVERTAP_ACCOUNT_ID","YOUR_CLEVERTAP_TOKEN");
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        // getContext() and getAndroidDeviceId() depend on this assignment.
        context = this;

        Map<String, String> orgMap = AppConstants.getOrgMap();

        // appId stays null unless the org-id string resource is a key of the org map. In that case
        // the Facebook SDK is never initialized and facebookEnabled keeps its default of false.
        String appId = null;

        if(orgMap.containsKey(getResources().getString(R.string.valmera_org_id)))
        {
            appId = orgMap.get(getResources().getString(R.string.valmera_org_id));
        }

        if(appId != null)
        {
            facebookEnabled = true;

            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }

        instance = this;

        analyticsTracker = GoogleAnalytics.getInstance(this);

        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");

        // Two independent handler and event-bus pairs are made once per process; the getters below
        // always hand out these same objects.
        cloudMessagingHandlerPrimary = new CloudMessagingHandler();
        cloudMessagingHandlerSecondary = new CloudMessagingHandler();

        socketEventBus = new SocketEventRxBus();
        socketEventBusSecondary = new SocketEventRxBus();

        Intercom.initialize(this, IntercomConfig.getApiKey(), IntercomConfig.getAppId());

        // The @Inject fields further down, including dataManager and schedulerProvider, stay null
        // until inject runs here; onNotificationClickedPayloadReceived uses both.
        appComponent = AppComponentBuilder.builder()
                .appModule(new AppModule(this))
                .build();
        appComponent.inject(this);

        orgCode = getString(R.string.valmera_org_code);
        LogUtils.init();
        //enabling Image Loader

        initImageLoader();

        // The listener is set only when the tracker returns an instance; with null, clicks are not
        // routed to onNotificationClickedPayloadReceived in this run.
        CleverTapAPI cleverTapInstance = AnalyticsTracker.getInstance().getCleverTapInstance(this);
        if(cleverTapInstance != null) {
            cleverTapInstance.setCTPushNotificationListener(this);
        }

        Survicate.init(this);
    }

    /**
     * Configures the global ImageLoader once. RGB_565 stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888, so a 1000 x 1000 image takes about 2 MB rather than 4 MB, with no alpha. Three
     * threads take the newest request first, only one size per image is kept in memory, and the
     * weak-reference cache lets the garbage collector reclaim bitmaps.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * MultiDex.install runs as soon as the base context is attached, before onCreate, so classes
     * in secondary dex files can be loaded during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public CloudMessagingHandler getCloudMessagingHandlerPrimary() {
        return cloudMessagingHandlerPrimary;
    }

    public CloudMessagingHandler getCloudMessagingHandlerSecondary() {
        return cloudMessagingHandlerSecondary;
    }

    public SocketEventRxBus getSocketEventBus() {
        return socketEventBus;
    }

    public SocketEventRxBus getSocketEventBusSecondary() {
        return socketEventBusSecondary;
    }

    //Chat
    @Inject
    DataManager dataManager;

    @Inject
    ChatHelper chatHelper;

    @Inject
    DownloadStatusNotifier offlineManager;

    @Inject SchedulerProvider schedulerProvider;

    @Inject
    UxCamSingleton remoteDataSource;

    @Inject
    LocalDataSource localDataSource;

    public ChatHelper getChatHelper() {
        return chatHelper;
    }

    public DownloadStatusNotifier getOfflineManager() {
        return offlineManager;
    }

    public UxCamSingleton getRemoteDataSource() {
        return remoteDataSource;
    }

    public LocalDataSource getLocalDataSource() {
        return localDataSource;
    }

    /**
     * Builds a new factory on each call. Reads go through the download cache using
     * getFileDataSourceFactory and fall back to HTTP; no sink factory is passed, so network data
     * is not written to the cache.
     */
    public DataSource.Factory getCacheDataSourceFactory() {
        return createCacheDataSourceFactory(
                new DefaultDataSourceFactory(this, getHttpDataSourceFactory()),
                getDownloadCache());
    }

    /**
     * Unlike getCacheDataSourceFactory, this passes createCacheDataSinkFactory, so with magicMode
     * 1 network data is also written to the cache through an AES sink. With any other mode the
     * sink factory yields null and nothing is written.
     */
    public DataSource.Factory getReadOnlyCacheDataSourceFactory() {
        return createCacheDataSourceFactoryWithSink(
                new DefaultDataSourceFactory(this, getHttpDataSourceFactory()),
                getDownloadCache());
    }

    /**
     * Uses the two-argument constructor, so the library's own cache reader and writer apply
     * instead of getFileDataSourceFactory and the magicMode choice.
     */
    public DataSource.Factory getCacheOnlyDataSourceFactory() {
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, getHttpDataSourceFactory());
        return new CacheDataSourceFactory(getDownloadCache(), defaultDataSourceFactory);
    }

    public HttpDataSource.Factory getHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    public RenderersFactory getExoPlayerRenderersFactory(boolean preferExtensionDecoders) {
        // isOfflineEnabled returns false, so the first branch is taken and extension renderers are
        // off; preferExtensionDecoders only chooses between PREFER and ON when that method is
        // overridden to return true.
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode = !isOfflineEnabled() ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
                : preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        return new DefaultRenderersFactory(this)
                .setExtensionRendererMode(extensionRendererMode);
    }

    public boolean isOfflineEnabled() {
        return false;
    }

    public DownloadNotificationHelper getNotificationHelper() {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(this, "offline_download_channel");
        }
        return downloadNotificationHelper;
    }


    /**
     * Returns a {@link DownloadManager}.
     */
    public DownloadManager getDownloadManager() {
        // The first call to this method or to getOfflineDownloadManager builds both managers
        // together in initDownloadManager; later calls return the same objects.
        initDownloadManager();
        return downloadManager;
    }

    public OfflineDownloadManager getOfflineDownloadManager() {
        initDownloadManager();
        return offlineDownloadManager;
    }

    /**
     * Synchronized because SimpleCache allows only one instance per folder, and two racing first
     * calls would otherwise build two. NoOpCacheEvictor never evicts, so the downloads folder
     * grows until content is removed explicitly.
     */
    protected synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "downloads");
            downloadCache =
                    new SimpleCache(
                            downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    public void resumeOfflineDownloads() {
        if (offlineDownloadManager == null) {
            initDownloadManager();
        }
        offlineDownloadManager.resume();
    }

    /**
     * Reports 0 until something has created downloadCache; this method never creates the cache
     * itself.
     */
    public long getCacheSpaceUsed() {
        if (downloadCache != null) {
            return downloadCache.getCacheSpace();
        }
        return 0;
    }

    /**
     * Builds both managers once, under the lock. The legacy action files are migrated into the
     * download index before DownloadManager is created over it, and only entries from
     * tracked_actions are added as completed. The downloader reads and writes through the same
     * factories as playback, so it follows the magicMode choice. Runnable::run executes each
     * download task immediately on the thread that submits it.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
            upgradeActionFile("actions", downloadIndex, /* addNewDownloadsAsCompleted= */ false);
            upgradeActionFile("tracked_actions", downloadIndex, /* addNewDownloadsAsCompleted= */ true);
            CacheDataSource.Factory downloaderConstructorHelper =
                    new CacheDataSource.Factory().setCache(getDownloadCache())
                            .setUpstreamDataSourceFactory(getHttpDataSourceFactory())
                            .setCacheReadDataSourceFactory(getFileDataSourceFactory())
                            .setCacheWriteDataSinkFactory(createCacheDataSinkFactory(getDownloadCache()));

            // Create a download manager.
            downloadManager = new DownloadManager(this, downloadIndex, new DefaultDownloaderFactory(downloaderConstructorHelper, Runnable::run));

            offlineDownloadManager = new OfflineDownloadManager(this, getCacheDataSourceFactory(), downloadManager);
        }
    }

    /**
     * Recomputed on every encrypted source or sink creation, so a later setMagicSalt changes the
     * key only for sources and sinks created afterwards.
     */
    private static void initMagicKey() {
        magic = md5Hex(getMagic() + magicSalt);
    }

    /**
     * Hashes the message's bytes in the platform default charset and returns 32 lowercase hex
     * characters, two for each of the 16 digest bytes. 255 & b maps a negative byte into 0..255,
     * so byte -1 prints as ff, and the loop pads short values, so 10 prints as 0a rather than a.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder hex = new StringBuilder();
            int length = digest.length;

            for (int i = 0; i < length; ++i) {
                byte b = digest[i];
                String hexString = Integer.toHexString(255 & b);

                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }

                hex.append(hexString);
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * FLAG_IGNORE_CACHE_ON_ERROR makes a source bypass the cache and read upstream after a cache
     * read error. The null sink factory leaves the cache read-only, and the null listener reports
     * no cache events.
     */
    protected static CacheDataSourceFactory createCacheDataSourceFactory(
            DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                getFileDataSourceFactory(),
                null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
    }

    private static DataSource.Factory getFileDataSourceFactory() {
        // Each createDataSource call builds a new reader, so magicMode is checked afresh for every
        // source.
        return () -> createFileDataSource();
    }

    private static DataSource createFileDataSource() {
        // magic is 32 hex characters, so the key passed is 32 bytes. A file must be read in the
        // same mode it was written in, or its bytes come back undecrypted or wrongly decrypted.
        if (magicMode == 1) {
            initMagicKey();
            return new AesCipherDataSource(Util.getUtf8Bytes(magic), new FileDataSource());
        } else {
            return new FileDataSource();
        }
    }

    private static DataSink.Factory createCacheDataSinkFactory(Cache cache) {
        return () -> createCacheDataSink(cache);
    }

    private static DataSink createCacheDataSink(Cache cache) {
        if (magicMode == 1) {
            initMagicKey();
            // Fragments of 5 * 1024 * 1024 = 5,242,880 bytes cap each cache file at 5 MiB of a
            // stream, with a 20,480-byte write buffer. The AES sink encrypts through a 10,240-byte
            // scratch buffer before passing data on.
            DataSink dataSink = new CacheDataSink(cache, 5 * 1024 * 1024, 20 * 1024);
            return new AesCipherDataSink(Util.getUtf8Bytes(magic), dataSink, new byte[10 * 1024]);
        } else {
            // With any mode but 1 the factory yields no sink, so callers get no cache writes from
            // this path.
            return null;
        }
    }

    private static CacheDataSourceFactory createCacheDataSourceFactoryWithSink(
            DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                getFileDataSourceFactory(),
                createCacheDataSinkFactory(cache),
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
    }

    public void setMagicSalt(String salt) {
        magicSalt = salt;
    }

    /**
     * Static like the salt: sources and sinks already created keep the mode they were built with,
     * since each reads magicMode only when it is created.
     */
    public void setMagicMode(int mode) {
        magicMode = mode;
    }

    /**
     * upgradeAndDelete moves a legacy action file's entries into the index and deletes the file,
     * also on failure since deleteOnFailure is true. An IOException is logged, and
     * initDownloadManager carries on with the next file.
     */
    private void upgradeActionFile(
            String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getDownloadDirectory(), fileName),
                    /* downloadIdProvider= */ null,
                    downloadIndex,
                    /* deleteOnFailure= */ true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    /**
     * Created once and shared by the download index and SimpleCache, so both use the same
     * database.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * Prefers app-specific external storage and falls back to internal storage when
     * getExternalFilesDir returns null, as it does when shared storage is unavailable. The choice
     * is kept for the process, so later storage changes do not move the cache.
     */
    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * Turns a click into a tracking event. The eventMetadata JSON string, or an empty object when
     * absent, gains userId, orgId, orgCode and userType, and is wrapped with index
     * "notifications", type "clicked" and its source, which defaults to "unknown". An exception
     * while building is logged, and the event is still sent with whatever was added before it.
     */
    @Override
    public void onNotificationClickedPayloadReceived(HashMap<String, Object> payload) {
        Timber.d("Clevertap Received Click: \n" + payload);

        // A one-element array lets the callbacks reach the Disposable, which is assigned only
        // after subscribe returns; each callback disposes it once the result or error arrives.
        final Disposable[] disposables = new Disposable[1];

        JsonObject notificationJsonObject = new JsonObject();
        JSONObject metaObject = new JSONObject();

        String metaJson = (String)payload.get("eventMetadata");

        try {
            if(metaJson != null)
                metaObject = new JSONObject(metaJson);

            String source = metaObject.optString("source", "unknown");

            metaObject.put("userId", dataManager.getUserId());
            metaObject.put("orgId", context.getString(R.string.valmera_org_id));
            metaObject.put("orgCode", orgCode);
            metaObject.put("userType", dataManager.getUserType());

            notificationJsonObject.addProperty("index", "notifications");
            notificationJsonObject.addProperty("type", "clicked");
            notificationJsonObject.addProperty("source", source);
            // The org.json text is reparsed with Gson's JsonParser because JsonObject.add needs a
            // Gson JsonElement.
            notificationJsonObject.add("payload", new JsonParser().parse(metaObject.toString()));
        }
        catch (Exception e){
            e.printStackTrace();
            Timber.e(e);
        }


        disposables[0] = dataManager.sendEvent(notificationJsonObject)
                .subscribeOn(schedulerProvider.subscribeScheduler())
                .observeOn(schedulerProvider.observeScheduler())
                .subscribe(model -> { onTrackingResponse(disposables, model); }, error -> { onTrackingError(disposables, error); });
    }

    private static void onTrackingResponse(Disposable[] disposables, BaseResponseModel model) throws Exception {
        Timber.d("Tracking Response: ", model);
        disposables[0].dispose();
    }

    private static void onTrackingError(Disposable[] disposables, Throwable throwable) throws Exception {
        Timber.e("Tracking Error: ", throwable);
        disposables[0].dispose();
    }

    /** A live session screen is open (it sets liveSessionId while it runs). */
    public boolean isLiveSessionRunning() {
        return liveSessionId != -1;
    }
    /** The org's deeplink for the batch page opens at most once a run. */
    public static boolean surveyCheckPending = true;
}
