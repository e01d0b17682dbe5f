/*
 * The floating menu button over the keypad. A tap on the round button opens four items (function
 * notes, automatic test, user agreement, privacy); a tap on an item reports its index to
 * OnBtnClickListener.onBtnClick(n) and closes the menu, and a tap on the button closes it again.
 * Touches elsewhere are not taken, so the keys under it still work. Util.getDistance and
 * Util.isInside are its hit tests.
 */
package com.ralbelio.mycalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbelio.mycalculator.util.Util;

public class CustomFloatButton extends View {

    /** The button and its items are drawn from bitmaps; until a type is set the view is inert. */
    public static final int Type_Bitmap = 1;

    public interface OnBtnClickListener {
        void onBtnClick(int n);
    }

    private final float density = getResources().getDisplayMetrics().density;
    private final float radius = 28 * density;
    private final Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_btn);
    private final Bitmap buttonOpenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_btn_open);
    private final Bitmap itemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_item);
    private final String[] items = getResources().getStringArray(R.array.float_items);
    private final RectF[] itemRects = new RectF[items.length];
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private int floatType;
    private boolean isOpen = false;
    private OnBtnClickListener onBtnClickListener;

    public CustomFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFloatType(int floatType) {
        this.floatType = floatType;
        invalidate();
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * The button sits in the top right corner, over the input line, so that no key lies under it
     * in any state; the items stand in a column on its left, starting 8dp below the top.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w - radius - 8 * density;
        float itemWidth = 120 * density;
        float itemHeight = 44 * density;
        float gap = 4 * density;
        float top = 8 * density;
        centerY = top + radius;
        float right = centerX - radius - gap;
        for (int i = 0; i < items.length; i++) {
            float itemTop = top + i * (itemHeight + gap);
            itemRects[i] = new RectF(right - itemWidth, itemTop, right, itemTop + itemHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (floatType != Type_Bitmap) {
            return;
        }
        RectF button = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawBitmap(isOpen ? buttonOpenBitmap : buttonBitmap, null, button, null);
        for (int i = 0; isOpen && i < items.length; i++) {
            canvas.drawBitmap(itemBitmap, null, itemRects[i], null);
            float baseline = itemRects[i].centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(items[i], itemRects[i].centerX(), baseline, textPaint);
        }
    }

    /** Takes a touch only on the button or on an open item, and acts when it is lifted. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean onButton = Util.getDistance(x, y, centerX, centerY) <= radius;
        int item = -1;
        for (int i = 0; isOpen && i < items.length; i++) {
            RectF r = itemRects[i];
            if (Util.isInside(x, y, r.left, r.top, r.right, r.bottom)) {
                item = i;
            }
        }
        if (floatType != Type_Bitmap || (!onButton && item < 0)) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isOpen = onButton && !isOpen;
            invalidate();
            if (item >= 0 && onBtnClickListener != null) {
                onBtnClickListener.onBtnClick(item);
            }
        }
        return true;
    }
}
