/*
 * The A/B value of the last A/B test reply.
 */
package app.userdata;

public class AbTestState {
    public static String abValue;
}
