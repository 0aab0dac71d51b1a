/*
 * Holds one mutable static default delay, starting at 1000.
 */
package app.config;

public class DelayConfig {

    public static int defaultDelay = 1000;
}
