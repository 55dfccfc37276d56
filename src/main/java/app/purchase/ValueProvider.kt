package app.purchase

abstract class ValueProvider {

    // The companion is itself a provider that delegates to the shared instance
    companion object DefaultValueProvider : ValueProvider() {

        /**
         * Read once when the companion initialises; later changes to AppConfig.provider go unseen.
         */
        private val sharedInstance: ValueProvider =
                AppConfig.provider.valueProvider

        override fun getValue(): Int = sharedInstance.getValue()
    }

    abstract fun getValue(): Int
}
