grammar ecc;

options {
	language = Java;
}

@header {
package parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tokens.Instruction;
import tokens.InstructionList;
import tokens.Program;
import tokens.Variable;
}

@lexer::header {
package parser;
}

@members {
	private static final int CONSTANT = 0;
	private static final int TEST_INPUT = 1;
	private static final int TEST_OUTPUT = 2;

	// Counts each error that ANTLR prints, so that Main writes no files.
	@Override
	public void reportError(RecognitionException e) {
		if (!state.errorRecovery) {
			ErrorList.incParserErrorCounter();
		}
		super.reportError(e);
	}

	// No missing token is made up: the broken statement is dropped, so that neither null nor a
	// made-up token reaches Program.
	@Override
	public boolean mismatchIsMissingToken(IntStream input, BitSet follow) {
		return false;
	}

	// After a syntax error before the first function, reading goes on at the next declaration
	// keyword, NEWROM or function label (a name followed by ':'); after one in a function, at the
	// next NEWROM or function label.
	private static final List<String> RESUME = Arrays.asList("Constants", "Parameters", "StartPoints", "MACRO", "TestCase", "NEWROM");
	private static final List<String> RESUME_IN_FUNCTIONS = Arrays.asList("NEWROM");

	private void resumeAt(List<String> keywords) {
		while (!at(keywords)) {
			input.consume();
		}
	}

	// Whether the next token is EOF, one of keywords or a function label.
	private boolean at(List<String> keywords) {
		return input.LA(1) == Token.EOF || keywords.contains(input.LT(1).getText())
				|| input.LA(1) == ID && input.LT(2).getText().equals(":");
	}

	// The USE operand i, or null when the USE has fewer operands.
	private static Token operand(List<Token> operands, int i) {
		return i < operands.size() ? operands.get(i) : null;
	}
}

@lexer::members {
	@Override
	public void reportError(RecognitionException e) {
		ErrorList.incLexerErrorCounter();
		super.reportError(e);
	}
}

program returns [Program p]
@init { $p = new Program(); }
	:	registers[$p] declaration[$p]* (function[$p] | newRom[$p])* EOF
	;

registers[Program p]
	:	'Registers' ':' first=ID {p.addRegisterFirst($first);} (',' next=ID {p.addRegister($next);})* ';'
	;
	catch [RecognitionException re] { reportError(re); resumeAt(RESUME); }

declaration[Program p]
@init { int follow = state._fsp; }
	:	'Constants' ':' value[p, CONSTANT] (',' value[p, CONSTANT])* ';'
	|	'Parameters' ':' parameter[p] (',' parameter[p])* ';'
	|	'StartPoints' ':' startPoint[p] (',' startPoint[p])* ';'
	|	macro[p]
	|	testCase[p]
	// a token that starts nothing at the top level, reported before it is matched
	|	{if (true) throw new NoViableAltException("", 0, 0, input);}
		~('Constants' | 'Parameters' | 'StartPoints' | 'MACRO' | 'TestCase' | 'NEWROM' | ID)
	;
	catch [RecognitionException re] { state._fsp = follow; reportError(re); resumeAt(RESUME); }

// name = { w0, ..., w7 } as a constant, a test input or a test output
value[Program p, int kind]
	:	n=ID '=' '{' w0=NUMBER ',' w1=NUMBER ',' w2=NUMBER ',' w3=NUMBER ',' w4=NUMBER ',' w5=NUMBER ',' w6=NUMBER ',' w7=NUMBER '}'
		{
			if (kind == CONSTANT)
				p.addConstant($n, $w0, $w1, $w2, $w3, $w4, $w5, $w6, $w7);
			else if (kind == TEST_INPUT)
				p.addTestInput($n, $w0, $w1, $w2, $w3, $w4, $w5, $w6, $w7);
			else
				p.addTestOutput($n, $w0, $w1, $w2, $w3, $w4, $w5, $w6, $w7);
		}
	;
	catch [RecognitionException re] { throw re; }

parameter[Program p]
	:	n=ID '=' v=NUMBER {p.addParameter($n, $v);}
	;
	catch [RecognitionException re] { throw re; }

startPoint[Program p]
	:	n=ID '=' v=NUMBER {p.addStartPoint($n, $v);}
	;
	catch [RecognitionException re] { throw re; }

macro[Program p]
	:	'MACRO' n=ID '(' count=NUMBER ')' ':' 'USE' u=useOperands ';' 'CALL' target=ID ';'
		{
			p.addMacro($n, $count, $target, operand($u.operands, 0), operand($u.operands, 1), operand($u.operands, 2), operand($u.operands, 3),
				operand($u.operands, 4), operand($u.operands, 5), operand($u.operands, 6), operand($u.operands, 7),
				operand($u.operands, 8), operand($u.operands, 9), operand($u.operands, 10), operand($u.operands, 11),
				operand($u.operands, 12), operand($u.operands, 13), operand($u.operands, 14), operand($u.operands, 15));
		}
	;
	catch [RecognitionException re] { throw re; }

testCase[Program p]
	:	'TestCase' ':' 'StartPoint' '=' n=NUMBER ';' {p.startNewTestCase(); p.setStartPoint($n);}
		('Input' ':' value[p, TEST_INPUT] (',' value[p, TEST_INPUT])* ';')?
		('Output' ':' value[p, TEST_OUTPUT] (',' value[p, TEST_OUTPUT])* ';')?
	;
	catch [RecognitionException re] { throw re; }

newRom[Program p]
	:	t='NEWROM' {p.startNewROM($t);} nextFunction
	;

function[Program p]
@init { InstructionList list = new InstructionList(); }
	:	n=ID ':' instruction[list]* {p.addFunction($n, list);} nextFunction
	;

// a token that starts no statement, no function and no NEWROM, reported where it stands
nextFunction
	:	{if (!at(RESUME_IN_FUNCTIONS)) throw new NoViableAltException("", 0, 0, input);}
	;
	catch [RecognitionException re] { reportError(re); resumeAt(RESUME_IN_FUNCTIONS); }

instruction[InstructionList list]
@init { Instruction ins = null; int follow = state._fsp; }
@after { list.addInstruction(ins); }
	:	'USE' u=useOperands
		{
			ins = new Instruction(Instruction.Type.USE, operand($u.operands, 0), operand($u.operands, 1), operand($u.operands, 2), operand($u.operands, 3),
				operand($u.operands, 4), operand($u.operands, 5), operand($u.operands, 6), operand($u.operands, 7),
				operand($u.operands, 8), operand($u.operands, 9), operand($u.operands, 10), operand($u.operands, 11),
				operand($u.operands, 12), operand($u.operands, 13), operand($u.operands, 14), operand($u.operands, 15));
		}
	|	t=('NOP' | 'ROL32' | 'BUFALU' | 'BUF' | 'RSTL' | 'RST' | 'SETSGN' | 'WR' | 'WRROR' | 'FLC')
		(	'&' 'FETCH' v=ID '[' n=NUMBER ']' {$v.text.matches("V[0-3]")}?
			{ins = new Instruction($t, new Variable(Integer.parseInt($v.text.substring(1)), $n));}
		|	{ins = new Instruction($t, (Variable) null);}
		)
	|	t=('ADD' | 'SUB' | 'ADDC' | 'SUBC' | 'ADDAE' | 'SUBAE' | 'SUBCC' | 'SUBH' | 'CMPI' | 'CMPD' | 'CMPSP' | 'REPEAT') n=NUMBER
		{ins = new Instruction($t, $n);}
	|	t='CALL' target=ID {ins = new Instruction($t, $target);}
	|	t=('ROL24' | 'SUBACC' | 'SUBIAC' | 'RET' | 'SWAP0' | 'SWAP1' | 'SWAPLC' | 'LDCOMB' | 'SKIPB' | 'INCLC' | 'DECLC'
		| 'MUL' | 'MULNEG' | 'MUL256' | 'HLT' | 'SAVEC' | 'SAVECI' | 'SAVECX' | 'SAVEOF' | 'UPDOF' | 'RED' | 'REDC'
		| 'AND' | 'OR' | 'XOR' | 'INCBA' | 'DECBA' | 'ROR8' | 'ROL8' | 'ROL16' | 'ROR24' | 'ROR30' | 'ROR2'
		| 'ROL7' | 'ROL9' | 'ROL13' | 'ROL18')
		{ins = new Instruction($t);}
	|	m=ID a=useOperand {ins = new Instruction(); ins.setMacro($m, $a.t);}
		(',' b=useOperand {ins.addMacroParameter($b.t);})*
	;
	// the rules that threw up leave their follow sets behind; without them the statement is dropped up to the next one
	catch [RecognitionException re] { state._fsp = follow; reportError(re); recover(input, re); }

// 4, 8, 12 or 16 operands; "#n" is the n-th macro argument
useOperands returns [List<Token> operands]
@init { $operands = new ArrayList<Token>(); }
	:	a=useOperand {$operands.add($a.t);} (',' b=useOperand {$operands.add($b.t);})*
		{$operands.size() == 4 || $operands.size() == 8 || $operands.size() == 12 || $operands.size() == 16}?
	;
	catch [RecognitionException re] { throw re; }

useOperand returns [Token t]
	:	x=(ID | '*' | MACROARG) {$t = $x;}
	;
	catch [RecognitionException re] { throw re; }

ID	:	('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')*
	;

NUMBER	:	'0x' ('0'..'9' | 'a'..'f' | 'A'..'F')+
	|	('0'..'9')+
	;

MACROARG
	:	'#' ('0'..'9')+
	;

WS	:	(' ' | '\t' | '\r' | '\n')+ {$channel = HIDDEN;}
	;

COMMENT
	:	'//' ~('\n' | '\r')* {$channel = HIDDEN;}
	|	'/*' (options {greedy = false;} : .)* '*/' {$channel = HIDDEN;}
	;
