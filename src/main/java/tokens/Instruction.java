/*
 * Represents one program line as an opcode Type plus an InstructionSpecification, chosen by
 * constructor: a fetch with a variable, a parameter, no operand, a USE with 4, 8, 12 or 16 tokens,
 * or a macro. Once setList attaches it to an InstructionList, it passes through macro resolution,
 * checking, preparation and VHDL writing, mostly by delegating to its specification. A USE that
 * has been hidden shrinks its list and its ROM's size counter, and it writes a comment line
 * instead of code.
 */
package tokens;

import java.io.PrintWriter;

import org.antlr.runtime.Token;

import parser.ErrorList;

import tokens.datastructures.ConstantCollection;
import tokens.instructions.InstructionMACRO;
import tokens.instructions.InstructionSpecification;
import tokens.instructions.InstructionUSE;
import tokens.instructions.InstructionWithFetch;
import tokens.instructions.InstructionWithParameter;
import tokens.instructions.InstructionWithoutParameter;

import utils.Printer;

public class Instruction extends eccToken {
	
	private TokenPosition position;
	
	public enum Type {NOP, ROL32, BUFALU, BUF, RSTL, RST, SETSGN, WR, WRROR, FLC, ADD, SUB, ADDC, SUBC, ADDAE, SUBAE, SUBCC, SUBH, CALL, CMPI, CMPD, CMPSP, REPEAT, ROL24, SUBACC, SUBIAC, RET, SWAP0, SWAP1, SWAPLC, LDCOMB, SKIPB, INCLC, DECLC, MUL, MULNEG, MUL256, HLT, SAVEC, SAVECI, SAVECX, SAVEOF, UPDOF, RED, REDC, AND, OR, XOR, INCBA, DECBA, ROR8, ROL8, ROL16, ROR24, ROR30, ROR2, ROL7, ROL9, ROL13, ROL18, USE, MACRO};
	
	
	private Type type;
	
	private InstructionSpecification specification;
	
	// set when this USE is suppressed in the output
	private boolean hideUSE = false;


	/**
	 * Selects which ROM size counter shrinks when this USE is hidden: 0 selects PROGRAM_SIZE0 and
	 * any other value selects PROGRAM_SIZE1. Every constructor except the explicit one defaults it
	 * to PROGRAM_ROMS - 1.
	 */
	private int romID;
	
	/**
	 * Set by setList. resolveMacro needs it whenever the USE is hidden, so setList must come
	 * first.
	 */
	private InstructionList list;
	

	/**
	 * Builds an empty macro, which setMacro and addMacroParameter then fill in. Those two cast the
	 * specification, so calling them on any non-macro instruction throws ClassCastException.
	 */
	public Instruction() {
		this.type = Type.MACRO;
		this.romID = ConstantCollection.PROGRAM_ROMS - 1;
		specification = new InstructionMACRO();
	}
	
	
	public Instruction(Type type, int romID, InstructionSpecification specification) {
		this.type = type;
		this.romID = romID;
		this.specification = specification;
	}

	
	/**
	 * Type.valueOf requires the token text to match an enum name exactly; otherwise it throws
	 * IllegalArgumentException.
	 */
	public Instruction(Token type, Variable variable) {
		this.type = Type.valueOf(type.getText());
		this.romID = ConstantCollection.PROGRAM_ROMS - 1;
		position = new TokenPosition(type);
		specification = new InstructionWithFetch(this.type, variable);

	}

	public Instruction(Token type, Token parameter) {
		this.type = Type.valueOf(type.getText());
		this.romID = ConstantCollection.PROGRAM_ROMS - 1;
		position = new TokenPosition(type);
		specification = new InstructionWithParameter(this.type, parameter);
	}

	public Instruction(Token type) {
		this.type = Type.valueOf(type.getText());
		this.romID = ConstantCollection.PROGRAM_ROMS - 1;
		position = new TokenPosition(type);
		specification = new InstructionWithoutParameter(this.type);
	}

	/**
	 * The operand count is picked by the first null among u05, u09 and u13. If u05 through u16 are
	 * null, the result is a 4-operand USE; if only u09 onward are null, it has 8 operands. Tokens
	 * between these checkpoints are not tested.
	 */
	public Instruction(Type type, Token u01, Token u02, Token u03, Token u04, Token u05, Token u06, Token u07, Token u08, Token u09, Token u10, Token u11, Token u12, Token u13, Token u14, Token u15, Token u16) {
		this.type = type;
		this.romID = ConstantCollection.PROGRAM_ROMS - 1;
		if (u05 == null) {
			specification = new InstructionUSE(u01, u02, u03, u04);
		} else if (u09 == null) {
			specification = new InstructionUSE(u01, u02, u03, u04, u05, u06, u07, u08);
		} else if (u13 == null) {
			specification = new InstructionUSE(u01, u02, u03, u04, u05, u06, u07, u08, u09, u10, u11, u12);
		} else {
			specification = new InstructionUSE(u01, u02, u03, u04, u05, u06, u07, u08, u09, u10, u11, u12, u13, u14, u15, u16);
		}
		
	}
	
	public void setMacro(Token name, Token parameter0) {
		((InstructionMACRO) specification).define(name, parameter0);
	}
	
	public void addMacroParameter(Token parameter) {
		((InstructionMACRO) specification).addParameter(parameter);
	}
	
	public boolean isMacro() {
		return specification instanceof InstructionMACRO;
	}
	
	/**
	 * A USE marks itself as hidden, a macro forwards the request to its specification, and every
	 * other kind ignores it.
	 */
	public void hideUse() {
		if (specification instanceof InstructionUSE)
			hideUSE = true;
		else if (specification instanceof InstructionMACRO)
			((InstructionMACRO) specification).hideUse();
	}
	
	public boolean isUse() {
		return specification instanceof InstructionUSE;
	}

	/**
	 * A fetch that names a variable makes it the list's current variable. A fetch without one
	 * inherits the latest such variable in the same list, which makes the order of addInstruction
	 * calls matter: after "FETCH a", a bare FETCH uses a. If no variable has been seen yet, an
	 * error is recorded.
	 */
	public void setList(InstructionList list) {
		if (specification instanceof InstructionWithFetch) {
			InstructionWithFetch fetch = (InstructionWithFetch) specification;
			if (fetch.getVariable() != null) {
				list.updateVariable(fetch.getVariable());
			} else if (list.getCurrentVariable() == null) {
				ErrorList.addError("@" + position + " - no FETCH adress given!");
			} else {
				fetch.setVariable(list.getCurrentVariable());
			}
		} else if (specification instanceof InstructionUSE) {
			((InstructionUSE) specification).setInstructionList(list);
		} else if (specification instanceof InstructionMACRO) {
			((InstructionMACRO) specification).setInstructionList(list);
		}
		this.list = list;
		
	}

	@Override
	public void printCode() {
		Printer.print(toString(), 1);
	}

	public void check() {
		specification.check();
	}
	
	public InstructionSpecification getSpecification() {
		return specification;
	}
	
	//************ MACRO TREATMENT **********************//

	public void resolveMacro(Program program) {
		
		// A hidden USE gives back one slot: the list length drops by 1, which also shifts program
		// offsets through increaseLength, and its ROM's size drops by 1. Each call repeats this,
		// so it must run once per instruction.
		if (hideUSE) {
			list.increaseLength(-1);
			if (romID == 0)
				ConstantCollection.PROGRAM_SIZE0--;
			else
				ConstantCollection.PROGRAM_SIZE1--;
		}
		
		if (specification instanceof InstructionMACRO) {
			((InstructionMACRO) specification).resolveMacro(program);
		} else if (specification instanceof InstructionUSE) {
			((InstructionUSE) specification).registerUsage();
		}
	}
	
	// ************ END MACRO TREATMENT ****************//

	public void prepareForWriting(Program program) {
		if (specification instanceof InstructionUSE) {
			((InstructionUSE) specification).prepareForWriting();
		} else if (specification instanceof InstructionMACRO) {
			((InstructionMACRO) specification).prepareForWriting(program);
		}
	}

	@Override
	public void writeVHDLCode(PrintWriter writer, boolean last) {
		// In place of code, a hidden USE emits a VHDL comment line whose text depends on V2: 0
		// gives I_SETBA and any other value gives I_MPS.
		if (hideUSE && ConstantCollection.V2 == 0) {
			writer.println("--  I_SETBA  & \"000000\",");
		}
		else if (hideUSE) {
			writer.println("--  I_MPS    & \"000000\",");
		}
		else {
			specification.writeVHDLCode(writer, last);
		}
	}

	@Override
	public String toString() {
		if (hideUSE) {
			return "--SETBA ";
		}
		else {
			// The padding to six characters (for example, "ADD" becomes "ADD   ") is returned only
			// when there is no specification.
			String s = type.name();
			while (s.length() < 6) {
				s += " ";
			}
			if (specification != null)
				return specification.toString();			
			else
				return s;
		}
	}

}
