/*
 * Shows the user's shopping cart as a swipe-to-delete list of shop header rows, product rows and
 * dividers, with a footer that lists off-sale or sold-out products. getData fetches the cart and
 * getCartData moves unavailable products into the footer. The remaining products are flattened
 * into adapter rows. Each later checkbox, quantity or delete action updates the shared models and
 * calls calculate to refresh the totals. Product check states are saved per cart id in SPUtil
 * under CHECKBOX_PRODUCT_KEY, so they come back on every reload. The static isEditing flag
 * switches between checkout mode, where checked groups go to OrderConfirmActivity1 split by their
 * inner flag, and edit mode, where checked products can be deleted in bulk.
 */
package com.galrilix.fruitstar.fragment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.view.NoScrollListView;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.MessageCenterActivity;
import com.galrilix.fruitstar.activity.OrderConfirmActivity1;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.adapter.CartDisableProductAdapter;
import com.galrilix.fruitstar.adapter.ShoppingCartListAdapter;
import com.galrilix.fruitstar.view.ClearingPromptPopupWindow;
import com.galrilix.fruitstar.view.ShoppingCartContent;
import com.galrilix.fruitstar.view.ShoppingCartItem;
import com.galrilix.fruitstar.view.ShoppingCartProductDivider;
import com.galrilix.fruitstar.view.ShoppingCartShopDivider;
import com.galrilix.fruitstar.view.ShoppingCartTop;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SaShopCartItemModel;
import com.galrilix.model.SaShopCartListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车
 */
public class CartFragment extends FBaseFragment implements
		ShoppingCartListAdapter.ShoppingCartActionListener {

	private static final String TAG = "CartFragment";

	private View rootView;

	private TitleBar titleBar;
	private SwipeMenuListView productList;
	private TextView productCountTxt;
	private TextView totalTxt;
	private TextView shippingFeeTxt;
	private CheckBox checkAllChk;
	private LinearLayout totalPriceLLayout;
	private Button deleteBtn;
	/**
	 * Public and static, so the value is shared by all instances and outlives this fragment. Only
	 * showEditingMode and hideEditingMode set it here, and the select-all listener, checkGroup and
	 * checkChild branch on it.
	 */
	public static Boolean isEditing = false;
	private TextView actionTxt;
	private ShoppingCartListAdapter listAdapter;
	private RelativeLayout balanceRLayout;

	private LinearLayout chkLLayout;
	private View emptyView;

	/**
	 * Holds only available products once getCartData has run. The adapter rows are built from
	 * these same models, so setting checked on a model is what the rows show after
	 * notifyDataSetChanged.
	 */
	private List<SaShopCartListModel> shopCartList = new ArrayList<>();

	// 失效商品列表
	private CartDisableProductAdapter disableAdapter;
	private NoScrollListView disableList;
	private TextView disableNumbTv;
	private TextView cleanTv;
	private View footerView;
	private FrameLayout topFl;

	//结算信息弹窗
	private ClearingPromptPopupWindow clearingPromptPopupWindow;
	/**
	 * Both lists are cleared and refilled by every getChecked call: a checked group goes to
	 * innerList when its first item is inner, otherwise to directOriginList. balanceClick depends
	 * on getChecked running just before it reads them.
	 */
	private List<SaShopCartListModel> directOriginList;
	private List<SaShopCartListModel> innerList;

	/**
	 * Products that getCartData took out of their shops because they are off sale or sold out; the
	 * footer lists them, and their ids feed the clear-invalid action.
	 */
	private List<SaShopCartItemModel> disableProductList = new ArrayList<>();
	/**
	 * Rebuilt from zero by calculate; gotoPay sends this value together with whichever list it is
	 * given.
	 */
	private double totalPrice = 0;
	/**
	 * Counts checked product lines, not quantities: two checked lines with counts 3 and 1 give 2.
	 */
	private int totalCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached, so EventBus registration and listener setup also
		// happen once; onDestroy does the matching unregister.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_main_service, null);
			EventBus.getDefault().register(this);
			initView();
			initListener();
		}

		// A cached rootView may still be attached to the container from an earlier onCreateView;
		// it must be detached before it is returned, because a view can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void initView() {
		initTitleBar();
		productList = (SwipeMenuListView) rootView
				.findViewById(R.id.list_product);
		// The adapter reports header and product checkbox taps, quantity changes and shop-name
		// taps back through the listener methods implemented below.
		listAdapter = new ShoppingCartListAdapter(context);
		listAdapter.setListener(this);
		productList.setAdapter(listAdapter);

		// 侧滑删除
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
					// create "delete" item
					int viewType = menu.getViewType();
					// Only rows of view type 1 get the red delete item; rows of any other type get
					// an empty menu and cannot be swiped open.
					if (viewType == 1) {
							SwipeMenuItem deleteItem = new SwipeMenuItem(context);
							deleteItem.setBackground(new ColorDrawable(Color
									.parseColor("#fa3030")));
							deleteItem.setWidth(DensityUtil.dip2px(context, 65));
							deleteItem.setTitle("删除");
							deleteItem.setTitleSize(15);
							deleteItem.setTitleColor(Color.WHITE);
							menu.addMenuItem(deleteItem);
					}
			}
		};

		productList.setMenuCreator(creator);

		emptyView = rootView.findViewById(R.id.llayout_list_empty);

		chkLLayout = (LinearLayout) rootView.findViewById(R.id.llayout_chk);
		balanceRLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_balance);
		totalTxt = (TextView) rootView.findViewById(R.id.txt_total);
		shippingFeeTxt = (TextView) rootView
				.findViewById(R.id.txt_shipping_fee);
		productCountTxt = (TextView) rootView
				.findViewById(R.id.txt_product_count);
		checkAllChk = (CheckBox) rootView.findViewById(R.id.chk_check_all);
		totalPriceLLayout = (LinearLayout) rootView
				.findViewById(R.id.llayout_total_price);
		deleteBtn = (Button) rootView.findViewById(R.id.btn_delete);

		//设置footer,显示失效商品
		footerView = LayoutInflater.from(context).inflate(R.layout.footer_cart, productList, false);
		cleanTv = (TextView)footerView.findViewById(R.id.tv_clean);
		disableNumbTv = (TextView)footerView.findViewById(R.id.tv_disable_numb);
		disableList = (NoScrollListView)footerView.findViewById(R.id.lv_disable_product);

		disableAdapter = new CartDisableProductAdapter(context);
		disableList.setAdapter(disableAdapter);

		// Added once here; setFooterData later removes it or adds it again, depending on whether
		// any unavailable products came back.
		productList.addFooterView(footerView);

	}

	private void initTitleBar() {
		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);

		// Outside MainActivity a back arrow is shown that finishes the host activity; inside
		// MainActivity no back button is shown.
		if (!isMainActivityTop()) {
			titleBar.setLeftImageResource(R.drawable.icon_nav_back);
			titleBar.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					(CartFragment.this).getActivity().finish();
				}
			});
		}

		titleBar.setDividerColor(Color.parseColor("#d1d1d1"));
		titleBar.setBackgroundColor(Color.WHITE);
		titleBar.setTitleColor(Color.BLACK);
		titleBar.setTitle("购物车");
		titleBar.setActionTextColor(getResources().getColor(
				R.color.text_dark_orange));
		// The returned view is kept so the edit modes can switch its label between 编辑 and 完成.
		actionTxt = (TextView) titleBar.addAction(new TitleBar.Action() {

			@Override
			public String getText() {
				return "编辑";
			}

			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				if(isEditing == false){
					showEditingMode();
				}else{
					hideEditingMode();
				}

			}

		});

		titleBar.addAction(new TitleBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.icon_index_new;
			}

			@Override
			public String getText() {
				return null;
			}

			@Override
			public void performAction(View view) {
            	//跳转消息中心
				Intent intent = new Intent(context, MessageCenterActivity.class);
				startActivity(intent);
            }
		});
	}

	/**
	 * 是否为主页中
	 * @return
	 */
	private boolean isMainActivityTop() {
		// Looks at the top activity of the most recent task and compares its class name with
		// MainActivity.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName name = manager.getRunningTasks(1).get(0).topActivity;
		String className = name.getClassName();
		if(className.equals(MainActivity.class.getName())){
			return true;
		}
		return false;
	}

	/**
	 * 显示编辑模式
	 */
	private void showEditingMode() {
		// Hides the checkout bar and total, shows the delete button and marks every product as
		// editing; the products' checked states are left as they were.
		isEditing = true;
		actionTxt.setText("完成");
		listAdapter.notifyDataSetChanged();
		balanceRLayout.setVisibility(View.GONE);
		totalPriceLLayout.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.VISIBLE);
		setDataEdited();
	}

	/**
	 * 隐藏编辑模式
	 */
	private void hideEditingMode() {
		isEditing = false;
		actionTxt.setText("编辑");
		listAdapter.notifyDataSetChanged();
		balanceRLayout.setVisibility(View.VISIBLE);
		totalPriceLLayout.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.GONE);
		// Sent on every exit from edit mode, whether or not anything changed, so subscribers to
		// the shopCard event can refresh.
		EventBus.getDefault().post(new MessageEvent("shopCard",""));
		setDataEditing();
	}

	/**
	 * Returns early on an empty cart; otherwise it only flips the editing flag on each product.
	 */
	private void setDataEdited() {
		if (shopCartList == null || shopCartList.size() == 0) {
			return;
		}

		for (SaShopCartListModel item1 : shopCartList) {
			List<SaShopCartItemModel> proList = item1.getItems();
			for (SaShopCartItemModel item2 : proList) {
				item2.setEditing(true);
			}

		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The loops clear every shop and product check in memory only, so calculate then gives a total
	 * of 0 and a count of 0.
	 */
	private void setDataEditing() {
		if (shopCartList == null || shopCartList.size() == 0) {
			return;
		}

		for (SaShopCartListModel item1 : shopCartList) {
			item1.setChecked(false);
			List<SaShopCartItemModel> proList = item1.getItems();
			for (SaShopCartItemModel item2 : proList) {
				item2.setChecked(false);
				item2.setEditing(false);
			}
		}
		listAdapter.notifyDataSetChanged();
		// The listener fires only if the box was checked. isEditing is already false at this
		// point, so the listener runs doCheckAll, which unchecks groups through checkGroup and
		// writes false to SPUtil for their products.
		checkAllChk.setChecked(false);
		calculate();
	}

	private void initListener() {
		balanceRLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				balanceClick();
			}
		});

		// 侧滑动作
		productList
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// The delete item is the only menu item, so index 0 is the delete action.
						if(index == 0){
							new AlertDialog(context).builder()
							.setMsg("您是否要删除商品？")
							.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							})
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The row is looked up again when the user confirms; only
									// product rows lead to delCart, and a tap on any other row
									// just closes the dialog.
									ShoppingCartContent content = (ShoppingCartContent) listAdapter.getItem(position);
									if (content instanceof ShoppingCartItem) {

										ShoppingCartItem item = (ShoppingCartItem) content;

										SaShopCartItemModel product = item.getModel();

										delCart(product.getId());
									}

									// Posted straight after the delete request is sent, without
									// waiting for the server reply.
									EventBus.getDefault().post(new MessageEvent("shopCard",""));
								}
							}).show();
						}
						return true;
					}
				});

		//购物车item点击
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The list's own adapter wraps listAdapter once a footer is added. A tap on the
				// footer therefore returns null, which fails the instanceof check and does
				// nothing.
				ShoppingCartContent content = (ShoppingCartContent) adapterView.getAdapter().getItem(i);
				if (content instanceof ShoppingCartItem) {
					ShoppingCartItem item = (ShoppingCartItem) content;
					Intent intent = new Intent(context, ProductInfoActivity.class);
					intent.putExtra("shopProductId",item.getModel().getShopProductId());
					startActivity(intent);
				}
			}
		});

		//失效运品点击
		disableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Rows in the footer list are the unavailable product models themselves, not row
				// wrappers.
				SaShopCartItemModel content = (SaShopCartItemModel) adapterView.getAdapter().getItem(i);
				Intent intent = new Intent(context, ProductInfoActivity.class);
				intent.putExtra("shopProductId",content.getShopProductId());
				startActivity(intent);

			}
		});


		// Toggling the box from code fires its change listener below, so tapping this area acts
		// exactly like tapping the box.
		chkLLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isCheck = !checkAllChk.isChecked();
				checkAllChk.setChecked(isCheck);
			}
		});

		checkAllChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						// In edit mode every shop and product is set directly. Otherwise
						// doCheckAll goes through checkGroup, which leaves unavailable products
						// unchecked and applies the isShopIsHzBankPay rule.
						if (isEditing) {
							doEditAll();
						} else {
							doCheckAll();
						}

					}
				});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Built from getChecked: a fully checked shop gives all its products, a partly
				// checked shop only its checked products with a count above 0.
				final List<Integer> cartIds = getCheckedCartIds();
				if(cartIds.size() > 0){
					new AlertDialog(context).builder()
					.setMsg("您是否要删除商品？")
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delCartBat(cartIds);
						}
					}).show();
				}else{
					Toast.makeText(context, "请勾选需要删除的商品", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//清空失效商品
		cleanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog(context).builder()
						.setMsg("您是否要删除失效商品？")
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						})
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The ids are read from disableProductList when the user confirms;
								// delCartBat reloads the cart afterwards, which refills the
								// footer.
								delCartBat(getDisableProductId());
							}
						}).show();

			}
		});
	}

	//去结算
	private void balanceClick() {
		// getChecked must run before the branch below, because it refills directOriginList and
		// innerList.
		List<SaShopCartListModel> checkedList = getChecked();

		// When the selection mixes inner and non-inner groups, the popup lets the user settle one
		// side: type 0 pays the directOriginList groups and any other type pays the innerList
		// groups. Otherwise all checked groups go to checkout together, and an empty selection is
		// turned away with a toast in gotoPay.
		if(directOriginList.size() != 0 && innerList.size() != 0){
			if(clearingPromptPopupWindow == null){
				clearingPromptPopupWindow = new ClearingPromptPopupWindow(context);
			}
			clearingPromptPopupWindow.setData(directOriginList,innerList);
			clearingPromptPopupWindow.showPopupWindow(getActivity().getWindow().getDecorView());
			clearingPromptPopupWindow.setListener(new ClearingPromptPopupWindow.Listener() {
				@Override
				public void onSettlement(int type) {
					if(type == 0){
						gotoPay(directOriginList);
					}else{
						gotoPay(innerList);
					}
				}
			});
		}else{
			gotoPay(checkedList);
		}

	}

	//跳转付款页面
	private void gotoPay(List<SaShopCartListModel> checkedList) {
		if(checkedList.size() > 0){
			Intent intent = new Intent(context, OrderConfirmActivity1.class);
			// The lists come from getChecked as ArrayList, which implements Serializable, so the
			// cast holds for the list itself.
			intent.putExtra("shopCartList",(Serializable) checkedList);
			intent.putExtra("totalPrice",totalPrice);
			startActivity(intent);
		}else{
			Toast.makeText(context, "请勾选需要结算的商品", Toast.LENGTH_SHORT).show();
		}
	}

	private List<Integer> getDisableProductId() {
		List<Integer> temp = new ArrayList<>();
		for(SaShopCartItemModel disableProduct : disableProductList){
			temp.add(disableProduct.getId());
		}
		return temp;
	}

	/**
	 * Copies the select-all state to every shop and product with no availability or
	 * isShopIsHzBankPay checks. It writes nothing to SPUtil and does not recalculate, because edit
	 * mode hides the totals.
	 */
	private void doEditAll() {
		for (SaShopCartListModel shop : shopCartList) {
			shop.setChecked(checkAllChk.isChecked());
			for (SaShopCartItemModel product : shop.getItems()) {
				product.setChecked(checkAllChk.isChecked());
			}
		}
		listAdapter.notifyDataSetChanged();
	}


	private List<Integer> getCheckedCartIds() {
		List<Integer> temp = new ArrayList<>();
		List<SaShopCartListModel> list = getChecked();
		for(SaShopCartListModel item : list){
			List<SaShopCartItemModel> models = item.getItems();
			for(SaShopCartItemModel cart:models){
				temp.add(cart.getId());
			}
		}
		return temp;
	}

	//获取被选中的数据
	private List<SaShopCartListModel> getChecked() {
		List<SaShopCartListModel> list = new ArrayList<>();

		if (this.directOriginList == null) {
			this.directOriginList = new ArrayList<>();
		}

		if (this.innerList == null) {
			this.innerList = new ArrayList<>();
		}

		this.directOriginList.clear();
		this.innerList.clear();;


		if (this.shopCartList == null) {
			return list;
		}

		for (SaShopCartListModel shop : this.shopCartList) {
			// A fully checked shop is passed on as the same object with all its items. For any
			// other shop, a new model is built that holds only its checked items with a count
			// above 0 and copies the shop id, name and isShopIsHzBankPay flag. Both kinds get the
			// 送货上门 shipping method.
			if (shop.isChecked()) {
				shop.setShippingMethod(OrderReceiptTypeEnum.送货上门);
				list.add(shop);
				continue;
			}

			List<SaShopCartItemModel> selectedProducts = new ArrayList<>();
			for (SaShopCartItemModel product : shop.getItems()) {
				if (product.isChecked()) {
					if (product.getCount() > 0) {
						selectedProducts.add(product);
					}
				}
			}

			if (selectedProducts.size() > 0) {
				SaShopCartListModel selectedShop = new SaShopCartListModel();
				selectedShop.setShopId(shop.getShopId());
				selectedShop.setShopName(shop.getShopName());
				selectedShop.setShopIsHzBankPay(shop.isShopIsHzBankPay());
				selectedShop.setItems(selectedProducts);
				selectedShop.setShippingMethod(OrderReceiptTypeEnum.送货上门);
				list.add(selectedShop);
			}
		}

		//根据商品状态分别计算
		for(SaShopCartListModel itemList: list){
			// The whole group goes to one list according to its first item's inner flag; for
			// example, first item inner and second not sends both to innerList. getCartData drops
			// emptied shops and built groups need at least one item, so get(0) always finds an
			// item.
			int groupType = itemList.getItems().get(0).getInner()?1:0;
			if(groupType == 1){
				this.innerList.add(itemList);
			}else{
				this.directOriginList.add(itemList);
			}
		}

		return list;
	}

	/**
	 * Clears the local lists and shows the progress dialog before the request; each callback path
	 * dismisses the dialog.
	 */
	private void getData() {
		shopCartList.clear();
		disableProductList.clear();
		dialogUtil.showProgressDialog();
		actionClient.getShopCartAction().findMyCart(
				new ActionCallbackListener<List<SaShopCartListModel>>() {
					@Override
					public void onFailure(String errorEvent, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						dialogUtil.dismissProgressDialog();
					}

					@Override
					public void onSuccess(List<SaShopCartListModel> result) {
						// Cleared again: another request may have answered since this one started.
						shopCartList.clear();
						disableProductList.clear();
						// A null result leaves both lists empty and returns without touching the
						// rows, footer or totals.
						if (result == null) {
							dialogUtil.dismissProgressDialog();
							return;
						}
						// getCartData strips unavailable products out of the result, fills
						// disableProductList and updates the footer before the rows are built.
						shopCartList.addAll(getCartData(result));

						// Row order: a shop divider between shops but not before the first, then
						// the shop header, then each product followed by a product divider. For
						// example, shops with 2 and 1 products give Top, Item, Divider, Item,
						// Divider, ShopDivider, Top, Item, Divider, which is 9 rows.
						List<ShoppingCartContent> items = new ArrayList<>();
						for (SaShopCartListModel shop : shopCartList) {
							if (items.size() > 0) {
								items.add(new ShoppingCartShopDivider());
							}

							boolean isAllProductChecked = true;
							items.add(new ShoppingCartTop(shop));
							if (shop.getItems() != null
									&& shop.getItems().size() > 0) {
								for (SaShopCartItemModel product : shop
                                        .getItems()) {

									// Restores the saved check state by cart id, unchecked by
									// default, so checks made before a reload or restart come
									// back.
									boolean checked = (Boolean) SPUtil.get(context, "CHECKBOX_PRODUCT_KEY" + product.getId(), false);
									product.setChecked(checked);

									if (!checked) {
										isAllProductChecked = false;
									}

									items.add(new ShoppingCartItem(context,
											product, shop));
									items.add(new ShoppingCartProductDivider());
								}

							}
							// A shop header is checked only when every one of its products was
							// saved as checked.
							shop.setChecked(isAllProductChecked);
						}
						listAdapter.setItems(items);
						if (listAdapter.getCount() > 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}

						calculate();

						//如果为空，则切换到普通模式
						if(items.size() == 0){
							// With nothing left, setDataEditing returns at once, so this only
							// restores the checkout bar and label and posts the shopCard event.
							hideEditingMode();
						}


						dialogUtil.dismissProgressDialog();

					}
				});
	}

	//获取失效商品列表
	private List<SaShopCartListModel> getCartData(List<SaShopCartListModel> shopCartList) {

		//扫描失效商品
		List<SaShopCartListModel> temp = new ArrayList<>();
		// Works in place on the list it is given and on each shop's items, then returns that same
		// list.
		for(SaShopCartListModel shop:shopCartList){
			List<SaShopCartItemModel> models = shop.getItems();

			// A product counts as unavailable when isOnSale is false or its special status
			// description equals 抢光了.
			for(SaShopCartItemModel item:models){
				//商品下架/抢光，为失效商品，删除
				if(!item.isOnSale() || "抢光了".equals(item.getSpecialStatusDesc())){
					disableProductList.add(item);
				}
			}

			// Removes every product collected so far from this shop; products collected from
			// earlier shops are simply not found here.
			for(SaShopCartItemModel item:disableProductList){
				shop.getItems().remove(item);
			}

			// models is the same list as shop.getItems(), so a shop whose products were all
			// removed is emptied. It is marked here and dropped in a second loop, because removing
			// it while shopCartList is being iterated would throw ConcurrentModificationException.
			if(models.size() == 0 ){
				temp.add(shop);
			}
		}

		for(SaShopCartListModel shopData:temp){
			shopCartList.remove(shopData);
		}

		setFooterData();

		return shopCartList;
	}

	//设置失效数据
	private void setFooterData(){
		// The footer is added only when the list has none, because an earlier load with no
		// unavailable products may have removed it.
		if(disableProductList.size() > 0){
			disableNumbTv.setText("失效商品"+disableProductList.size()+"件");

			disableAdapter.setItemsWithoutClear(disableProductList);

			if( productList.getFooterViewsCount() == 0){
				productList.addFooterView(footerView);
			}
		}else{
			productList.removeFooterView(footerView);
		}
	}

	/**
	 * On success the cart is reloaded and the saved check state for this cart id is reset to
	 * false.
	 */
	private void delCart(final int cartId) {
		actionClient.getShopCartAction().delCart(cartId,
				new ActionCallbackListener<Void>() {
					@Override
					public void onFailure(String errorEvent, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Void data) {
						getData();
						SPUtil.put(context, "CHECKBOX_PRODUCT_KEY" + cartId, false);
					}
				});
	}

	/**
	 * Resets the saved check state for every deleted id before the reload, so a reused id does not
	 * come back checked.
	 */
	private void delCartBat(final List<Integer> cartIds) {
		actionClient.getShopCartAction().delCartBat(cartIds,
				new ActionCallbackListener<Void>() {
					@Override
					public void onFailure(String errorEvent, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Void data) {
						for (Integer id:cartIds){
							SPUtil.put(context, "CHECKBOX_PRODUCT_KEY" + id, false);
						}
						getData();
					}
				});
	}

	/**
	 * Callers pass the product's new total count rather than a change. The model was already
	 * updated locally, so success needs no further action.
	 */
	private void addCart(int shopProductId, int count) {
		actionClient.getShopCartAction().addCart(shopProductId, count,
				new ActionCallbackListener<SaShopCartCountModel>() {
					@Override
					public void onFailure(String errorEvent, String message) {
						Toast.makeText(context, message,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(SaShopCartCountModel result) {
					}
				});
	}

	/**
	 * 全选
	 */
	private void doCheckAll() {
		// Walks the flat rows and acts only on shop header rows. A shop with isShopIsHzBankPay set
		// shows a toast and stops the loop, so headers before it have already changed and headers
		// after it have not. checkGroup can also turn a shop down through isHzBankPay.
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ShoppingCartContent content = (ShoppingCartContent) listAdapter
					.getItem(i);
			if (!(content instanceof ShoppingCartTop)) {
				continue;
			}
			SaShopCartListModel selectedShop = ((ShoppingCartTop) content)
					.getModel();
			if (selectedShop.isShopIsHzBankPay()) {
				Toast.makeText(context, "不支持合并付款，请单个店铺下单结算",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Outside edit mode, checkGroup then recomputes this header state from the products it
			// managed to check.
			selectedShop.setChecked(checkAllChk.isChecked());
			checkGroup(i, checkAllChk.isChecked());
		}
		listAdapter.notifyDataSetChanged();
	}

	private void calculate() {

		totalCount = 0;
		totalPrice = 0;

		for (SaShopCartListModel shop : shopCartList) {
			// Only products still in shopCartList are counted, so unavailable products never add
			// to the total. For example, checked items at 2.5 × 4 and 10 × 1 give totalPrice 20.0
			// and totalCount 2.
			for (SaShopCartItemModel sID : shop.getItems()) {
				if (sID.isChecked()) {
					totalCount++;
					totalPrice += sID.getPrice() * sID.getCount();
				}
			}
		}

		totalTxt.setText(NumberUtil.formatMoney(totalPrice));
		productCountTxt.setText(String.valueOf(totalCount));

	}

	@Override
	public void onShopNameClicked(SaShopCartListModel shop) {
		ShopActivity.startMe(context, shop.getShopId());
	}

	@Override
	public void onItemClicked(SaShopCartItemModel item) {

		Intent intent = new Intent(context, ProductInfoActivity.class);
		intent.putExtra("shopProductId",item.getShopProductId());

		startActivity(intent);
	}

	/**
	 * 是否是汇中行收款店铺不能和别的店铺合并
	 *
	 * @param shopModel
	 * @return
	 */
	private boolean isHzBankPay(SaShopCartListModel shopModel) {
		// True when some other shop already has selected products and either that shop or
		// shopModel carries the isShopIsHzBankPay flag; a shop is never in conflict with itself.
		// For example, with shop A selected and shop B flagged, tapping B returns true. The
		// getChecked call also refreshes directOriginList and innerList.
		List<SaShopCartListModel> checkedList = getChecked();
		for (SaShopCartListModel model : checkedList) {
			if (model.getShopId() != shopModel.getShopId()) {
				if (shopModel.isShopIsHzBankPay()
                        || model.isShopIsHzBankPay())
					return true;
			}
		}
		return false;
	}

	@Override
	public void checkGroup(int groupPosition, boolean checked) {

		// groupPosition must point at a ShoppingCartTop row for this cast to work.
		ShoppingCartContent itemObject = (ShoppingCartContent) listAdapter
				.getItem(groupPosition);
		SaShopCartListModel model = ((ShoppingCartTop) itemObject).getModel();
		if (isHzBankPay(model)) {
			Toast.makeText(context, "不支持合并付款，请单个店铺下单结算",
					Toast.LENGTH_SHORT).show();
			// Redraws the rows so the tapped checkbox goes back to the state the models still
			// hold.
			listAdapter.notifyDataSetChanged();
			return;
		}

		if (isEditing == false) { // 不在编辑模式下
            // Outside edit mode a product is checked only if it is on sale and not sold out. A
            // sold-out product does not stop the shop counting as all checked, but an off-sale
            // product that is not sold out does.
            boolean isAllChecked = true;
            for (SaShopCartItemModel item : model.getItems()) {
                //点击全选标记选中，且商品上架、未抢光情况下选中
                boolean productChecked = checked && item.isOnSale()
                        && !"抢光了".equals(item.getSpecialStatusDesc());

                item.setChecked(productChecked);

				// Saved per cart id so the next getData restores the same selection.
				SPUtil.put(context, "CHECKBOX_PRODUCT_KEY" + item.getId(), productChecked);

                if (!productChecked && !"抢光了".equals(item.getSpecialStatusDesc())) {
                    isAllChecked = false;
                }

            }
            model.setChecked(isAllChecked);
        }else { // 编辑模式下
            // Edit mode sets the header and every product directly and writes nothing to SPUtil.
            model.setChecked(checked);
            for (SaShopCartItemModel item : model.getItems()) {
                item.setChecked(checked);
            }
        }
		listAdapter.notifyDataSetChanged();
		calculate();
	}

	@Override
	public void checkChild(int childPosition, boolean checked) {

		// childPosition must point at a ShoppingCartItem row; the shop check below uses that row's
		// parent shop.
		ShoppingCartItem item = (ShoppingCartItem) listAdapter
				.getItem(childPosition);
		SaShopCartListModel parentShop = item.getParent();
		SaShopCartItemModel product = item.getModel();
		if (isHzBankPay(parentShop)) {
			Toast.makeText(context, "不支持合并付款，请单个店铺下单结算",
					Toast.LENGTH_SHORT).show();
			listAdapter.notifyDataSetChanged();
			return;
		}

		//不在编辑模式下
		if(isEditing == false){
			//点击标记选中，且商品上架、未抢光情况下选中
			boolean productChecked = checked && product.isOnSale()
					&& !"抢光了".equals(product.getSpecialStatusDesc());

			product.setChecked(productChecked);

			SPUtil.put(context, "CHECKBOX_PRODUCT_KEY" + product.getId(), productChecked);

			boolean isProductAllChecked = true;
			for (SaShopCartItemModel sProduct : parentShop.getItems()) {
				if (!sProduct.isChecked() && !"抢光了".equals(product.getSpecialStatusDesc())) {
					isProductAllChecked = false;
					break;
				}
			}

			if (isProductAllChecked) {
				parentShop.setChecked(true);
			} else {
				parentShop.setChecked(false);
			}
		}else{	// 编辑模式下
			// The edit-mode check is held in memory only and is not saved to SPUtil.
			product.setChecked(checked);

			// The header is checked exactly when all products in the shop are checked: 3 of 3
			// checks the shop, and 2 of 3 unchecks it.
			boolean isProductAllChecked = true;
			for (SaShopCartItemModel sProduct : parentShop.getItems()) {
				if (!sProduct.isChecked()) {
					isProductAllChecked = false;
					break;
				}
			}

			if (isProductAllChecked) {
				parentShop.setChecked(true);
			} else {
				parentShop.setChecked(false);
			}
		}

		listAdapter.notifyDataSetChanged();
		calculate();
	}

	@Override
	public void doReduce(int position, View countEditView,
			boolean setChildChecked) {

		ShoppingCartItem item = (ShoppingCartItem) listAdapter
				.getItem(position);
		SaShopCartItemModel product = item.getModel();

		// Never goes below 1: at count 1 it returns with no change and no server call. Otherwise,
		// for example 3 becomes 2, and the EditText shows the new value straight away.
		int newCount = product.getCount() - 1;

		if (newCount < 1) {
			return;
		}

		product.setCount(newCount);
		((EditText) countEditView)
				.setText(String.valueOf(newCount));

		// Changing a quantity also checks the product through checkChild. If isHzBankPay turns
		// that down, the quantity change still goes ahead.
		if (!setChildChecked) {
			this.checkChild(position, true);
		}

		addCart(product.getShopProductId(), newCount);
		listAdapter.notifyDataSetChanged();
		calculate();
	}

	@Override
	public void doPlus(int position, View countEditView,
			boolean setChildChecked) {

		ShoppingCartItem item = (ShoppingCartItem) listAdapter
				.getItem(position);
		SaShopCartItemModel product = item.getModel();

		// One more than the current count, then capped by checkStockCount for special products.
		int count = product.getCount() + 1;
		// 处理是否特价商品
		count = checkStockCount(product, count);

		product.setCount(count);

		if (!setChildChecked) {
			this.checkChild(position, true);
		}

		addCart(product.getShopProductId(), count);
		listAdapter.notifyDataSetChanged();
		calculate();
	}

	/**
	 * Only special products with a positive stock count are capped: stock 5 and a request of 6
	 * give 5 with a toast, while stock 0 leaves the request as it is.
	 */
	private int checkStockCount(SaShopCartItemModel product, int count) {
		if(product.getSpecial()) {
			// 商品的数量比库存多而且库存比0大
			if (count > product.getStockCount() && product.getStockCount() > 0) {
				Toast.makeText(context, "库存不足",
						Toast.LENGTH_SHORT).show();
				return product.getStockCount();
			}
		}
		return count;
	}

	@Override
	public void onProductNumChanged(int position, int num) {
		ShoppingCartItem item = (ShoppingCartItem) listAdapter
				.getItem(position);
		SaShopCartItemModel product = item.getModel();
		int count = num;
		// A typed 0 is sent as 1, so entering 0 cannot empty the line.
		if (count == 0) {
			count = 1;
		}

		//处理是否特价商品
		count = checkStockCount(product, count);
		product.setCount(count);
		// Checks the product in memory only, without the isHzBankPay test or an SPUtil write, and
		// the shop header is not recomputed.
		if(!product.isChecked()){
			product.setChecked(true);
		}

		addCart(product.getShopProductId(), count);

		// 输入的数量被调整过时刷新显示
		if (num != count) {
			listAdapter.notifyDataSetChanged();
		}

		calculate();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)  //在主线程接收
    public void helloEventBus(MessageEvent message) {
        // Only the go_to_shop_card event reloads the cart; the shopCard event this fragment posts
        // does not match, so posting it causes no reload here.
        if(message.event.equals("go_to_shop_card")){
            getData();
        }
    }

	@Override
    public void onResume() {
        super.onResume();
		// Reloads on every resume, so changes made on other screens, such as items added on a
		// product page, show up.
		getData();
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Being hidden, for example when another tab is shown, leaves edit mode and clears the
		// in-memory checks.
		if(hidden){
			hideEditingMode();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the single register in onCreateView, which runs only while rootView is still
		// null.
		EventBus.getDefault().unregister(this);
	}
}
