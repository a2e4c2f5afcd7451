/*
 * Fetches a flat key/value configuration from a remote server, caches it as JSON in the app cache
 * directory, and answers string and nested-dictionary lookups from it. The constructor registers
 * with the lifecycle manager, registers a connectivity receiver and loads any cached file, so
 * lookups work before the first fetch. On a new session or app restart, onResume downloads the
 * configuration when the connectivity flag is set, installs it only after a full parse, updates
 * the log level, reports timing analytics and notifies every delegate. While offline it records
 * the resume state instead, and the receiver replays onResume on a background thread once the
 * network returns.
 */
package com.privotec.publishingsdk.configurationfetcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcherImpl extends AppLifeCycleDelegate implements Language, ConfigurationFetcher {
    private static final String TAG = ConfigurationFetcherImpl.class.getSimpleName();

    /**
     * Keys read from the caller-supplied fetcher config; each is optional.
     */
    private static final String CONFIG_KEY_BUCKET = "bucket";
    private static final String CONFIG_KEY_CONFIG_PATH = "configPath";
    private static final String CONFIG_KEY_SERVER_DOMAIN = "serverDomain";
    /**
     * Unlike the keys above, this key is looked up in the fetched configuration, not in the
     * fetcher config.
     */
    private static final String CONFIG_KEY_LOG_LEVEL = "psdkLogLevel";
    /**
     * Used when the fetcher config has no server domain or an empty one.
     */
    public static final String DEFAULT_SERVER_DOMAIN = "configuration.ttpsdk.info";

    /**
     * Both saving and loading build the same path, cacheDir + "/ttpsdk/" + this name.
     */
    private static final String CONFIGURATION_FILE_NAME = "configuration.json";

    /**
     * Null until a cached file parses or a server fetch succeeds; the getters return null
     * meanwhile.
     */
    private HashMap<String, String> mConfiguration;
    private String mStore;
    private String mLanguage;
    /**
     * Comma-joined list sent as the type query parameter; starts empty.
     */
    private String mConfigurationType;
    /**
     * Set once in the constructor, then only by the connectivity receiver; onResume reads it to
     * choose between fetching and deferring.
     */
    private boolean mConnectivity;
    private List<ConfigurationFetcherDelegate> mConfigurationFetcherDelegates;
    /**
     * Resume state deferred while offline; null when no retry is pending.
     */
    private AppLifeCycleResumeState    mPendingUpdate;
    private BroadcastReceiver mConnectivityReceiver;

    PublishingSDKAppInfo mAppInfo;
    private PublishingSDKFileUtils mFileUtils;

    /**
     * May be null, in which case every optional URL part falls back.
     */
    private final Map<String, String> mConfigurationFetcherConfig;

    public ConfigurationFetcherImpl( PublishingSDKAppInfo appInfo, AppLifeCycleMgr appLifeCycleMgr, String language, String store, Map<String, String> configurationFetcherConfig){
        mStore = store;
        mAppInfo = appInfo;
        mLanguage = language;
        // Needs mAppInfo, so it must come after that field is assigned.
        mConnectivity = isNetworkAvailable();
        mConfigurationType = "";
        mConfigurationFetcherConfig = configurationFetcherConfig;
        mFileUtils = new PublishingSDKFileUtils();
        mConfigurationFetcherDelegates = new ArrayList<ConfigurationFetcherDelegate>();

        appLifeCycleMgr.register(this);

        initConnectivityManager();
        // Null when there is no cached file or it fails to parse.
        mConfiguration = loadPreviousConfiguration();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mAppInfo.getActivity(). getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, reported as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void initConnectivityManager(){
        // The receiver is kept in a field so onDestroy can unregister the same instance.
        mAppInfo.getActivity().registerReceiver(mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as connected; only an explicit true marks the device
                // offline.
                if ( ! intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    mConnectivity = true;
                    if (mPendingUpdate != null) {
                        // Taken here, on the main thread, so a second broadcast starts no second
                        // fetch; the retried fetch sets it again if the network is gone by then.
                        final AppLifeCycleResumeState pendingUpdate = mPendingUpdate;
                        mPendingUpdate = null;
                        // onResume performs a blocking download, so the replay runs off the main
                        // thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onResume(pendingUpdate);
                            }
                        });
                        thread.start();
                    }
                } else {
                    mConnectivity = false;
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call made from the constructor.
        mAppInfo.getActivity().unregisterReceiver(mConnectivityReceiver);
    }

    public void addConfigurationType(String configurationType){
        // Adding "a" then "b" yields "a,b".
        if (mConfigurationType.isEmpty()){
            mConfigurationType = configurationType;
        } else {
            mConfigurationType = mConfigurationType + "," + configurationType;
        }
    }

    public void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate configurationFetcherDelegate){
        mConfigurationFetcherDelegates.add(configurationFetcherDelegate);
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public String getString(String field){
        // Returns null both for a missing key and when no configuration is loaded.
        return (mConfiguration != null) ? mConfiguration.get(field) : null;
    }

    @Override
    public Map<String, String> getDictionary(String field){
        if (mConfiguration != null){
            //get String for field in Dictionary
            String strDic = mConfiguration.get(field);
            if ( strDic == null){
                return null;
            }

            //create json object out of the string
            try {
                JSONObject json = new JSONObject(strDic);

                //create dictionary out of json object
                if (json != null){
                    Map<String, String> map = new HashMap<String, String>();
                    Iterator<String> keyIt =  json.keys();
                    while (keyIt.hasNext()){
                        String keyStr = keyIt.next();
                        String valueStr = json.getString(keyStr);
                        map.put(keyStr, valueStr);
                    }
                    return map;
                }

            } catch (JSONException e) {
                // Malformed text falls through to the final null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fills the caller's map in place and returns true only when both download and parse succeed,
     * in which case the result is also written to the cache.
     */
    private boolean loadServerConfiguration(HashMap<String, String> newConfiguration){
        boolean loaded = false;

        String bundleId = mAppInfo.getAppId();
        String bucket = null;
        String configPath = null;
        String serverDomain = null;

        if (mConfigurationFetcherConfig != null){
            bucket = mConfigurationFetcherConfig.get(CONFIG_KEY_BUCKET);
            configPath = mConfigurationFetcherConfig.get(CONFIG_KEY_CONFIG_PATH);
            serverDomain = mConfigurationFetcherConfig.get(CONFIG_KEY_SERVER_DOMAIN);
        }

        // An empty configured value is treated the same as a missing one.
        if (serverDomain == null || serverDomain.isEmpty()){
            serverDomain = DEFAULT_SERVER_DOMAIN;
        }

        final HttpConnector connector = new HttpConnector(null);
        final StringBuilder configUrl = new StringBuilder();

        //build url
        configUrl.append("https://").append(serverDomain).append("/configuration/").append("?store=")
                .append(mStore).append("&bundleId=").append(bundleId).append("&language=").append(mLanguage)
                .append("&type=").append(mConfigurationType);
        // Optional parameters are appended only when they are non-empty.
        if (configPath != null && !configPath.isEmpty()) {
            configUrl.append("&configPath=").append(configPath);
        }
        if (bucket != null && !bucket.isEmpty()) {
            configUrl.append("&bucket=").append(bucket);
        }

        //get data
        final String configData = connector.startDownload(configUrl.toString());
        if ( configData == null ){
            Log.e(TAG, "BannersConfiguration loadServerConfiguration failed to download configuration from server, url: %s" +
                    configUrl.toString());
        } else {
            // A failed parse can still leave some entries in newConfiguration; onResume discards
            // the map when this returns false.
            if ( jsonToDictionary(configData, newConfiguration)){
                // Saved before returning, so the cache holds what onResume is about to install.
                saveConfiguration(newConfiguration);
                loaded = true;
            }
        }

        return loaded;
    }

    private void saveConfiguration(HashMap<String, String> newConfiguration){
        //create dir
        final String configDir = mAppInfo.getCacheDir() + "/ttpsdk";
        mFileUtils.makeDir(configDir);

        final String configFilePath = configDir + "/" + CONFIGURATION_FILE_NAME;
        //remove file
        mFileUtils.removeFile(configFilePath);

        //save file
        if ( ! mFileUtils.saveStringToFile(configFilePath, dictionaryToJson(newConfiguration))){
            Log.e(TAG, "saveConfiguration failed to save configuration to file");
        }
    }

    private String dictionaryToJson( Map<String, String> dic) {
        JSONObject json = new JSONObject();
        // An entry whose put throws is logged and skipped, and the remaining entries are still
        // written.
        for (Map.Entry<String, String> entry : dic.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "dictionaryToJson to convert configuration to json, exception: " + e.getMessage());
            }
        }
        return json.toString();
    }

    /**
     * Returns false for unparseable text or for the first value getString rejects; entries put
     * before that failure stay in the map.
     */
    private boolean jsonToDictionary( String jsonStr, Map<String, String> newConfiguration) {
        boolean parsed = false;

        JSONObject json = createJsonObject(jsonStr);
        if (json == null){
            return parsed;
        }

        Iterator<String> keys = json.keys();
        try {
            while (keys != null && keys.hasNext()){
                String key = keys.next();
                try {
                    newConfiguration.put(key, json.getString(key));
                } catch (JSONException e) {
                    Log.e(TAG, "jsonToDictionary to parse json configuration to json, exception: " + e.getMessage());
                    return parsed;
                }
            }
            parsed = true;
        } catch (NoSuchElementException e){
        }

        return parsed;
    }

    /**
     * Returns null instead of throwing on malformed text, which callers treat as a failed parse.
     */
    private JSONObject createJsonObject( String configJson){
        JSONObject json = null;
        try {
            json = new JSONObject(configJson);
        } catch (JSONException e) {
            Log.e(TAG, "failed to parse json, exception: " + e.getMessage());
        }
        return json;
    }

    /**
     * Returns null when the file is missing, unreadable or empty, or cannot be parsed; otherwise
     * returns a fresh map.
     */
    private HashMap<String, String> loadPreviousConfiguration(){
        HashMap<String, String> newConfiguration = null;
        String configFilePath = mAppInfo.getCacheDir() + "/ttpsdk/" + CONFIGURATION_FILE_NAME;

        //if file doesn't exist
        if ( ! mFileUtils.isFileExist( configFilePath)){
            Log.d(TAG, "loadPreviousConfiguration previous config file not exist " + configFilePath);
            return newConfiguration;
        }

        //load data
        String data = mFileUtils.getStringFromFile(configFilePath);
        if ( data == null || data.isEmpty()){
            Log.e(TAG, "loadPreviousConfiguration failed to read previous configuration file " + configFilePath);
            return newConfiguration;
        }

        //parse data
        newConfiguration = new HashMap<String, String>();
        if ( ! jsonToDictionary(data, newConfiguration)){
            Log.e(TAG, "loadPreviousConfiguration failed to parse previous configuration file %@" + configFilePath);
            newConfiguration = null;
        }

        return newConfiguration;
    }

    /**
     * Time is in whole seconds and is bucketed: 0 gives "1", 7 fails every test below 5 and gives
     * "5-10", and 15 or more keeps "15+".
     */
    private void sendAnalytics(long time){
        String reportedTime = "15+";
        if (time < 1 ){
            reportedTime = "1";
        } else if ( time < 2 ){
            reportedTime = "2";
        } else if ( time < 3 ){
            reportedTime = "3";
        } else if ( time < 4 ){
            reportedTime = "4";
        } else if ( time < 5 ){
            reportedTime = "5";
        } else if ( time < 10 ){
            reportedTime = "5-10";
        } else if ( time < 15 ){
            reportedTime = "10-15";
        }

        // check connection type
        String connection = "No Connection";
        ConnectivityManager cm = (ConnectivityManager) mAppInfo.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The Wi-Fi case is tested first; any other connected network reports "Not WIFI".
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI){
            connection = "WIFI";
        } else if (info != null && info.isConnected()){
            connection = "Not WIFI";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put(Analytics.ANALYTICS_CONFIGURATION_FETCHER_TIME, reportedTime);
        params.put(Analytics.ANALYTICS_CONFIGURATION_FETCHER_CONNECTION, connection);
        params.put(Analytics.ANALYTICS_OS, Build.VERSION.RELEASE);
        params.put(Analytics.ANALYTICS_DEVICE_MODEL, Build.MODEL);

        ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_CONFIGURATION_FETCHER_REPORT,
                                                          params, false);
    }

    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
        // Other resume states leave the configuration and delegates untouched.
        if ( resumeState == AppLifeCycleResumeState.NEW_SESSION || resumeState == AppLifeCycleResumeState.RESTART_APP) {
            //load configuration from remote file
            HashMap<String, String> newConfiguration = new HashMap<String, String>();
            boolean remoteLoad = false;
            if (mConnectivity) {
                // Both timestamps are truncated to seconds, so a 0.6 s fetch can report either 0
                // or 1.
                long start = new Date().getTime() / 1000;
                remoteLoad = loadServerConfiguration(newConfiguration);
                sendAnalytics(new Date().getTime() / 1000 - start);
                // On failure the earlier configuration, whether cached or fetched, stays in place.
                if (remoteLoad) {
                    mConfiguration = newConfiguration;
                    updateLogLevel();
                }
            } else {
                // The connectivity receiver later clears this and replays onResume with the same
                // state.
                mPendingUpdate = resumeState;
            }
            // Delegates are told in both branches, including while offline; when offline with a
            // cached configuration, the flag is true.
            for (ConfigurationFetcherDelegate configurationFetcherDelegate : mConfigurationFetcherDelegates){
                configurationFetcherDelegate.onConfigurationFetched(remoteLoad || mConfiguration != null);
            }

        }
    }

    private void updateLogLevel() {
        // A present value must be integer text, since parseInt throws otherwise; an absent key
        // resets the level to 1.
        String logLevel = mConfiguration.get(CONFIG_KEY_LOG_LEVEL);
        if (logLevel != null) {
            ServiceManager.instance().setLogLevel(Integer.parseInt(logLevel));
        } else {
            ServiceManager.instance().setLogLevel(1);
        }
    }
}
