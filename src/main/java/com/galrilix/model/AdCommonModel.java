/*
 * Serializable holder that exposes an ad's image URL and adUrl2 through read-only getters.
 */
package com.galrilix.model;

import java.io.Serializable;

public class AdCommonModel implements Serializable {
    private String imgUrl;
    private String adUrl2;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAdUrl2() {
        return adUrl2;
    }
}
