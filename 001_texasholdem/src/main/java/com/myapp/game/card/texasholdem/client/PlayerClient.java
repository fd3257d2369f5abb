/*
 * Base for player clients. The game side sets a GameDto and a ClientPlayerDto through the final
 * setters, then asks for actions and sends events and messages through the three abstract methods.
 * Until the setters run, getGame and getPlayer return the shared DUMMY snapshots rather than null.
 */
package com.myapp.game.card.texasholdem.client;

import com.myapp.game.card.texasholdem.dto.ClientPlayerDto;
import com.myapp.game.card.texasholdem.dto.GameDto;
import com.myapp.game.card.texasholdem.model.BetAction;
import com.myapp.game.card.texasholdem.model.GameEventOccurence;

public abstract class PlayerClient {
	// Placeholder client that does nothing and never acts.
	public static final PlayerClient DUMMY = new PlayerClient() {
		@Override
		public BetAction askForAction() {
			return null;
		}

		@Override
		public void onGameEvent(GameEventOccurence dto) {
		}

		@Override
		public void notifyMessage(String message) {
		}
	};
	
	private GameDto gameDto = GameDto.DUMMY;
	private ClientPlayerDto clientPlayerDto = ClientPlayerDto.DUMMY;
	
	public final GameDto getGame() {
		return this.gameDto;
	}
	
	public final ClientPlayerDto getPlayer() {
		return this.clientPlayerDto;
	}
	
	public final void setGameDto(GameDto gameDto) {
		this.gameDto = gameDto;
	}
	
	public final void setClientPlayerDto(ClientPlayerDto clientPlayerDto) {
		this.clientPlayerDto = clientPlayerDto;
	}
	
	/**
	 * Only this method declares a checked Exception, so callers must handle it.
	 */
	public abstract BetAction askForAction() throws Exception;
	public abstract void onGameEvent(GameEventOccurence dto);
	public abstract void notifyMessage(String message);
}
