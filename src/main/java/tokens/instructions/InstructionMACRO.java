/*
 * Turns a macro invocation into a USE of the macro's variables followed by a CALL to the macro's
 * call target. The parser supplies the name and arguments through define and addParameter and
 * attaches the enclosing instruction list. resolveMacro then builds both instructions, so it must
 * run before toString or writeVHDLCode. With hideUse, the USE line is written only as a VHDL
 * comment, and its slot is taken out of the list length and the ROM size counters.
 */
package tokens.instructions;

import java.io.PrintWriter;
import java.util.LinkedList;

import org.antlr.runtime.Token;

import tokens.Instruction;
import tokens.InstructionList;
import tokens.Program;
import tokens.datastructures.ConstantCollection;
import tokens.datastructures.Macro;

import utils.Converter;

public class InstructionMACRO extends InstructionSpecification {
	private Token name;
	private LinkedList<Token> parameters = new LinkedList<Token>();
	private InstructionUSE instructionUSE;
	private InstructionWithParameter instructionCALL;
	
	private InstructionList function;
	private boolean hideUse = false;
	private int romID = ConstantCollection.PROGRAM_ROMS - 1;
	
	public InstructionMACRO() {
		
	}

	public void define(Token name, Token u0) {
		this.name = name;
		// addFirst puts u0 at index 0 even if addParameter ran earlier, so "#1" in the macro body
		// refers to it.
		parameters.addFirst(u0);
	}
	
	public void addParameter(Token u) {
		parameters.add(u);
	}

	public void setInstructionList(InstructionList function) {
		this.function = function;
	}
	
	public void hideUse() {
		hideUse = true;
	}
	
	public String toString() {
		if (hideUse) {
			return "--SETBA ; " + instructionCALL.toString();
		}
		return instructionUSE.toString() + "; " + instructionCALL.toString();
	}
	
	public InstructionUSE getUse() {
		return instructionUSE;
	}
	
	public void resolveMacro(Program program) {
		Macro macro = program.getMacro(name);

		// An unknown macro leaves instructionUSE null, which check and prepareForWriting treat as
		// nothing to do.
		if (macro == null) {
			return;
		}

		LinkedList<Token> variables = macro.getParameters();

		instructionUSE = new InstructionUSE();
		instructionUSE.setRomID(romID);
		
		for (Token parameter: variables) {
			String variable = parameter.getText();
			// A "#n" macro parameter is a 1-based index into this invocation's arguments, so "#2"
			// takes parameters.get(1); other names are copied as written.
			if (variable.startsWith("#"))
			{
				int index = Converter.intFromString(variable.substring(1));
				instructionUSE.addVariable(parameters.get(index - 1).getText());
			}
			else
			{
				instructionUSE.addVariable(variable);
			}
		}
		instructionUSE.completeInitialization(variables.getFirst());
		instructionUSE.setInstructionList(function);
		
		instructionCALL = new InstructionWithParameter(Instruction.Type.CALL, macro.getCallTarget());
		instructionCALL.setRomID(romID);
		
		// The hidden USE emits no real word, so one is removed from the function length and from
		// this ROM's size counter; any romID other than 0 counts against PROGRAM_SIZE1.
		if (hideUse) {
			function.increaseLength(-1);
			if (romID == 0) { 
				ConstantCollection.PROGRAM_SIZE0--;
			}
			else {
				ConstantCollection.PROGRAM_SIZE1--;
			}
		}
	}
	
	public void check() {
		if (instructionUSE == null) {
			return;
		}
		
		instructionUSE.check();
		instructionCALL.check();
	}
	
	public void prepareForWriting(Program program) {
		if (instructionUSE == null) {
			return;
		}
		
		instructionUSE.prepareForWriting();
	}
	
	public void writeVHDLCode(PrintWriter writer, boolean last) {
		if (hideUse) {
			writer.println("--  I_SETBA  & \"000000\",");
		}
		else {
			instructionUSE.writeVHDLCode(writer, false);
		}
		instructionCALL.writeVHDLCode(writer, last);		
	}

}
