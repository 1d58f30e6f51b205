/*
 * Builds the signed-in shell: a bottom navigation bar, a top bar with refresh and notification
 * actions, and a content area that switches on the selected tab. A `MainViewModel` supplies the
 * current profile, the unread count and the pending-team count as flows, and these drive the
 * badges and which bar items are shown. The selected tab is kept as the enum constant's name in
 * saveable state and turned back into a `MainTab` on each composition. One shared `refresh` flow
 * carries reload requests from the refresh button and from push events, and each tab filters them
 * through `OnRefreshRequest`. The first `MainScreen` overload maps the shell's callbacks to
 * navigation routes, and the second one builds the UI.
 */
package com.telnerio.mobile.ui.main

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.BeachAccess
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Badge
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.push.PushManager
import com.telnerio.mobile.push.PushRouter
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.attendance.AttendanceTab
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.home.HomeTab
import com.telnerio.mobile.ui.leaves.LeavesTab
import com.telnerio.mobile.ui.more.MoreTab
import com.telnerio.mobile.ui.payslips.PayslipsTab
import com.telnerio.mobile.ui.visits.VisitsTab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Runs [action] whenever [tab] is emitted on [bus], i.e. when that tab
 * should re-fetch its data.
 */
@Composable
fun OnRefreshRequest(bus: Flow<MainTab>, tab: MainTab, action: () -> Unit) {
    // Wrapping the lambda lets the running collector always call the latest `action` without
    // restarting, even though callers pass a new lambda on each recomposition.
    val current = rememberUpdatedState(action)
    // The effect restarts only when `bus` or `tab` changes, and it stops collecting when this
    // composable leaves composition.
    LaunchedEffect(bus, tab) {
        // Requests for other tabs are ignored. For example, emitting `Leaves` while the Home tab
        // collects does nothing.
        bus.collect { if (it == tab) current.value() }
    }
}

internal fun readMe(me: State<Me?>): Me? = me.value

internal fun setTabName(tabName: MutableState<String>, name: String) { tabName.value = name }

internal fun readTabName(tabName: MutableState<String>): String = tabName.value

/**
 * Stores the enum name rather than the enum, matching the saveable `tabName` state that
 * `MainScreen` decodes with `MainTab.valueOf`.
 */
internal fun selectTab(tab: MainTab, tabName: MutableState<String>) { tabName.value = tab.name }

/** The bar icon of [tab]; More carries the pending-team badge. */
@Composable
internal fun tabIcon(tab: MainTab, pendingTeam: State<Int>) {
    // The `Box` lets the badge sit over the icon.
    Box {
        Icon(tab.icon, contentDescription = null)
        // Reading `.value` inside the composable subscribes it to count changes, so the badge
        // recomposes when the count moves.
        val count = pendingTeam.value
        if (tab == MainTab.More && count > 0) {
            // Counts are capped for display: 7 shows "7" and 150 shows "99+". A count of zero
            // shows no badge.
            Badge { Text(if (count > 99) "99+" else count.toString()) }
        }
    }
}

@Composable
internal fun tabLabel(tab: MainTab) {
    // The label uses the same string resource as the top-bar title for that tab.
    Text(stringResource(tab.titleRes))
}

/** Route entry of `main`: maps the shell's callbacks to the app's routes. */
@Composable
fun MainScreen(onLogout: () -> Unit, nav: NavHostController) {
    // Each callback navigates to a fixed or parameterised route on `nav`. `onLogout` is passed
    // through unchanged.
    MainScreen(
        onOpenNotifications = { nav.navigate(Routes.NOTIFICATIONS) },
        onOpenTeam = { nav.navigate(Routes.TEAM) },
        onOpenProfile = { nav.navigate(Routes.PROFILE) },
        onOpenRequests = { nav.navigate(Routes.REQUESTS) },
        onOpenTickets = { nav.navigate(Routes.TICKETS) },
        onOpenVisits = { nav.navigate(Routes.VISITS) },
        onVisitsRoute = { nav.navigate(it) },
        onVisitCheckOut = { id, name -> nav.navigate(Routes.visitCheckOut(id, name)) },
        onOpenPayslips = { nav.navigate(Routes.PAYSLIPS) },
        onOpenEsm = { nav.navigate(Routes.ESM) },
        onOpenIt = { nav.navigate(Routes.IT) },
        onOpenPayslip = { runId, lineId -> nav.navigate(Routes.payslip(runId, lineId)) },
        onNewLeave = { nav.navigate(Routes.leaveNew()) },
        onNewLeaveFrom = { from, to, sub -> nav.navigate(Routes.leaveNew(from, to, sub)) },
        onForceChangePassword = { nav.navigate(Routes.changePassword(true)) },
        onLogout = onLogout,
    )
}

@Composable
fun MainScreen(
    onOpenNotifications: () -> Unit,
    onOpenTeam: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenRequests: () -> Unit,
    onOpenTickets: () -> Unit,
    onOpenVisits: () -> Unit,
    onVisitsRoute: (String) -> Unit = {},
    onVisitCheckOut: (String, String) -> Unit = { _, _ -> },
    onOpenPayslips: () -> Unit = {},
    onOpenEsm: () -> Unit = {},
    onOpenIt: () -> Unit = {},
    onOpenPayslip: (String, String) -> Unit,
    onNewLeave: () -> Unit,
    onNewLeaveFrom: (from: String, to: String, substituteId: String) -> Unit,
    onForceChangePassword: () -> Unit,
    onLogout: () -> Unit,
) {
    // `viewModel` calls the factory only when no `MainViewModel` exists yet for the current owner,
    // so the view model and its repository survive recomposition.
    val vm: MainViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The unchecked cast is correct only because this factory is asked for
                // `MainViewModel` alone.
                return MainViewModel(AppGraph.repository) as T
            }
        }
    )
    // The `State` object is kept as well as the delegated value because `UnreadBadgesListener`
    // receives the state holder itself.
    val meState = vm.me.collectAsStateWithLifecycle()
    val me by meState
    val unread by vm.unread.collectAsStateWithLifecycle()
    val pendingTeam by vm.pendingTeam.collectAsStateWithLifecycle()
    // Saving the name string rather than the enum keeps the state saveable across configuration
    // changes. Home is the default tab.
    val tabNameState = rememberSaveable { mutableStateOf(MainTab.Home.name) }
    var tabName by tabNameState
    // `valueOf` throws on an unknown name, so every write to `tabName` in this function uses a
    // `MainTab` constant's `name`.
    val tab = MainTab.valueOf(tabName)
    val snackbar = remember { SnackbarHostState() }
    // With no replay, a tab sees only requests emitted after it starts collecting. `tryEmit` never
    // suspends: it buffers up to 4 pending requests for slow collectors and drops a request when
    // that buffer is full.
    val refresh = remember { MutableSharedFlow<MainTab>(extraBufferCapacity = 4) }

    // Load badge counts as soon as the shell is shown.
    LaunchedEffect(Unit) { vm.refreshBadges() }

    // Push-token registration + POST_NOTIFICATIONS (Android 13+) — ask once.
    val ctx = LocalContext.current
    // The permission result is not used. The request is made only so that OS notifications can
    // appear.
    val notifPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* granted or not — we just can't show OS notifications without it */ }
    // This runs once each time the shell enters composition: it registers for push, then may ask
    // for the notification permission.
    LaunchedEffect(Unit) {
        PushManager.ensureRegistered()
        // The permission is asked only on Android 13 or later, only when `PushManager` has not yet
        // recorded an ask, and only when `needsPermission` reports it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !PushManager.askedPermission &&
            PushManager.needsPermission(ctx)
        ) {
            // The flag is set before launching so that later entries into the shell do not ask
            // again, whatever the user answers.
            PushManager.askedPermission = true
            notifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Live FCM pushes while the app is open.
    LaunchedEffect(Unit) {
        // Every received push refreshes badges first. Leave, attendance and payslip pushes then
        // switch to their tab and request a reload. An announcement reloads Home without switching
        // tabs. Any other value only refreshes badges.
        PushRouter.received.collect { p ->
            vm.refreshBadges()
            when (p) {
                "LeaveDecision" -> { tabName = MainTab.Leaves.name; refresh.tryEmit(MainTab.Leaves) }
                "Attendance" -> { tabName = MainTab.Attendance.name; refresh.tryEmit(MainTab.Attendance) }
                "Payslip" -> { tabName = MainTab.Payslips.name; refresh.tryEmit(MainTab.Payslips) }
                "Announcement" -> refresh.tryEmit(MainTab.Home)
            }
        }
    }

    // Tap on a push notification → switch tab.
    val pendingTab by PushRouter.pendingTab.collectAsStateWithLifecycle()
    // This is keyed on the pending value, so it runs again whenever a notification tap sets a new
    // one.
    LaunchedEffect(pendingTab) {
        // A null or unrecognised value returns early without consuming it or changing the tab.
        val tab = when (pendingTab) {
            "LeaveDecision" -> MainTab.Leaves
            "Attendance" -> MainTab.Attendance
            "Payslip" -> MainTab.Payslips
            else -> null
        } ?: return@LaunchedEffect
        // The pending tab is consumed only for the three recognised values. The shell then
        // switches to that tab, asks it to reload and refreshes the badges.
        PushRouter.consumeTab()
        tabName = tab.name
        refresh.tryEmit(tab)
        vm.refreshBadges()
    }

    // Refresh pending-team badge whenever manager opens the shell.
    LaunchedEffect(me?.isManager) {
        if (me?.isManager == true) vm.refreshBadges()
    }

    // Force change-password interceptor: when the profile reports the flag
    // we navigate to the change-password screen.
    LaunchedEffect(me?.mustChangePassword) {
        // This is keyed on the flag, so navigation fires when the flag becomes true or when the
        // shell re-enters composition with it still true, not on every recomposition.
        if (me?.mustChangePassword == true) {
            onForceChangePassword()
        }
    }

    // The title, the floating action button and the content all follow the same `tab` value
    // decoded above.
    Scaffold(
        topBar = {
            HrTopBar(
                title = stringResource(tab.titleRes),
                actions = {
                    IconButton(onClick = {
                        refresh.tryEmit(tab)
                        vm.refreshBadges()
                    }) {
                        // The refresh action asks only the visible tab to reload, then refreshes
                        // both badge counts.
                        Icon(Icons.Outlined.Refresh, contentDescription = "Refresh")
                    }
                    IconButton(onClick = onOpenNotifications) {
                        Box {
                            Icon(Icons.Outlined.Notifications, contentDescription = "Notifications")
                            // The unread badge uses the same zero-hidden, "99+" cap as the tab
                            // badges.
                            if (unread > 0) {
                                Badge(modifier = Modifier.padding(top = 0.dp)) {
                                    Text(if (unread > 99) "99+" else unread.toString())
                                }
                            }
                        }
                    }
                }
            )
        },
        bottomBar = {
            NavigationBar {
                // Copying the delegated `me` to a local allows the smart cast to non-null below.
                val meValue = me
                // Until the profile loads, the bar has no items at all, not even More.
                if (meValue != null) {
                    // Home, Attendance, Visits, Leaves and Payslips appear only when the matching
                    // profile flag is true. Each item's `onClick` writes the tab's name to the
                    // saved state.
                    if (meValue.showHome) {
                        NavigationBarItem(
                            selected = tab == MainTab.Home,
                            onClick = { tabName = MainTab.Home.name },
                            icon = { Icon(Icons.Outlined.Dashboard, contentDescription = null) },
                            label = { Text(stringResource(R.string.tab_home)) }
                        )
                    }
                    if (meValue.showAttendance) {
                        NavigationBarItem(
                            selected = tab == MainTab.Attendance,
                            onClick = { tabName = MainTab.Attendance.name },
                            icon = { Icon(Icons.Outlined.Fingerprint, contentDescription = null) },
                            label = { Text(stringResource(R.string.tab_attendance)) }
                        )
                    }
                    if (meValue.fieldVisits) {
                        NavigationBarItem(
                            selected = tab == MainTab.Visits,
                            onClick = { tabName = MainTab.Visits.name },
                            icon = { Icon(Icons.Outlined.Place, contentDescription = null) },
                            label = { Text(stringResource(R.string.tab_visits)) },
                        )
                    }
                    if (meValue.showLeaves) {
                        NavigationBarItem(
                            selected = tab == MainTab.Leaves,
                            onClick = { tabName = MainTab.Leaves.name },
                            icon = { Icon(Icons.Outlined.BeachAccess, contentDescription = null) },
                            label = { Text(stringResource(R.string.tab_leaves)) }
                        )
                    }
                    if (meValue.showPayslips) {
                        NavigationBarItem(
                            selected = tab == MainTab.Payslips,
                            onClick = { tabName = MainTab.Payslips.name },
                            icon = { Icon(Icons.Outlined.ReceiptLong, contentDescription = null) },
                            label = { Text(stringResource(R.string.tab_payslips)) }
                        )
                    }
                    // More is the only item shown for every loaded profile.
                    NavigationBarItem(
                        selected = tab == MainTab.More,
                        onClick = { tabName = MainTab.More.name },
                        icon = {
                            Box {
                                Icon(Icons.Outlined.Menu, contentDescription = null)
                                // Surface the manager-approval backlog as a badge
                                // on the More tab.
                                if (pendingTeam > 0) {
                                    // This badge shows the pending-team count with the same 99 cap
                                    // as the notification badge.
                                    Badge(modifier = Modifier.padding(top = 0.dp)) {
                                        Text(if (pendingTeam > 99) "99+" else pendingTeam.toString())
                                    }
                                }
                            }
                        },
                        label = { Text(stringResource(R.string.tab_more)) }
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            if (tab == MainTab.Leaves) {
                // The new-leave button appears only while the Leaves tab is selected.
                ExtendedFloatingActionButton(
                    onClick = onNewLeave,
                    icon = { Icon(Icons.Outlined.Add, contentDescription = null) },
                    text = { Text(stringResource(R.string.leaves_new_cta)) }
                )
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Only the selected tab's content is composed, so switching tabs disposes the previous
            // tab and its `OnRefreshRequest` collector.
            when (tab) {
                // The Home tab gets `tabNameState` through its tab-selection callbacks, so actions
                // inside Home can switch the shell's tab. `UnreadBadgesListener` gets the view
                // model and the profile state.
                MainTab.Home -> HomeTab(
                    me = me,
                    refreshBus = refresh,
                    onOpenPunch = SelectAttendanceTab(tabNameState),
                    onOpenPayslip = onOpenPayslip,
                    onOpenTeam = onOpenTeam,
                    onOpenLeaves = SelectLeavesTab(tabNameState),
                    onCounts = UnreadBadgesListener(vm, meState),
                    onOpenVisits = SelectVisitsTab(tabNameState),
                    onOpenEsm = onOpenEsm,
                    onOpenIt = onOpenIt,
                )
                // Attendance, Visits and Leaves share the shell's snackbar host and refresh flow.
                MainTab.Attendance -> AttendanceTab(refresh, snackbar)
                MainTab.Visits -> VisitsTab(refresh, snackbar, onVisitsRoute, onVisitCheckOut)
                // `PlannedLeaveSelected` wraps `onNewLeaveFrom`, which opens the new-leave route
                // with the from date, to date and substitute.
                MainTab.Leaves -> LeavesTab(refresh, snackbar,
                    openRequests = onOpenRequests,
                    onSubmitFromRecommendation = PlannedLeaveSelected(onNewLeaveFrom))
                MainTab.Payslips -> PayslipsTab(refresh, onOpenPayslip)
                // More shows the same counts as the badges. Its services action switches back to
                // the Home tab instead of navigating.
                MainTab.More -> MoreTab(
                    me = me,
                    pendingTeam = pendingTeam,
                    notifications = unread,
                    onOpenTeam = onOpenTeam,
                    onOpenNotifications = onOpenNotifications,
                    onOpenProfile = onOpenProfile,
                    onOpenRequests = onOpenRequests,
                    onOpenTickets = onOpenTickets,
                    onOpenServices = { tabName = MainTab.Home.name },
                    onOpenPayslips = onOpenPayslips,
                    onOpenEsm = onOpenEsm,
                    onOpenIt = onOpenIt,
                    onLogout = onLogout,
                )
            }
        }
    }
}
