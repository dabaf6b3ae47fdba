/*
 * Turns one received protocol line into an IncomingCommand. The first three characters become the
 * name, and the set filled in the static block decides whether the rest is split straight into
 * arguments or first gives an integer transaction ID. A line shorter than three characters becomes
 * a command whose name is the whole line, with no arguments.
 */
package com.alsara.core.msn;

import java.util.HashMap;
import java.util.StringTokenizer;

public class IncomingCommand extends MsnCommand
{
  // commands whose arguments follow the name directly, without a transaction ID
  private static HashMap<String, String> noTransactionCommands;

  private IncomingCommand(String commandName)
  {
    super(commandName);
  }

  public static IncomingCommand parse(String commandLine)
  {
    if (commandLine.length() < 3) {
      return new IncomingCommand(commandLine);
    }
    String commandName = commandLine.substring(0, 3);
    IncomingCommand command = new IncomingCommand(commandName);

    // Example: "FLN x" gives name FLN and the single argument "x", because the tokenizer drops the
    // space left at index 3.
    if (noTransactionCommands.containsKey(commandName)) {
      // from index 3, so a line of the name alone gives no arguments
      command.addArguments(commandLine.substring(3));
    }
    else {
      // Otherwise the transaction ID starts at index 4, after the name and one space, and ends at
      // the next space. Example: in "USR 7 OK x" the space is found at 5, so the ID is "7" and the
      // arguments are "OK" and "x". In "QRY 12" no space follows, so the ID is "12" and there are
      // no arguments.
      int index = -1;
      if ((index = commandLine.indexOf(' ', 4)) == -1) {
        String transactionID = commandLine.substring(4);
        command.setTransactionId(Integer.parseInt(transactionID));
      } else {
        command.setTransactionId(Integer.parseInt(commandLine.substring(4, index)));
        command.addArguments(commandLine.substring(index + 1));
      }

    }

    return command;
  }

  private void addArguments(String commandLine)
  {
    // StringTokenizer skips runs of spaces, so "a  b" gives two arguments and no empty ones;
    // tokens are appended to the inherited arguments list in order.
    StringTokenizer tokenizer = new StringTokenizer(commandLine, " ");
    while (tokenizer.hasMoreTokens())
      this.arguments.add(tokenizer.nextToken());
  }

  static
  {
    noTransactionCommands = new HashMap();
    noTransactionCommands.put("BLP", "BLP");
    noTransactionCommands.put("BPR", "BPR");
    noTransactionCommands.put("BYE", "BYE");
    noTransactionCommands.put("FLN", "FLN");
    noTransactionCommands.put("GTC", "GTC");
    noTransactionCommands.put("JOI", "JOI");
    noTransactionCommands.put("LSG", "LSG");
    noTransactionCommands.put("LST", "LST");
    noTransactionCommands.put("MSG", "MSG");
    noTransactionCommands.put("NLN", "NLN");
    noTransactionCommands.put("OUT", "OUT");
    noTransactionCommands.put("PRP", "PRP");
    noTransactionCommands.put("QNG", "QNG");
    noTransactionCommands.put("RNG", "RNG");
    noTransactionCommands.put("UBX", "UBX");
  }
}
