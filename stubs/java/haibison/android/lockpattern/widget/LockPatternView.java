// Replacement for the pattern-lock library: a 3x3 grid of dots a person draws a pattern on.
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockPatternView extends View {

    private static final int COLOR_DOT = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;

    /**
     * How the drawn pattern is shown: blue while drawing or when right, red when wrong.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Receives the steps of a drawing.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One dot of the grid.
     */
    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * This stub builds a new Cell on every call and does not check the range, while the
         * library returns shared instances and throws for a row or column outside 0 to 2.
         */
        public static Cell of(int row, int column) {
            return new Cell(row, column);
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

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private boolean drawing;
    private float touchX, touchY;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Removes the drawn pattern and goes back to DisplayMode.Correct.
     */
    public void clearPattern() {
        resetPattern();
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, as large as the space allows.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                drawing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            // ACTION_CANCEL falls through to the default case here and leaves the pattern as it
            // is, while the library clears the pattern and reports onPatternCleared.
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return false;
                }
                drawing = false;
                invalidate();
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Adds the cell under the point, if the point is near a dot not chosen yet.
     */
    private void addCellAt(float x, float y) {
        touchX = x;
        touchY = y;
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row >= 0 && row < 3 && column >= 0 && column < 3 && !selected[row][column]
                && Math.hypot(x - centerX(column), y - centerY(row)) < Math.min(cellWidth, cellHeight) * 0.4f) {
            selected[row][column] = true;
            pattern.add(Cell.of(row, column));
            if (onPatternListener != null) {
                if (pattern.size() == 1) {
                    onPatternListener.onPatternStart();
                }
                onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
            }
        }
        invalidate();
    }

    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = Math.min(getWidth(), getHeight()) / 3f;
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        // Lines between the chosen dots, and from the last one to the finger.
        paint.setColor(color);
        paint.setStrokeWidth(cellSize * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }

        // The dots: chosen ones bigger and coloured.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(selected[row][column] ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row),
                        cellSize * (selected[row][column] ? 0.15f : 0.08f), paint);
            }
        }
    }
}
