// Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills the menu built for each row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
