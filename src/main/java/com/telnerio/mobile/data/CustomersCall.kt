/*
 * Binds a search query to the customers request, as a block run later against a given ApiService.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.Customer

import retrofit2.Response

internal class CustomersCall(
    private val query: String,
) : suspend (ApiService) -> Response<List<Customer>> {
    override suspend fun invoke(api: ApiService): Response<List<Customer>> = api.customers(query)
}
