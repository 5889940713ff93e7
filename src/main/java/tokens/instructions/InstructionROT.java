/*
 * Instruction form whose check does nothing and whose toString and writeVHDLCode throw
 * NotImplementedException instead of producing output.
 */
package tokens.instructions;

import java.io.PrintWriter;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class InstructionROT extends InstructionSpecification {
	public InstructionROT() {

	}

	public String toString() {
		throw new NotImplementedException();
	}

	@Override
	public void check() {

	}

	public void writeVHDLCode(PrintWriter writer, boolean last) {
		throw new NotImplementedException();
	}
}
