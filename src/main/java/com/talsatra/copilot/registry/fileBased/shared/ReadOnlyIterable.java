/*
 * Wraps an iterable so callers can iterate over it but cannot remove elements through the
 * iterators it hands out.
 */
package com.talsatra.copilot.registry.fileBased.shared;

import java.util.Iterator;

public class ReadOnlyIterable<T> implements Iterable<T> {
  private final Iterable<T> underlying;

  public ReadOnlyIterable(Iterable<T> underlying) {
    this.underlying = underlying;
  }

  public static <T> ReadOnlyIterable<T> of(Iterable<T> it) {
    // An existing wrapper is returned as is, so repeated calls never stack wrappers.
    if (it instanceof ReadOnlyIterable) {
      return (ReadOnlyIterable<T>) it;
    }
    else {
      return new ReadOnlyIterable<>(it);
    }
  }

  @Override
  public Iterator<T> iterator() {
    // Each call wraps a fresh iterator of the underlying iterable, so ordering and behavior under
    // concurrent change are those of the underlying collection.
    return new ReadOnlyIterator<>(underlying.iterator());
  }

  static class ReadOnlyIterator<T> implements Iterator<T> {

    private final Iterator<T> underlying;

    ReadOnlyIterator(Iterator<T> underlying) {
      this.underlying = underlying;
    }

    @Override
    public boolean hasNext() {
      return underlying.hasNext();
    }

    @Override
    public T next() {
      return underlying.next();
    }

    // remove() is not overridden, so the default implementation rejects removal.
  }
}
