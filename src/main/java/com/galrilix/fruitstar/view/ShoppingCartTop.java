/*
 * Renders the shop header row of a shopping cart list. It inflates or reuses a row and reattaches
 * the click and check listeners. It then fills the checkbox and the shop name from the model, and
 * forwards taps to the adapter's action listener. A static isUserOp flag is cleared while the code
 * itself sets the checkbox and set again afterwards, so checkGroup is reported only for changes
 * the user makes.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShoppingCartListAdapter;
import com.galrilix.model.SaShopCartListModel;

public class ShoppingCartTop implements ShoppingCartContent {

	private SaShopCartListModel model;
	/**
	 * Shared by every instance and every row. It is false only between the assignment after the
	 * listener wiring and the one before the return, so the setChecked call made while binding is
	 * not forwarded.
	 */
	private static boolean isUserOp = false;

	public ShoppingCartTop(SaShopCartListModel model) {
		this.model = model;
	}

	public SaShopCartListModel getModel() {
		return model;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(final int position, ShoppingCartListAdapter.EditTextFocus editTextFocus,
			View convertView, ViewGroup parent, LayoutInflater inflater,
			final ShoppingCartListAdapter.ShoppingCartActionListener listener) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_shopping_cart,
					parent, false);

			holder = new ViewHolder();
			holder.shopNameLLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_shop_name);
			holder.chkLLayout = (LinearLayout) convertView
					.findViewById(R.id.llayout_chk);
			holder.shopChk = (CheckBox) convertView.findViewById(R.id.chk_shop);
			holder.shopNameTxt = (TextView) convertView
					.findViewById(R.id.txt_shop_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are reattached on every bind, so a recycled row reports the current position
		// and the current model, not the ones from its earlier use.
		holder.chkLLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the surrounding layout flips the box, which fires the checked-change
				// listener below as a user change.
				boolean isChecked = !holder.shopChk.isChecked();
				holder.shopChk.setChecked(isChecked);
			}
		});
		holder.shopNameLLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShopNameClicked(model);
				}
			}
		});
		
		holder.shopChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (listener != null && isUserOp) {
							listener.checkGroup(position, isChecked);
						}
					}
				});
		// Must come after the new listener is attached and before setChecked further down.
		// Otherwise filling the row would call checkGroup for a change the user never made.
		isUserOp = false;

		// GONE rather than INVISIBLE, so an unsettled shop's row takes no space for the box.
		if (this.model.isShopSettled()) {
			holder.shopChk.setVisibility(View.VISIBLE);
		} else {
			holder.shopChk.setVisibility(View.GONE);
		}

		holder.shopChk.setChecked(this.model.isChecked());
		holder.shopNameTxt.setText(this.model.getShopName());

		isUserOp = true;

		return convertView;
	}

	static class ViewHolder {
		LinearLayout chkLLayout;
		CheckBox shopChk;
		LinearLayout shopNameLLayout;
		TextView shopNameTxt;
	}
}
