/*
 * Application selection outcome: one of three states, plus the candidate AIDs.
 */
package com.landicorp.mpos.reader.model;

import java.util.List;

/**
 * Outcome of EMV application selection.
 */
public class MPosSelectApplicationResult {
	public enum SelectApplication {
		SELECT_COMPLETE, SELECT_MANUAL, IC_CARD_FALLBACK
	}

	public SelectApplication result;
	public List<MPosCandidateAID> aids;

	public void setResult(SelectApplication result) {
		this.result = result;
	}

	/**
	 * Stores the caller's list itself, without a copy, so later changes to that list show here.
	 */
	public void setAids(List<MPosCandidateAID> aids) {
		this.aids = aids;
	}
}
