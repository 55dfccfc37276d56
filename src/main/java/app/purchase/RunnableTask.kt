/*
 * Adapts a Runnable to BaseTask, keeping its time and refreshable.
 */
package app.purchase

internal class RunnableTask(
    @JvmField val block: Runnable,
    time: Long,
    refreshable: Refreshable
) : BaseTask(time, refreshable) {

    /**
     * refresh runs in finally, so it happens even when block throws, and the exception still
     * propagates.
     */
    override fun run() =
        try {
            this.block.run()
        } finally {
            this.refreshable.refresh()
        }

    /**
     * Identifies the block by class name and identity hash.
     */
    override fun toString(): String =
        "Task[" +
                this.block.javaClass.simpleName +
                "@" +
                Integer.toHexString(System.identityHashCode(this.block)) +
                ", " +
                this.time +
                ", " +
                this.refreshable +
                "]"

}
