package unnamed;

/** Holds registration state. */
public abstract class RegistrationState {
  /**
   * Built from the builder() defaults: status ATTEMPT_MIGRATION, with zero expiry and creation
   * time. The string properties are left unset.
   */
  public static RegistrationState EMPTY = builder().build();

  /**
   * Fresh states start at ATTEMPT_MIGRATION, so needsRegistration() and isMigrating() are both
   * true until the status changes.
   */
  public static Builder builder() {
    return new AutoValue_RegistrationState.Builder()
      .setTokenCreationEpochSecs(0L)
      .setRegistrationStatus(RegistrationConstants.RegistrationStatus.ATTEMPT_MIGRATION)
      .setExpiresInSecs(0L);
  }

  /** Get authentication token. */
  public abstract String getAuthToken();

  public abstract long getExpiresInSecs();

  /** Gets the creation time of the auth token. */
  public abstract long getTokenCreationEpochSecs();

  /** Returns the current registration status. */
  public abstract RegistrationConstants.RegistrationStatus getRegistrationStatus();

  /** Gets the installation ID (FID). */
  public abstract String getFid();

  /** Gets the refresh token. */
  public abstract String getRefreshToken();

  /** Gets the error reported by the last failed registration. */
  public abstract String getFisError();

  /** Returns true if the last registration attempt failed. */
  public boolean isRegistrationError() {
    return getRegistrationStatus() == RegistrationConstants.RegistrationStatus.REGISTER_ERROR;
  }

  /** Returns true if it is not currently registered and needs a FID and auth token. */
  public boolean needsRegistration() {
    // ATTEMPT_MIGRATION counts too; REGISTER_ERROR, REGISTERED and UNREGISTERED do not.
    return getRegistrationStatus() == RegistrationConstants.RegistrationStatus.NOT_GENERATED
      || getRegistrationStatus() == RegistrationConstants.RegistrationStatus.ATTEMPT_MIGRATION;
  }

  /** Returns true once a FID and auth token have been successfully generated. */
  public boolean isRegistered() {
    return getRegistrationStatus() == RegistrationConstants.RegistrationStatus.REGISTERED;
  }

  /** Returns true if the installation has been unregistered. */
  public boolean isUnregistered() {
    return getRegistrationStatus() == RegistrationConstants.RegistrationStatus.UNREGISTERED;
  }

  /** Returns true while a migration is being attempted. */
  public boolean isMigrating() {
    return getRegistrationStatus() == RegistrationConstants.RegistrationStatus.ATTEMPT_MIGRATION;
  }

  public abstract RegistrationState.Builder toBuilder();

  /**
   * Each with/clear method builds a new state from toBuilder(); fields not set here carry over,
   * including status and FID.
   */
  public RegistrationState withAuthToken(String authToken, long expiresInSecs, long creationTimeSecs) {
    return toBuilder()
      .setAuthToken(authToken)
      .setExpiresInSecs(expiresInSecs)
      .setTokenCreationEpochSecs(creationTimeSecs)
      .build();
  }

  /**
   * Only the token is dropped; status, FID, refresh token, expiry and creation time carry over.
   */
  public RegistrationState clearAuthToken() {
    return toBuilder().setAuthToken(null).build();
  }

  /**
   * Keeps FID and tokens. The error status makes needsRegistration() false.
   */
  public RegistrationState withRegistrationError(String fisErrorReason) {
    return toBuilder()
      .setFisError(fisErrorReason)
      .setRegistrationStatus(RegistrationConstants.RegistrationStatus.REGISTER_ERROR)
      .build();
  }

  public RegistrationState withNotGenerated() {
    return toBuilder()
      .setRegistrationStatus(RegistrationConstants.RegistrationStatus.NOT_GENERATED)
      .build();
  }

  public RegistrationState withRegistered(
    String fid,
    String refreshToken,
    long tokenCreationEpochTimeSecs,
    String authToken,
    long expiresInSecs
  ) {
    return toBuilder()
      .setFid(fid)
      .setRegistrationStatus(RegistrationConstants.RegistrationStatus.REGISTERED)
      .setAuthToken(authToken)
      .setRefreshToken(refreshToken)
      .setExpiresInSecs(expiresInSecs)
      .setTokenCreationEpochSecs(tokenCreationEpochTimeSecs)
      .build();
  }

  /**
   * Refresh and auth tokens are not cleared here.
   */
  public RegistrationState withUnregistered(String fid) {
    return toBuilder()
      .setFid(fid)
      .setRegistrationStatus(RegistrationConstants.RegistrationStatus.UNREGISTERED)
      .build();
  }

  public abstract static class Builder {

    public abstract RegistrationState.Builder setFid(String fid);

    public abstract RegistrationState.Builder setRefreshToken(String refreshToken);

    public abstract Builder setFisError(String fisError);

    public abstract RegistrationState.Builder setAuthToken(String authToken);

    public abstract RegistrationState.Builder setExpiresInSecs(long expiresInSecs);

    public abstract RegistrationState.Builder setTokenCreationEpochSecs(long tokenCreationEpochSecs);

    public abstract RegistrationState.Builder setRegistrationStatus(RegistrationConstants.RegistrationStatus status);

    public abstract RegistrationState build();
  }
}
