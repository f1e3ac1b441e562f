/*
 * Animates one offset toward a target with a critically damped spring. reset sets the start point
 * and velocity and picks the spring period, and update is then called once per frame. update
 * returns true once the value has settled on the target.
 */
package app.motion;

import app.compose.util.AppIconCache;

public final class OffsetAnimatable {

    public double position;
    public double velocity;
    public double target;
    public SpringConfig config;
    public double previousPosition;
    public double previousTarget;

    public final void reset(float pos, float target, float velocity) {
        double floatPos = pos;
        this.previousPosition = floatPos;
        this.position = floatPos;
        this.target = target;
        this.previousTarget = velocity;
        this.velocity = velocity;
        // Speeds above 5000 in magnitude get the slower 0.55 period, and all others get 0.4.
        this.config = new SpringConfig(Math.abs(velocity) > 5000.0 ? 0.55f : 0.4f);
    }

    public final boolean update(float dt) {
        double targetPos;
        SpringConfig currentConfig = this.config;
        // Before any reset there is no config, so update changes nothing and reports that the
        // value has not settled.
        if (currentConfig == null) {
            return false;
        }

        float clampedDt = AppIconCache.clampFloat(dt, 0.001f, 0.016f);
        
        // Damped spring step: velocity first, then position from the new velocity.
        double stiffness = currentConfig.stiffness;
        double pos = this.position;
        double force = stiffness * (target - pos);
        
        double damping = currentConfig.damping;
        double vel = this.velocity;
        // Example step from rest at 0 toward 100 with period 0.4 and dt 0.016: stiffness is about
        // 246.7, force about 24674, the new velocity about 394.8 and the new position about 6.32.
        double newVelocity = vel * (1.0 - damping * clampedDt) + force * clampedDt;
        this.velocity = newVelocity;
        
        double newPos = pos + newVelocity * clampedDt;
        this.position = newPos;
        
        targetPos = target;
        // previousPosition is written only by reset, so the crossing tests compare the animation's
        // starting position with the newest position.
        double prevPos = this.previousPosition;
        
        // Snap to the target once it has been crossed or is less than one unit away.
        if (prevPos < targetPos && newPos > targetPos || 
            !(prevPos <= targetPos) && !(newPos >= targetPos) || 
            (prevPos == targetPos && 
             Math.signum(previousTarget) != Math.signum(position)) || 
            Math.abs(position - target) < 1.0) {
            
            position = targetPos;
            velocity = 0.0;
            return true;
        }
        
        return false;
    }
}
