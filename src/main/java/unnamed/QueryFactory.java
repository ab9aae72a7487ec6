/*
 * Adds three static builders to BaseRequest, each starting from a new instance and setting one
 * source: a filter, a request or a class.
 */
package unnamed;

public class QueryFactory extends BaseRequest {
    public static QueryFactory ofFilter(Filter filter) {
        return (QueryFactory) new QueryFactory().withFilter(filter);
    }

    public static QueryFactory ofRequest(QueryRequest request) {
        return (QueryFactory) new QueryFactory().withRequest(request);
    }

    public static QueryFactory ofClass(Class clazz) {
        return (QueryFactory) new QueryFactory().withClass(clazz);
    }

    @Override
    public boolean equals(Object other) {
        // Both sides must be QueryFactory before the base comparison runs, and hashCode stays the
        // base one so equal objects still hash alike.
        return other instanceof QueryFactory && super.equals(other);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
