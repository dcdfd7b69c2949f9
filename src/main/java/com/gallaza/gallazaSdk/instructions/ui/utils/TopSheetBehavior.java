/*
 * Keeps a CoordinatorLayout child at the top and moves it between two positions by vertical
 * translation, not by relayout. onLayoutChild lays the child out normally, keeps it as the sheet
 * and sets its translation for the current state. setState then animates to the new offset and
 * notifies the callback. Until the first layout there is no sheet, so state changes are only
 * recorded.
 */
package com.gallaza.gallazaSdk.instructions.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Lets a child of a CoordinatorLayout hang from the top as a sheet: expanded (3) it is shown whole,
 * collapsed (4) only its bottom peekHeight (app:behavior_peekHeight) stays in view.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    public interface TopSheetCallback {
        void onStateChanged(@NonNull View topSheet, int newState);

        void onSlide(@NonNull View topSheet, float slideOffset, Boolean isClosing);
    }

    private int state = STATE_COLLAPSED;
    private int peekHeight;
    private V sheet;
    private TopSheetCallback callback;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reuses Material's bottom-sheet styleable, so layouts set app:behavior_peekHeight. The
        // peek height is 0 when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.BottomSheetBehavior_Layout);
        peekHeight = a.getDimensionPixelSize(com.google.android.material.R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, 0);
        a.recycle();
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        // The offset is reapplied on every layout, so the sheet keeps its position after a resize.
        child.setTranslationY(offsetOf(state));
        return true;
    }

    private int offsetOf(int state) {
        // The collapsed offset is negative. A 600-pixel sheet with peekHeight 150 moves up by 450,
        // leaving 150 in view. The min keeps the offset at 0 when peekHeight exceeds the height.
        return state == STATE_EXPANDED || sheet == null ? 0 : Math.min(0, peekHeight - sheet.getHeight());
    }

    public int getState() {
        return state;
    }

    /**
     * Moves the sheet to [state] (expanded or collapsed) and reports it to the callback.
     */
    public void setState(int state) {
        // Setting the current state again neither animates nor calls back.
        if (state == this.state) {
            return;
        }
        this.state = state;
        // Before the first layout only the state is stored. onLayoutChild applies it later without
        // calling back.
        if (sheet != null) {
            sheet.animate().translationY(offsetOf(state));
            if (callback != null) {
                callback.onStateChanged(sheet, state);
            }
        }
    }

    public int getPeekHeight() {
        return peekHeight;
    }

    /**
     * Takes effect at the next layout or setState, since the current translation is left as it is.
     */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }
}
