/*
 * Coordinates ad zones and ad platforms from one shared instance, driven by a configuration that
 * is loaded locally and refreshed from a server. init stores the activity and key and derives the
 * device symbol and language. It then starts an IP-location lookup that sets isIncludes, and
 * applies a config taken from a saved encrypted file or, failing that, from a bundled asset.
 * refreshRemoteConfig throttles doRefresh, which fetches an encrypted config over HTTP and
 * decrypts and parses it on the UI thread. A newer config is saved and loaded; otherwise, or on
 * any failure, the local config is loaded again, and the delegate is told the outcome. Registered
 * platforms supply adapter classes that createPlatformAdapter instantiates per platform config,
 * and sendAnalyticsEvent fires statistics requests built from the loaded config, so init must run
 * before either network method because it creates _client and sets _activity.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYAdAggregate {

    /**
     * Logged by init and getSdkVersion and sent to the server as the "cv" query parameter.
     */
    public static final String version = "1.7.0";

    private OkHttpClient _client;
    private static ZYAdAggregate _instance = null;
    /**
     * Shared by all instances; getLogger installs a ZYAGBaseLogger on first use when none has been
     * set.
     */
    private static ZYAGLogger _logger = null;
    /**
     * Taken from ZYAGUtils.getIMEI in init; while it is null, doRefresh reports a failure and
     * sends no request.
     */
    private String _deviceSymbol;
    private String _zyKey;
    /**
     * 1 when ZYAGUtils.getLanguage returns "zh", otherwise 2; sent as "l" in config requests and
     * "lg" in analytics requests.
     */
    private int _language;
    /**
     * Set to 3 in init and sent as "d" and "dv".
     */
    private int _device;
    private Activity _activity;
    /**
     * Static time in milliseconds of the last refresh that refreshRemoteConfig let through at
     * once; the 1000 ms throttle window is measured from it.
     */
    private static long lastClickTime;
    // 远程配置地址
    private String _configHost = "http://config.example/";

    /**
     * Comma-separated list of names used by checkProvince; null means the built-in default list is
     * used.
     */
    private String _province;

    /**
     * Keyed by zone name; load creates entries and reuses them on later loads, so zone objects
     * live across refreshes and only their zoneConfig is swapped.
     */
    private HashMap<String, ZYAGAdZone> _adZones;
    /**
     * Keyed by the platform's typeId; registering a second platform with the same id replaces the
     * first.
     */
    private HashMap<Integer, ZYAGAdPlatform> _adPlatforms;
    /**
     * Config read from the saved file or asset; loaded again whenever a remote refresh fails and
     * used as the baseline for configVersion comparisons.
     */
    private ZYAGGlobalConfig _localConfig;
    /**
     * Config most recently applied by load; null until the first load, which disables analytics.
     */
    private ZYAGGlobalConfig _globalConfig;

    /**
     * Written from an OkHttp callback thread and read through isIncludeProvince; it stays false
     * until a lookup succeeds.
     */
    private volatile boolean isIncludes;
    private boolean isInitMdCmm;

    /**
     * Non-null while a delayed refresh is pending, which makes further throttled calls return
     * without scheduling another.
     */
    private Handler refreshDelayHandler = null;

    public static void setLogger(ZYAGLogger logger) {
        _logger = logger;
    }

    public static ZYAGLogger getLogger() {
        if (_logger == null) {
            _logger = new ZYAGBaseLogger();
        }

        return _logger;
    }

    /**
     * Creates the single instance on first call; every later call returns that same object.
     */
    public static ZYAdAggregate instance() {
        if (_instance == null) {
            _instance = new ZYAdAggregate();
        }

        return _instance;
    }

    private ZYAdAggregate() {
        _adZones = new HashMap<String, ZYAGAdZone>();
        _adPlatforms = new HashMap<Integer, ZYAGAdPlatform>();
    }

    public ZYAGGlobalConfig getLocalConfig() {
        return _localConfig;
    }

    /**
     * Replaces the fallback config but does not apply it; load only runs on a later refresh
     * outcome.
     */
    public void setLocalConfig(ZYAGGlobalConfig _localConfig) {
        this._localConfig = _localConfig;
    }

    // 初始化
    public void init(Activity activity, String zyKey) {
        this._activity = activity;

        this._zyKey = zyKey;

        getLogger().log("zykey: " + this._zyKey);

        // 把全局的ZYKey设置
        ZYAGUtils.setZyKey(_zyKey);

        // May yield null; doRefresh checks for this before building a request.
        _deviceSymbol = ZYAGUtils.getIMEI(_activity);
        //　语言：1、简体中文，2、英语
        _language = ZYAGUtils.getLanguage().equals("zh") ? 1 : 2;
        _device = 3;
        // One client serves both config and analytics requests, so it must exist before doRefresh
        // or sendAnalyticsEvent runs.
        _client = new OkHttpClient();

        // Runs asynchronously, so isIncludes can change after init has returned, or never if the
        // lookup fails.
        this.checkIpAddress(new ZYCheckIpAddressCallBack() {
            @Override
            public void checkIpAddressCallBack(boolean istrue) {
                if (istrue) {
                    isIncludes = true;
                } else {
                    isIncludes = false;
                }
            }
        });

        // Saved file first, bundled asset second; if both return null, nothing is loaded and
        // _globalConfig stays null until a remote refresh succeeds.
        _localConfig = getLocalGlobalConfig();
        if (_localConfig != null) {
            getLogger().log("本地配置信息" + _localConfig.toString());
        } else {
            _localConfig = getDefaultConfig();
            if (_localConfig != null) {
                getLogger().log("没有本地配置，使用默认配置");
            } else {
                getLogger().log("没有本地配置");
            }
        }

        if (_localConfig != null) {
            // Applying the local config at once makes zones available before any remote refresh
            // finishes.
            load(_localConfig);
        }

        getLogger().log(String.format("AdZone版本号：%s", ZYAdAggregate.version));
    }

    /**
     * Reads the bundled asset, decrypts it with ZYAGSecurity.decryptData, decodes it as UTF-8 JSON
     * and fills a ZYAGGlobalConfig; a failure at any of these steps returns null so init can fall
     * through to running without config.
     */
    private ZYAGGlobalConfig getDefaultConfig() {
        byte[] data = null;
        try {
            InputStream in = this._activity.getAssets().open("ZYAGDefaultConfigs.ecf");
            int size = in.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            data = buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A null result from decryption is treated as an unreadable asset.
        data = ZYAGSecurity.decryptData(data);
        if (data == null) {
            return null;
        }
        String strJson = null;
        try {
            strJson = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            this.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }

        ZYAGGlobalConfig config = new ZYAGGlobalConfig();
        try {
            config.decode(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            this.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }
        return config;
    }

    public String getSdkVersion() {
        return String.format("AdZone版本号：%s", ZYAdAggregate.version);
    }

    // 获取Activity
    public Activity getActivity() {
        return _activity;
    }

    // 用分隔符拼接字符串
    public static String join(String join, List<String> lists) {
        StringBuffer sb = new StringBuffer();
        int k = 0;
        for (String li : lists) {
            if (k == lists.size() - 1) {
                sb.append(li);
            } else {
                sb.append(li).append(join);
            }
            k++;
        }
        return new String(sb);
    }

    // 初始化刷新
    public void doRefresh(ZoneType[] types) {
        if (_localConfig != null) {
            this.getLogger().log(String.format("本地配置：%s", this._localConfig.toString()));
        } else {
            this.getLogger().log("没有本地配置");
        }


        // Each zone type value v sets bit v-1, so Banner(1) and Video(3) give 1 | 4 = 5; an empty
        // array gives 0 and repeated types set the same bit once.
        int type = 0;
        for (ZoneType zoneType : types) {
            type |= (1 << (zoneType.getValue() - 1));
        }


        // This failure is reported synchronously on the caller's thread, before any request is
        // made.
        if (this._deviceSymbol == null) {
            // 返回失败
            if (this.delegate != null) {
                this.delegate.onRefreshRemoteConfigFailed("device symbol is null");
            }
            return;
        }

        HttpUrl parsed = HttpUrl.parse(this._configHost);
        assert parsed != null;
        // Keeps the scheme, host, port and existing path of _configHost and appends the fixed
        // endpoint path; "v" sends the local configVersion, or 0 without one, so the server can
        // compare versions.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(parsed.scheme())
                .host(parsed.host())
                .port(parsed.port())
                .addPathSegments(ZYAdAggregate.join("/", parsed.pathSegments()))
                .addPathSegments("ZYConvergeServer/app/v1/gp/GetPolymerizationInfo")
                .addQueryParameter("z", this._zyKey)
                .addQueryParameter("s", this._deviceSymbol)
                .addQueryParameter("l", String.valueOf(this._language))
                .addQueryParameter("d", String.valueOf(this._device))
                .addQueryParameter("p", String.valueOf(type))
                .addQueryParameter("si", ZYAGUtils.getVersion(this._activity))
                .addQueryParameter("v", String.valueOf(this._localConfig != null ? this._localConfig.configVersion : 0))
                .addQueryParameter("dm", android.os.Build.MODEL)
                .addQueryParameter("sy", android.os.Build.VERSION.SDK)
                .addQueryParameter("cv", ZYAdAggregate.version)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue runs these callbacks on an OkHttp worker thread, which is why every branch posts
        // its work to the activity's UI thread.
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The delegate hears about the failure before the local config is applied again.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLogger().error("远程配置获取失败：" + e.getLocalizedMessage());

                        if (delegate != null) {
                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                        }

                        // 如果远程配置失败，就读取本地配置
                        if (_localConfig != null) {
                            load(_localConfig);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final byte[] finalData;
                try {
                    // The body is read on the worker thread; decryption and parsing wait for the
                    // UI thread.
                    finalData = response.body().bytes();
                } catch (IOException e) {
                    e.printStackTrace();
                    getLogger().error("config parse error : " + e.getLocalizedMessage());


                    // 回调在UI线程
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_localConfig != null) {
                                load(_localConfig);
                            }
                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed(e.getLocalizedMessage());
                            }
                        }
                    });

                    return;
                }

                // 回到主线程
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] data = finalData;
                        // Each failure branch from here on does the same three things: load
                        // _localConfig if there is one, report to the delegate, and return.
                        data = ZYAGSecurity.decryptData(data);
                        if (data == null) {
                            getLogger().error("config parse error : 请检查ZYKey是否正确以及所需必要权限");

                            // 如果远程配置失败，就读取本地配置
                            if (_localConfig != null) {
                                load(_localConfig);
                            }

                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : 请检查ZYKey是否正确以及所需必要权限");
                            }
                            return;
                        }

                        String strJson = null;
                        try {
                            strJson = new String(data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            getLogger().error("config parse error : " + e.getLocalizedMessage());

                            // 如果远程配置失败，就读取本地配置
                            if (_localConfig != null) {
                                load(_localConfig);
                            }

                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                            }
                            return;
                        }

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(strJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getLogger().error("config parse error : " + e.getLocalizedMessage());
                            // 如果远程配置失败，就读取本地配置
                            if (_localConfig != null) {
                                load(_localConfig);
                            }
                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                            }
                            return;
                        }

                        // 获取code
                        int code = -1;
                        if (jsonObject.has("code")) {
                            try {
                                code = jsonObject.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 如果远程配置失败，就读取本地配置
                                if (_localConfig != null) {
                                    load(_localConfig);
                                }
                                if (delegate != null) {
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }
                        }

                        if (code == 0) {
                            // 如果成功，解析数据，保存并加载
                            ZYAGGlobalConfig config = new ZYAGGlobalConfig();
                            try {
                                config.decode(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // 如果远程配置失败，就读取本地配置
                                if (_localConfig != null) {
                                    load(_localConfig);
                                }
                                if (delegate != null) {
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }

                            getLogger().log("远程配置信息：" + config.toString());

                            // 如果远程配置不高于本地配置，就不操作远程配置，与本地合并
                            if (_localConfig != null && config.configVersion <= _localConfig.configVersion) {
                                _localConfig.useUmeng = config.useUmeng;
                                _localConfig.domainUrl = config.domainUrl;
                                load(_localConfig);
                            } else {
                                // 保存config
                                String localPath = getLocalConfigPath();
                                if (localPath != null) {
                                    // Stores the JSON re-serialized and encrypted so
                                    // getLocalGlobalConfig can decrypt it at the next init;
                                    // _localConfig itself is not replaced, so later fallbacks and
                                    // version comparisons in this session still use the earlier
                                    // local config.
                                    byte[] bytes = ZYAGSecurity.encryptData(jsonObject.toString().getBytes());
                                    try {
                                        // If the write fails, the remote config is not loaded at
                                        // all; the local config is applied again and the failure
                                        // is reported.
                                        writeAllBytesToFile(localPath, bytes);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        getLogger().error("config parse error : " + e.getLocalizedMessage());
                                        // 如果远程配置失败，就读取本地配置
                                        if (_localConfig != null) {
                                            load(_localConfig);
                                        }
                                        if (delegate != null) {
                                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                        }
                                        return;
                                    }
                                }

                                load(config);
                            }

                            getLogger().log("远程配置获取成功");
                            if (delegate != null) {
                                // Success is reported only after the chosen config has been
                                // loaded.
                                delegate.onRefreshRemoteConfigSucccess();
                            }
                        } else { // 不成功
                            // 如果远程配置失败，就读取本地配置
                            if (_localConfig != null) {
                                load(_localConfig);
                            }

                            // Uses the server's "message" when it is present and readable as a
                            // string; otherwise this placeholder is reported.
                            String message = "unknow error";
                            if (jsonObject.has("message")) {
                                try {
                                    message = jsonObject.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            getLogger().error("远程配置获取失败：" + message);

                            if (delegate != null) {
                                delegate.onRefreshRemoteConfigFailed("response error : " + message);
                            }
                        }
                    }
                });
            }
        });
    }

    // 检测刷新
    public void refreshRemoteConfig(final ZoneType[] zoneTypes) {
        // Throttles refreshes to one per 1000 ms window. With the last accepted call at t=0, a
        // call at t=300 schedules doRefresh for 700 ms later, calls before that fires are dropped
        // with their zone types, and a call at t>=1000 runs at once and resets lastClickTime.
        long delayms = 1000;
        boolean canclick;
        long nowclickms = System.currentTimeMillis();
        long waitms = nowclickms - lastClickTime;
        if (waitms >= delayms) {
            canclick = true;
            lastClickTime = nowclickms;
        } else {
            canclick = false;
        }

        if (canclick) {
            this.doRefresh(zoneTypes);
        } else {
            if (this.refreshDelayHandler != null) {
                return;
            }

            // A Handler created with no Looper argument binds to the calling thread's Looper, so a
            // throttled call must come from a thread that has one, such as the main thread.
            this.refreshDelayHandler = new Handler();
            this.refreshDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRefresh(zoneTypes);
                    // Cleared only after the delayed refresh has started, so new throttled calls
                    // can schedule again; the delayed run does not update lastClickTime.
                    refreshDelayHandler = null;
                }
            }, delayms - waitms);
        }
    }

    // 获取本地config路径
    private String getLocalConfigPath() {
        // Null before init sets the activity; callers then skip reading or saving.
        if (this._activity == null) {
            return null;
        }
        // Lives in the app-specific external Documents directory, and its name includes the app
        // version from ZYAGUtils.getVersion, so after a version change the old file is not found
        // and the asset default is used.
        String externalPath = this._activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/ZYAGConfig_" + ZYAGUtils.getVersion(this._activity) + ".dat";
        return externalPath;
    }

    // 本地加载config
    private void load(ZYAGGlobalConfig config) {
        _globalConfig = config;

        Iterator<String> iterator = _globalConfig.zoneConfigs.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

            ZYAGAdZoneConfig adZoneConfig = _globalConfig.zoneConfigs.get(key);
            // Zones marked useDefaultConfigs get no zone object and no config update here.
            if (adZoneConfig.useDefaultConfigs) {
                continue;
            }

            // Zones are looked up by the config's zoneName, not by its key in zoneConfigs.
            ZYAGAdZone adZone = _adZones.get(adZoneConfig.zoneName);
            if (adZone == null) {
                if (adZoneConfig.zoneType == ZoneType.Banner) {
                    adZone = new ZYAGAdZoneBanner();
                } else if (adZoneConfig.zoneType == ZoneType.Interstitial) {
                    adZone = new ZYAGAdZoneInterstitial();
                } else if (adZoneConfig.zoneType == ZoneType.Video) {
                    adZone = new ZYAGAdZoneVideo();
                } else if (adZoneConfig.zoneType == ZoneType.Splash) {
                    adZone = new ZYAGAdZoneSplash();
                } else if (adZoneConfig.zoneType == ZoneType.Native) {
                    adZone = new ZYAGAdZoneNative();
                }

                // A zone type outside the five handled cases creates nothing and is skipped.
                if (adZone == null) {
                    continue;
                }

                _adZones.put(adZoneConfig.zoneName, adZone);
            }

            // Swapping the config on an existing object means callers already holding the zone see
            // the new settings.
            adZone.zoneConfig = adZoneConfig;
        }
    }

    // 创建平台适配器
    public ZYAGAdPlatformAdapter createPlatformAdapter(ZYAGAdPlatformConfig platformConfig) {
        ZYAGAdPlatform platform = null;

        if (this._adPlatforms.containsKey(platformConfig.platformId)) {
            platform = this._adPlatforms.get(platformConfig.platformId);
        }

        if (platform == null) {
            return null;
        }

        Class<? extends ZYAGAdPlatformAdapter> adapterClass = platform.getAdapterClass(platformConfig.zoneType);
        if (adapterClass == null) {
            return null;
        }
        ZYAGAdPlatformAdapter platformAdapter = null;
        try {
            platformAdapter = adapterClass.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (platformAdapter == null) {
            return null;
        }

        platformAdapter.setConfig(platformConfig);
        return platformAdapter;
    }

    // 通过ZoneName获取adZone
    public ZYAGAdZone getAdZoneByName(String zoneName) {
        return _adZones.get(zoneName);
    }

    // 发送统计事件
    public void sendAnalyticsEvent(ZYAGAdPlatformConfig platformConfig, AnalyticsEventType type) {
        if (_globalConfig == null) {
            return;
        }

        boolean shouldSend = false;
        // 0 and 1 send nothing, and so does any value other than 2 or 3.
        if (_globalConfig.useUmeng == 0 || _globalConfig.useUmeng == 1) {

        } else if (_globalConfig.useUmeng == 2) {
            shouldSend = true;
        } else if (_globalConfig.useUmeng == 3) {
            shouldSend = true;
        }

        if (!shouldSend) {
            return;
        }

        // Null or empty when no config is loaded or domainUrl is missing.
        String urlString = this.getAnalyticsUrl();
        if (urlString == null || urlString.isEmpty()) {
            return;
        }
        HttpUrl parsed = HttpUrl.parse(this.getAnalyticsUrl());
        assert parsed != null;
        // "pt", "pf" and "pd" identify the zone type, platform and zone position of the event, and
        // "st" carries the event type value.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(parsed.scheme())
                .host(parsed.host())
                .port(parsed.port())
                .addPathSegments(ZYAdAggregate.join("/", parsed.pathSegments()))
                .addQueryParameter("zn", this._zyKey)
                .addQueryParameter("ud", this._deviceSymbol)
                .addQueryParameter("lg", String.valueOf(this._language))
                .addQueryParameter("dv", String.valueOf(this._device))
                .addQueryParameter("pt", String.valueOf(platformConfig.zoneType.getValue()))
                .addQueryParameter("pf", String.valueOf(platformConfig.platformId))
                .addQueryParameter("st", String.valueOf(type.getValue()))
                .addQueryParameter("si", ZYAGUtils.getVersion(this._activity))
                .addQueryParameter("pd", String.valueOf(platformConfig.zonePosId))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing releases the connection; the body is never read.
                response.close();
            }
        });
    }

    // 注册平台
    public void registerPlatform(ZYAGAdPlatform platform, Activity activity) {
        String name = platform.analyticsName();
        String version = platform.sdkVersion();

        getLogger().log(String.format("平台：%s，SDK版本号：%s", name, version));

        this._adPlatforms.put(platform.typeId(), platform);

        platform.onRegisted(activity);
    }

    // 获取统计URL
    private String getAnalyticsUrl() {
        if (_globalConfig == null) {
            return null;
        }

        if (_globalConfig.domainUrl == null || _globalConfig.domainUrl.isEmpty()) {
            return null;
        }

        return String.format("%sZYConvergeServer/app/v1/gs/collectStatisticsInfo", _globalConfig.domainUrl);
    }

    // 通过id获取平台
    public ZYAGAdPlatform getPlatformById(int id) {
        return _adPlatforms.get(id);
    }

    /**
     * May be null; every call site checks it first.
     */
    public IZYAdAggregateDelegate delegate;

    // 当前GlobalConfig配置
    public ZYAGGlobalConfig getGlobalConfig() {
        return _globalConfig;
    }

    // 获取本地config
    public ZYAGGlobalConfig getLocalGlobalConfig() {
        String localPath = this.getLocalConfigPath();
        if (localPath == null || localPath.isEmpty()) {
            return null;
        }

        File file = new File(localPath);
        if (!file.exists()) {
            return null;
        }

        byte[] data = null;
        try {
            data = readAllBytesFromFile(localPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (data == null) {
            return null;
        }
        data = ZYAGSecurity.decryptData(data);
        if (data == null) {
            return null;
        }

        String strJson = null;
        try {
            strJson = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
            this.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }

        ZYAGGlobalConfig config = new ZYAGGlobalConfig();
        try {
            config.decode(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            this.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }
        return config;
    }

    // 把Bytes数组写入文件
    private void writeAllBytesToFile(String path, byte[] data) throws IOException {
        FileOutputStream stream = new FileOutputStream(path);
        stream.write(data);
        stream.close();
    }

    // 把文件读取为Bytes数组
    private byte[] readAllBytesFromFile(String path) throws IOException {
        FileInputStream stream = new FileInputStream(path);
        int size = stream.available();
        // Read the entire file into a local byte buffer.
        byte[] buffer = new byte[size];
        stream.read(buffer);
        stream.close();
        return buffer;
    }

    // 广告类型
    public enum ZoneType {
        Banner(1),
        Interstitial(2),
        Video(3),
        Splash(4),
        Native(5),
        ;

        private final int value;

        private ZoneType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any value outside 1 to 5; case 5 ends in the default branch, which only
         * breaks, so the result is still Native.
         */
        public static ZoneType valueOfInt(int type) {
            ZoneType _type = null;
            switch (type) {
                case 1:
                    _type = Banner;
                    break;
                case 2:
                    _type = Interstitial;
                    break;
                case 3:
                    _type = Video;
                    break;
                case 4:
                    _type = Splash;
                    break;
                case 5:
                    _type = Native;
                default:
                    break;
            }

            return _type;
        }

        /**
         * Maps the type names used in config data; an unknown name gives null, and a null name
         * throws NullPointerException because of the string switch.
         */
        public static ZoneType valueOfString(String typeName) {
            ZoneType _type = null;
            switch (typeName) {
                case "ZYAGAdZoneTypeBanner":
                    _type = Banner;
                    break;
                case "ZYAGAdZoneTypeInterstitial":
                    _type = Interstitial;
                    break;
                case "ZYAGAdZoneTypeVideo":
                    _type = Video;
                    break;
                case "ZYAGAdZoneTypeSplash":
                    _type = Splash;
                    break;
                case "ZYAGAdZoneTypeNative":
                    _type = Native;
                    break;
                default:
                    break;
            }

            return _type;
        }
    }

    // 统计类型
    public enum AnalyticsEventType {
        LoadAdSuccess(1),
        LoadAdFailed(2),
        AdDisplayed(3),
        AdClicked(4),
        ;
        private final int value;

        private AnalyticsEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // 加载广告失败的类型
    public enum ErrorType {
        Null,                   // 没有错误
        AdZoneIdEmpty,          // 广告ID为空
        TimeOut,                // 加载广告超时
        PlatformAdFailed,       // 平台广告报错
        UnrecognizedPlatform,   // 不存在聚合广告平台
        DexLoadError,
    }


    // 判断IP位置
    private void checkIpAddress(final ZYCheckIpAddressCallBack callBack) {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url("http://whois.pconline.com.cn/ipJson.jsp?json=true").build();
        Call reCall = httpClient.newCall(request);
        reCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String city = jsonObject.getString("city");
                    if (checkProvince(city)) {
                        if (callBack != null) {
                            callBack.checkIpAddressCallBack(true);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.checkIpAddressCallBack(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes effect only if set before the IP lookup's response is checked; names must match the
     * lookup's "city" values exactly.
     */
    public void setIncludeProvince(String province) {
        this._province = province;
    }

    /**
     * Stores the default list on first use when none has been set.
     */
    private String getIncludeProvince() {
        if (_province == null) {
            _province = "北京市,上海市,深圳市,广州市";
        }
        return _province;
    }

    /**
     * Reports false until a lookup has completed with a match.
     */
    public boolean isIncludeProvince() {
        return this.isIncludes;
    }

    /**
     * Splits on commas without trimming, so "A, B" yields " B", which never matches "B"; the city
     * must equal an entry exactly, for example "X,Y" with city "Y" gives true.
     */
    private boolean checkProvince(String city) {
        String[] provinces = getIncludeProvince().split(",");
        List<String> stringList = Arrays.asList(provinces);
        List<String> list = new ArrayList<>(stringList);
        if (list == null || list.size() == 0) {
            return false;
        } else {
            if (list.contains(city)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
