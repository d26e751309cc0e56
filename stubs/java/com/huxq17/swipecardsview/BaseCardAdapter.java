// Stand-in for SwipeCardsView's BaseCardAdapter (not served by any registry here): tells the stack
// how many cards there are, which layout a card uses and how to fill one.
package com.huxq17.swipecardsview;

import android.view.View;

public abstract class BaseCardAdapter<T> {
    public abstract int getCount();

    public abstract int getCardLayoutId();

    public abstract void onBindData(int position, View cardview);

    public int getVisibleCardCount() {
        return 3;
    }
}
