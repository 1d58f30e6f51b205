/*
 * Runs the payslip and request screens inside a small nav host built by host, signed in as the
 * employee against the stub server. One test opens last month's payslip from the list and checks
 * its lines. The other files a salary advance from an empty request list, then cancels it,
 * following its status from Pending to Cancelled.
 */
package com.telnerio.mobile.hr

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.payslips.PayslipScreen
import com.telnerio.mobile.ui.payslips.PayslipsScreen
import com.telnerio.mobile.ui.requests.RequestNewScreen
import com.telnerio.mobile.ui.requests.RequestsScreen
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class EmployeeRequestsTest {
    @get:Rule(order = 0) val server = ServerRule("employee")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    @Test fun opensLastMonthsPayslip() {
        // Only the list and detail routes are registered, so the list can reach the detail and no
        // other screen.
        compose.host(Routes.PAYSLIPS, Routes.PAYSLIPS to { PayslipsScreen(it) }, Routes.PAYSLIP to { PayslipScreen(it) })
        val last = YearMonth.now().minusMonths(1)
        // The name is built from the month before the current one; a January run gives December of
        // the previous year.
        val name = "Salary ${last.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} ${last.year}"
        compose.awaitText(name)
        compose.onNodeWithText(name).performClick()
        compose.awaitText("Basic salary")
        compose.onNodeWithText("Social insurance").assertExists()
    }

    @Test fun filesAnAdvanceAndCancelsIt() {
        compose.host(Routes.REQUESTS, Routes.REQUESTS to { RequestsScreen(it) }, Routes.REQUEST_NEW to { RequestNewScreen(it) })
        // The list starts empty, so the Pending and Cancelled seen later belong to this advance.
        compose.awaitText("No requests")
        // useUnmergedTree finds the text even when it sits inside a merged button node.
        compose.onNodeWithText("New request", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Salary advance").performClick()
        compose.onNodeWithText("Amount").performTextInput("500")
        compose.onNodeWithText("Reason").performTextInput("Rent")
        compose.onNodeWithText("Submit").performClick()
        compose.awaitText("Pending")
        compose.onNodeWithText("Cancel request").performClick()
        compose.awaitText("Cancelled")
    }
}
