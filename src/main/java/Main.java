/*
 * Compiles one source file into two VHDL files. It lexes and parses the input into a Program,
 * applies the optional arguments, expands macros and register usage, and runs the checks. It then
 * prints a listing and writes the constants file and the program file. Errors from parsing and
 * checking collect in ErrorList, and they stop the run before anything is written.
 */
import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;

import parser.ErrorList;
import parser.eccLexer;
import parser.eccParser;

import tokens.Program;
import tokens.datastructures.ALUConstants;
import tokens.datastructures.CallTargets;
import tokens.datastructures.ConstantCollection;
import tokens.datastructures.Registers;

import utils.Printer;

public class Main {

	public static void main(String[] args) {

		// The three paths are required, followed by up to two optional arguments; any other count
		// exits with -1.
		if (args.length < 3 || args.length > 5) {
			System.err.println("usage: <input-file> <constants-file> <program-file> [<MULT_CYCLES>] [-v2]");
			System.err.println("  e.g.: input\\brainpool01.ecc nacl_constants3.vhd nacl_controller3_rom_program.vhd");
			System.exit(-1);
		}

		String filePath = args[0];
		String constantsFile = args[1];
		String programFile = args[2];
		Printer.setInputFilename(filePath);
		
		try {
			CharStream inStream = new ANTLRFileStream(filePath);
			eccLexer lexer = new eccLexer(inStream);
			CommonTokenStream tokens = new CommonTokenStream(lexer);
			eccParser parser = new eccParser(tokens);

			Program program = parser.program();
			
			// Trailing options are accepted in either order: "-v2" sets the V2 flag and anything
			// else is parsed as the multiply cycle count. A non-numeric value throws, which the
			// catch below turns into exit -2. These options take effect after parsing but before
			// macro resolution and checks.
			for (int i = 3; i < args.length; i++) {
				if (args[i].equals("-v2"))
					ConstantCollection.V2 = 1;
				else
					ConstantCollection.setMultCycles(Integer.parseInt(args[i]));
			}
			
			// This must run before generateAddressTable, because resolving a USE instruction is
			// what registers its register usage.
			program.resolveMacrosAndRegisterUsage();
			
			Registers.generateAddressTable();
			
			CallTargets.check();
			Registers.check();
			program.check();
			
			ConstantCollection.check();
			
			program.prepareForWriting();
			CallTargets.prepareForWriting();

			// Errors block all output with exit -3. Warnings alone are printed, and writing
			// continues.
			if (ErrorList.errorCount() > 0) {
				ErrorList.print();
				Printer.printLine();
				Printer.print("", 0);
				Printer.print("Due to errors, output was not generated!", 0);
				System.exit(-3);
			} else if (ErrorList.warningCount() > 0) {
				ErrorList.print();
			}
			
			program.printCode();
			Registers.printList();
			CallTargets.printList();
			ALUConstants.printList();
			ConstantCollection.printList();
			
			ConstantCollection.writeFile(constantsFile);
			program.writeFile(programFile);

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-2);
		}
		System.exit(0);
	}

}
