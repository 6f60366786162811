/*
 * Lists vehicles with their service expiry date and a recharge button per row. A row is grey when
 * its expiry day is before today and white otherwise. The date part of the expiry text, before the
 * first space, is compared as a yyyy/MM/dd date with today's date, which getcurTime writes into
 * the shared static curdata just before timeCompare reads it. The recharge button opens the
 * Recharge activity with the row's serial number as an extra.
 */
package com.app.obd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.obd.generations.R;
import com.app.obd.model.CarServiceTime;
import com.app.obd.setting.Recharge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CarServiceAdapter extends BaseAdapter {

	private List<CarServiceTime> list;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Shared by all instances as a static field, so it is rewritten on every getView call;
	 * timeCompare must run after getcurTime sets it.
	 */
	public static String curdata;

	public CarServiceAdapter(Context context, List<CarServiceTime> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int posion, View view, ViewGroup parent) {
		ItemHolder holder = null;
		final int pos = posion;
		if (view == null) {
			view = mInflater.inflate(R.layout.car_time, null);
			holder = new ItemHolder();
			holder.tv_car = (TextView) view.findViewById(R.id.tv_car);
			holder.tv_car_service_time = (TextView) view
					.findViewById(R.id.tv_car_service_time);
			holder.tvCarSN = (TextView) view.findViewById(R.id.tvCarSN);
			holder.pos_text = (TextView) view.findViewById(R.id.pos_text);
			holder.ib_chong_zhi = (Button) view.findViewById(R.id.ib_chong_zhi);
			holder.car_item_service_time=(LinearLayout) view.findViewById(R.id.car_item_service_time);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}
		 // The final copy is what the recharge click listener captures, so each button opens
		 // recharge for its own row's car.
		 final CarServiceTime cartime = list.get(pos);
		 Log.e("服务期限车辆信息", cartime.toString());
		// Only the part before the first space is used; text with no space is used whole.
		String servier[] = cartime.getDev_expire_datetime().split(" ");
		SpannableString servicetime = new SpannableString(context.getString(R.string.Serviceexpirationtime) + servier[0]);
		servicetime.setSpan(new ForegroundColorSpan(Color.RED), 7, servicetime.length(), 0);
		getcurTime();
		// A negative result means the expiry day is before today, which gives the grey background;
		// the same day or a later one leaves the row white.
		int compare =timeCompare(servier[0], curdata);
		if(compare<0){
			holder.car_item_service_time.setBackgroundColor(Color.GRAY);
			Log.e("过期时间-------------", servier[0]);
			}else{
				holder.car_item_service_time.setBackgroundColor(Color.WHITE);
				Log.e("服务时间-------------", servier[0]);
			}
		if (null != cartime) {
			holder.pos_text.setText(String.valueOf(pos + 1));
			holder.tv_car.setText(cartime.getDev_car_number());
			holder.tvCarSN.setText(cartime.getDev_SN());
			holder.tv_car_service_time.setText(servier[0]);
		}
		holder.ib_chong_zhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(context, Recharge.class);
				it.putExtra("车牌号", cartime.getDev_SN());
				context.startActivity(it);
			}
		});
		return view;
	}
	/**
	 * Formats today in the same yyyy/MM/dd pattern that timeCompare parses, so the two strings
	 * compare as whole days.
	 */
	public static void getcurTime(){
		Date dt=new Date();
		SimpleDateFormat matter1=new SimpleDateFormat("yyyy/MM/dd");
		 curdata= matter1.format(dt);
	}
	/**
	 * Returns a negative value when s is an earlier day than e, zero for the same day, and a
	 * positive value when it is later. On a ParseException the stack trace is printed and the
	 * affected calendar keeps the current moment.
	 */
	public static int timeCompare(String s,String e) {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
		c1.setTime(formatter.parse(s));
		c2.setTime(formatter.parse(e));
		} catch (ParseException e1) {
		e1.printStackTrace();
		}
		int result = c1.compareTo(c2);
		Log.e("职位    -------------", result+"   ggggg");
		return result;
		}

	private class ItemHolder {
		TextView tv_car;
		TextView tvCarSN;
		TextView tv_car_service_time;
		TextView pos_text;
		Button ib_chong_zhi;
		LinearLayout car_item_service_time;
	}
}
