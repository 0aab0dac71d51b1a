// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): the chart's legend, which this
// stand-in draws as the line labels under the chart while enabled.
package f4;

public class Legend {
    boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
