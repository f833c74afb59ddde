package com.brarolia.shb.base.ui.view.crouton;

/**
 * How a crouton looks: background, text colour, size and gravity, and its Configuration.
 */
public class Style {
	final int backgroundDrawableResourceId;
	final int textColorValue;
	final int textSize;
	final int gravity;
	final Configuration configuration;

	private Style(Builder builder) {
		this.backgroundDrawableResourceId = builder.backgroundDrawableResourceId;
		this.textColorValue = builder.textColorValue;
		this.textSize = builder.textSize;
		this.gravity = builder.gravity;
		this.configuration = builder.configuration;
	}

	public static class Builder {
		private int backgroundDrawableResourceId;
		private int textColorValue;
		private int textSize;
		private int gravity;
		private Configuration configuration;

		/**
		 * Sets the background drawable resource.
		 */
		public Builder setBackgroundDrawable(int resId) {
			this.backgroundDrawableResourceId = resId;
			return this;
		}

		/**
		 * Sets the text colour as a colour value (not a resource id).
		 */
		public Builder setTextColorValue(int color) {
			this.textColorValue = color;
			return this;
		}

		/**
		 * Sets the text size in sp.
		 */
		public Builder setTextSize(int size) {
			this.textSize = size;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setConfiguration(Configuration configuration) {
			this.configuration = configuration;
			return this;
		}

		public Style build() {
			return new Style(this);
		}
	}
}
