/*
 * Holds card entries both as a single CardItem and as a list of CardItems, each filled through
 * setters; nothing in this class reads them back.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CardData {
	public void setCard(CardItem card) {
		this.card = card;
	}

	private CardItem card;

	/**
	 * One card's status, school, id, owning user and card number; every field stays null until its
	 * setter runs.
	 */
	public static class CardItem {

		private String status;

		private Long schoolId;

		private Long id;

		private String userId;

		private String cardId;

		public void setId(Long id) {
			this.id = id;
		}

		public void setCardId(String cardId) {
			this.cardId = cardId;
		}

		public void setSchoolId(Long schoolId) {
			this.schoolId = schoolId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	private List<CardItem> cards = null;

	public void setCards(List<CardItem> cards) {
		this.cards = cards;
	}

}
