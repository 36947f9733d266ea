/*
 * Holds a rotation quaternion in public fields, defaulting to the identity (w = 1), and builds one
 * from roll, pitch and yaw in radians using half-angle sines and cosines.
 */
package com.selvirix.baseagv.codec;

public class Quaternion {
    public double x = 0;
    public double y = 0;
    public double z = 0;
    public double w = 1;

    public Quaternion() {
    }

    public Quaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Quaternion fromEuler(double roll, double pitch, double yaw) {
        double cr = Math.cos(roll / 2);
        double sr = Math.sin(roll / 2);
        double cp = Math.cos(pitch / 2);
        double sp = Math.sin(pitch / 2);
        double cy = Math.cos(yaw / 2);
        double sy = Math.sin(yaw / 2);
        // Arguments are in w, x, y, z order; yaw π/2 with zero roll and pitch gives w ≈ 0.707, x =
        // y = 0, z ≈ 0.707.
        return new Quaternion(
                 (cr * cp * cy) +( sr * sp * sy),
                (sr * cp * cy) - (cr * sp * sy),
                ( cr * sp * cy) + (sr * cp * sy),
                (cr * cp * sy) -( sr * sp * cy));
    }
}
