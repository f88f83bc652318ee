/*
 * Callback that receives the argument object of each dispatched event.
 */
package com.talsatra.copilot.registry.fileBased.shared.watcher;

@FunctionalInterface
public interface EventHandler<TEventArgs> {
  void handle(TEventArgs eventArgs);
}
