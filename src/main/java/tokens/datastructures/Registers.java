/*
 * Tracks register names, the register groups each usage refers to, and packs those groups into
 * fixed-size address pages. Names get IDs by list position, with slot 0 reserved for the name
 * given to addRegisterFirst. addUsage records a copy of each group and marks its registers used;
 * generateAddressTable then places every group and stores its base address for getBaseAddress.
 * Usage 0 is treated as the masks group.
 */
package tokens.datastructures;

import java.util.LinkedList;

import org.antlr.runtime.Token;

import parser.ErrorList;

import tokens.TokenPosition;

import utils.Pair;
import utils.Printer;

/**
 * Container for registers and their usage.
 */
public class Registers
{
	/**
	 * Pairs of register name and whether any addUsage referenced it; the index is the register ID.
	 */
	private static LinkedList<Pair<String, Boolean>> registers;
	/**
	 * Each usage's copied name list with its base address, in units of four slots, set by
	 * generateAddressTable.
	 */
	private static LinkedList<Pair<LinkedList<String>, Integer>> usageList;
	private static LinkedList<LinkedList<String>> addressTable;

	static
	{
		registers = new LinkedList<Pair<String,Boolean>>();
		usageList = new LinkedList<Pair<LinkedList<String>,Integer>>();
		addressTable = new LinkedList<LinkedList<String>>();
	}
	
	/**
	 * Slot 0 may already hold the empty placeholder from addConstantName; this overwrites it.
	 * Duplicate checks start at index 1, so slot 0 itself is never compared.
	 */
	public static void addRegisterFirst(Token name)
	{
		if(registers.size() != 0)
		{
			String s = name.getText();
			for(int i = 1; i<registers.size(); i++)
			{
				if(registers.get(i).getFirst().equals(s))
				{
					ErrorList.addError("@" + new TokenPosition(name) + " - register name duplicated!");
					return;
				}
			}
		
			registers.set(0, new Pair<String,Boolean>(s, false));
		}
		else
		{
			registers.add(new Pair<String,Boolean>(name.getText(), false));
		}
		
		ConstantCollection.NUM_REGISTERS++;
	}
	
	public static void addRegister(Token name)
	{
		addConstantName(name);
		ConstantCollection.NUM_REGISTERS++;
	}
	
	/**
	 * Unlike addRegister this does not count toward NUM_REGISTERS. An empty name is placed at slot
	 * 0 first, so later names start at ID 1.
	 */
	public static void addConstantName(Token name)
	{
		String s = name.getText();
		if(registers.size() == 0)
		{
			registers.add(new Pair<String, Boolean> ("", false));
		}
		for(int i = 1; i<registers.size(); i++)
		{
			if(registers.get(i).getFirst().equals(s))
			{
				ErrorList.addError("@" + new TokenPosition(name) + " - register name duplicated!");
				return;
			}
		}
		
		registers.add(new Pair<String,Boolean>(s, false));
	}
	
	@SuppressWarnings("unchecked")
	public static int addUsage(LinkedList<String> variables, TokenPosition position)
	{
		// The copy is stored because generateAddressTable pads it with "*" and may use it as a
		// page row; the caller's list is left unchanged.
		LinkedList<String> cpy = (LinkedList<String>) variables.clone();
		usageList.add(new Pair<LinkedList<String>, Integer>(cpy, 0));
		
		for (int i = 0; i < variables.size(); i++) 
		{
			boolean found = false;
			String name = variables.get(i);
			if(!name.equals("*"))
			{
				for (int j = 0; j < registers.size(); j++) 
				{
					if(registers.get(j).getFirst().equals(name))
					{
						registers.get(j).setSecond(true);
						found = true;
					}
				}
				if(!found)
				{
					ErrorList.addError("@" + position + " - register name \"" + name + "\" unknown!");
				}
			}
		}

		// The usage ID is its position in usageList; its base stays 0 until generateAddressTable
		// runs.
		return usageList.size()-1;
	}
	
	public static void generateAddressTable()
	{		
		// add first (masks)
		LinkedList<String> entry0 = usageList.get(0).getFirst();
		// Throws if no usage was recorded; the masks usage is padded in place and always becomes
		// page 0 at base 0.
		while (entry0.size() < ConstantCollection.ADDRESS_PAGE_SIZE)
		{
				entry0.add("*");
		}
		addressTable.add(entry0);
		ConstantCollection.ADDRESS_PAGES++;
		usageList.get(0).setSecond(0);
		
		// Usages are placed longest first, stepping down by 4; a usage whose length is not
		// ADDRESS_PAGE_SIZE minus a multiple of 4 is never placed and keeps base 0.
		for (int length = ConstantCollection.ADDRESS_PAGE_SIZE; length > 0; length -= 4) 
		{
			for (int i = 1; i < usageList.size(); i++) // start with 1 to skip masks
			{
				LinkedList<String> listNew = usageList.get(i).getFirst();
				if(listNew.size() == length)
				{
					if(addressTable.size() == 0)
					{
						addressTable.add(listNew);
						ConstantCollection.ADDRESS_PAGES++;
						usageList.get(i).setSecond(0);
					}
					else
					{
						// iterate address table for matching entries 
						boolean found = false;
						for (int j = 0; j < addressTable.size() && !found; j++)
						{
							LinkedList<String> listCmp = addressTable.get(j);
							int diff = ConstantCollection.ADDRESS_PAGE_SIZE - length;
							for (int o = 0; o <= diff && !found; o+=4)
							{
								boolean equal = true;
								for (int l = 0; l < length && equal; l++)
								{
									String regNew = listNew.get(l);
									if(!regNew.equals("*"))
									{
										String regCmp = listCmp.get(l+o);
										// Slots are compatible when either side is "*" or both
										// name the same register; this lets groups share rows.
										if (!regCmp.equals("*") && !regCmp.equals(regNew))
										{
											equal = false;
										}
									}
								}
								if(equal) // insert if found
								{
									for (int l = 0; l < length; l++)
									{
										String regNew = listNew.get(l);
										String regCmp = listCmp.get(l+o);
										if(regCmp.equals("*"))
										{
											// Filling wildcards changes the page row, which may be
											// another usage's own list, so later comparisons see
											// these names.
											listCmp.set(l+o, regNew);
										}
									}
									found = true;
									// Base is the start slot divided by 4; with a page size of 16,
									// page 2 at offset 8 gives (32 + 8) / 4 = 10.
									usageList.get(i).setSecond((j*ConstantCollection.ADDRESS_PAGE_SIZE+o)/4);
								}
							}
						}
						if(!found) // if not found add to table
						{
							if(length == ConstantCollection.ADDRESS_PAGE_SIZE)
							{
								addressTable.add(listNew);
								ConstantCollection.ADDRESS_PAGES++;
								usageList.get(i).setSecond((addressTable.size()-1)*ConstantCollection.ADDRESS_PAGE_SIZE/4);
							}
							else
							{
								boolean added = false;	// check if there is still space in the matrix
								for (int j = 0; j < addressTable.size() && !added; j++)
								{
									LinkedList<String> list = addressTable.get(j);
									int diff = ConstantCollection.ADDRESS_PAGE_SIZE - length;
									for (int o = 0; o <= diff && !added; o+=4)
									{
										int count = 0;
										for (int l = 0; l < length; l++)
										{
											// Counting stops at the first used slot, so count
											// reaches length only when the whole run is free.
											if(list.get(l+o).equals("*"))
											{
												count++;
											}
											else
											{
												break;
											}
										}
										if(count == length)
										{
											for (int l = 0; l < length; l++)
											{
												list.set(l+o, listNew.get(l));
											}
											usageList.get(i).setSecond((j*ConstantCollection.ADDRESS_PAGE_SIZE+o)/4);
											added = true;
										}
									}
								}
								if(!added) // if not enough space add new row to table
								{
									while (listNew.size() < ConstantCollection.ADDRESS_PAGE_SIZE)
									{
										listNew.add("*");
									}
									
									addressTable.add(listNew);
									ConstantCollection.ADDRESS_PAGES++;
									usageList.get(i).setSecond((addressTable.size()-1)*ConstantCollection.ADDRESS_PAGE_SIZE/4);
								}
							}
						}
					}
				}
			}
		}
		
		if(ConstantCollection.ADDRESS_PAGES > 64)
		{
			ErrorList.addError("@0 - ADDRESS_PAGES is too big (" + ConstantCollection.ADDRESS_PAGES + ")!");
		}
	}
	
	/**
	 * Get base address of a register usage.
	 */
	public static int getBaseAddress(int usageID)
	{
		return usageList.get(usageID).getSecond();
	}
	
	public static int getRegisterID(String name)
	{
		for(int i = 0; i<registers.size(); i++)
		{
			if(registers.get(i).getFirst().equals(name))
			{
				return i;
			}
		}
		return -1;
	}
	
	public static LinkedList<LinkedList<String>> getAddressTable()
	{
		return addressTable;
	}
	
	public static void check()
	{
		for(int i = 0; i<registers.size(); i++)
		{
			// The empty placeholder at slot 0 is skipped; constant names added through
			// addConstantName are warned about too if never used.
			if(!registers.get(i).getSecond() && registers.get(i).getFirst().length() > 0)
			{
				ErrorList.addWarning("register \"" + registers.get(i).getFirst() + "\" is not used!");
			}
		}
	}
	
	public static void printList()
	{
		Printer.print("Registers:", 0);
		for(int i = 0; i<registers.size(); i++)
		{
			if(registers.get(i).getFirst().length() > 0)
			{
				Printer.print(registers.get(i).getFirst() + " = " + i, 1);
			}
		}
		Printer.print("Register Usage:", 0);
		for (LinkedList<String> page : addressTable) 
		{
			String s = "";
			for (String u : page) 
			{
				s += u + " ";
			}
			Printer.print(s, 1);
		}
	}
}
