package com.galrilix.fruitstar.activity;

import android.os.Bundle;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.fragment.CartFragment;

/**
 * The cart as a screen of its own (cart icon of a product or shop page). CartFragment brings its
 * own title bar and shows a back arrow here, since MainActivity is not on top.
 */
public class ShoppingCartActivity extends FBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.id_tabcontent, new CartFragment()).commit();
        }
    }
}
