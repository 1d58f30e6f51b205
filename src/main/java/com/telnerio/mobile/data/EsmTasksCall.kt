package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.EsmTask
import retrofit2.Response

// Asks for finished tasks with "done"; otherwise sends no filter.
suspend fun esmTasksCall(service: ApiService, done: Boolean): Response<List<EsmTask>> =
    service.esmTasks(if (done) "done" else null)
