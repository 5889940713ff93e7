package tokens.datastructures;

import java.util.LinkedList;

import org.antlr.runtime.Token;

import parser.ErrorList;

import tokens.TokenPosition;

import utils.Printer;

/**
 * Collection of call targets and their addresses.
 */
public class CallTargets
{
	/**
	 * address stays -1 until the target is defined, and prepareForWriting moves it to the final
	 * address; ID stays -1 until check gives it one, which prepareForWriting gives it again.
	 */
	private static class Target
	{
		public String name;
		public int address;
		public Token callingToken;
		public int ID;
		public int romID;
		
		public Target(String name, int address, int romID)
		{
			this.name = name;
			this.address = address;
			this.ID = -1;
			this.romID = romID;
		}
	}
	
	private static LinkedList<Target> targets = new LinkedList<Target>();

	/**
	 * Add call target.
	 * @param name name of target
	 * @param address address in ROM
	 */
	public static void addTarget(String name, int address, int romID)
	{
		// Names are unique: a later definition only fills an entry created by a call, so the first
		// defined address wins.
		for(Target t : targets)
		{
			if(t.name.equals(name))
			{
				if(t.address < 0)
				{
					t.address = address;
					t.romID = romID;
				}
				return;
			}
		}
		targets.add(new Target(name, address, romID));
	}
	
	/**
	 * Mark target as called.
	 * @param callingToken position in code of call
	 */
	public static void setCallingToken(Token callingToken)
	{
		String name = callingToken.getText();
		for (Target t : targets)
		{
			if(t.name.equals(name))
			{
				if(t.callingToken == null)
				{
					t.callingToken = callingToken;
				}
				return;
			}
		}
		// A call before the definition creates a placeholder with address -1, which check reports
		// if it is never defined.
		Target t = new Target(name, -1, -1);
		t.callingToken = callingToken;
		targets.add(t);
	}
	
	/**
	 * Get target ID.
	 * @param token name of target
	 * @return ID
	 */
	public static int getTargetID(Token token, int romID)
	{
		String symbol = token.getText();
		for (Target t : targets)
		{
			if(t.name.equals(symbol))
			{
				// A known name in another ROM is an error, while an unknown name returns -1
				// silently.
				if(romID == t.romID)
				{
					return t.ID;
				}
				ErrorList.addError("@" + 
					new TokenPosition(token) + 
					" - target is in false ROM!");
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Check targets.
	 * - all called targets exist
	 */
	public static void check()
	{
		// Called targets are numbered here in the order prepareForWriting uses, so that the CALL
		// checks that follow see their IDs.
		int ID = 0;
		for(Target t : targets)
		{
			if(t.address < 0)
			{
				ErrorList.addError("@" + new TokenPosition(t.callingToken) + " - undefined reference \"" + t.name + "\"!");
			}
			if(t.callingToken != null)
			{
				t.ID = ID++;
			}
		}
	}
	
	/**
	 * Generates all ID's of called targets.
	 */
	public static void prepareForWriting()
	{
		for(Target t : targets)
		{
			// Only called targets get an ID.
			if(t.callingToken != null)
			{
				t.ID = ConstantCollection.addCallTarget(t.name);
				t.address = ConstantCollection.getCallTargetAddress(t.ID);
			}
		}
	}

	public static void printList()
	{
		Printer.print("CallTargets:", 0);
		for (Target t : targets)
		{
			if(t.callingToken != null && t.address >= 0)
			{
				Printer.print(t.ID + " (" + t.name + "): " + t.address, 1);
			}
		}
	}
	
	public static LinkedList<Integer> getTargetList()
	{
		LinkedList<Integer> list = new LinkedList<Integer>();
		// Includes uncalled and undefined targets, in insertion order.
		for(Target t : targets)
		{
			list.add(t.address);
		}
		return list;
	}
}
