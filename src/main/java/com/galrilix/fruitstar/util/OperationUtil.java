/*
 * Routes a link string to a screen. Links starting with "app" name a target that opens the product
 * list, a product page or a shop, using values from the query. One fixed web prefix becomes an
 * "ftf_pay" EventBus event. Anything else opens HomeTopActivity with the link as its "adurl"
 * extra.
 */
package com.galrilix.fruitstar.util;

import android.content.Context;
import android.content.Intent;

import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.URLUtil;
import com.galrilix.fruitstar.activity.HomeTopActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ProductListActivity;
import com.galrilix.fruitstar.activity.ShopActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class OperationUtil {
    public static void disposalURL(Context context,String URL){
        if(URL.startsWith("app")){
            HashMap<String, String> requestMap = URLUtil.getRequestMap(URL);
            String notifyWord=URLUtil.getNotifyWord(URL);
            try {
                // A target word that matches no case starts nothing and shows no error.
                switch (notifyWord){
                    case "productlist":
                        Intent searchIntent=new Intent(context, ProductListActivity.class);
                        searchIntent.putExtra("keyword",requestMap.get("searchtext"));
                        context.startActivity(searchIntent);
                        break;
                    case "productdetail":
                        Intent intent=new Intent(context, ProductInfoActivity.class);
                        // Integer.valueOf throws NumberFormatException both for a non-numeric id
                        // and for a missing one (null), and the catch below turns either into a
                        // logged no-op.
                        intent.putExtra("shopProductId",Integer.valueOf(requestMap.get("id")));
                        context.startActivity(intent);
                        break;
                    case "shopIndex":
                        Intent shopIntent=new Intent(context, ShopActivity.class);
                        shopIntent.putExtra("shopId",Integer.valueOf(requestMap.get("id")));
                        context.startActivity(shopIntent);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }else if(URL.startsWith("https://mp.weixin.qq.com/a/")){
            // The checked prefix is 27 characters long, so only the remainder is posted; for
            // prefix + "abc" the event carries "abc".
            EventBus.getDefault().post(new MessageEvent("ftf_pay",URL.substring(27,URL.length())));
        }else{
            Intent intent=new Intent(context, HomeTopActivity.class);
            intent.putExtra("adurl",URL);
            context.startActivity(intent);
        }
    }

}
