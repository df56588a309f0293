/*
 * Runs security event handlers off the push thread, one event at a time in submission order.
 * SMEventDispatch passes the "main:sub" key, execute looks up the handler list registered under
 * it, and a queued task calls each handler in turn.
 */
package com.beldatra.sm.client.base.event;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Use a single pool thread to sequential process the security events.
 *
 */
class SMEventExecutor {

    private static final IviewLogger log = SMTraceProxy
            .getLogger(SMEventExecutor.class);
    private static final int SIZE_EVENT_QUEUE = 100;
    private static final SMEventExecutor instance = new SMEventExecutor();
    private ThreadPoolExecutor eventExecutor;
    private LinkedBlockingQueue<Runnable> eventQueue = new LinkedBlockingQueue<Runnable>();

    private SMEventExecutor() {
        // One core thread, at most one thread, and an unbounded queue: tasks are never rejected
        // and run strictly one after another.
        eventExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                eventQueue);
    }

    static SMEventExecutor getInstance() {
        return instance;
    }

    void execute(String key, RpcEvent event) {
        // A key with no map entry drops the event; a present but empty list still queues a task
        // that does nothing.
        Vector<IEventHandler> handlerList = EventRegisterFactory.create()
                .getHandlers().get(key);

        // Only process registered events by handlers.
        if (null != handlerList) {
            // Only a warning: above 100 waiting tasks the event is still queued.
            if (eventQueue.size() > SIZE_EVENT_QUEUE) {
                log.warn("EventQueue: " + eventQueue.size());
            }

            // The task keeps the registered Vector itself, so handlers added or removed before it
            // runs are seen.
            eventExecutor.execute(new EventRunnable(event, handlerList));
        }
    }

    private class EventRunnable implements Runnable {

        Vector<IEventHandler> handlers;
        RpcEvent event;

        EventRunnable(RpcEvent event, Vector<IEventHandler> handlers) {
            this.event = event;
            this.handlers = handlers;
        }

        @Override
        public void run() {
            for (IEventHandler handler : handlers) { 
                handler.handle(event);
            }
        }
    }
}
