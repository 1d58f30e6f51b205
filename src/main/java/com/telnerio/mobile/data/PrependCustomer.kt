/*
 * Puts a pending customer, built from the new-customer request under a local id and type name,
 * ahead of the given list, returning a new list.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.NewCustomerRequest

internal class PrependCustomer(
    private val localId: String,
    private val body: NewCustomerRequest,
    private val type: String,
    private val repository: Repository,
) : (List<Customer>) -> List<Customer> {
    /**
     * An empty input yields a one-item list; an existing entry with the same id is kept too.
     */
    override fun invoke(list: List<Customer>): List<Customer> =
        listOf(
            Customer(
                id = localId, name = body.name, typeName = type, area = body.area,
                address = body.address, phone = body.phone, contactPerson = body.contactPerson,
                contactTitle = body.contactTitle,
                status = "Pending", statusText = repository.str(R.string.waiting_to_send),
                pending = true,
            ),
        ) + list
}
