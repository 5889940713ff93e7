/*
 * Keeps one static, ordered list of ALU constants; each added constant is counted in
 * ConstantCollection.NUM_CONSTANTS and its name entered among the register names.
 */
package tokens.datastructures;

import java.util.LinkedList;

import org.antlr.runtime.Token;

import parser.ErrorList;

import utils.Printer;

/**
 * Handling of ALU constants.
 */
public class ALUConstants
{
	private static LinkedList<Constant> list;
	
	static
	{
		list = new LinkedList<Constant>();
	}
	
	/**
	 * A constant with identical values only draws a warning and is still appended, so the result
	 * is always true.
	 */
	public static boolean addConstant(Token name, Constant constant)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if(list.get(i).equals(constant))
			{
				ErrorList.addWarning("@" + constant.getPosition() + " - constants duplicated!");
			}
		}
		list.add(constant);
		ConstantCollection.NUM_CONSTANTS++;
		Registers.addConstantName(name);
		
		return true;
	}
	
	public static LinkedList<Constant> getList()
	{
		return list;
	}
	
	public static void printList()
	{
		Printer.print("ALUConstants:", 0);
		for(int i = 0; i<list.size(); i++)
		{
			Printer.print(i + ": " + list.get(i).toStringL() + "\n     " + list.get(i).toStringH(), 1);
		}
	}
}
