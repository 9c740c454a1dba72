package com.fenlavo;

/**
 * A question put to the user, answered later through a listener.
 */
public final class DecisionQuery {
	private DecisionQuery() {
	}

	public interface OnResultListener {
		void onResult(int resCode);
	}

	public interface AcquireQuery {
		/**
		 * @return 0 when the question is put and the answer will come through resListener
		 */
		int onQuery(OnResultListener resListener);
	}
}
