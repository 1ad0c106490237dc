/*
 * Sends feedback in viewModelScope and reports the outcome. A success posts the server's text to
 * result; an error only shows its message as a toast and leaves result unchanged, so observers of
 * result see successes only.
 */
package com.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.repository.FeedbackRepository
import com.common.core.ToastHelper
import com.zifuai.bean.FeedbackRequest
import com.zifuai.bean.result.ApiResult
import kotlinx.coroutines.launch

class FeedbackViewModel(private val repository: FeedbackRepository) : ViewModel() {

    /** The server's reply to a sent feedback. */
    val result = MutableLiveData<String>()

    fun submitFeedback(request: FeedbackRequest) {
        viewModelScope.launch {
            when (val res = repository.submitFeedback(request)) {
                is ApiResult.Success -> result.value = res.data
                is ApiResult.Error -> ToastHelper.show(res.exception.message)
            }
        }
    }
}
