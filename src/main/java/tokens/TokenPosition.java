/*
 * Stores a token's line and its 1-based column, printed as two-digit "line:column", e.g. "05:03".
 */
package tokens;

import org.antlr.runtime.Token;

public class TokenPosition {
	
	int line;
	int column;
	
	public TokenPosition(Token token) {
		this.line = token.getLine();
		this.column = token.getCharPositionInLine() + 1;
	}
	
	@Override
	public String toString() {
	    return String.format("%02d:%02d", line, column);
	}

}
