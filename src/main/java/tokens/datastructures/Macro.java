/*
 * Plain holder for a macro: its name, the call target token, and parameter tokens kept in the
 * order addParameter receives them.
 */
package tokens.datastructures;

import java.util.LinkedList;

import org.antlr.runtime.Token;

public class Macro
{
	private String name;
	private LinkedList<Token> parameters = new LinkedList<Token>(); 
	private Token callTarget;
	
	public Macro(String name, Token callTarget)
	{
		this.name = name;
		this.callTarget = callTarget;
	}
	
	public void addParameter(Token parameter)
	{
		parameters.add(parameter);
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public LinkedList<Token> getParameters()
	{
		return parameters;
	}
	
	public Token getCallTarget()
	{
		return callTarget;
	}
}
