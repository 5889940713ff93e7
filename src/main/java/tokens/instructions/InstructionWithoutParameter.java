/*
 * Models an instruction with no operand whose only side effect is to switch on, at construction,
 * the ConstantCollection feature flag for the hardware its type needs; check has nothing to
 * validate, and writeVHDLCode emits just the I_ mnemonic entry.
 */
package tokens.instructions;

import java.io.PrintWriter;

import tokens.Instruction.Type;
import tokens.datastructures.ConstantCollection;

public class InstructionWithoutParameter extends InstructionSpecification{

	private Type type;
	
	/**
	 * Flags are only ever set to 1 here, so they accumulate over every instruction built; types
	 * that are not listed set nothing.
	 */
	public InstructionWithoutParameter(Type type) {
		this.type = type;
		if(type == Type.XOR || type == Type.OR || type == Type.AND){
			ConstantCollection.USE_LOGIC = 1;
		}
		else if(type == Type.MUL256){
			ConstantCollection.USE_MUL256 = 1;
			// With two-cycle multiplication, MUL256 also widens the accumulator extension to 32.
			if(ConstantCollection.MULT_CYCLES == 2) ConstantCollection.ACCU_EXTENSION = 32;
		}
		else if(type == Type.INCBA || type == Type.DECBA){
			ConstantCollection.USE_INCBA = 1;
		}
		else if(type == Type.SUBACC){
			ConstantCollection.USE_SUBACC = 1;
		}
		else if(type == Type.SUBIAC){
			ConstantCollection.USE_SUBIAC = 1;
		}
		else if(type == Type.MULNEG){
			ConstantCollection.USE_MULNEG = 1;
		}
		else if(type == Type.INCLC){
			ConstantCollection.USE_LCPOS = 1;
		}
		else if(type == Type.DECLC){
			ConstantCollection.USE_LCNEG = 1;
		}
		else if(type == Type.ROR2){
			// ROR2, ROR30, ROL7, ROL9, ROL13 and ROL18 all enable USE_ROL7 rather than a flag of
			// their own.
			ConstantCollection.USE_ROL7 = 1;
		}
		else if(type == Type.ROR8){
			ConstantCollection.USE_ROR8 = 1;
		}
		else if(type == Type.ROR30){
			ConstantCollection.USE_ROL7 = 1;
		}
		else if(type == Type.ROL7){
			ConstantCollection.USE_ROL7 = 1;
		}
		else if(type == Type.ROL8){
			ConstantCollection.USE_ROL8 = 1;
		}
		else if(type == Type.ROL9){
			ConstantCollection.USE_ROL7 = 1;
		}
		else if(type == Type.ROL13){
			ConstantCollection.USE_ROL7 = 1;
		}
		else if(type == Type.ROL16){
			ConstantCollection.USE_ROL16 = 1;
		}
		else if(type == Type.ROL18){
			ConstantCollection.USE_ROL7 = 1;
		}
		else if(type == Type.ROR24){
			ConstantCollection.USE_ROR24 = 1;
		}
		else if(type == Type.SAVEOF || type == Type.RED || type == Type.REDC || type == Type.UPDOF){
			ConstantCollection.USE_OVERFLOW = 1;
		}
		else if(type == Type.SKIPB){
			ConstantCollection.USE_SKIPB = 1;
		}
	}
	
	@Override
	public String toString() {
		return typeToString(type);
	}

	@Override
	public void check() {}

	@Override
	public void writeVHDLCode(PrintWriter writer, boolean last) {
		// One line per instruction; the comma separates array elements and is left off for the
		// last one.
		writer.println("    I_"+typeToString(type) + (last?"":","));
	}

}
