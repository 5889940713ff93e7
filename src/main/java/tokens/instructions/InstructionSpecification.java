/*
 * Common base for instruction operand forms. Each subclass provides its assembly text, a check
 * step and a VHDL writer, and typeToString supplies the mnemonic that both outputs print.
 */
package tokens.instructions;

import java.io.PrintWriter;

import tokens.Instruction;
import tokens.datastructures.ConstantCollection;

public abstract class InstructionSpecification {

	public abstract String toString();
	public abstract void check();
	public abstract void writeVHDLCode(PrintWriter writer, boolean last);
	
	/**
	 * With V2 at 0 the enum name is the mnemonic. Otherwise the listed types are renamed, so CALL
	 * prints as JMP and XOR as EOR, and every unlisted type keeps its enum name.
	 */
	public String typeToString(Instruction.Type type) {
		if (ConstantCollection.V2 == 0) {
			return type.toString();
		}
		switch (type) {
		case BUFALU: return "LDC"; 
		case BUF: return "LD"; 
		case RSTL: return "CLRL"; 
		case RST: return "CLR"; 
		case WR: return "ST"; 
		case WRROR: return "STR"; 
		case ADD: return "MULADD"; 
		case SUB: return "MULSUB"; 
		case ADDC: return "MULADDC"; 
		case SUBC: return "MULSUBC"; 
		case ADDAE: return "MULACC"; 
		case CALL: return "JMP"; 
		case CMPI: return "SLCI"; 
		case CMPD: return "SLCD"; 
		case CMPSP: return "SFID"; 
		case ROL24: return "ROLIW"; 
		case SWAP0: return "SW0"; 
		case SWAP1: return "SW1"; 
		case SWAPLC: return "SWLC"; 
		case SAVEC: return "STC"; 
		case SAVECI: return "STI"; 
		case SAVECX: return "STX"; 
		case XOR: return "EOR"; 
		case INCBA: return "MPI"; 
		case DECBA: return "MPD"; 
		case ROR8: return "RORW";
		case ROL8: return "ROLW";
		case ROR24: return "RORIW";
		default: return type.toString();		
		}
	}
	
}
