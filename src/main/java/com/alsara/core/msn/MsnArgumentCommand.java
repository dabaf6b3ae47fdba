package com.alsara.core.msn;

/**
 * An <code>MsnArgumentCommand</code> is an MSN command which takes in arguments.
 * 
 */
public final class MsnArgumentCommand extends MsnCommand {
    /**
     * Constructor for <code>MsnArgumentCommand</code>.
     * 
     * @param name the command name.
     */
    public MsnArgumentCommand(String name) {
        // Starts with no arguments; they are appended in call order and written in that order.
        super(name);
    }

    /**
     * Adds a argument to this command.
     * 
     * @param argument the argument to add.
     */
    public final void addArgument(String argument) {
        arguments.add(argument);
    }

    /**
     * Adds an integer argument to this command, will be converted to String.
     * 
     * @param argument the argument to add.
     */
    public final void addIntArgument(int argument) {
        // A negative value is written with its minus sign, for example -5 becomes "-5".
        arguments.add(Integer.toString(argument));
    }
}
