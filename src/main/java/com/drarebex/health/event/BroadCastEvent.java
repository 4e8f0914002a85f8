package com.drarebex.health.event;

/**
 * A reading advertised by a scale: obj is its com.drarebex.health.service.BroadCastDataBean.
 */
public class BroadCastEvent {
    public Object obj;

    public BroadCastEvent(Object obj) {
        this.obj = obj;
    }
}
