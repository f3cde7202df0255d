/*
 * Holds one chart's data: a title, a list of StaUnitModel bars and a StaTypeEnum kind, all
 * read-only.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

/** One chart: title, bars and the chart kind (type). */
public class StaCommonModel implements Serializable {
    private String title;
    private List<StaUnitModel> staUnits;
    private StaTypeEnum type;

    public String getTitle() {
        return title;
    }

    public List<StaUnitModel> getStaUnits() {
        return staUnits;
    }

    public StaTypeEnum getType() {
        return type;
    }

    /** Chart kinds: 1..1024 are sale charts, 2048..524288 price charts. */
    public enum StaTypeEnum {
        /**
         * Each value is a distinct power of two, equal to 1 << ordinal() in this order, so kinds
         * can be OR-ed into one int without overlap; for example 昨日销量1 | 昨日价格1 = 1 | 2048 = 2049.
         */
        昨日销量1(1), 昨日销量2(2), 昨日销量3(4), 昨日销量4(8),
        七日销量1(16), 七日销量2(32), 七日销量3(64), 七日销量4(128),
        销量1(256), 销量2(512), 销量3(1024),
        昨日价格1(2048), 昨日价格2(4096), 昨日价格3(8192), 昨日价格4(16384),
        七日价格1(32768), 七日价格2(65536), 七日价格3(131072), 七日价格4(262144),
        价格(524288);

        private final int value;

        StaTypeEnum(int value) {
            this.value = value;
        }

        /**
         * Returns the declared number, not ordinal(): 销量1 has ordinal 8 and value 256.
         */
        public int getValue() {
            return value;
        }
    }
}
