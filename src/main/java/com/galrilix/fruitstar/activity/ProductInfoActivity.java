/*
 * Shows one shop product's detail page: it loads the product by the id passed in the launch
 * intent, fills the price, pricing, freight, stock, badge and banner views, and renders the HTML
 * description in a web view below a slide-up panel. getData is the hub: its success callback
 * stores the model and saleType that the cart, collect, share, shop and pricing-rule handlers
 * later read, and it ends by deciding whether the add-to-cart button works. onResume refreshes the
 * cart badge and this product's cart count each time the page returns to the front. Adding to the
 * cart goes from the quantity popup, through myHandler, to addToCart. The title bar's background
 * and icons change with scroll position and with the slide panel's open state.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.slidedetails.ISlideCallback;
import com.galrilix.core.slidedetails.SlideDetailsLayout;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.view.InferiorWhiteProgress;
import com.galrilix.core.view.ObservableScrollView;
import com.galrilix.core.view.ProgressWebView;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.util.IconTextUtil;
import com.galrilix.fruitstar.util.UserLoginUtil;
import com.galrilix.fruitstar.view.JavascriptInterface;
import com.galrilix.fruitstar.view.ProductGoodListPopupWindow;
import com.galrilix.fruitstar.view.ProductGoodSoldOverPopupWindow;
import com.galrilix.fruitstar.view.SharePopupWindow;
import com.galrilix.fruitstar.view.ShoppingCartPopupWindow;
import com.galrilix.model.PmProductDetailModel;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SaShopCartCountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情界面
 *
 */
public class ProductInfoActivity extends FBaseActivity implements
		ISlideCallback {

	private static final String TAG = ProductInfoActivity.class.getSimpleName();

	/**
	 * Message code for posting an add-to-cart request through myHandler, carrying the product id
	 * in arg1 and the quantity in arg2.
	 */
	private static final int ADD_TO_CART = 0;
	// 加入购物车按钮
	private Button addToCartBtn;
	// 分享图标
	private ImageView shareImg;
	// 消息图标
	private ImageView msgImg;
	// 产品对象模型
	private PmProductDetailModel model;
	// 购物车图标
	private FrameLayout shoppingCartFLayout;
	// 购物车图标上显示的数量
	private TextView shoppingCartNumTxt;
	// 跳到店铺按钮
	private Button goToShopBtn;
	// 点击联系商家跳拨号
	private Button callShopBtn;
	// 店铺名称
	private TextView shopNameTxt;
	// 产品名称
	private TextView productNameTxt;
	// 直采产地
	private ImageView directOriginTopImg;
	// 次果率
	private TextView inferiorTv;
	// 次果率界面
	private InferiorWhiteProgress progressBar;
	// 预警图标
	private ImageView notifyImg;
	// 产品包装类型
	private TextView packageTypeTv;
	// 产品售卖类型
	private TextView saleTypeTv;
	// 产品售卖类型
	private TextView saleTypeTopTv;
	// 产品包装重量
	private TextView productPackageWeightTxt;
	// 供应规格
	private TextView productSpecialTxt;
	// 产地
	private TextView productOriginPlaceTxt;
	// 销售情况
	private TextView productSaleCountTxt;
	// 产品单价
	private TextView productUnitPriceTxt;
	// 价格
	private TextView priceOneTv;
	/**
	 * Takes the decimal part of the price, with its leading dot, split off in getData's success
	 * callback.
	 */
	private TextView priceTwoTv;
	private TextView pricePackageNameTv;

	/**
	 * Copies of the price views in the top price row, which is shown only for products where
	 * isSpecialAuth is true.
	 */
	private TextView priceOneTopTv;
	private TextView priceTwoTopTv;

	private TextView inferiorTopTv;
	// 包邮还是运费
	private TextView freightTv;
	// 关注
	private TextView saleCountTv;
	private TextView collCountTv;
	// 产品图片
	private List<String> imgs;

	/**
	 * Created anew on each add-to-cart tap, so each popup is built from the model current at that
	 * moment.
	 */
	private ShoppingCartPopupWindow shoppingCartPopupWindow;

	/**
	 * Id of the product shown; it defaults to 0 when the intent lacks the extra, and showNotifyPop
	 * can replace it with a related product id before reloading.
	 */
	private int shopProductId;

	// 查看更多
	private LinearLayout seeMoreLl;
	private ImageView headImg;
	private SlideDetailsLayout mSlideDetailsLayout;
	private LinearLayout productPriceLLayout;
	private RelativeLayout productPriceTopRl;

	// 保证金
	private TextView bondTxt;
	// 收藏
	private LinearLayout collectLLayout;
	private TextView collectTxt;
	private ImageView collectImg;
	// 联系卖家
	private LinearLayout linkmanLLayout;
	// 轮播控件
	private BGABanner banner;
	// 滚动View
	private ObservableScrollView scrollView;
	// 首次navigation
	private RelativeLayout navigationRl;
	// webview进行h5的加载
	private ProgressWebView productDescriptionWebView;

	// 计价规则
	private LinearLayout ruleLl;
	// 分享
	private SharePopupWindow sharePop;

	private View rootView;
	/**
	 * Set by each successful getData; shownotyfy shows nothing while it is still null.
	 */
	private ProductSaleTypeEnum saleType;
	// 库存layout
	private LinearLayout kucunLl;
	// 库存
	private TextView kucunTv;
	/**
	 * Quantity of this product already in the cart, refreshed by getCartProductCount on every
	 * onResume.
	 */
	private int myCartProductCount;

	/**
	 * Created on the thread that builds the activity, so messages sent from the popup's confirm
	 * callback run addToCart on that thread's looper.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_TO_CART:
				addToCart(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});


	/**
	 * Views are bound before listeners are attached, because each listener needs its view. The
	 * detail request is sent last, once every view it fills exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info1);
		shopProductId = getIntent().getIntExtra("shopProductId", 0);
		initView();
		initListener();
		getData();
	}

	/**
	 * initTitle must run before setScrollListener, because the scroll and slide listeners use
	 * titleBar and msgImg. shareImg is set only for a logged-in user.
	 */
	private void initView() {
		initTitle();

		rootView = findViewById(R.id.llayout_product_info);
		productNameTxt = findViewById(R.id.txt_product_name);
		directOriginTopImg = findViewById(R.id.img_direct_origin);
		inferiorTv = findViewById(R.id.id_tv_inferior);
		notifyImg = findViewById(R.id.id_img_notify);
		productPackageWeightTxt = findViewById(R.id.txt_product_packageweight);
		packageTypeTv = findViewById(R.id.txt_product_packagetype);
		productSpecialTxt = findViewById(R.id.txt_product_special);
		productSaleCountTxt = findViewById(R.id.txt_product_salecount);
		productOriginPlaceTxt = findViewById(R.id.txt_product_originplace);
		productUnitPriceTxt = findViewById(R.id.txt_product_unit_price);
		shopNameTxt = findViewById(R.id.txt_shop_name);
		goToShopBtn = findViewById(R.id.btn_goto_shop);
		callShopBtn = findViewById(R.id.btn_goto_call);
		freightTv = findViewById(R.id.tv_freight);
		kucunLl = findViewById(R.id.id_ll_kucun);
		kucunTv = findViewById(R.id.txt_product_kucun);
		bondTxt = findViewById(R.id.txt_bond);

		scrollView = findViewById(R.id.id_scrollView);
		productPriceTopRl = (RelativeLayout) this
				.findViewById(R.id.rl_product_price);
		productPriceLLayout = (LinearLayout) this
				.findViewById(R.id.llayout_product_price);
		priceOneTopTv = (TextView) this.findViewById(R.id.tv_top_price_one);
		priceTwoTopTv = (TextView) this.findViewById(R.id.tv_top_price_two);
		pricePackageNameTv = (TextView) this
				.findViewById(R.id.tv_top_price_packagename);
		saleTypeTopTv = (TextView) this
				.findViewById(R.id.tv_top_sale_type);
		inferiorTopTv = (TextView) this
				.findViewById(R.id.tv_top_inferior);
		progressBar = (InferiorWhiteProgress) this
				.findViewById(R.id.progress);
		priceOneTv = (TextView) findViewById(R.id.txt_product_price_one);
		priceTwoTv = (TextView) findViewById(R.id.txt_product_price_two);
		saleCountTv = findViewById(R.id.tv_sale_count);
		collCountTv = findViewById(R.id.tv_coll_count);
		shoppingCartNumTxt = findViewById(R.id.txt_shopping_cart_num);
		shoppingCartFLayout = findViewById(R.id.flayout_shopping_cart);
		mSlideDetailsLayout = findViewById(R.id.id_skidedetails);
		headImg = findViewById(R.id.id_img);
		seeMoreLl = findViewById(R.id.id_ll_see_more);

		addToCartBtn = findViewById(R.id.btn_add_to_cart);

		linkmanLLayout = findViewById(R.id.llayout_linkman);
		collectLLayout = findViewById(R.id.llayout_collect);
		collectTxt = findViewById(R.id.txt_collect);
		collectImg = findViewById(R.id.img_collect);

		banner = findViewById(R.id.imgswitcher_product_photo);
		// Each banner item is an image URL string from imgs; it is cropped to fill the item view.
		banner.setAdapter(new BGABanner.Adapter() {
			@Override
			public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
				ImageView imageView = (ImageView) itemView;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LoadImgUtil.loadimg((String) model,imageView);
			}
		});

		saleTypeTv = findViewById(R.id.id_tv_sale_type);
		ruleLl = findViewById(R.id.id_ll_rule);
		initWebView();

		setScrollListener();

		// The first-visit guide overlay is set up only for a logged-in user; otherwise
		// navigationRl stays null.
		if (UserLoginUtil.get(this).hasLogin()) {
			initNavigationRl();
		}

	}

	// --------------------   navigation --------------------
	private void initNavigationRl() {
		navigationRl = findViewById(R.id.rl_navigation);
		// The overlay shows only when the stored "firstIn" flag is true; a missing flag counts as
		// false and hides it. Tapping it hides it and stores false, so it does not come back.
		Boolean firstIn = (Boolean) SPUtil.get(context, "firstIn", false);
		if (firstIn) {
			navigationRl.setVisibility(View.VISIBLE);
		} else {
			navigationRl.setVisibility(View.GONE);
		}
		navigationRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navigationRl.setVisibility(View.GONE);
				SPUtil.put(context, "firstIn", false);
			}
		});

	}
	//--------------------   end   ---------------------------

	// 自定义标题
	private void initTitle() {
		// Starts transparent with the light back icon to match the top of the banner; the scroll
		// listener changes both later.
		titleBar = findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(Color.TRANSPARENT);

		titleBar.setLeftImageResource(R.drawable.icon_navxq_back);

		if (UserLoginUtil.get(this).hasLogin()) {

			// The share action exists only for a logged-in user, which is why every later use of
			// shareImg checks for null.
			ImageView actionText = (ImageView) titleBar.addAction(new TitleBar.Action() {

				@Override
				public void performAction(View view) {
					// The share popup is built on the first tap from the current model. getData
					// clears sharePop on each load, so the next tap rebuilds it from the new
					// product.
					if (sharePop == null) {
						sharePop = new SharePopupWindow(ProductInfoActivity.this)
								.setType(0)
								.setModel(model);
					}
					sharePop.showPopupWindow();

				}

				@Override
				public int getDrawable() {

					return R.drawable.icon_nav_shar;
				}

				@Override
				public String getText() {
					return null;
				}
			});
			shareImg = actionText;
		}

		ImageView actionText2 = (ImageView) titleBar.addAction(new TitleBar.Action() {

			@Override
			public void performAction(View view) {
				// The message action is always added, but a guest is sent to login instead of the
				// message center.
				if (UserLoginUtil.get(ProductInfoActivity.this).hasLogin()) {
					Intent intent = new Intent(ProductInfoActivity.this,
							MessageCenterActivity.class);
					startActivity(intent);
				} else {
					UserLoginUtil.get(ProductInfoActivity.this).toLogin();
				}

			}

			@Override
			public int getDrawable() {

				return R.drawable.icon_navxq_xinxi;
			}

			@Override
			public String getText() {
				return null;
			}
		});
		msgImg = actionText2;
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	// --------------------   滑动监听  --------------------
	private void setScrollListener() {
		// Fades the title bar from transparent to white over the distance the banner stays visible
		// beneath it.
		scrollView.setListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChange(ObservableScrollView scrollView, int x,
									   int y, int oldx, int oldy) {
				//取最大滚动距离()
				int bl = banner.getHeight() - titleBar.getHeight();
				// Overscroll can report a negative y; clamping keeps the alpha at 0 or above.
				if (y < 0) {
					y = 0;
				}
				float m =   (y / (float) bl) * 255;
				//当滚动距离小于最大滚动距离的时候
				if (bl > y) {
					titleBar.setLeftImageResource(R.drawable.icon_navxq_back);

					msgImg.setImageResource(R.drawable.icon_navxq_xinxi);
					
					if (shareImg != null) {
						shareImg.setImageResource(R.drawable.icon_nav_shar);
					}
					// 设置上滑动效果
					titleBar.setBackgroundColor(Color.argb((int) m, 255, 255, 255));

				}
				//当滚动距离大于最大滚动距离的时候
				else {
					titleBar.setLeftImageResource(R.drawable.icon_nav_back);

					msgImg.setImageResource(R.drawable.icon_index_new);
					
					if (shareImg != null) {
						shareImg.setImageResource(R.drawable.icon_nav_shar_org);
					}
					titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
				}
			}
		});

		// When the details panel opens, the title bar turns fully white with dark icons. Any other
		// status resets it to transparent with light icons, whatever the page scroll position.
		mSlideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {

			@Override
			public void onStatucChanged(SlideDetailsLayout.Status status) {
				// 上拉时候的标题设置
				if (status == SlideDetailsLayout.Status.OPEN) {
					titleBar.setLeftImageResource(R.drawable.icon_nav_back);

					msgImg.setImageResource(R.drawable.icon_index_new);
					
					if (shareImg != null) {
						shareImg.setImageResource(R.drawable.icon_nav_shar_org);
					}

					titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
				} else {

					titleBar.setLeftImageResource(R.drawable.icon_navxq_back);
					msgImg.setImageResource(R.drawable.icon_navxq_xinxi);
					
					if (shareImg != null) {
						shareImg.setImageResource(R.drawable.icon_nav_shar);
					}
					

					titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
				}
			}
		});
	}

	/**
	 * Both ISlideCallback methods only forward to the slide layout, passing the animate flag
	 * through.
	 */
	@Override
	public void openDetails(boolean animate) {
		mSlideDetailsLayout.smoothOpen(animate);
	}

	@Override
	public void closeDetails(boolean animate) {
		mSlideDetailsLayout.smoothClose(animate);
	}

	// --------------------   end  --------------------------
	// 初始化webView
	private void initWebView() {
		// The description page's JavaScript can call the registered JavascriptInterface under the
		// name "imageListener".
		productDescriptionWebView = findViewById(R.id.webview_product_description);
		productDescriptionWebView.addJavascriptInterface(
				new JavascriptInterface(context),
				"imageListener");//js调用Android方法
	}

	/**
	 * Opens the full-screen viewer at the tapped banner position. The zero transition arguments
	 * turn off the switch animation.
	 */
	private void photoPreview(ArrayList<String> imgUrls, int position) {
		Intent intent = new Intent(this, PhotoViewerActivity.class);
		intent.putStringArrayListExtra("imgUrls", imgUrls);
		intent.putExtra("position", position);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * 获取购物车产品总数量
	 */
	private void getMyCartCount() {
		// Shows the total number of items in the user's cart on the cart icon badge. A null result
		// leaves the badge unchanged, and a failure shows the server message as a toast.
		actionClient.getShopCartAction().getMyCartCount(
				new ActionCallbackListener<SaShopCartCountModel>() {

					@Override
					public void onSuccess(SaShopCartCountModel baseModel) {
						if (baseModel != null) {
							shoppingCartNumTxt.setText(String.valueOf(baseModel
									.getTotalCount()));
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void getCartProductCount() {
		// Asks for this product's quantity in the cart and stores it through
		// setMyCartProductCount. It changes no view.
		actionClient.getShopCartAction().getCartProductCount(shopProductId,
				new ActionCallbackListener<SaShopCartCountModel>() {

					@Override
					public void onSuccess(SaShopCartCountModel baseModel) {
						if (baseModel != null) {
							ProductInfoActivity.this
									.setMyCartProductCount(baseModel.getTotalCount());
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 添加产品购物车
	 * 
	 * @param shopProductId
	 * @param count
	 */
	private void addToCart(int shopProductId, int count) {
		// Called only from myHandler. On success it shows a toast and puts the cart total from the
		// response on the badge. A null response changes nothing.
		actionClient.getShopCartAction().addCart(shopProductId, count,
				new ActionCallbackListener<SaShopCartCountModel>() {

					@Override
					public void onSuccess(SaShopCartCountModel baseModel) {
						if (baseModel != null) {
							Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT)
									.show();
							shoppingCartNumTxt.setText(String.valueOf(baseModel
									.getTotalCount()));
						}

					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void initListener() {
		banner.setDelegate(new BGABanner.Delegate() {
			@Override
			public void onBannerItemClick(BGABanner banner, View itemView, Object model, int currentPosition) {
				// Opens the photo viewer with the whole image list, starting at the tapped item.
				photoPreview((ArrayList<String>) imgs, currentPosition);
			}
		});
		goToShopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until product details have loaded, since the shop id comes from the
				// model.
				if (model != null) {
					Intent intent = new Intent(context, ShopActivity.class);
					intent.putExtra("shopId", model.getShopId());
					startActivity(intent);
				}
			}
		});
		callShopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shop phone is stored as this view's tag by getData. Before that, or when it
				// is empty, a fixed number is dialled.
				String tag = (String) v.getTag();
				if (TextUtils.isEmpty(tag)) {
					tag = "4000000000";
				}
				CallUtil.toCall(ProductInfoActivity.this, tag);

			}
		});
		addToCartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A guest is sent to login. A logged-in user gets the quantity popup only once the
				// model exists.
				if (UserLoginUtil.get(ProductInfoActivity.this).hasLogin()) {
					if (model == null) {
						return;
					}
					shoppingCartPopupWindow = new ShoppingCartPopupWindow(ProductInfoActivity.this, rootView, model);
					shoppingCartPopupWindow.show();
					shoppingCartPopupWindow
							.setListener(new ShoppingCartPopupWindow.Listener() {

								@Override
								public void OnConfirmBtnClicked(int shopProductId,
																int count) {
									// The confirm callback posts a message rather than calling
									// addToCart directly; myHandler unpacks arg1 and arg2 back
									// into the id and quantity.
									Message msg = Message.obtain(myHandler);
									msg.what = ADD_TO_CART;
									msg.arg1 = shopProductId;
									msg.arg2 = count;
									msg.sendToTarget();
								}
							});

				} else {
					UserLoginUtil.get(ProductInfoActivity.this).toLogin();
				}
			}
		});
		shoppingCartFLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserLoginUtil.get(ProductInfoActivity.this).hasLogin()) {
					Intent intent = new Intent(context, ShoppingCartActivity.class);
					startActivity(intent);
				} else {
					UserLoginUtil.get(ProductInfoActivity.this).toLogin();
				}
			}
		});
		seeMoreLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetails(true);
			}
		});

		// Same phone lookup and fallback as the call-shop button, using the tag getData sets on
		// this layout.
		linkmanLLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				if (TextUtils.isEmpty(tag)) {
					tag = "4000000000";
				}
				CallUtil.toCall(ProductInfoActivity.this, tag);
			}
		});

		collectLLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserLoginUtil.get(ProductInfoActivity.this).hasLogin()) {
					if (model == null) {
						return;
					}
					// Chooses between collecting and uncollecting from the model's collected flag,
					// which the request callbacks keep in step with the button.
					if (model.getCollected()) {
						unCollectProduct();
					} else {
						collectProduct();
					}
				} else {
					UserLoginUtil.get(ProductInfoActivity.this).toLogin();
				}
			}
		});
		// The pricing-rule row opens shownotyfy, a different method from showNotify below.
		ruleLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shownotyfy();
			}
		});
		notifyImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNotify();
			}
		});

	}

	/**
	 * show预警产品
	 */
	private void showNotify() {
		// Opens the list popup over the window's decor view. It needs no product data, so it works
		// before the model loads.
		ProductGoodListPopupWindow productGoodListPopupWindow = new ProductGoodListPopupWindow(context);
		productGoodListPopupWindow.showPopupWindow(getWindow().getDecorView());
	}

	/*
	 * 弹出计价规则
	 */
	private void shownotyfy() {
		// Both texts use the package name as the unit. The per-package text is used only for 按箱卖;
		// every other sale type gets the by-weight text.
		if (model == null) {
			return;
		}
		String packageName = model.getPackageName();
		String kucunStr = "按重量计价商品(以毛重为单位)，因每" + packageName
				+ "重量会有些许偏差，所以当实际发货的商品重量少于商家应发货的商品重量的时候，商家会把差额的钱款原路退回到买家账户。";
		String kucun2Str = "按" + packageName
				+ "计价商品(以毛重为单位)，每" + packageName
				+ "实际到货商品的重量在10%内上下浮动，属于正常范围。如超过10%，商家会把差额的钱款原路退回到买家账户。";
		// The dialog is built before saleType is checked; while saleType is null it returns
		// without calling show, so nothing appears.
		AlertDialog dialog = new AlertDialog(ProductInfoActivity.this);
		dialog.builder()
				.setTitle("计价规则")
				.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

		if(saleType == null) {
			return;
		}

		if(saleType.equals(ProductSaleTypeEnum.按箱卖)) {
			dialog.setMsg(kucun2Str).show();
		} else {
			dialog.setMsg(kucunStr).show();
		}
	}


	/**
	 * 获取产品详情
	 */
	private void getData() {
		// The progress dialog is dismissed in both callbacks. A null success result leaves every
		// view and the model unchanged.
		dialogUtil.showProgressDialog();
		actionClient.getProductAction().getProductDetail(shopProductId,
				new ActionCallbackListener<PmProductDetailModel>() {

					@Override
					public void onSuccess(PmProductDetailModel baseModel) {
						dialogUtil.dismissProgressDialog();
						if (baseModel != null) {
							model = baseModel;
							// Clears the cached share popup so it is rebuilt from the newly stored
							// model.
							sharePop = null;
							String priceStr = NumberUtil.formatMoney(baseModel
									.getPrice());
							// Splits the formatted price at its dot for the large and small text.
							// Example: "12.50" gives "12" and "50", shown as 12 and .50.
							String[] split = priceStr.split("\\.");
							String priceOne = split[0];
							String priceTwo = split[1];

							priceOneTv.setText(priceOne);
							priceOneTopTv.setText(priceOne);
							priceTwoTv.setText("." + priceTwo);
							priceTwoTopTv.setText("." + priceTwo);
							pricePackageNameTv.setText("/"
									+ model.getPackageName());
							packageTypeTv.setText(model.getPackageName());
							productSpecialTxt.setText(baseModel
									.getTypeGradeName());
							productOriginPlaceTxt.setText(baseModel
									.getOriginPlace());
							productSaleCountTxt.setText(baseModel
									.getSalePackageCount() + " "
									+ model.getPackageName());
							productUnitPriceTxt.setText("￥"
									+ NumberUtil.formatMoney(baseModel
									.getPrice_Kg())
									+ "/公斤");

							productPackageWeightTxt.setText(NumberUtil
									.formatMoney(baseModel.getPackageWeight())
									+ "公斤/" + model.getPackageName());
							saleCountTv.setText(String.valueOf(baseModel
									.getOnSaleProductCount()));
							collCountTv.setText(String.valueOf(baseModel
									.getCollectUserCount()));


							callShopBtn.setTag(baseModel.getShopLinkPhone());
							linkmanLLayout.setTag(baseModel.getShopLinkPhone());
							// 判断是否收藏
							if (baseModel.getCollected()) {
								showCollected();
							} else {
								hideCollected();
							}
							LoadImgUtil.loadRoundImg(baseModel.getShopImgUrl(),headImg,0,R.drawable.bg_default_image);

							// 下架
							if (!baseModel.getOnSale()) {

								addToCartBtn.setEnabled(false);
								addToCartBtn.setText("已下架");
							}
							// Freight text is shown only when getInner is false; otherwise the row
							// is hidden.
							if (!baseModel.getInner()) {
								// 产地直采产品
								freightTv.setVisibility(View.VISIBLE);
								// 判断是按多少重量卖还是按箱卖
								if (baseModel.getSaleType() != ProductSaleTypeEnum.散装) {
									// 按箱卖
									freightTv.setText("一"
											+ model.getPackageName() + "运费"
											+ baseModel.getFirstFreight()
											+ "元   每多加一" + model.getPackageName()
											+ "加" + baseModel.getAddPerFreight()
											+ "元");
								} else {
									// 散装
									freightTv.setText("首重运费"
											+ baseModel.getFirstFreight()
											+ "元   每多加一公斤加"
											+ baseModel.getAddPerFreight()
											+ "元");
								}
							} else {
								// 包邮
								freightTv.setVisibility(View.GONE);
							}

							// 特价产品
							if (baseModel.getIsSpecial()) {
								kucunLl.setVisibility(View.VISIBLE);
								kucunTv.setText(baseModel.getStockCount()
										+ model.getPackageName());
							} else {
								kucunLl.setVisibility(View.GONE);

							}

							// The description fragment is wrapped with viewport and stylesheet
							// headers by getHtmlData, then loaded with a null base URL.
							String descriptionHtml = getHtmlData(baseModel
									.getDescriptionHtml());
							productDescriptionWebView.loadDataWithBaseURL(null,
									descriptionHtml, "text/html; charset=utf-8",
									"utf-8", null);
							imgs = baseModel.getImgUrls();
							// The banner is filled only when there are images; an empty list keeps
							// the banner's previous data.
							if (imgs.size() > 0) {
								banner.setData(imgs,null);
							}

							saleType = baseModel.getSaleType();
							// Only 按箱卖 gets the per-package label and box background. Every other
							// type is labelled as priced by weight.
							if (saleType.equals(ProductSaleTypeEnum.按箱卖)) {
								saleTypeTv.setText("按" + model.getPackageName() + "计价");
								saleTypeTopTv.setText("按" + model.getPackageName() + "计价");
								saleTypeTv
										.setBackgroundResource(R.drawable.shape_bg_box_calculation);
							} else {
								saleTypeTv.setText("按重量计价");
								saleTypeTopTv.setText("按重量计价");
								saleTypeTv
										.setBackgroundResource(R.drawable.shape_bg_weight_calculation);

							}

							//次果率
							int defectiveRate = baseModel.getDefectiveRate();
							inferiorTv.setText("次果率" + defectiveRate+"%");
							inferiorTopTv.setText("次果率" + defectiveRate+"%");
							progressBar.setCurrentCount(defectiveRate);
							//保证金
							if (baseModel.isShopBond()) {
								bondTxt.setVisibility(View.VISIBLE);
							} else {
								bondTxt.setVisibility(View.GONE);
							}
							shopNameTxt.setText(baseModel.getShopName());
							//特权产品和直采
							if (baseModel.isSpecialAuth() && baseModel.getInner()) {
								//只有好货标志
								IconTextUtil.setText(context, productNameTxt,
										baseModel.getTitle(), R.drawable.spxq_icon_haohuo);
								directOriginTopImg.setVisibility(View.GONE);
								notifyImg.setVisibility(View.VISIBLE);
								productPriceTopRl.setVisibility(View.VISIBLE);
								productPriceLLayout.setVisibility(View.GONE);
							} else if (baseModel.isSpecialAuth() && !baseModel.getInner()) {
								// 产地直采标志和好货标志
								IconTextUtil.setTextOther(context, productNameTxt,
										baseModel.getTitle(), R.drawable.icon_xq_chandi, R.drawable.spxq_icon_haohuo);
								directOriginTopImg.setVisibility(View.VISIBLE);
								notifyImg.setVisibility(View.VISIBLE);
								productPriceTopRl.setVisibility(View.VISIBLE);
								productPriceLLayout.setVisibility(View.GONE);
							} else if (baseModel.getIsSpecial() && !baseModel.isSpecialAuth() && baseModel.getInner()) {
								// 只有推荐产品标志
								IconTextUtil.setText(context, productNameTxt,
										baseModel.getTitle(), R.drawable.icon_sjtuijian);
								directOriginTopImg.setVisibility(View.GONE);
								notifyImg.setVisibility(View.VISIBLE);
								productPriceTopRl.setVisibility(View.GONE);
								productPriceLLayout.setVisibility(View.VISIBLE);
							} else if (baseModel.getIsSpecial() && !baseModel.isSpecialAuth() && !baseModel.getInner()) {
								// 只有推荐产品标志 && 产地直销
								IconTextUtil.setTextOther(context, productNameTxt,
										baseModel.getTitle(), R.drawable.icon_xq_chandi,
										R.drawable.icon_sjtuijian);
								directOriginTopImg.setVisibility(View.VISIBLE);
								notifyImg.setVisibility(View.VISIBLE);
								productPriceTopRl.setVisibility(View.GONE);
								productPriceLLayout.setVisibility(View.VISIBLE);
							} else if (!baseModel.getIsSpecial() && !baseModel.isSpecialAuth() && !baseModel.getInner()) {
								// 直采标志
								IconTextUtil.setText(context, productNameTxt,
										baseModel.getTitle(), R.drawable.icon_xq_chandi);
								directOriginTopImg.setVisibility(View.VISIBLE);
								notifyImg.setVisibility(View.GONE);
								productPriceTopRl.setVisibility(View.GONE);
								productPriceLLayout.setVisibility(View.VISIBLE);
							} else {
								//产品名称
								productNameTxt.setText(baseModel.getTitle());
								directOriginTopImg.setVisibility(View.GONE);
								notifyImg.setVisibility(View.GONE);
								productPriceTopRl.setVisibility(View.GONE);
								productPriceLLayout.setVisibility(View.VISIBLE);
							}


							// This runs after the texts above, so for 散装 it overwrites them with
							// kilogram units. Example: the price suffix "/箱" becomes "/公斤" and the
							// package weight becomes "散装". Moving it earlier would let the
							// package-based texts win.
							if (saleType.equals(ProductSaleTypeEnum.散装)) {
								//价格
								pricePackageNameTv.setText("/公斤");
								//包装重量
								productPackageWeightTxt.setText("散装");
								//销售情况
								productSaleCountTxt.setText(baseModel
										.getSalePackageCount() + "公斤");
								//包装类型
								packageTypeTv.setText("公斤");
								//库存
								kucunTv.setText(baseModel.getStockCount() + "公斤");
							}
							// 判断是否可以下单
							gotoCheckCanPay(baseModel);
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						dialogUtil.dismissProgressDialog();
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 判断是否可以下单
	 */
	private void gotoCheckCanPay(PmProductDetailModel baseModel) {
		// 判断是否下架
		if (!baseModel.getOnSale() || baseModel.getSpecialStatus() == 3) {
			// 下架
			if (!baseModel.getOnSale()) {
				// 提示已下架
				addToCartBtn.setText("已下架");
			} else {
				// 特价产品
				if (baseModel.getSpecialStatus() == 3) {
					addToCartBtn.setText("抢光了");
					// 弹出预约popWindow
					showNotifyPop();
				}
			}
			// Blocking uses setClickable and a grey background, which setBtnCanClick checks and
			// undoes on a later load.
			addToCartBtn.setClickable(false);
			addToCartBtn.setBackgroundColor(Color.parseColor("#6f6f6f"));
		} else {
			// setBtnCanClick resets only a button that is not clickable, so a button still in its
			// normal state keeps its text.
			setBtnCanClick();
		}
	}

	/**
	 * 设置按钮可以点击
	 */
	private void setBtnCanClick() {
		// 如果不可以点击
		if (!addToCartBtn.isClickable()) {
			// The off-sale path in getData also disables the button with setEnabled(false), and
			// this reset does not re-enable it.
			addToCartBtn.setText("加入购物车");
			addToCartBtn.setClickable(true);
			addToCartBtn
					.setBackgroundResource(R.drawable.selector_dark_orange_button);
		}
	}

	/**
	 * show产品预约弹窗
	 */
	private void showNotifyPop() {
		// In the popup's callback, the page switches to the model's related product id, reloads
		// everything through getData, and dismisses the popup.
		ProductGoodSoldOverPopupWindow productGoodSoldOverPopupWindow = new ProductGoodSoldOverPopupWindow(
				context);
		productGoodSoldOverPopupWindow.showPopupWindow(getWindow()
				.getDecorView());
		productGoodSoldOverPopupWindow
				.setListener(new ProductGoodSoldOverPopupWindow.OnListener() {

					@Override
					public void callBack(
							ProductGoodSoldOverPopupWindow window) {
						shopProductId = model
								.getRefShopProductId();
						getData();
						window.dismiss();
					}
				});

	}

	/**
	 * 显示为已收藏
	 */
	private void showCollected() {
		collectImg.setImageResource(R.drawable.icon_details_like_un);
		collectTxt.setText("取消收藏");
	}

	/**
	 * 显示为未收藏
	 */
	private void hideCollected() {
		collectImg.setImageResource(R.drawable.icon_details_like);
		collectTxt.setText("收藏");
	}

	private void collectProduct() {
		actionClient.getProductAction().collect(shopProductId,
				new ActionCallbackListener<String>() {
					@Override
					public void onSuccess(String baseModel) {
						// The model flag and the button are updated only after the server
						// succeeds. A failure leaves both as they were and shows the message.
						model.setCollected(true);
						showCollected();
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void unCollectProduct() {
		actionClient.getProductAction().unCollect(shopProductId,
				new ActionCallbackListener<String>() {
					@Override
					public void onSuccess(String baseModel) {
						// Mirrors collectProduct: the flag is cleared and the button relabelled
						// only on success.
						model.setCollected(false);
						hideCollected();
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 给html加上样式文件
	 * @param bodyHTML html
	 * @return 返回带css文件的html
	 */
	private String getHtmlData(String bodyHTML) {
		// The body fragment goes between a head with a fixed, non-zoomable viewport and two
		// stylesheets from the app's assets, and the closing tags.
		String head = "<html><head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,"
				+ "minimum-scale=1,maximum-scale=1, user-scalable=no\"> "
				+ "<link rel=\"stylesheet\" href=\"file:///android_asset/editor.css\">"
				+ "<link rel=\"stylesheet\" href=\"file:///android_asset/editor-android.css\">" + "</head><body>";
		String foot = "</body></html>";
		return head + bodyHTML + foot;
	}

	/**
	 * Accessors for the per-product cart quantity that getCartProductCount stores.
	 */
	public int getMyCartProductCount() {
		return myCartProductCount;
	}

	public void setMyCartProductCount(int myCartProductCount) {
		this.myCartProductCount = myCartProductCount;
	}

	/**
	 * Runs on first show and on every return to this page, so cart changes made elsewhere reach
	 * the badge and the stored quantity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getMyCartCount();
		getCartProductCount();
	}
}
