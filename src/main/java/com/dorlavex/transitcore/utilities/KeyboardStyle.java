package com.dorlavex.transitcore.utilities;

/**
 * used to track the id and preferences for which keyboard style to show
 */
public enum KeyboardStyle {
	NUMBER_STYLE(0, "Number"), FULL_KEYBOARD_STYLE(1, "Full Keyboard Style");
	
	private final String text;
	private final int id;

	/**
	 * @param id numeric id
	 * @param keyboardStyle text description
	 */
	private KeyboardStyle(int id, String keyboardStyle) {
		this.text = keyboardStyle;
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public int getId() {
		return id;
	}

	/**
	 * Any id other than 0 or 1 falls back to FULL_KEYBOARD_STYLE.
	 */
	public static KeyboardStyle getFromId(int id) {
		for (KeyboardStyle ks : values()) {
			if (ks.getId() == id) {
				return ks;
			}
		}
		return FULL_KEYBOARD_STYLE;
	}

	/**
	 * Texts follow declaration order, so index i matches values()[i]. With ids 0 and 1, the index
	 * also equals the id.
	 */
	public static String[] getTextArray() {
		String[] keyboardStylesTexts = new String[values().length];
		KeyboardStyle[] allStyles = values();
		for (int i = 0; i < allStyles.length; i++) {
			keyboardStylesTexts[i] = allStyles[i].getText();
		}
		return keyboardStylesTexts;
	}
}
