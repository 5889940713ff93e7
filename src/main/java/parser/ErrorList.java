/*
 * Collects diagnostics for the whole run in static state. Lexer and parser errors are only
 * counted, while other errors and warnings are kept as messages. errorCount adds both kinds, so a
 * single parse failure is enough to stop output.
 */
package parser;

import java.util.LinkedList;

import utils.Printer;

public class ErrorList {

	private static int lexer_errors = 0;
	private static int parser_errors = 0;

	private static LinkedList<String> errors = new LinkedList<>();
	private static LinkedList<String> warnings = new LinkedList<>();

	public static void incLexerErrorCounter() {
		lexer_errors++;

	}

	public static void incParserErrorCounter() {
		parser_errors++;
	}

	public static void addWarning(String msg) {
		warnings.add(msg);
	}

	public static void addError(String msg) {
		errors.add(msg);
	}

	public static void print() {

		if (lexer_errors + parser_errors > 0) {
			Printer.printLine();
			Printer.print("", 0);
			Printer.print("Errors during parsing: " + (lexer_errors + parser_errors), 0);
			Printer.print("", 0);
		}

		// The heading uses errorCount, which includes the parse counts, but the loop prints only
		// the stored messages. For example, 2 parser errors and 1 message print "Other errors (3)"
		// followed by one line.
		if (errorCount() > 0) {
			Printer.print("Other errors (" + errorCount() + "): ", 0);
			for (String msg : errors) {
				Printer.print(msg, 1);
			}
			Printer.print("", 0);
		}
		
		if (warningCount() > 0) {
			Printer.print("Warnings (" + warningCount() + "): ", 0);
			for (String msg : warnings) {
				Printer.print(msg, 1);
			}
		}

	}
	
	public static int warningCount () {
		return warnings.size();
	}

	public static int errorCount() {
		return errors.size() + lexer_errors + parser_errors;
	}
}
