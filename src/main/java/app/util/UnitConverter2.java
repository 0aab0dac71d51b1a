/*
 * Converts weights, distances and heights between a base unit and display units picked by small
 * integer codes, and formats numbers for display. For weight and distance, unknown codes make the
 * converters return 0. The last four methods adapt these to the height and weight dialog's own
 * unit codes.
 */
package app.util;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Locale;

import androidx.core.util.Pair;

public class UnitConverter2 {
    /**
     * For example, 220 with unit 1 gives about 99.79; unit 0 returns the value unchanged.
     */
    public static double weightFromUnit(double weight, int unitType) {
        switch (unitType){
        case 0:
            break;
        case 1:
            // pounds to kilograms
            weight = weight / 2.2046226218488;
            break;
        default:
            weight = 0;
            break;
        }
        return weight;
    }
    
    public static double weightToUnit(double weight, int unitType) {
        switch (unitType){
        case 0:
            break;
        case 1:
            // kilograms to pounds
            weight = weight * 2.2046226218488;
            break;
        default:
            weight = 0;
            break;
        }
        return weight;
    }
    
    /**
     * Rounds half up on the exact binary value of input, so 2.675 at scale 2 gives 2.67, because
     * the double lies just below 2.675. German users get a comma, e.g. 1,50; others get
     * BigDecimal's string with trailing zeros kept, e.g. 1.50. NaN or infinity raise
     * NumberFormatException and give 0.0.
     */
    public static String formatNumber(Context context, int scale, double input) {
        try {
            BigDecimal bigDecimal = new BigDecimal(input).setScale(scale, BigDecimal.ROUND_HALF_UP);
            if ("de".equals(StepUtils.getLanguageCode(context))) {
                return String.format(Locale.GERMANY,"%." + scale + "f", bigDecimal);
            }
            return String.valueOf(bigDecimal);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            return "0.0";
        }
    }
    
    /**
     * Units 1 and 3 share one divisor and unit 2 divides by 100; distanceToUnit applies the
     * inverse factors.
     */
    public static double distanceFromUnit(double distance, int unitType) {
        switch (unitType){
        case 0:
            break;
        case 1:
            distance = distance / 2.541296060991105;
            break;
        case 2:
            distance = distance / 100;
            break;
        case 3:
            distance = distance / 2.541296060991105;
            break;
        default:
            distance = 0;
            break;
        }

        return distance;
    }
    
    /**
     * Input is a total in inches. Rounding the remainder to one decimal can reach 12, which is
     * carried into feet: 71.96 first gives 5 and 12.0, then is returned as 6 feet and 0.0 inches.
     */
    public static Pair<Integer, Double> toFeetInches(double fromValue) {
        int feet = getFeetPart(fromValue);
        double inch = getInchRemainder(fromValue);

        if (Double.compare(inch, 12) >= 0) {
            feet = feet + 1;
            inch = inch - 12.0;
        }
        return new Pair<>(feet, inch);
    }
    
    private static int getFeetPart(double height) {
        return (int) (height/12.0);
    }
    
    private static double getInchRemainder(double height) {
        try {

            return new BigDecimal(height % 12.0).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    public static double distanceToUnit(double distance, int unitType) {
        switch (unitType){
        case 0:
            break;
        case 1:
            distance = distance * 2.541296060991105;
            break;
        case 2:
            distance = distance * 100;
            break;
        case 3:
            distance = distance * 2.541296060991105;
            break;
        default:
            distance = 0;
            break;
        }

        return distance;
    }

    /**
     * For the height/weight dialog, whose weight units are 0 = lb and 1 = kg and which holds the
     * weight in pounds: pounds in the given unit (weightFromUnit).
     */
    public static double kgToWeight(double lb, int weightUnit) {
        return weightFromUnit(lb, weightUnit);
    }

    /** The dialog's weight in the given unit back to pounds (weightToUnit). */
    public static double weightToKg(double value, int weightUnit) {
        return weightToUnit(value, weightUnit);
    }

    /** Height units of the dialog: 0 = cm, 3 = feet and inches counted in total inches. */
    public static double cmToHeight(double cm, int heightUnit) {
        // Unit 3 gives total inches, e.g. 180 cm becomes about 70.87, which toFeetInches splits
        // into 5 feet 10.9 inches. Any other unit passes the value through unchanged.
        return heightUnit == 3 ? cm / 2.54 : cm;
    }

    public static double heightToCm(double value, int heightUnit) {
        return heightUnit == 3 ? value * 2.54 : value;
    }
}
