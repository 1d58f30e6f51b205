/*
 * Hosts TeamScreen as the manager and decides the first listed request through its confirm dialog.
 * decideFirst waits for at least two Approve or Reject buttons and clicks the first. It types a
 * note when one is given, then confirms in the dialog. The tests check that approving removes one
 * request, and that a rejection without a note is refused with the request kept.
 */
package com.telnerio.mobile.hr

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.team.TeamScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TeamTest {
    @get:Rule(order = 0) val server = ServerRule("manager")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    private fun decideFirst(action: String, note: String) {
        compose.host(Routes.TEAM, Routes.TEAM to { TeamScreen(it) })
        // count = 2 waits until at least two requests are listed, so one remains after the first
        // is decided.
        compose.awaitText(action, count = 2)
        compose.onAllNodesWithText(action).onFirst().performClick()
        if (note.isNotEmpty()) compose.onNodeWithText("Note").performTextInput(note)
        // The dialog ancestor picks the confirm button over the row buttons with the same text.
        compose.onNode(hasText(action) and hasAnyAncestor(isDialog())).performClick()
    }

    @Test fun approvesWithANote() {
        decideFirst("Approve", "Enjoy")
        compose.awaitText("Request approved")
        // A single Approve left shows that the decided request has left the list.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Approve").fetchSemanticsNodes().size == 1 }
        // The remaining request can still be found by scrolling the list.
        compose.scrollTo("Karim Saleh")
    }

    @Test fun rejectWithoutANoteIsRefusedAndKeepsTheRequest() {
        decideFirst("Reject", "")
        compose.awaitText("A note is required to reject")
        // Both Reject buttons remain, so the refused decision kept both requests.
        assertEquals(2, compose.onAllNodesWithText("Reject").fetchSemanticsNodes().size)
    }
}
