/*
 * Owner side of an event, which exposes subscription and dispatches events.
 */
package com.talsatra.copilot.registry.fileBased.shared.watcher;

public interface EventSource<T> {
  Event<T> asEvent();

  void dispatchEvent(T eventArgs);
}
