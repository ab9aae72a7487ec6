/*
 * Declares transform, which takes a ValueRequest, and next; both return an untyped Object.
 */
package unnamed;

public interface ValueProvider {
    Object transform(ValueRequest uri);

    Object next();
}
