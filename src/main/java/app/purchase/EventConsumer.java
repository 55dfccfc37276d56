package app.purchase;

/**
 * Receives an action together with the response produced for it.
 */
interface EventConsumer {
  void accept(Action action, Response response);
}
