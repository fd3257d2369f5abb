/*
 * Checks the hand evaluators against a table of seven-card hands, one per category, strongest
 * first. SimpleEval must name each category and its top five, and give numerical values that rise
 * down the table. Equal hands in other suits must tie while a better kicker wins.
 * PreCalcHandValue, built from SimpleEval's value and the cards' prime product id, must rebuild
 * the same category and top five.
 */
package com.myapp.game.card.texasholdem.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.myapp.game.card.texasholdem.model.Card;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class HandEvaluationTest {

	/** One hand per category, strongest category first: seven cards, then the expected top five. */
	private static final String[][] HANDS = {
			{"ROYAL_FLUSH", "Ah Kh Qh Jh Th 2c 3d", "Ah Kh Qh Jh Th"},
			{"STRAIGHT_FLUSH", "9s 8s 7s 6s 5s Ad 2c", "9s 8s 7s 6s 5s"},
			{"STRAIGHT_FLUSH", "5d 4d 3d 2d Ad Kc Qh", "5d 4d 3d 2d Ad"},
			{"FOUR_OF_A_KIND", "Kc Kd Ks Kh 9d 3c 2s", "Kc Kd Ks Kh 9d"},
			{"FULL_HOUSE", "Qc Qd Qs 7h 7d 7c 2s", "Qc Qd Qs 7c 7d"},
			{"FLUSH", "Ah Jh 9h 6h 3h 2h Kd", "Ah Jh 9h 6h 3h"},
			{"STRAIGHT", "Tc 9d 8s 7h 6c 2d 2h", "Tc 9d 8s 7h 6c"},
			{"STRAIGHT", "Ac 5d 4s 3h 2c 9d 9h", "5d 4s 3h 2c Ac"},
			{"THREE_OF_A_KIND", "8c 8d 8s Kh 4c 3d 2h", "8c 8d 8s Kh 4c"},
			{"TWO_PAIRS", "Jc Jd 5s 5h 4c 4d Ah", "Jc Jd 5s 5h Ah"},
			{"ONE_PAIR", "Tc Td As 9h 7c 4d 2h", "Tc Td As 9h 7c"},
			{"HIGH_CARD", "Ac Qd 9s 7h 5c 4d 2h", "Ac Qd 9s 7h 5c"},
	};

	@Test
	public void simpleEvalFindsEveryCategoryWithItsTopFiveAndLowerValuesForBetterHands() {
		// Starts below any value so the first hand passes. Each later, weaker hand must score
		// higher, so a lower numerical value means a better hand.
		int previousValue = Integer.MIN_VALUE;
		for (String[] hand : HANDS) {
			// convertCardStringFormat reads the rank-then-suit form, as "Ah" for the ace of
			// hearts.
			IHandValue value = new SimpleEval().eval(Card.convertCardStringFormat(hand[1]));

			assertEquals(hand[1], ValueType.valueOf(hand[0]), value.getValueType());
			// The expected top five keeps the table's order, so the wheel straight must list its
			// ace last, as "5d 4s 3h 2c Ac".
			assertEquals(hand[1], topFive(hand[2]), value.getTopFive());
			assertTrue(hand[1] + " must rank below the hand before it", value.getNumericalValue() > previousValue);
			previousValue = value.getNumericalValue();
		}
	}

	@Test
	public void equalHandsTieAndTheKickerDecides() {
		SimpleEval eval = new SimpleEval();
		// parseCardList reads the suit-symbol form separated by commas. The first two hands are
		// the same two pairs of jacks and fives with an ace kicker and differ only in suits, while
		// the third has a king kicker.
		IHandValue aceKicker = eval.eval(Card.parseCardList("♣J, ♦J, ♠5, ♥5, ♥A, ♣3, ♦2"));
		IHandValue sameInOtherSuits = eval.eval(Card.parseCardList("♥J, ♠J, ♣5, ♦5, ♠A, ♥3, ♠2"));
		IHandValue kingKicker = eval.eval(Card.parseCardList("♣J, ♦J, ♠5, ♥5, ♥K, ♣3, ♦2"));

		assertEquals(aceKicker.getNumericalValue(), sameInOtherSuits.getNumericalValue());
		assertTrue(aceKicker.isBetterThan(kingKicker));
		assertTrue(kingKicker.isWeakerThan(aceKicker));
	}

	@Test
	public void precalculatedHandValueRebuildsTheSameTopFiveAsSimpleEval() {
		for (String[] hand : HANDS) {
			List<Card> cards = Card.convertCardStringFormat(hand[1]);
			IHandValue simple = new SimpleEval().eval(cards);

			// SimpleEval's numerical value is fed back in, so this tests only how type and top
			// five are rebuilt from that value and the prime product id.
			PreCalcHandValue precalc = new PreCalcHandValue(cards, simple.getNumericalValue(), Card.getPrimeProductId(cards));

			assertEquals(hand[1], simple.getValueType(), precalc.getValueType());
			assertEquals(hand[1], simple.getTopFive(), precalc.getTopFive());
		}
	}

	/** Keeps the order given, unlike Card's parsers, which sort. */
	private static List<Card> topFive(String cards) {
		// Each one-card string parses to a one-element list whose only card is taken.
		return Arrays.stream(cards.split(" ")).map(Card::convertCardStringFormat).map(l -> l.get(0)).collect(Collectors.toList());
	}
}
