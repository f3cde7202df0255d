/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, legend): only the members this app calls; not the real library. */
package com.github.mikephil.charting.components;

/** Kept as a setting only; the stand-in draws no legend. */
public class Legend extends ComponentBase {
}
