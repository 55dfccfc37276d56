package app.purchase;

public final class LocationApiImpl implements com.google.android.gms.location.qTAV15fxINJ1iZNGI {
  @Override
  public final com.google.android.gms.common.api.Mpt4ZL5IhvOfFP<com.google.android.gms.location.w5MGHetV3wY7Iu8kcCkUt44POlEtm> ycoZf4RFeLNlTZsbKU(
      com.google.android.gms.common.api.NxvIsIbw3d7 client,
      final com.google.android.gms.location.Mpt4ZL5IhvOfFP listener) {
    // Returns the client's result for the submitted work; nothing else happens here.
    return client.ycoZf4RFeLNlTZsbKU(
        new LocationRequestWork(this, client, listener, null));
  }
}
