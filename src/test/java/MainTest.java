/*
 * Each test writes assembler source into a temporary directory, runs Main in a child Java process
 * on it, and captures the exit code, the merged console output and the two generated VHDL files.
 * It then checks exact text fragments of those results. assemble() supplies the fixed file names
 * and passes them on to run(), which starts the process, drains its output, waits for it and then
 * reads the files back. Successful runs must exit 0; failures are compared through exitCode(),
 * which keeps the low byte of the negative code that Main exits with.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The assembler keeps static state for one program and ends with System.exit, so each case runs
 * Main in its own JVM, as the README's run command does.
 */
class MainTest {

	/**
	 * Most sources start with these two registers so that their USE lines name X and Y. A declared
	 * register that no USE names draws a warning, as unusedRegisterIsWarnedAndFilesWritten shows.
	 */
	private static final String TWO_REGISTERS = "Registers: X, Y;\n";

	/**
	 * JUnit gives each test a fresh directory, so an output file that is missing there was not
	 * written by any run of that test.
	 */
	@TempDir
	Path dir;

	/** What one run gave: the exit code, stdout with stderr, and the two files (null if not written). */
	static class Run {
		/**
		 * Compare this value through exitCode(), never with a negative literal.
		 */
		int exitCode;
		String out;
		String constants;
		String program;
	}

	/**
	 * Always uses the same three paths in dir, so a second call in one test overwrites the input,
	 * and files left by an earlier successful run still read as non-null after a failing one.
	 */
	Run assemble(String source, String... options) throws Exception {
		Path input = dir.resolve("input.ecc");
		Files.writeString(input, source);
		// Extra options go after the three paths, e.g. "-v2" or a MULT_CYCLES count such as "2".
		List<String> args = new ArrayList<>(List.of(input.toString(), dir.resolve("constants.vhd").toString(), dir.resolve("program.vhd").toString()));
		args.addAll(Arrays.asList(options));
		return run(args);
	}

	Run run(List<String> args) throws Exception {
		// Starts the running JVM's own java binary with the test classpath, so Main is found
		// exactly as the tests see it.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "Main"));
		command.addAll(args);
		// Merging stderr into stdout lets one string hold warnings, errors and the listing.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Run run = new Run();
		// The output is read to end of stream before waitFor, so the child cannot block on a full
		// pipe while the test waits for it to exit.
		run.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		run.exitCode = process.waitFor();
		// The files are read only after exit, once they are complete.
		run.constants = read(dir.resolve("constants.vhd"));
		run.program = read(dir.resolve("program.vhd"));
		return run;
	}

	static String read(Path file) throws Exception {
		return Files.exists(file) ? Files.readString(file) : null;
	}

	static int exitCode(int code) {
		// Only the low 8 bits are compared, e.g. -3 & 0xFF = 253 and -1 & 0xFF = 255.
		return code & 0xFF;
	}

	/** The value of an integer constant of the constants file. */
	static int constant(String constants, String name) {
		// Matches only a plain decimal value after ":="; a constant defined by an expression, such
		// as START_POINTS_LD, fails here and has to be checked as text.
		Matcher m = Pattern.compile("constant " + name + " +: integer := +(\\d+);").matcher(constants);
		assertTrue(m.find(), name);
		return Integer.parseInt(m.group(1));
	}

	/** Both program ROMs hold PROGRAM_SIZE entries, the closing I_NOP included. */
	static void assertRomsFull(Run r) {
		assertEquals(0, r.exitCode, r.out);
		int size = constant(r.constants, "PROGRAM_SIZE");
		for (String rom : List.of("program_rom0", "program_rom1")) {
			// Each ROM's entries run from its "constant" line to the first "\n  );" after it, the
			// close of that array.
			int start = r.program.indexOf("constant " + rom);
			String entries = r.program.substring(start, r.program.indexOf("\n  );", start));
			// Only lines that begin with four spaces and I_ count, so commented-out words such as
			// "--  I_SETBA" are left out of the total.
			assertEquals(size, entries.lines().filter(l -> l.startsWith("    I_")).count(), rom + "\n" + r.program);
		}
	}

	@Test
	void exampleAssembles() throws Exception {
		// The relative path resolves against the working directory, so these tests must run from
		// the project root.
		Run r = run(List.of("input/example.ecc", dir.resolve("constants.vhd").toString(), dir.resolve("program.vhd").toString()));
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.constants.contains("  constant NUM_REGISTERS         : integer :=  4;\n"), r.constants);
		assertTrue(r.constants.contains("  constant PROGRAM_ROMS          : integer :=  2; -- 1 or 2\n"), r.constants);
		// The commented-out I_SETBA is main's first USE, which is not emitted as a program word.
		assertTrue(r.program.contains("--  I_SETBA  & \"000000\",\n    I_BUF    & \"00\" & \"001\",\n    I_BUF    & \"00\" & \"001\",\n    I_ADD    & \"00\",\n"), r.program);
		assertTrue(r.program.contains("    I_CMPI   & \"00\",\n    I_MUL,\n    I_CMPSP  & \"0\",\n"), r.program);
	}

	@Test
	void macroCallExpandsToSetbaAndCall() throws Exception {
		// m takes one argument; "m Y" puts Y in place of #1, and the expected words show the call
		// becoming SETBA "000001" followed by CALL to target 0.
		Run r = assemble("Registers: X, Y, T0;\nMACRO m(1): USE #1, T0, *, *; CALL f;\n"
				+ "main:\n USE X, Y, *, *\n m Y\n HLT\nf:\n USE T0, *, *, *\n RET\n");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.program.contains("    I_SETBA  & \"000001\",\n    I_CALL   & \"0000\",\n    I_HLT,\n"), r.program);
	}

	@Test
	void newRomWritesSecondProgramRom() throws Exception {
		// NEWROM starts program_rom1, whose first header names the function "other".
		Run r = assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n HLT\nNEWROM\nother:\n USE Y, X, *, *\n HLT\n");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.program.contains("  constant program_rom1 : program_rom_type := (\n\n  -----------------------------------other\n"), r.program);
		assertTrue(r.constants.contains("PROGRAM_ROMS          : integer :=  2;"), r.constants);
	}

	@Test
	void startPointsFillStartPointRom() throws Exception {
		Run r = assemble(TWO_REGISTERS + "StartPoints: main = 0, second = 1;\n"
				+ "main:\n USE X, Y, *, *\n CMPSP 1\n HLT\nsecond:\n USE Y, X, *, *\n HLT\n");
		assertEquals(0, r.exitCode, r.out);
		// The start point ROM holds main at address 0 and second at address 2 ("010").
		assertTrue(r.constants.contains("    '0' & \"000\", -- main\n    '0' & \"010\"  -- second\n"), r.constants);
		assertTrue(r.constants.contains("  constant start_point_constant_rom : start_point_constant_rom_type := (\n    \"1\",\n"), r.constants);
		// a start point needs its function
		r = assemble(TWO_REGISTERS + "StartPoints: main = 0, secnd = 1;\n"
				+ "main:\n USE X, Y, *, *\n HLT\nsecond:\n USE Y, X, *, *\n HLT\n");
		assertEquals(exitCode(-3), r.exitCode, r.out);
		assertTrue(r.out.contains("@02:24 - undefined reference \"secnd\"!"), r.out);
	}

	@Test
	void testCaseFillsInputDataRom() throws Exception {
		// The hex value 0x8 is accepted and written as X"00000008".
		Run r = assemble(TWO_REGISTERS + "TestCase: StartPoint = 0; Input: X = { 1, 2, 3, 4, 5, 6, 7, 0x8 }; Output: Y = { 0, 0, 0, 0, 0, 0, 0, 0 };\n"
				+ "main:\n USE X, Y, *, *\n HLT\n");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.constants.contains("  constant input_data_rom : input_data_rom_type := (\n    X\"00000001\", X\"00000002\", X\"00000003\", X\"00000004\", "
				+ "X\"00000005\", X\"00000006\", X\"00000007\", X\"00000008\"  -- X\n"), r.constants);
		// Declaring any test case switches the self-test on.
		assertTrue(r.constants.contains("USE_SELFTEST          : integer := 1;"), r.constants);
		// every test case loads as many inputs as the first
		r = assemble(TWO_REGISTERS + "TestCase: StartPoint = 0; Input: X = { 1, 2, 3, 4, 5, 6, 7, 8 }; Output: Y = { 0, 0, 0, 0, 0, 0, 0, 0 };\n"
				+ "TestCase: StartPoint = 0; Input: X = { 1, 2, 3, 4, 5, 6, 7, 8 }, Y = { 1, 1, 1, 1, 1, 1, 1, 1 }; Output: Y = { 0, 0, 0, 0, 0, 0, 0, 0 };\n"
				+ "main:\n USE X, Y, *, *\n HLT\n");
		assertEquals(exitCode(-3), r.exitCode, r.out);
		assertTrue(r.out.contains("@0 - test cases differ in number of inputs or outputs!"), r.out);
	}

	@Test
	void multCyclesAndV2ArgumentsChangeConstants() throws Exception {
		Run r = assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n HLT\n", "-v2", "2");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.constants.contains("  constant MULT_CYCLES           : integer :=  2;"), r.constants);
		assertTrue(r.constants.contains("  constant I_MPS       : std_logic_vector(2 downto 0) := \"110\";"), r.constants);
		// With -v2 the output has no USE_REPEAT constant.
		assertFalse(r.constants.contains("USE_REPEAT"), r.constants);
		// I_JMP leaves 4 bits of the program word for the call target, as I_CALL does
		String calls = "", targets = "";
		// Seventeen distinct targets, f0 to f16, is one more than a 4-bit field can hold.
		for (int i = 0; i < 17; i++) {
			calls += " CALL f" + i + "\n";
			targets += "f" + i + ":\n MUL\n RET\n";
		}
		r = assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n" + calls + " HLT\n" + targets, "-v2");
		assertEquals(exitCode(-3), r.exitCode, r.out);
		assertTrue(r.out.contains("Number of same parameters too big (>16)!"), r.out);
	}

	@Test
	void undefinedCallTargetIsReportedAndNothingWritten() throws Exception {
		Run r = assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n CALL nowhere\n HLT\n");
		assertEquals(exitCode(-3), r.exitCode, r.out);
		assertTrue(r.out.contains("@04:07 - undefined reference \"nowhere\"!"), r.out);
		assertTrue(r.out.contains("Due to errors, output was not generated!"), r.out);
		assertNull(r.constants);
		assertNull(r.program);
	}

	@Test
	void unusedRegisterIsWarnedAndFilesWritten() throws Exception {
		// Z never appears in a USE, which gives one warning but still produces output.
		Run r = assemble("Registers: X, Y, Z;\nmain:\n USE X, Y, *, *\n HLT\n");
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.out.contains("Warnings (1): \n  register \"Z\" is not used!"), r.out);
		assertTrue(r.constants != null && r.program != null);
	}

	@Test
	void syntaxErrorStopsOutput() throws Exception {
		Run r = assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n ADD\n HLT\n");
		assertEquals(exitCode(-3), r.exitCode, r.out);
		assertTrue(r.out.contains("Errors during parsing: 1"), r.out);
		assertNull(r.program);
	}

	@Test
	void everyKindOfSyntaxErrorStopsOutput() throws Exception {
		// Each line is one faulty statement placed between a valid USE and HLT; every one must
		// count as exactly one parse error.
		for (String broken : List.of(" HLT $\n", " USE Y, X, *\n", " BUF & FETCH V4[0]\n", " CALL 3\n", " m X, 5\n")) {
			Run r = assemble(TWO_REGISTERS + "Constants: C = { 1, 2, 3, 4, 5, 6, 7, 8 };\nmain:\n USE X, Y, C, *\n" + broken + " HLT\n");
			assertEquals(exitCode(-3), r.exitCode, broken + r.out);
			assertTrue(r.out.contains("Errors during parsing: 1"), broken + r.out);
		}
		// Seven constant values instead of eight must also fail.
		Run r = assemble(TWO_REGISTERS + "Constants: C = { 1, 2, 3, 4, 5, 6, 7 };\nmain:\n USE X, Y, *, *\n HLT\n");
		assertEquals(exitCode(-3), r.exitCode, r.out);
		// after a syntax error, reading goes on at the next declaration or function
		String example = Files.readString(Path.of("input/example.ecc"));
		// Each pair holds text from the example and its broken replacement; String.replace changes
		// every occurrence of the text.
		for (String[] mistake : List.of(new String[] { "USE #1, #2, T0, *;", "USE ;" }, new String[] { "USE #1, #2, T0, *;", "USE #1, #2, T0;" },
				new String[] { "StartPoints:", ":" }, new String[] { "TestCase:", ":" }, new String[] { "Parameters:", "," },
				new String[] { "USE X, Y, T0, *", "USE X, Y, , *" })) {
			r = assemble(example.replace(mistake[0], mistake[1]));
			assertEquals(exitCode(-3), r.exitCode, mistake[1] + r.out);
			assertTrue(r.out.contains("Errors during parsing: 1"), mistake[1] + r.out);
			assertNull(r.program);
		}
		// Two separate mistakes give a count of 2, which shows that parsing carries on after the
		// first.
		r = assemble(example.replace("USE X, X, T1, *", "USE X, X, , *").replace("CMPSP 2", "CMPSP"));
		assertEquals(exitCode(-3), r.exitCode, r.out);
		assertTrue(r.out.contains("Errors during parsing: 2"), r.out);
		assertNull(r.program);
	}

	@Test
	void listingShowsFinalAddresses() throws Exception {
		// main's first USE is hidden, so f moves from 3 to 2
		Run r = assemble("Registers: X, Y, T0;\nmain:\n USE X, Y, *, *\n CALL f\n HLT\nf:\n USE T0, *, *, *\n RET\n");
		assertEquals(0, r.exitCode, r.out);
		// The listing prints f at its final address, 2, together with its base-address row BA[1].
		assertTrue(r.out.contains("f:                         //Address: 2\n  USE     T0, *, *, *      //BA[1]\n"), r.out);
		assertTrue(r.out.contains("CallTargets:\n  0 (f): 2\n"), r.out);
		// Address 2 is stored as the 3-bit row "010".
		assertTrue(r.constants.contains("    \"010\", -- f\n"), r.constants);
	}

	@Test
	void longerSecondRomFillsBothRoms() throws Exception {
		// The second ROM is longer than the first, so the first must be padded up to PROGRAM_SIZE.
		assertRomsFull(assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n HLT\nNEWROM\nother:\n USE Y, X, *, *\n MUL\n MUL\n HLT\n"));
	}

	@Test
	void macroInRomZeroCountsItsWordsToRomZero() throws Exception {
		// With eight registers, "m E" in ROM 0 expands to I_INCBA then I_CALL, and those words
		// must count towards ROM 0's size.
		Run r = assemble("Registers: A, B, C, D, E, F, G, H;\nMACRO m(1): USE #1, *, *, *; CALL f;\n"
				+ "main:\n USE A, B, C, D, E, F, G, H\n m E\n HLT\nf:\n USE A, *, *, *\n RET\nNEWROM\ng:\n USE B, *, *, *\n HLT\n");
		assertTrue(r.program.contains("    I_INCBA,\n    I_CALL   & \"0000\",\n"), r.program);
		assertRomsFull(r);
	}

	@Test
	void threeStartPointsTakeTwoBits() throws Exception {
		Run r = assemble(TWO_REGISTERS + "StartPoints: a = 0, b = 1, c = 2;\n"
				+ "a:\n USE X, Y, *, *\n CMPSP 2\n HLT\nb:\n USE Y, X, *, *\n HLT\nc:\n USE X, *, *, *\n HLT\n");
		assertEquals(0, r.exitCode, r.out);
		// START_POINTS_LD = max(1, log2ceil(3)) = 2
		assertEquals(3, constant(r.constants, "START_POINTS"));
		// The text is checked here because constant() matches only decimal values.
		assertTrue(r.constants.contains("  constant START_POINTS_LD      : integer := max(1, log2ceil(START_POINTS));"), r.constants);
		// With three start points, each row of this ROM is two bits wide.
		assertTrue(r.constants.contains("start_point_constant_rom_type := (\n    \"10\",\n"), r.constants);
	}

	@Test
	void baseAddressRowsFitWithoutConstants() throws Exception {
		Run r = assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n HLT\n");
		assertEquals(0, r.exitCode, r.out);
		// ADDRESS_WIDTH = log2ceil(8 * 2 registers + 8 * 1 constant) = 5, so rows of 5-3 bits
		assertEquals(1, constant(r.constants, "NUM_CONSTANTS"));
		assertTrue(r.constants.contains("base_adress_rom_type := (\n    \"00\", -- X\n    \"01\", -- Y\n"), r.constants);
	}

	@Test
	void rol8RowIsSeparatedFromRol16Row() throws Exception {
		Run r = assemble(TWO_REGISTERS + "main:\n USE X, Y, *, *\n ROL8\n ROL16\n HLT\n");
		assertEquals(0, r.exitCode, r.out);
		// The ROL8 row and the ROL16 row are separate entries, and ROL16 is twice ROL8's offset.
		assertTrue(r.constants.contains("       -NUM_ADDERS-1,       --  -8 ... ROL8\n    2*(-NUM_ADDERS-1)        -- -16 ... ROL16\n"), r.constants);
	}

	@Test
	void twoArgumentsPrintUsage() throws Exception {
		// Two arguments instead of three print the usage line and exit with -1.
		Run r = run(List.of("input/example.ecc", "constants.vhd"));
		assertEquals(exitCode(-1), r.exitCode, r.out);
		assertTrue(r.out.startsWith("usage: <input-file> <constants-file> <program-file> [<MULT_CYCLES>] [-v2]"), r.out);
	}
}
