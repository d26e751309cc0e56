// Stand-in for SwipeCardsView (not served by any registry here): a stack of the adapter's
// getVisibleCardCount() cards, bound only when they enter the stack, so the count may be
// Integer.MAX_VALUE. Dragging the top card sideways past a quarter of the width throws it out
// (onCardVanish) and binds the next card at the bottom; a tap reports onItemClick.
package com.huxq17.swipecardsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SwipeCardsView extends FrameLayout {
    private static final int CARD_OFFSET = 24;

    private BaseCardAdapter adapter;
    private CardsSlideListener listener;
    /** Top card first; each card's position is showingIndex plus its place in this list. */
    private final ArrayList<View> cards = new ArrayList<>();
    private int showingIndex = 0;
    private float downX, downY;
    private final int touchSlop;

    public SwipeCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCardsSlideListener(CardsSlideListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseCardAdapter adapter) {
        this.adapter = adapter;
        showingIndex = 0;
        removeAllViews();
        cards.clear();
        fillStack();
        if (listener != null && !cards.isEmpty()) {
            listener.onShow(showingIndex);
        }
    }

    /** Shows the stack again from card index on, bound to the changed data. */
    public void notifyDatasetChanged(int index) {
        showingIndex = index;
        for (int i = 0; i < cards.size(); i++) {
            adapter.onBindData(showingIndex + i, cards.get(i));
        }
        fillStack();
    }

    /** Adds cards at the bottom until the stack holds as many as it shows, or the data ends. */
    private void fillStack() {
        while (cards.size() < adapter.getVisibleCardCount() && showingIndex + cards.size() < adapter.getCount()) {
            addCardAtBottom();
        }
    }

    private void addCardAtBottom() {
        int position = showingIndex + cards.size();
        View card = LayoutInflater.from(getContext()).inflate(adapter.getCardLayoutId(), this, false);
        adapter.onBindData(position, card);
        cards.add(card);
        // Lower cards are drawn first, a little further down.
        addView(card, 0);
        layoutStack();
    }

    private void layoutStack() {
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setTranslationY(i * CARD_OFFSET);
            cards.get(i).setTranslationX(0);
        }
    }

    private void vanishTopCard(final SlideType type) {
        final View top = cards.remove(0);
        final int index = showingIndex;
        showingIndex++;
        removeView(top);
        fillStack();
        layoutStack();
        if (listener != null) {
            listener.onCardVanish(index, type);
            if (!cards.isEmpty()) {
                listener.onShow(showingIndex);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !cards.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cards.isEmpty()) {
            return false;
        }
        View top = cards.get(0);
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dx) > getWidth() / 4f) {
                    vanishTopCard(dx < 0 ? SlideType.LEFT : SlideType.RIGHT);
                } else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    top.setTranslationX(0);
                    if (listener != null) {
                        listener.onItemClick(top, showingIndex);
                    }
                } else {
                    top.setTranslationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                top.setTranslationX(0);
                return true;
        }
        return false;
    }

    public enum SlideType {
        LEFT, RIGHT
    }

    public interface CardsSlideListener {
        void onShow(int index);

        void onCardVanish(int index, SlideType type);

        void onItemClick(View cardImageView, int index);
    }
}
