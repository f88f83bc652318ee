/*
 * Subscription side of an event, where handlers are added and removed.
 */
package com.talsatra.copilot.registry.fileBased.shared.watcher;

public interface Event<TEventArgs> {
  void addHandler(EventHandler<TEventArgs> handler);

  void removeHandler(EventHandler<TEventArgs> handler);
}
