/*
 * Gathers a parsed program (register names, ALU constants, controller parameters, macros and
 * functions placed in up to two program ROMs) and turns it into a readable listing or a VHDL ROM
 * entity. The parser feeds it through the add methods; each function gets the next free address in
 * the current ROM and is recorded as a call target. Later passes resolve macros, run checks,
 * prepare each list and append NOP padding before the VHDL is written. Most settings are written
 * straight into static fields of ConstantCollection, which the rest of the assembler shares.
 */
package tokens;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

import org.antlr.runtime.Token;

import parser.ErrorList;

import tokens.datastructures.ALUConstants;
import tokens.datastructures.CallTargets;
import tokens.datastructures.Constant;
import tokens.datastructures.ConstantCollection;
import tokens.datastructures.Macro;
import tokens.datastructures.Registers;
import tokens.instructions.InstructionWithFetch;

import utils.Converter;
import utils.Printer;

public class Program {
	/**
	 * addParameter looks names up with valueOf, so a source parameter name must match one of these
	 * constants exactly, or valueOf throws IllegalArgumentException.
	 */
	public enum ParameterType {
		MULT_CYCLES,
		CALL_STACK_SIZE,
		USE_CARRY_IN_AS0,
		NUM_SWAP_REGS,
		ADDER_CONSTANT0,
	    USE_CSA,
	    COMB_SIZE;
	}
	
	/**
	 * Holds each accepted parameter only for the listing in printCode; the settings that take
	 * effect are stored in ConstantCollection by addParameter.
	 */
	private class Parameter {
		public ParameterType type;
		public int value;
		
		public Parameter(ParameterType type, int value) {
			this.type = type;
			this.value = value;
		}
	}
	
	/**
	 * A named instruction list plus its start address, counted from 0 within its own ROM.
	 */
	private class Function {
		public String name;
		public InstructionList list;
		public int offset;
		
		public Function(String name, InstructionList list, int offset) {
			this.name = name;
			this.list = list;
			this.offset = offset;
		}
		
		/**
		 * Builds a padding block of length NOPs for ROM romID; a length of 0 or less leaves the
		 * list empty.
		 */
		public Function(String name, int length, int offset, int romID) {
			this.name = name;
			this.list = new InstructionList();
			this.offset = offset;
			for (int i = 0; i < length; i++) {
				list.addInstruction(new Instruction(Instruction.Type.NOP, romID, new InstructionWithFetch(Instruction.Type.NOP, new Variable(0, 0))));
			}
		}
	}
	
	/**
	 * Register names in declaration order, kept only for printCode.
	 */
	private LinkedList<String> registers = new LinkedList<>();
	private LinkedList<Constant> constants = new LinkedList<>();
	private LinkedList<Parameter> parameters = new LinkedList<>();
	/**
	 * Functions of ROM 0 and ROM 1, each in address order because addFunction always appends after
	 * the last entry.
	 */
	private LinkedList<Function> functions0 = new LinkedList<>();
	private LinkedList<Function> functions1 = new LinkedList<>();
	/**
	 * Selects the list that currentROM returns; it is 0 until the single NEWROM and 1 after it.
	 */
	private int romIndex = 0;
	private LinkedList<Macro> macros = new LinkedList<>();
	/**
	 * Once some list reports that removeFirstUse succeeded, later functions are no longer passed
	 * to it.
	 */
	private boolean hasRemovedFirstUse = false;
	
	/**
	 * Null tokens are skipped, so the macro gets the non-null tokens in their given order, at most
	 * 16 of them; parameterCount is not read here.
	 */
	public void addMacro(Token name, Token parameterCount, Token callTarget, Token tok0, Token tok1, Token tok2, Token tok3, Token tok4, Token tok5, Token tok6, Token tok7, Token tok8, Token tok9, Token tok10, Token tok11, Token tok12, Token tok13, Token tok14, Token tok15) {
		Macro macro = new Macro(name.getText(), callTarget);
		if (tok0 != null) {
			macro.addParameter(tok0);
		}
		if (tok1 != null) {
			macro.addParameter(tok1);
		}
		if (tok2 != null) {
			macro.addParameter(tok2);
		}
		if (tok3 != null) {
			macro.addParameter(tok3);
		}
		if (tok4 != null) {
			macro.addParameter(tok4);
		}
		if (tok5 != null) {
			macro.addParameter(tok5);
		}
		if (tok6 != null) {
			macro.addParameter(tok6);
		}
		if (tok7 != null) {
			macro.addParameter(tok7);
		}
		if (tok8 != null) {
			macro.addParameter(tok8);
		}
		if (tok9 != null) {
			macro.addParameter(tok9);
		}
		if (tok10 != null) {
			macro.addParameter(tok10);
		}
		if (tok11 != null) {
			macro.addParameter(tok11);
		}
		if (tok12 != null) {
			macro.addParameter(tok12);
		}
		if (tok13 != null) {
			macro.addParameter(tok13);
		}
		if (tok14 != null) {
			macro.addParameter(tok14);
		}
		if (tok15 != null) {
			macro.addParameter(tok15);
		}
		macros.add(macro);
	}
	
	/**
	 * Linear search, so when two macros share a name the first one added wins; a miss records an
	 * error and returns null, which callers must handle.
	 */
	public Macro getMacro(Token name) {
		String macroName = name.getText();
		for (Macro m : macros) {
			if (m.getName().equals(macroName)) {
				return m;
			}
		}
		ErrorList.addError("@" + new TokenPosition(name) + " - macro \"" + macroName + "\" is not defined!");
		return null;
	}
	
	/**
	 * Both ROMs are walked, so macros are expanded in every function regardless of which ROM holds
	 * it.
	 */
	public void resolveMacrosAndRegisterUsage() {
		for (Function f : functions0) {
			f.list.resolveMacros();
		}
		for (Function f : functions1) {
			f.list.resolveMacros();
		}
	}
	
	/**
	 * The name goes both into the local listing and into the static Registers table.
	 */
	public void addRegisterFirst(Token name) {
		registers.add(name.getText());
		Registers.addRegisterFirst(name);
	}
	
	public void addRegister(Token name) {
		registers.add(name.getText());
		Registers.addRegister(name);
	}
	
	/**
	 * The constant is kept for the listing only when ALUConstants accepts it, i.e. returns true.
	 */
	public void addConstant(Token name, Token c0, Token c1, Token c2, Token c3, Token c4, Token c5, Token c6, Token c7) {
		Constant constant = new Constant(name, c0, c1, c2, c3, c4, c5, c6, c7);
		if (ALUConstants.addConstant(name, constant)) {
			constants.add(constant);
		}
	}
	
	public void startNewTestCase() {
		ConstantCollection.startNewTestCase();
	}
	
	public void setStartPoint(Token name) {
		ConstantCollection.setStartPoint(name);
	}
	
	public void addTestInput(Token name, Token c0, Token c1, Token c2, Token c3, Token c4, Token c5, Token c6, Token c7) {
		ConstantCollection.addTestInput(new Constant(name, c0, c1, c2, c3, c4, c5, c6, c7));
	}
	
	public void addTestOutput(Token name, Token c0, Token c1, Token c2, Token c3, Token c4, Token c5, Token c6, Token c7) {
		ConstantCollection.addTestOutput(new Constant(name, c0, c1, c2, c3, c4, c5, c6, c7));
	}
	
	/**
	 * Each type writes its own ConstantCollection field; a rejected value records an error and
	 * returns before the parameter is added to the listing.
	 */
	public void addParameter(Token name, Token value) {
		ParameterType type = ParameterType.valueOf(name.getText());
		int v = Converter.intFromString(value.getText());
		
		if (type == ParameterType.MULT_CYCLES) {
			// For example MULT_CYCLES = 3 sets MULT_CYCLES to 3 and ROTATE_VARIANTS to 5, while 4,
			// 8 or 16 leave ROTATE_VARIANTS unchanged.
			if (v == 2 || v == 3 || v == 4 || v == 8 || v == 16) {
				ConstantCollection.MULT_CYCLES = v;
				if (v == 2) {
					ConstantCollection.ROTATE_VARIANTS = 7;
				} else if (v == 3) {
					ConstantCollection.ROTATE_VARIANTS = 5;
				}
			} else {
				ErrorList.addError("@" + new TokenPosition(value) + " - Invalid value for MULT_CYCLES! Must be in {2,3,4,8,16}.");
				return;
			}
		} else if (type == ParameterType.CALL_STACK_SIZE) {
			ConstantCollection.CALL_STACK_SIZE = v;
		} else if (type == ParameterType.USE_CARRY_IN_AS0) {
			// Any positive value becomes 1; zero or a negative value becomes 0.
			ConstantCollection.USE_CARRY_IN_AS0 = (v > 0 ? 1 : 0);
		} else if (type == ParameterType.NUM_SWAP_REGS) {
			ConstantCollection.NUM_SWAP_REGS = v;
		} else if (type == ParameterType.ADDER_CONSTANT0) {
			// An adder constant turns carry-in-as-zero on, whatever USE_CARRY_IN_AS0 was set to
			// before.
			ConstantCollection.USE_CARRY_IN_AS0 = 1;
			ConstantCollection.ADDER_CONSTANT0 = v;
			ConstantCollection.addAdderConstant(v);
		} else if (type == ParameterType.USE_CSA) {
			ConstantCollection.USE_CSA = v;
		} else if (type == ParameterType.COMB_SIZE) {
            ConstantCollection.COMB_SIZE = v;
            if (v == 0 || v == 4 || v == 16) {
                //fine
            } else {
                ErrorList.addError("@" + new TokenPosition(value) + " - Invalid value for COMB_SIZE! Must be in {0, 4, 16}.");
                return;
            }
        }
		parameters.add(new Parameter(type, v));
	}
	
	public void addStartPoint(Token name, Token num) {
		ConstantCollection.addStartPoint(name,  num);
	}
	
	/**
	 * Only one switch is allowed; setting PROGRAM_ROMS to 2 also makes addFunction add later sizes
	 * to PROGRAM_SIZE1.
	 */
	public void startNewROM(Token tok) {
		if (romIndex > 0) {
			ErrorList.addError("@" + new TokenPosition(tok) + " - Only 1 \"NEWROM\" possible!");
		} else {
			romIndex = 1;
			ConstantCollection.PROGRAM_ROMS = 2;
		}
	}
	
	private LinkedList<Function> currentROM() {
		if (romIndex == 0) {
			return functions0;
		} else {
			return functions1;
		}
	}
	
	/**
	 * Empty and duplicate functions are rejected with an error; the duplicate check covers both
	 * ROMs.
	 */
	public void addFunction(Token name, InstructionList list) {
		if (list.size() == 0) {
			ErrorList.addError("@" + new TokenPosition(name) + " - Function \"" + name.getText() + "\" is empty");
		} else if (getFunction(name.getText()) != null) {
			ErrorList.addError("@" + new TokenPosition(name) + " - Function \"" + name.getText() + "\" duplicated!");
		} else {
			int offset = 0;
			if (!hasRemovedFirstUse) {
				// removeFirstUse runs before the size is read below, so whatever it removes is not
				// counted in PROGRAM_SIZE0 or PROGRAM_SIZE1.
				hasRemovedFirstUse = list.removeFirstUse();
			}
			if (currentROM().size() > 0) {
				// The next address follows the previous function: one at 10 with 6 instructions
				// puts the new one at 16; the first function in a ROM gets 0.
				offset = currentROM().getLast().offset + currentROM().getLast().list.size();
			}
			currentROM().add(new Function(name.getText(), list, offset));
			list.setProgram(this);
			list.setName(name.getText());
			CallTargets.addTarget(name.getText(), offset, romIndex);
			if (ConstantCollection.PROGRAM_ROMS == 1) {
				ConstantCollection.PROGRAM_SIZE0 += list.size();
			} else {
				ConstantCollection.PROGRAM_SIZE1 += list.size();
			}
		}
	}
	
	/**
	 * Moves every function placed after fxName in the same ROM by size, leaving fxName's own
	 * address alone; with functions at 0, 5 and 9, growing the one at 5 by 2 moves 9 to 11. ROM 0
	 * is searched first.
	 */
	public void moveOffset(String fxName, int size) {
		int offset = -1;
		for (Function f : functions0) {
			if (f.name.equals(fxName)) {
				offset = f.offset;
				break;
			}
		}
		if (offset >= 0) {
			for (Function f : functions0) {
				if (f.offset > offset) {
					f.offset += size;
				}
			}
		} else {
			for (Function f : functions1) {
				if (f.name.equals(fxName)) {
					offset = f.offset;
					break;
				}
			}
			for (Function f : functions1) {
				if (f.offset > offset) {
					f.offset += size;
				}
			}
		}
	}
	
	/**
	 * Returns the first match, checking ROM 0 before ROM 1, or null when no function has that
	 * name.
	 */
	private Function getFunction(String name) {
		for (Function f0 : functions0) {
			if (f0.name.equals(name)) {
				return f0;
			}
		}
		for (Function f1 : functions1) {
			if (f1.name.equals(name)) {
				return f1;
			}
		}
		return null;
	}
	
	/**
	 * Entries are separated by commas and the last one ends with a semicolon; parameter names are
	 * padded to 16 characters and function labels to 27, so the values and address comments line
	 * up.
	 */
	public void printCode() {
		//register definitions
		String s = "Registers: ";
		for (int i = 0; i < registers.size(); i++) {
			if (i > 0) {
				s += ", " + registers.get(i);
			} else {
				s += registers.get(i);
			}
		}
		s += ";";
		Printer.print(s, 0);
		//constant definitions
		if (constants.size() > 0) {
			Printer.print("\nConstants: ", 0);
			for (int i = 0; i < constants.size(); i++) {
				Constant c = constants.get(i);
				s = c.getName() + " = { " + c.toStringL() + "\n         " + c.toStringH() + " }";
				if (i < constants.size() - 1) {
					s += ",";
				} else {
					s += ";";
				}
				Printer.print(s, 1);
			}
		}
		//controller parameter definitions
		if (parameters.size() > 0) {
			Printer.print("\nParameters: ", 0);
			for (int i = 0; i < parameters.size(); i++) {
				Parameter p = parameters.get(i);
				s = p.type.toString();
				while (s.length() < 16) {
					s += " ";
				}
				s += " = " + p.value;
				if (i < parameters.size() - 1) {
					s += ",";
				} else {
					s += ";";
				}
				Printer.print(s, 1);
			}
		}
		//function ROM 0 definitions
		Printer.print("", 0);
		Printer.print("///////////////////////////////////////////////////////////", 0);
		for (Function f : functions0) {
			Printer.print("", 0);
			s = f.name + ":";
			while (s.length() < 27) {
				s += " ";
			}
			Printer.print(s + "//Address: " + f.offset, 0);
			f.list.printCode();
		}
		// The ROM 1 section appears only after a NEWROM.
		if (romIndex > 0) {
			//function ROM 1 definitions
			Printer.print("\n==========================\nNEWROM\n==========================", 0);
			for (Function f : functions1) {
				Printer.print("", 0);
				s = f.name + ":";
				while (s.length() < 27) {
					s += " ";
				}
				Printer.print(s + "//Address: " + f.offset, 0);
				f.list.printCode();
			}
		}
	}
	
	/**
	 * PrintWriter throws FileNotFoundException when the path cannot be opened; the header is
	 * written before the entity.
	 */
	public void writeFile(String absFilePath) throws FileNotFoundException {
		PrintWriter out = new PrintWriter(absFilePath);
		Printer.writeHeader(out);
		writeVHDLCode(out);
		out.close();
	}

	public void check() {
		// SUBH and SUBIAC cannot both be enabled; the error has no source token, so it is reported
		// at position 0.
		if (ConstantCollection.USE_SUBH == 1 && ConstantCollection.USE_SUBIAC == 1) {
			ErrorList.addError("@0 - it is not possible to use SUBH and SUBIAC!");
		}
		for (Function f : functions0) {
			f.list.check();
		}
		for (Function f : functions1) {
			f.list.check();
		}
		// start_point_rom holds the address of each start point's function.
		for (Token startPoint : ConstantCollection.getStartPoints()) {
			// Null start points are skipped; every named one must match a function in either ROM.
			if (startPoint != null && getFunction(startPoint.getText()) == null) {
				ErrorList.addError("@" + new TokenPosition(startPoint) + " - undefined reference \"" + startPoint.getText() + "\"!");
			}
		}
	}
	
	/**
	 * Lists are prepared before their addresses are handed to ConstantCollection, and padding is
	 * added only after, so padding blocks are never registered as functions.
	 */
	public void prepareForWriting() {
		for (Function f : functions0) {
			f.list.prepareForWriting();
		}
		for (Function f : functions1) {
			f.list.prepareForWriting();
		}
		for (Function f0 : functions0) {
			ConstantCollection.addFunction(f0.name, f0.offset, 0);
		}
		for (Function f1 : functions1) {
			ConstantCollection.addFunction(f1.name, f1.offset, 1);
		}
		ConstantCollection.calculateProgramSize();
		// A single ROM gets no padding.
		if (ConstantCollection.PROGRAM_ROMS == 1) {
			return; //nothing to do
		}
		// Pads ROM 0 when it is shorter than PROGRAM_SIZE, otherwise ROM 1: with PROGRAM_SIZE 100
		// and PROGRAM_SIZE0 80, 20 NOPs are appended to ROM 0 after its last function.
		if (ConstantCollection.PROGRAM_SIZE0 < ConstantCollection.PROGRAM_SIZE) {
			int offset = 0;
			if (functions0.size() > 0) {
				offset = functions0.getLast().offset + functions0.getLast().list.size();
			}
			//add padding for ROM 0
			functions0.add(new Function("padding0", ConstantCollection.PROGRAM_SIZE - ConstantCollection.PROGRAM_SIZE0, offset, 0));
		} else {
			int offset = 0;
			if (functions1.size() > 0) {
				offset = functions1.getLast().offset + functions1.getLast().list.size();
			}
			//add padding for ROM 1
			functions1.add(new Function("padding1", ConstantCollection.PROGRAM_SIZE - ConstantCollection.PROGRAM_SIZE1, offset, 1));
		}
	}
	
	/**
	 * Each ROM becomes a constant array of 9-bit words closed by one final I_NOP entry; with two
	 * ROMs both are read at the same program counter and sel_start_point picks the word.
	 */
	public void writeVHDLCode(PrintWriter out) {
		out.println("");
		out.println("library ieee;");
		out.println("use ieee.std_logic_1164.all;");
		out.println("use ieee.std_logic_unsigned.all;");
		out.println("");
		out.println("use work.nacl_constants.all;");
		out.println("");
		out.println("entity nacl_controller_rom_program is");
		out.println("  port(");
		out.println("    program_counter :  in std_logic_vector(PROGRAM_SIZE_LD-1 downto 0);");
		out.println("    code            : out std_logic_vector(8 downto 0);");
		out.println("    sel_start_point :  in std_logic_vector(START_POINTS_LD-1 downto 0)");
		out.println("  );");
		out.println("end nacl_controller_rom_program;");
		out.println("");
		out.println("architecture behaviour of nacl_controller_rom_program is");
		out.println("");
		out.println("  type program_rom_type is array(0 to PROGRAM_SIZE-1) of std_logic_vector (8 downto 0);");
		out.println("  constant program_rom0 : program_rom_type := (");
		for (int i = 0; i < functions0.size(); i++) {
			Function f = functions0.get(i);
			out.println("");
			out.println("  -----------------------------------" + f.name);
			out.println("");
			// false is passed for forSiaSim, so each list writes its ROM form.
			f.list.writeVHDLCode(out, false);
		}
		out.println("---------------------------------------------------------");
		out.println("    I_NOP    & \"00000\"");
		out.println("  );");
		out.println("");
		if (ConstantCollection.PROGRAM_ROMS > 1) {
			out.println("  constant program_rom1 : program_rom_type := (");
			for (int i = 0; i < functions1.size(); i++) {
				Function f = functions1.get(i);
				out.println("");
				out.println("  -----------------------------------" + f.name);
				out.println("");
				f.list.writeVHDLCode(out, false);
			}
			out.println("---------------------------------------------------------");
	        out.println("    I_NOP    & \"00000\"");
			out.println("  );");
			out.println("");
		}
		if (ConstantCollection.PROGRAM_ROMS > 1) {
			out.println("  signal code0 : std_logic_vector(8 downto 0);");
			out.println("  signal code1 : std_logic_vector(8 downto 0);");
		}
		out.println("begin");
		out.println("");
		if (ConstantCollection.PROGRAM_ROMS > 1) {
			out.println("  code0 <= program_rom0(conv_integer(program_counter));");
			out.println("  code1 <= program_rom1(conv_integer(program_counter));");
			out.println("");
			out.println("  romMux : process(sel_start_point, code0, code1) begin");
			// Start points above 1 take their code from ROM 1; all others, and every start point
			// when only one ROM exists, read ROM 0.
			out.println("    if sel_start_point > 1 and PROGRAM_ROMS = 2 then");
			out.println("      code <= code1;");
			out.println("    else");
			out.println("      code <= code0;");
			out.println("    end if;");
			out.println("  end process;");
		} else {
			out.println("  code <= program_rom0(conv_integer(program_counter));");
		}
		out.println("");
		out.println("end;");
		out.println("");
	}
}
