/*
 * Sends the SMS-code request in viewModelScope and posts the ApiResult to smsResult for the screen
 * to observe.
 */
package com.account.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.repository.LoginRemoteDataSource
import com.zifuai.bean.result.ApiResult
import kotlinx.coroutines.launch

/** Asks the backend to send an SMS code to a phone. */
class LoginViewModel(private val dataSource: LoginRemoteDataSource) : ViewModel() {

    val smsResult = MutableLiveData<ApiResult<Any>>()

    fun sendCode(phone: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so value can be set directly. Each request
            // sets one value, and a later result replaces an earlier one.
            smsResult.value = dataSource.sendCode(phone)
        }
    }
}
