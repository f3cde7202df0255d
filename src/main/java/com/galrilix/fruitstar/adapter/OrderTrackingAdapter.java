/*
 * Shows logistics tracking entries as a vertical timeline, one row per TraceModel with its station
 * text and time. Position alone decides the styling: row 0 is drawn as the in-progress step in
 * blue, and the connectors are trimmed at the two ends of the list.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.TraceModel;

/**
 * @Description 物流单
 */
public class OrderTrackingAdapter extends FBaseAdapter<TraceModel> {

    public OrderTrackingAdapter(Context context) {
        super(context);
    }

    /**
     * With a single entry, position 0 is also the last one, so it hides both connectors. It still
     * takes the row-0 colours and dot because that branch is tested first.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_logistics, parent, false);
            holder = new ViewHolder();
            holder.upLine = convertView.findViewById(R.id.line_up);
            holder.bot = convertView.findViewById(R.id.dot);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 hides its upper connector and gets the blue text and the in-progress dot. Every
        // branch sets the connector, both text colours and the dot, because recycled rows keep the
        // previous styling. The last row hides its lower connector.
        holder.bottomLine.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        if (position == 0) {
            holder.upLine.setVisibility(View.INVISIBLE);
            holder.contentTv.setTextColor(Color.parseColor("#3A93F9"));
            holder.timeTv.setTextColor(Color.parseColor("#3A93F9"));
            holder.bot.setBackgroundResource(R.drawable.shape_logistics_dot_ing);
        } else if (position == getCount() - 1) {
            holder.upLine.setVisibility(View.VISIBLE);
            holder.contentTv.setTextColor(Color.parseColor("#333333"));
            holder.timeTv.setTextColor(Color.parseColor("#999999"));
            holder.bot.setBackgroundResource(R.drawable.shape_logistics_dot);
        } else {
            holder.upLine.setVisibility(View.VISIBLE);
            holder.contentTv.setTextColor(Color.parseColor("#333333"));
            holder.timeTv.setTextColor(Color.parseColor("#999999"));
            holder.bot.setBackgroundResource(R.drawable.shape_logistics_dot);
        }

        // The text comes straight from the model's accept station and accept time, with no
        // formatting.
        TraceModel model = itemList.get(position);
        holder.contentTv.setText(model.getAcceptStation());
        holder.timeTv.setText(model.getAcceptTime());

        return convertView;
    }

    /**
     * upLine and bottomLine are the connectors drawn above and below the dot view bot.
     */
    static class ViewHolder {
        View upLine;
        View bot;
        View bottomLine;
        TextView contentTv;
        TextView timeTv;
    }
}
