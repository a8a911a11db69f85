/*
 * A bounded LIFO stack of reusable objects, guarded by the instance lock. acquire pops the most
 * recently released object; release pushes one back unless the pool is already full.
 */
package com.ixnefen.pool;

/** Object pools. */
public final class Pools {
  private Pools() {
  }

  /** A thread-safe pool holding at most maxSize idle objects. */
  public static class ObjectPool<T> {
    private final Object[] items;
    private int size;

    /**
     * With maxSize 0, acquire always returns null and release always returns false.
     */
    public ObjectPool(int maxSize) {
      items = new Object[maxSize];
    }

    /** Returns an idle object, or null when the pool is empty. */
    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
      if (size == 0) {
        return null;
      }
      T item = (T) items[--size];
      // The vacated slot is cleared so the pool keeps no reference to an object it has handed out.
      items[size] = null;
      return item;
    }

    /** Gives an object back; false when the pool is full. */
    public synchronized boolean release(T item) {
      // Identity scan over the idle objects, costing O(size) per release. Giving back the same
      // instance twice throws instead of storing it twice.
      for (int i = 0; i < size; i++) {
        if (items[i] == item) {
          throw new IllegalStateException("Already in the pool");
        }
      }
      if (size == items.length) {
        return false;
      }
      items[size++] = item;
      return true;
    }
  }
}
