/*
 * Runs an API request whose reply body is not needed and maps it to an ApiResult: Unit on success,
 * the repository's error for non-2xx codes, and network or generic errors for thrown exceptions,
 * with cancellation rethrown.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R

import java.io.IOException
import java.util.concurrent.CancellationException

import okhttp3.ResponseBody

import retrofit2.Response

internal class ApiUnitCall(
    private val block: suspend (ApiService) -> Response<ResponseBody>,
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
                // The unread body is closed so its connection can be released; a null body is
                // skipped.
                response.body()?.close()
                ApiResult.Success(Unit)
            } else repository.errorOf(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            ApiResult.Error(UiText.Res(R.string.error_network), network = true)
        } catch (e: Exception) {
            ApiResult.Error(UiText.Res(R.string.error_generic))
        }
    }
}
