/*
 * Handler exception for an invalid handler method; the handler method's name and the handler's
 * class name are added to the message, and no operation is passed on.
 */
package callara.client.android.commandrouter;

import java.lang.reflect.Method;

public class CommandInvalidException extends CommandHandlerException {
    public CommandInvalidException(String msg, CommandHandler commandHandler, Method method) {
        this(msg, null, commandHandler, method);
    }

    public CommandInvalidException(String msg, Throwable cause, CommandHandler commandHandler, Method method) {
        // For example, msg "bad args", method foo and handler class a.B give "bad args : foo at
        // a.B"; the parent then adds the cause's message if a cause is given.
        super(msg + (method == null ? "" : " : " + method.getName())
                + (commandHandler == null ? "" : " at " + commandHandler.getClass().getName()), cause, null);
    }
}
