/*
 * Sets up the poker web application: page mounts, markup and debug settings, the game executor as
 * a lifecycle listener, and a session listener that clears logins. Users log in by name through
 * loginUser, which records the normalized name against a bound session id, and the entry is
 * removed when that session is unbound. The static accessors go through Application.get, so they
 * work only on threads where Wicket has attached this application.
 */
package com.myapp.game.card.texasholdem.web.misc;

import com.myapp.game.card.texasholdem.model.WaitingRoom;
import com.myapp.game.card.texasholdem.web.misc.client.GameExecutor;
import com.myapp.game.card.texasholdem.web.pages.GameConfigPage;
import com.myapp.game.card.texasholdem.web.pages.PlayPage;
import com.myapp.game.card.texasholdem.web.pages.SplashPage;
import com.myapp.game.card.texasholdem.web.pages.responsive_01.NewPlayPage;
import com.myapp.game.card.texasholdem.web.pages.responsive_02.NewerPlayPage;
import com.myapp.game.card.texasholdem.web.util.Assets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.wicket.Application;
import org.apache.wicket.ISessionListener;
import org.apache.wicket.Session;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;

public class PokerApplication extends WebApplication {
    private static final Logger logger = Logger.getLogger(PokerApplication.class);
    private final GameExecutor gameExecutor = new GameExecutor();

    /**
     * Maps the normalized name from toUid to the session id and keeps login order. Readers
     * and writers synchronize on the map itself.
     */
    private final Map<String, String> loggedInUsers = new LinkedHashMap<>();

    public static PokerApplication get() {
        return (PokerApplication) Application.get();
    }

    @Override
    public Class<? extends WebPage> getHomePage() {
        return SplashPage.class;
    }

    /**
     * @see org.apache.wicket.Application#init()
     */
    @Override
    public void init() {
        super.init();

        getMarkupSettings().setStripWicketTags(true);
        getDebugSettings().setOutputMarkupContainerClassName(true);
        getDebugSettings().setDevelopmentUtilitiesEnabled(false);

        Assets.enableLessSupport(this);
        Assets.registerBootstrapResources(this);

        // Registering the executor as an application listener is what creates its thread pool
        // after init and stops games and sockets at shutdown.
        getApplicationListeners().add(gameExecutor);

        getSessionListeners().add(new ISessionListener() {
            @Override
            public void onCreated(Session session) {
            }

            @Override
            public void onUnbound(String sessionId) {
                synchronized (loggedInUsers) {
                    loggedInUsers.entrySet().removeIf(e -> {
                        if (e.getValue().equals(sessionId)) {
                            logger.info("Logged out user " + e.getKey() + ". Session: " + sessionId);
                            return true;
                        }
                        return false;
                    });
                }
            }
        });

        mountPage("/welcome", SplashPage.class);
        mountPage("/play", PlayPage.class);
        mountPage("/play2", NewPlayPage.class);
        mountPage("/play3", NewerPlayPage.class);
        mountPage("/configure", GameConfigPage.class);
    }

    @Override
    public PokerSession newSession(Request request, Response response) {
        return new PokerSession(request);
    }

    public static GameExecutor getGameExecutor() {
        return get().gameExecutor;
    }

    public boolean isUserLoggedIn(String userName) {
        synchronized (loggedInUsers) {
            return loggedInUsers.containsKey(toUid(userName));
        }
    }

    /**
     * Trims, lowercases and capitalizes, so "  aLiCe " and "ALICE" both become "Alice" and count
     * as the same name.
     */
    private static String toUid(String userName) {
        return StringUtils.capitalize(StringUtils.lowerCase(StringUtils.trim(userName)));
    }

    /**
     * Returns an error text when the name is taken and null on success.
     */
    public String loginUser(String userName, PokerSession pokerSession) {
        String userNameUid = toUid(userName);
        synchronized (loggedInUsers) {
            if (loggedInUsers.containsKey(userNameUid)) {
                return "Name '" + userNameUid + "' is already taken.";
            }
            // bind gives the session a lasting id before it is stored, and createNewPlayerClient
            // asserts the session is no longer temporary, so this must come first; check and
            // insert share one lock so two logins of the same name cannot both succeed.
            pokerSession.bind();
            loggedInUsers.put(userNameUid, pokerSession.getId());
        }
        pokerSession.createNewPlayerClient(userNameUid);
        logger.info("Logged in user " + userNameUid + ". Session: " + pokerSession.getId());
        return null;
        // success
    }

    private List<WaitingRoom> waitingRooms = new ArrayList<>();

    public static List<WaitingRoom> getWaitingRooms() {
        return get().waitingRooms;
    }
}
