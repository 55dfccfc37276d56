package app.purchase

/**
 * A unit of work submitted at [time]; [refreshable] is refreshed once the work has run.
 */
abstract class BaseTask(@JvmField var time: Long, @JvmField var refreshable: Refreshable) : Runnable
