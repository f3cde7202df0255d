/*
 * Lists contact entries: each row shows a code as its label and turns a comma-separated name
 * string into one button per entry. Tapping a button opens a web address in a viewer when the
 * entry starts with "http", and otherwise hands the entry to CallUtil to place a call.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.util.CallUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.CodeNameModel;

public class TelAdapter extends FBaseAdapter<CodeNameModel> {

	public TelAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_list_phones, viewGroup, false);

			holder = new ViewHolder();
			holder.itemLl = (LinearLayout) v.findViewById(R.id.id_ll_item);
			holder.txt = (TextView) v.findViewById(R.id.id_txt);

			holder.telLl = (LinearLayout) v.findViewById(R.id.id_ll_tel);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		CodeNameModel item = (CodeNameModel) getItem(position);

		holder.txt.setText(item.getCode());
		// Buttons are rebuilt on every bind, so the container is cleared first; otherwise a
		// recycled row would keep the previous item's buttons.
		holder.telLl.removeAllViews();

		String text = item.getName();

		// 3.是多个
		if (text.contains(",")) {
			String[] nums = text.split(",");
			for (String num : nums) {
				LinearLayout llTel = holder.telLl;
				Button button = getButton(num);
				llTel.addView(button);
			}
		}
		// 4.只有一个
		else {
			Button button = getButton(text);
			holder.telLl.addView(button);
		}

		return v;

	}

	/**
	 * Builds a plain text button whose click handler captures its own entry text.
	 */
	private Button getButton(final String text) {
		Button button = new Button(context);

		// 属性
		button.setText(text);

		button.setTextColor(Color.parseColor("#46c10e"));
		button.setTextSize(16);
		button.setPadding(0, 5, 0, 5);
		// Resource 0 removes the default button background so only the text shows.
		button.setBackgroundResource(0);

		// 监听
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the prefix is checked, so "https" addresses also open as links.
				if (text.startsWith("http")) {// 是网址
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(text);
					intent.setData(content_url);
					context.startActivity(intent);
				} else {
					CallUtil.toCall(context, text);
				}
			}

		});
		return button;
	}

	public static class ViewHolder {
		private LinearLayout itemLl;
		private TextView txt;
		private LinearLayout telLl;
	}

}
