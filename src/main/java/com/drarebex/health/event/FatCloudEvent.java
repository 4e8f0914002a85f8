package com.drarebex.health.event;

/**
 * A whole frame from a cloud scale: obj is its com.drarebex.health.ble.command.Command.
 */
public class FatCloudEvent {
    public Object obj;

    public FatCloudEvent(Object obj) {
        this.obj = obj;
    }
}
