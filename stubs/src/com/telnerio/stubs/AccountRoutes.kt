/*
 * Replacement of the HR server for tests and local runs: sign-in, tokens, password, app version,
 * push registration, profile (me), home dashboard and notifications.
 */
package com.telnerio.stubs

import com.telnerio.mobile.data.model.ChangePasswordRequest
import com.telnerio.mobile.data.model.CountResponse
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.data.model.LoginRequest
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.data.model.NotificationItem
import com.telnerio.mobile.data.model.PushTokenBody
import com.telnerio.mobile.data.model.RefreshRequest
import com.telnerio.mobile.data.model.TokenResponse

fun Routes.authRoutes() {
    open("POST", "auth/login") { c ->
        val body = c.body<LoginRequest>()
        val name = need(body.userName, "userName")
        val password = need(body.password, "password")
        val user = c.state.users.firstOrNull { it.userName.equals(name.trim(), ignoreCase = true) }
        if (user == null || user.password != password) throw HttpError(401, "Wrong user name or password")
        c.state.issueTokens(user).let { (a, r) -> TokenResponse(a, r) }
    }
    open("POST", "auth/refresh") { c ->
        val tokens = c.state.refreshTokens(c.body<RefreshRequest>().refreshToken)
            ?: throw HttpError(401, "Session expired, sign in again")
        TokenResponse(tokens.first, tokens.second)
    }
    post("auth/change-password") { c ->
        val body = c.body<ChangePasswordRequest>()
        val user = c.me
        if (body.currentPassword != user.password) bad("Current password is wrong")
        val pw = need(body.newPassword, "newPassword")
        if (pw.length < 6) bad("New password must have at least 6 characters")
        if (pw == user.password) bad("New password must differ from the current one")
        user.password = pw
        user.mustChangePassword = false
        // Other devices are signed out; this one gets fresh tokens.
        c.state.dropTokens(user.id)
        c.state.issueTokens(user).let { (a, r) -> TokenResponse(a, r) }
    }
    get("app-version") { c -> c.state.appVersion }
    post("push/register") { c ->
        val token = need(c.body<PushTokenBody>().token, "token")
        c.state.pushTokens.getOrPut(c.me.id) { mutableSetOf() } += token
        null
    }
    // Carries the token captured before sign-out, which may have expired meanwhile.
    open("POST", "push/unregister") { c ->
        val user = c.state.userForBearer(c.header("Authorization"), allowExpired = true)
        c.state.pushTokens[user.id]?.remove(c.body<PushTokenBody>().token)
        null
    }
    get("me") { c -> c.me.toMe() }
    get("home") { c ->
        val u = c.me
        HomeData(
            today = c.state.todayAttendance(u),
            balances = c.state.balances(u, c.state.today().year),
            lastPayslip = Seed.payslips(u.id, c.state.today()).maxByOrNull { it.runId }?.summary(),
            unreadNotifications = c.state.notes.count { it.userId == u.id && !it.read },
            pendingTeamRequests = if (u.isManager) c.state.teamRequests(u).size else 0,
        )
    }

    get("notifications") { c ->
        val take = c.query("take")?.toIntOrNull() ?: 50
        c.state.notes.filter { it.userId == c.me.id }.sortedByDescending { it.createdAt }.take(take).map {
            NotificationItem(
                id = it.id, title = it.title, body = it.body, type = it.type, link = it.link,
                isRead = it.read, createdAt = it.createdAt,
            )
        }
    }
    get("notifications/unread-count") { c -> CountResponse(c.state.notes.count { it.userId == c.me.id && !it.read }) }
    post("notifications/{id}/read") { c ->
        (c.state.notes.firstOrNull { it.id == c.path("id") && it.userId == c.me.id } ?: notFound("Notification")).read = true
        null
    }
    post("notifications/read-all") { c ->
        c.state.notes.filter { it.userId == c.me.id }.forEach { it.read = true }
        null
    }
}

private fun User.toMe() = Me(
    fullName = fullName,
    jobTitle = jobTitle,
    departmentName = department,
    branchName = "Head office",
    companyName = Seed.COMPANY,
    mobileAttendance = mobileAttendance,
    canPunch = mobileAttendance != "None",
    fieldVisits = fieldVisits,
    it = it,
    esm = esm,
    isManager = isManager,
    mustChangePassword = mustChangePassword,
    attendanceOnly = attendanceOnly,
    showHome = showHome,
    showAttendance = showAttendance,
    showLeaves = showLeaves,
    showPayslips = showPayslips,
)
