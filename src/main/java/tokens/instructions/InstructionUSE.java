/*
 * Selects the register-address page for a group of variables and emits the VHDL words that point
 * the base address at it. The variables are registered with Registers through registerUsage or
 * completeInitialization, which also raise ADDRESS_PAGE_SIZE to the largest group seen.
 * prepareForWriting then reads the base address ID, derives PS from the final page size, and grows
 * the function and ROM size by the extra words needed. writeVHDLCode relies on the ID and PS set
 * there. toString produces the assembly text, with the address as a trailing comment.
 */
package tokens.instructions;

import java.io.PrintWriter;
import java.util.LinkedList;

import org.antlr.runtime.Token;

import tokens.InstructionList;
import tokens.TokenPosition;
import tokens.datastructures.ConstantCollection;
import tokens.datastructures.Registers;

import utils.Converter;

public class InstructionUSE extends InstructionSpecification {

	private LinkedList<String> variables = new LinkedList<String>();
	private Token firstOperand;
	private int usageID;
	private int ID;
	/**
	 * Page size divided by four, set in prepareForWriting; writeVHDLCode divides by it and takes
	 * remainders by it.
	 */
	private int PS;
	private InstructionList function;
	private int romID;
	

	public InstructionUSE() {
		romID = ConstantCollection.PROGRAM_ROMS - 1;		
	}
	
	public InstructionUSE(Token u0, Token u1, Token u2, Token u3) {
		variables.add(u0.getText());
		variables.add(u1.getText());
		variables.add(u2.getText());
		variables.add(u3.getText());
		
		romID = ConstantCollection.PROGRAM_ROMS - 1;
		firstOperand = u0;
	}

	public InstructionUSE(Token u0, Token u1, Token u2, Token u3, Token u4, Token u5, Token u6, Token u7) {
		variables.add(u0.getText());
		variables.add(u1.getText());
		variables.add(u2.getText());
		variables.add(u3.getText());
		variables.add(u4.getText());
		variables.add(u5.getText());
		variables.add(u6.getText());
		variables.add(u7.getText());
		
		romID = ConstantCollection.PROGRAM_ROMS - 1;
		firstOperand = u0;
	}
	
	public InstructionUSE(Token u0, Token u1, Token u2, Token u3, Token u4, Token u5, Token u6, Token u7, Token u8, Token u9, Token u10, Token u11) {
		variables.add(u0.getText());
		variables.add(u1.getText());
		variables.add(u2.getText());
		variables.add(u3.getText());
		variables.add(u4.getText());
		variables.add(u5.getText());
		variables.add(u6.getText());
		variables.add(u7.getText());
		variables.add(u8.getText());
		variables.add(u9.getText());
		variables.add(u10.getText());
		variables.add(u11.getText());

		romID = ConstantCollection.PROGRAM_ROMS - 1;
		firstOperand = u0;
	}
	
	public InstructionUSE(Token u0, Token u1, Token u2, Token u3, Token u4, Token u5, Token u6, Token u7, Token u8, Token u9, Token u10, Token u11, Token u12, Token u13, Token u14, Token u15) {
		variables.add(u0.getText());
		variables.add(u1.getText());
		variables.add(u2.getText());
		variables.add(u3.getText());
		variables.add(u4.getText());
		variables.add(u5.getText());
		variables.add(u6.getText());
		variables.add(u7.getText());
		variables.add(u8.getText());
		variables.add(u9.getText());
		variables.add(u10.getText());
		variables.add(u11.getText());
		variables.add(u12.getText());
		variables.add(u13.getText());
		variables.add(u14.getText());
		variables.add(u15.getText());

		romID = ConstantCollection.PROGRAM_ROMS - 1;
		firstOperand = u0;
	}

	public void addVariable(String u) {
		variables.add(u);
	}
	
	public void registerUsage() {
		usageID = Registers.addUsage(variables, new TokenPosition(firstOperand));
		// Keeps the maximum group size, so the PS computed later covers the largest USE.
		if (ConstantCollection.ADDRESS_PAGE_SIZE < variables.size()) {
			ConstantCollection.ADDRESS_PAGE_SIZE = variables.size();
		}
	}

	/**
	 * Like registerUsage, but the position comes from the given token, because firstOperand is not
	 * set on this path.
	 */
	public void completeInitialization(Token u0) {
		usageID = Registers.addUsage(variables, new TokenPosition(u0));
		if (ConstantCollection.ADDRESS_PAGE_SIZE < variables.size()) {
			ConstantCollection.ADDRESS_PAGE_SIZE = variables.size();
		}
	}

	public void setInstructionList(InstructionList function) {
		this.function = function;
	}
	
	public void setRomID(int romID) {
		this.romID = romID;
	}
	
	public int getID() {
		return ID;
	}
	
	public String toString() {
		String result;
		
		// Refreshes ID from Registers so the printed address matches the current allocation; for
		// example, USE a, b with base address 5 lists the names, pads to column 25 and appends
		// //BA[5].
		ID = Registers.getBaseAddress(usageID);

		result = "USE     " + variables.getFirst();
		for (int i = 1; i < variables.size(); i++) {
			result += ", " + variables.get(i);
		} 
		result += "  ";
		while (result.length() < 25) { result += " "; }
		result += "//BA[" + ID + "]";
		return result;
	}

	@Override
	public void check() {
	}

	public void prepareForWriting() {
		ID = Registers.getBaseAddress(usageID);
		PS = ConstantCollection.ADDRESS_PAGE_SIZE / 4;
		// With PS of 1 every ID is a multiple of PS, so no INCBA or DECBA words are emitted and
		// nothing is added.
		if (PS == 1) {
			return;
		}
		
		// extra INCBA instructions after SETBA lengthen the program
		if (((ID % PS) == 3) && ((ID + 1) == (ConstantCollection.ADDRESS_PAGES * 4))) {
			// Example with PS 4 and ADDRESS_PAGES 2: ID 7 is the last address, so there is no
			// following page to step back from, and SETBA of page 1 needs three INCBA words after
			// it.
			ConstantCollection.USE_INCBA = 1;
			function.increaseLength(3);
			if (romID == 0) { 
				ConstantCollection.PROGRAM_SIZE0 += 3;
			}
			else {
				ConstantCollection.PROGRAM_SIZE1 += 3;
			}
		} else if (((ID % PS) == 1) || ((ID % PS) == 3)) {
			// Remainder 1 needs one INCBA, while remainder 3 elsewhere uses SETBA of the next page
			// plus one DECBA; both add one word.
			ConstantCollection.USE_INCBA = 1;
			function.increaseLength(1);
			if (romID == 0) { 
				ConstantCollection.PROGRAM_SIZE0 += 1;
			}
			else {
				ConstantCollection.PROGRAM_SIZE1 += 1;
			}
		} else if ((ID % PS) == 2) {
			// Remainder 2 needs two INCBA words, as for ID 6 with PS 4; remainder 0 matches no
			// branch and adds nothing.
			ConstantCollection.USE_INCBA = 1;
			function.increaseLength(2);
			if (romID == 0) { 
				ConstantCollection.PROGRAM_SIZE0 += 2;
			}
			else {
				ConstantCollection.PROGRAM_SIZE1 += 2;
			}
		}
	}

	public void writeVHDLCode(PrintWriter writer, boolean last) {
		// V2 selects the alternative mnemonic names for the same three instructions.
		String I_SETBA = ((ConstantCollection.V2 == 0) ? "I_SETBA": "I_MPS");
		String I_INCBA = ((ConstantCollection.V2 == 0) ? "I_INCBA": "I_MPI");
		String I_DECBA = ((ConstantCollection.V2 == 0) ? "I_DECBA": "I_MPD");
		
		// The page number ID / PS is written as six binary digits; last drops the comma only after
		// the final word of the sequence.
		if ((ID % PS) == 0) {
			writer.println("    " + I_SETBA + "  & \"" + Converter.toBinaryString(ID / PS, 6) + "\"" + (last ? "" : ","));
		} else if ((ID % PS) == 1) {
			writer.println("    " + I_SETBA + "  & \"" + Converter.toBinaryString(ID / PS, 6) + "\",");
			writer.println("    " + I_INCBA  + (last ? "" : ","));
		} else if ((ID % PS) == 2) {
			writer.println("    " + I_SETBA + "  & \"" + Converter.toBinaryString(ID / PS, 6) + "\",");
			writer.println("    " + I_INCBA  + ",");
			writer.println("    " + I_INCBA  + (last ? "" : ","));
		} else if (((ID % PS) == 3) && ((ID + 1) == (ConstantCollection.ADDRESS_PAGES * 4))) {
			writer.println("    " + I_SETBA + "  & \"" + Converter.toBinaryString(ID / PS, 6) + "\",");
			writer.println("    " + I_INCBA  + ",");
			writer.println("    " + I_INCBA  + ",");
			writer.println("    " + I_INCBA  + (last ? "" : ","));
		} else {
			// select the following page (wrapping around) and step back with DECBA
			int div = (int)Math.pow(2, Math.ceil(Math.log(ConstantCollection.ADDRESS_PAGES)/Math.log(2)));
			writer.println("    " + I_SETBA + "  & \"" + Converter.toBinaryString(((ID / PS) + 1) % div, 6) + "\",");
			writer.println("    " + I_DECBA  + (last ? "" : ","));
		}
	}

}
