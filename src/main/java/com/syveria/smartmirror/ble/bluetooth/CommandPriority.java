package com.syveria.smartmirror.ble.bluetooth;

/**
 * Picks the CommandQueue a command waits in; HIGH runs first.
 */
public enum CommandPriority {
    HIGH, NORMAL, LOW
}
