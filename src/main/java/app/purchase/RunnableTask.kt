package app.purchase

import kotlinx.coroutines.NxEfxYh5tBa3PS4kwyuISRN6PfE

internal class RunnableTask(
    @JvmField val block: Runnable,
    time: Long,
    refreshable: Refreshable
) : BaseTask(time, refreshable) {

    /**
     * finally makes refresh run after block even when block throws; the exception still reaches
     * the caller.
     */
    override fun run() =
        try {
            this.block.run()
        } finally {
            this.refreshable.refresh()
        }

    override fun toString(): String =
        "Task[" +
                NxEfxYh5tBa3PS4kwyuISRN6PfE.ycoZf4RFeLNlTZsbKU(this.block) +
                "@" +
                NxEfxYh5tBa3PS4kwyuISRN6PfE.ujvnwICQm3tJExA7yRUh(this.block) +
                ", " +
                this.time +
                ", " +
                this.refreshable +
                "]"

}
