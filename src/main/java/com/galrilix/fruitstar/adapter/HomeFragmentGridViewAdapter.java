/*
 * Feeds the home grid of fruit types and always adds one trailing 更多 cell after the types in
 * itemList. getView draws that extra cell from a local icon and every other cell from the matching
 * PmProductTypeListModel.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.PmProductTypeListModel;

/**
 * 首页水果种类GridView适配器
 */
public class HomeFragmentGridViewAdapter extends FBaseAdapter<PmProductTypeListModel> {

    public HomeFragmentGridViewAdapter(Context context) {
        super(context);

    }
    @Override
    public int getCount() {
        // Reports one cell more than the list holds, for the more button; seven types give eight
        // cells, at positions zero to seven.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_gridview_type, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.img_gridview_item = (ImageView) convertView.findViewById(R.id.img_gridview_item);
            holder.tv_gridview_item = (TextView) convertView.findViewById(R.id.tv_gridview_item);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last position has no model behind it, so this check must come before itemList.get,
        // which would otherwise run past the end of the list.
        if (position == getCount() - 1) {
            LoadImgUtil.loadLocalImg(R.drawable.icon_index_gengduo, holder.img_gridview_item);
            holder.tv_gridview_item.setText("更多");
        } else {
            PmProductTypeListModel item = itemList.get(position);
            holder.tv_gridview_item.setText(item.getName());
            holder.tv_gridview_item.setSingleLine();
            LoadImgUtil.loadimg(item.getImgUrl(), holder.img_gridview_item);
        }
        return convertView;
    }
 private   class  ViewHolder {
      private ImageView img_gridview_item;
      private TextView tv_gridview_item;
    }
}
