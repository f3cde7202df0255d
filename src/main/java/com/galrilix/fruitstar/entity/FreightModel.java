package com.galrilix.fruitstar.entity;

import com.galrilix.model.ProductSaleTypeEnum;

/**
 * Freight rule of one cart or order item: the first unit costs firstFreight, each further unit
 * oneMoreFreight. The amounts are floats because the callers sum them into float totals.
 */
public class FreightModel {

    private String name;
    private float firstFreight;
    private float oneMoreFreight;
    private int count;
    private String packageName;
    private ProductSaleTypeEnum saleType;

    public FreightModel(String name, double firstFreight, double oneMoreFreight, int count,
                        String packageName, ProductSaleTypeEnum saleType) {
        this.name = name;
        this.firstFreight = (float) firstFreight;
        this.oneMoreFreight = (float) oneMoreFreight;
        this.count = count;
        this.packageName = packageName;
        this.saleType = saleType;
    }

    public String getName() {
        return name;
    }

    public float getFirstFreight() {
        return firstFreight;
    }

    public float getOneMoreFreight() {
        return oneMoreFreight;
    }

    public int getCount() {
        return count;
    }

    public String getPackageName() {
        return packageName;
    }

    public ProductSaleTypeEnum getSaleType() {
        return saleType;
    }
}
