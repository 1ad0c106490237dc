/*
 * Passes a feedback request straight to UserRepository and returns its ApiResult unchanged.
 */
package app.data.repository

import app.data.base.repository.UserRepository
import com.zifuai.bean.FeedbackRequest
import com.zifuai.bean.result.ApiResult

class FeedbackRepository(private val userRepository: UserRepository) {

    suspend fun submitFeedback(request: FeedbackRequest): ApiResult<String> = userRepository.feedback(request)
}
