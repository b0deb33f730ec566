/*
 * Unchecked exception used by the command router. Every constructor leads to the three-argument
 * one, which joins the text, the cause's message and the operation's toString into one message
 * while keeping the cause for chaining.
 */
package callara.client.android.commandrouter;

public class CommandRouterException extends RuntimeException {

    protected CommandRouterException() {
        this("", null, null);
    }

    public CommandRouterException(String msg) {
        this(msg, null, null);
    }

    public CommandRouterException(Throwable cause) {
        this("", cause);
    }

    public CommandRouterException(String msg, CommandRouter.Op commandOp) {
        this(msg, null, commandOp);
    }

    public CommandRouterException(Throwable cause, CommandRouter.Op commandOp) {
        this("", cause, commandOp);
    }

    public CommandRouterException(String msg, Throwable cause) {
        this(msg, cause, null);
    }

    /**
     * For example, msg "fail", a cause with message "io" and an operation give "fail : io \n @ "
     * followed by the operation text; a null cause or operation leaves its part out.
     */
    public CommandRouterException(String msg, Throwable cause, CommandRouter.Op commandOp) {
        super(msg + (cause == null ? "" : " : " + cause.getMessage()) + (commandOp == null ? "" : " \n @ " + commandOp.toString()), cause);
    }
}
