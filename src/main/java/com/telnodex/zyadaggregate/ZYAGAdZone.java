/*
 * Abstract ad slot that picks one enabled platform config, has its subclass load that config, and
 * relays the platform adapter callbacks to the aggregate's delegate, logger and analytics. loadAd
 * rebuilds the enabled configs sorted by ascending priority, then draws one at random weighted by
 * percentage; with none enabled it retries every second. Adapters come from ZYAdAggregate through
 * createAdapter, which registers this zone as their delegate. A one-shot timer of timeout seconds
 * reports a timeout for the requesting adapter on the UI thread, and every load failure is also
 * posted as a form to an error report endpoint.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ZYAGAdZone implements IZYAGAdPlatformAdapterDelegate {
    /**
     * Passed to adapters and used for connectivity checks, UI-thread dispatch and package info in
     * error reports; it must be set before a timeout fires or an error is reported, since those
     * paths dereference it.
     */
    private Activity _containerActivity;

    /**
     * Used only to post error reports.
     */
    private OkHttpClient _client = new OkHttpClient();
    /**
     * Seconds; the value is truncated to whole seconds when the timer is scheduled, so 2.5 becomes
     * 2000 ms.
     */
    public float timeout = 30;

    protected ZYAGAdPlatformAdapter _currentPlatformAdapter = null;

    protected ZYAGAdPlatformAdapter _nextPlatformAdapter; //当前等待时机(execute)执行的广告
    protected ZYAGAdPlatformAdapter _requestingAdapter;   //当前正在请求的广告

    /**
     * Rebuilt on every loadAd(): only enabled configs, in ascending priority, so index 0 holds the
     * smallest priority value.
     */
    protected ArrayList<ZYAGAdPlatformConfig> _platformConfigsSortByPreority = new ArrayList<ZYAGAdPlatformConfig>();
    public ZYAGAdZoneConfig zoneConfig; // 广告位配置
    /**
     * Non-null only while a timeout is pending; it is read and written only in the synchronized
     * start and stop methods.
     */
    private ZYTimer _timeOutTimer;

    protected ZYAGAdZone() {
    }

    /**
     * Passes the activity to the pending and requesting adapters; the current adapter is not
     * updated here.
     */
    public void setContainerActivity(Activity activity) {
        _containerActivity = activity;
        if (_nextPlatformAdapter != null) {
            _nextPlatformAdapter.setContainerActivity(_containerActivity);
        }

        if (_requestingAdapter != null) {
            _requestingAdapter.setContainerActivity(_containerActivity);
        }
    }

    public Activity getContainerActivity() {
        return _containerActivity;
    }

    /**
     * Rebuilds the ranking on each call so config changes take effect. A null pick happens only
     * when no config is enabled; the retry is posted on a Handler bound to the calling thread's
     * Looper, so that thread must have one.
     */
    public void loadAd() {

        buildPrioritizedPlatformConfigs();
        ZYAGAdPlatformConfig nextPlatformConfig = nextPlatformByPercent();

        if (nextPlatformConfig == null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadAd();
                }

            }, 1000);
            return;
        }
        loadAd(nextPlatformConfig);
    }

    /**
     * Unloads the requesting, current and next adapters and nulls each slot, so a second call does
     * nothing.
     */
    public void unload() {
        if (_requestingAdapter != null) {
            _requestingAdapter.unload();
            _requestingAdapter = null;
        }

        if (_currentPlatformAdapter != null) {
            _currentPlatformAdapter.unload();
            _currentPlatformAdapter = null;
        }

        if (_nextPlatformAdapter != null) {
            _nextPlatformAdapter.unload();
            _nextPlatformAdapter = null;
        }
    }

    /**
     * zoneConfig must be set. Priorities 3, 1, 2 end up ordered 1, 2, 3, and equal priorities keep
     * their config order because Collections.sort is stable.
     */
    public void buildPrioritizedPlatformConfigs() {
        _platformConfigsSortByPreority.clear();

        for (ZYAGAdPlatformConfig config : zoneConfig.platformConfigs) {
            if (config.enable) {
                _platformConfigsSortByPreority.add(config);
            }
        }

        Collections.sort(_platformConfigsSortByPreority, new Comparator<ZYAGAdPlatformConfig>() {
            @Override
            public int compare(ZYAGAdPlatformConfig o1, ZYAGAdPlatformConfig o2) {
                if (o1.priority < o2.priority) {
                    return -1;
                } else if (o1.priority > o2.priority) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Returns null when the aggregate cannot build an adapter for this config; otherwise the
     * adapter reports back through this zone's callbacks.
     */
    public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig adPlatformConfig) {
        ZYAGAdPlatformAdapter adapter = ZYAdAggregate.instance().createPlatformAdapter(adPlatformConfig);
        if (adapter == null) {
            return null;
        }

        adapter.setDelegate(this);
        adapter.setContainerActivity(_containerActivity);
        return adapter;
    }

    /**
     * Roulette wheel: each config owns a slice as wide as its percentage, laid out in priority
     * order. With percentages 20 and 80, the total is 100, and a pointer of 35 falls in [20,100),
     * so the second config wins.
     */
    public ZYAGAdPlatformConfig nextPlatformByPercent() {
        //这一段话可以理解为轮盘赌
        if (_platformConfigsSortByPreority.size() == 0) {
            return null;
        }

        int percentTotal = 0;
        for (ZYAGAdPlatformConfig item : _platformConfigsSortByPreority) {
            percentTotal += item.percentage;
        }

        double pointer = Math.random() * percentTotal;
        double start = 0;
        double end = 0;

        ZYAGAdPlatformConfig config = null;
        // config always holds the last item visited, so if no slice matches (for example, all
        // percentages are 0, which makes every slice empty) the last config is returned.
        for (ZYAGAdPlatformConfig item : _platformConfigsSortByPreority) {
            config = item;
            start = end;
            end = start + item.percentage;
            if (pointer >= start && pointer < end) {
                break;
            }
        }
        return config;
    }

    /**
     * Does not rebuild the list, so it uses the ranking from the last loadAd() and returns the
     * config with the smallest priority value.
     */
    public ZYAGAdPlatformConfig nextPlatformByPriority() {
        if (_platformConfigsSortByPreority.size() == 0) {
            return null;
        }
        return _platformConfigsSortByPreority.get(0);
    }

    /**
     * False when no activity is set or there is no active network.
     */
    public boolean networkReachable() {
        if (_containerActivity != null) {
            ConnectivityManager cm = (ConnectivityManager) _containerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }

        return false;
    }

    /**
     * Only one timer exists at a time: a call while one is pending is ignored, so the timeout
     * counts from the first start.
     */
    public synchronized void startTimeoutTimer() {
        if (_timeOutTimer == null) {
            _timeOutTimer = new ZYTimer();
            _timeOutTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    onTimeoutTimerTicked();

                }
            }, ((long) timeout) * 1000);
        }
    }

    public synchronized void stopTimeoutTimer() {
        if (_timeOutTimer != null) {
            _timeOutTimer.cancel();
            _timeOutTimer = null;
        }
    }

    public void onTimeoutTimerTicked() {
        // Runs on the timer thread; clearing the timer first lets a later start schedule a new one
        // before the failure is handled on the UI thread.
        stopTimeoutTimer();

        getContainerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads _requestingAdapter only when the runnable runs; if it is null by then, the
                // null-adapter branch of onFailToReceiveAd handles it.
                onFailToReceiveAd(_requestingAdapter, ZYAdAggregate.ErrorType.TimeOut);
            }
        });

    }

    /**
     * Tries the top-ranked config with no random draw; with an empty list it waits 10 s and falls
     * back to the full loadAd(), which rebuilds the list.
     */
    public void loadAdAgainByPriority() {
        ZYAGAdPlatformConfig nextPlatformConfig = nextPlatformByPriority();

        if (nextPlatformConfig == null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadAd();
                }

            }, 10000);
            return;
        }

        loadAd(nextPlatformConfig);
    }

    public abstract void showAd();

    public abstract boolean isAdAvailable();

    /**
     * Like the other adapter callbacks, it logs with a platformId-zoneName prefix and forwards to
     * the aggregate delegate when one is set; only received, display and click also send
     * analytics.
     */
    @Override
    public void onComplete(ZYAGAdPlatformAdapter adapter) {
        String platformId = String.valueOf(adapter.getConfig().platformId);
        String adZoneId = adapter.getConfig().zoneName;
        ZYAdAggregate.getLogger().log(String.format("%s-%s：广告展示完成",platformId, adZoneId));
        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdComplete(adapter.getConfig());
        }
    }

    @Override
    public void onDisplayError(ZYAGAdPlatformAdapter adapter){
        String platformId = String.valueOf(adapter.getConfig().platformId);
        String adZoneId = adapter.getConfig().zoneName;
        ZYAdAggregate.getLogger().log(String.format("%s-%s：广告展示失败",platformId, adZoneId));
        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdDisplayError(adapter.getConfig());
        }
    }


    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter adapter) {
        String platformId = String.valueOf(adapter.getConfig().platformId);
        String adZoneId = adapter.getConfig().zoneName;
        ZYAdAggregate.getLogger().log(String.format("%s-%s：广告获取成功", platformId, adZoneId));
        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdReceived(adapter.getConfig());
        }

        ZYAdAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), ZYAdAggregate.AnalyticsEventType.LoadAdSuccess);


    }

    @Override
    public void onDisplay(ZYAGAdPlatformAdapter adapter) {
        String platformId = String.valueOf(adapter.getConfig().platformId);
        String adZoneId = adapter.getConfig().zoneName;
        ZYAdAggregate.getLogger().log(String.format("%s-%s：广告正在展示", platformId, adZoneId));
        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdDisplay(adapter.getConfig());
        }

        ZYAdAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), ZYAdAggregate.AnalyticsEventType.AdDisplayed);
    }

    @Override
    public void onClicked(ZYAGAdPlatformAdapter adapter) {
        String platformId = String.valueOf(adapter.getConfig().platformId);
        String adZoneId = adapter.getConfig().zoneName;
        ZYAdAggregate.getLogger().log(String.format("%s-%s：广告被点击", platformId, adZoneId));
        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdClick(adapter.getConfig());
        }

        ZYAdAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), ZYAdAggregate.AnalyticsEventType.AdClicked);
    }

    @Override
    public void onSkipped(ZYAGAdPlatformAdapter adapter) {
        String platformId = String.valueOf(adapter.getConfig().platformId);
        String adZoneId = adapter.getConfig().zoneName;
        ZYAdAggregate.getLogger().log(String.format("%s-%s：广告展示被跳过", platformId, adZoneId));
        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdSkipped(adapter.getConfig());
        }
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType) {
        String message = null;
        // PlatformAdFailed and Null share the generic message; any type not listed leaves message
        // null.
        switch (errorType) {
            case UnrecognizedPlatform:
                message = "聚合未识别此平台配置";
                break;
            case AdZoneIdEmpty:
                message = "平台id为空";
                break;
            case TimeOut:
                message = "聚合计时器超时";
                break;
            case PlatformAdFailed:
            case Null:
                message = "未知错误";
                break;
        }

        onFailToReceiveAd(adapter, errorType, message);
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType, String message) {
        // A failure without an adapter, such as a timeout with no request in flight, is still
        // reported and logged, but the delegate and analytics are skipped because there is no
        // config to pass.
        if (adapter == null) {
            ErrorReport(String.format("null-null：广告错误 %s", message));
            ZYAdAggregate.getLogger().error(String.format("null-null：广告错误 %s", message));
            return;
        }

        String platformId = String.valueOf(adapter.getConfig().platformId);
        String adZoneId = adapter.getConfig().zoneName;
        ErrorReport(String.format("%s-%s：广告错误 %s", platformId, adZoneId, message));
        ZYAdAggregate.getLogger().error(String.format("%s-%s：广告错误 %s", platformId, adZoneId, message));

        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onFailToReceiveAd(adapter.getConfig(), errorType);
        }

        ZYAdAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), ZYAdAggregate.AnalyticsEventType.LoadAdFailed);

    }


    abstract protected void loadAd(ZYAGAdPlatformConfig config);

    /**
     * Posts the package name, SDK version, app version name, OS release, device model, zone key
     * and message as form fields; the call is asynchronous, and its outcome is only logged.
     */
    private void ErrorReport(String errorInformation) {
        String pn = _containerActivity.getPackageName();
        String sv = ZYAdAggregate.instance().getSdkVersion();
        PackageInfo pinfo = null;
        try {
            pinfo = _containerActivity.getPackageManager().getPackageInfo(_containerActivity.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String av = pinfo.versionName;
        FormBody body = new FormBody.Builder()
                .add("os", "1")
                .add("pn", pn)
                .add("zn", ZYAGUtils.getZyKey())
                .add("av", av)
                .add("sv", sv)
                .add("ei", errorInformation)
                .add("ov", Build.VERSION.RELEASE)
                .add("ml", Build.MODEL)
                .build();
        Request request = new Request.Builder()
                .url("http://report.example/ErrorReportServer/api/v1/errorReport")
                .post(body)
                .build();
        this._client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.i("ZYAG", "Error Report Unexpected Code " + response.code());
                }
                // Closing the response releases the connection; the body is never read.
                response.close();
            }
        });
    }


}
