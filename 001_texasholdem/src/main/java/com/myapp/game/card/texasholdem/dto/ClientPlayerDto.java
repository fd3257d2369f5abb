/*
 * Player snapshot for the client's own seat. PlayerDto.updateState checks for this type, so it
 * keeps the real pocket cards. It also carries the actions allowed right now and the raise chips
 * amount.
 */
package com.myapp.game.card.texasholdem.dto;

import com.myapp.game.card.texasholdem.model.BetAction.Action;
import com.myapp.game.card.texasholdem.model.Player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ClientPlayerDto extends PlayerDto {
	public static final ClientPlayerDto DUMMY = new ClientPlayerDto();
	private List<Action> possibleActions;
	private Long raiseChips;

	private ClientPlayerDto() {
		super("foo");
	}

	public ClientPlayerDto(final Player p) {
		super(p);
	}
	
	/**
	 * Update possible actions.
	 */
	public void updatePossibleActions(final Collection<Action> actions, Long raiseChips) {
		// The actions are copied into an unmodifiable list, so later changes to the passed
		// collection are not seen; both fields stay null until the first call.
		this.possibleActions = Collections.unmodifiableList(new ArrayList<>(actions));
		this.raiseChips = raiseChips;
	}

	public List<Action> getPossibleActions() {
		return this.possibleActions;
	}
	
	public Long getRaiseChips() {
		return this.raiseChips;
	}
	
	@Override
	public String toString() {
		String toString = super.toString();
		assert toString.contains(")") : toString;
		// Marks the own player by turning the trailing ")" into " *)", so "Dto(P1 100$)" becomes
		// "Dto(P1 100$ *)".
		return toString.replaceFirst("\\)$", " *)");
	}
}
