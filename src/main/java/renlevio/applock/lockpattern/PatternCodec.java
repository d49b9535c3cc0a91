package renlevio.applock.lockpattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Turns patterns into their stored form and makes random captcha patterns. */
public final class PatternCodec {

    private PatternCodec() {
    }

    /** The stored form: the index (row * 3 + column, 0 to 8) of each cell, in drawing order. */
    public static String encode(List<LockPatternView.Cell> pattern) {
        StringBuilder result = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            result.append(cell.row * 3 + cell.column);
        }
        return result.toString();
    }

    /** A random pattern of {@code size} cells that can be drawn as it is: no line passes over an unused cell. */
    public static ArrayList<LockPatternView.Cell> createCaptcha(int size) {
        Random random = new Random();
        ArrayList<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        // Sizes above 9 are capped, since only nine distinct cells exist and the loop could never
        // end otherwise. A size of 0 or less gives an empty list.
        while (result.size() < Math.min(size, 9)) {
            LockPatternView.Cell cell = new LockPatternView.Cell(random.nextInt(3), random.nextInt(3));
            if (result.contains(cell)) {
                continue;
            }
            LockPatternView.Cell middle = result.isEmpty() ? null
                    : LockPatternView.between(result.get(result.size() - 1), cell);
            // A cell whose line from the last one would cross an unused dot is rejected, since the
            // view would insert that dot, and another is drawn.
            if (middle == null || result.contains(middle)) {
                result.add(cell);
            }
        }
        return result;
    }
}
