/*
 * Three public mutable static switches, each false until code sets it.
 */
package app.config;

public class Flags {

    public static boolean visible = false;

    public static boolean enabled = false;

    public static boolean testMode = false;

}
