/*
 * Finds a usable device location from the fixes the system already holds and, when none is recent
 * and precise enough, asks the best enabled fine-accuracy provider for one fresh fix.
 * getLastBestLocation(listener) stores the one-shot listener and checks each provider's last known
 * fix against a 75 m accuracy and 90 minute age limit. SingleLocationChangeListener unregisters
 * itself on the first update and hands that fix to the stored listener once. A separate passive
 * listener can be attached, and destroy removes both registrations.
 */
package com.torrinia.freewifi.util.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * 位置定位 <br/>
 *
 */
public class LocationFinder {

    //历史点有效时长，90分钟
    private static final int NINETY_MINUTES = 90 * 60 * 1000;

    //历史点采用时间，90分钟
    private int historyAcceptedMinTime = NINETY_MINUTES;

    //历史点采用精度，75m
    private int historyAcceptedMaxAccuracy = 75;

    /**
     * Kept for its main looper, so requested updates are delivered on the main thread.
     */
    private Context context;

    //系统服务
    protected LocationManager locationManager;

    //获取当前位置信息监听器，一次性，只会被调用一次
    protected LocationListener locationListener;

    //监听位置变化
    protected SingleLocationChangeListener singleLocationChangeListener = new SingleLocationChangeListener();

    /**
     * Set by setPassiveLocationListener and read only by destroy, which unregisters it.
     */
    protected LocationListener passiveLocationListener = null;

    public LocationFinder(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A null listener is ignored; a negative time or distance is raised to 0 before registering on
     * the passive provider, which reports fixes obtained for other requests without starting its
     * own.
     */
    public void setPassiveLocationListener(LocationListener passiveListener, int minTime, int minDistance) {
        if(passiveListener != null){
            if(minTime < 0){
                minTime = 0;
            }
            if(minDistance < 0){
                minDistance = 0;
            }
            this.passiveLocationListener = passiveListener;
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, passiveListener, context.getMainLooper());
        }

    }

    /**
     * 获取最近一次计算出来的位置
     * 如果不够新或不够精确，就会重新去获取一次位置. 这只是降低了次数，所有调用还是得有诸如超时的判断时刻
     *
     * @param locationListener 一次性位置监听器
     * @return 位置。有可能为空
     */
    public Location getLastBestLocation(LocationListener locationListener) {
        this.locationListener = locationListener;
        // minTime is a timestamp, not a duration: at a clock of 10,000,000 ms the limit becomes
        // 10,000,000 - 5,400,000 = 4,600,000, so older fixes count as stale.
        return getLastBestLocation(this.historyAcceptedMaxAccuracy, System.currentTimeMillis()
                - this.historyAcceptedMinTime);
    }

    /**
     * 计算最近一次获取的最精确、最快的位置
     *
     * @param minAccuracy 可接受的最大精度值
     * @param minTime 可接受的最早时间
     * @return 位置。有可能为空
     */
    protected Location getLastBestLocation(int minAccuracy, long minTime) {

        Location bestResult = null;
        // 得到的位置精度
        float bestAccuracy = Float.MAX_VALUE;
        // 得到的位置时间
        long bestTime = 0;

        List<String> matchingProviders = this.locationManager.getAllProviders();

        for (String provider : matchingProviders) {

            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();
                // bestTime starts at 0, so the first non-null fix always passes this check. An older
                // fix within both limits still replaces a fallback.
                if (time < bestTime && (bestAccuracy != Float.MAX_VALUE || time <= minTime || accuracy >= minAccuracy)) {
                    //时间比最佳的旧，不采用
                    continue;
                }

                // A fix inside both limits is taken and sets bestAccuracy; otherwise the fix is
                // kept as a fallback while bestAccuracy stays at Float.MAX_VALUE, so a later fix
                // inside the limits can still replace it. An accuracy of exactly 75 m fails the
                // strict test.
                if (time > minTime && accuracy < minAccuracy) {
                    //新的时间，并且精度包含在内，采用
                    bestResult = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (bestAccuracy == Float.MAX_VALUE) {
                    //以前一个位置都没有，则采用
                    bestResult = location;
                    bestTime = time;
                }
            }
        }

        // A fallback result leaves bestAccuracy at Float.MAX_VALUE, so it always triggers a fresh
        // request here; nothing is requested when no listener is stored.
        if (locationListener != null && (bestTime < minTime || bestAccuracy > minAccuracy)) {
            //需要重新定位
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            String bestProvider = locationManager.getBestProvider(criteria, true);
            // With no enabled provider matching, no request is made and the stored listener is
            // never called, so callers still need their own timeout.
            if (bestProvider != null) {
                locationManager.requestLocationUpdates(bestProvider, 0, 0, singleLocationChangeListener, context.getMainLooper());
            }
        }
        return bestResult;
    }

    public void destroy() {
        if (singleLocationChangeListener != null) {
            // Fields are nulled after removal, so a second destroy call does nothing.
            this.locationManager.removeUpdates(singleLocationChangeListener);
            singleLocationChangeListener = null;
        }
        if (passiveLocationListener != null) {
            this.locationManager.removeUpdates(passiveLocationListener);
            passiveLocationListener = null;
        }
    }

    /**
     * 单次监听位置变化，一旦监听到变化，需要去掉监听
     */
    private class SingleLocationChangeListener implements LocationListener {

        /**
         * Unregisters before forwarding so at most one fix reaches the caller per request; the
         * stored listener is cleared after the call, and a fix arriving with no listener stored is
         * dropped.
         */
        @Override
        public void onLocationChanged(Location location) {
            //去掉监听
            locationManager.removeUpdates(singleLocationChangeListener);
            if (context != null && locationListener != null) {
                locationListener.onLocationChanged(location);
                locationListener = null;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
