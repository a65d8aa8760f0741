/*
 * Draws 27 index characters evenly down its height and turns a touch into one of them. Callers
 * must set both the list view, whose adapter must implement SectionIndexer, and the index view
 * before any touch, because onTouchEvent uses both without null checks. While the finger is down,
 * the touched letter shows in the index view and the list jumps to that letter's section. Lifting
 * or cancelling the touch hides the index view.
 */
package com.elnoren.email.view.recipients;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Letter bar beside the recipient list: touching a letter shows it in the index view and scrolls
 * the list to the first entry of that letter (the list's adapter is a SectionIndexer by letter).
 */
public class Sidebar extends View {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView indexView;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the text follows the user's font-size setting.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setIndexView(TextView indexView) {
        this.indexView = indexView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each character's baseline sits at the bottom of its cell. At a height of 540, each of
        // the 27 cells is 20 px, so 'A' is drawn at y=20 and '#' at y=540.
        float cell = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a cell the same way onDraw lays them out. For example, y=45 at height 540
        // gives 45/540*27 = 2.25, which truncates to index 2, 'C'. The clamp keeps drags above or
        // below the view on 'A' or '#'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        index = Math.max(0, Math.min(LETTERS.length() - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            indexView.setVisibility(View.GONE);
            return true;
        }
        char letter = LETTERS.charAt(index);
        indexView.setText(String.valueOf(letter));
        indexView.setVisibility(View.VISIBLE);
        // The character itself is passed as the section number ('A' is 65), so the adapter must
        // number sections by character code. A negative result leaves the list where it is.
        int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(letter);
        if (position >= 0) {
            listView.setSelection(position);
        }
        return true;
    }
}
