/*
 * Wraps an AMap location client as a single shared instance that delivers one location fix per
 * request to a callback. init must run before any request, because getCurrentLocation does nothing
 * while the client is null. getLocation answers from the cached sLocation once an error-free fix
 * exists, and otherwise starts the client. The first location callback stops the client, caches an
 * error-free result and cancels the timeout. run() is that timeout: it stops the client and
 * reports null.
 */
package com.app.obd.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GDLocationUtil implements Runnable{
    private AMapLocationClient mLocationClient;
    private static GDLocationUtil instance = new GDLocationUtil();

    public AMapLocationClientOption mLocationOption = null;
    public AMapLocation sLocation = null;
    public static GDLocationUtil getInstance(){

        return instance;
    }


    /**
     * Interface for data change notification callbacks
     * */
    public interface MyLocationListener
    {
        void result(AMapLocation location);
    }


    public void init(Context context){

        mLocationClient = new AMapLocationClient(context);

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

//设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);

        // The 2000 ms interval only matters until the first callback, because that callback stops
        // the client.
        mLocationClient.setLocationOption(mLocationOption);

    }

    public void getLocation(MyLocationListener listener){
        // Once an error-free fix is cached, every later call gets it back and this method never
        // refreshes it. getCurrentLocation fetches a fresh fix.
        if(sLocation==null){
            getCurrentLocation(listener);
        }else{
            listener.result(sLocation);
        }
    }

    public void getCurrentLocation(final MyLocationListener listener)
    {
        if(mLocationClient!=null){
            isFirst=false;
            // The pending timeout is removed first so an earlier request's timer cannot fire into
            // this one. Each call replaces both the location listener and mListener, so only the
            // latest request's callback is answered.
            handler.removeCallbacks(this);
            mListener = listener;
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    Log.e("GDLocationChanged","onLocationChanged");
                    if(location!=null){
                        mLocationClient.stopLocation();
                        handler.removeCallbacks(GDLocationUtil.this);
                        // A fix with a nonzero error code is still passed to the listener, but it
                        // is not cached.
                        if(location.getErrorCode()==0){
                            sLocation = location;
                        }
                        listener.result(location);
                    }else{

                        listener.result(null);
                    }
                }
            });
            mLocationClient.startLocation();

            // The timeout is 12000 ms (3000*4). When it fires, run() stops location and passes
            // null to the listener, since no fix has arrived.
            handler.postDelayed(this,3000*4);
        }
    }

    public void destroy(){
        mLocationClient.onDestroy();
    }
    /**
     * Handler() binds to the Looper of the thread that constructs it. Because instance is built in
     * the static initializer, that is the thread that first touches GDLocationUtil.
     */
    private Handler handler = new Handler();

    private boolean isFirst = false;

    private MyLocationListener mListener;


    @Override
    public void run() {
        // mLocationOption is set only by init, so before init runs the timeout does nothing.
        if(mLocationOption!=null){
            mLocationClient.stopLocation();
            if(mListener!=null){
                mListener.result(null);
            }
        }
    }
}
