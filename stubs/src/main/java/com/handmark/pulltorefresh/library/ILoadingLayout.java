/* Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, the header labels): only the members this app calls; not the real library. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setRefreshingLabel(CharSequence refreshingLabel);
}
