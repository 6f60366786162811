/*
 * Shows a list of MethodModel entries, one row each, with the car name and a message made from the
 * method description and its result, joined with no separator. The two text views of each row are
 * cached in an ItemHolder stored as the row's tag.
 */
package com.app.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.obd.MethodQueune.MethodModel;
import com.app.obd.generations.R;

import java.util.List;

public class MethodAdapter extends BaseAdapter {
    private Context mContext;

    private List<MethodModel> list;

    private LayoutInflater mInflater;

    /**
     * The adapter keeps the caller's list itself, so items added to that list appear after
     * notifyDataSetChanged.
     */
    public MethodAdapter(Context ctx, List<MethodModel> dataList) {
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

        MethodAdapter.ItemHolder beanHolder ;

        // A new row is inflated only when the list has no recycled view to hand over; otherwise
        // the holder saved in the tag is reused.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.method_list_item, null);

            beanHolder = new MethodAdapter.ItemHolder();
            beanHolder.tvCarNum=(TextView) convertView.findViewById(R.id.tvCarNum);
            beanHolder.tvMethodMessage=(TextView) convertView.findViewById(R.id.tvMethodMessage);
            convertView.setTag(beanHolder);

        } else {
            beanHolder = (MethodAdapter.ItemHolder) convertView.getTag();
        }

        MethodModel methodModel  = list.get(position);

        // For a null entry the recycled row keeps the car name and message of the item it showed
        // before.
        if(methodModel != null) {

            beanHolder.tvCarNum.setText(methodModel.getCarName());
            beanHolder.tvMethodMessage.setText(methodModel.getMethodDescription() + methodModel.getMethodResult());
        }
        return convertView;
    }



    private class  ItemHolder {

        private TextView tvCarNum, tvMethodMessage;

    }

}
