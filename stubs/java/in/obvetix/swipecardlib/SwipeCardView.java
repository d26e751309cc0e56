// Stand-in for swipecardlib's SwipeCardView (not served by any registry here): the app only names
// the view and its fling listener, so it keeps the listener and nothing more.
package in.obvetix.swipecardlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeCardView extends FrameLayout {
    private OnCardFlingListener flingListener;

    public SwipeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingListener(OnCardFlingListener onCardFlingListener) {
        this.flingListener = onCardFlingListener;
    }

    public interface OnCardFlingListener {
        void onCardExitLeft(Object dataObject);

        void onCardExitRight(Object dataObject);

        void onCardExitTop(Object dataObject);

        void onCardExitBottom(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);
    }
}
