/*
 * Holds a named sequence of instructions that belongs to a Program. It remembers the last fetch
 * variable, which instructions added later may inherit. It runs check, macro resolution,
 * preparation and VHDL writing over its instructions in insertion order.
 */
package tokens;

import java.io.PrintWriter;
import java.util.LinkedList;

public class InstructionList extends eccToken {

	private Program program;
	
	private String name;
	private LinkedList<Instruction> list = new LinkedList<>();
	
	private Variable current_variable;
	
	/**
	 * Corrects size() beyond the instruction count: each macro adds 1 when it is added, and
	 * increaseLength adds or subtracts. For example, 5 instructions including one macro report a
	 * size of 6.
	 */
	private int additionalLength = 0;
	
	public void addInstruction(Instruction instruction) {
		list.add(instruction);
		instruction.setList(this);
		if (instruction.isMacro())
			additionalLength ++;
	}
	
	public void setProgram(Program program) {
		this.program = program;
		
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	
	public void updateVariable(Variable variable) {
		current_variable = variable;
	}
	
	public Variable getCurrentVariable() {
		return current_variable;
	}
	
	public int size() {
		return list.size() + additionalLength;
	}
	
	/**
	 * Also moves the program's offsets for this list's name, so setProgram must be called before
	 * this is used.
	 */
	public void increaseLength(int size) {
		additionalLength += size;
		program.moveOffset(name, size);
	}
	
	
	/**
	 * Hides only the first USE or macro in the list and returns false if there is none.
	 */
	public boolean removeFirstUse() {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isUse() || list.get(i).isMacro()) {
				list.get(i).hideUse();
				
				return true;
			}
		}
		return false;
	}

	@Override
	public void printCode() {
		for (Instruction instruction : list) {
			instruction.printCode();
		}
	}

	public void check() {
		for (Instruction instruction : list) {
			instruction.check();
		}
		
	}

	public void resolveMacros () {
		for (int i = 0; i < list.size(); i++) {
			Instruction current = list.get(i);
			if (current.isMacro() || current.isUse()) {
				current.resolveMacro(program);
			}
		}
	}


	public void prepareForWriting() {
		for (Instruction instruction : list) {
			instruction.prepareForWriting(program);
		}
	}

	@Override
	public void writeVHDLCode(PrintWriter writer, boolean last) {
		for (int i = 0; i < list.size(); i++) {
			// last is true only for the final instruction of a list that was itself passed last,
			// so one instruction in the whole output receives it.
			list.get(i).writeVHDLCode(writer, last && i == list.size() - 1);
		}
	}
}
