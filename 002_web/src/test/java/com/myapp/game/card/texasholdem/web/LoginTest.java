/*
 * Runs PokerApplication in WicketTester to check logging in from the splash page. Other pages send
 * a visitor without a login back there, and the nickname form rejects empty and too-short names. A
 * name is trimmed and matched without regard to case when checking whether it is taken, and
 * logging out frees it once the session is unbound. PlayPageTest shares login.
 */
package com.myapp.game.card.texasholdem.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.myapp.game.card.texasholdem.web.misc.PokerApplication;
import com.myapp.game.card.texasholdem.web.misc.PokerSession;
import com.myapp.game.card.texasholdem.web.pages.GameConfigPage;
import com.myapp.game.card.texasholdem.web.pages.PlayPage;
import com.myapp.game.card.texasholdem.web.pages.SplashPage;

import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginTest {

	private PokerApplication application;
	private WicketTester tester;

	@Before
	public void setUp() {
		application = new PokerApplication();
		// The second argument is the base path of the mock servlet context the tester runs in.
		tester = new WicketTester(application, "target/assets");
	}

	@After
	public void tearDown() {
		tester.destroy();
	}

	/**
	 * Fills in and submits the splash page's login form. The page rendered afterwards shows
	 * whether the login worked.
	 */
	static void login(WicketTester tester, String nickname) {
		tester.startPage(SplashPage.class);
		FormTester form = tester.newFormTester("loginForm");
		form.setValue("nickname", nickname);
		form.submit();
	}

	@Test
	public void pagesOtherThanTheHomePageNeedALogin() {
		tester.startPage(GameConfigPage.class);
		tester.assertRenderedPage(SplashPage.class);
		tester.startPage(PlayPage.class);
		tester.assertRenderedPage(SplashPage.class);
	}

	@Test
	public void theHomePageRenderedAgainShowsALoginMadeMeanwhile() {
		SplashPage home = tester.startPage(SplashPage.class);
		tester.assertVisible("loginForm");

		// the same session logs in from another tab
		assertNull(application.loginUser("bob", PokerSession.get()));

		// Renders the same page instance again rather than a new one, so the page must check the
		// login again at render time.
		tester.startPage(home);
		tester.assertInvisible("loginForm");
		tester.assertVisible("menuItems");
	}

	@Test
	public void loginRefusesBadAndTakenNamesAndLogoutFreesTheName() {
		login(tester, "");
		tester.assertRenderedPage(SplashPage.class);
		tester.assertErrorMessages("'nickname' is required.");

		login(tester, "al");
		tester.assertErrorMessages("The value of 'nickname' is not between 3 and 16 characters long.");

		login(tester, " alice ");
		tester.assertRenderedPage(GameConfigPage.class);

		// another session asking for the name in other case and with spaces
		assertTrue(application.isUserLoggedIn("ALICE"));
		// The refusal names the stored form "Alice", so " alice " was trimmed and capitalized when
		// it logged in.
		assertEquals("Name 'Alice' is already taken.", application.loginUser(" ALICE", PokerSession.get()));

		String sessionId = tester.getSession().getId();
		// The first menu item of a logged-in page logs out here.
		tester.clickLink("menuItems:0:menuItem");
		tester.assertRenderedPage(SplashPage.class);
		tester.assertVisible("loginForm");
		// what a servlet container does once the invalidated session is unbound; the mock doesn't
		application.sessionUnbound(sessionId);
		assertFalse(application.isUserLoggedIn("Alice"));

		login(tester, "Alice");
		tester.assertRenderedPage(GameConfigPage.class);
	}
}
