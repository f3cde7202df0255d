/*
 * Holds one product's id, stock count, title and order pay code as a mutable bean with a getter
 * and setter for each field. Nothing is validated, so the ints start at 0 and the strings at null
 * until they are set.
 */
package com.galrilix.fruitstar.entity;

public class ProductStockCountErrorModel {

    private int Id;

    private int StockCount;

    private String Title;

    private String OrderPayCode;

    public String getOrderPayCode() {
        return OrderPayCode;
    }

    public void setOrderPayCode(String orderPayCode) {
        OrderPayCode = orderPayCode;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getStockCount() {
        return StockCount;
    }

    public void setStockCount(int stockCount) {
        StockCount = stockCount;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public String toString() {
        // A null string prints as the text null inside the quotes, for example Title='null'.
        return "ProductStockCountErrorModel{" +
                "Id=" + Id +
                ", StockCount=" + StockCount +
                ", Title='" + Title + '\'' +
                ", OrderPayCode='" + OrderPayCode + '\'' +
                '}';
    }
}
