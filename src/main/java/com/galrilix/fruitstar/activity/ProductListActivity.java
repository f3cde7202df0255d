/*
 * Hosts a ProductListFragment, passing it the keyword, code and specialCode intent extras as
 * arguments, alongside a back button and a search button that displays the keyword. The activity
 * registers on the default EventBus in onCreate and unregisters in onDestroy. While registered, a
 * MessageEvent whose event string is finishProductListActivity closes it.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.fragment.ProductListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductListActivity extends FBaseActivity {
    private static final String TAG = ProductListActivity.class.getSimpleName();

    private ImageButton backBtn;
    private Button searchBtn;
    private String code;

    public String keyword;
    private String specialCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        EventBus.getDefault().register(this);
        keyword=getIntent().getStringExtra("keyword");
        code=getIntent().getStringExtra("code");
        specialCode=getIntent().getStringExtra("specialCode");
        initView();
        initListener();
    }

    private void initView(){
        backBtn=(ImageButton) findViewById(R.id.btn_back);
        searchBtn=(Button) findViewById(R.id.btn_search);
        searchBtn.setText(keyword);
        ProductListFragment productListFragment=new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("code",code);
        bundle.putString("specialCode",specialCode);
        productListFragment.setArguments(bundle);
        // The fragment is added with add() on each onCreate, into the id_tabcontent container.
        getSupportFragmentManager().beginTransaction().add(R.id.id_tabcontent,productListFragment).commit();

    }
    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ProductListActivity.this, SearchActivity.class);
                intent.putExtra("inputType","productList" );
                // The button's current text is sent under the keywork key, and this screen
                // finishes so the search screen replaces it.
                intent.putExtra("keywork", searchBtn.getText());
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * MAIN thread mode runs finish() on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent messageEvent) {
        if(messageEvent.event.equals("finishProductListActivity")){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so the bus drops its
        // reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
