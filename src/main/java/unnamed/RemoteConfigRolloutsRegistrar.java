/*
 * Registers a listener for a rollouts state once a deferred provider becomes available. A null
 * state only logs a warning. Otherwise the state is wrapped in a RolloutsStateListener and
 * subscribed to the provider's RolloutsEventHandler under a fixed name.
 */
package unnamed;

public class RemoteConfigRolloutsRegistrar {
    private final DeferredComponent listenerSource;

    public RemoteConfigRolloutsRegistrar(DeferredComponent subscriberSource) {
        this.listenerSource = subscriberSource;
    }

    public void registerRolloutsListener(RolloutsState rolloutsState) {
        if (rolloutsState == null) {
            CrashLogger.getLogger().warning("Didn't successfully register with UserMetadata for rollouts listener");
            return;
        }
        final RolloutsStateListener rolloutsListener = new RolloutsStateListener(rolloutsState);
        listenerSource.whenAvailable(
                provider -> {
                    // The provider's value is cast without a check, so it must be a
                    // RolloutsEventHandler.
                    final RolloutsEventHandler rolloutsEventHandler = (RolloutsEventHandler) provider.get();
                    rolloutsEventHandler.registerSubscriber("firebase", rolloutsListener);
                    CrashLogger.getLogger().debug("Registering RemoteConfig Rollouts subscriber");
                }
        );
    }
}
