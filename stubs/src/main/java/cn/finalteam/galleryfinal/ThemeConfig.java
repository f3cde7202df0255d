/* Stand-in for GalleryFinal (cn.finalteam.galleryfinal, picker theme): only the members this app calls; not the real library. */
package cn.finalteam.galleryfinal;

import java.io.Serializable;

public class ThemeConfig implements Serializable {

    public static final ThemeConfig DEFAULT = new ThemeConfig();

    private ThemeConfig() {
    }
}
