/*
 * Turns touches on a 3x3 dot grid into an ordered list of cells. hit maps a point to a dot, and
 * add appends it, first inserting any unused dot the line jumps over. The listener hears start,
 * each added cell, completion on lift, and clear. pattern keeps the drawing order, and used
 * mirrors it by index row * 3 + column so that repeated cells are rejected. Callers can also load
 * a pattern with a display mode: Animate replays it, Wrong recolours it, and stealth mode hides
 * only a Correct path.
 */
package renlevio.applock.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots that the user connects with a finger; the drawn cells are reported
 * through {@link OnPatternListener}.
 */
public class LockPatternView extends View {

    /**
     * Picks the path colour; Animate also makes onDraw replay the pattern one cell per 600 ms
     * step.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        /** The pattern was cleared. */
        void onPatternCleared();

        /** The user finished a pattern. */
        void onPatternDetected(List<Cell> pattern);

        /** A cell was added to the pattern in progress. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The user started a pattern. */
        void onPatternStart();
    }

    /**
     * Row and column each run 0 to 2, and equality is by value, so indexOf and contains find any
     * cell with the same coordinates.
     */
    public static final class Cell implements Parcelable {

        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives 0 to 8, a distinct value per dot and the same index the used array takes.
            return row * 3 + column;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Creator<Cell> CREATOR = new Creator<Cell>() {
            @Override
            public Cell createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so row is read before column, matching
                // writeToParcel.
                return new Cell(source.readInt(), source.readInt());
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    private static final int COLOR_DOT = 0xFFEEEEEE;
    private static final int COLOR_CORRECT = 0xFF43A047;
    private static final int COLOR_WRONG = 0xFFE53935;
    private static final int COLOR_ANIMATE = 0xFF1E88E5;
    private static final long ANIMATION_STEP = 600;

    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    /**
     * used[i] is true exactly when the cell with index i is in pattern; add, setPattern and reset
     * keep the two in step.
     */
    private final boolean[] used = new boolean[9];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    /**
     * True from the first dot hit in a gesture until lift or cancel; onDraw also uses it to draw
     * the line to the finger.
     */
    private boolean inProgress;
    private long animationStart;
    private float fingerX, fingerY;
    /**
     * Grid origin and the side of one cell in pixels, all set by onSizeChanged.
     */
    private float left, top, cellSize;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        // A null mode falls back to Correct, and restarting the clock makes an Animate replay
        // begin at the first cell.
        this.displayMode = displayMode == null ? DisplayMode.Correct : displayMode;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        reset();
        if (pattern != null) {
            for (Cell cell : pattern) {
                this.pattern.add(cell);
                // Unlike add, loading inserts no middle cells and calls no listener.
                used[cell.row * 3 + cell.column] = true;
            }
        }
        setDisplayMode(displayMode);
    }

    /** Clears the pattern. */
    public void clearPattern() {
        reset();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void reset() {
        pattern.clear();
        Arrays.fill(used, false);
        inProgress = false;
    }

    /** The cell that a straight line between two cells passes over, or null. */
    static Cell between(Cell a, Cell b) {
        // A cell lies halfway between two cells only when both the row sum and the column sum are
        // even. For example, (0,0) and (2,2) give (1,1), and (0,0) and (0,2) give (0,1). Adjacent
        // (0,0) and (0,1), or (0,0) and (1,2), give null.
        int rows = a.row + b.row, columns = a.column + b.column;
        return rows % 2 == 0 && columns % 2 == 0 ? new Cell(rows / 2, columns / 2) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Used as the side, 240 dp, when the parent sets no limit.
        int fallback = (int) (240 * density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? fallback : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? fallback : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        // An exact dimension is kept as given; otherwise the view is square at the smaller size,
        // so AT_MOST 600 by 400 gives 400 by 400.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : side,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // The grid is square and centred in the padded area, so 300 by 360 after padding gives
        // cellSize 100 and shifts top down by 30.
        float side = Math.min(width, height);
        cellSize = side / 3;
        left = getPaddingLeft() + (width - side) / 2;
        top = getPaddingTop() + (height - side) / 2;
    }

    private float centerX(Cell cell) {
        return left + cellSize * (cell.column + 0.5f);
    }

    private float centerY(Cell cell) {
        return top + cellSize * (cell.row + 0.5f);
    }

    private Cell hit(float x, float y) {
        // floor keeps points just left of or above the grid negative, so they are rejected instead
        // of being truncated into row or column 0.
        int column = (int) Math.floor((x - left) / cellSize), row = (int) Math.floor((y - top) / cellSize);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        Cell cell = new Cell(row, column);
        // Only a circle of radius 0.35 cellSize counts, so a finger crossing the gap between dots
        // adds nothing; with cellSize 100 the touch must lie within 35 px of the centre.
        float dx = x - centerX(cell), dy = y - centerY(cell), radius = cellSize * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? cell : null;
    }

    private void add(Cell cell) {
        if (!pattern.isEmpty()) {
            // A dot the line jumps over is added first if unused, so going from (0,0) to (0,2)
            // adds (0,1) and then (0,2).
            Cell middle = between(pattern.get(pattern.size() - 1), cell);
            if (middle != null && !used[middle.row * 3 + middle.column]) {
                add(middle);
            }
        }
        pattern.add(cell);
        used[cell.row * 3 + cell.column] = true;
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            // The listener gets a copy after every cell, middle cells included.
            listener.onPatternCellAdded(getPattern());
        }
    }

    private void touch(float x, float y) {
        Cell cell = hit(x, y);
        if (cell == null) {
            return;
        }
        // The first dot hit in a gesture wipes any earlier pattern and shown mode, so a new
        // drawing begins only when the finger reaches a dot.
        if (!inProgress) {
            reset();
            inProgress = true;
            displayMode = DisplayMode.Correct;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        if (!used[cell.row * 3 + cell.column]) {
            add(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Forces touch to begin a fresh pattern. If the down point misses every dot, the
                // old pattern is dropped and a clear is reported, though a later move can still
                // start one.
                inProgress = false;
                touch(fingerX, fingerY);
                if (!inProgress) {
                    reset();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into one move event are replayed in order, so a fast swipe still
                // picks up every dot it crossed.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    touch(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                touch(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                // A lift before any dot was hit reports nothing.
                if (inProgress && !pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = pattern.size();
        float fraction = 0;
        if (displayMode == DisplayMode.Animate && shown > 0) {
            // One replay cycle lasts (cells + 2) steps. For 4 cells the cycle is 3600 ms; at 1500
            // ms, shown is min(4, 2 + 1) = 3 and fraction is 0.5, so the line to the fourth cell
            // is half drawn. The full pattern stays up for the final three steps.
            long elapsed = (SystemClock.uptimeMillis() - animationStart) % ((shown + 2) * ANIMATION_STEP);
            shown = Math.min(shown, (int) (elapsed / ANIMATION_STEP) + 1);
            fraction = (elapsed % ANIMATION_STEP) / (float) ANIMATION_STEP;
            // Schedules redraws about every 40 ms, only while animating.
            postInvalidateDelayed(40);
        }
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG
                : displayMode == DisplayMode.Animate ? COLOR_ANIMATE : COLOR_CORRECT;
        // Stealth hides only a Correct path, so Wrong and Animate results stay visible.
        boolean showPath = !inStealthMode || displayMode != DisplayMode.Correct;
        if (showPath && shown > 0) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5 * density);
            for (int n = 1; n < shown; n++) {
                canvas.drawLine(centerX(pattern.get(n - 1)), centerY(pattern.get(n - 1)),
                        centerX(pattern.get(n)), centerY(pattern.get(n)), paint);
            }
            Cell last = pattern.get(shown - 1);
            // While replaying, a partial segment grows toward the next cell; while drawing, a
            // segment follows the finger instead.
            if (shown < pattern.size()) {
                Cell next = pattern.get(shown);
                canvas.drawLine(centerX(last), centerY(last),
                        centerX(last) + (centerX(next) - centerX(last)) * fraction,
                        centerY(last) + (centerY(next) - centerY(last)) * fraction, paint);
            } else if (inProgress) {
                canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
            }
            paint.setStrokeWidth(3 * density);
            for (int n = 0; n < shown; n++) {
                canvas.drawCircle(centerX(pattern.get(n)), centerY(pattern.get(n)), cellSize * 0.25f, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (int index = 0; index < 9; index++) {
            Cell cell = new Cell(index / 3, index % 3);
            // Dots outside the shown part of the path are drawn smaller in the neutral colour.
            boolean selected = showPath && pattern.indexOf(cell) >= 0 && pattern.indexOf(cell) < shown;
            paint.setColor(selected ? color : COLOR_DOT);
            canvas.drawCircle(centerX(cell), centerY(cell), (selected ? 8 : 6) * density, paint);
        }
    }
}
