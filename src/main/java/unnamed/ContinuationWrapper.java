/*
 * Forwards each result to the wrapped vt but reports the iu context given to the constructor
 * rather than the delegate's own; c() exposes the delegate only when it is also a uu, otherwise
 * null.
 */
package unnamed;

/**
 * Wraps a {@link vt} together with the context it reports.
 */
final class ContinuationWrapper implements vt, uu {

    private final vt delegate;
    private final iu context;

    public ContinuationWrapper(vt delegate, iu parentContext) {
        this.delegate = delegate;
        this.context = parentContext;
    }

    @Override
    public uu c() {
        if (delegate instanceof uu) {
            return (uu)delegate;
        }
        return null;
    }


    @Override
    public void d(Object result) {
        delegate.d(result);
    }

    @Override
    public iu getContext() {
        return context;
    }

}
