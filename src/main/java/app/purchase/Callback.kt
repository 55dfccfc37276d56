package app.purchase

import java.io.IOException

/**
 * Receives the outcome of a Call: an IOException on failure, or a Connection.
 */
public interface Callback {
  /**
   * Called when the call failed with an I/O error.
   */
  public fun onFailure(call: Call, e: IOException)

  /**
   * Called when the call produced a response.
   */
  public fun onResponse(call: Call, response: Connection)
}
