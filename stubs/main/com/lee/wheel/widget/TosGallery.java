package com.lee.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for the TosGallery of the com.lee.wheel library, which no package registry serves: a
 * vertical strip of the adapter's rows with the selected one in the middle. Dragging moves the
 * strip and the nearest row becomes the selection; with scroll cycle on, the rows wrap around.
 * A selection is reported to the listener after the call that made it, as Android's AdapterView
 * does.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private SpinnerAdapter adapter;
    private int selection;
    private boolean scrollCycle;
    private float downY;
    private float dragY;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            selection = clamp(selection);
            requestLayout();
        }
    };
    private final Runnable notifySelection = new Runnable() {
        @Override
        public void run() {
            OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener == null) {
                return;
            }
            if (getCount() == 0) {
                listener.onNothingSelected(TosGallery.this);
            } else {
                listener.onItemSelected(TosGallery.this, getSelectedView(), selection, adapter.getItemId(selection));
            }
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCycle(boolean scrollCycle) {
        this.scrollCycle = scrollCycle;
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        setSelection(0);
        requestLayout();
    }

    @Override
    public int getSelectedItemPosition() {
        return getCount() == 0 ? -1 : selection;
    }

    public View getSelectedView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() instanceof Integer && (Integer) getChildAt(i).getTag() == selection) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Selects the row, kept within the rows (wrapped round with scroll cycle on).
     */
    public void setSelection(int position) {
        selection = clamp(position);
        requestLayout();
        invalidate();
        removeCallbacks(notifySelection);
        post(notifySelection);
    }

    /**
     * The height the adapter gives its rows, else 50 dp.
     */
    private int clamp(int position) {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        return scrollCycle ? ((position % count) + count) % count : Math.max(0, Math.min(count - 1, position));
    }

    private int rowHeight() {
        android.view.ViewGroup.LayoutParams lp = getCount() == 0 ? null : adapter.getView(0, null, this).getLayoutParams();
        return lp != null && lp.height > 0 ? lp.height : (int) Utils.pixelToDp(getContext(), 50);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? rowHeight() * 5
                : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        removeAllViewsInLayout();
        int count = getCount();
        if (count == 0) {
            return;
        }
        int height = b - t;
        int row = rowHeight();
        int shift = Math.round(dragY / row);
        int center = selection - shift;
        int half = height / row / 2 + 1;
        int offset = (int) (dragY - shift * row);
        for (int i = center - half; i <= center + half; i++) {
            int position = scrollCycle ? ((i % count) + count) % count : i;
            if (position < 0 || position >= count) {
                continue;
            }
            // Each layout asks the adapter for new views and passes no old view to reuse, whereas
            // Android's Gallery, the model for TosGallery, recycles the views it has made.
            View view = adapter.getView(position, null, this);
            view.setTag(position);
            addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, row), true);
            view.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(row, MeasureSpec.EXACTLY));
            int top = height / 2 - row / 2 + (i - center) * row + offset;
            view.layout(0, top, r - l, top + row);
        }
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragY = event.getY() - downY;
                requestLayout();
                return true;
            // Letting go snaps at once to the nearest row, with no fling and no animation, unlike
            // Android's Gallery, whose fling carries the strip on before it settles on a row.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int rows = Math.round(dragY / rowHeight());
                dragY = 0;
                setSelection(selection - rows);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
