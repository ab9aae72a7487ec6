/*
 * Static helpers over iterators. addAll drains an iterator into a collection and reports whether
 * any add changed it. elementsEqual compares two iterators pair by pair with Objects.equals and
 * also requires equal lengths. singletonIterator yields one value exactly once.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

public abstract class CollectionUtils
{
  public static boolean addAll(Collection collection, Iterator iterator)
  {
    Objects.requireNonNull(collection);
    Objects.requireNonNull(iterator);
    boolean changed = false;
    while (iterator.hasNext()) {
      changed |= collection.add(iterator.next());
    }
    return changed;
  }
  
  public static boolean elementsEqual(Iterator first, Iterator second)
  {
    while (first.hasNext())
    {
      if (!second.hasNext()) {
        return false;
      }
      if (!Objects.equals(first.next(), second.next())) {
        return false;
      }
    }
    // Reached once first is exhausted, so the result is true only if second is exhausted too; for
    // example, [1] against [1, 2] gives false.
    return !second.hasNext();
  }
  
  public static Iterator singletonIterator(Object value)
  {
    return new Iterator()
    {
      boolean done;
      
      @Override
      public boolean hasNext()
      {
        return !this.done;
      }
      
      @Override
      public Object next()
      {
        if (this.done) {
          throw new NoSuchElementException();
        }
        this.done = true;
        return value;
      }
    };
  }
}
