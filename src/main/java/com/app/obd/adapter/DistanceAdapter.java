/*
 * Shows a list of DistanceResponseModel entries as rows of date and mileage, with the two text
 * views of each row cached in an ItemHolder stored as the row's tag.
 */
package com.app.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.obd.generations.R;
import com.app.obd.model.DistanceResponseModel;

import java.util.List;

public class DistanceAdapter extends BaseAdapter {

	private Context mContext;

	private List<DistanceResponseModel> list;

	private LayoutInflater mInflater;

	/**
	 * The adapter keeps the caller's list itself, so changes made to that list appear after
	 * notifyDataSetChanged.
	 */
	public DistanceAdapter(Context ctx, List<DistanceResponseModel> dataList) {
		this.mContext = ctx;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = dataList;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ItemHolder beanHolder ;

		// A new row is inflated only when the list has no recycled view to hand over; otherwise
		// the holder saved in the tag is reused.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.distance_list_item, null);

			beanHolder = new ItemHolder();
			beanHolder.tvDate=(TextView) convertView.findViewById(R.id.tvDate);
			beanHolder.tvMileage=(TextView) convertView.findViewById(R.id.tvMileage);
			convertView.setTag(beanHolder);

		} else {
			beanHolder = (ItemHolder) convertView.getTag();
		}

		DistanceResponseModel distanceInfo  = list.get(position);

		// For a null entry the recycled row keeps the date and mileage of the item it showed
		// before.
		if(distanceInfo != null) {

			beanHolder.tvDate.setText(distanceInfo.getMileage_datetime());
			beanHolder.tvMileage.setText(distanceInfo.getMileage());
		}
		return convertView;
	}



	private class  ItemHolder{

		private TextView tvDate,tvMileage;

	}

}
