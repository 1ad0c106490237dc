/*
 * Runs the login in viewModelScope. On success, the phone and the returned token go to
 * LoginHelper.onLogin before loginResult is set, so observers find the login already stored.
 * Errors are passed to loginResult as they are, with no other effect.
 */
package com.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.repository.LoginRemoteDataSource
import com.account.core.LoginHelper
import com.zifuai.bean.LoginData
import com.zifuai.bean.result.ApiResult
import kotlinx.coroutines.launch

/** Logs in with phone and SMS code; a success is stored as the app's login. */
class RemoteLoginViewModel(private val dataSource: LoginRemoteDataSource) : ViewModel() {

    val loginResult = MutableLiveData<ApiResult<LoginData>>()

    fun login(phone: String, code: String) {
        viewModelScope.launch {
            val result = dataSource.login(phone, code)
            if (result is ApiResult.Success) {
                LoginHelper.onLogin(phone, result.data.token)
            }
            loginResult.value = result
        }
    }
}
