/*
 * Describes one route point: X, Y and Z coordinates, Angle, WorkState, Order, controlMode and
 * moveSpeed, all starting at 0, with a getter and setter for each. X and Y are also public fields,
 * so callers can change them without going through the setters.
 */
package com.selvirix.baseagv.controllerjson.routedata;

public class WorkPointBean {
    public  double X =0;
    public  double Y =0;
    private double Z =0;
    private double Angle;
    private double WorkState =0;
    private double Order;
    private int controlMode = 0;
    private  int moveSpeed;


    /**
     * Angle stays 0 with this constructor; the three-argument one sets it.
     */
    public WorkPointBean(double x, double y) {
        X = x;
        Y = y;
    }

    public WorkPointBean(double x, double y,double angle) {
        X = x;
        Y = y;
        Angle = angle;
    }

    /**
     * Builds a point from its order alone, leaving X, Y and Angle at 0.
     */
    public WorkPointBean(double order) {
        Order = order;
    }

    public double getX() {
        return X;
    }

    public void setX(double x) {
        X = x;
    }

    public double getY() {
        return Y;
    }

    public void setY(double y) {
        Y = y;
    }

    public double getZ() {
        return Z;
    }

    public void setZ(double z) {
        Z = z;
    }

    public double getAngle() {
        return Angle;
    }

    public void setAngle(double angle) {
        Angle = angle;
    }

    public double getWorkState() {
        return WorkState;
    }

    public void setWorkState(double workState) {
        WorkState = workState;
    }

    public double getOrder() {
        return Order;
    }

    public void setOrder(double order) {
        Order = order;
    }

    public int getControlMode() {
        return controlMode;
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public int getMoveSpeed() {
        return moveSpeed;
    }

    public void setMoveSpeed(int moveSpeed) {
        this.moveSpeed = moveSpeed;
    }
}
