/*
 * Holds two independent Boolean flags in LiveData, one written by setRecord and one by
 * setRecordPlayerOpen, each handed out read-only so only this ViewModel changes them.
 */
package com.app.radio.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class RecordsViewModel : ViewModel() {
    private val recordLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * Starts with no value, so observers see nothing until the first set call.
     */
    private val recordPlayerOpenLiveData: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()

    fun setRecordPlayerOpen(isRecordPlayerOpen: Boolean) {
        recordPlayerOpenLiveData.value = isRecordPlayerOpen
    }

    fun getRecordPlayerOpen(): LiveData<Boolean> {
        return recordPlayerOpenLiveData
    }

    fun setRecord(record: Boolean) {
        recordLiveData.value = record
    }

    fun getRecord(): LiveData<Boolean> {
        return recordLiveData
    }
}
