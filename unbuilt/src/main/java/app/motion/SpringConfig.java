/*
 * Derives spring constants from an oscillation period, with damping at ratio 1, which makes the
 * spring critically damped.
 */
package app.motion;

public final class SpringConfig {

    public final double stiffness;
    public final double damping;

    public SpringConfig(float period) {
        // Angular frequency for the given period.
        double omega = 6.283185307179586 / period;
        this.stiffness = omega * omega;
        // For a period of 0.4, omega is about 15.71, stiffness about 246.7 and damping about 31.4.
        this.damping = 1.0f * 2.0 * omega;
    }
}
