package app.purchase

/** User serial numbers to values (UserHandles). */
typealias SerialToUserMap<T> = android.util.LongSparseArray<T>
