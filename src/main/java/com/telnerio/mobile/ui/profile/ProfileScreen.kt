/*
 * Shows the signed-in user's profile: name and job details from the repository's shared me flow, a
 * button to the password change route, and lists of trainings and reviews. ProfileViewModel starts
 * all three loads when it is created and exposes them as state flows. ProfileScreen collects them
 * with the lifecycle and rebuilds the LazyColumn whenever any of them changes. The loads run
 * independently, so the header, trainings and reviews can fill in in any order. A failed training
 * or review load simply leaves its list empty.
 */
package com.telnerio.mobile.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.data.model.ReviewItem
import com.telnerio.mobile.data.model.TrainingItem
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.InfoRow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Built once per ViewModel store owner by the factory in ProfileScreen, so the init loads run once
 * per owner rather than on every recomposition.
 */
class ProfileViewModel(private val repo: Repository) : ViewModel() {
    /**
     * The repository's own flow is exposed as is, so whenever the repository changes me this
     * screen updates too, not only after this ViewModel's load.
     */
    val me: StateFlow<Me?> = repo.me
    /**
     * Both lists start empty and only a successful load replaces them. An empty list can therefore
     * mean not loaded yet, failed, or truly none.
     */
    val trainings = MutableStateFlow<List<TrainingItem>>(emptyList())
    val reviews = MutableStateFlow<List<ReviewItem>>(emptyList())

    init {
        // The value loadMe returns is not used here; the screen reads the user only through me.
        viewModelScope.launch { repo.loadMe() }
        // Here and on the next line, any non-Success result fails the safe cast, becomes null and
        // is dropped with no message, leaving the list as it was.
        viewModelScope.launch { (repo.trainings() as? ApiResult.Success)?.let { trainings.value = it.data } }
        viewModelScope.launch { (repo.reviews() as? ApiResult.Success)?.let { reviews.value = it.data } }
    }
}

/** Route `profile`: who I am, my trainings and reviews, and the way to change my password. */
@Composable
fun ProfileScreen(nav: NavHostController) {
    // The factory ignores the requested class and always builds a ProfileViewModel from
    // AppGraph.repository. The unchecked cast holds only because this call asks for a
    // ProfileViewModel.
    val vm: ProfileViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = ProfileViewModel(AppGraph.repository) as T
    })
    // Collected with the lifecycle, so values are not collected while the screen is below the
    // started state.
    val me by vm.me.collectAsStateWithLifecycle()
    val trainings by vm.trainings.collectAsStateWithLifecycle()
    val reviews by vm.reviews.collectAsStateWithLifecycle()
    Scaffold(topBar = { HrTopBar(stringResource(R.string.more_profile), onBack = { nav.popBackStack() }) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Until me arrives, or while it is null, the title is an empty string rather than a
            // placeholder.
            item { Text(me?.fullName ?: "", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
            item { InfoRow(stringResource(R.string.profile_job_title), me?.jobTitle) }
            item { InfoRow(stringResource(R.string.profile_department), me?.departmentName) }
            item { InfoRow(stringResource(R.string.profile_branch), me?.branchName) }
            item { InfoRow(stringResource(R.string.profile_company), me?.companyName) }
            item {
                OutlinedButton({ nav.navigate(Routes.changePassword(false)) }, Modifier.fillMaxWidth()) {
                    Icon(Icons.Outlined.Lock, null)
                    Text(stringResource(R.string.change_password), Modifier.padding(start = 8.dp))
                }
            }
            // The header always shows. The "nothing yet" line appears whenever the list is empty,
            // which includes while loading and after a failed load.
            item { Section(stringResource(R.string.profile_trainings), trainings.isEmpty()) }
            // listOfNotNull drops null parts before the join, so the " • " separator appears only
            // between parts that are present. The trailing text prefers statusText, then status,
            // and is left out when both are null.
            items(trainings) { t ->
                ListItem(
                    headlineContent = { Text(t.title ?: "") },
                    supportingContent = { Text(listOfNotNull(t.provider, Fmt.date(t.startDate)).joinToString(" • ")) },
                    trailingContent = { (t.statusText ?: t.status)?.let { Text(it) } },
                )
            }
            // The headline falls back from title to period to an empty string. A review without a
            // title can therefore show its period twice, in the headline and in the supporting
            // line.
            item { Section(stringResource(R.string.profile_reviews), reviews.isEmpty()) }
            items(reviews) { r ->
                ListItem(
                    headlineContent = { Text(r.title ?: r.period ?: "") },
                    supportingContent = { Text(listOfNotNull(r.period, r.reviewer, r.statusText ?: r.status).joinToString(" • ")) },
                    trailingContent = { Text(Fmt.number(r.score)) },
                )
            }
        }
    }
}

/**
 * Draws a section heading and, when empty is true, a muted "nothing yet" text as well. Callers
 * pass their list's isEmpty().
 */
@Composable
private fun Section(title: String, empty: Boolean) {
    // The top padding separates each section from the rows above it.
    Text(title, Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    if (empty) Text(stringResource(R.string.profile_nothing_yet), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
