package dralalio.launcher.util

import common.ConsumerResult

/**
 * Callback registry for ConsumerResult values, with no behaviour of its own.
 */
class ConsumerResultHolder : CallbackRegistry<ConsumerResult>()
