/*
 * Checks login, the dashboard figures and both ways back to the login screen. The first test logs
 * in after registering two patients and reads every dashboard line. The second sees two refusals,
 * for a wrong password and for an unpaid clinic, and confirms no token is saved. The third covers
 * a stale saved token and an explicit log out.
 */
package com.telmevio.clinic

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Test

/** Log in, the dashboard, log out, and the refusals they rest on. */
class StaffTest : AppTest() {
    @Test fun logInShowsTheDashboardFigures() {
        val token = apiToken()
        register(token, "Ravi Kumar", listOf(300.0, 650.0), discount = 50.0, advance = 400.0)
        register(token, "Meena Das", listOf(550.0), advance = 550.0)
        logIn()
        // Today's collection of 950 is the two advances, 400 and 550, and only the first patient
        // still owes 500.
        waitText("Today's patients: 2")
        for (s in listOf("Today's collection: ₹950.00", "Month's collection: ₹950.00", "Total due: ₹500.00 (1)",
            "Total patients: 2", "WhatsApp credits: 250", "Meena Das", "Due ₹500.00", "Asha Rao · staff · City Lab")) waitText(s)
    }

    @Test fun refusedLoginsShowTheServersMessage() {
        logIn("nope")
        // A wrong password gets the server's own wording.
        waitText("Wrong username or password")
        rule.onNodeWithText("Password").performTextClearance()
        type("Password", "lab123")
        click("Log in") // the clinic was never paid up
        waitText("Subscription expired, please renew")
        // A refused login saves no token.
        assertEquals("", Session.token(ctx))
    }

    @Test fun lostSessionAndLogOutReturnToLogin() {
        // A stale token makes the app start past login. The dashboard call's refusal then sends it
        // back and wipes the session.
        Session.save(ctx, "stale", "Asha Rao", "City Lab", "staff")
        rule.activityRule.scenario.recreate()
        waitText("Log in")
        assertEquals("", Session.token(ctx))
        apiToken()
        logIn()
        waitText("Total patients: 0")
        // Logging out must also empty the saved token.
        click("Log out")
        waitText("Log in")
        assertEquals("", Session.token(ctx))
    }
}
