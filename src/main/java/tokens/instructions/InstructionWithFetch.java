/*
 * Holds an instruction type with one variable operand. As assembly it prints the mnemonic padded
 * to eight columns, then "& FETCH" and the variable; as VHDL it prints "I_" plus the mnemonic
 * padded to thirteen columns, then the variable's VHDL form.
 */
package tokens.instructions;

import java.io.PrintWriter;

import tokens.Instruction;
import tokens.Variable;
import tokens.datastructures.ConstantCollection;

public class InstructionWithFetch extends InstructionSpecification {
	
	private Instruction.Type type;
	private Variable variable;
	
	public InstructionWithFetch(Instruction.Type type, Variable variable) {
		this.type = type;
		this.variable = variable;
		// Constructing any SETSGN instruction sets the global USE_SETSGN flag to 1.
		if (type == Instruction.Type.SETSGN) {
			ConstantCollection.USE_SETSGN = 1;
		}		
	}

	public Variable getVariable() {
		return variable;
	}
	public void setVariable(Variable variable) {
		this.variable = variable;
	}
	
	public String toString() {
		String result = typeToString(type);
		
		while (result.length() < 8) { result += " "; }
		// A null variable prints only the padded mnemonic.
		if (variable != null) {
			result += "& FETCH " + variable;
		}
		return result;
	}
	
	@Override
	public void check() {
		
	}
	
	public void writeVHDLCode(PrintWriter writer, boolean last) {
		String result = "    I_" + typeToString(type);
		while (result.length() < 13) { result += " "; }
		// last omits the trailing comma on the final ROM word.
		writer.println(result + "& " + variable.toVHDLString() + (last ? "" : ","));
	}
}
