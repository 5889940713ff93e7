/*
 * Holds up to eight numeric values parsed from tokens as one constant. The one-token constructor
 * starts a partial constant that add fills slot by slot until isComplete. The named constructor
 * fills all eight at once and records a source position.
 */
package tokens.datastructures;

import org.antlr.runtime.Token;

import tokens.TokenPosition;

import utils.Converter;

/**
 * Container for a single 256 bit constant.
 */
public class Constant
{
	private String name;
	private long constants[];
	private int values;
	private TokenPosition position;
	
	/**
	 * Leaves name and position null; unfilled slots stay 0 from array initialisation.
	 */
	public Constant(Token c0)
	{
		constants = new long[8];
		constants[0] = Converter.longFromString(c0);
		values = 1;
	}
	
	public Constant(Token name, Token c0, Token c1, Token c2, Token c3, Token c4,
					Token c5, Token c6, Token c7)
	{
		constants = new long[8];
		this.name = name.getText();
		constants[0] = Converter.longFromString(c0);
		constants[1] = Converter.longFromString(c1);
		constants[2] = Converter.longFromString(c2);
		constants[3] = Converter.longFromString(c3);
		constants[4] = Converter.longFromString(c4);
		constants[5] = Converter.longFromString(c5);
		constants[6] = Converter.longFromString(c6);
		constants[7] = Converter.longFromString(c7);
		position = new TokenPosition(name);
		values = 8;
	}
	
	/**
	 * Takes a Constant parameter, so it overloads rather than overrides Object.equals; only the
	 * first values slots are compared.
	 */
	public boolean equals(Constant rhs)
	{
		if(values != rhs.values)
		{
			return false;
		}
		
		for(int i = 0; i < values; i++)
		{
			if(constants[i] != rhs.constants[i])
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the slot index holding the token's value, or -1 if no filled slot matches.
	 */
	public int contains(Token rhs)
	{
		long value = Converter.longFromString(rhs);
		for (int i = 0; i < values; i++) 
		{
			if(constants[i] == value)
			{
				return i;
			}
		}
		return -1;
	}
	
	public boolean isComplete()
	{
		if(values == 8)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the slot the value went into, e.g. 1 for the second value; when full it stores
	 * nothing and returns 8.
	 */
	public int add (Token constant)
	{
		if(values == 8)
		{
			return 8;
		}
		constants[values] = Converter.longFromString(constant);
		return values++;
	}
	
	public TokenPosition getPosition()
	{
		return position;
	}
	public String getName()
	{
		return name;
	}
	public String toStringL()
	{
		return String.format("0x%08X, 0x%08X, 0x%08X, 0x%08X", constants[0], constants[1], constants[2], constants[3]);
	}
	
	public String toStringH()
	{
		return String.format("0x%08X, 0x%08X, 0x%08X, 0x%08X", constants[4], constants[5], constants[6], constants[7]);
	}
	
	@Override
	public String toString()
	{
		return toStringL() + ", " + toStringH();
	}
	
	public String toVhdlString()
	{
		String s = "";
		for(int i = 0; i < 8; i++)
		{
			if(i>0)
			{
				s += ", ";
			}
			s += String.format("X\"%08X\"", constants[i]);
		}
		return s;
	}
}
