/*
 * Prints indented console lines and writes a banner header for generated files; the header uses
 * the filename stored by setInputFilename, so without that call it shows null.
 */
package utils;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Printer {

	private static String inputFilename;

	public static void print(String msg, int indent) {
		String s = "";
		for (int i = 0; i < indent; i++) {
			s += "  ";
		}
		System.out.println(s + msg);
	}

	/**
	 * Prints two columns. The first column is indented by @indent@ levels,
	 * the second column is padded to start at indent + width.
	 */
	public static void print2Columns(String msg1, String msg2, int indent, int width) {
		String s = "";
		for (int i = 0; i < indent; i++) {
			s += "  ";
		}
		s += msg1;
		// Padding counts from the indented string, so indent 2 and width 10 start the second
		// column at character 12; a longer msg1 gets no space at all.
		for (int i = s.length(); i < indent + width; i++) {
			s += " ";
		}
		System.out.println(s + msg2);
	}

	public static void printLine() {
		System.out.println("\n=================================================");

	}

	public static void writeHeader(PrintWriter writer) {
		String date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
		String fn = "---  INPUTFILE: " + inputFilename;

		// Pads short names so the closing --- lines up; longer names are not cut.
		while (fn.length() < 75)
			fn += " ";
		writer.println("");
		writer.println("------------------------------------------------------------------------------");
		writer.println("---  THIS FILE WAS CREATED WITH THE PROGRAMMING TOOL  @  " + date + "  ---");
		writer.println(fn + "---");
		writer.println("------------------------------------------------------------------------------");

	}

	public static void setInputFilename(String filename) {
		inputFilename = filename;
	}

}
