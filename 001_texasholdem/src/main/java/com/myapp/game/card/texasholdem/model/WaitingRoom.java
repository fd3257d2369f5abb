/*
 * A password-protected lobby that admits up to playerCount named clients (two by default), kept in
 * join order. Every joined client, including the newcomer, is told each time someone joins.
 */
package com.myapp.game.card.texasholdem.model;

import com.myapp.game.card.texasholdem.client.PlayerClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class WaitingRoom {

    private String password;
    private int playerCount = 2;

    private Map<String, PlayerClient> joinedPlayers = new LinkedHashMap<>();

    public String getPassword() {
        return password;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * setPassword must be called first, because equals is called on the stored password. Checks
     * run in order: password, same client, same name, then capacity. A rejected join changes
     * nothing.
     */
    public void join(PlayerClient client, String name, String password) {
        if(!this.password.equals(password)) {
            throw new IllegalArgumentException("wrong password!");
        }

        if(joinedPlayers.containsValue(client)) {
            throw new IllegalStateException("cannot join twice: " + name);
        }

        if(joinedPlayers.containsKey(name)) {
            throw new IllegalStateException("cannot join twice: " + name);
        }

        if(joinedPlayers.size() >= playerCount) {
            throw new IllegalStateException("room full: " + joinedPlayers.keySet());
        }

        joinedPlayers.put(name, client);
        joinedPlayers.values().forEach(c -> c.notifyMessage(name + " joined."));
    }

    /**
     * Only the lower bound is checked; e.g. 3 lets a third client join before the room reports
     * full.
     */
    public void setPlayerCount(int playerCount) {
        if(playerCount < 2) {
            throw new IllegalArgumentException("no less than 2! " + playerCount);
        }

        this.playerCount = playerCount;
    }
}
