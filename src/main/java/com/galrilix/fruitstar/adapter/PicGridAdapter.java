/*
 * Shows a grid of picked picture paths, plus a trailing add tile while fewer than maxSize are
 * held. Each picture has a delete button that removes its path, refreshes the grid and posts a
 * delPosition MessageEvent on the default EventBus, so other code can mirror the removal.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;

import org.greenrobot.eventbus.EventBus;

public class PicGridAdapter extends FBaseAdapter<String> {

    /**
     * Upper limit on pictures; once the list reaches it, the add tile is no longer counted.
     */
    private int maxSize;

    public PicGridAdapter(Context context, int maxSize) {
        super(context);
        this.maxSize = maxSize;
    }

    /**
     * Example: with maxSize 9 and 3 paths it reports 4 cells, the fourth being the add tile; with
     * 9 paths it reports 9.
     */
    @Override
    public int getCount() {
        if (itemList.size() < maxSize) {
            return itemList.size() + 1;
        } else {
            return itemList.size();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pic_choice, parent, false);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            holder.delImg=(ImageView) convertView.findViewById(R.id.id_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cell just past the last path is the add tile, which has no delete button.
        if (position == itemList.size()) {
            holder.delImg.setVisibility(View.GONE);

            if (position == maxSize) {
                holder.image.setVisibility(View.GONE);
            } else {
                LoadImgUtil.loadLocalImg(R.drawable.icon_addpic_focused,holder.image);
            }
        } else {

            holder.delImg.setVisibility(View.VISIBLE);
            String path=itemList.get(position);
            // Paths starting with https are loaded as remote images; any other path is loaded as a
            // local file.
            if(path.startsWith("https")){
                LoadImgUtil.loadListImg(path,holder.image);
            }else{
                LoadImgUtil.loadSDImg(path,holder.image);
            }

            // position is captured when the cell is bound. After the removal the grid is
            // invalidated, so cells are rebound with their new positions before the next tap.
            holder.delImg.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    itemList.remove(position);
                    notifyDataSetInvalidated();

                    //发布被删除图片的位置
                    EventBus.getDefault().post(
                            new MessageEvent("delPosition",position));
                }
            });
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView delImg;
    }
}
