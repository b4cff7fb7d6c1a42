// Replaces qin.widgets.meter.Meter of the widget library: a dial view whose adapter draws the dial and the mark of the current tick, which moves to a new tick in steps.
package qin.widgets.meter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class Meter extends View {
    public static final boolean DEBUG = false;
    public static final String TAG = "Meter";

    /** The adapter's range and angles; it draws the dial once (cached) and the tick mark on every frame. */
    public abstract static class MeterAdapter {
        public final int startVal, sweep, minVal, maxVal;
        Meter meter;

        public MeterAdapter(int startVal, int sweep, int minVal, int maxVal) {
            this.startVal = startVal;
            this.sweep = sweep;
            this.minVal = minVal;
            this.maxVal = maxVal;
        }

        public abstract void drawDial(Canvas canvas);

        public abstract void drawTick(Canvas canvas, int offset);

        /** Frames a move takes. */
        public int acceleration() {
            return 10;
        }

        /** Degrees from the start of the dial to the tick. */
        public float sweepAngleOf(int offset) {
            return maxVal == minVal ? 0 : (offset - minVal) * (float) sweep / (maxVal - minVal);
        }

        /** Redraws the meter after a change of what the adapter draws. */
        public void notifyChanged() {
            if (meter != null) {
                meter.dial = null;
                meter.postInvalidate();
            }
        }
    }

    private MeterAdapter mAdapter;
    protected Bitmap mCache, dial;
    protected Canvas cacheCanvas;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected float tickPosition, mDx, moveSpeed;
    protected final Runnable updateVernier = new Runnable() {
        @Override
        public void run() {
            float step = Math.abs(mDx) <= moveSpeed ? mDx : Math.signum(mDx) * moveSpeed;
            tickPosition += step;
            mDx -= step;
            if (mDx != 0) mHandler.postDelayed(this, 16);
            else tickPosition = validPosition(tickPosition);
            invalidate();
        }
    };

    public Meter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Meter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeterAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(MeterAdapter adapter) {
        if (mAdapter != null) mAdapter.meter = null;
        mAdapter = adapter;
        if (adapter != null) {
            adapter.meter = this;
            tickPosition = validPosition(tickPosition);
        }
        dial = null;
        invalidate();
    }

    public void updateTick(int tick) {
        updatePosition(tick);
    }

    protected void updatePosition(float position) {
        mHandler.removeCallbacks(updateVernier);
        mDx = validPosition(position) - tickPosition;
        moveSpeed = speed(mDx);
        updateVernier.run();
    }

    /** The tick inside the adapter's range. */
    protected int validPosition(float position) {
        int p = Math.round(position);
        return mAdapter == null ? p : Math.max(mAdapter.minVal, Math.min(mAdapter.maxVal, p));
    }

    /** Ticks a frame moves for a move of dx. */
    protected float speed(float dx) {
        return Math.max(1f, Math.abs(dx) / (mAdapter == null ? 1 : Math.max(1, mAdapter.acceleration())));
    }

    protected int measureSize(int spec, int min) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY: return size;
            case MeasureSpec.AT_MOST: return Math.min(min, size);
            default: return min;
        }
    }

    /** Subclasses measure here; the suggested minimum size is already set. */
    protected void measureSetup(int widthMeasureSpec, int heightMeasureSpec) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, getSuggestedMinimumWidth()),
                measureSize(heightMeasureSpec, getSuggestedMinimumHeight()));
        measureSetup(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (mAdapter == null || w <= 0 || h <= 0) return;
        if (mCache == null || cacheCanvas == null || mCache.getWidth() != w || mCache.getHeight() != h) {
            mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(mCache);
            dial = null;
        }
        if (dial == null) {
            dial = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mAdapter.drawDial(new Canvas(dial));
        }
        mCache.eraseColor(0);
        cacheCanvas.drawBitmap(dial, 0, 0, null);
        mAdapter.drawTick(cacheCanvas, Math.round(tickPosition));
        canvas.drawBitmap(mCache, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(updateVernier);
        super.onDetachedFromWindow();
    }
}
