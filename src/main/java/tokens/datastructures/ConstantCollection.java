/*
 * Holds, in static fields, the parameters and constant tables of a processor configuration and
 * writes them out as the VHDL package nacl_constants. Most add methods reuse an equal entry or
 * append a new one, and return its slot index. Public counters track the list sizes, and flags
 * record which instructions are needed. check reports out-of-range adder settings and uneven test
 * cases to ErrorList, and printList shows the parameters. writeFile derives bit widths, raises
 * zero counts to 1 in place and emits the tables. Nothing resets this state, and call order
 * matters: calculateProgramSize and setMultCycles before writeFile, addFunction before
 * addCallTarget, addStartPoint before addStartingConstant, and startNewTestCase before the test
 * methods.
 */
package tokens.datastructures;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;

import org.antlr.runtime.Token;

import parser.ErrorList;

import tokens.TokenPosition;

import utils.Converter;
import utils.Pair;
import utils.Printer;

/**
 * Only static members, so all callers share one configuration; the public counters and flags can
 * be set from outside as well as by the methods here.
 */
public class ConstantCollection {
    
    /**
     * Word width in bits; NUM_ADDERS is derived from it, and the emitted line marks it as not to
     * be changed.
     */
    public static int WORD_SIZE = 32;
    /**
     * Register count; the emitted package gives each register 8 address rows, e.g. 4 registers
     * make RAM_SIZE 32.
     */
    public static int NUM_REGISTERS = 0;
    /**
     * Cycles per multiplication. Set it through setMultCycles, which also updates ACCU_EXTENSION
     * and ROTATE_VARIANTS. check and writeFile derive the adder limits and NUM_ADDERS from it. The
     * default 4 matches the defaults of those two fields.
     */
    public static int MULT_CYCLES = 4;
    /**
     * Count of ALU constants, 8 address rows each; check requires it to be at least COMB_SIZE, and
     * writeFile raises 0 to 1.
     */
    public static int NUM_CONSTANTS = 0;
    /**
     * Top index of ROTATE_DISTANCES. setMultCycles sets the base value, then writeFile adds 6 for
     * USE_ROL7 and 1 each for USE_ROL8 and USE_ROL16. Indices are written as 4-bit strings.
     */
    public static int ROTATE_VARIANTS = 4;
    /**
     * Return-stack depth, emitted together with its log2 width only for the first instruction set
     * (V2 == 0).
     */
    public static int CALL_STACK_SIZE = 2;

    /**
     * Count of call targets, one per addCallTarget call, even for a repeated name; writeFile
     * raises 0 to 1.
     */
    public static int CALL_TARGETS = 0;
    /**
     * Longest program in either ROM, set by calculateProgramSize; writeFile adds 1 to it before
     * emitting it and derives PROGRAM_SIZE_LD from the raised value.
     */
    public static int PROGRAM_SIZE = 0;
    /**
     * Per-ROM program lengths that calculateProgramSize combines into PROGRAM_SIZE.
     */
    public static int PROGRAM_SIZE0 = 0;
    public static int PROGRAM_SIZE1 = 0;

    /**
     * Emitted and printed divided by 4 with integer division, e.g. 32 shows as 8. The base address
     * ROM multiplies by 4 again, so 32 with 2 pages gives 8*2*4 = 64 rows.
     */
    public static int ADDRESS_PAGE_SIZE = 0;
    /**
     * Number of address pages, multiplied into the size of the base address ROM.
     */
    public static int ADDRESS_PAGES = 0;

    /**
     * Extra accumulator bits, written only by setMultCycles: 32 when it gets 2 cycles while
     * USE_MUL256 is already 1, else 0.
     */
    public static int ACCU_EXTENSION = 0;
    /**
     * Counts the entries of repeatConstants; writeFile raises 0 to 1.
     */
    public static int REPEAT_CONSTANTS = 0;
    /**
     * Bit width of the repeat ROM rows; it starts at 1 and only grows as addRepeatConstant sees
     * larger values.
     */
    public static int REPEAT_CONSTANT_BITS = 1;
    /**
     * Count of distinct skip constants (by sum); writeFile raises 0 to 1.
     */
    public static int SKIP_CONSTANTS = 0;
    /**
     * Count of stored adder settings; constant 0 under USE_CARRY_IN_AS0 returns slot 0 without
     * being counted.
     */
    public static int ADDER_CONSTANTS = 0;
        
    /**
     * Width of the skip ROM rows, so each stored constant+difference is written in this many bits.
     */
    public static int LOOP_COUNTER_BITS = 8;
    /**
     * Emitted only for V2 == 0; the emitted declaration allows 0, 1 or 2.
     */
    public static int NUM_SWAP_REGS = 0;
    public static int ADDER_CONSTANT0 = 1;
    /**
     * Emitted only for V2 == 0, where COMB_SIZE_LD and COMB_INDEX_LD are derived from it; check
     * requires NUM_CONSTANTS to be at least this.
     */
    public static int COMB_SIZE = 0;

    /**
     * One more than the highest registered start point ID, gaps included, as set by addStartPoint.
     * addStartingConstant rejects values at or above it, and writeFile raises 0 to 1.
     */
    public static int START_POINTS = 0;
    /**
     * Count of distinct start point IDs used as constants. It moves in step with
     * startingConstants, so writeFile can loop to it when reading that list.
     */
    public static int START_POINT_CONSTANTS = 0;
    /**
     * Number of program ROMs; start_point_rom records in a leading bit which ROM holds each start
     * point.
     */
    public static int PROGRAM_ROMS = 1;

    /**
     * When 0, writeFile emits the first instruction set with its extra parameters, flags and
     * repeat ROM. Any other value emits the second opcode set, under different names, and leaves
     * those out.
     */
    public static int V2 = 0;

    /**
     * Also serves as the first index searched in addAdderConstant, so it must be 0 or 1; with 1,
     * slot 0 is kept out of the search.
     */
    public static int USE_CARRY_IN_AS0 = 0;
    public static int USE_LOGIC = 0;
    public static int USE_MUL256 = 0;
    public static int USE_INCBA = 0;
    public static int USE_SUBACC = 0;
    public static int USE_SUBIAC = 0;
    public static int USE_SUBH = 0;
    public static int USE_MULNEG = 0;
    public static int USE_SETSGN = 0;
    public static int USE_REPEAT = 0;
    public static int USE_LCPOS = 0;
    public static int USE_LCNEG = 0;
    /**
     * These rotate flags choose which I_ROT opcodes writeFile emits and, for ROL7, ROL8 and ROL16,
     * which rows ROTATE_DISTANCES gets; printList does not show them.
     */
    public static int USE_ROR8 = 0;
    public static int USE_ROL7 = 0;
    public static int USE_ROL8 = 0;
    public static int USE_ROL16 = 0;
    public static int USE_ROR24 = 0;
    public static int USE_OVERFLOW = 0;
    /**
     * Set to 1 by addTestInput as soon as any test input is accepted.
     */
    public static int USE_SELFTEST = 0;
    public static int USE_CSA = 0;
    public static int USE_SKIPB = 0;
    public static int USE_CMPSP = 0;
    public static int USE_FAST_CALL = 0;
    public static int USE_LATCHES = 0;

    /**
     * Pairs of (constant, difference). addSkipConstant treats two pairs as equal when their sums
     * match, and the skip ROM stores the sum.
     */
    private static LinkedList<Pair<Integer, Integer>> skipConstants = new LinkedList<Pair<Integer, Integer>>();

    /**
     * Adder settings in slot order; a value's position is both the index returned to callers and
     * its row in external_adder_settings_rom.
     */
    private static LinkedList<Integer> adderConstants = new LinkedList<Integer>();

    /**
     * Repeat counts in slot order; the repeat ROM stores each one minus 1.
     */
    private static LinkedList<Integer> repeatConstants = new LinkedList<Integer>();

    /**
     * Start point IDs used as constants, in slot order, each checked against START_POINTS when
     * added.
     */
    private static LinkedList<Integer> startingConstants = new LinkedList<Integer>();

    /**
     * Maps a function name to (offset, ROM ID); a later addFunction for the same name replaces the
     * earlier entry.
     */
    private static HashMap<String, Pair<Integer, Integer>> functionOffsetList = new HashMap<String, Pair<Integer, Integer>>();
    
    /**
     * Pairs of (offset or -1, name), one per addCallTarget call. The offset is copied when the
     * target is added and is not updated by a later addFunction.
     */
    private static LinkedList<Pair<Integer, String>> callTargets = new LinkedList<Pair<Integer, String>>();

    /**
     * Start point name tokens indexed by ID; IDs never registered stay null and are written out as
     * zero rows.
     */
    private static LinkedList<Token> startpoints = new LinkedList<Token>();
    
    /**
     * One self-test: the start point ID and, in order, the (constant, register ID) pairs that go
     * into the input and output test ROMs.
     */
    private static class TestCase {
        int start_point = 0;
        LinkedList<Pair<Constant, Integer>> testInput = new LinkedList<Pair<Constant, Integer>>();
        LinkedList<Pair<Constant, Integer>> testOutput = new LinkedList<Pair<Constant, Integer>>();
    }
    
    /**
     * Test cases in order. setStartPoint, addTestInput and addTestOutput act on the last one, so
     * startNewTestCase must come first, or LinkedList.getLast throws NoSuchElementException.
     */
    private static LinkedList<TestCase> testcases = new LinkedList<TestCase>();
    
    /**
     * Returns the slot of the first stored pair with the same sum, or appends the pair. For
     * example, (10, 2) then (11, 1) both sum to 12, so the second call returns slot 0 and the ROM
     * keeps the label 10.
     */
    public static int addSkipConstant(int constant, int difference) {
        for (int i=0; i<skipConstants.size(); i++) {
            if (skipConstants.get(i).getFirst()+skipConstants.get(i).getSecond() == constant+difference)
                return i;
        }
        skipConstants.add(new Pair<Integer, Integer>(constant, difference));
        SKIP_CONSTANTS++;
        // Index of the pair just appended.
        return skipConstants.size()-1;
    }
    
    /**
     * Returns a slot in adderConstants, reusing an equal value. With USE_CARRY_IN_AS0 at 0, adding
     * 3, 5, 3 returns 0, 1, 0 and stores two values.
     */
    public static int addAdderConstant(int constant) {
        // slot 0 is reserved for the carry-in setting
        if (USE_CARRY_IN_AS0 == 1 && constant == 0)
            return 0;
        for (int i=USE_CARRY_IN_AS0; i<adderConstants.size(); i++) {
            // The list's Integer is unboxed against the int parameter, so values are compared
            // numerically, not by reference.
            if (adderConstants.get(i) == constant)
                return i;
        }
        adderConstants.add(constant);
        ADDER_CONSTANTS++;
        return adderConstants.size()-1;
    }
    
    /**
     * Reuses an equal value's slot, or appends the value and widens REPEAT_CONSTANT_BITS to
     * ceil(log2(value)). The ROM later stores value-1, which fits that width: 10 needs ceil(3.32)
     * = 4 bits and is written as 1001.
     */
    public static int addRepeatConstant(int value) {
        for (int i=0; i<repeatConstants.size(); i++) {
            if (repeatConstants.get(i).equals(value))
                return i;
        }
        repeatConstants.add(value);
        REPEAT_CONSTANTS++;
        int width = (int)Math.ceil(Math.log(value)/Math.log(2));
        // The width only grows, so the largest value sets the row width for every repeat constant;
        // a value of 1 gives width 0 and leaves the starting 1 bit.
        if (REPEAT_CONSTANT_BITS < width)
            REPEAT_CONSTANT_BITS = width;
        return repeatConstants.size()-1;
    }

    /**
     * Later lookups take the offset as the program address, and treat ROM ID 0 as the first ROM
     * and any other ID as the second.
     */
    public static void addFunction(String name, int offset, int romID) {
        functionOffsetList.put(name, new Pair<Integer, Integer>(offset, romID));
    }
    
    /**
     * Appends a new slot on every call, without reusing one for the same name, and returns its
     * index. A name not yet passed to addFunction gets address -1, so functions must be registered
     * before calls to them are recorded.
     */
    public static int addCallTarget(String name) {
        Pair<Integer, Integer> entry = functionOffsetList.get(name);
        callTargets.add(new Pair<Integer, String>(entry == null ? -1 : entry.getFirst(), name));
        CALL_TARGETS++;
        return callTargets.size()-1;
    }
    
    /**
     * Returns the address stored at addCallTarget time, which is -1 for a name unknown then; an ID
     * outside 0..CALL_TARGETS-1 makes LinkedList.get throw IndexOutOfBoundsException.
     */
    public static int getCallTargetAddress(int ID) {
        return callTargets.get(ID).getFirst();
    }

    /**
     * Duplicates are found before the range check. A value past the highest ID, START_POINTS-1 or
     * 0 without start points, is reported and slot 0 is returned, so all start points must be
     * registered first, since START_POINTS only grows in addStartPoint.
     */
    public static int addStartingConstant(Token value) {
        // Integer.parseInt takes plain decimal text and throws NumberFormatException for anything
        // else, while setStartPoint parses through Converter.intFromString.
        int v = Integer.parseInt(value.getText());
        for (int i=0; i<startingConstants.size(); i++) {
            if (startingConstants.get(i) == v)
                return i;
        }
        // With START_POINTS at 3, value 2 is stored and 3 is reported.
        if (v >= Math.max(1, START_POINTS)) {
            ErrorList.addError("@"+new TokenPosition(value)+" - value is larger than biggest startingpoint-id!");
            return 0;
        }
        startingConstants.add(v);
        START_POINT_CONSTANTS++;
        return startingConstants.size()-1;
    }
    
    /**
     * Records a start point name under its numeric ID, growing the list with null gaps and
     * reporting a reused ID. START_POINTS becomes the list length, so IDs 0 and 3 give 4, with
     * slots 1 and 2 empty.
     */
    public static void addStartPoint(Token name, Token id) {
        int ID = Integer.parseInt(id.getText());
        // Appends nulls until index ID exists, so the get and set below stay in range.
        for (int i=startpoints.size(); i<=ID; i++)
            startpoints.add(null);
        // A duplicated ID keeps the first name and leaves START_POINTS as it was.
        if (startpoints.get(ID) != null) {
            ErrorList.addError("@"+new TokenPosition(name)+" - startpoint-ID duplicated!");
            return;
        }
        startpoints.set(ID, name);
        START_POINTS = startpoints.size();            
    }
    
    /**
     * Returns the field itself, not a copy; START_POINTS is not updated when a caller changes the
     * list through it.
     */
    public static LinkedList<Token> getStartPoints() {
        return startpoints;
    }
    
    /**
     * Opens a new test case with start point 0 and no inputs or outputs; the following set and add
     * calls fill it in.
     */
    public static void startNewTestCase() {
        testcases.add(new TestCase());
    }
    
    /**
     * Applies to the newest test case; writeFile writes the value to test_start_point_rom in
     * START_POINTS_LD bits.
     */
    public static void setStartPoint(Token id) {
        testcases.getLast().start_point = Converter.intFromString(id.getText());
    }

    /**
     * Looks up the constant's name as a register. An unknown name (negative ID) is reported and
     * dropped; a known one is stored with its ID and turns on USE_SELFTEST.
     */
    public static void addTestInput(Constant constant) {
        int ID = Registers.getRegisterID(constant.getName());
        if (ID < 0)
            ErrorList.addError("@"+constant.getPosition()+" - unknown name of test input "+constant.getName()+"!");
        else {
            testcases.getLast().testInput.add(new Pair<Constant, Integer>(constant, ID));
            USE_SELFTEST = 1;
        }
    }
    
    /**
     * Same lookup as addTestInput, but it leaves USE_SELFTEST unchanged.
     */
    public static void addTestOutput(Constant constant) {
        int ID = Registers.getRegisterID(constant.getName());
        if (ID < 0)
            ErrorList.addError("@"+constant.getPosition()+" - unknown name of test output "+constant.getName()+"!");
        else
            testcases.getLast().testOutput.add(new Pair<Constant, Integer>(constant, ID));
    }
    
    /**
     * Sets the cycle count and derives the dependent fields. 2 gives ROTATE_VARIANTS 7 and, if
     * USE_MUL256 is already 1, ACCU_EXTENSION 32; 3 gives 5; any other value gives 4. USE_MUL256
     * must be set before this call, and writeFile adds its optional rotate rows on top of the
     * value set here.
     */
    public static void setMultCycles(int value) {
        MULT_CYCLES = value;
        if ((value == 2) && (USE_MUL256 == 1))
            ACCU_EXTENSION = 32;
        else
            ACCU_EXTENSION = 0;
        // These match the base rows written to ROTATE_DISTANCES: five rows (indices 0 to 4) for 4
        // cycles and more, six for 3 cycles and eight for 2.
        if (value == 2)
            ROTATE_VARIANTS = 7;
        else if (value == 3)
            ROTATE_VARIANTS = 5;
        else
            ROTATE_VARIANTS = 4;
    }
    
    public static void calculateProgramSize() {
        // Both ROMs share one array type, so it must fit the longer one: for example,
        // PROGRAM_SIZE0 100 and PROGRAM_SIZE1 120 give 120. This must run before writeFile, which
        // reads PROGRAM_SIZE.
        PROGRAM_SIZE = Math.max(PROGRAM_SIZE0, PROGRAM_SIZE1);
    }
    
    public static void check() {
        long max_constant_size;
        // For 3, 4, 8 and 16 cycles on a 32-bit word, the limit is 2^(NUM_ADDERS+1)-1, the largest
        // value an adder-settings row holds. 4 cycles give NUM_ADDERS = 35/4-1 = 7, so 8 bits and
        // 255; 3 give 10, so 11 bits and 2047; 16 give 1, so 2 bits and 3.
        switch (MULT_CYCLES) {
            case 2: max_constant_size = 4294967295l; break;
            case 3: max_constant_size = 2047l; break;
            case 4: max_constant_size = 255l; break;
            case 8: max_constant_size = 15l; break;
            default: max_constant_size = 3l;
        }
        // Each setting over the limit gets its own error, the carry-in slot included.
        for (Integer c : adderConstants) {
            if (c > max_constant_size)
                ErrorList.addError("@0 - Value for Adder setting too big ("+c+")!");
        }
        if (COMB_SIZE > NUM_CONSTANTS)
            ErrorList.addError("@0 - not enough constants for comb!");
        // The first test case sets INPUT_VALUES and OUTPUT_VALUES for all of them.
        for (TestCase testcase : testcases) {
            // With no test cases the loop body never runs, so getFirst is never reached on an
            // empty list.
            if (testcase.testInput.size() != testcases.getFirst().testInput.size() || testcase.testOutput.size() != testcases.getFirst().testOutput.size())
                ErrorList.addError("@0 - test cases differ in number of inputs or outputs!");
        }
    }
    
    /**
     * Writes each parameter as a name/value row through Printer, as it stands at call time. Before
     * writeFile, zero counts show 0; after it they show 1, PROGRAM_SIZE shows one more and
     * ROTATE_VARIANTS includes the optional rows.
     */
    public static void printList() {
        final int indent = 1;
        final int width = 22;
        Printer.print2Columns("WORD_SIZE", "= "+WORD_SIZE, indent, width);
        Printer.print2Columns("NUM_REGISTERS", "= "+NUM_REGISTERS, indent, width);
        Printer.print2Columns("MULT_CYCLES", "= "+MULT_CYCLES, indent, width);
        Printer.print2Columns("NUM_CONSTANTS", "= "+NUM_CONSTANTS, indent, width);
        Printer.print2Columns("ROTATE_VARIANTS", "= "+ROTATE_VARIANTS, indent, width);
        Printer.print2Columns("CALL_STACK_SIZE", "= "+CALL_STACK_SIZE, indent, width);
        Printer.print2Columns("CALL_TARGETS", "= "+CALL_TARGETS, indent, width);
        Printer.print2Columns("PROGRAM_SIZE", "= "+PROGRAM_SIZE, indent, width);

        // Divided by 4, exactly as in the emitted constant, so both outputs show the same number.
        Printer.print2Columns("ADDRESS_PAGE_SIZE", "= "+ADDRESS_PAGE_SIZE/4, indent, width);
        Printer.print2Columns("ADDRESS_PAGES", "= "+ADDRESS_PAGES, indent, width);
        
        Printer.print2Columns("ACCU_EXTENSION", "= "+ACCU_EXTENSION, indent, width);
        Printer.print2Columns("REPEAT_CONSTANTS", "= "+REPEAT_CONSTANTS, indent, width);
        Printer.print2Columns("REPEAT_CONSTANT_BITS", "= "+REPEAT_CONSTANT_BITS, indent, width);
        Printer.print2Columns("SKIP_CONSTANTS", "= "+SKIP_CONSTANTS, indent, width);
        Printer.print2Columns("ADDER_CONSTANTS", "= "+ADDER_CONSTANTS, indent, width);
        Printer.print2Columns("LOOP_COUNTER_BITS", "= "+LOOP_COUNTER_BITS, indent, width);
        Printer.print2Columns("NUM_SWAP_REGS", "= "+NUM_SWAP_REGS, indent, width);
        Printer.print2Columns("COMB_SIZE", "= "+COMB_SIZE, indent, width);

        Printer.print2Columns("START_POINTS", "= "+START_POINTS, indent, width);
        Printer.print2Columns("START_POINT_CONSTANTS", "= "+START_POINT_CONSTANTS, indent, width);
        Printer.print2Columns("PROGRAM_ROMS", "= "+PROGRAM_ROMS, indent, width);
        
        // An empty line separates the counts from the feature flags.
        Printer.print("", 0);
        
        Printer.print2Columns("USE_CARRY_IN_AS0", "= "+USE_CARRY_IN_AS0, indent, width);
        Printer.print2Columns("USE_LOGIC", "= "+USE_LOGIC, indent, width);
        Printer.print2Columns("USE_MUL256", "= "+USE_MUL256, indent, width);
        Printer.print2Columns("USE_INCBA", "= "+USE_INCBA, indent, width);
        Printer.print2Columns("USE_SUBACC", "= "+USE_SUBACC, indent, width);
        Printer.print2Columns("USE_SUBIAC", "= "+USE_SUBIAC, indent, width);
        Printer.print2Columns("USE_SUBH", "= "+USE_SUBH, indent, width);
        Printer.print2Columns("USE_MULNEG", "= "+USE_MULNEG, indent, width);
        Printer.print2Columns("USE_SETSGN", "= "+USE_SETSGN, indent, width);
        Printer.print2Columns("USE_REPEAT", "= "+USE_REPEAT, indent, width);
        Printer.print2Columns("USE_LCPOS", "= "+USE_LCPOS, indent, width);
        Printer.print2Columns("USE_LCNEG", "= "+USE_LCNEG, indent, width);

        Printer.print2Columns("USE_OVERFLOW", "= "+USE_OVERFLOW, indent, width);
        Printer.print2Columns("USE_SELFTEST", "= "+USE_SELFTEST, indent, width);
        Printer.print2Columns("USE_CSA", "= "+USE_CSA, indent, width);
        Printer.print2Columns("USE_SKIPB", "= "+USE_SKIPB, indent, width);
        Printer.print2Columns("USE_CMPSP", "= "+USE_CMPSP, indent, width);
        Printer.print2Columns("USE_FAST_CALL", "= "+USE_FAST_CALL, indent, width);
        Printer.print2Columns("USE_LATCHES", "= "+USE_LATCHES, indent, width);
         // V2 is listed under the label USE_V2, though writeFile emits no constant of that name.
         Printer.print2Columns("USE_V2", "= "+V2, indent, width);
    }
    
    /**
     * Writes the nacl_constants package to filename, replacing the file. It first computes
     * Java-side widths from the current fields. It then raises PROGRAM_SIZE, ROTATE_VARIANTS and
     * zero counts in place. Finally it prints parameters, derived constants, ROM tables, opcodes,
     * test ROMs and a package body with log2ceil and max. All lists must be complete before the
     * call, since they are read only here.
     */
    public static void writeFile(String filename) throws FileNotFoundException {
        
        // Taken from PROGRAM_SIZE+1 before the increment below, so it equals the emitted
        // log2ceil(PROGRAM_SIZE) of the raised value: 100 gives ceil(log2 101) = 7 bits on both
        // sides. The call target and start point rows use this width.
        final int PROGRAM_SIZE_LD = (int)Math.ceil(Math.log(PROGRAM_SIZE+1)/Math.log(2));
        // Computed before START_POINTS is raised: 5 start points give ceil(2.32) = 3, matching the
        // emitted max(1, log2ceil(5)) = 3. Start point constants and test start points are written
        // in this width.
        final int START_POINTS_LD = (int)Math.ceil(Math.log(START_POINTS)/Math.log(2));
        
        // Ceiling of WORD_SIZE/MULT_CYCLES minus one, by integer arithmetic, the same formula
        // emitted in VHDL: 32 and 4 give 35/4-1 = 7, so adder rows are 8 bits and the MUL rotate
        // distance is 8.
        final int NUM_ADDERS = (WORD_SIZE+MULT_CYCLES-1)/MULT_CYCLES-1;
        
        // Changes the shared field, so the emitted PROGRAM_SIZE, and any printed afterwards, is
        // one above what calculateProgramSize set.
        PROGRAM_SIZE++;
        // Digit count passed with every decimal parameter, chosen from the raised PROGRAM_SIZE:
        // 121 gives 3, 1000 gives 4.
        final int w = PROGRAM_SIZE>999 ? 4 : (PROGRAM_SIZE>99 ? 3 : 2);
        
        // Input and output counts come from the first test case only, and check reports cases that
        // differ. When test cases exist, each must have the first's counts and at least one input
        // and one output. After a zero count is raised to 1, the loops below still read entries 0
        // to TEST_INPUTS-1 of every case.
        final int TESTCASES = testcases.size();
        int TEST_INPUTS = TESTCASES > 0 ? testcases.getFirst().testInput.size() : 0;
        int TEST_OUTPUTS = TESTCASES > 0 ? testcases.getFirst().testOutput.size() : 0;

        // Row indices of the optional rotate distances, taken before ROTATE_VARIANTS grows below.
        // After the base rows come ROL8, ROL16, ROR2, ROR30, ROL7, ROL9, ROL13 and ROL18, each
        // present only with its flag. With 4 cycles, ROL8 and ROL7 on and ROL16 off, ROL8 is 5,
        // ROR2 6, ROR30 7, ROL7 8, ROL9 9, ROL13 10 and ROL18 11, as 4-bit strings.
        final String ROL8_index = Converter.toBinaryString(ROTATE_VARIANTS+1, 4);
        final String ROL16_index = Converter.toBinaryString(ROTATE_VARIANTS+1+(USE_ROL8==1 ? 1 : 0), 4);
        final String ROR2_index = Converter.toBinaryString(ROTATE_VARIANTS+1+(USE_ROL8==1 ? 1 : 0)+(USE_ROL16==1 ? 1 : 0), 4);
        final String ROR30_index = Converter.toBinaryString(ROTATE_VARIANTS+2+(USE_ROL8==1 ? 1 : 0)+(USE_ROL16==1 ? 1 : 0), 4);
        final String ROL7_index = Converter.toBinaryString(ROTATE_VARIANTS+3+(USE_ROL8==1 ? 1 : 0)+(USE_ROL16==1 ? 1 : 0), 4);
        final String ROL9_index = Converter.toBinaryString(ROTATE_VARIANTS+4+(USE_ROL8==1 ? 1 : 0)+(USE_ROL16==1 ? 1 : 0), 4);
        final String ROL13_index = Converter.toBinaryString(ROTATE_VARIANTS+5+(USE_ROL8==1 ? 1 : 0)+(USE_ROL16==1 ? 1 : 0), 4);
        final String ROL18_index = Converter.toBinaryString(ROTATE_VARIANTS+6+(USE_ROL8==1 ? 1 : 0)+(USE_ROL16==1 ? 1 : 0), 4);
        // Raises the top ROTATE_DISTANCES index by the optional rows added: in the example above
        // 4+6+1 = 11, so the ROM has 12 rows.
        if (USE_ROL7 == 1)
            ROTATE_VARIANTS += 6;
        if (USE_ROL8 == 1)
            ROTATE_VARIANTS++;
        if (USE_ROL16 == 1)
            ROTATE_VARIANTS++;
        
        // Zero counts are raised to 1 before emitting. The emitted log2ceil returns 0 for 0 but 1
        // for 1, because n-1 = 0 has no set bit and the loop falls through, so each derived width
        // is at least 1. The ROM bodies test list sizes, not these counters, when they choose
        // filler rows.
        if (CALL_TARGETS == 0)
            CALL_TARGETS = 1;
        if (REPEAT_CONSTANTS == 0)
            REPEAT_CONSTANTS = 1;
        if (SKIP_CONSTANTS == 0)
            SKIP_CONSTANTS = 1;
        if (NUM_CONSTANTS == 0)
            NUM_CONSTANTS = 1;
        if (ADDER_CONSTANTS == 0)
            ADDER_CONSTANTS = 1;
        if (TEST_INPUTS == 0)
            TEST_INPUTS = 1;
        if (TEST_OUTPUTS == 0)
            TEST_OUTPUTS = 1;
        // Raised only after START_POINTS_LD was computed above, which still used the count before
        // this step.
        if (START_POINTS == 0) {
            START_POINTS++;
        }
        
        // Taken from the raised NUM_CONSTANTS, as the emitted VHDL does. Register IDs are written
        // in ADDRESS_WIDTH-3 bits, matching VHDL rows of ADDRESS_WIDTH-4 downto 0. For example, 10
        // registers and 6 constants give 128 addresses, 7 bits, and so 4-bit IDs.
        final int ADDRESSES = 8*NUM_REGISTERS+8*NUM_CONSTANTS;
        final int ADDRESS_WIDTH = (int)Math.ceil(Math.log(ADDRESSES)/Math.log(2));
 
        
        // PrintWriter creates or truncates the file and throws FileNotFoundException when it
        // cannot be opened; the output is flushed by close at the end.
        PrintWriter writer = new PrintWriter(filename);
        Printer.writeHeader(writer);
        writer.println("");
        writer.println("library ieee;");
        writer.println("use ieee.std_logic_1164.all;");
        writer.println("use ieee.numeric_std.all;");
        writer.println("");
        writer.println("package nacl_constants is");
        writer.println("");
        // Declared here and defined in the package body written at the end; the derived constants
        // below call them.
        writer.println("  function log2ceil (n : natural) return natural;");
        writer.println("  function max (a, b : natural) return natural;");
        writer.println("");
        writer.println("  ------------------------------------------------------------------------");
        writer.println("");

        // Every parameter value goes through toDecimaleString with the shared digit count w.
        writer.println("  constant WORD_SIZE             : integer := "+Converter.toDecimaleString(WORD_SIZE, w)+"; -- DO NOT CHANGE !! ");

        // Parameter 1
        writer.println("  constant NUM_REGISTERS         : integer := "+Converter.toDecimaleString(NUM_REGISTERS, w)+";");

        // Parameter 2
        writer.println("  constant MULT_CYCLES           : integer := "+Converter.toDecimaleString(MULT_CYCLES, w)+"; -- must be in {2, 3, 4, 8, 16}");
        
        // Parameter 3
        writer.println("  constant NUM_CONSTANTS         : integer := "+Converter.toDecimaleString(NUM_CONSTANTS, w)+";");
        
        // Parameter 4
        writer.println("  constant ROTATE_VARIANTS       : integer := "+Converter.toDecimaleString(ROTATE_VARIANTS, w)+"; -- maximum 15");

        // Parameter 5
        writer.println("  constant CALL_TARGETS          : integer := "+Converter.toDecimaleString(CALL_TARGETS, w)+"; -- maximum 16");

        // Parameter 6
        writer.println("  constant PROGRAM_SIZE          : integer := "+Converter.toDecimaleString(PROGRAM_SIZE, w)+";");
        
        // Parameter 6.5
        writer.println("  constant ADDRESS_PAGE_SIZE     : integer := "+Converter.toDecimaleString(ADDRESS_PAGE_SIZE/4, w)+";");

        // Parameter 6.6
        writer.println("  constant ADDRESS_PAGES         : integer := "+Converter.toDecimaleString(ADDRESS_PAGES, w)+"; -- maximum 64");
        
        // Parameter 7
        writer.println("  constant ACCU_EXTENSION        : integer := "+Converter.toDecimaleString(ACCU_EXTENSION, w)+"; -- 32 when MULT_CYCLES=2, otherwise 0");
        
        // Parameter 8
        writer.println("  constant SKIP_CONSTANTS        : integer := "+Converter.toDecimaleString(SKIP_CONSTANTS, w)+"; -- maximum 4");

        // Parameter 9
        writer.println("  constant ADDER_CONSTANTS       : integer := "+Converter.toDecimaleString(ADDER_CONSTANTS, w)+"; -- maximum 4");

        // The raised START_POINTS is emitted, so the VHDL count is at least 1.
        writer.println("  constant START_POINTS          : integer := "+Converter.toDecimaleString(START_POINTS, w)+";");

        writer.println("  constant START_POINT_CONSTANTS : integer := "+Converter.toDecimaleString(START_POINT_CONSTANTS, w)+";");

        writer.println("  constant PUBLIC_ADDRESS_WIDTH  : integer := "+Converter.toDecimaleString(4, w)+"; --should be 4");


        writer.println("  constant PROGRAM_ROMS          : integer := "+Converter.toDecimaleString(PROGRAM_ROMS, w)+"; -- 1 or 2");

        writer.println("  constant LOOP_COUNTER_BITS     : integer := "+Converter.toDecimaleString(LOOP_COUNTER_BITS, w)+"; -- should be 8");
        
        // Only the first instruction set uses these five parameters; with V2 set they are left
        // out, together with their derived widths further down.
        if (V2 == 0) {
            writer.println("  constant REPEAT_CONSTANTS      : integer := "+Converter.toDecimaleString(REPEAT_CONSTANTS, w)+"; -- maximum 16");

            writer.println("  constant REPEAT_CONSTANT_BITS  : integer := "+Converter.toDecimaleString(REPEAT_CONSTANT_BITS, w)+";");

            writer.println("  constant COMB_SIZE             : integer := "+Converter.toDecimaleString(COMB_SIZE, w)+"; -- must be in {0, 4, 16}");

            writer.println("  constant NUM_SWAP_REGS         : integer := "+Converter.toDecimaleString(NUM_SWAP_REGS, w)+"; -- must be in {0, 1, 2}");

            writer.println("  constant CALL_STACK_SIZE       : integer := "+Converter.toDecimaleString(CALL_STACK_SIZE, w)+";");
        }

        writer.println("");
        
        // These three flags are emitted for both instruction sets; the others only when V2 is 0.
        writer.println("  constant USE_MUL256            : integer := "+USE_MUL256+"; -- 0 or 1");

        writer.println("  constant USE_SELFTEST          : integer := "+USE_SELFTEST+"; -- 0 or 1");

        writer.println("  constant USE_CSA               : integer := "+USE_CSA+"; -- 0 or 1");


        if (V2 == 0) {
            writer.println("  constant USE_REPEAT            : integer := "+USE_REPEAT+"; -- 0 or 1");

            writer.println("  constant USE_CARRY_IN_AS0      : integer := "+USE_CARRY_IN_AS0+"; -- 0 or 1");

            writer.println("  constant USE_LOGIC             : integer := "+USE_LOGIC+"; -- 0 or 1");

            writer.println("  constant USE_INCBA             : integer := "+USE_INCBA+"; -- 0 or 1");
            
            writer.println("  constant USE_SUBACC            : integer := "+USE_SUBACC+"; -- 0 or 1");
            
            writer.println("  constant USE_SUBIAC            : integer := "+USE_SUBIAC+"; -- 0 or 1");

            writer.println("  constant USE_SUBH              : integer := "+USE_SUBH+"; -- 0 or 1");

            writer.println("  constant USE_MULNEG            : integer := "+USE_MULNEG+"; -- 0 or 1");

            writer.println("  constant USE_SETSGN            : integer := "+USE_SETSGN+"; -- 0 or 1");
            
            writer.println("  constant USE_LCPOS             : integer := "+USE_LCPOS+"; -- 0 or 1");
            
            writer.println("  constant USE_LCNEG             : integer := "+USE_LCNEG+"; -- 0 or 1");


            writer.println("  constant USE_OVERFLOW          : integer := "+USE_OVERFLOW+"; -- 0 or 1");

            writer.println("  constant USE_SKIPB             : integer := "+USE_SKIPB+"; -- 0 or 1");

            writer.println("  constant USE_CMPSP             : integer := "+USE_CMPSP+"; -- 0 or 1");
        }

        writer.println("");

        // Derived constants are computed in VHDL from the emitted values: 4 registers and 1
        // constant give RAM_SIZE 32, ROM_SIZE 8, 40 addresses and ADDRESS_WIDTH log2ceil(40) = 6.
        writer.println("  constant ACCU_SIZE            : integer := 2*WORD_SIZE+3;");
        writer.println("  constant NUM_REGISTERS_LD     : integer := log2ceil(NUM_REGISTERS);");
        writer.println("  constant RAM_SIZE             : integer := NUM_REGISTERS * 8;");
        writer.println("  constant ROM_SIZE             : integer := NUM_CONSTANTS * 8;");
        writer.println("  constant ADDRESSES            : integer := RAM_SIZE + ROM_SIZE;");
        writer.println("  constant ADDRESS_WIDTH        : integer := log2ceil(ADDRESSES);");
        writer.println("  constant ADDRESS_WIDTH_RAM    : integer := log2ceil(RAM_SIZE);");
        writer.println("  constant ADDRESS_WIDTH_ROM    : integer := log2ceil(ROM_SIZE);");
        writer.println("  constant MULT_CYCLES_LD       : integer := log2ceil(MULT_CYCLES);");
        // Same formula as the Java NUM_ADDERS, which the adder ROM rows and the rotate distances
        // rely on.
        writer.println("  constant NUM_ADDERS           : integer := (WORD_SIZE + MULT_CYCLES - 1) / MULT_CYCLES - 1;");
        // ROTATE_VARIANTS is the top index, so adding 1 counts the rows: 11 gives log2ceil(12) =
        // 4.
        writer.println("  constant ROTATE_VARIANTS_LD   : integer := log2ceil(ROTATE_VARIANTS+1);");
        writer.println("  constant CALL_TARGETS_LD      : integer := log2ceil(CALL_TARGETS);");
        writer.println("  constant PROGRAM_SIZE_LD      : integer := log2ceil(PROGRAM_SIZE);");
        writer.println("  constant ADDRESS_PAGE_SIZE_LD : integer := log2ceil(ADDRESS_PAGE_SIZE);");
        writer.println("  constant ADDRESS_PAGES_LD     : integer := log2ceil(ADDRESS_PAGES);");
        writer.println("  constant BASE_ADDRESS_SIZE    : integer := ADDRESS_PAGE_SIZE_LD + ADDRESS_PAGES_LD;");
        writer.println("  constant ADDER_CONSTANTS_LD   : integer := log2ceil(ADDER_CONSTANTS);");
        writer.println("  constant SKIP_CONSTANTS_LD    : integer := log2ceil(SKIP_CONSTANTS);");
        writer.println("  constant START_POINTS_LD      : integer := max(1, log2ceil(START_POINTS));");

        if (V2 == 0) {
            writer.println("  constant REPEAT_CONSTANTS_LD  : integer := log2ceil(REPEAT_CONSTANTS);");
            
            writer.println("  constant CALL_STACK_SIZE_LD   : integer := log2ceil(CALL_STACK_SIZE);");
            // COMB_SIZE 0 becomes log2ceil(1) = 1 through the max, so the next line divides by 1.
            // COMB_SIZE 4 gives 2 and COMB_INDEX_LD log2ceil(16) = 4; COMB_SIZE 16 gives 4 and
            // log2ceil(8) = 3.
            writer.println("  constant COMB_SIZE_LD         : integer := log2ceil(max(1, COMB_SIZE));");
            writer.println("  constant COMB_INDEX_LD        : integer := log2ceil(WORD_SIZE/COMB_SIZE_LD);");
        }
        writer.println("");
        writer.println("  ------------------------------------------------------------------------");
        writer.println("");
        // Each such ROM type spans at least indices 0 and 1, so the bodies below always give two
        // rows or more. With no entries there are two zero rows; one entry is written twice; more
        // entries get one row each, with no comma after the last.
        writer.println("  type call_target_rom_type is array(0 to max(1, CALL_TARGETS-1))");
        writer.println("    of std_logic_vector (PROGRAM_SIZE_LD-1 downto 0);");

        writer.println("  constant call_target_rom : call_target_rom_type := (");
        if (callTargets.size() == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int i=0; i<callTargets.size(); i++) {
            // The comma test also covers a single target, whose copy follows as the last row. Each
            // row is the target's address in PROGRAM_SIZE_LD bits, commented with its name.
            writer.println("    \""+Converter.toBinaryString(callTargets.get(i).getFirst(), PROGRAM_SIZE_LD)+"\""+(i<callTargets.size()-1 || callTargets.size()==1 ? "," : " ")+" -- "+callTargets.get(i).getSecond());
        }
        if (callTargets.size() == 1)
            writer.println("    \""+Converter.toBinaryString(callTargets.get(0).getFirst(), PROGRAM_SIZE_LD)+"\"");
        writer.println("  );");
        writer.println("");
        
        if (V2 == 0) {
            // Same layout rules as call_target_rom, emitted for the first instruction set only.
            writer.println("  type repeat_constant_rom_type is array(0 to max(1, REPEAT_CONSTANTS-1))");
            writer.println("    of std_logic_vector (REPEAT_CONSTANT_BITS-1 downto 0);");

            writer.println("  constant repeat_constant_rom : repeat_constant_rom_type := (");
            if (repeatConstants.size() == 0) {
                writer.println("    (others => '0'), (others => '0')");
            }
            for (int i=0; i<repeatConstants.size(); i++) {
                // Stores the count minus 1 in REPEAT_CONSTANT_BITS bits: 10 becomes 1001,
                // commented as 10-1.
                writer.println("    \""+Converter.toBinaryString(repeatConstants.get(i)-1, REPEAT_CONSTANT_BITS)+"\""+(i<repeatConstants.size()-1 || repeatConstants.size()==1 ? "," : " ")+" -- "+repeatConstants.get(i)+"-1");
            }
            if (repeatConstants.size() == 1)
                writer.println("    \""+Converter.toBinaryString(repeatConstants.get(0)-1, REPEAT_CONSTANT_BITS)+"\"");
            writer.println("  );");
            writer.println("");

        }


        writer.println("  type skip_constant_rom_type is array(0 to max(1, SKIP_CONSTANTS-1))");
        writer.println("    of std_logic_vector (LOOP_COUNTER_BITS-1 downto 0);");

        writer.println("  constant skip_constant_rom : skip_constant_rom_type := (");
        if (skipConstants.size() == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int i=0; i<skipConstants.size(); i++) {
            // The row holds constant+difference, and the comment shows the constant alone: (10, 2)
            // is written as 00001100 in 8 bits and labelled 10.
            writer.println("    \""+Converter.toBinaryString(skipConstants.get(i).getFirst()+skipConstants.get(i).getSecond(), LOOP_COUNTER_BITS)+"\""+(i < skipConstants.size()-1 || skipConstants.size()==1 ? "," : " ")+" -- "+skipConstants.get(i).getFirst());
        }
        if (skipConstants.size() == 1)
            writer.println("    \""+Converter.toBinaryString(skipConstants.get(0).getFirst()+skipConstants.get(0).getSecond(), LOOP_COUNTER_BITS)+"\"");
        writer.println("  );");
        writer.println("");


        // NUM_CONSTANTS, raised to at least 1, gives 8 rows per constant; an empty list is filled
        // with eight zero rows to match the 8 rows of that minimum.
        writer.println("  type alu_constants_rom is array(0 to max(1, NUM_CONSTANTS*8-1))");
        writer.println("    of std_logic_vector(WORD_SIZE-1 downto 0);");

        writer.println("  constant ALU_CONSTANTS : alu_constants_rom := (");
        LinkedList<Constant> list = ALUConstants.getList();
        if (list.size() == 0) {
            writer.println("    (others => '0'), (others => '0'), (others => '0'), (others => '0'),");
            writer.println("    (others => '0'), (others => '0'), (others => '0'), (others => '0')");
        }
        for (int i=0; i<list.size(); i++) {
            // One line per Constant from ALUConstants, in list order, with no comma after the
            // last; no copy row is added here.
            writer.println("    "+list.get(i).toVhdlString()+(i < list.size()-1 ? "," : " ")+" -- "+list.get(i).getName());
        }
        writer.println("  );");
        writer.println("");

        // The ROM spans 0 to the raised ROTATE_VARIANTS: base rows first, then optional rows in
        // the order the index strings above assume. With 4 cycles and NUM_ADDERS 7 the base rows
        // are 0, -32, 8, 24 and -24.
        writer.println("  type rotate_distances_rom is array(0 to ROTATE_VARIANTS) of integer;");

        writer.println("  constant ROTATE_DISTANCES : rotate_distances_rom := (");
        writer.println("      0,                    --   0");
        writer.println("    -32,                    -- -32 ... ROL32");
        writer.println("        NUM_ADDERS+1,       --   8 ... MUL");
        writer.println("     32-NUM_ADDERS-1,       --  24 ... WRSHR");
        // Above 3 cycles the -24 row ends the base rows, so it takes a comma only when an optional
        // rotate row follows; at 3 or 2 cycles more base rows come next, so it always takes one.
        if (MULT_CYCLES > 3) {
            writer.println("    -32+NUM_ADDERS+1"+((USE_ROL7 == 1 || USE_ROL8 == 1 || USE_ROL16 == 1) ? "," : " ")+"       -- -24 ... MUL256, SUBACC, ROL24");
        } else {
            writer.println("    -32+NUM_ADDERS+1,       -- -24 ... MUL256, SUBACC, ROL24");
        }
        // Three cycles add one base row, matching ROTATE_VARIANTS 5 from setMultCycles.
        if (MULT_CYCLES == 3) {
            writer.println("        NUM_ADDERS"+((USE_ROL7 == 1 || USE_ROL8 == 1 || USE_ROL16 == 1) ? "," : " ")+"          --   7 ... MUL256 -- necessary for MUL256, when CYCLES = 3");
        } else if (MULT_CYCLES == 2) {
            // Three extra base rows go out in one call, matching ROTATE_VARIANTS 7 from
            // setMultCycles for two cycles.
            writer.println("    -64+NUM_ADDERS+1,       -- -56 ... MUL256 -- necessary for MUL256, when CYCLES = 2\n" +
                           "    WORD_SIZE,              --  32 ... MUL256 -- necessary for MUL256, when CYCLES = 2\n" +
                           "    WORD_SIZE+NUM_ADDERS+1"+((USE_ROL7 == 1 || USE_ROL8 == 1 || USE_ROL16 == 1) ? "," : " ")+" --  40 ... MUL256 -- necessary for MUL256, when CYCLES = 2");
        }
        // With NUM_ADDERS 7 this row is -8, and the ROL16 row below is -16.
        if (USE_ROL8 == 1) {
            writer.println("       -NUM_ADDERS-1"+((USE_ROL7 == 1 || USE_ROL16 == 1) ? "," : " ")+"       --  -8 ... ROL8");
        }
        if (USE_ROL16 == 1) {
            writer.println("    2*(-NUM_ADDERS-1)"+(USE_ROL7 == 1 ? "," : " ")+"       -- -16 ... ROL16");
        }
        // The six ROL7 rows come as one block, and nothing follows it, so the last row has no
        // comma.
        if (USE_ROL7 == 1) {
            writer.println("      2,                    --   2 ... ROR2");
            writer.println("     30,                    --  30 ... ROR30");
            writer.println("     -7,                    --  -7 ... ROL7");
            writer.println("     -9,                    --  -9 ... ROL9"); // nur wenn ROL7 == 1
            writer.println("    -13,                    -- -13 ... ROL13");
            writer.println("    -18                     -- -18 ... ROL18");
        }
        writer.println("  );");
        writer.println("");

        // Rows are NUM_ADDERS+1 bits, one per adder setting, with the same at-least-two-rows rule
        // as the other ROMs.
        writer.println("  type external_adder_settings_rom_type is array(0 to max(1, ADDER_CONSTANTS-1))");
        writer.println("    of std_logic_vector(NUM_ADDERS downto 0);");
        writer.println("  constant external_adder_settings_rom : external_adder_settings_rom_type := (");
        if (adderConstants.size() == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int i=0; i<adderConstants.size(); i++) {
            // Slot 0 under USE_CARRY_IN_AS0 is labelled as the carry-in entry instead of by its
            // value.
            if (i == 0 && USE_CARRY_IN_AS0==1)
                writer.println("    \""+Converter.toBinaryString(adderConstants.get(i), NUM_ADDERS+1)+"\""+(i>=adderConstants.size()-1 && adderConstants.size()!=1 ? " " : ",")+" -- C (USE_CARRY_IN_AS0)");
            else
                writer.println("    \""+Converter.toBinaryString(adderConstants.get(i), NUM_ADDERS+1)+"\""+(i>=adderConstants.size()-1 && adderConstants.size()!=1 ? " " : ",")+" -- "+adderConstants.get(i));
        }
        // A single entry is followed by a zero row when it is the carry-in slot, and by a copy of
        // itself otherwise.
        if (adderConstants.size() == 1 && USE_CARRY_IN_AS0 == 1)
            writer.println("    (others => '0')");
        else if (adderConstants.size() == 1)
            writer.println("    \""+Converter.toBinaryString(adderConstants.get(0), NUM_ADDERS+1)+"\"");
        writer.println("  );");
        writer.println("");

        
        writer.println("  type controller_state_type is (S_WAIT, S_DO, S_MULT);");
        writer.println("");
        writer.println("  ------------------------------------------------------------------------");
        writer.println("");

        // Major opcodes are 3 to 5 bits, and sub-opcodes append bits to them, e.g. I_ADD is I_CALC
        // & 000, 7 bits. Rotate opcodes append the 4-bit ROTATE_DISTANCES index. ROR8 and ROR24
        // use the fixed rows 2 and 3, which hold NUM_ADDERS+1 and 32-NUM_ADDERS-1, that is 8 and
        // 24 with 4 cycles.
        if (V2 == 0) {
            writer.println("  constant I_NOP       : std_logic_vector(3 downto 0) := \"0000\";");

            writer.println("  constant I_ROL32     : std_logic_vector(3 downto 0) := \"0001\";");

            writer.println("  constant I_BUFALU    : std_logic_vector(3 downto 0) := \"0010\";");

            writer.println("  constant I_BUF       : std_logic_vector(3 downto 0) := \"0011\";");

            writer.println("  constant I_RSTL      : std_logic_vector(3 downto 0) := \"0100\";");

            writer.println("  constant I_RST       : std_logic_vector(3 downto 0) := \"0101\";");

            writer.println("  constant I_CALC      : std_logic_vector(3 downto 0) := \"0110\";");
            writer.println("     constant I_ADD    : std_logic_vector(6 downto 0) := I_CALC & \"000\";     --inA      + inB[AS]");
            writer.println("     constant I_SUB    : std_logic_vector(6 downto 0) := I_CALC & \"100\";     --inA      - inB[AS]");
            writer.println("     constant I_ADDC   : std_logic_vector(6 downto 0) := I_CALC & \"010\";     --inA      + inB[AS] + c");
            writer.println("     constant I_SUBC   : std_logic_vector(6 downto 0) := I_CALC & \"110\";     --inA      - inB[AS] - c");
            writer.println("     constant I_ADDAE  : std_logic_vector(6 downto 0) := I_CALC & \"001\";     --accu     + inB[AS]");
            writer.println("     constant I_SUBAE  : std_logic_vector(6 downto 0) := I_CALC & \"101\";     --accu     - inB[AS]");
            writer.println("     constant I_SUBH   : std_logic_vector(6 downto 0) := I_CALC & \"111\";     --accu(35) - inB[AS] - c");
            writer.println("     constant I_SUBIAC : std_logic_vector(8 downto 0) := I_CALC & \"11111\";   --inB[1] - (~ carry in accu, when SC = 1)");

            writer.println("  constant I_COND      : std_logic_vector(3 downto 0) := \"0111\";");
            writer.println("     constant I_CALL   : std_logic_vector(4 downto 0) := I_COND & '0';");
            writer.println("     constant I_RET    : std_logic_vector(8 downto 0) := I_COND & \"11111\";   --RETURN");
            writer.println("     constant I_SWAP0  : std_logic_vector(8 downto 0) := I_COND & \"11000\";   --SWAP when selected_bit = 0");
            writer.println("     constant I_SWAP1  : std_logic_vector(8 downto 0) := I_COND & \"11001\";   --SWAP when selected_bit = 1");
            writer.println("     constant I_SWAPLC : std_logic_vector(8 downto 0) := I_COND & \"11100\";   --SWAP depending on V[LC-address]");
            writer.println("     constant I_LDCOMB : std_logic_vector(8 downto 0) := I_COND & \"11101\";   --loads comb-bits");
            writer.println("     constant I_SKIPB  : std_logic_vector(8 downto 0) := I_COND & \"11110\";   --SKIP when LC-Bit = 1");
            writer.println("     constant I_CMPI   : std_logic_vector(6 downto 0) := I_COND & \"100\";     --SKIP when LC = SC[i], INC LC anyway");
            writer.println("     constant I_CMPD   : std_logic_vector(6 downto 0) := I_COND & \"101\";     --SKIP when LC = SC[i], DEC LC anyway");
            writer.println("     constant I_INCLC  : std_logic_vector(8 downto 0) := I_COND & \"11010\";   --LC++");
            writer.println("     constant I_DECLC  : std_logic_vector(8 downto 0) := I_COND & \"11011\";   --LC--");
            writer.println("  constant I_SETSGN    : std_logic_vector(3 downto 0) := \"1000\";             --set sign of low part (without extra)");
            writer.println("  constant I_ROT       : std_logic_vector(4 downto 0) := \"10010\";");
            // The index strings computed before ROTATE_VARIANTS grew select the matching optional
            // rows.
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROR2   : std_logic_vector(8 downto 0) := I_ROT & \""+ROR2_index+"\";");
            if (USE_ROR8 == 1)
                writer.println("     constant I_ROR8   : std_logic_vector(8 downto 0) := I_ROT & \"0010\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROR30  : std_logic_vector(8 downto 0) := I_ROT & \""+ROR30_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL7   : std_logic_vector(8 downto 0) := I_ROT & \""+ROL7_index+"\";");
            if (USE_ROL8 == 1)
                writer.println("     constant I_ROL8   : std_logic_vector(8 downto 0) := I_ROT & \""+ROL8_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL9   : std_logic_vector(8 downto 0) := I_ROT & \""+ROL9_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL13  : std_logic_vector(8 downto 0) := I_ROT & \""+ROL13_index+"\";");
            if (USE_ROL16 == 1)
                writer.println("     constant I_ROL16  : std_logic_vector(8 downto 0) := I_ROT & \""+ROL16_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL18  : std_logic_vector(8 downto 0) := I_ROT & \""+ROL18_index+"\";");
            if (USE_ROR24 == 1)
                writer.println("     constant I_ROR24  : std_logic_vector(8 downto 0) := I_ROT & \"0011\";");
            // I_ROL24 is emitted in every configuration and selects row 4, the -32+NUM_ADDERS+1
            // distance.
            writer.println("     constant I_ROL24  : std_logic_vector(8 downto 0) := I_ROT & \"0100\";");

            writer.println("  constant I_MULT      : std_logic_vector(4 downto 0) := \"10011\";");
            writer.println("     constant I_MUL    : std_logic_vector(8 downto 0) := I_MULT & \"0000\";");
            writer.println("     constant I_MULNEG : std_logic_vector(8 downto 0) := I_MULT & \"0001\";");
            writer.println("     constant I_MUL256 : std_logic_vector(8 downto 0) := I_MULT & \"0010\";");

            writer.println("  constant I_WR        : std_logic_vector(3 downto 0) := \"1010\";");
            writer.println("  constant I_WRROR     : std_logic_vector(3 downto 0) := \"1011\";  --rotate in buffer and write into RAM");
            writer.println("  constant I_SETBA     : std_logic_vector(2 downto 0) := \"110\";");
            writer.println("  constant I_FLC       : std_logic_vector(3 downto 0) := \"1110\";  --fetch V[LC-adress] (must be buffered in next cycle)");
            writer.println("  constant I_EXTRA     : std_logic_vector(3 downto 0) := \"1111\";");
            writer.println("     constant I_HLT    : std_logic_vector(8 downto 0) := I_EXTRA & \"00000\";");
            writer.println("     constant I_SAVEC  : std_logic_vector(8 downto 0) := I_EXTRA & \"00001\"; --save carry");
            writer.println("     constant I_SAVECI : std_logic_vector(8 downto 0) := I_EXTRA & \"00010\"; --save carry inverted");
            writer.println("     constant I_SAVECX : std_logic_vector(8 downto 0) := I_EXTRA & \"00011\"; --xor carry to previous carry");
            writer.println("     constant I_SAVEOF : std_logic_vector(8 downto 0) := I_EXTRA & \"01010\"; --saves 3 overflow bits");
            writer.println("     constant I_UPDOF  : std_logic_vector(8 downto 0) := I_EXTRA & \"01011\"; --updates OF");
            writer.println("     constant I_RED    : std_logic_vector(8 downto 0) := I_EXTRA & \"01100\"; --add/sub depending on OF");
            writer.println("     constant I_REDC   : std_logic_vector(8 downto 0) := I_EXTRA & \"01101\"; --add/sub depending on OF + carry");
            writer.println("     constant I_AND    : std_logic_vector(8 downto 0) := I_EXTRA & \"00100\";");
            writer.println("     constant I_OR     : std_logic_vector(8 downto 0) := I_EXTRA & \"00101\";");
            writer.println("     constant I_XOR    : std_logic_vector(8 downto 0) := I_EXTRA & \"00110\";");
            writer.println("     constant I_SUBACC : std_logic_vector(8 downto 0) := I_EXTRA & \"00111\"; --inB[1] - accu");
            writer.println("     constant I_INCBA  : std_logic_vector(8 downto 0) := I_EXTRA & \"01000\";");
            writer.println("     constant I_DECBA  : std_logic_vector(8 downto 0) := I_EXTRA & \"01001\";");
            writer.println("     constant I_CMPSP  : std_logic_vector(7 downto 0) := I_EXTRA & \"0111\";  --skip when SP=sel_starting_point");
            writer.println("     constant I_REPEAT : std_logic_vector(4 downto 0) := I_EXTRA & '1';     --Repeat following instruction");
        } else {
            writer.println("  constant I_NOP        : std_logic_vector(3 downto 0) := \"0000\";");

            writer.println("  constant I_ROL32      : std_logic_vector(3 downto 0) := \"0001\";");
            
            writer.println("  constant I_LDC        : std_logic_vector(3 downto 0) := \"0010\";");

            writer.println("  constant I_LD         : std_logic_vector(3 downto 0) := \"0011\";");

            writer.println("  constant I_CLRL       : std_logic_vector(3 downto 0) := \"0100\";");

            writer.println("  constant I_CLR        : std_logic_vector(3 downto 0) := \"0101\";");

            writer.println("  constant I_CALC       : std_logic_vector(3 downto 0) := \"0110\";");
            writer.println("     constant I_MULADD  : std_logic_vector(6 downto 0) := I_CALC & \"000\";     --inA      + inB[AS]");
            writer.println("     constant I_MULSUB  : std_logic_vector(6 downto 0) := I_CALC & \"100\";     --inA      - inB[AS]");
            writer.println("     constant I_MULADDC : std_logic_vector(6 downto 0) := I_CALC & \"010\";     --inA      + inB[AS] + c");
            writer.println("     constant I_MULSUBC : std_logic_vector(6 downto 0) := I_CALC & \"110\";     --inA      - inB[AS] - c");
            writer.println("     constant I_MULACC  : std_logic_vector(6 downto 0) := I_CALC & \"001\";     --accu     + inB[AS]");

            writer.println("  constant I_COND      : std_logic_vector(3 downto 0) := \"0111\";");
            writer.println("     constant I_JMP    : std_logic_vector(4 downto 0) := I_COND & '0';");
            writer.println("     constant I_RET    : std_logic_vector(8 downto 0) := I_COND & \"11111\";   --RETURN");
            writer.println("     constant I_SW0    : std_logic_vector(8 downto 0) := I_COND & \"11000\";   --SWAP when selected_bit = 0");
            writer.println("     constant I_SW1    : std_logic_vector(8 downto 0) := I_COND & \"11001\";   --SWAP when selected_bit = 1");
            writer.println("     constant I_SWLC   : std_logic_vector(8 downto 0) := I_COND & \"11100\";   --SWAP depending on V[LC-address]");
            writer.println("     constant I_SLCI   : std_logic_vector(6 downto 0) := I_COND & \"100\";     --SKIP when LC = SC[i], INC LC anyway");
            writer.println("     constant I_SLCD   : std_logic_vector(6 downto 0) := I_COND & \"101\";     --SKIP when LC = SC[i], DEC LC anyway");
            writer.println("     constant I_INCLC  : std_logic_vector(8 downto 0) := I_COND & \"11010\";   --LC++");
            writer.println("     constant I_DECLC  : std_logic_vector(8 downto 0) := I_COND & \"11011\";   --LC--");

            writer.println("  constant I_ROT       : std_logic_vector(4 downto 0) := \"10010\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROR2   : std_logic_vector(8 downto 0) := I_ROT & \""+ROR2_index+"\";");
            if (USE_ROR8 == 1)
                writer.println("     constant I_RORW   : std_logic_vector(8 downto 0) := I_ROT & \"0010\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROR30  : std_logic_vector(8 downto 0) := I_ROT & \""+ROR30_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL7   : std_logic_vector(8 downto 0) := I_ROT & \""+ROL7_index+"\";");
            if (USE_ROL8 == 1)
                writer.println("     constant I_ROLW   : std_logic_vector(8 downto 0) := I_ROT & \""+ROL8_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL9   : std_logic_vector(8 downto 0) := I_ROT & \""+ROL9_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL13  : std_logic_vector(8 downto 0) := I_ROT & \""+ROL13_index+"\";");
            if (USE_ROL16 == 1)
                writer.println("     constant I_ROL16  : std_logic_vector(8 downto 0) := I_ROT & \""+ROL16_index+"\";");
            if (USE_ROL7 == 1)
                writer.println("     constant I_ROL18  : std_logic_vector(8 downto 0) := I_ROT & \""+ROL18_index+"\";");
            if (USE_ROR24 == 1)
                writer.println("     constant I_RORIW  : std_logic_vector(8 downto 0) := I_ROT & \"0011\";");
            writer.println("     constant I_ROLIW  : std_logic_vector(8 downto 0) := I_ROT & \"0100\";");

            writer.println("  constant I_MULT      : std_logic_vector(4 downto 0) := \"10011\";");
            writer.println("     constant I_MUL    : std_logic_vector(8 downto 0) := I_MULT & \"0000\";");
            writer.println("     constant I_MUL256 : std_logic_vector(8 downto 0) := I_MULT & \"0010\";");

            writer.println("  constant I_ST        : std_logic_vector(3 downto 0) := \"1010\";");
            writer.println("  constant I_STR       : std_logic_vector(3 downto 0) := \"1011\";  --rotate in buffer and write into RAM");
            writer.println("  constant I_MPS       : std_logic_vector(2 downto 0) := \"110\";");
            writer.println("  constant I_FLC       : std_logic_vector(3 downto 0) := \"1110\";  --fetch V[LC-adress] (must be buffered in next cycle)");
            writer.println("  constant I_EXTRA     : std_logic_vector(3 downto 0) := \"1111\";");
            writer.println("     constant I_HLT    : std_logic_vector(8 downto 0) := I_EXTRA & \"00000\";");
            writer.println("     constant I_STC    : std_logic_vector(8 downto 0) := I_EXTRA & \"00001\"; --save carry");
            writer.println("     constant I_STI    : std_logic_vector(8 downto 0) := I_EXTRA & \"00010\"; --save carry inverted");
            writer.println("     constant I_STX    : std_logic_vector(8 downto 0) := I_EXTRA & \"00011\"; --xor carry to previous carry");
            writer.println("     constant I_AND    : std_logic_vector(8 downto 0) := I_EXTRA & \"00100\";");
            writer.println("     constant I_OR     : std_logic_vector(8 downto 0) := I_EXTRA & \"00101\";");
            writer.println("     constant I_EOR    : std_logic_vector(8 downto 0) := I_EXTRA & \"00110\";");
            writer.println("     constant I_MPI    : std_logic_vector(8 downto 0) := I_EXTRA & \"01000\";");
            writer.println("     constant I_MPD    : std_logic_vector(8 downto 0) := I_EXTRA & \"01001\";");
            writer.println("     constant I_SFID   : std_logic_vector(7 downto 0) := I_EXTRA & \"0111\";  --skip when SP=sel_starting_point");
        }
        writer.println("");

        writer.println("  ------------------------------------------------------------------------");
        writer.println("");
        // The row count is the emitted ADDRESS_PAGE_SIZE, already divided by 4, times 4 times
        // ADDRESS_PAGES. Rows are ADDRESS_WIDTH-3 bits, the same width as the register IDs in the
        // test address ROMs.
        writer.println("  type base_adress_rom_type is array(0 to ADDRESS_PAGE_SIZE*ADDRESS_PAGES*4-1)");
        writer.println("    of std_logic_vector (ADDRESS_WIDTH-4 downto 0);");

        writer.println("  constant base_adress_rom : base_adress_rom_type := (");
        // Rows come from Registers.getAddressTable set by set, with each set's names in order and
        // an empty line between sets.
        LinkedList<LinkedList<String>> addressTable = Registers.getAddressTable();
        for (int i=0; i<addressTable.size(); i++) {
            LinkedList<String> currentSet = addressTable.get(i);
            for (int j=0; j<currentSet.size(); j++) {
                String currentName = currentSet.get(j);
                // A "*" entry becomes a don't-care row of dashes, commented with nothing.
                if (currentName.equals("*")) {
                    String s = "\"";
                    // The string starts at length 1 with its quote, so looping while the length is
                    // at most ADDRESS_WIDTH-3 adds exactly ADDRESS_WIDTH-3 dashes: width 7 gives
                    // ----.
                    while (s.length() <= (ADDRESS_WIDTH-3))
                        s += "-";
                    writer.println("    "+s+"\""+((i==addressTable.size()-1 && (j==currentSet.size()-1)) ? "" : ","));
                } else {
                    // Register IDs are written in ADDRESS_WIDTH-3 bits, with the name as comment;
                    // only the final row of the final set goes without a comma.
                    writer.println("    \""+Converter.toBinaryString(Registers.getRegisterID(currentName), ADDRESS_WIDTH-3)+
                                    "\""+((i==addressTable.size()-1 && (j==currentSet.size()-1)) ? " " : ",")+" -- "+currentName);
                }
            }
            if (i < (addressTable.size()-1))
                writer.println("");
        }
        writer.println("  );");
        writer.println("");

        
        // Rows are PROGRAM_SIZE_LD+1 bits, a ROM-select bit followed by the offset, and there are
        // at least two rows.
        writer.println("  type start_point_rom_type is array(0 to max(2, START_POINTS)-1) of std_logic_vector(PROGRAM_SIZE_LD downto 0);");

        writer.println("  constant start_point_rom : start_point_rom_type := (");
        if (startpoints.size() == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int i=0; i<startpoints.size(); i++) {
            // IDs left unused between registered ones become zero rows.
            if (startpoints.get(i) == null) {
                writer.println("    (others => '0')"+((i < startpoints.size()-1 || startpoints.size() == 1) ? "," : " "));
            } else {
                // Each registered start point name must already have been passed to addFunction,
                // since the entry is used without a null test.
                Pair<Integer, Integer> entry = functionOffsetList.get(startpoints.get(i).getText());
                // The leading bit is '0' for ROM ID 0 and '1' for any other. START_POINTS equals
                // the list length here, because addStartPoint set it from that length.
                writer.println("    "+(entry.getSecond() == 0 ? "'0' & \"" : "'1' & \"")+Converter.toBinaryString(entry.getFirst(), PROGRAM_SIZE_LD)+((i < START_POINTS-1 || startpoints.size() == 1) ? "\"," : "\" ")+" -- "+startpoints.get(i).getText());
            }
        }
        // A single start point is padded with a zero row to fill the two-row minimum.
        if (startpoints.size() == 1) {
            writer.println("    (others => '0')");
        }
        writer.println("  );");
        writer.println("");
        
        
        // The loop runs to START_POINT_CONSTANTS, which equals startingConstants.size(), since
        // both change together in addStartingConstant.
        writer.println("  type start_point_constant_rom_type is array(0 to max(2, START_POINT_CONSTANTS)-1) of std_logic_vector(START_POINTS_LD-1 downto 0);");

        writer.println("  constant start_point_constant_rom : start_point_constant_rom_type := (");
        if (START_POINT_CONSTANTS == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int i=0; i<START_POINT_CONSTANTS; i++) {
            writer.println("    \""+Converter.toBinaryString(startingConstants.get(i), START_POINTS_LD)+((i>=START_POINT_CONSTANTS-1 && START_POINT_CONSTANTS != 1) ? "\" " : "\","));
        }
        if (START_POINT_CONSTANTS == 1)
                writer.println("    (others => '0')");
        writer.println("  );");
        writer.println("");
        
        
    // TEST VALUES
        
        writer.println("  ------------------------------------------------------------------------");
        // Written as the actual count, so with no test cases it is 0 and the emitted log2ceil
        // gives 0.
        writer.println("  constant TESTCASES        : integer := "+TESTCASES+";");
        writer.println("  constant TESTCASES_LD     : integer := log2ceil(TESTCASES);");
        writer.println("  constant INPUT_VALUES     : integer := "+TEST_INPUTS+";");
        writer.println("  constant INPUT_VALUES_LD  : integer := log2ceil(INPUT_VALUES*8);");
        writer.println("  constant OUTPUT_VALUES    : integer := "+TEST_OUTPUTS+";");
        writer.println("  constant OUTPUT_VALUES_LD : integer := log2ceil(OUTPUT_VALUES*8);");
        // The output counter needs one more state than outputs*8: with 2 outputs, log2ceil(17) =
        // 5, against log2ceil(16) = 4 for 2 inputs.
        writer.println("  constant COUNTER_WIDTH    : integer := max(log2ceil(INPUT_VALUES*8), log2ceil(OUTPUT_VALUES*8+1));");
        writer.println("");
        
        // At least two rows, holding each test case's start point ID in START_POINTS_LD bits; a
        // single case is padded with a zero row.
        writer.println("  type test_start_point_rom_type is array(0 to max(2, TESTCASES)-1) of std_logic_vector(START_POINTS_LD-1 downto 0);");

        writer.println("  constant test_start_point_rom : test_start_point_rom_type := (");
        if (TESTCASES == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int j=0; j<TESTCASES; j++) {
            writer.println("    \""+Converter.toBinaryString(testcases.get(j).start_point, START_POINTS_LD)+((j>=TESTCASES-1 && TESTCASES != 1) ? "\"" : "\","));
        }
        if (TESTCASES == 1)
                writer.println("    (others => '0')");
        writer.println("  );");
        writer.println("");
        
        // Each test case takes INPUT_VALUES*8 words; cases follow one another, each with its
        // inputs in the order they were added.
        writer.println("  type input_data_rom_type is array(0 to max(1, INPUT_VALUES*TESTCASES)*8-1) of std_logic_vector(WORD_SIZE-1 downto 0);");

        writer.println("  constant input_data_rom : input_data_rom_type := (");
        if (TESTCASES == 0) {
            writer.println("    (others => '0'), (others => '0'), (others => '0'), (others => '0'),");
            writer.println("    (others => '0'), (others => '0'), (others => '0'), (others => '0')");
        }
        for (int j=0; j<TESTCASES; j++) {
            TestCase testcase = testcases.get(j);
            for (int i=0; i<TEST_INPUTS; i++) {
                // Only the last input of the last test case goes without a comma.
                writer.println("    "+testcase.testInput.get(i).getFirst().toVhdlString()+(i>=TEST_INPUTS-1 && j>=TESTCASES-1 ? " " : ",")+" -- "+testcase.testInput.get(i).getFirst().getName());
            }
        }
        writer.println("  );");
        writer.println("");

        // Register IDs of the inputs, one per input per test case, in ADDRESS_WIDTH-3 bits like
        // base_adress_rom.
        writer.println("  type input_address_rom_type is array(0 to max(2, INPUT_VALUES*TESTCASES)-1) of std_logic_vector(ADDRESS_WIDTH-4 downto 0);");

        writer.println("  constant input_address_rom : input_address_rom_type := (");
        if (TESTCASES == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int j=0; j<TESTCASES; j++) {
            TestCase testcase = testcases.get(j);
            for (int i=0; i<TEST_INPUTS; i++) {
                // The comma rule leaves a comma on a lone single row, which the zero row below
                // then follows.
                writer.println("    "+"\""+Converter.toBinaryString(testcase.testInput.get(i).getSecond(), ADDRESS_WIDTH-3)+"\""+(j>=TESTCASES-1 && i>=TEST_INPUTS-1 && (TESTCASES != 1 || TEST_INPUTS != 1) ? " " : ",")+" -- "+testcase.testInput.get(i).getFirst().getName());
            }
        }
        if (TESTCASES == 1 && TEST_INPUTS == 1)
            writer.println("    (others => '0')");
        writer.println("  );");
        writer.println("");
        
        // Spans OUTPUT_VALUES*TESTCASES*8+1 rows, at least 9: index 0 is the leading FETCHING
        // word, followed by the expected outputs. For example, 2 outputs and 3 test cases give
        // indices 0 to 48, 49 rows.
        writer.println("  type output_data_rom_type is array(0 to max(1, OUTPUT_VALUES*TESTCASES)*8) of std_logic_vector(WORD_SIZE-1 downto 0);");

        writer.println("  constant output_data_rom : output_data_rom_type := (");
        writer.println("    X\"00000000\", --FETCHING");
        if (TESTCASES == 0) {
            writer.println("    (others => '0'), (others => '0'), (others => '0'), (others => '0'),");
            writer.println("    (others => '0'), (others => '0'), (others => '0'), (others => '0')");
        }
        for (int j=0; j<TESTCASES; j++) {
            TestCase testcase = testcases.get(j);
            for (int i=0; i<TEST_OUTPUTS; i++) {
                writer.println("    "+testcase.testOutput.get(i).getFirst().toVhdlString()+(i>=TEST_OUTPUTS-1 && j>=TESTCASES-1 ? " " : ",")+" -- "+testcase.testOutput.get(i).getFirst().getName());
            }
        }
        writer.println("  );");
        writer.println("");

        // Same layout as input_address_rom, for the output register IDs.
        writer.println("  type output_address_rom_type is array(0 to max(2, OUTPUT_VALUES*TESTCASES)-1) of std_logic_vector(ADDRESS_WIDTH-4 downto 0);");

        writer.println("  constant output_address_rom : output_address_rom_type := (");
        if (TESTCASES == 0) {
            writer.println("    (others => '0'), (others => '0')");
        }
        for (int j=0; j<TESTCASES; j++) {
            TestCase testcase = testcases.get(j);
            for (int i=0; i<TEST_OUTPUTS; i++) {
                writer.println("    "+"\""+Converter.toBinaryString(testcase.testOutput.get(i).getSecond(), ADDRESS_WIDTH-3)+"\""+(j>=TESTCASES-1 && i>=TEST_OUTPUTS-1 && (TESTCASES != 1 || TEST_OUTPUTS != 1) ? " " : ",")+" -- "+testcase.testOutput.get(i).getFirst().getName());
            }
        }
        if (TESTCASES == 1 && TEST_OUTPUTS == 1)
            writer.println("    (others => '0')");
        writer.println("  );");
        writer.println("");
        
        writer.println("end;");
        writer.println("");
        
        // Defines the two functions declared at the top of the package.
        writer.println("package body nacl_constants is");
        writer.println("");
        // log2ceil(n) is the bit length of n-1: 8 gives 7 = 111, so 3; 9 gives 4. 1 gives 1,
        // because no bit is set and the loop ends, and 0 gives 0.
        writer.println("  function log2ceil (n : natural) return natural is");
        writer.println("    variable n_bit : unsigned(31 downto 0);");
        writer.println("  begin");
        writer.println("    if n = 0 then");
        writer.println("      return 0;");
        writer.println("    end if;");
        writer.println("    n_bit := to_unsigned(n-1,32);");
        writer.println("    for i in 31 downto 0 loop");
        writer.println("      if n_bit(i) = '1' then");
        writer.println("        return i+1;");
        writer.println("      end if;");
        writer.println("    end loop;");
        writer.println("    return 1;");
        writer.println("  end log2ceil;");
        writer.println("");
        writer.println("  function max (a, b : natural) return natural is");
        writer.println("  begin");
        writer.println("    if a > b then");
        writer.println("      return a;");
        writer.println("    else");
        writer.println("      return b;");
        writer.println("    end if;");
        writer.println("  end max;");
        writer.println("");
        writer.println("end nacl_constants;");
        writer.println("");

        // Closing flushes the buffered output; PrintWriter does not throw on write errors but only
        // records them.
        writer.close();
    }
    
}
