// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): whether the chart shows a
// legend (this plain chart draws none; the flag is kept).
package f4;

public class Legend {
    boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
