/*
 * Builds the app's single navigation graph and sends the user into it from three sources: the
 * saved login state at start, session-end events and push-notification taps. Composition runs in a
 * set order. Two long-lived effects start, the update gate is drawn, and the NavHost maps each
 * route string to its screen. Logout from any source goes through navigateClearing, so the back
 * stack is always wiped before login shows. Push taps are handled once each: the pending target is
 * consumed and then routed by internal link first and by notification type second.
 */
package com.telnerio.mobile.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.data.SessionEvents
import com.telnerio.mobile.push.PushRouter
import com.telnerio.mobile.ui.esm.EsmEquipmentScreen
import com.telnerio.mobile.ui.esm.EsmReportScreen
import com.telnerio.mobile.ui.esm.EsmResolveScreen
import com.telnerio.mobile.ui.esm.EsmScreen
import com.telnerio.mobile.ui.esm.EsmTicketScreen
import com.telnerio.mobile.ui.it.ItKbScreen
import com.telnerio.mobile.ui.it.ItNewScreen
import com.telnerio.mobile.ui.it.ItScreen
import com.telnerio.mobile.ui.it.ItTicketScreen
import com.telnerio.mobile.ui.leaves.LeaveNewScreen
import com.telnerio.mobile.ui.login.ChangePasswordScreen
import com.telnerio.mobile.ui.login.LoginScreen
import com.telnerio.mobile.ui.main.MainScreen
import com.telnerio.mobile.ui.notifications.NotificationsScreen
import com.telnerio.mobile.ui.payslips.PayslipScreen
import com.telnerio.mobile.ui.payslips.PayslipsScreen
import com.telnerio.mobile.ui.profile.ProfileScreen
import com.telnerio.mobile.ui.requests.RequestNewScreen
import com.telnerio.mobile.ui.requests.RequestsScreen
import com.telnerio.mobile.ui.team.TeamScreen
import com.telnerio.mobile.ui.tickets.TicketNewScreen
import com.telnerio.mobile.ui.tickets.TicketScreen
import com.telnerio.mobile.ui.tickets.TicketsScreen
import com.telnerio.mobile.ui.visits.CustomerNewScreen
import com.telnerio.mobile.ui.visits.VisitCheckoutScreen
import com.telnerio.mobile.ui.visits.VisitPlanScreen
import com.telnerio.mobile.ui.visits.VisitSyncScreen
import com.telnerio.mobile.ui.visits.VisitTargetScreen
import com.telnerio.mobile.ui.visits.VisitsModeScreen
import com.telnerio.mobile.ui.visits.VisitsScreen

/** Clears the whole back stack and navigates to [route] as the only destination. */
fun NavHostController.navigateClearing(route: String) {
    // Popping up to the graph's own id with inclusive set removes every entry on the stack,
    // including the start destination. The target route then becomes the only entry.
    navigate(route) {
        popUpTo(graph.id) { inclusive = true }
        // This stops a second copy of the route from stacking up if it is already on top.
        launchSingleTop = true
    }
}

/** Single entry point for the whole app. */
@Composable
fun AppNavHost() {
    val nav = rememberNavController()
    val repo = AppGraph.repository
    // It is remembered, so the start route is picked once per composition; logging in or out later
    // does not change it and is handled by explicit navigation instead.
    val start = remember { if (repo.isLoggedIn()) "main" else "login" }

    // When a session-end event arrives, log out and return to login.
    LaunchedEffect(Unit) {
        // Collecting suspends for as long as the host stays composed, so each logout event is
        // handled by this one Unit-keyed effect, with no restart on recomposition.
        SessionEvents.logout.collect {
            repo.logout()
            nav.navigateClearing("login")
        }
    }

    // Shared logout flow: close the session + return to the login screen.
    val logout: () -> Unit = {
        repo.logout()
        nav.navigateClearing("login")
    }

    // App update gate.
    UpdateGate()

    // The value is lifecycle-aware, so a tap that arrives while the app is in the background is
    // routed once the UI is at least started.
    val openTarget by PushRouter.pendingOpen.collectAsStateWithLifecycle()

    // On a push notification tap: go to the matching screen by internal link or notification type.
    LaunchedEffect(openTarget) {
        // A null target means there is nothing to open, which is also the state this effect
        // expects after consumeOpen.
        val target = openTarget ?: return@LaunchedEffect
        // Leading and trailing slashes are stripped, so "/it/tickets/X/" and "it/tickets/X" match
        // the same branches below. The link is read before consumeOpen so it belongs to this
        // target.
        val link = PushRouter.pendingLink?.trim('/')
        // The open is consumed before the login check, so a tap made while logged out is dropped,
        // not replayed after login.
        PushRouter.consumeOpen()
        if (!repo.isLoggedIn()) return@LaunchedEffect
        // Any exception thrown while navigating is caught and dropped, so a bad route ends the tap
        // quietly.
        runCatching {
            // Link branches come first, so a matching internal link wins over the notification
            // type.
            when {
                // "it/tickets/{id}" → IT request detail; general IT screen if the id is invalid.
                link != null && link.startsWith("it/tickets/") -> {
                    val id = link.removePrefix("it/tickets/")
                    // For example, "it/tickets/42" gives the id "42", which is only 2 characters,
                    // so it falls back to the IT screen. An id of 32 or more characters with no
                    // further slash opens the ticket.
                    if (id.length >= 32 && !id.contains('/')) {
                        nav.navigate(Routes.itTicket(id)) { launchSingleTop = true }
                    } else {
                        nav.navigate("it") { launchSingleTop = true }
                    }
                }
                // Other "it" / "it/..." links → general IT screen.
                link != null && (link == "it" || link.startsWith("it/")) -> {
                    nav.navigate("it") { launchSingleTop = true }
                }
                // With no internal link, map by notification type.
                target == "RequestDecision" -> nav.navigate("requests") { launchSingleTop = true }
                target == "LeaveRequest" || target == "Request" -> {
                    nav.navigate("team") { launchSingleTop = true }
                }
                target == "Ticket" -> nav.navigate("tickets") { launchSingleTop = true }
                target == "Service" -> nav.navigate("esm") { launchSingleTop = true }
                // Return to the main screen and open the matching tab.
                target == "LeaveDecision" || target == "Attendance" || target == "Payslip" -> {
                    // With inclusive false, everything above "main" is popped and "main" itself
                    // stays. If "main" is not on the stack, nothing is popped.
                    nav.popBackStack("main", inclusive = false)
                    // The tab is chosen by passing the raw type string on to PushRouter.openTab.
                    PushRouter.openTab(target)
                }
                // Unrecognised type → notifications screen.
                else -> nav.navigate("notifications") { launchSingleTop = true }
            }
        }
    }

    // Routes are plain strings, so the strings passed to navigate elsewhere in this function must
    // match these patterns exactly.
    NavHost(navController = nav, startDestination = start) {
        composable("login") { LoginScreen(nav) }
        // The query argument defaults to false, so a bare "change_password" route also matches.
        composable(
            "change_password?forced={forced}",
            arguments = listOf(navArgument("forced") { type = NavType.BoolType; defaultValue = false }),
        ) { ChangePasswordScreen(nav, onLogout = logout) }
        composable("main") { MainScreen(onLogout = logout, nav = nav) }
        // All three query arguments default to empty strings, so "leave_new" alone opens a blank
        // form.
        composable(
            "leave_new?start={start}&end={end}&sub={sub}",
            arguments = listOf(
                navArgument("start") { type = NavType.StringType; defaultValue = "" },
                navArgument("end") { type = NavType.StringType; defaultValue = "" },
                navArgument("sub") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { LeaveNewScreen(nav) }
        // Both path segments are required, so this route only matches when both ids are given.
        composable(
            "payslip/{runId}/{lineId}",
            arguments = listOf(
                navArgument("runId") { type = NavType.StringType },
                navArgument("lineId") { type = NavType.StringType },
            ),
        ) { PayslipScreen(nav) }
        composable("visit_sync") { VisitSyncScreen(nav) }
        composable("visit_target") { VisitTargetScreen(nav) }
        composable("payslips") { PayslipsScreen(nav) }
        // "visits/{mode}" and "visits" are separate routes: one path segment selects
        // VisitsModeScreen and none selects VisitsScreen.
        composable(
            "visits/{mode}",
            arguments = listOf(navArgument("mode") { type = NavType.StringType }),
        ) { VisitsModeScreen(nav) }
        composable("visits") { VisitsScreen(nav) }
        composable(
            "visit_plan?id={id}&customer={customer}&date={date}",
            arguments = listOf(
                navArgument("id") { type = NavType.StringType; defaultValue = "" },
                navArgument("customer") { type = NavType.StringType; defaultValue = "" },
                navArgument("date") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { VisitPlanScreen(nav) }
        // The id is a required path segment, while the name query argument can be left out and
        // then defaults to empty.
        composable(
            "visit_checkout/{id}?name={name}",
            arguments = listOf(
                navArgument("id") { type = NavType.StringType },
                navArgument("name") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { VisitCheckoutScreen(nav) }
        composable("customer_new") { CustomerNewScreen(nav) }
        composable("requests") { RequestsScreen(nav) }
        composable(
            "request_new/{type}",
            arguments = listOf(navArgument("type") { type = NavType.StringType }),
        ) { RequestNewScreen(nav) }
        composable("tickets") { TicketsScreen(nav) }
        composable("ticket_new") { TicketNewScreen(nav) }
        composable(
            "ticket/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType }),
        ) { TicketScreen(nav) }
        composable("it") { ItScreen(nav) }
        // If the type is left out, it defaults to "Incident".
        composable(
            "it_new?type={type}&asset={asset}&qr={qr}",
            arguments = listOf(
                navArgument("type") { type = NavType.StringType; defaultValue = "Incident" },
                navArgument("asset") { type = NavType.StringType; defaultValue = "" },
                navArgument("qr") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { ItNewScreen(nav) }
        composable(
            "it_ticket/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType }),
        ) { ItTicketScreen(nav) }
        composable("it_kb") { ItKbScreen(nav) }
        // ESM screens.
        composable("esm") { EsmScreen(nav) }
        composable(
            "esm_ticket/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType }),
        ) { EsmTicketScreen(nav) }
        composable(
            "esm_equipment/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType }),
        ) { EsmEquipmentScreen(nav) }
        // Both the ticket id and the visit id are required path segments.
        composable(
            "esm_report/{ticketId}/{visitId}",
            arguments = listOf(
                navArgument("ticketId") { type = NavType.StringType },
                navArgument("visitId") { type = NavType.StringType },
            ),
        ) { EsmReportScreen(nav) }
        composable(
            "esm_resolve/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType }),
        ) { EsmResolveScreen(nav) }
        composable("team") { TeamScreen(nav) }
        composable("notifications") { NotificationsScreen(nav) }
        composable("profile") { ProfileScreen(nav) }
    }
}
