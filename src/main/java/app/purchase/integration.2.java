package app.purchase;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.joZKgrdMPUFgm1lN12;
import com.google.android.gms.measurement.internal.a1omj4lt5Phk53Vx3iSMG;

import java.util.List;
import java.util.Map;

/**
 * Wraps a joZKgrdMPUFgm1lN12 and forwards each call to it.
 */
public class integration {

  private final joZKgrdMPUFgm1lN12 service;

  /**
   * The service is stored as given with no null check, so a null here only fails, with a
   * NullPointerException, on the first forwarded call.
   */
  public integration(joZKgrdMPUFgm1lN12 service) {
    this.service = service;
  }

  /**
   * A listener for events.
   */
  public static interface EventListener extends a1omj4lt5Phk53Vx3iSMG {
  }

  /**
   * Final, unlike the other forwarders, so subclasses cannot intercept this call.
   */
  public final void setMeasurementEnabled(boolean enabled) {
    this.service.mSxmO47OnqScVxCgE5NNplO4wF(enabled);
  }

  public void setDefaultEventParameters(Bundle defaultParameters) {
    this.service.zXDspZZ5bZ7U(defaultParameters);
  }

  public int getMaxUserProperties(String appPackageName) {
    return this.service.Jg9jRhAfd40ah6jR6i6NLVxIlg(appPackageName);
  }

  public void logEvent(String origin, String name, Bundle bundle) {
    this.service.LLin0j57RqISeYpin80d0u(origin, name, bundle);
  }

  public Map<String, Object> getUserProperties(
      String origin, String namePattern, boolean includeInternal) {
    return this.service.JDrN6eu7kYqj9mgBUqSfBQP518vKo(origin, namePattern, includeInternal);
  }

  public void setConditionalUserProperty(String origin, String nameSpace, Bundle bundle) {
    this.service.m7bjLmebZnV(origin, nameSpace, bundle);
  }

  /**
   * Arguments go through unchanged; this class never validates, copies or caches results.
   */
  public List<Bundle> getConditionalUserProperties(String origin, String namesapce) {
    return this.service.nTn4Hrd2tbSm1sLwdGkadC3dEXMZ(origin, namesapce);
  }

  public void registerEventListener(EventListener listener) {
    this.service.nEecxOgwTy(listener);
  }
}
