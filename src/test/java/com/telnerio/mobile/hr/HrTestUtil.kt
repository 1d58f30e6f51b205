package com.telnerio.mobile.hr

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

/** Waits for text that arrives over HTTP on another thread. */
fun ComposeContentTestRule.awaitText(text: String, substring: Boolean = false, count: Int = 1) {
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().size >= count }
}

/** Scrolls the screen's vertical lazy list to the node with [text] (items off screen are not composed). */
fun ComposeContentTestRule.scrollTo(text: String): SemanticsNodeInteraction {
    onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText(text))
    return onNodeWithText(text)
}

/** Route entries hosted as AppNavHost hosts them. */
fun ComposeContentTestRule.host(start: String, vararg routes: Pair<String, @Composable (NavHostController) -> Unit>) {
    setContent {
        val nav = rememberNavController()
        NavHost(nav, start) { routes.forEach { (route, screen) -> composable(route) { screen(nav) } } }
    }
}
