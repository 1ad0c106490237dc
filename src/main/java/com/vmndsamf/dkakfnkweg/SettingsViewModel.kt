/*
 * Asks UserRepository for the version config inside viewModelScope. Success is published to
 * versionResult for the screen to observe. An error only shows a toast and leaves versionResult
 * unchanged. The coroutine is cancelled with the view model, so a late reply is dropped.
 */
package com.vmndsamf.dkakfnkweg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.base.repository.UserRepository
import com.common.core.ToastHelper
import com.zifuai.bean.ConfigRequest
import com.zifuai.bean.ConfigResult
import com.zifuai.bean.result.ApiResult
import kotlinx.coroutines.launch

class SettingsViewModel(private val userRepository: UserRepository) : ViewModel() {

    /** The server's version config. */
    val versionResult = MutableLiveData<ConfigResult>()

    fun checkVersion(request: ConfigRequest) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, which the direct value assignment below
            // requires.
            when (val result = userRepository.getUpdateStatus(request)) {
                is ApiResult.Success -> versionResult.value = result.data
                is ApiResult.Error -> ToastHelper.show(result.exception.message)
            }
        }
    }
}
