package app.purchase

/**
 * One shared instance stands for every JSON null.
 */
object NullMarker : JsonPrimitive() {
    /**
     * The literal text written out for a null value.
     */
    override val text = "null"
}
