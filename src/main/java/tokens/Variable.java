/*
 * A variable reference of an id and an offset, printed as V<id>[<offset>] for listings or as a
 * 2-bit and a 3-bit VHDL binary literal. Offsets above 7 do not fit three bits and are reported; a
 * variable built without a token reports at "@0".
 */
package tokens;

import org.antlr.runtime.Token;

import parser.ErrorList;

import utils.Converter;

public class Variable {
	
	private int id;
	private int offset;
	private TokenPosition position;
	
	public Variable(int id, Token offset) {
		this.id = id;
		this.offset = Converter.intFromString(offset.getText());
		this.position = new TokenPosition(offset);
		if(this.offset > 7) {
			ErrorList.addError("@" + this.position + " - Offset too big!");
		}
	}
	
	public Variable(int id, int offset) {
		this.id = id;
		this.offset = offset;
		if(this.offset > 7) {
			ErrorList.addError("@" + "0" + " - Offset too big!");
		}
	}
	
	@Override
	public String toString() {
		return "V" + id + "[" + offset + "]";
	}
	
	public String toVHDLString() {
		return "\"" + Converter.toBinaryString(id, 2) + "\" & \"" + Converter.toBinaryString(offset, 3) + "\"";
	}
}
