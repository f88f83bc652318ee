/*
 * Keeps handlers in a concurrent map and calls each of them on dispatch. Subscribers see only the
 * Event view returned by asEvent, while the owner keeps dispatchEvent and purgeHandlers.
 */
package com.talsatra.copilot.registry.fileBased.shared.watcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleEventSource<T> implements EventSource<T> {
  // keyed by the handler itself, so the same handler is subscribed at most once
  private final ConcurrentHashMap<Object, EventHandler<T>> subscriptions = new ConcurrentHashMap<>();
  private final SimpleEvent event = new SimpleEvent();

  public SimpleEventSource() {
  }

  public Event<T> asEvent() {
    return this.event;
  }

  /**
   * Handlers run on the caller's thread in map order. An exception from one handler stops the
   * remaining handlers and propagates to the caller.
   */
  public void dispatchEvent(T eventArgs) {
    for (Map.Entry<Object, EventHandler<T>> entry : subscriptions.entrySet()) {
      EventHandler<T> eventHandler = entry.getValue();
      eventHandler.handle(eventArgs);
    }
  }

  /**
   * Drops every subscription at once, without the not-subscribed check that removeHandler applies.
   */
  public void purgeHandlers() {
    this.event.purgeHandlers();
  }

  private final class SimpleEvent implements Event<T> {
    public synchronized void addHandler(EventHandler<T> eventHandler) {
      subscriptions.put(eventHandler, eventHandler);
    }

    public synchronized void removeHandler(EventHandler<T> eventHandler) {
      Object result = subscriptions.remove(eventHandler);
      if (result == null) {
        throw new IllegalStateException("cannot unsubscribe a handler that is not already subscribed: " + eventHandler.toString());
      }
    }

    private void purgeHandlers() {
      subscriptions.clear();
    }
  }
}
