/*
 * Shows fruit categories with an image, a title, up to three sub-type names and a divider under
 * each row but the last. itemList is used as a raw list, so getView casts each entry to
 * StaTypeListModel. On each bind the three sub-type text views and their layouts are gathered into
 * parallel lists, so that index i of getSubTypeNames fills slot i.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.StaTypeListModel;

import java.util.ArrayList;
import java.util.List;

public class FruitRankAdapter extends FBaseAdapter {
    /**
     * Rebuilt in every getView call for the row being bound. The order first, second, third
     * matches the index of the sub-type names.
     */
    private List<TextView> tvList;
    private List<LinearLayout> layoutList;

    public FruitRankAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_fruit_rank, parent, false);
            holder = new ViewHolder();
            holder.heardImg = (ImageView) convertView.findViewById(R.id.img_fruit_item);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_fruit_title);
            holder.firstTv = (TextView) convertView.findViewById(R.id.tv_fruit_first);
            holder.firstLayout = (LinearLayout) convertView.findViewById(R.id.layout_fruit_first);
            holder.secentTv = (TextView) convertView.findViewById(R.id.tv_fruit_secent);
            holder.secentLayout = (LinearLayout) convertView.findViewById(R.id.layout_fruit_secent);
            holder.thridTv = (TextView) convertView.findViewById(R.id.tv_fruit_thrid);
            holder.thridLayout = (LinearLayout) convertView.findViewById(R.id.layout_fruit_thrid);
            holder.line = convertView.findViewById(R.id.id_line);
            convertView.setTag(holder);
        } else {
            // A reused row is reset first: all three sub-type layouts are hidden and the default
            // image is shown. This is needed because the loop below only makes slots visible and
            // would otherwise leave names from the previous item. With two names, for example, the
            // third layout stays hidden.
            holder = (ViewHolder) convertView.getTag();
            holder.firstLayout.setVisibility(View.GONE);
            holder.secentLayout.setVisibility(View.GONE);
            holder.thridLayout.setVisibility(View.GONE);
            holder.heardImg.setImageResource(R.drawable.bg_default_image);

        }
        tvList = new ArrayList<>();
        tvList.add(holder.firstTv);
        tvList.add(holder.secentTv);
        tvList.add(holder.thridTv);

        layoutList = new ArrayList<>();
        layoutList.add(holder.firstLayout);
        layoutList.add(holder.secentLayout);
        layoutList.add(holder.thridLayout);


        StaTypeListModel item = (StaTypeListModel) itemList.get(position);
        String url = item.getImgUrl();
        // An empty url loads the local default image instead of a remote one.
        if (!"".equals(url)) {
            LoadImgUtil.loadimg(url, holder.heardImg);
        } else {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, holder.heardImg);

        }
        // The last row hides its divider and every other row shows it again, which matters for
        // rows reused from the last position.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.titleTv.setText(item.getTypeName());
        List<String> strList = item.getSubTypeNames();
        for (int i = 0; i < strList.size(); i++) {
            layoutList.get(i).setVisibility(View.VISIBLE);
            tvList.get(i).setText(strList.get(i));
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView heardImg;
        private TextView titleTv;
        private TextView firstTv;
        private TextView secentTv;
        private TextView thridTv;
        private LinearLayout firstLayout;
        private LinearLayout secentLayout;
        private LinearLayout thridLayout;
        private View line;

    }
}
