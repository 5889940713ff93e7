/*
 * Deduplicating list of rotation amounts whose positions serve as IDs.
 */
package tokens.datastructures;

import java.util.LinkedList;

import utils.Printer;

public class RotationConstants
{
	private static LinkedList<Integer> constants;
	
	static
	{
		constants = new LinkedList<Integer>();
	}
	
	/**
	 * Returns the index of an equal value if present, else appends it; adding 5, 3, 5 yields IDs
	 * 0, 1, 0.
	 */
	public static int addAndGetID(int value)
	{
		for(int i = 0; i<constants.size(); i++)
		{
			if(constants.get(i) == value)
			{
				return i;
			}
		}
		constants.add(value);
		return constants.size()-1;
	}
	
	public static void printList()
	{
		Printer.print("RotationConstants:", 0);
		for(int i = 0; i<constants.size(); i++)
		{
			Printer.print(i + ": " + constants.get(i), 1);
		}
	}
}
