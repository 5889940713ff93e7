/*
 * Parses decimal or 0x-prefixed hex literals into int or long and formats ints as left-padded
 * binary or decimal text; the long parser reports values wider than 32 bits to ErrorList.
 */
package utils;

import org.antlr.runtime.Token;

import parser.ErrorList;

import tokens.TokenPosition;

public class Converter {

	public static int intFromString(String value) {
		if (value.startsWith("0x"))
			return Integer.parseInt(value.substring(2), 16);
		else
			return Integer.parseInt(value);
	}

	public static long longFromString(Token value) {
		String v = value.getText();
		long number;
		if (v.startsWith("0x"))
			number = Long.parseLong(v.substring(2), 16);
		else
			number = Long.parseLong(v);
		// Values above 0xFFFFFFFF, e.g. 0x100000000, are logged with the token position and
		// replaced by 0.
		if (number > 0xFFFFFFFFL) {
			ErrorList.addError(String.format("@" + new TokenPosition(value) + " - 0x%X has more than 32 bit!", number));
			return 0;
		}
		return number;
	}

	public static String toBinaryString(int value, int length) {
		String s = Integer.toBinaryString(value);
		// Only pads; a longer result such as the 32 digits of a negative value is not truncated.
		while (s.length() < length)
			s = "0" + s;
		return s;
	}

	public static String toDecimaleString(int value, int length) {
		String s = Integer.toString(value);
		while (s.length() < length)
			s = " " + s;
		return s;
	}

}
