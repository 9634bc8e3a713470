/*
 * Turns a touch gesture over a 3x3 grid into an ordered list of cells. Each touch point, batched
 * historical points included, goes to track, which finds the cell with hit and appends it with
 * add, filling in a skipped middle cell. The pattern list and the selected grid change together,
 * and clearPattern resets both along with the display mode. The listener hears onPatternCleared on
 * each new touch, onPatternStart at the first cell and onPatternDetected on lift.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A touch draws a path through the dots it passes; lifting the finger hands
 * the list of cells to the PatternListener.
 */
public class LockPatternView extends View {

    /** True while the settings record a new pattern (read by PatternVerify); the lock puts it back to false. */
    public static boolean editMode;

    /**
     * One shared instance per grid position, built once, so Cell.of returns the same object for
     * the same row and column; indexes outside 0 to 2 throw.
     */
    public static class Cell {
        private static final Cell[][] cells = new Cell[3][3];
        static {
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 3; c++)
                    cells[r][c] = new Cell(r, c);
        }

        private final int row, column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return cells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int WRONG_COLOR = 0xffff4040;

    /**
     * Cells in the order they were added; each cell appears at most once because track and add
     * check selected first.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] selected = new boolean[3][3];
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * inProgress holds from the first cell of a gesture until the finger lifts or the pattern is
     * cleared.
     */
    private boolean stealth, vibrate, inProgress;
    private float touchX, touchY;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(2 * density);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * Callers set Wrong after checking a pattern; clearPattern, which every new touch runs, puts
     * it back to Correct.
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setInStealthMode(boolean stealth) {
        this.stealth = stealth;
        invalidate();
    }

    public void setVibrateEnabled(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected)
            java.util.Arrays.fill(row, false);
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square: 300x500 measures as 300x300, and with one side 0, as in 0x400, the
        // other side wins and it becomes 400x400.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float cellW() {
        // Each cell is a third of the width inside the padding; at 300 px with no padding a cell
        // is 100 px, and centres sit at 50, 150 and 250.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellH() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellW() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellH() * (row + 0.5f);
    }

    /** The cell whose hit circle (a third of the cell around its centre) holds the point, or null. */
    private Cell hit(float x, float y) {
        float radius = Math.min(cellW(), cellH()) / 3f;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c), dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) return Cell.of(r, c);
            }
        return null;
    }

    private void add(Cell cell) {
        if (!pattern.isEmpty()) {
            // a straight jump over the cell between two others takes that cell too
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row, dc = cell.column - last.column;
            // Only jumps of an even number of rows and columns have a cell exactly between them:
            // (0,0) to (2,2) gives dr = dc = 2 and middle (1,1), and (0,0) to (0,2) gives middle
            // (0,1). Java's remainder keeps -2 % 2 at 0, so reverse jumps work too, while a jump
            // of (1,2) adds nothing.
            if (dr % 2 == 0 && dc % 2 == 0) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                if (!selected[middle.row][middle.column]) {
                    selected[middle.row][middle.column] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (vibrate) {
            // With these flags the buzz happens whatever the view and system haptic settings say,
            // so setVibrateEnabled alone decides it.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void track(float x, float y) {
        Cell cell = hit(x, y);
        if (cell != null && !selected[cell.row][cell.column]) {
            add(cell);
            // onPatternStart fires once per gesture, at the first cell reached, which need not be
            // where the finger came down.
            if (!inProgress) {
                inProgress = true;
                if (listener != null) listener.onPatternStart();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern in Correct mode, dropping any wrong
                // pattern still shown.
                clearPattern();
                if (listener != null) listener.onPatternCleared();
                track(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last move are tracked one by one, so a fast swipe does
                // not skip dots that only the in-between samples crossed.
                for (int i = 0; i < event.getHistorySize(); i++)
                    track(event.getHistoricalX(i), event.getHistoricalY(i));
                track(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // A lift that never reached a cell reports nothing; after a report the cells stay
                // drawn until the next touch or clearPattern.
                if (inProgress) {
                    inProgress = false;
                    // Hands over a copy, so the listener's list is unaffected when the next touch
                    // clears pattern.
                    if (listener != null) listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) listener.onPatternCleared();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        // stealth hides the path while drawing and after a right one; a wrong path is shown
        boolean showPath = !stealth || wrong;
        int pathColor = wrong ? WRONG_COLOR : Color.WHITE;
        // Dots have a radius of a tenth of a cell, and selected ones get a ring three times that
        // radius.
        float dot = Math.min(cellW(), cellH()) / 10f;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) {
                boolean on = showPath && selected[r][c];
                dotPaint.setStyle(Style.FILL);
                dotPaint.setColor(on ? pathColor : Color.WHITE);
                canvas.drawCircle(centerX(c), centerY(r), dot, dotPaint);
                if (on) {
                    dotPaint.setStyle(Style.STROKE);
                    canvas.drawCircle(centerX(c), centerY(r), dot * 3, dotPaint);
                }
            }
        if (!showPath || pattern.isEmpty()) return;
        // Keeps the path colour's RGB with alpha 0xaa, so the wrong colour 0xffff4040 becomes
        // 0xaaff4040.
        linePaint.setColor((pathColor & 0x00ffffff) | 0xaa000000);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        // The open segment to the finger shows only while drawing; after lift the path ends at its
        // last dot.
        if (inProgress) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
    }
}
