package com.brarolia.shb.base.ui.view.crouton;

/**
 * How a crouton behaves once shown: how long it stays.
 */
public class Configuration {
	final int durationInMilliseconds;

	private Configuration(Builder builder) {
		this.durationInMilliseconds = builder.durationInMilliseconds;
	}

	public static class Builder {
		private int durationInMilliseconds;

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
