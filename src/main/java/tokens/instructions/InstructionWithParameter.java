/*
 * Models a program instruction that takes one operand token and turns it into a small per-kind
 * index, ID, which is range-checked and then emitted as a fixed-width binary field. The
 * constructor registers the operand with ConstantCollection, or with CallTargets for CALL, and
 * raises feature flags there. CALL IDs are looked up later through getTargetID with romID, so
 * setRomID has to be called before toString, check or writeVHDLCode. check and writeVHDLCode use
 * matching widths: 1, 2 and 4 bits give the limits of 2, 4 and 16 IDs.
 */
package tokens.instructions;

import java.io.PrintWriter;

import org.antlr.runtime.Token;

import parser.ErrorList;

import tokens.Instruction.Type;
import tokens.TokenPosition;
import tokens.datastructures.CallTargets;
import tokens.datastructures.ConstantCollection;

import utils.Converter;

public class InstructionWithParameter extends InstructionSpecification{

	private Type type;
	private Token parameter;
	/**
	 * Index of the operand's constant within its kind's table, as returned by ConstantCollection;
	 * for CALL it is overwritten from CallTargets on each use, and it stays 0 when no parameter
	 * was given.
	 */
	private int ID;
	private int romID;
	
	public InstructionWithParameter(Type type, Token parameter) {
		this.type = type;
		this.parameter = parameter;
		// Defaults to the last program ROM until setRomID assigns the ROM that holds this
		// instruction.
		this.romID = ConstantCollection.PROGRAM_ROMS - 1;
		// A missing operand only records an error; the instruction keeps ID 0 and registers no
		// constant.
		if(parameter == null){
			ErrorList.addError("@"+new TokenPosition(parameter)+" - parameter required!");
			return;
		}
		if(type == Type.CALL){
			CallTargets.setCallingToken(parameter);
		}
		else if(type == Type.REPEAT){
			ID = ConstantCollection.addRepeatConstant(Converter.intFromString(parameter.getText()));
			ConstantCollection.USE_REPEAT = 1;
		}
		else if(type == Type.CMPI){
			ID = ConstantCollection.addSkipConstant(Converter.intFromString(parameter.getText()), 0);
			ConstantCollection.USE_LCPOS = 1;
		}
		else if(type == Type.CMPD){
			ID = ConstantCollection.addSkipConstant(Converter.intFromString(parameter.getText()), 0);
			ConstantCollection.USE_LCNEG = 1;
		}
		else if(type == Type.CMPSP){
			// CMPSP hands over the whole token rather than a converted integer.
			ID =  ConstantCollection.addStartingConstant(parameter);
			ConstantCollection.USE_CMPSP = 1;
		}
		else if(type == Type.ADD || type == Type.SUB || type == Type.ADDC || type == Type.SUBC ||
				type == Type.ADDAE || type == Type.SUBAE || type == Type.SUBCC || type == Type.SUBH){
			ID = ConstantCollection.addAdderConstant(Converter.intFromString(parameter.getText()));
			// Among the adder forms, only SUBH raises a feature flag of its own.
			if(type == Type.SUBH) ConstantCollection.USE_SUBH = 1;
		}
	}
	
	public void setRomID(int romID){
		this.romID = romID;
	}
	
	@Override
	public String toString() {
		// Builds a listing line from the typeToString mnemonic padded to column 8 and the operand
		// text, then pads to column 25 and adds a note naming the table and index, such as //AS[2]
		// for an adder instruction with ID 2.
		String s = typeToString(type);
		while(s.length() < 8) s += " ";
		if(parameter != null) s += parameter.getText();
		if(type == Type.CALL){
			ID = CallTargets.getTargetID(parameter, romID);
			if(ID >= 0) {
				while(s.length() < 25) s += " ";
				s += "//CT["+ID+"]";
				return s;
			}
		}
		else if(type == Type.REPEAT){
			if(ID >= 0) {
				while(s.length() < 25) s += " ";
				s += "//RC["+ID+"]";
				return s;
			}
		}
		else if(type == Type.CMPI || type == Type.CMPD){
			if(ID >= 0) {
				while(s.length() < 25) s += " ";
				s += "//SC["+ID+"]";
				return s;
			}
		}
		else if(type == Type.ADD || type == Type.SUB || type == Type.ADDC || type == Type.SUBC ||
				type == Type.ADDAE || type == Type.SUBAE || type == Type.SUBCC || type == Type.SUBH){
			if(ID >= 0) {
				while(s.length() < 25) s += " ";
				s += "//AS["+ID+"]";
				return s;
			}
		}
		return s;
	}

	@Override
	public void check() {
		if(type == Type.CALL){
			ID = CallTargets.getTargetID(parameter, romID);
		}
		// CMPSP falls through to the adder case, so it is tested against both the 2-entry and the
		// 4-entry limits.
		switch(type){
		case CMPSP:
			if(ID>1) ErrorList.addError("@"+new TokenPosition(parameter)+" - Number of same parameters too big (>2)!");
		case ADD:
		case SUB:
		case ADDC:
		case SUBC:
		case ADDAE:
		case SUBAE:
		case SUBCC:
		case SUBH:
		case CMPI:
		case CMPD:
			if(ID>3) ErrorList.addError("@"+new TokenPosition(parameter)+" - Number of same parameters too big (>4)!");
			break;
		case CALL:
			// The limit is 16 call targets with and without V2: both I_CALL and I_JMP take 5 of the
			// 9 bits of a program word and leave 4 for the ID.
			if(ID>15) ErrorList.addError("@"+new TokenPosition(parameter)+" - Number of same parameters too big (>16)!");
			break;
		case REPEAT:
			if(ID>15) ErrorList.addError("@"+new TokenPosition(parameter)+" - Number of same parameters too big (>16)!");
			break;
		// Any type without a parameter field is rejected here.
		default: throw new RuntimeException("Invalid case!");
		}
	}

	@Override
	public void writeVHDLCode(PrintWriter writer, boolean last) {
			String s = "    I_"+typeToString(type);
			while(s.length() < 13) s += " ";
			int parameter_length = 0;
			if(type == Type.CALL){
				ID = CallTargets.getTargetID(parameter, romID);
			}
			switch(type){
			case ADD:
			case SUB:
			case ADDC:
			case SUBC:
			case ADDAE:
			case SUBAE:
			case SUBCC:
			case SUBH:
			case CMPI:
			// Two bits hold IDs 0 to 3, which matches the limit of 4 in check.
			case CMPD: parameter_length = 2; break;
			case CALL:
			case REPEAT: parameter_length = 4;
				break;
			case CMPSP: parameter_length = 1;
				break;
			default:throw new RuntimeException("Invalid case!");
			}
			// Prints one VHDL array element: the padded I_ mnemonic joined with ID as a quoted
			// binary field of width parameter_length, followed by a comma unless this is the last
			// entry.
			writer.println(s+"& \""+Converter.toBinaryString(ID, parameter_length)+"\"" + (last?"":","));
	}

}
