/*
 * Declares Koin definitions for view models and data-layer objects, where each get() asks the
 * container for a constructor argument by type when that definition is first created.
 */
package app.di.modules

import app.data.repository.FeedbackRepository
import app.data.repository.LoginRemoteDataSource
import app.data.base.repository.UserRepository
import app.feature.auth.repository.LoginRepository
import com.account.ui.login.LoginViewModel
import com.main.viewmodel.FeedbackViewModel
import com.main.viewmodel.RemoteLoginViewModel
import com.vmndsamf.dkakfnkweg.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { RemoteLoginViewModel(get()) }
    viewModel { LoginViewModel(get()) }
    viewModel { SettingsViewModel(get()) }
}

val dataModule = module {
    // single keeps one shared instance for the whole container.
    single { UserRepository() }
    single { FeedbackRepository(get()) }
    single { LoginRemoteDataSource(get()) }
    single { LoginRepository(get()) }
}

/**
 * Loaded as one list so definitions in either module can satisfy get() calls in the other.
 */
val modules = listOf(viewModelModule, dataModule)
