/*
 * Lists seven movement commands: four straight directions, two yaw turns and STOP.
 */
package com.selvirix.baseagv.impl;

public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    YAW_LEFT,
    YAW_RIGHT,
    STOP
}
