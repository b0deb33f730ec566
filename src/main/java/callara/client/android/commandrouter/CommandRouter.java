package callara.client.android.commandrouter;

import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.converter.ValueConverter;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * Routes commands (app links such as "youchong://user/detail?uid=5") to the handler methods
 * registered through CommandRouterBuilder. The driver parses a command into an Op; the Op's
 * handler and command names pick the method, and its parameters are converted to the method's
 * parameter types.
 */
public class CommandRouter {

    private static final String TAG = "CommandRouter";

    private final UriDriver mDriver;
    /** Handler alias -> handler. */
    private final Map<String, CommandHandler> mHandlers;
    /** Handler alias -> (command alias -> method). */
    private final Map<String, Map<String, Method>> mCommands;
    private final Map<Class<?>, ValueConverter> mConverters;

    CommandRouter(UriDriver driver, Map<String, CommandHandler> handlers, Map<String, Map<String, Method>> commands,
                  Map<Class<?>, ValueConverter> converters) {
        mDriver = driver;
        mHandlers = handlers;
        mCommands = commands;
        mConverters = converters;
    }

    /**
     * Runs the command. Returns false, and runs nothing, when the command cannot be parsed, names
     * no registered handler or command, or has a parameter that does not convert; also false when
     * the handler method throws.
     *
     * @param handlerObject passed on as the first argument of the handler method
     */
    public boolean executeCommand(Object handlerObject, String command) {
        try {
            execute(handlerObject, command);
            return true;
        } catch (CommandRouterException e) {
            LogUtils.e(TAG, e.getMessage());
            return false;
        }
    }

    private void execute(Object handlerObject, String command) throws CommandRouterException {
        Op op = mDriver.parse(command);
        CommandHandler handler = mHandlers.get(op.getHandler());
        Map<String, Method> commands = mCommands.get(op.getHandler());
        Method method = commands == null ? null : commands.get(op.getCommand());
        if (handler == null || method == null) {
            throw new CommandHandlerException("Unknown command", op);
        }

        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        args[0] = handlerObject;
        for (int i = 1; i < types.length; i++) {
            ParamAlias alias = findParamAlias(annotations[i]);
            // The builder has checked that every parameter has an alias and a converter.
            args[i] = mConverters.get(types[i]).unmarshal(op.getParam(alias.value()), types[i]);
        }

        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            throw new CommandHandlerException(e.getCause() != null ? e.getCause() : e, op);
        } catch (IllegalAccessException e) {
            throw new CommandHandlerException(e, op);
        }
    }

    static ParamAlias findParamAlias(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof ParamAlias) {
                return (ParamAlias) annotation;
            }
        }
        return null;
    }

    /**
     * One parsed command: the handler and command names and the parameters by name (values as
     * text, already decoded).
     */
    public static class Op {
        private final String mHandler;
        private final String mCommand;
        private final Map<String, String> mParams;

        public Op(String handler, String command, Map<String, String> params) {
            mHandler = handler;
            mCommand = command;
            mParams = params != null ? params : Collections.<String, String>emptyMap();
        }

        public String getHandler() {
            return mHandler;
        }

        public String getCommand() {
            return mCommand;
        }

        /**
         * The parameter's text, or null when the command does not have it.
         */
        public String getParam(String name) {
            return mParams.get(name);
        }

        public Map<String, String> getParams() {
            return mParams;
        }

        @Override
        public String toString() {
            return mHandler + "/" + mCommand + " " + mParams;
        }
    }
}
