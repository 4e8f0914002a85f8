package com.drarebex.health.event;

/**
 * Posted when the scale's link is ready.
 */
public class ConnectEvet {
}
