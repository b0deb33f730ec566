/*
 * Router exception for failures raised by command handlers; each constructor passes its message,
 * cause and operation unchanged to CommandRouterException, which formats them.
 */
package callara.client.android.commandrouter;

public class CommandHandlerException extends CommandRouterException {

    public CommandHandlerException(String msg, CommandRouter.Op commanderOp) {
        super(msg, commanderOp);
    }

    public CommandHandlerException(Throwable cause, CommandRouter.Op commanderOp) {
        super(cause, commanderOp);
    }

    public CommandHandlerException(String msg, Throwable cause, CommandRouter.Op commanderOp) {
        super(msg, cause, commanderOp);
    }
}
