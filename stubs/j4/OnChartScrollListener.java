// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): told as the chart is dragged.
package j4;

public interface OnChartScrollListener {
    void onChartScrollStart();

    void onChartScrollEnd();

    void onChartScrollMove();

    void onChartFling();
}
