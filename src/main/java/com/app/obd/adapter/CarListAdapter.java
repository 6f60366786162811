/*
 * Shows the user's vehicles with their plate, serial number and 1-based position, plus a delete
 * control on each row. setList supplies the data and creates the inflater, so it must run before
 * the list view asks for rows. A delete tap reaches the registered OnClickListenerEditOrDelete
 * only for a car with no bound IMEI; otherwise an error dialog appears. Two extra listener classes
 * post numbered commands carrying a car to MessageManager.
 */
package com.app.obd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.obd.generations.R;
import com.app.obd.messagequeue.Command;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.model.CarItem;
import com.app.obd.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends BaseAdapter {

	private List<CarItem> list;
	/**
	 * Created empty in the constructor and returned as-is by getSelectedCars.
	 */
	private List<CarItem> selectedCars;
	private LayoutInflater mInflater;
	private Context context;

	public CarListAdapter(Context c) {
		this.context = c;
		this.selectedCars = new ArrayList<CarItem>();
	}

	/**
	 * 设置数据源
	 */

	public void setList(List<CarItem> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public List<CarItem> getSelectedCars() {
		return selectedCars;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ItemHolder holder = null;

		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.car_list_item, null);
			holder = new ItemHolder();
			holder.tvCarNum = (TextView) convertView.findViewById(R.id.tvCarNum);
			holder.tvCarSN = (TextView) convertView.findViewById(R.id.tvCarSN);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.delete);
			holder.pos_text=(TextView) convertView.findViewById(R.id.pos_text);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		CarItem info = list.get(index);
		if (null != info) {
			holder.tvCarNum.setText(info.getDev_car_number());
			holder.tvCarSN.setText(info.getDev_SN());
			// Position is shown 1-based, so index 0 displays "1".
			holder.pos_text.setText(String.valueOf(index+1));
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// With no listener registered a tap does nothing, not even the error dialog.
					if (onClickListenerEditOrDelete != null) {
						// Reads the list again at tap time, so the check uses whatever item is
						// then at that index.
						CarItem info = list.get(index);
						// Deletion is passed on only when the bound IMEI is empty or null.
						if(info!=null && TextUtils.isEmpty(info.getBind_imei())){
							onClickListenerEditOrDelete
							.OnClickListenerDelete(index);
						}else{
							DialogUtil
							.ShowMessageDialog(
									CarListAdapter.this.context,
									"",
									context.getString(R.string.delete_error));
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Posts command 102 with its car as data to the message queue.
	 */
	class TrackListener implements View.OnClickListener {

		private CarItem item;

		public TrackListener(CarItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Command cmd = new Command();
			cmd.setCommandId(102);
			cmd.setCommandData(item);
			MessageManager.postMessage(cmd);
		}
	}

	/**
	 * Same as TrackListener but posts command 103.
	 */
	class TrailListener implements View.OnClickListener {

		private CarItem item;

		public TrailListener(CarItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Command cmd = new Command();
			cmd.setCommandId(103);
			cmd.setCommandData(item);
			MessageManager.postMessage(cmd);
		}
	}

	private class ItemHolder {
		TextView tvCarNum;
		TextView tvCarSN;
		 TextView tvDelete;
		 TextView pos_text;
	}

	/**
	 * Must be set for delete taps to have any effect.
	 */
	public void setOnClickListenerEditOrDelete(
			OnClickListenerEditOrDelete onClickListenerEditOrDelete) {
		this.onClickListenerEditOrDelete = onClickListenerEditOrDelete;
	}

	/**
	 * 注册 删除接口
	 * 
	 * */
	private OnClickListenerEditOrDelete onClickListenerEditOrDelete;

	public interface OnClickListenerEditOrDelete {
		public void OnClickListenerDelete(int position);
	}

}
