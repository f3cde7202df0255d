/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, menu factory): only the members this app calls; not the real library. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
