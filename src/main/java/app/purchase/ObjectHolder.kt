package app.purchase

/** A mutable box for one value of any type. */
class ObjectHolder(@JvmField var value: Any? = null)
