/*
 * Draws the one popup window that the AMap map shows for a marker, and fills in street addresses
 * by reverse geocoding. The map calls getInfoWindow or getInfoContents, and both pass the same
 * inflated view to render. render picks a layout from how many comma-separated fields the marker
 * title holds. In the full vehicle layout, render compares the marker position with the static
 * cached coordinates; when they differ it starts an asynchronous AMap query, and
 * onRegeocodeSearched later writes the answer into the static address and into the text view
 * render kept. vehicleInfoShow reads the same static item and address to build a toast.
 */
package com.app.obd.adapter;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.model.CarLocationItem;
import com.app.obd.utils.DensityUtil;
import com.app.obd.utils.DialogUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One instance serves every marker because it always returns the same view, so per-marker data
 * lives only in that view and in the static fields.
 */
public class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Set while the window is shrunk to the 80 dp square of the short-title layout; the next
     * fuller layout restores wrap-content size and clears it.
     */
    private boolean is_clike=false;

    private  boolean first=true;

    private final View mWindow;

    private  StringBuffer buffer=new StringBuffer();
    /**
     * Last resolved address, or the acquiring placeholder while a query is pending; being static,
     * it is shared by every instance and by vehicleInfoShow.
     */
    public static String address="";
    private String addressName;
    private  String address_Data="";
    private GeocodeSearch geocoderSearch;
    /**
     * Point last sent to the AMap reverse geocoder: render treats it as the key for the cached
     * address, and onRegeocodeSearched ignores replies for any other point.
     */
    public static double lat_address=0.0,lng_address=0.0;
    private  Geocoder coder;

    Context context;
    /**
     * Vehicle read by vehicleInfoShow and render; when null, render skips the address lookup and
     * vehicleInfoShow shows the select-car toast.
     */
    public static CarLocationItem item;

    //车辆状态
    String [] info1;
    String [] info2;
    String [] info3;
    /**
     * info4 is indexed by the second title field in render, so that field must parse to 0 through
     * 3.
     */
    String [] info4;
    /**
     * Saved by the short-title layout when it shrinks the window, and reused by the other layouts
     * to restore wrap-content size.
     */
    ViewGroup.LayoutParams layoutParams;
    /**
     * Address view that render hands to onRegeocodeSearched, so a reply that arrives later still
     * updates the text shown.
     */
    private TextView mtextView;


    /**
     * Built once when the class loads, from the application instance rather than from the
     * constructor's context.
     */
    public static DensityUtil densityUtil = new DensityUtil(TjbApp.instance);


    public CustomInfoWindowAdapter(Context c) {
        this.context = c;
        coder = new Geocoder(context);

        // The label arrays are read from resources once, here, so later renders reuse these
        // strings.
        info1 = new String[]{context.getString(R.string.info_window_0_string), context.getString(R.string.info_window_1_string), context.getString(R.string.info_window_2_string), context.getString(R.string.info_window_3_string), context.getString(R.string.info_window_4_string)};
        info2 = new String[]{context.getString(R.string.info_window_5_string), context.getString(R.string.info_window_6_string), context.getString(R.string.info_window_7_string)};
        info3 = new String[]{context.getString(R.string.info_window_8_string), context.getString(R.string.info_window_9_string), context.getString(R.string.info_window_10_string), context.getString(R.string.info_window_11_string), context.getString(R.string.info_window_12_string), context.getString(R.string.info_window_13_string), context.getString(R.string.info_window_14_string), context.getString(R.string.info_window_15_string),"ACC"};
        info4 = new String[]{context.getString(R.string.info_window_16_string), context.getString(R.string.info_window_17_string), context.getString(R.string.info_window_18_string),context.getString(R.string.info_window_13_string)};

        // The context must be an Activity or this cast throws; this single view is filled and
        // returned for every marker.
        mWindow = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_info_window, null, false);
        //定位
        geocoderSearch = new GeocodeSearch(context);
        // Registering this object sends both forward and reverse geocoding replies to the two
        // callbacks at the end of the class.
        geocoderSearch.setOnGeocodeSearchListener(this);

        address_Data=context.getString(R.string.Address_acquisition);
        mWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 显示车辆信息提示
     */
    public void vehicleInfoShow() {
        // The message joins the static address, speed, status labels, device id and time into
        // lines, and shows them as a long titled toast; the address is whatever the last reverse
        // geocode stored, or the placeholder.
        String info = "";
        if (item != null) {
            Log.e("gg",item.getGps_status());

            // Each non-empty comma-separated entry must be an integer. Empty entries, as from an
            // empty status string, are skipped. Codes 0-8 map to info1[index / 2], so 0 and 1 both
            // give info1[0] and 8 gives info1[4]. Codes 9-11 map to info2[index - 9], and 13-21
            // map to info3[index - 13], where 21 gives "ACC". Codes 12 and any outside 0-21 add
            // nothing. Every added label is followed by a comma, including the last.
            String[] Statusinfo = item.getGps_status().split(",");
            for (int i = 0; i < Statusinfo.length; i++) {
                if (Statusinfo[i].isEmpty()) continue;
                int index = Integer.parseInt(Statusinfo[i]);
                if (index >= 0 && index <= 8) {
                    String info1 = this.info1[index / 2];
                    info = info + info1 + ",";
                }
                if (index >= 9 && index <= 11) {
                    String info2 = this.info2[index - 9];
                    info = info + info2 + ",";
                }
                if (index >= 13 && index <= 21) {
                    String info3 = this.info3[index - 13];
                    info = info + info3 + ",";
                }
            }
            /**车辆信息提示**/
            String   txt= context.getString(R.string.Adress) + CustomInfoWindowAdapter.address +"\n"+
                    context.getString(R.string.Speed) + item.getGps_speed() + "\n" + context.getString(R.string.state) + info + "\n" +
                    context.getString(R.string.Usernickname) +item.getdev_id()+ "\n"+context.getString(R.string.Receivingtime) + item.getGps_datetime();
            DialogUtil.titleBgToast(TjbApp.getInstance(), context.getString(R.string.Vehicle_information_prompt),txt, Toast.LENGTH_LONG);

        } else {
            // With no vehicle selected, only a prompt to pick a car is shown.
            Toast toast = Toast.makeText(context, context.getString(R.string.select_car1), Toast.LENGTH_LONG);
            toast.show();
        }

    }


    /**
     * Fills the view from the marker title. Any exception, such as a status or heading field that
     * is not a number, is caught and printed, which leaves the view partly filled, with older text
     * still in place.
     */
    private void render(Marker marker, View view) {
        try {


            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                // The same view is returned for every marker, so the parent it is still attached
                // to is emptied first, before the map takes the view again.
                parent.removeAllViewsInLayout();
            }
            final String title = marker.getTitle();
            marker.getSnippet();
            // split drops trailing empty fields, so a title "A,B,," gives two fields and falls
            // through to the short-title layout.
            final String title_info[] = title.split(",");

            final TextView snippetUi = ((TextView) view.findViewById(R.id.tvSnippet));//地址
            final TextView titleUi = ((TextView) view.findViewById(R.id.tvTitle)); //车牌
            final TextView zhuang_tai = ((TextView) view.findViewById(R.id.tv_zai_xian));
            final TextView jie_shou = ((TextView) view.findViewById(R.id.tvRecice));
            final TextView su_du = ((TextView) view.findViewById(R.id.tvSpeed));
            final TextView li_cheng = ((TextView) view.findViewById(R.id.tv_li_cheng));
            final TextView gpstime = ((TextView) view.findViewById(R.id.tvGpstime));


            //多于四位==有状态 车辆在线状态
            if (title != null && title_info.length>4) {
                // layoutParams is assigned only by the branch that also sets is_clike, so it is
                // not null when this restore runs.
                if(is_clike){
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(layoutParams);
                    is_clike=false;
                }


                zhuang_tai.setVisibility(View.VISIBLE);
                jie_shou.setVisibility(View.VISIBLE);
                su_du.setVisibility(View.VISIBLE);
                li_cheng.setVisibility(View.VISIBLE);
                snippetUi.setVisibility(View.VISIBLE);
                gpstime.setVisibility(View.VISIBLE);

                SpannableString titleText = new SpannableString(title_info[0]);
                titleText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_location)), 0, titleText.length(), 0);

                titleUi.setText(titleText);
                //在线状态
                zhuang_tai.setText(context.getString(R.string.state)+info4[Integer.parseInt(title_info[1])]);
                //接收时间

                String receceTime = "";
                try {
                    // The receive time is read as GMT+8 and written in the device zone, so
                    // 08:00:00 in GMT+8 shows as 00:00:00 on a UTC device; if parsing fails, the
                    // label is shown with an empty time.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    TimeZone ts = TimeZone.getTimeZone("GMT+8");
                    df.setTimeZone(ts);
                    Date d1 = df.parse(title_info[2]);

                    SimpleDateFormat dstdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    TimeZone local = TimeZone.getDefault();
                    dstdf.setTimeZone(local);
                    receceTime = dstdf.format(d1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jie_shou.setText(context.getString(R.string.Receivingtime) + receceTime);
                //gps时间

                String receceGpsTime = "";
                try {
                    // Field 5, the GPS time, goes through the same GMT+8 to device-zone
                    // conversion.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    TimeZone ts = TimeZone.getTimeZone("GMT+8");
                    df.setTimeZone(ts);
                    Date d1 = df.parse(title_info[5]);

                    SimpleDateFormat dstdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    TimeZone local = TimeZone.getDefault();
                    dstdf.setTimeZone(local);
                    receceGpsTime = dstdf.format(d1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gpstime.setText(context.getString(R.string.GPStime) + receceGpsTime);

                //速度
                su_du.setText(context.getString(R.string.Speed)+title_info[3]+"km/h");
                //方向角
                Log.e("Custom", "title_info[5]:" + title_info[5] + ",item.getGps_datetime():" + (item != null ? item.getGps_datetime() : null));
                // The heading in degrees is bucketed into four quarters centred on the compass
                // points: 320 falls in north, 100 in east, 200 in south and 300 in west. A value
                // below 0, or 360 and above, matches none of them, so the direction text from the
                // last render stays.
                if((Double.parseDouble(title_info[4]))>=0.0&&(Double.parseDouble(title_info[4]))<45.0
                        ||(Double.parseDouble(title_info[4]))>=315.0&&(Double.parseDouble(title_info[4]))<360.0){//北
                    li_cheng.setText(context.getString(R.string.Direction)+context.getString(R.string.Direction_n));
                }
                if((Double.parseDouble(title_info[4]))>=45.0&&(Double.parseDouble(title_info[4]))<135.0){//东
                    li_cheng.setText(context.getString(R.string.Direction)+context.getString(R.string.Direction_e));
                }
                if((Double.parseDouble(title_info[4]))>=135.0&&(Double.parseDouble(title_info[4]))<225.0){//南
                    li_cheng.setText(context.getString(R.string.Direction)+context.getString(R.string.Direction_s));
                }
                if((Double.parseDouble(title_info[4]))>=225.0&&(Double.parseDouble(title_info[4]))<315.0){//西
                    li_cheng.setText(context.getString(R.string.Direction)+context.getString(R.string.Direction_w));
                }


                // With no selected item the address lookup below is skipped, and a marker line is
                // appended to StartUpMain.bleStringList.
                if(item==null){
                    StartUpMain.bleStringList.add("定位:----item==null:");
                }

                // A non-negative speed, with a selected item, allows the address lookup; a speed
                // field that is not a number throws and ends the render.
                if (item != null && Math.floor(Double.valueOf(title_info[3])) >= 0) {

                    Log.e("rmyzx", "--lng_address--lat=" +item.getGps_lat()+ "--lng="+item.getGps_lng()+"--"+lat_address+"...."+ lng_address+"....."+address);

                    /**
                     * 地址
                     */
                    String mk2 = getAddress(lat_address,lng_address);
                    // The platform Geocoder lookup runs synchronously on the previously cached
                    // coordinates, and its result goes only to the log.
                    Log.e("rmyzx", "----getAddress======================mk2==========="+mk2);
                    //坐标未变时使用已获取的地址
                    // The address is that of this marker's own car: its point (already GCJ-02) is
                    // the cache key and the AMap query point.
                    LatLng la = marker.getPosition();
                    // Exact equality holds when the marker has not moved, because the cache stores
                    // the same doubles that were copied from this position.
                    if (lat_address == la.latitude && lng_address == la.longitude) {
                        snippetUi.setText(context.getString(R.string.Detailed_address) + address);
                    } else {
                        // The placeholder goes into the shared address before the query, so
                        // vehicleInfoShow shows it until the reply arrives; the new coordinates
                        // become the key the reply must match.
                        address = context.getString(R.string.Address_acquisition);
                        lat_address = la.latitude;
                        lng_address = la.longitude;
                        LatLonPoint latLonPoint = new LatLonPoint(la.latitude, la.longitude);
                        getAddress(latLonPoint);
                        // The address view is kept for onRegeocodeSearched, which replaces this
                        // placeholder once the address is known.
                        mtextView=snippetUi;
                        Log.e("rmyzx", "--1--" + context.getString(R.string.Detailed_address) + context.getString(R.string.Address_acquisition));
                        snippetUi.setText(context.getString(R.string.Detailed_address) + context.getString(R.string.Address_acquisition));
                    }

                }


            }
            //四位==车牌 接收时间 速度 地址
            else if (title != null && title_info.length==4) {
                // Four fields: plate, receive time, speed and address. The time is shown as given,
                // with no zone conversion, and the address comes from the title, not from a
                // geocoder.
                if(is_clike){
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(layoutParams);
                    is_clike=false;
                }

                zhuang_tai.setVisibility(View.INVISIBLE);
                jie_shou.setVisibility(View.VISIBLE);
                su_du.setVisibility(View.INVISIBLE);
                li_cheng.setVisibility(View.INVISIBLE);
                snippetUi.setVisibility(View.VISIBLE);
                gpstime.setVisibility(View.INVISIBLE);


                SpannableString titleText = new SpannableString(title_info[0]);//车牌
                titleText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_location)), 0, titleText.length(), 0);
                titleUi.setText(titleText);

                jie_shou.setText(title_info[1]);//接收时间

                su_du.setText(context.getString(R.string.Speed) + title_info[2] + "km/h");//速度
                snippetUi.setText(context.getString(R.string.Detailed_address) + title_info[3]);//地址

            }

            //三位==车牌 接收时间 地址
            else if (title != null && title_info.length==3) {
                // Three fields: plate, receive time and address. This branch hides the same rows
                // as the four-field layout.
                if(is_clike){
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(layoutParams);
                    is_clike=false;
                }
                //地址
                zhuang_tai.setVisibility(View.INVISIBLE);
                jie_shou.setVisibility(View.VISIBLE);
                su_du.setVisibility(View.INVISIBLE);
                li_cheng.setVisibility(View.INVISIBLE);
                snippetUi.setVisibility(View.VISIBLE);
                gpstime.setVisibility(View.INVISIBLE);


                SpannableString titleText = new SpannableString(title_info[0]);//车牌
                titleText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_location)), 0, titleText.length(), 0);
                titleUi.setText(titleText);

                //接收时间
                jie_shou.setText(title_info[1]);//接收时间

                snippetUi.setText(context.getString(R.string.Detailed_address) + title_info[2]);//地址

            }
            else {
                // Any title with fewer than three fields ends here: the window shrinks to a fixed
                // square, and the whole title is shown in the direction row.
                is_clike=true;
                layoutParams=view.getLayoutParams();
                if (layoutParams == null) {
                    // When the view has no layout params yet, a new set is created; in both cases
                    // the size is forced to 80 dp by 80 dp.
                    layoutParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(80), DensityUtil.dip2px(80));
                }
                layoutParams.height = DensityUtil.dip2px(80);
                layoutParams.width = DensityUtil.dip2px(80);
                view.setLayoutParams(layoutParams);


                li_cheng.setText(title);
                zhuang_tai.setVisibility(View.INVISIBLE);
                jie_shou.setVisibility(View.INVISIBLE);
                su_du.setVisibility(View.INVISIBLE);
                li_cheng.setVisibility(View.VISIBLE);
                snippetUi.setVisibility(View.INVISIBLE);
                gpstime.setVisibility(View.INVISIBLE);
                snippetUi.setText(title);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *通过经纬度获取地址
     * @param latitude
     * @param longitude
     * @return
     */
    public String getAddress(double latitude, double longitude) {
        // Reads at most one result from the platform Geocoder and cuts two pieces out of
        // Address.toString(): the text after 1:" up to the next quote, and the text after feature=
        // up to the next comma. The two pieces are joined with no separator.
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address  address=  addresses.get(0);
                String dataString = address.toString();
                int indexCity=dataString.indexOf("1:\"") + "1:\"".length();
                int endcity = dataString.indexOf("\"", indexCity);
                String city=dataString.substring(indexCity,endcity);
                int indexPlace=dataString.indexOf("feature=") + "feature=".length();
                int endplace = dataString.indexOf("," ,indexPlace);
                String place=dataString.substring(indexPlace,endplace);
                return city+place;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException or an empty result list returns this fixed failure text instead of an
        // address.
        return "获取失败";
    }
    /*
     * 通过经纬度获取地址-高德
     */
    public    void getGaoDeAddress(Context context, double latitude, double longitude) {
        // Asks AMap for the address within a 200 m radius of the point, with AMap coordinates. The
        // reply goes to onRegeocodeSearched, which keeps it only if the point equals lat_address
        // and lng_address.
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Both map callbacks fill and return the same view, so whichever one the map uses shows
        // identical content.
        render(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        render(marker, mWindow);
        return mWindow;
    }

    public static int px2dip(Context context, float pxValue) {
        // Divides by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest dip: 301 px at density 2.0 gives 150.5 + 0.5, which is 151.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private String formatTime(String time) {
        TimeZone.getDefault();
        // Reads the time as UTC and writes it in the device zone, so 12:00:00 becomes 20:00:00 on
        // a GMT+8 device; input that fails to parse is returned unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

        try {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            Date date = sdf.parse(time);
            sdf.setTimeZone(TimeZone.getDefault());//这是默认的时间，显示的时间会随时区变化
            time = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // Same query as getGaoDeAddress, so the reply passes the same point check in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);

        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // A forward-geocoding reply only sets addressName to a coordinate and description text; no
        // view is updated.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null&& result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                addressName = context.getString(R.string.Latitude_value)  + address.getLatLonPoint()+"\n"+context.getString(R.string.Position_description)  + address.getFormatAddress();
            }
        }
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Log.e("地址信息---onRegeocodeSearched----------------", "rCode:"+rCode);

        // On AMap success (1000) for the point last queried, the formatted address becomes the
        // shared cache, so later renders at the same coordinates reuse it.
        if (rCode == 1000) {
            // The reply must be for exactly the point stored in lat_address and lng_address, so
            // answers for positions the window has since left are dropped.
            if (result != null && result.getRegeocodeAddress() != null  && result.getRegeocodeAddress().getFormatAddress() != null
                    && result.getRegeocodeQuery().getPoint().getLatitude() == lat_address
                    && result.getRegeocodeQuery().getPoint().getLongitude() == lng_address) {

                addressName = result.getRegeocodeAddress().getFormatAddress();
                address_Data = addressName;
                address=address_Data;
                //当前要显示
                try {
                    // mtextView is set only by render; if a reply arrives before any render has
                    // set it, the exception is caught and logged.
                    mtextView.setText(context.getString(R.string.Detailed_address) + address_Data);
                    Log.e("rmyzx", "--2--" + address_Data);
                } catch (Exception e) {
                    Log.e("rmyzx", "--2-- null "+address_Data);
                    e.printStackTrace();
                }
                // addressName is cleared after each use, while address and address_Data keep the
                // result.
                addressName="";
            }
        }
    }


}
