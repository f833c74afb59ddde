package com.brarolia.shb.base.ui.view.crouton;

/**
 * How a crouton behaves once shown: for now only how long it stays.
 */
public class Configuration {
	/** Milliseconds a crouton stays when no duration is set. */
	private static final int DURATION_SHORT = 3000;

	final int durationInMilliseconds;

	private Configuration(Builder builder) {
		this.durationInMilliseconds = builder.durationInMilliseconds;
	}

	public static class Builder {
		private int durationInMilliseconds = DURATION_SHORT;

		/**
		 * Sets how long, in milliseconds, the crouton stays before it is removed.
		 */
		public Builder setDuration(int duration) {
			this.durationInMilliseconds = duration;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
