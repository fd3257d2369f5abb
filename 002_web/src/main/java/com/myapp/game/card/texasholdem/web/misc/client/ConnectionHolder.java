/*
 * Remembers which web socket belongs to a page, by session id and page id, and looks the live
 * connection up in Wicket's connection registry on each call instead of keeping it. A stale holder
 * therefore fails at send time rather than writing to a closed socket.
 */
package com.myapp.game.card.texasholdem.web.misc.client;

import org.apache.commons.lang3.StringUtils;
import org.apache.wicket.Application;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.protocol.ws.WebSocketSettings;
import org.apache.wicket.protocol.ws.api.IWebSocketConnection;
import org.apache.wicket.protocol.ws.api.registry.IWebSocketConnectionRegistry;
import org.apache.wicket.protocol.ws.api.registry.PageIdKey;

final class ConnectionHolder {
    private final String sessionId;
    private final Application application;
    private final PageIdKey pageIdKey;
    private final IWebSocketConnectionRegistry registry;

    ConnectionHolder(WebPage webPage) {
        int pageId = webPage.getPageId();
        String sessionId = webPage.getSession().getId();
        Application application = webPage.getApplication();

        // These checks run only when assertions are enabled.
        assert pageId >= 0 :pageId;
        assert StringUtils.isNotBlank(sessionId);
        assert application != null;

        this.pageIdKey = new PageIdKey(pageId);
        this.application = application;
        this.sessionId = sessionId;
        this.registry = WebSocketSettings.Holder.get(application).getConnectionRegistry();
    }

    /**
     * Throws unless the registry has a connection for this page and that connection is still open.
     */
    IWebSocketConnection getConnection() {
        IWebSocketConnection c = registry.getConnection(application, sessionId, pageIdKey);
        if (c != null && c.isOpen()) {
            return c;
        }
        throw new RuntimeException("No open connection found. " + toString());
    }

    @Override
    public String toString() {
        return "Session: " + sessionId + ", pageId: " + this.pageIdKey.hashCode();
    }
}
