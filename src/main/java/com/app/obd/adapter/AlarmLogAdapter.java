/*
 * Feeds a list view with alarm log rows, each showing an alarm message, its start time and its
 * handling status. The message comes from the last id in the comma-separated alarm values, turned
 * into text by StringUtil. A row whose status equals the Untreated string turns red, and tapping
 * its status opens the hosting activity's handling dialog for that entry. The adapter reads the
 * caller's list directly, so changes to that list show on the next refresh.
 */
package com.app.obd.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.obd.generations.QueryAlarmResultActivity;
import com.app.obd.generations.R;
import com.app.obd.model.AlarmLogResponse;
import com.app.obd.utils.StringUtil;

import java.util.List;

/**
 * 告警日志适配器
 * 
 */
public class AlarmLogAdapter extends BaseAdapter {

    /**
     * Read in place and never copied, so getCount and getView follow the caller's current
     * contents.
     */
    private List<AlarmLogResponse> list;
    private LayoutInflater mInflater;
    /**
     * Used for the string resources and, in DealListener, cast to QueryAlarmResultActivity, so it
     * must be that activity for status clicks to work.
     */
    private Context context;

    public AlarmLogAdapter(Context context, List<AlarmLogResponse> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;

        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.alarmlog_list_item, null);
            holder = new ItemHolder();
            holder.tvAlarmMessage = (TextView) convertView
                    .findViewById(R.id.tvAlarmMessage);

            holder.tvStartTime = (TextView) convertView
                    .findViewById(R.id.tvStartTime);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            // Saves the status view's original colours at inflation so a recycled row that was red
            // can be restored.
            holder.statusDefaultColors = holder.tvStatus.getTextColors();
            convertView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
        }


        AlarmLogResponse info = list.get(position);
        if (null != info) {
            // Only the last value is shown; for values "3,17" the id is 17. A non-numeric last
            // value makes Integer.valueOf throw NumberFormatException.
            String[] alarm_arry = info.getAlarms_values().split(",");
            int id = Integer.valueOf(alarm_arry[alarm_arry.length - 1]);
            holder.tvAlarmMessage.setText(StringUtil.getAlarmString(id, context));//根据Id把对应的告警信息显示给用户
            holder.tvStartTime.setText(info.getAlarm_strdatetime());
            holder.tvStatus.setText(info.getAlarm_status());
        }

        if (context.getString(R.string.Untreated).equals(info.getAlarm_status())) {
            holder.tvStatus.setTextColor(Color.RED);
            holder.tvStatus.setOnClickListener(new DealListener(info));
        } else {
            holder.tvStatus.setBackgroundResource(0);
            holder.tvStatus.setTextColor(holder.statusDefaultColors);
            holder.tvStatus.setOnClickListener(null);
        }
        return convertView;

    }

    private class ItemHolder {

        TextView tvAlarmMessage;
        TextView tvStartTime;
        TextView tvStatus;
        ColorStateList statusDefaultColors;
    }

    public class DealListener implements View.OnClickListener {

        private AlarmLogResponse info;

        public DealListener(AlarmLogResponse info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            ((QueryAlarmResultActivity) context).showDealDialog(info);
        }
    }
}
