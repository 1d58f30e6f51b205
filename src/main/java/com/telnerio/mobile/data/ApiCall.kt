/*
 * Runs one API request given as a suspend block and turns every outcome into an ApiResult: a
 * non-null body on success, the repository's error for non-2xx replies, or a network or generic
 * error for thrown failures. Cancellation is caught first and rethrown, because it is itself an
 * Exception and the broad catch would otherwise swallow it.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R

import java.io.IOException
import java.util.concurrent.CancellationException

import retrofit2.Response

internal class ApiCall(
    private val block: suspend (ApiService) -> Response<*>,
    private val repository: Repository,
) {
    suspend fun invoke(): ApiResult<*> {
        val response = try {
            val api = repository.client.api()
            block(api)
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            return ApiResult.Error(UiText.Res(R.string.error_network), network = true)
        } catch (e: Exception) {
            return ApiResult.Error(UiText.Res(R.string.error_generic))
        }
        return try {
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx reply with no body, such as a 204, becomes a generic error carrying that
                // status code.
                if (body != null) ApiResult.Success(body)
                else ApiResult.Error(UiText.Res(R.string.error_generic), code = response.code())
            } else {
                repository.errorOf(response)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            ApiResult.Error(UiText.Res(R.string.error_network), network = true)
        } catch (e: Exception) {
            ApiResult.Error(UiText.Res(R.string.error_generic))
        }
    }
}
