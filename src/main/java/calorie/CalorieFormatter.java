package calorie;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Calorie values as text: rounded half up, with a dot as decimal mark and no trailing zeros,
 * e.g. 12.34 -> "12.3", 12.0 -> "12".
 */
public class CalorieFormatter {
    public static String format(double calories) {
        return format(calories, 1);
    }

    public static String format(double calories, int decimals) {
        BigDecimal value = BigDecimal.valueOf(calories).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
        return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
    }
}
