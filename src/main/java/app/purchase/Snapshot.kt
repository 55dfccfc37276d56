/*
 * Marker interfaces for the kinds of result a task keeps, plus an accessor interface for something
 * that holds two of them.
 */
package app.purchase

/**
 * Results kept by a TimedItem.
 */
interface TaskResult

interface SecondaryResult

interface TertiaryResult

/**
 * Something holding a secondary and a tertiary result.
 */
interface Snapshot {
    fun getSecondary(): SecondaryResult

    fun getTertiary(): TertiaryResult
}
