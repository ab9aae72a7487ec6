package unnamed;

import android.adservices.measurement.DeletionRequest;

/**
 * A static factory class to create builders for {@link DeletionRequest} instances.
 */
public abstract class DeletionRequestBuilders {

    /**
     * Creates a new {@link DeletionRequest.Builder} instance.
     */
    public static DeletionRequest.Builder newBuilder() {
        // Every call returns a new builder, so callers never share builder state.
        return new DeletionRequest.Builder();
    }

}
