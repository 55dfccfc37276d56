// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which is not served here. The
// Sesame app (ninja.sesame.app.edge) is absent, so the bridge never connects.
package ninja.sesame.lib.bridge.v1;

/** Told whether the user changed the integration state in Sesame's confirmation screen. */
public interface IntegrationOnComplete {
    void onComplete(boolean didChange);
}
