// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): turns a value into its label.
package l4;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
