// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which can't
// be had here: a result that completes once and hands it to the listeners added before or after.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> {
    private var complete = false
    private var result: T? = null
    private var exception: Exception? = null
    private val successListeners = mutableListOf<OnSuccessListener<T>>()
    private val failureListeners = mutableListOf<OnFailureListener>()

    val isComplete: Boolean get() = complete
    val isSuccessful: Boolean get() = complete && exception == null

    @Suppress("UNCHECKED_CAST")
    fun setResult(value: T) {
        if (complete) return
        complete = true
        result = value
        successListeners.forEach { it.onSuccess(value) }
    }

    fun setException(e: Exception) {
        if (complete) return
        complete = true
        exception = e
        failureListeners.forEach { it.onFailure(e) }
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (!complete) successListeners += listener else if (exception == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (!complete) failureListeners += listener else exception?.let { listener.onFailure(it) }
        return this
    }

    fun addOnFailureListener(activity: Activity, listener: OnFailureListener): Task<T> = addOnFailureListener(listener)
}
